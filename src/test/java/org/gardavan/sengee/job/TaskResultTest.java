/*
 * Tests reading back what an engine stored for a task: result row sets per port with paging,
 * column statistics and the measure/dimension split, operator and port trackers, the task's graph
 * and I/O actions. Results and I/O actions are pushed in through ProcessRunningService, taken from
 * the node manager as an engine would reach it. Everything is then read over the REST endpoints.
 * The static result helper builds the zipped JSON payload an engine sends, and ioAction builds an
 * I/O action tied to a job's graph, job and task.
 */
package org.gardavan.sengee.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.gardavan.morten.node.mgmt.MortenJpaNodeManager;
import org.gardavan.sengee.io.GeneralIOAction;
import org.gardavan.sengee.io.GeneralIOEntity;
import org.gardavan.sengee.io.IOType;
import org.gardavan.sengee.io.MediaType;
import org.gardavan.sengee.service.ProcessRunningService;
import org.gardavan.util.io.ZipUtils;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * Jobs 30 and 31: a task's results, trackers and I/O actions, as an engine stored them.
 */
public class TaskResultTest extends AbstractJobTest {

    @Autowired
    protected MortenJpaNodeManager mortenJpaNodeManager;

    /**
     * The lookup answers an untyped object, so the cast relies on it answering a
     * ProcessRunningService implementation.
     */
    protected ProcessRunningService processRunningService() throws Exception {
        return (ProcessRunningService) mortenJpaNodeManager.lookup(ProcessRunningService.class);
    }

    /** what an engine sends as a result: the zipped UTF-8 JSON of a row set */
    protected static byte[] result(String name, String rows) {
        // The JSON is built by concatenation, with name and rows inserted unescaped, so rows must
        // be a valid JSON array and name must contain no quotes. Every result has the same two
        // columns: x as Integer and s as String.
        String json = "{\"name\":\"" + name + "\",\"columnSetMetadata\":{\"name\":\"" + name + "\",\"columns\":["
                + "{\"name\":\"x\",\"type\":\"Integer\"},{\"name\":\"s\",\"type\":\"String\"}]},\"rows\":" + rows + "}";
        return ZipUtils.zipObject(json.getBytes(StandardCharsets.UTF_8));
    }

    /** A stored result's pages and statistics; two results of one port make one row set. */
    @Test
    public void resultPageAndStatsComeFromStoredResult() throws Exception {
        // A freshly run task, whose engine result of port outport1 is already stored.
        String taskId = str(runNow(str(createGraph(graphXml("outport1"), false), "id")), "taskId");
        // Two results of the one port "scores", with 3 and 2 rows, which must read back as a
        // single row set of 5 rows.
        processRunningService().notifyProcessResult(taskId, "scores", result("scores", "[[1,\"a\"],[2,\"b\"],[3,null]]"));
        processRunningService().notifyProcessResult(taskId, "scores", result("scores", "[[4,\"a\"],[10,\"c\"]]"));

        // The port list must hold both the engine's own outport1 and the added scores port.
        JsonArray ports = ok(call(HttpMethod.GET, "/result/resPort/list").param("taskId", taskId), null).getAsJsonArray();
        assertTrue(ports.toString(), ports.contains(new JsonPrimitive("outport1"))
                && ports.contains(new JsonPrimitive("scores")));

        // Page 2 of size 2 must give the 3rd and 4th rows of the merged set, [3,null] and [4,"a"].
        // This shows pages start at 1 and the second result's rows follow the first.
        JsonObject page = ok(call(HttpMethod.GET, "/result/resPort/data").param("taskId", taskId)
                .param("resPort", "scores").param("pageNo", "2").param("pageSize", "2"), null).getAsJsonObject();
        assertEquals(5, page.get("total").getAsInt());
        // The page's result field is itself a JSON string and has to be parsed a second time to
        // reach its rows.
        JsonArray rows = JsonParser.parseString(str(page, "result")).getAsJsonObject().getAsJsonArray("rows");
        assertEquals("[[3,null],[4,\"a\"]]", rows.toString());
        // the first page by default
        page = ok(call(HttpMethod.GET, "/result/resPort/data").param("taskId", taskId).param("resPort", "scores"), null)
                .getAsJsonObject();
        // Without paging parameters all five rows come back on the first page, so the default page
        // holds at least five rows.
        assertEquals(5, JsonParser.parseString(str(page, "result")).getAsJsonObject().getAsJsonArray("rows").size());

        JsonArray stats = ok(call(HttpMethod.GET, "/result/resPort/data/stat").param("taskId", taskId)
                .param("resPort", "scores"), null).getAsJsonArray();
        // Statistics come one per column in column order, so element 0 is x. Its values 1, 2, 3, 4
        // and 10 give count 5, mean 20/5 = 4.0 and max 10.
        JsonObject x = stats.get(0).getAsJsonObject();
        assertEquals("x", str(x, "columnName"));
        assertEquals(5, x.get("count").getAsInt());
        assertEquals(4.0, x.get("mean").getAsDouble(), 1e-9);
        assertEquals(10.0, x.get("max").getAsDouble(), 1e-9);
        // Column s holds a, b, null, a and c: the null gives one missing value, and a, b, c give
        // three distinct values.
        JsonObject s = stats.get(1).getAsJsonObject();
        assertEquals(1, s.get("missingCount").getAsInt());
        assertEquals(3, s.get("distinctCount").getAsInt());

        JsonObject dims = ok(call(HttpMethod.GET, "/result/resPort/data/dim").param("taskId", taskId)
                .param("resPort", "scores"), null).getAsJsonObject();
        // The Integer column x is reported as a measure and the String column s as a dimension.
        assertEquals("x", str(dims.getAsJsonArray("measures").get(0), "name"));
        assertEquals("s", str(dims.getAsJsonArray("dimensions").get(0), "name"));

        // the engine's own (empty) result of the root's port
        page = ok(call(HttpMethod.GET, "/result/resPort/data").param("taskId", taskId).param("resPort", "outport1"), null)
                .getAsJsonObject();
        assertEquals(0, page.get("total").getAsInt());

        // a port the task has no result of answers nothing
        page = ok(call(HttpMethod.GET, "/result/resPort/data").param("taskId", taskId).param("resPort", "none"), null)
                .getAsJsonObject();
        // For an unknown port the data call answers a total of 0 and no result, and the stat and
        // dim calls answer nothing at all.
        assertEquals(0, page.get("total").getAsInt());
        assertNull(str(page, "result"));
        assertNull(ok(call(HttpMethod.GET, "/result/resPort/data/stat").param("taskId", taskId).param("resPort", "none"), null));
        assertNull(ok(call(HttpMethod.GET, "/result/resPort/data/dim").param("taskId", taskId).param("resPort", "none"), null));
    }

    /** Job 30: the trackers the engine reported and the task's graph with operator names restored. */
    @Test
    public void trackersAndResultGraphOfATask() throws Exception {
        String taskId = str(runNow(str(createGraph(graphXml("outport1"), false), "id")), "taskId");
        JsonArray trackers = ok(call(HttpMethod.GET, "/result/operatorTracker/list").param("taskId", taskId), null)
                .getAsJsonArray();
        // The graph has one operator, so one tracker is expected, that of sub1 under root,
        // FINISHED.
        assertEquals(1, trackers.size());
        JsonObject tracker = trackers.get(0).getAsJsonObject();
        assertEquals("sub1", str(tracker, "operatorId"));
        assertEquals("root", str(tracker, "parentId"));
        assertEquals("FINISHED", str(tracker, "state"));
        // The alias is not asserted from the list entry; it is read from the single-tracker
        // endpoint by tracker id.
        assertEquals("sub", str(ok(call(HttpMethod.GET, "/result/operatorTracker")
                .param("opTrackerId", str(tracker, "id")), null), "operatorAlias"));
        JsonArray ports = ok(call(HttpMethod.GET, "/result/portTracker/list").param("opTrackerId", str(tracker, "id")),
                null).getAsJsonArray();
        assertEquals(1, ports.size());
        assertEquals("outport1", str(ports.get(0), "portName"));

        String graph = text(call(HttpMethod.GET, "/result/graph").param("taskId", taskId));
        // The served graph must use the operator name ProcessOperator, not the descriptor class
        // name, and keep the operator ids.
        assertTrue(graph, graph.contains("name=\"ProcessOperator\"") && graph.contains("id=\"sub1\""));
        assertFalse(graph, graph.contains("ProcessOperatorDescriptor"));

        // a deleted task takes its results and trackers along
        ok(call(HttpMethod.DELETE, "/job/task").param("taskId", taskId), null);
        // After the task is deleted, both listings answer empty arrays rather than failing.
        assertEquals(0, ok(call(HttpMethod.GET, "/result/resPort/list").param("taskId", taskId), null).getAsJsonArray().size());
        assertEquals(0, ok(call(HttpMethod.GET, "/result/operatorTracker/list").param("taskId", taskId), null)
                .getAsJsonArray().size());
    }

    /** Job 30: two plain connections between the same two operators, on other ports, both stay in the task's graph. */
    @Test
    public void resultGraphKeepsConnectionsOnOtherPorts() throws Exception {
        // Two connections join sub1 to sub2, o1 to i1 and o2 to i2, so the pair of operators is
        // the same and only the ports differ.
        String xml = "<flownode id=\"root\" name=\"ProcessOperator\" alias=\"root\" atom=\"false\"><children>"
                + "<flownode id=\"sub1\" name=\"ProcessOperator\" alias=\"s1\" atom=\"false\"><outport name=\"o1\" dataType=\"/\"/>"
                + "<outport name=\"o2\" dataType=\"/\"/></flownode>"
                + "<flownode id=\"sub2\" name=\"ProcessOperator\" alias=\"s2\" atom=\"false\"><inport name=\"i1\" dataType=\"/\"/>"
                + "<inport name=\"i2\" dataType=\"/\"/></flownode></children><connections>"
                + "<connection from=\"sub1.o1\" to=\"sub2.i1\"/><connection from=\"sub1.o2\" to=\"sub2.i2\"/>"
                + "</connections></flownode>";
        String taskId = str(runNow(str(createGraph(xml, false), "id")), "taskId");
        String graph = text(call(HttpMethod.GET, "/result/graph").param("taskId", taskId));
        // Both target ports must appear, so neither connection may have been merged into the
        // other.
        assertTrue(graph, graph.contains("to=\"sub2.i1\"") && graph.contains("to=\"sub2.i2\""));
    }

    /** Job 31: the I/O actions an engine reported, listed by type; a container operator has no data to read. */
    @Test
    public void ioActionsOfATask() throws Exception {
        JsonObject job = runNow(str(createGraph(graphXml("outport1"), false), "id"));
        String taskId = str(job, "taskId");
        // One input action of 7 rows and one output action of 3 rows; each passes through the
        // helper below.
        processRunningService().notifyIOFinished(ioAction(job, IOType.INPUT, "/data/in.csv", 7));
        processRunningService().notifyIOFinished(ioAction(job, IOType.OUTPUT, "/data/out.csv", 3));

        JsonArray all = ok(call(HttpMethod.GET, "/result/ioAction/list").param("taskId", taskId), null).getAsJsonArray();
        assertEquals(2, all.size());
        JsonArray inputs = ok(call(HttpMethod.GET, "/result/ioAction/list").param("taskId", taskId)
                .param("ioType", "INPUT"), null).getAsJsonArray();
        assertEquals(1, inputs.size());
        JsonElement input = inputs.get(0);
        assertEquals("/data/in.csv", str(input, "location"));
        assertEquals(7, input.getAsJsonObject().get("rowCount").getAsInt());
        // The stored resource space must equal the SPACE the tests run in.
        assertEquals(SPACE, str(input, "resourceSpace"));

        // The action belongs to sub1, a container operator, so a data read must answer this error
        // text, not rows.
        assertEquals("operator can not read data", error(call(HttpMethod.GET, "/result/ioAction/data")
                .param("ioActionId", str(input, "id")).param("size", "100"), null));
        // An unknown action id answers "false" instead of an error.
        assertEquals("false", text(call(HttpMethod.GET, "/result/ioAction/isDirectory").param("ioActionId", "none")));
    }

    /**
     * Every action is tied to operator sub1 of the given job's graph, job and task. The size is 10
     * bytes per counted row, using long arithmetic, so a count of 7 gives 70; a negative count
     * gives -1.
     */
    protected static GeneralIOAction ioAction(JsonObject job, IOType ioType, String location, int count) {
        GeneralIOAction ioAction = new GeneralIOAction(ioType, new GeneralIOEntity("file", MediaType.FILE, location));
        ioAction.setProcessGraphId(str(job, "processGraphId"));
        ioAction.setProcessJobId(str(job, "id"));
        ioAction.setProcessTaskId(str(job, "taskId"));
        ioAction.setOperatorId("sub1");
        ioAction.setOperatorName("ProcessOperator");
        ioAction.setCount(count);
        ioAction.setSize(count < 0 ? -1 : count * 10L);
        return ioAction;
    }
}
