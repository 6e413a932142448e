/*
 * Shared base for the job tests: it builds graph XML, creates graphs and jobs over REST, and waits
 * for tasks to end. send performs a request with an optional JSON body, and ok, text and error
 * assert status 200 or 500 and unpack the answer. The usual order is createGraph, then createJob
 * or runNow, then ended, which polls task until the state is terminal. Names come from the shared
 * counter behind unique, so tests do not clash over graph or job names.
 */
package org.gardavan.sengee.job;

import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import org.gardavan.sengee.AbstractSengeeTest;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Set-up shared by the job tests: a graph the engine-node stand-in can run (a ProcessOperator
 * holding a sub-process, whose port feeds the root's port), jobs on it, and bounded polling.
 */
public abstract class AbstractJobTest extends AbstractSengeeTest {
    /**
     * Seeded with the current time so names also differ between separate runs; atomic so
     * concurrent callers still get distinct numbers.
     */
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis());
    /**
     * The terminal task states; ended waits until the task reports one of them.
     */
    private static final Set<String> ENDED = Set.of("FINISHED", "FAILURE", "TERMINATED");

    /** a runnable graph whose root has the output port resPort */
    protected static String graphXml(String resPort) {
        // The connection sends sub1's port outport1 to the root's port named resPort; e.g.
        // graphXml("outport1") names both ports outport1.
        return "<flownode id=\"root\" name=\"ProcessOperator\" alias=\"root\" atom=\"false\">"
                + "<outport name=\"" + resPort + "\" dataType=\"/\"/>"
                + "<children><flownode id=\"sub1\" name=\"ProcessOperator\" alias=\"sub\" atom=\"false\">"
                + "<outport name=\"outport1\" dataType=\"/\"/></flownode></children>"
                + "<connections><connection from=\"sub1.outport1\" to=\"parent." + resPort + "\"/></connections>"
                + "</flownode>";
    }

    protected static String unique(String prefix) {
        // E.g. unique("job") gives "job_" followed by the next counter value.
        return prefix + "_" + SEQ.incrementAndGet();
    }

    protected String rootGroup(String groupType) throws Exception {
        // The first root of the requested type in the default space; jobs and graphs here are
        // created under these roots.
        return json(call(HttpMethod.GET, "/group/root").param("groupType", groupType)).getAsJsonArray().get(0)
                .getAsJsonObject().get("id").getAsString();
    }

    protected MvcResult send(MockHttpServletRequestBuilder builder, JsonElement body) throws Exception {
        // With a null body, no content type and no content are set.
        if (body != null) {
            builder.contentType(MediaType.APPLICATION_JSON).content(body.toString());
        }
        // No status expectation here; ok, text and error check the status themselves.
        return mockMvc.perform(builder).andReturn();
    }

    /** the JSON answer of a call that must succeed */
    protected JsonElement ok(MockHttpServletRequestBuilder builder, JsonElement body) throws Exception {
        MvcResult result = send(builder, body);
        String text = result.getResponse().getContentAsString(StandardCharsets.UTF_8);
        // The answer text is the assertion message, so a failure shows the server's error.
        assertTrue(text, result.getResponse().getStatus() == 200);
        // An empty 200 answer gives null, which tests use to assert that a job or task no longer
        // exists.
        return text.isEmpty() ? null : JsonParser.parseString(text);
    }

    /** the text answer of a call that must succeed */
    protected String text(MockHttpServletRequestBuilder builder) throws Exception {
        MvcResult result = send(builder, null);
        String text = result.getResponse().getContentAsString(StandardCharsets.UTF_8);
        assertTrue(text, result.getResponse().getStatus() == 200);
        return text;
    }

    /** the message of a call that must fail with 500 */
    protected String error(MockHttpServletRequestBuilder builder, JsonElement body) throws Exception {
        MvcResult result = send(builder, body);
        String text = result.getResponse().getContentAsString(StandardCharsets.UTF_8);
        // Every expected error here is a 500 answer whose JSON carries the text in message.
        assertTrue(text, result.getResponse().getStatus() == 500);
        return JsonParser.parseString(text).getAsJsonObject().get("message").getAsString();
    }

    /**
     * Creates an ETL graph under the /PrcGrp root with a fresh alias used as name too.
     */
    protected JsonObject createGraph(String xml, boolean release) throws Exception {
        JsonObject body = new JsonObject();
        String alias = unique("jobg");
        body.addProperty("alias", alias);
        body.addProperty("name", alias);
        body.addProperty("graphType", "ETL");
        body.addProperty("computionFramework", "oyez");
        body.addProperty("graphXml", xml);
        JsonObject graph = ok(call(HttpMethod.POST, "/graph").param("groupId", rootGroup("/PrcGrp")), body)
                .getAsJsonObject();
        // When released, the release answer replaces the created graph, so callers can read
        // currentReleaseMementoId from it.
        if (release) {
            graph = ok(call(HttpMethod.POST, "/graph/{id}/release", graph.get("id").getAsString()), null)
                    .getAsJsonObject();
        }
        return graph;
    }

    /**
     * Jobs are enabled by default; trigger may be null, as for IMMEDIATE jobs.
     */
    protected static JsonObject jobBody(String triggerType, String trigger) {
        JsonObject body = new JsonObject();
        body.addProperty("name", unique("job"));
        body.addProperty("triggerType", triggerType);
        body.addProperty("trigger", trigger);
        body.addProperty("enabled", true);
        return body;
    }

    protected JsonObject createJob(String graphId, JsonObject body) throws Exception {
        // The job is placed in the /JobGrp root; graphId selects the graph it runs.
        return ok(call(HttpMethod.POST, "/job").param("graphId", graphId).param("groupId", rootGroup("/JobGrp")),
                body).getAsJsonObject();
    }

    /** runs the graph as an IMMEDIATE job and waits for its task to end; the job, holding "taskId" */
    protected JsonObject runNow(String graphId) throws Exception {
        JsonObject job = createJob(graphId, jobBody("IMMEDIATE", null));
        // The answer has no taskId when no task was started, e.g. for a disabled job, so there is
        // nothing to wait for.
        if (str(job, "taskId") != null) {
            ended(str(job, "taskId"));
        }
        return job;
    }

    /** waits until the task has ended (the engine node runs it on a thread of its own); the task */
    protected JsonObject ended(String taskId) throws Exception {
        // Each poll is a GET of the task; after 20 s the assertion fails with the task id as
        // message.
        assertTrue(taskId, waitFor(() -> ENDED.contains(str(task(taskId), "state")), 20000));
        // Read once more so the caller gets the task in its final state.
        return task(taskId);
    }

    protected JsonObject task(String taskId) throws Exception {
        return ok(call(HttpMethod.GET, "/job/task/{taskId}", taskId), null).getAsJsonObject();
    }

    protected JsonArray jobTasks(String jobId) throws Exception {
        // Asks for up to 100 tasks and returns the content array of the page.
        return ok(call(HttpMethod.GET, "/job/{id}/task/list", jobId).param("pageSize", "100"), null)
                .getAsJsonObject().getAsJsonArray("content");
    }

    /** polls every 200 ms until the condition holds, at most timeoutMillis */
    protected static boolean waitFor(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        // E.g. a 20000 ms timeout allows about 100 polls at 200 ms apart.
        long end = System.currentTimeMillis() + timeoutMillis;
        // The condition is checked before the deadline, so one that holds at once returns true
        // without sleeping.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(200);
        }
        return true;
    }

    protected static String str(JsonElement element, String member) {
        JsonElement value = element.getAsJsonObject().get(member);
        // An absent member and a JSON null both give null, so tests can use assertNull on missing
        // fields.
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** the ids of a list or page */
    protected static Set<String> ids(JsonElement answer) {
        // A plain array is used as it is; a page object holds its items under content.
        JsonArray items = answer.isJsonArray() ? answer.getAsJsonArray()
                : answer.getAsJsonObject().getAsJsonArray("content");
        Set<String> ids = new HashSet<>();
        for (JsonElement item : items) {
            ids.add(str(item, "id"));
        }
        return ids;
    }
}
