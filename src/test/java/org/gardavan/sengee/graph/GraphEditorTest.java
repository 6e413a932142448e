/*
 * Drives the graph editor endpoints and checks the server's answers. The tests cover variable
 * extraction and job merging, PARAMETER variables, scheduler profiles, reference operators with
 * their cycle and deletion guards, node packing, onCheck and port metadata. Each test makes its
 * own process group with newGroup() and saves graphs with create(). Most assertions read stored
 * mementos back through /graph/ports, where port() picks the first input port (0) or output port
 * (1). referenceOperator() cuts the answer at its first flownode, so the operator XML can be
 * pasted into another graph's children.
 */
package org.gardavan.sengee.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.springframework.http.HttpMethod;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Jobs 17 (variables), 18 (scheduling profile) and 19 (reference snippets and editing helpers),
 * with onCheck and ports.
 */
public class GraphEditorTest extends AbstractGraphTest {

    /**
     * The column metadata expected for a port fed by graph(): the dataSet head's single Integer
     * column a. The scale of -1 is compared as the server returns it.
     */
    private static final String COLUMNS = "{\"name\":\"/dataSet\",\"columns\":[{\"name\":\"a\",\"type\":\"Integer\",\"scale\":-1}]}";

    @Test
    public void extractsListsAndMergesVariablesIntoJobs() throws Exception {
        String xml = graph("out", "${v1}");
        // Extraction takes raw XML, not JSON, and reports ${v1} as a PLACEHOLDER variable with
        // gen1 as its referencing node.
        JsonObject extracted = ok(call(HttpMethod.POST, "/graph/variables/extract").content(xml))
                .getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("v1", extracted.get("name").getAsString());
        assertEquals("PLACEHOLDER", extracted.get("variableType").getAsString());
        assertEquals("gen1", extracted.get("referenceOperators").getAsString());

        JsonObject graph = create(newGroup(), graphBody(unique("g"), xml, "v1", "5"));
        String first = graph.get("currentMementoId").getAsString();
        // The stored value sits inside the XML expression built by variable(), so >5< matches the
        // parameter text 5.
        assertTrue(ok(call(HttpMethod.GET, "/graph/variables").param("mementoId", first)).getAsJsonArray()
                .get(0).getAsJsonObject().get("expression").getAsString().contains(">5<"));
        assertTrue(text(call(HttpMethod.GET, "/graph/variables/compox").param("mementoId", first), 200).contains("compoxes"));

        // a job keeps its own value of v1 and takes v2 from the newer version
        String jobId = createJob(id(graph), first, "v1", "7");
        // The PUT adds ${v2} as a second data row and sends v1=5 and v2=9. The refresh is asked
        // against the memento of that save.
        ok(call(HttpMethod.POST, "/graph/{id}/release", id(graph)));
        JsonObject saved = ok(withJson(call(HttpMethod.PUT, "/graph/{id}", id(graph)), graphBody(graph.get("alias").getAsString(),
                xml.replace("</parametertable>", "<row><parameter name=\"a\">${v2}</parameter></row></parametertable>"),
                "v1", "5", "v2", "9"))).getAsJsonObject();
        Map<String, String> merged = new HashMap<>();
        ok(call(HttpMethod.GET, "/job/{id}/variables/refresh", jobId).param("mementoId", saved.get("currentMementoId").getAsString()))
                .getAsJsonArray().forEach(v -> merged.put(v.getAsJsonObject().get("name").getAsString(),
                        v.getAsJsonObject().get("expression").getAsString()));
        // Worked case: v1 keeps the job's 7, not the graph's 5, and v2 arrives with the graph's 9.
        // Both are compared as the full expression strings built by variable().
        assertEquals(Map.of("v1", variable("v1", "7").get("expression").getAsString(),
                "v2", variable("v2", "9").get("expression").getAsString()), merged);
    }

    @Test
    public void parameterVariablesReplaceOperatorParametersOnSave() throws Exception {
        // the graph alone has no data row; the variable named by node and parameter path brings one
        JsonObject body = graphBody(unique("g"), graph("out", null));
        JsonObject variable = new JsonObject();
        variable.addProperty("name", "gen1.general.dataSet");
        variable.addProperty("variableType", "PARAMETER");
        // This table swaps the head column a:Integer for b:String, so the port metadata below
        // shows whether the substitution was applied during the save.
        variable.addProperty("expression", "<parameters><parametertable name=\"dataSet\"><head><parameter name=\"b\" c_DataType=\"String\"/>"
                + "</head><row><parameter name=\"b\">x</parameter></row></parametertable></parameters>");
        body.getAsJsonArray("dtoVariables").add(variable);
        JsonObject graph = create(newGroup(), body);
        // Port 1 is the root's out port; its columns now come from b rather than a.
        assertEquals("{\"name\":\"/dataSet\",\"columns\":[{\"name\":\"b\",\"type\":\"String\",\"scale\":-1}]}",
                port(graph.get("currentMementoId").getAsString(), 1).get("columnSetMetadata").getAsString());
        // the stored graph keeps its own parameters
        assertEquals(graph("out", null), ok(call(HttpMethod.GET, "/graph/{id}", id(graph))).getAsJsonObject().get("graphXml").getAsString());
    }

    @Test
    public void schedulerProfileDefaultsToTheFrameworksClusterAndKeepsUpdates() throws Exception {
        String group = newGroup();
        // A graph saved with the oyez framework that graphBody() sets gets an OYEZ profile whose
        // dispatch properties mention workNodesPattern.
        JsonObject oyez = ok(call(HttpMethod.GET, "/graph/{id}/schedulerProfile", id(create(group, "out")))).getAsJsonObject();
        assertEquals("OYEZ", oyez.get("resourceClusterType").getAsString());
        assertTrue(oyez.get("dispatchProps").getAsString().contains("workNodesPattern"));
        JsonObject body = graphBody(unique("g"), graph("out", "1"));
        // Switching the framework to sparkBatch should default the profile to YARN, with a queue
        // property among its running properties.
        body.addProperty("computionFramework", "sparkBatch");
        String spark = id(create(group, body));
        JsonObject yarn = ok(call(HttpMethod.GET, "/graph/{id}/schedulerProfile", spark)).getAsJsonObject();
        assertEquals("YARN", yarn.get("resourceClusterType").getAsString());
        assertTrue(yarn.get("runningProps").getAsString().contains("prop.job.queue"));

        JsonObject profile = new JsonObject();
        profile.addProperty("resourceClusterType", "YARN");
        profile.addProperty("dispatchProps", "<parameters><parameter name=\"workNodesPattern\">w1</parameter></parameters>");
        profile.addProperty("runningProps", "<parameters><parameter name=\"prop.job.queue\">q1</parameter></parameters>");
        // All three fields are sent, and both property blocks are then read back unchanged.
        ok(withJson(call(HttpMethod.PUT, "/graph/{id}/schedulerProfile", spark), profile));
        JsonObject read = ok(call(HttpMethod.GET, "/graph/{id}/schedulerProfile", spark)).getAsJsonObject();
        assertEquals(profile.get("dispatchProps"), read.get("dispatchProps"));
        assertEquals(profile.get("runningProps"), read.get("runningProps"));
        // a later save without a profile keeps it
        ok(withJson(call(HttpMethod.PUT, "/graph/{id}", spark), graphBody(body.get("alias").getAsString(), graph("out", "2"))));
        // Only runningProps is checked again after the save.
        assertEquals(profile.get("runningProps"), ok(call(HttpMethod.GET, "/graph/{id}/schedulerProfile", spark))
                .getAsJsonObject().get("runningProps"));
    }

    @Test
    public void referencesAReleasedGraphInAnother() throws Exception {
        String group = newGroup();
        JsonObject inner = create(group, "out");
        String innerId = id(inner);
        String innerMemento = inner.get("currentMementoId").getAsString();
        // Asking for a reference to an unreleased memento must fail, with a message that mentions
        // release.
        assertTrue(error(call(HttpMethod.GET, "/graph/{id}/reference", innerId).param("mementoId", innerMemento)).contains("release"));
        ok(call(HttpMethod.POST, "/graph/{id}/release", innerId));

        // The ProcessReference carries the memento id as element text and copies the inner root's
        // out port.
        String reference = referenceOperator("/graph/{id}/reference", innerId, innerMemento);
        assertTrue(reference, reference.contains("name=\"ProcessReference\"") && reference.contains(">" + innerMemento + "<")
                && reference.contains("<outport name=\"out\""));
        assertTrue(referenceOperator("/graph/{id}/reference/execution", innerId, innerMemento).contains("name=\"ReferenceExecution\""));
        String jobctrl = referenceOperator("/graph/{id}/reference/jobctrl", innerId, innerMemento);
        // The JobReference variant names OYEZ, the cluster type of the inner graph's framework.
        assertTrue(jobctrl, jobctrl.contains("name=\"JobReference\"") && jobctrl.contains("OYEZ"));

        // the outer graph inlines the referenced release to compile its own port
        String outerXml = "<flownode id=\"root\" name=\"ProcessOperator\" atom=\"false\"><outport name=\"res\" dataType=\"/\"/><children>"
                + reference.replaceFirst("id=\"[^\"]*\"", "id=\"ref1\"")
                + "</children><connections><connection from=\"ref1.out\" to=\"parent.res\"/></connections></flownode>";
        // replaceFirst renames only the first id attribute, the operator's own, to ref1, so the
        // connection ref1.out can address it. The outer port must then carry the inner graph's
        // columns.
        JsonObject outer = create(group, graphBody(unique("o"), outerXml));
        assertEquals(COLUMNS, port(outer.get("currentMementoId").getAsString(), 1).get("columnSetMetadata").getAsString());
        // Forward relations of the outer graph list the inner graph as a ProcessReference. With
        // forward=false the inner graph lists its referrer instead.
        JsonObject relation = ok(call(HttpMethod.GET, "/graph/{id}/relations", id(outer))).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(innerId, relation.get("processId").getAsString());
        assertEquals("ProcessReference", relation.get("relationType").getAsString());
        assertEquals(id(outer), ok(call(HttpMethod.GET, "/graph/{id}/relations", innerId).param("forward", "false"))
                .getAsJsonArray().get(0).getAsJsonObject().get("processId").getAsString());

        // a referenced graph cannot be deleted; a graph cannot reference itself or its referrer
        assertTrue(error(call(HttpMethod.DELETE, "/graph/{id}", innerId)).contains("ProcessReference"));
        // The outer graph is released so that a reference to it can be built. That reference is
        // then pasted into a new graph body.
        ok(call(HttpMethod.POST, "/graph/{id}/release", id(outer)));
        String back = referenceOperator("/graph/{id}/reference", id(outer), outer.get("currentMementoId").getAsString());
        String cycle = graph("out", "1").replace("</children>", back.replaceFirst("id=\"[^\"]*\"", "id=\"ref2\"") + "</children>");
        // (a checked save cannot build a reference nested in a reference; an unchecked import reaches the cycle check)
        JsonArray file = new JsonArray();
        // The file reuses the inner graph's alias, so importing it would replace the inner graph
        // with one that references the outer graph, which already references the inner: a loop.
        file.add(graphBody(inner.get("alias").getAsString(), cycle));
        // With checkGraph=false the refusal has to come from the cycle check, and only the start
        // of its message is asserted.
        assertTrue(error(MockMvcRequestBuilders.multipart("/graph/import")
                .file(new MockMultipartFile("file", "x.flow", null, file.toString().getBytes(StandardCharsets.UTF_8)))
                .param("groupId", group).param("checkGraph", "false").header("Resource-Space", SPACE))
                .startsWith("Recycle reference exists"));
        // A graph that references the inner memento is saved over the inner graph itself, so it
        // must be refused as a self reference.
        String self = graph("out", "1").replace("</children>", reference.replaceFirst("id=\"[^\"]*\"", "id=\"ref3\"") + "</children>");
        assertTrue(error(withJson(call(HttpMethod.PUT, "/graph/{id}", innerId), graphBody(inner.get("alias").getAsString(), self)))
                .contains("self reference"));
    }

    /** A graph holding a ReferenceExecution of a release saves with the release's output columns. */
    @Test
    public void referenceExecutionTakesTheColumnsOfTheRelease() throws Exception {
        String group = newGroup();
        JsonObject inner = create(group, "out");
        ok(call(HttpMethod.POST, "/graph/{id}/release", id(inner)));
        // The execution operator is wired exactly like the ProcessReference in the previous test,
        // and the outer root port must again show COLUMNS.
        String execution = referenceOperator("/graph/{id}/reference/execution", id(inner), inner.get("currentMementoId").getAsString());
        String outerXml = "<flownode id=\"root\" name=\"ProcessOperator\" atom=\"false\"><outport name=\"res\" dataType=\"/\"/><children>"
                + execution.replaceFirst("id=\"[^\"]*\"", "id=\"ref1\"")
                + "</children><connections><connection from=\"ref1.out\" to=\"parent.res\"/></connections></flownode>";
        JsonObject outer = create(group, graphBody(unique("o"), outerXml));
        assertEquals(COLUMNS, port(outer.get("currentMementoId").getAsString(), 1).get("columnSetMetadata").getAsString());
    }

    @Test
    public void referencesOnlyReleasedVersions() throws Exception {
        String group = newGroup();
        JsonObject inner = create(group, "out");
        ok(call(HttpMethod.POST, "/graph/{id}/release", id(inner)));
        String reference = referenceOperator("/graph/{id}/reference", id(inner), inner.get("currentMementoId").getAsString());
        // the new draft 0.2 is named in place of the release
        String draft = ok(withJson(call(HttpMethod.PUT, "/graph/{id}", id(inner)), graphBody(inner.get("alias").getAsString(),
                graph("out", "3")))).getAsJsonObject().get("currentMementoId").getAsString();
        // Only the memento text inside the operator changes, from the release id to the id of the
        // later draft, so the operator is otherwise a valid reference.
        String toDraft = reference.replace(">" + inner.get("currentMementoId").getAsString() + "<", ">" + draft + "<");
        // The outer root has no ports or connections, so the save can only fail on the version of
        // the referenced memento.
        String outerXml = "<flownode id=\"root\" name=\"ProcessOperator\" atom=\"false\"><children>" + toDraft + "</children></flownode>";
        // The asserted fragment is the server's message for a referenced memento that is not a
        // release.
        assertTrue(error(withJson(call(HttpMethod.POST, "/graph").param("groupId", group), graphBody(unique("o"), outerXml)))
                .contains("不是发布版本"));
    }

    @Test
    public void packsAndUnpacksNodes() throws Exception {
        // Builds a graph with two generators. The regex keeps only the children of a second
        // graph() and renames gen1 to gen2, so gen2 has a row of 5 but no connection of its own.
        String xml = graph("out", "4").replace("</children>",
                graph("out", "5").replaceFirst("(?s).*<children>(.*)</children>.*", "$1").replace("gen1", "gen2") + "</children>");
        // Packing a single node returns the XML unchanged; the assertion is exact equality.
        assertEquals(xml, text(call(HttpMethod.POST, "/graph/packNode").param("nodeIds", "gen1").content(xml), 200));
        String packed = text(call(HttpMethod.POST, "/graph/packNode").param("nodeIds", "gen1,gen2").content(xml), 200);
        // The regex pulls out the id of the first child ProcessOperator. If none is found,
        // replaceFirst returns the whole input, and the next assertion catches that case.
        String packId = packed.replaceFirst("(?s).*<children><flownode id=\"([^\"]*)\" name=\"ProcessOperator\".*", "$1");
        assertFalse(packed.equals(packId));
        // the packed graph still compiles the root's port through the new container
        String group = newGroup();
        // Text before the first flownode is dropped before saving, as referenceOperator() does.
        JsonObject saved = create(group, graphBody(unique("p"), packed.substring(packed.indexOf("<flownode"))));
        assertEquals(COLUMNS, port(saved.get("currentMementoId").getAsString(), 1).get("columnSetMetadata").getAsString());

        String unpacked = text(call(HttpMethod.POST, "/graph/unPackNode").param("nodeId", packId).content(packed), 200);
        assertFalse(unpacked.contains(packId));
        // After unpacking, gen1 is wired straight to the root port again, and the container id is
        // gone.
        assertTrue(unpacked.contains("<connection from=\"gen1.dataOut\" to=\"parent.out\"/>"));
        // An unknown node id is refused with a message that names it.
        assertTrue(error(call(HttpMethod.POST, "/graph/unPackNode").param("nodeId", "nope").content(packed)).contains("nope"));
    }

    @Test
    public void onCheckReportsTheFaultOfTheGraphAndPortsListTheSavedPorts() throws Exception {
        JsonObject graph = create(newGroup(), "result");
        String id = id(graph);
        String memento = graph.get("currentMementoId").getAsString();
        // onCheck validates the posted body, not the stored graph. A graph with no data row gives
        // this exact message for the generator aliased gen.
        assertEquals("Operator 'gen': parameter 'dataSet data' is empty.",
                error(withJson(call(HttpMethod.POST, "/graph/{id}/onCheck", id), graphBody("x", graph("out", null)))));
        // An unset placeholder is refused with a message that quotes it.
        assertTrue(error(withJson(call(HttpMethod.POST, "/graph/{id}/onCheck", id), graphBody("x", graph("out", "${v9}"))))
                .contains("${v9}"));
        // Supplying v9 as a variable makes the check pass with an empty 200 body.
        assertEquals("", text(withJson(call(HttpMethod.POST, "/graph/{id}/onCheck", id), graphBody("x", graph("out", "${v9}"), "v9", "3")), 200));
        // nothing was stored by the checks
        assertEquals(graph("result", "${v1}"), ok(call(HttpMethod.GET, "/graph/{id}/currentMemento", id)).getAsJsonObject()
                .get("graphXml").getAsString());

        // The ports answer is an array of two arrays, inputs first and outputs second; this graph
        // has no input port.
        JsonArray ports = ok(call(HttpMethod.GET, "/graph/ports").param("mementoId", memento)).getAsJsonArray();
        assertEquals(0, ports.get(0).getAsJsonArray().size());
        JsonObject result = port(memento, 1);
        assertEquals("result", result.get("name").getAsString());
        assertEquals("OUTPUT", result.get("portIOType").getAsString());
        assertEquals(COLUMNS, result.get("columnSetMetadata").getAsString());
        // The columns endpoint takes the port name in the path and returns the same metadata as
        // parsed JSON, not as a string.
        assertEquals(JsonParser.parseString(COLUMNS), ok(call(HttpMethod.GET, "/graph/result/columns").param("mementoId", memento)));
        // a graph fed through its own input port lists that port with the metadata of the port it feeds
        String streams = "<flownode id=\"root\" name=\"ProcessOperator\" atom=\"false\"><inport name=\"in\" dataType=\"/dataStream\"/>"
                + "<outport name=\"out\" dataType=\"/dataStream\"/><children><flownode id=\"rec\" name=\"FileTypeRecognizer\">"
                + "<inport name=\"streamIn\" dataType=\"/dataStream\"/><outport name=\"streamOut\" dataType=\"/dataStream\"/></flownode></children>"
                + "<connections><connection from=\"parent.in\" to=\"rec.streamIn\"/><connection from=\"rec.streamOut\" to=\"parent.out\"/>"
                + "</connections></flownode>";
        String streamMemento = create(newGroup(), graphBody(unique("s"), streams)).get("currentMementoId").getAsString();
        JsonObject in = port(streamMemento, 0);
        assertEquals("INPUT", in.get("portIOType").getAsString());
        // Only the start is checked: /dataStream metadata whose first column is streamName.
        assertTrue(in.get("columnSetMetadata").getAsString().startsWith("{\"name\":\"/dataStream\",\"columns\":[{\"name\":\"streamName\""));
        // The output port gets the same metadata as the input, because rec passes the stream from
        // in straight to out.
        assertEquals(in.get("columnSetMetadata"), port(streamMemento, 1).get("columnSetMetadata"));

        // The first framework listed is oyez, the one graphBody() uses, and /graph/flowType must
        // answer with the identical list.
        JsonElement frameworks = ok(call(HttpMethod.GET, "/graph/computionFramework"));
        assertEquals("oyez", frameworks.getAsJsonArray().get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(frameworks, ok(call(HttpMethod.GET, "/graph/flowType")));
    }

    private JsonObject port(String mementoId, int io) throws Exception {
        // io picks the list, 0 for input ports and 1 for output ports, and the first port in it is
        // returned. An empty list throws IndexOutOfBoundsException.
        return ok(call(HttpMethod.GET, "/graph/ports").param("mementoId", mementoId)).getAsJsonArray().get(io).getAsJsonArray()
                .get(0).getAsJsonObject();
    }

    /** the operator XML the editor drops into a graph */
    private String referenceOperator(String uri, String graphId, String mementoId) throws Exception {
        // The answer is read as plain text. substring drops everything before the first flownode;
        // if there is none, indexOf gives -1 and substring throws.
        String xml = text(call(HttpMethod.GET, uri, graphId).param("mementoId", mementoId), 200);
        return xml.substring(xml.indexOf("<flownode"));
    }
}
