/*
 * Base class for the model tests, holding HTTP helpers that build the state those tests need. An
 * external model is imported from the server's FileModelService template. Alternatively, a model
 * is reported through ModelService as an engine node would, then released from its unverified id
 * into the model group. deploy then puts a service on the engine node. Results are read back as
 * JSON through the inherited json, perform and call helpers; assertError expects a code 500 body
 * with a given message fragment.
 */
package org.gardavan.sengee.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.gardavan.morten.node.mgmt.MortenJpaNodeManager;
import org.gardavan.sengee.AbstractSengeeTest;
import org.gardavan.sengee.model.SengeeModel;
import org.gardavan.sengee.op.model.regression.LinearModel;
import org.gardavan.sengee.service.ModelService;
import org.gardavan.sengee.util.ModelDescriptorHelper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Set-up shared by the model, bundle and standard-model tests: models reported as an engine node
 * reports them, released to the model group, imported from the server's template and deployed on
 * the engine node.
 */
public abstract class AbstractModelTest extends AbstractSengeeTest {
    /**
     * Group ids passed as groupId: models are imported and released into MODEL_GROUP, and bundles
     * are created in BUNDLE_GROUP.
     */
    static final String MODEL_GROUP = "101005_201";
    static final String BUNDLE_GROUP = "101008_201";

    @Autowired
    protected MortenJpaNodeManager mortenJpaNodeManager;

    /**
     * The id of the model-service template that the server loaded from config/moo.
     */
    protected String fileTemplateId() throws Exception {
        // Scans the template list and returns the id of the first template named FileModelService,
        // or null when none matches.
        for (JsonElement template : json(call(HttpMethod.GET, "/model/template/list")).getAsJsonArray()) {
            if ("FileModelService".equals(template.getAsJsonObject().get("name").getAsString())) {
                return template.getAsJsonObject().get("id").getAsString();
            }
        }
        return null;
    }

    protected JsonObject importExternal(String name) throws Exception {
        // Imports into MODEL_GROUP from a fixed path; the template is looked up again on each
        // call.
        return json(call(HttpMethod.POST, "/model/external/import").param("name", name).param("path", "/models/m1")
                .param("templateId", fileTemplateId()).param("groupId", MODEL_GROUP)).getAsJsonObject();
    }

    protected String state(String serviceId) throws Exception {
        return json(call(HttpMethod.GET, "/model/service/detail").param("serviceId", serviceId)).getAsJsonObject()
                .get("state").getAsString();
    }

    /**
     * A two-feature linear model with features a and b, intercept 1 and coefficients 2 and 3; the
     * format string is the caller's.
     */
    static LinearModel linearModel(String name, String format) {
        LinearModel model = new LinearModel(name);
        model.setModelFormat(format);
        model.setFeatureNames(new String[] { "a", "b" });
        model.setIntercept(1);
        model.setCoefficients(new double[] { 2, 3 });
        return model;
    }

    /**
     * As an engine node reports a model trained by operator "op1" of a task; returns the
     * unverified model's id.
     */
    protected String report(SengeeModel model, String taskId) throws Exception {
        // The service is called directly through the node manager rather than over HTTP, as an
        // engine node does.
        ModelService modelService = (ModelService) mortenJpaNodeManager.lookup(ModelService.class);
        // Graph and job ids derive from the task id; for task "t1" they are "graph.t1" and
        // "job.t1", with operator op1.
        modelService.addModel("graph." + taskId, "job." + taskId, taskId, "op1",
                ModelDescriptorHelper.buildModelDescriptor(model));
        // The first model listed for the task is taken, so callers pass a fresh task id to make it
        // the one just reported.
        return json(call(HttpMethod.GET, "/result/model/list").param("taskId", taskId)).getAsJsonArray().get(0)
                .getAsJsonObject().get("id").getAsString();
    }

    protected JsonObject release(String unverifiedId) throws Exception {
        return json(call(HttpMethod.POST, "/model/release2Group").param("unverifiedModelId", unverifiedId)
                .param("groupId", MODEL_GROUP)).getAsJsonObject();
    }

    /**
     * Collects the id field of every element of a JSON array response, in response order.
     */
    protected List<String> ids(MockHttpServletRequestBuilder builder) throws Exception {
        List<String> result = new ArrayList<>();
        for (JsonElement e : json(builder).getAsJsonArray()) {
            result.add(e.getAsJsonObject().get("id").getAsString());
        }
        return result;
    }

    protected String body(MockHttpServletRequestBuilder builder) throws Exception {
        return perform(builder).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }

    /**
     * Expects a JSON error body whose code is 500 and whose message contains the fragment; the raw
     * body is the assertion message.
     */
    protected void assertError(String message, MockHttpServletRequestBuilder builder) throws Exception {
        String body = body(builder);
        JsonObject response = JsonParser.parseString(body).getAsJsonObject();
        assertEquals(body, 500, response.get("code").getAsInt());
        assertTrue(body, response.get("message").getAsString().contains(message));
    }

    /**
     * A nanoTime suffix keeps names distinct across calls and runs.
     */
    static String unique(String prefix) {
        return prefix + System.nanoTime();
    }

    /**
     * Deploys the model on the engine node and returns the id of its service.
     */
    protected String deploy(String modelId) throws Exception {
        // The deploy response is ignored; the service id is then taken as the first service listed
        // for the model.
        perform(call(HttpMethod.POST, "/model/{id}/service/deploy", modelId).param("nodeId", "engine"));
        return json(call(HttpMethod.GET, "/model/{id}/service/list", modelId)).getAsJsonArray().get(0)
                .getAsJsonObject().get("id").getAsString();
    }
}
