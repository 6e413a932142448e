/*
 * Tests data API entries: storage and filtering in the API group, and calls that run the entry's
 * job. runJob saves an API flow graph and starts an IMMEDIATE job of it. createApi ties a new
 * entry to that job, so the call, third-party call and job-call endpoints can be checked against
 * the flow's empty result. A job call carries the job's task id as jobInstanceId and succeeds only
 * while that id holds a lease in SengeeJobAuthManager. The lease test sleeps past the lease,
 * clears expired leases and expects refusal, so it runs for more than 31 seconds.
 */
package org.gardavan.sengee.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.gardavan.sengee.AbstractSengeeTest;
import org.gardavan.sengee.service.SengeeJobAuthManager;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Jobs 53 and 54: data API entries kept in the API group, and called by running the job of their
 * API flow on the engine node; a call from a job is accepted only while the job's task holds its
 * lease.
 */
public class DataApiTest extends AbstractSengeeTest {
    /**
     * Group ids: graphs are saved in the process group, jobs in the job group, and entries in the
     * API group.
     */
    static final String PROCESS_GROUP = "101001_201";
    static final String JOB_GROUP = "101002_201";
    static final String API_GROUP = "101007_201";
    /** an API flow whose output port "result" is fed by a sub-process */
    static final String GRAPH_XML = "<flownode id=\"root\" name=\"ApiGraphOperator\" atom=\"false\">"
            + "<outport name=\"result\" dataType=\"/\"/>"
            + "<children><flownode id=\"sub1\" name=\"ProcessOperator\" atom=\"false\">"
            + "<outport name=\"outport1\" dataType=\"/\"/></flownode></children>"
            + "<connections><connection from=\"sub1.outport1\" to=\"parent.result\"/></connections></flownode>";
    /**
     * The result of the flow: port result with no columns and no rows, because the sub-process has
     * no children.
     */
    static final String EMPTY_RESULT = "{\"name\":\"result\",\"columnSetMetadata\":{\"name\":\"result\",\"columns\":[]},"
            + "\"rows\":[]}";

    /**
     * Used to drop expired leases on demand instead of waiting for the periodic checker.
     */
    @Autowired
    protected SengeeJobAuthManager sengeeJobAuthManager;

    @Test
    public void keepsApiEntries() throws Exception {
        // A scope unique to this run, so the filtered lists below count only this entry.
        String scope = "scope" + System.nanoTime();
        JsonObject created = json(call(HttpMethod.POST, "/api").param("groupId", API_GROUP)
                .contentType(MediaType.APPLICATION_JSON).content(api("orders", "DATA", scope, null))).getAsJsonObject();
        String id = created.get("id").getAsString();
        assertEquals("orders", json(call(HttpMethod.GET, "/api/{id}", id)).getAsJsonObject().get("name")
                .getAsString());
        assertTrue(json(call(HttpMethod.GET, "/api/appScope/list")).toString().contains(scope));
        // The type filter matches DATA here and finds nothing for MODEL.
        assertEquals(1, json(call(HttpMethod.GET, "/api/list").param("groupId", API_GROUP).param("apiType", "DATA")
                .param("applicationScope", scope)).getAsJsonArray().size());
        assertEquals(0, json(call(HttpMethod.GET, "/api/list").param("groupId", API_GROUP).param("apiType", "MODEL")
                .param("applicationScope", scope)).getAsJsonArray().size());

        // The update switches the type to MODEL and adds a result descriptor and a parameter
        // group.
        JsonObject api = JsonParser.parseString(api("orders2", "MODEL", scope, null)).getAsJsonObject();
        api.addProperty("resultDescriptor", "id:Long,total:Double");
        api.addProperty("groupParameter", "<parametergroup name=\"in\"><parameter name=\"day\"/></parametergroup>");
        json(call(HttpMethod.PUT, "/api/{id}", id).contentType(MediaType.APPLICATION_JSON).content(api.toString()));
        // The descriptor comes back as plain text, not JSON.
        assertEquals("id:Long,total:Double", body(call(HttpMethod.GET, "/api/{id}/resultDescriptor", id)));
        assertTrue(json(call(HttpMethod.GET, "/api/{id}/paramsFragment", id)).getAsJsonObject().get("groupParameter")
                .getAsString().contains("name=\"day\""));
        // Lookup by ids returns only entries that exist: one for two ids sent.
        JsonArray listed = json(call(HttpMethod.POST, "/api/ids").contentType(MediaType.APPLICATION_JSON)
                .content("[\"" + id + "\",\"nosuchapi\"]")).getAsJsonArray();
        assertEquals(1, listed.size());
        assertEquals("MODEL", listed.get(0).getAsJsonObject().get("apiType").getAsString());

        // A new subgroup under the API group, uniquely named from the scope.
        String other = json(call(HttpMethod.POST, "/group").param("parentId", API_GROUP)
                .contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"g" + scope + "\",\"alias\":\"g" + scope
                        + "\"}")).getAsJsonObject().get("id").getAsString();
        // POST to the entry with another groupId moves it there.
        perform(call(HttpMethod.POST, "/api/{id}", id).param("groupId", other).contentType(MediaType.APPLICATION_JSON));
        assertEquals(1, json(call(HttpMethod.GET, "/api/list").param("groupId", other)).getAsJsonArray().size());

        // Deleting returns the removed entry; reading it afterwards yields JSON null.
        assertEquals(id, json(call(HttpMethod.DELETE, "/api/{id}", id)).getAsJsonObject().get("id").getAsString());
        assertTrue(json(call(HttpMethod.GET, "/api/{id}", id)).isJsonNull());
    }

    @Test
    public void callsAnApiByRunningItsJob() throws Exception {
        String jobId = runJob().get("id").getAsString();
        String apiId = createApi(jobId);
        // Both the owner call and the third-party call run the job and return the same empty
        // result.
        assertEquals(EMPTY_RESULT, result(call(HttpMethod.POST, "/api/{id}/call", apiId)));
        assertEquals(EMPTY_RESULT, result(call(HttpMethod.POST, "/thirdCallApi/{id}", apiId)));

        // The update keeps the job but disables the entry, so the next call must fail.
        JsonObject disabled = JsonParser.parseString(api("off", "DATA", null, jobId)).getAsJsonObject();
        disabled.addProperty("enabled", false);
        json(call(HttpMethod.PUT, "/api/{id}", apiId).contentType(MediaType.APPLICATION_JSON)
                .content(disabled.toString()));
        assertTrue(body(call(HttpMethod.POST, "/api/{id}/call", apiId).contentType(MediaType.APPLICATION_JSON)
                .content("{}")).contains("does not exist or is disabled"));
        // An entry with no job; calling it fails with a message naming a null job.
        String withoutJob = json(call(HttpMethod.POST, "/api").param("groupId", API_GROUP)
                .contentType(MediaType.APPLICATION_JSON).content(api("nojob", "DATA", null, null))).getAsJsonObject()
                .get("id").getAsString();
        assertTrue(body(call(HttpMethod.POST, "/thirdCallApi/{id}", withoutJob).contentType(MediaType.APPLICATION_JSON)
                .content("{}")).contains("The job 'null' of API"));
    }

    @Test
    public void aJobCallsAnApiWhileItsTaskHoldsTheLease() throws Exception {
        JsonObject job = runJob();
        String apiId = createApi(job.get("id").getAsString());
        String taskId = job.get("taskId").getAsString();
        // The job's task id serves as the job instance id, accepted while its lease is held.
        assertEquals(EMPTY_RESULT, result(call(HttpMethod.POST, "/jobCallApi/call").param("apiId", apiId)
                .param("jobInstanceId", taskId)));
        // An unknown instance id is refused at once.
        assertRefused("nosuchtask", apiId);

        // a lease lasts 30 seconds and the checker then drops it
        Thread.sleep(31 * 1000);
        // After the sleep the lease is past its 30 seconds; clearing it makes the task's own id
        // refused as well.
        sengeeJobAuthManager.clearExpired();
        assertRefused(taskId, apiId);
    }

    protected void assertRefused(String jobInstanceId, String apiId) throws Exception {
        JsonObject response = JsonParser.parseString(body(call(HttpMethod.POST, "/jobCallApi/call")
                .param("apiId", apiId).param("jobInstanceId", jobInstanceId).contentType(MediaType.APPLICATION_JSON)
                .content("{}"))).getAsJsonObject();
        assertEquals(500, response.get("code").getAsInt());
        // The refusal message is formed from the instance id and must match exactly.
        assertEquals(String.format("jobInstance %s 无法调用api", jobInstanceId), response.get("message").getAsString());
    }

    /**
     * Creates the API flow and an IMMEDIATE job of it, which runs at once on the engine node.
     */
    protected JsonObject runJob() throws Exception {
        // An APIFLOW graph with a unique alias; computionFramework is set to oyez.
        JsonObject graph = new JsonObject();
        graph.addProperty("alias", "apiFlow" + System.nanoTime());
        graph.addProperty("graphType", "APIFLOW");
        graph.addProperty("computionFramework", "oyez");
        graph.addProperty("graphXml", GRAPH_XML);
        String graphId = json(call(HttpMethod.POST, "/graph").param("groupId", PROCESS_GROUP)
                .contentType(MediaType.APPLICATION_JSON).content(graph.toString())).getAsJsonObject().get("id")
                .getAsString();
        // An IMMEDIATE trigger with one parallel run starts the job when it is created.
        JsonObject job = json(call(HttpMethod.POST, "/job").param("graphId", graphId).param("groupId", JOB_GROUP)
                .contentType(MediaType.APPLICATION_JSON).content("{\"triggerType\":\"IMMEDIATE\",\"parallels\":1}"))
                .getAsJsonObject();
        // A taskId in the response shows a task was started for the job.
        assertFalse(job.get("taskId").isJsonNull());
        return job;
    }

    protected String createApi(String jobId) throws Exception {
        return json(call(HttpMethod.POST, "/api").param("groupId", API_GROUP).contentType(MediaType.APPLICATION_JSON)
                .content(api("api" + System.nanoTime(), "DATA", null, jobId))).getAsJsonObject().get("id")
                .getAsString();
    }

    /**
     * Builds the entry JSON from the four fields; callers pass null for a field they leave unset.
     */
    static String api(String name, String type, String scope, String jobId) {
        JsonObject api = new JsonObject();
        api.addProperty("name", name);
        api.addProperty("apiType", type);
        api.addProperty("applicationScope", scope);
        api.addProperty("jobId", jobId);
        return api.toString();
    }

    /**
     * The row set of the API's "result" port, as JSON text.
     */
    protected String result(MockHttpServletRequestBuilder builder) throws Exception {
        // Sends a day parameter; the response's result field holds JSON as a string, which is
        // reparsed and reprinted so formatting matches EMPTY_RESULT.
        JsonObject response = JsonParser.parseString(body(builder.contentType(MediaType.APPLICATION_JSON)
                .content("{\"day\":\"2024-01-01\"}"))).getAsJsonObject();
        return JsonParser.parseString(response.get("result").getAsString()).toString();
    }

    /**
     * Raw response body decoded as UTF-8, so non-ASCII error messages compare correctly.
     */
    protected String body(MockHttpServletRequestBuilder builder) throws Exception {
        return perform(builder).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }
}
