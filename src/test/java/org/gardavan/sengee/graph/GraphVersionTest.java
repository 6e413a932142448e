/*
 * Exercises the graph version endpoints over MockMvc: a graph is created with a draft memento,
 * released, saved again to open a new draft, and older mementos are then applied, read and
 * deleted. Each test runs its REST calls in a fixed order, because each step depends on the
 * memento state the step before it left. The versions helper reduces a memento list to
 * "TYPE:version" strings, so the order and count of versions compare as plain lists.
 */
package org.gardavan.sengee.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.springframework.http.HttpMethod;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Job 16: graph versions (draft and release mementos, apply, delete).
 */
public class GraphVersionTest extends AbstractGraphTest {

    @Test
    public void releasesSavesAppliesAndListsVersions() throws Exception {
        // The new graph's current memento is its first draft; its id is kept as first so it can be
        // released, read and applied later.
        JsonObject graph = create(newGroup(), "out");
        String id = id(graph);
        String first = graph.get("currentMementoId").getAsString();
        // Releasing without a new save turns the current draft itself into the release, so the
        // release id equals first and the list holds the single entry 0.1.
        JsonObject released = ok(call(HttpMethod.POST, "/graph/{id}/release", id).param("note", "n1")).getAsJsonObject();
        assertEquals(first, released.get("currentReleaseMementoId").getAsString());
        assertEquals(List.of("RELEASE:0.1"), versions(id, null));

        // saving over a release starts the next draft; the release stays as it was
        String alias = graph.get("alias").getAsString();
        // Saving over the released 0.1 yields a new draft numbered 0.2, while 0.1 stays listed as
        // the release.
        JsonObject saved = ok(withJson(call(HttpMethod.PUT, "/graph/{id}", id), graphBody(alias, graph("out", "7")))).getAsJsonObject();
        String second = saved.get("currentMementoId").getAsString();
        assertEquals("0.2", saved.get("currentMementoVersion").getAsString());
        assertEquals(List.of("DRAFT:0.2", "RELEASE:0.1"), versions(id, null));
        assertEquals(List.of("DRAFT:0.2"), versions(id, "DRAFT"));
        // The release still holds the ${v1} placeholder from creation, although the new draft was
        // saved with the literal 7.
        assertTrue(ok(call(HttpMethod.GET, "/graph/{id}/memento", id).param("mementoId", first)).getAsJsonObject()
                .get("graphXml").getAsString().contains("${v1}"));

        // applying the release copies its XML and variables into the current draft
        ok(call(HttpMethod.PUT, "/graph/{id}/apply", id).param("mementoId", first));
        // Apply overwrites the draft's content instead of switching mementos: the current id stays
        // second, while its XML and its variable v1 come back from the release.
        JsonObject current = ok(call(HttpMethod.GET, "/graph/{id}/currentMemento", id)).getAsJsonObject();
        assertEquals(second, id(current));
        assertTrue(current.get("graphXml").getAsString().contains("${v1}"));
        assertEquals("v1", ok(call(HttpMethod.GET, "/graph/variables").param("mementoId", second)).getAsJsonArray()
                .get(0).getAsJsonObject().get("name").getAsString());

        // Looking a graph up by memento gives the owning graph, with graphXml null in the
        // response.
        JsonObject byMemento = ok(call(HttpMethod.GET, "/graph/byMemento").param("mementoId", first)).getAsJsonObject();
        assertEquals(id, id(byMemento));
        assertTrue(byMemento.get("graphXml").isJsonNull());
        List<String> types = new ArrayList<>();
        // The version types are expected in the order DRAFT, then RELEASE.
        ok(call(HttpMethod.GET, "/graph/versionType")).getAsJsonArray().forEach(t -> types.add(t.getAsJsonObject().get("name").getAsString()));
        assertEquals(List.of("DRAFT", "RELEASE"), types);
    }

    @Test
    public void refusesRepeatedReleasesAndCurrentVersionsAndDeletesOldOnesWithTheirJobs() throws Exception {
        JsonObject graph = create(newGroup(), "out");
        String id = id(graph);
        String alias = graph.get("alias").getAsString();
        String first = graph.get("currentMementoId").getAsString();
        // The draft is now both the current draft and the current release, so releasing it again,
        // applying it and deleting it must each fail.
        ok(call(HttpMethod.POST, "/graph/{id}/release", id));
        assertTrue(error(call(HttpMethod.POST, "/graph/{id}/release", id)).contains("发布"));
        assertFalse(error(call(HttpMethod.PUT, "/graph/{id}/apply", id).param("mementoId", first)).isEmpty());
        assertTrue(error(call(HttpMethod.DELETE, "/graph/memento").param("mementoId", first)).contains("当前版本"));

        // Saving and then releasing makes 0.2 both draft and release, which leaves 0.1 as an old
        // memento.
        ok(withJson(call(HttpMethod.PUT, "/graph/{id}", id), graphBody(alias, graph("out", "7"))));
        ok(call(HttpMethod.POST, "/graph/{id}/release", id));
        // 0.1 is now neither the current draft nor the current release
        String jobId = createJob(id, first);
        // Deleting the old memento also removes the job built from it; the job GET then answers
        // 200 with an empty body.
        ok(call(HttpMethod.DELETE, "/graph/memento").param("mementoId", first));
        assertEquals(List.of("RELEASE:0.2"), versions(id, null));
        assertEquals("", text(call(HttpMethod.GET, "/job/{id}", jobId), 200));
    }

    /**
     * Calls GET /graph/{id}/memento/list and adds the type filter only when type is non-null. It
     * keeps the server's order, e.g. DRAFT:0.2 before RELEASE:0.1.
     */
    private List<String> versions(String id, String type) throws Exception {
        List<String> versions = new ArrayList<>();
        JsonElement list = type == null ? ok(call(HttpMethod.GET, "/graph/{id}/memento/list", id))
                : ok(call(HttpMethod.GET, "/graph/{id}/memento/list", id).param("type", type));
        list.getAsJsonArray().forEach(m -> versions.add(m.getAsJsonObject().get("versionType").getAsString() + ":"
                + m.getAsJsonObject().get("version").getAsString()));
        return versions;
    }
}
