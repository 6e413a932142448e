package org.gardavan.sengee.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.springframework.http.HttpMethod;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Jobs 19, 58 and 63: a released graph run as a step of another (ReferenceExecution),
 * and a job-control graph whose JobReference steps run jobs of released graphs (and hold them).
 */
public class ReferenceJobTest extends AbstractJobTest {

    /** the operator XML the editor drops into a graph, with the given id */
    private String referenceOperator(String uri, JsonObject release, String id) throws Exception {
        String xml = text(call(HttpMethod.GET, uri, str(release, "id")).param("mementoId",
                str(release, "currentReleaseMementoId")));
        return xml.substring(xml.indexOf("<flownode")).replaceFirst("id=\"[^\"]*\"", "id=\"" + id + "\"");
    }

    private boolean finished(String taskId) throws Exception {
        return "FINISHED".equals(str(task(taskId), "state"));
    }

    /** Jobs 19 and 63: the task of a graph holding a ReferenceExecution gives the engine the referenced release. */
    @Test
    public void referenceExecutionHandsTheReleaseToTheEngine() throws Exception {
        JsonObject release = createGraph(graphXml("outport1"), true);
        String taskId = str(runNow(str(createGraph(executionGraph(release), false), "id")), "taskId");
        assertTrue(waitFor(() -> finished(taskId), 10000));
        // the engine asked for the graph of the node and got the release's operator "sub"
        String log = text(call(HttpMethod.GET, "/job/task/log").param("taskId", taskId));
        assertTrue(log, log.contains("(ref1) received the referenced graph of operator(s) [sub]."));
    }

    /** a graph whose step ref1 runs the release */
    private String executionGraph(JsonObject release) throws Exception {
        return "<flownode id=\"root\" name=\"ProcessOperator\" atom=\"false\"><outport name=\"res\" dataType=\"/\"/>"
                + "<children>" + referenceOperator("/graph/{id}/reference/execution", release, "ref1") + "</children>"
                + "<connections><connection from=\"ref1.outport1\" to=\"parent.res\"/></connections></flownode>";
    }

    /** Job 19: a copy of a graph holds the release its source references, after the source is gone. */
    @Test
    public void aCopyHoldsTheReferencedRelease() throws Exception {
        JsonObject release = createGraph(graphXml("outport1"), true);
        String source = str(createGraph(executionGraph(release), false), "id");
        ok(call(HttpMethod.POST, "/graph/{id}/copy", source).param("groupId", rootGroup("/PrcGrp")), null);
        ok(call(HttpMethod.DELETE, "/graph/{id}", source), null);
        assertTrue(error(call(HttpMethod.DELETE, "/graph/{id}", str(release, "id")), null).contains("ReferenceExecution"));
    }

    /** Jobs 19 and 58: each JobReference of a running job-control graph runs a job whose task is related to it. */
    @Test
    public void jobControlGraphRunsAJobPerJobReference() throws Exception {
        JsonObject first = createGraph(graphXml("outport1"), true);
        JsonObject second = createGraph(graphXml("outport1"), true);
        String xml = "<flownode id=\"root\" name=\"ProcessOperator\" atom=\"false\"><children>"
                + referenceOperator("/graph/{id}/reference/jobctrl", first, "j1")
                + referenceOperator("/graph/{id}/reference/jobctrl", second, "j2")
                + "</children><connections><connection from=\"j1.triggerOut\" to=\"j2.triggerIn\"/></connections></flownode>";
        JsonObject body = new JsonObject();
        body.addProperty("alias", unique("ctl"));
        body.addProperty("graphType", "JOBCTRL");
        body.addProperty("computionFramework", "oyez");
        body.addProperty("graphXml", xml);
        String graphId = str(ok(call(HttpMethod.POST, "/graph").param("groupId", rootGroup("/PrcGrp")), body), "id");
        // the new graph's relations hold both JobReference nodes, so a referenced graph stays
        assertEquals(2, ok(call(HttpMethod.GET, "/graph/{id}/relations", graphId), null).getAsJsonArray().size());
        assertTrue(error(call(HttpMethod.DELETE, "/graph/{id}", str(first, "id")), null).contains("JobReference"));

        String taskId = str(runNow(graphId), "taskId");
        assertTrue(waitFor(() -> finished(taskId), 10000));
        assertTrue(waitFor(() -> ok(call(HttpMethod.GET, "/job/task/jobCtlRelated").param("taskId", taskId), null)
                .getAsJsonArray().size() == 2, 10000));
        JsonArray children = ok(call(HttpMethod.GET, "/job/task/jobCtlRelated").param("taskId", taskId), null)
                .getAsJsonArray();
        Set<String> processes = new HashSet<>();
        for (JsonElement child : children) {
            processes.add(str(child, "processId"));
            assertTrue(waitFor(() -> finished(str(child, "id")), 10000));
        }
        assertEquals(Set.of(str(first, "id"), str(second, "id")), processes);
    }
}
