/*
 * Tests the lifecycle of bundles in the bundle group, each naming one model and some of that
 * model's deployed services. Each test sets up through the base class's import, report, release
 * and deploy helpers, then sends bundle JSON built by bundle() to the /bundle endpoints. The tests
 * cover create, read, template descriptors, update, move and delete. Failed creates must leave the
 * bundle count unchanged. A service a bundle references cannot be deleted until an update drops it
 * from the bundle.
 */
package org.gardavan.sengee.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Job 47: bundles of the services of one external model, with the model's template descriptors;
 * a service that a bundle uses cannot be deleted (job 46).
 */
public class BundleTest extends AbstractModelTest {

    @Test
    public void bundlesTheServicesOfAModel() throws Exception {
        // A uniquely named external model, so its single deployed service is the one listed.
        JsonObject model = importExternal(unique("ext"));
        String modelId = model.get("id").getAsString();
        String serviceId = deploy(modelId);
        JsonObject bundle = json(call(HttpMethod.POST, "/bundle").param("groupId", BUNDLE_GROUP)
                .contentType(MediaType.APPLICATION_JSON).content(bundle("b1", modelId, serviceId))).getAsJsonObject();
        String bundleId = bundle.get("id").getAsString();
        assertEquals("b1", bundle.get("name").getAsString());
        // The JSON texts are compared, so the check also holds if both values are null.
        assertEquals(model.get("alias").toString(), bundle.get("modelName").toString());
        // The bundle lists exactly the one service it was created with.
        assertEquals("[\"" + serviceId + "\"]", bundle.get("mooServiceIds").toString());
        assertTrue(ids(call(HttpMethod.GET, "/bundle/list").param("groupId", BUNDLE_GROUP)).contains(bundleId));

        // the template of the bundle's model describes its parameters and results
        assertTrue(body(call(HttpMethod.GET, "/bundle/{id}/template/parametersDescriptor", bundleId)).contains("port"));
        assertTrue(body(call(HttpMethod.GET, "/bundle/{id}/template/resultDescriptor", bundleId)).contains("content"));
        // The parameter fragment comes from the model's template and holds a host parameter.
        JsonObject fragment = json(call(HttpMethod.GET, "/bundle/{id}/paramsFragment", bundleId)).getAsJsonObject();
        assertTrue(fragment.get("groupParameter").getAsString().contains("name=\"host\""));

        // Deleting the service fails while the bundle still references it.
        assertError("the mooService is referenced by bundle", call(HttpMethod.DELETE, "/model/service/delete")
                .param("serviceId", serviceId));
        // Updating with no service ids empties the bundle's list, which frees the service for the
        // delete below.
        JsonObject updated = json(call(HttpMethod.PUT, "/bundle/{id}", bundleId).contentType(MediaType.APPLICATION_JSON)
                .content(bundle("b2", modelId))).getAsJsonObject();
        assertEquals("b2", updated.get("alias").getAsString());
        assertEquals(0, updated.getAsJsonArray("mooServiceIds").size());
        perform(call(HttpMethod.DELETE, "/model/service/delete").param("serviceId", serviceId));
        // Deleting returns the removed bundle; reading it afterwards yields JSON null.
        assertEquals(bundleId, json(call(HttpMethod.DELETE, "/bundle/{id}", bundleId)).getAsJsonObject().get("id")
                .getAsString());
        assertTrue(json(call(HttpMethod.GET, "/bundle/{id}", bundleId)).isJsonNull());
    }

    @Test
    public void aBundleTakesOnlyServicesOfItsOwnTemplatedModel() throws Exception {
        String modelId = importExternal(unique("ext")).get("id").getAsString();
        // A service of a second, different model, used to break the one-model rule.
        String otherService = deploy(importExternal(unique("ext")).get("id").getAsString());
        // The count is taken first, to prove the failed creates below store nothing.
        int bundles = json(call(HttpMethod.GET, "/bundle/list").param("groupId", BUNDLE_GROUP)).getAsJsonArray().size();
        // A service from another model fails validation.
        assertError("The validated expression is false", call(HttpMethod.POST, "/bundle")
                .param("groupId", BUNDLE_GROUP).contentType(MediaType.APPLICATION_JSON)
                .content(bundle("b3", modelId, otherService)));
        // A model reported and released from a task instead of imported from a template; a bundle
        // on it fails the emptiness check.
        String internalModel = release(report(linearModel("lm", "oyez"), unique("task"))).get("id").getAsString();
        assertError("The validated character sequence is empty", call(HttpMethod.POST, "/bundle")
                .param("groupId", BUNDLE_GROUP).contentType(MediaType.APPLICATION_JSON)
                .content(bundle("b4", internalModel)));
        JsonArray after = json(call(HttpMethod.GET, "/bundle/list").param("groupId", BUNDLE_GROUP)).getAsJsonArray();
        assertEquals(bundles, after.size());

        // a batch delete skips ids it does not know
        String b5 = json(call(HttpMethod.POST, "/bundle").param("groupId", BUNDLE_GROUP)
                .contentType(MediaType.APPLICATION_JSON).content(bundle("b5", modelId))).getAsJsonObject().get("id")
                .getAsString();
        // The batch delete returns only the bundles it removed: one here, for two ids sent.
        JsonArray deleted = json(call(HttpMethod.DELETE, "/bundle/list").contentType(MediaType.APPLICATION_JSON)
                .content("[\"" + b5 + "\",\"nosuchbundle\"]")).getAsJsonArray();
        assertEquals(1, deleted.size());
        assertFalse(ids(call(HttpMethod.GET, "/bundle/list").param("groupId", BUNDLE_GROUP)).contains(b5));
    }

    @Test
    public void movesABundleToAnotherModel() throws Exception {
        String modelId = importExternal(unique("ext")).get("id").getAsString();
        String otherModel = importExternal(unique("ext")).get("id").getAsString();
        String otherService = deploy(otherModel);
        String bundleId = json(call(HttpMethod.POST, "/bundle").param("groupId", BUNDLE_GROUP)
                .contentType(MediaType.APPLICATION_JSON).content(bundle("b6", modelId, deploy(modelId)))).getAsJsonObject()
                .get("id").getAsString();

        // One update changes the model and replaces the service list together.
        perform(call(HttpMethod.PUT, "/bundle/{id}", bundleId).contentType(MediaType.APPLICATION_JSON)
                .content(bundle("b6", otherModel, otherService)));
        JsonObject stored = json(call(HttpMethod.GET, "/bundle/{id}", bundleId)).getAsJsonObject();
        assertEquals(otherModel, stored.get("modelId").getAsString());
        assertEquals("[\"" + otherService + "\"]", stored.get("mooServiceIds").toString());
    }

    /**
     * Builds bundle JSON; with no service ids the mooServiceIds array is empty.
     */
    static String bundle(String alias, String modelId, String... serviceIds) {
        JsonObject bundle = new JsonObject();
        bundle.addProperty("alias", alias);
        bundle.addProperty("modelId", modelId);
        JsonArray services = new JsonArray();
        for (String serviceId : serviceIds) {
            services.add(serviceId);
        }
        bundle.add("mooServiceIds", services);
        return bundle.toString();
    }
}
