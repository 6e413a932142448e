/*
 * Drives the model lifecycle through the REST endpoints and the cluster service that engine nodes
 * call. Models enter as unverified results reported under a task id, become models with versioned
 * mementos when released, can be converted to the standard format, and are deleted version by
 * version. External models are imported from a template, deployed as services on the node
 * "engine", and move through start, update and stop states that the same state lookup reads back.
 * The helpers for reporting, releasing, importing, deploying and reading state come from
 * AbstractModelTest and are chained here, feeding the id each one returns into the next.
 */
package org.gardavan.sengee.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.gardavan.sengee.ctrl.ControlState;
import org.gardavan.sengee.op.model.clustering.CLARANSModel;
import org.gardavan.sengee.service.MooRestService;
import org.gardavan.sengee.service.MooServiceEntry;
import org.junit.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Jobs 43-46 and 62: models reported by an engine node, browsed, released, converted on the engine
 * node, deleted; external models imported from a template and deployed as services on the engine
 * node, whose state comes back through MooRestService.
 */
public class ModelTest extends AbstractModelTest {

    @Test
    public void browsesAModelReportedByAnEngine() throws Exception {
        // A unique task id keeps the unverified-model list below down to the single model reported
        // in this test.
        String taskId = unique("task");
        String unverifiedId = report(linearModel("lm", "oyez"), taskId);
        JsonArray unverified = json(call(HttpMethod.GET, "/result/model/list").param("taskId", taskId))
                .getAsJsonArray();
        assertEquals(1, unverified.size());
        assertEquals("lm", unverified.get(0).getAsJsonObject().get("modelName").getAsString());
        // The unverified detail already holds the fitted parameters; the linear model from
        // linearModel has intercept 1.0.
        assertTrue(body(call(HttpMethod.GET, "/model/unverifiedMode/detail").param("unverifiedModelId", unverifiedId))
                .contains("\"intercept\": 1.0"));

        String modelId = release(unverifiedId).get("id").getAsString();
        JsonObject model = json(call(HttpMethod.GET, "/model/{id}", modelId)).getAsJsonObject();
        assertEquals("oyez", model.get("modelFormat").getAsString());
        assertEquals(MODEL_GROUP, model.get("groupId").getAsString());
        // Listing by several categories includes the released regression model.
        assertTrue(ids(call(HttpMethod.GET, "/model/list").param("groupId", MODEL_GROUP)
                .param("modelCategories", "REGRESSION,CLUSTERING")).contains(modelId));
        // Adding a standard format filter excludes it, because its format is still "oyez".
        assertFalse(ids(call(HttpMethod.GET, "/model/list").param("groupId", MODEL_GROUP)
                .param("modelCategories", "REGRESSION").param("modelFormat", "standard")).contains(modelId));
        JsonArray mementos = json(call(HttpMethod.GET, "/model/{id}/memento/list", modelId)).getAsJsonArray();
        // The first release of a model is version "0.1".
        assertEquals("0.1", mementos.get(0).getAsJsonObject().get("version").getAsString());
        assertTrue(body(call(HttpMethod.GET, "/model/{id}/memento/detail", modelId).param("version", "0.1"))
                .contains("\"coefficients\""));
        // The tracker lookup finds the released model from the job id, which is "job." followed by
        // the task id, together with the operator id "op1".
        assertEquals(modelId, json(call(HttpMethod.GET, "/model/trackerModel").param("jobId", "job." + taskId)
                .param("operatorId", "op1")).getAsJsonObject().get("id").getAsString());
    }

    /** The model list keeps only the models of the given source types. */
    @Test
    public void listsTheModelsOfTheGivenSourceTypes() throws Exception {
        String internalId = release(report(linearModel("lm5", "oyez"), unique("task"))).get("id").getAsString();
        JsonObject external = importExternal(unique("ext"));
        // The category list joins REGRESSION with the external model's own category, so only the
        // source type filter can separate the two models.
        String categories = "REGRESSION," + external.get("modelCategory").getAsString();
        assertTrue(ids(call(HttpMethod.GET, "/model/list").param("groupId", MODEL_GROUP)
                .param("modelCategories", categories)).contains(internalId));
        List<String> listed = ids(call(HttpMethod.GET, "/model/list").param("groupId", MODEL_GROUP)
                .param("modelCategories", categories).param("modelSourceTypes", "EXTERNAL"));
        assertTrue(listed.contains(external.get("id").getAsString()));
        assertFalse(listed.contains(internalId));
    }

    @Test
    public void releasesConvertsAndDeletesModels() throws Exception {
        JsonObject model = release(report(linearModel("lm2", "oyez"), unique("task")));
        String modelId = model.get("id").getAsString();
        String firstMemento = model.get("currentMementoId").getAsString();
        // Releasing a second report into an existing model adds a version, 0.1 then 0.2, instead
        // of creating a new model.
        JsonObject second = json(call(HttpMethod.POST, "/model/release2Model")
                .param("unverifiedModelId", report(linearModel("lm2", "oyez"), unique("task")))
                .param("modelId", modelId)).getAsJsonObject();
        assertEquals("0.2", second.get("version").getAsString());
        CLARANSModel clarans = new CLARANSModel("c");
        clarans.setModelFormat("oyez");
        // A clustering model cannot be released into a regression model.
        assertError("Invalid model category.", call(HttpMethod.POST, "/model/release2Model")
                .param("unverifiedModelId", report(clarans, unique("task"))).param("modelId", modelId));

        // converted to the standard format by the engine node that serves the format
        JsonObject standard = json(call(HttpMethod.POST, "/model/trans2Group").param("modelMementoId", firstMemento)
                .param("groupId", MODEL_GROUP)).getAsJsonObject();
        assertEquals("standard", standard.get("modelFormat").getAsString());
        assertTrue(body(call(HttpMethod.GET, "/model/{id}/memento/detail", standard.get("id").getAsString())
                .param("version", "0.1")).contains("\"intercept\": 1.0"));
        // Converting a memento that is already in the standard format is refused.
        assertError("Invalid source model format.", call(HttpMethod.POST, "/model/trans2Group")
                .param("modelMementoId", standard.get("currentMementoId").getAsString()).param("groupId", MODEL_GROUP));
        // trans2Model needs a standard target model; modelId is an "oyez" model, so the call
        // fails.
        assertError("Invalid model format.", call(HttpMethod.POST, "/model/trans2Model")
                .param("modelMementoId", firstMemento).param("standardModelId", modelId));
        // No service handles the "sparkBatch" format, so its conversion below fails with a
        // missing-service error.
        String sparkModel = release(report(linearModel("lm3", "sparkBatch"), unique("task"))).get("currentMementoId")
                .getAsString();
        assertError("The service does not exist.", call(HttpMethod.POST, "/model/trans2Group")
                .param("modelMementoId", sparkModel).param("groupId", MODEL_GROUP));

        // the current version stays; another one and then the model go
        assertError("待删除版本是模型的当前版本，无法删除!", call(HttpMethod.DELETE, "/model/memento")
                .param("mementoId", second.get("id").getAsString()));
        perform(call(HttpMethod.DELETE, "/model/memento").param("mementoId", firstMemento));
        assertEquals(1, json(call(HttpMethod.GET, "/model/{id}/memento/list", modelId)).getAsJsonArray().size());
        // Deleting the model answers with the deleted model, and a later read gives JSON null.
        assertEquals(modelId, json(call(HttpMethod.DELETE, "/model/{id}", modelId)).getAsJsonObject().get("id")
                .getAsString());
        assertTrue(json(call(HttpMethod.GET, "/model/{id}", modelId)).isJsonNull());
    }

    @Test
    public void importsAnExternalModelAndServesItOnTheEngine() throws Exception {
        String name = unique("ext");
        JsonObject model = importExternal(name);
        assertEquals("EXTERNAL", model.get("modelSourceType").getAsString());
        assertEquals("standard", model.get("modelFormat").getAsString());
        String modelId = model.get("id").getAsString();
        // A second import under the same name is refused.
        assertError("name is duplicated", call(HttpMethod.POST, "/model/external/import").param("name", name)
                .param("path", "/models/m1").param("templateId", fileTemplateId()).param("groupId", MODEL_GROUP));

        // deployed on the engine node, which reports each change of state back
        assertTrue(json(call(HttpMethod.GET, "/model/nodes")).toString().contains("\"engine\""));
        String serviceId = deploy(modelId);
        // Deploying the same model twice on one node is refused while the first service exists.
        assertError("please delete it!", call(HttpMethod.POST, "/model/{id}/service/deploy", modelId)
                .param("nodeId", "engine"));
        // The REST address is built from the service id under the /moo/ path.
        assertEquals("http://127.0.0.1:8080/moo/" + serviceId, json(call(HttpMethod.GET, "/model/service/detail")
                .param("serviceId", serviceId)).getAsJsonObject().get("restUrl").getAsString());
        perform(call(HttpMethod.POST, "/model/service/start").param("serviceId", serviceId));
        assertEquals("STARTED", state(serviceId));
        perform(call(HttpMethod.POST, "/model/service/update").param("serviceId", serviceId));
        assertEquals("UPDATED", state(serviceId));
        perform(call(HttpMethod.POST, "/model/service/stop").param("serviceId", serviceId));
        assertEquals("STOPPED", state(serviceId));
        String internalModel = release(report(linearModel("lm4", "oyez"), unique("task"))).get("id").getAsString();
        // Only external models deploy; a released internal model is refused.
        assertError("该模型无法部署！", call(HttpMethod.POST, "/model/{id}/service/deploy", internalModel)
                .param("nodeId", "engine"));

        // a new script makes a new current version, and the engine gets it
        JsonObject scripted = json(call(HttpMethod.PUT, "/model/scripts").param("id", modelId)
                .contentType(MediaType.TEXT_PLAIN).content("echo serve")).getAsJsonObject();
        assertEquals("0.2", json(call(HttpMethod.GET, "/model/{id}/memento/list", modelId)).getAsJsonArray().get(0)
                .getAsJsonObject().get("version").getAsString());
        assertFalse(scripted.get("currentMementoId").getAsString().equals(model.get("currentMementoId").getAsString()));
        assertEquals("UPDATED", state(serviceId));

        perform(call(HttpMethod.DELETE, "/model/service/delete").param("serviceId", serviceId));
        // After deletion the model lists no services.
        assertEquals(0, json(call(HttpMethod.GET, "/model/{id}/service/list", modelId)).getAsJsonArray().size());
    }

    @Test
    public void engineNodesReadAndReportTheirModelServices() throws Exception {
        String modelId = importExternal(unique("ext")).get("id").getAsString();
        String serviceId = deploy(modelId);
        // Calls the service the way engine nodes do, not through HTTP.
        MooRestService mooRestService = (MooRestService) mortenJpaNodeManager.lookup(MooRestService.class);
        List<String> services = mooRestService.getServiceEntries("engine").stream().map(MooServiceEntry::getService)
                .collect(Collectors.toList());
        assertTrue(services.contains(serviceId));
        assertTrue(mooRestService.getRestServices("engine").contains("http://127.0.0.1:8080/moo/" + serviceId));
        // A node with no deployments gets an empty list.
        assertTrue(mooRestService.getServiceEntries("other").isEmpty());

        // A state pushed by the node is what the state lookup then reports.
        mooRestService.stateNotify(serviceId, ControlState.STOPPED, true, null);
        assertEquals("STOPPED", state(serviceId));
        // A report for an unknown service, marked as failed with a message, completes without
        // throwing.
        mooRestService.stateNotify("nosuchservice", ControlState.STOPPED, false, "gone");
        // A DELETED report removes the service, so both its detail and its REST address disappear.
        mooRestService.stateNotify(serviceId, ControlState.DELETED, true, null);
        assertTrue(json(call(HttpMethod.GET, "/model/service/detail").param("serviceId", serviceId)).isJsonNull());
        assertFalse(mooRestService.getRestServices("engine").contains("http://127.0.0.1:8080/moo/" + serviceId));
    }
}
