/*
 * Tests the process graph endpoints: creating a graph from an XML body, reading its draft memento
 * and port metadata, updating, renaming, copying, moving, searching, listing child processes, and
 * deleting a graph together with its jobs. Each test works in fresh groups from newGroup, so group
 * list counts start at zero. Failed saves are checked to leave no stored rows behind. The ids
 * helper turns a JSON array into a set of ids, so search results compare regardless of order.
 */
package org.gardavan.sengee.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.springframework.http.HttpMethod;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Job 15 (process graphs: create, read, update, delete, list, search): a save
 * builds the node tree from the graph XML and reads the operators' parameters.
 */
public class ProcessGraphTest extends AbstractGraphTest {

    @Test
    public void savesReadsUpdatesListsAndDeletesAGraph() throws Exception {
        String group = newGroup();
        // The data row holds the placeholder ${v1}, which the variable v1 with value 5 in the body
        // resolves at save time.
        String xml = graph("out", "${v1}");
        JsonObject body = graphBody(unique("g"), xml, "v1", "5");
        // The portrait string is stored as sent and is expected back unchanged from the portrait
        // endpoint.
        body.addProperty("portrait", "aWNvbg==");
        JsonObject saved = create(group, body);
        String id = id(saved);
        // the id is read from the path alone
        assertEquals("aWNvbg==", text(call(HttpMethod.POST, "/graph/{id}/portrait", id), 200));

        // A freshly created graph's current memento is a DRAFT holding the exact XML that was
        // posted.
        JsonObject memento = ok(call(HttpMethod.GET, "/graph/{id}/currentMemento", id)).getAsJsonObject();
        assertEquals(xml, memento.get("graphXml").getAsString());
        assertEquals("DRAFT", memento.get("versionType").getAsString());
        // the save compiled the tree: the generator's dataSet head gave the output port its columns
        JsonArray outputs = ok(call(HttpMethod.GET, "/graph/ports").param("mementoId", id(memento)))
                .getAsJsonArray().get(1).getAsJsonArray();
        // The assertion message prints the whole output port list if integer column a is missing
        // from the column metadata.
        assertTrue(outputs.toString(), outputs.get(0).getAsJsonObject().get("columnSetMetadata").getAsString()
                .contains("{\"name\":\"a\",\"type\":\"Integer\""));

        // The update keeps the graph's alias and changes only the operator alias gen to gen2 and
        // the variable's value to 6.
        JsonObject update = graphBody(saved.get("alias").getAsString(), graph("out", "${v1}").replace("alias=\"gen\"", "alias=\"gen2\""), "v1", "6");
        ok(withJson(call(HttpMethod.PUT, "/graph/{id}", id), update));
        JsonObject read = ok(call(HttpMethod.GET, "/graph/{id}", id)).getAsJsonObject();
        assertTrue(read.get("graphXml").getAsString().contains("alias=\"gen2\""));
        // The update rewrites the existing graph, so the group still lists exactly one graph.
        assertEquals(1, ok(call(HttpMethod.GET, "/graph/list").param("groupId", group)).getAsJsonArray().size());

        // deleting the graph also deletes its jobs
        String jobId = createJob(id, saved.get("currentMementoId").getAsString());
        ok(call(HttpMethod.DELETE, "/graph/{id}", id));
        // A missing graph reads as 200 with an empty body rather than as an error.
        assertEquals("", text(call(HttpMethod.GET, "/graph/{id}", id), 200));
        assertEquals("", text(call(HttpMethod.GET, "/job/{id}", jobId), 200));
        assertEquals(0, ok(call(HttpMethod.GET, "/graph/list").param("groupId", group)).getAsJsonArray().size());
    }

    @Test
    public void aSaveThatFailsTheEngineCheckStoresNothing() throws Exception {
        String group = newGroup();
        // a data row is required by the generator; a placeholder without a variable is no integer
        assertEquals("Operator 'gen': parameter 'dataSet data' is empty.",
                error(withJson(call(HttpMethod.POST, "/graph").param("groupId", group), graphBody(unique("g"), graph("out", null)))));
        // A placeholder with no matching variable is refused, and the error names the unresolved
        // ${v1}.
        assertTrue(error(withJson(call(HttpMethod.POST, "/graph").param("groupId", group), graphBody(unique("g"), graph("out", "${v1}"))))
                .contains("${v1}"));
        // A root flownode without a name attribute is refused, with an error that mentions name.
        assertTrue(error(withJson(call(HttpMethod.POST, "/graph").param("groupId", group), graphBody(unique("g"), "<flownode id=\"root\"/>")))
                .contains("name"));
        // None of the three refused posts left a graph in the group.
        assertEquals(0, ok(call(HttpMethod.GET, "/graph/list").param("groupId", group)).getAsJsonArray().size());

        // an update that fails keeps the stored draft
        JsonObject saved = create(group, "out");
        String id = id(saved);
        // The error text is ignored here; what matters is that the stored XML still holds ${v1}
        // afterwards.
        error(withJson(call(HttpMethod.PUT, "/graph/{id}", id), graphBody(saved.get("alias").getAsString(), graph("out", null))));
        assertTrue(ok(call(HttpMethod.GET, "/graph/{id}", id)).getAsJsonObject().get("graphXml").getAsString().contains("${v1}"));
    }

    @Test
    public void aliasesAreUniqueInAGroupAndCopiesGetASuffix() throws Exception {
        String group = newGroup();
        JsonObject first = create(group, "out");
        String alias = first.get("alias").getAsString();
        // A second graph with a taken alias in the same group is refused.
        error(withJson(call(HttpMethod.POST, "/graph").param("groupId", group), graphBody(alias, graph("out", "1"))));
        JsonObject second = create(group, "out");
        // Renaming to an alias already used in the group is refused; a fresh alias is accepted and
        // returned.
        error(call(HttpMethod.PUT, "/graph/{id}/rename", id(second)).param("name", alias));
        String renamed = unique("r");
        assertEquals(renamed, ok(call(HttpMethod.PUT, "/graph/{id}/rename", id(second)).param("name", renamed))
                .getAsJsonObject().get("alias").getAsString());

        // Copying into the same group appends a suffix to the alias; a second copy of the same
        // source is expected to carry the suffix twice.
        JsonObject copy = ok(call(HttpMethod.POST, "/graph/{id}/copy", id(first)).param("groupId", group)).getAsJsonObject();
        assertEquals(alias + "_副本", copy.get("alias").getAsString());
        JsonObject copy2 = ok(call(HttpMethod.POST, "/graph/{id}/copy", id(first)).param("groupId", group)).getAsJsonObject();
        assertEquals(alias + "_副本_副本", copy2.get("alias").getAsString());
        // the copy has its own draft with the source's XML and stored port metadata
        assertNotEquals(first.get("currentMementoId").getAsString(), copy.get("currentMementoId").getAsString());
        assertEquals(ok(call(HttpMethod.GET, "/graph/ports").param("mementoId", first.get("currentMementoId").getAsString())),
                ok(call(HttpMethod.GET, "/graph/ports").param("mementoId", copy.get("currentMementoId").getAsString())));
        // The copy also gets the same scheduler profile as its source.
        assertEquals(ok(call(HttpMethod.GET, "/graph/{id}/schedulerProfile", id(first))),
                ok(call(HttpMethod.GET, "/graph/{id}/schedulerProfile", id(copy))));
        // the copy's rows are its own: they outlive the source
        ok(call(HttpMethod.DELETE, "/graph/{id}", id(first)));
        // After the source is deleted, the copy's variable v1 and its output port metadata are
        // still readable.
        assertEquals("v1", ok(call(HttpMethod.GET, "/graph/variables").param("mementoId", copy.get("currentMementoId").getAsString()))
                .getAsJsonArray().get(0).getAsJsonObject().get("name").getAsString());
        assertFalse(ok(call(HttpMethod.GET, "/graph/ports").param("mementoId", copy.get("currentMementoId").getAsString()))
                .getAsJsonArray().get(1).getAsJsonArray().get(0).getAsJsonObject().get("columnSetMetadata").isJsonNull());
    }

    @Test
    public void movesSearchesAndListsChildProcesses() throws Exception {
        String group = newGroup();
        String other = newGroup();
        JsonObject graph = create(group, "out");
        String id = id(graph);
        // Moving a graph into the group it is already in is refused.
        assertTrue(error(call(HttpMethod.POST, "/graph/{id}/move", id).param("groupId", group)).contains("相同"));
        ok(call(HttpMethod.POST, "/graph/{id}/move", id).param("groupId", other));
        assertEquals(0, ok(call(HttpMethod.GET, "/graph/list").param("groupId", group)).getAsJsonArray().size());
        // After the move, the graph appears only in the destination group's list.
        assertEquals(id, id(ok(call(HttpMethod.GET, "/graph/list").param("groupId", other)).getAsJsonArray().get(0)));

        String alias = graph.get("alias").getAsString();
        // The search filters by graph type and computing framework: the ETL graph is found under
        // ETL and not under MINER.
        assertEquals(Set.of(id), ids(ok(call(HttpMethod.GET, "/graph/search/page").param("name", alias)
                .param("graphTypes", "ETL").param("computionFrameworks", "oyez")).getAsJsonObject().get("content")));
        assertEquals(Set.of(), ids(ok(call(HttpMethod.GET, "/graph/search/page").param("name", alias)
                .param("graphTypes", "MINER").param("computionFrameworks", "oyez")).getAsJsonObject().get("content")));

        assertEquals(Set.of(id), ids(ok(call(HttpMethod.GET, "/graph/listChildProcess").param("groupId", other)
                .param("graphType", "ETL").param("computionFramework", "oyez"))));
        // hasRelease=true drops the graph, because it was never released.
        assertEquals(Set.of(), ids(ok(call(HttpMethod.GET, "/graph/listChildProcess").param("groupId", other)
                .param("graphType", "ETL").param("computionFramework", "oyez").param("hasRelease", "true"))));
        // job-control graphs take the graphs of the batch frameworks as children
        assertEquals(Set.of(id), ids(ok(call(HttpMethod.GET, "/graph/listChildProcess").param("groupId", other)
                .param("graphType", "JOBCTRL").param("computionFramework", "oyez"))));
        // A JOBCTRL parent with the sparkBatch framework is refused in this setup.
        assertFalse(error(call(HttpMethod.GET, "/graph/listChildProcess").param("groupId", other)
                .param("graphType", "JOBCTRL").param("computionFramework", "sparkBatch")).isEmpty());
    }

    /**
     * Collects the inherited id of each array element into a set, so duplicates collapse and order
     * is ignored.
     */
    private static Set<String> ids(JsonElement array) {
        Set<String> ids = new HashSet<>();
        array.getAsJsonArray().forEach(e -> ids.add(id(e)));
        return ids;
    }
}
