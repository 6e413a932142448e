/*
 * Round-trips graphs through the .flow import and export endpoints. A .flow file is a JSON array
 * of the same bodies that graphBody() builds, posted by importFile() as a multipart part named
 * file. The first test exports a saved graph, imports it into a fresh group and compares the XML,
 * the ports and the memento export. The second covers alias clashes, all-or-nothing checking,
 * PROGRAM graphs and unchecked port metadata, using aliases() for before-and-after comparisons.
 */
package org.gardavan.sengee.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.springframework.http.HttpMethod;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Job 20: export graphs to a .flow file and import them into a group.
 */
public class GraphImportExportTest extends AbstractGraphTest {

    @Test
    public void exportsAGraphAndImportsItIntoAnotherGroup() throws Exception {
        JsonObject graph = create(newGroup(), "out");
        MockHttpServletResponse response = perform(call(HttpMethod.GET, "/graph/export").param("graphIds", id(graph)))
                .andReturn().getResponse();
        // The file name must be fourteen digits followed by .flow; only its shape is checked, by
        // regex.
        assertTrue(response.getHeader("Content-disposition").matches("attachment;filename=\\d{14}\\.flow"));
        String file = response.getContentAsString(StandardCharsets.UTF_8);
        JsonObject exported = JsonParser.parseString(file).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(graph.get("alias"), exported.get("alias"));
        // The exported body carries neither id nor groupId; on import, the groupId parameter
        // places it instead.
        assertTrue(exported.get("id") == null && exported.get("groupId") == null);

        String target = newGroup();
        ok(importFile(target, file));
        JsonObject imported = ok(call(HttpMethod.GET, "/graph/list").param("groupId", target)).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(graph.get("alias"), imported.get("alias"));
        String memento = imported.get("currentMementoId").getAsString();
        // The imported XML must equal the graph("out", "${v1}") that create() saved.
        assertEquals(graph("out", "${v1}"), ok(call(HttpMethod.GET, "/graph/{id}/memento", id(imported)).param("mementoId", memento))
                .getAsJsonObject().get("graphXml").getAsString());
        assertEquals(ok(call(HttpMethod.GET, "/graph/ports").param("mementoId", graph.get("currentMementoId").getAsString())),
                ok(call(HttpMethod.GET, "/graph/ports").param("mementoId", memento)));
        // Exporting by memento must give the same JSON as exporting by graph id; both are compared
        // after parsing, so formatting does not count.
        assertEquals(JsonParser.parseString(file), JsonParser.parseString(text(call(HttpMethod.GET, "/graph/export/memento")
                .param("mementoId", graph.get("currentMementoId").getAsString()), 200)));
    }

    @Test
    public void importOverwritesOrRenamesAndChecksTheGraphsUnlessTold() throws Exception {
        String group = newGroup();
        String alias = unique("g");
        JsonArray file = new JsonArray();
        file.add(graphBody(alias, graph("out", "${v1}"), "v1", "5"));
        ok(importFile(group, file.toString()));
        String id = id(ok(call(HttpMethod.GET, "/graph/list").param("groupId", group)).getAsJsonArray().get(0));

        // Same alias, new content: a plain import overwrites the graph in place, leaving one alias
        // whose XML has row 8.
        file.set(0, graphBody(alias, graph("out", "8")));
        ok(importFile(group, file.toString()));
        assertEquals(Set.of(alias), aliases(group));
        assertTrue(ok(call(HttpMethod.GET, "/graph/{id}", id)).getAsJsonObject().get("graphXml").getAsString().contains(">8<"));
        // With overwrite=false the old graph stays, and a copy is added whose alias is the
        // original plus an underscore and digits.
        ok(importFile(group, file.toString()).param("overwrite", "false"));
        Set<String> aliases = aliases(group);
        assertEquals(2, aliases.size());
        assertTrue(aliases.toString(), aliases.stream().anyMatch(a -> a.matches(alias + "_\\d+")));

        // one faulty graph rejects the whole file; a PROGRAM graph is skipped
        JsonObject program = graphBody(unique("p"), null);
        // This body has a null graphXml and is marked PROGRAM; the import is expected to skip it
        // rather than check it.
        program.addProperty("graphType", "PROGRAM");
        file = new JsonArray();
        file.add(graphBody(unique("a"), graph("out", "1")));
        file.add(program);
        file.add(graphBody(unique("b"), graph("out", null)));
        // The third body has no data row, so the check fails on it. The unchanged alias set shows
        // that nothing from the file was stored, not even the valid first graph.
        assertEquals("Operator 'gen': parameter 'dataSet data' is empty.", error(importFile(group, file.toString())));
        assertEquals(aliases, aliases(group));
        // An alias of one space is refused, with a message that mentions alias.
        assertTrue(error(importFile(group, "[{\"alias\":\" \"}]")).contains("alias"));

        // unchecked, the file's port metadata is stored as given
        JsonObject unchecked = file.get(2).getAsJsonObject();
        JsonObject metadata = new JsonObject();
        metadata.addProperty("portName", "out");
        metadata.addProperty("columnSetMetadata", "{\"name\":\"given\",\"columns\":[]}");
        JsonArray metadatas = new JsonArray();
        metadatas.add(metadata);
        // Metadata for port out is attached only to the faulty third body.
        unchecked.add("dtoColumnSetMetadatas", metadatas);
        // With checkGraph=false both a and b are stored and the PROGRAM body is skipped, so the
        // group grows from 2 to 4 aliases.
        ok(importFile(group, file.toString()).param("checkGraph", "false"));
        assertEquals(4, aliases(group).size());
        for (JsonElement graph : ok(call(HttpMethod.GET, "/graph/list").param("groupId", group)).getAsJsonArray()) {
            if (graph.getAsJsonObject().get("alias").equals(unchecked.get("alias"))) {
                // The output list of the unchecked graph must hold the given metadata, not columns
                // derived from its XML.
                assertEquals("{\"name\":\"given\",\"columns\":[]}", ok(call(HttpMethod.GET, "/graph/ports")
                        .param("mementoId", graph.getAsJsonObject().get("currentMementoId").getAsString())).getAsJsonArray()
                        .get(1).getAsJsonArray().get(0).getAsJsonObject().get("columnSetMetadata").getAsString());
            }
        }
        // A PROGRAM graph made through the API still exports as an empty array. create() gets a
        // copy, so the object held in file is not shared with that request.
        assertEquals("[]", text(call(HttpMethod.GET, "/graph/export").param("graphIds",
                id(create(group, program.deepCopy()))), 200));
    }

    private MockHttpServletRequestBuilder importFile(String groupId, String content) {
        // Callers can still add parameters such as overwrite or checkGraph to the returned
        // builder. The Resource-Space and I18N headers are set here directly.
        return MockMvcRequestBuilders.multipart("/graph/import")
                .file(new MockMultipartFile("file", "graphs.flow", null, content.getBytes(StandardCharsets.UTF_8)))
                .param("groupId", groupId).header("Resource-Space", SPACE).header("I18N", "en");
    }

    private Set<String> aliases(String groupId) throws Exception {
        // A set makes the comparisons ignore order and collapse repeated aliases.
        Set<String> aliases = new HashSet<>();
        ok(call(HttpMethod.GET, "/graph/list").param("groupId", groupId)).getAsJsonArray()
                .forEach(g -> aliases.add(g.getAsJsonObject().get("alias").getAsString()));
        return aliases;
    }
}
