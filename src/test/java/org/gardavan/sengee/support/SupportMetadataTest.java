/*
 * Tests design-time calls on one fixed graph: port metadata, declared metadata, connectability,
 * and /support dispatch to an operator's supporter. Every request body is built by info from GRAPH
 * plus key/value pairs. The port helpers add operatorId and portName and reduce the answer to
 * "name:type" strings. supportError posts to /support, asserts a 500 and returns the error
 * message, which the tests compare.
 */
package org.gardavan.sengee.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.gardavan.sengee.AbstractSengeeTest;
import org.junit.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Design-time calls on a graph of the operator library: port metadata and connectivity (job 35),
 * the stream operators' ports (job 66), and /support calls through the config supporters (jobs 34
 * and 70).
 */
public class SupportMetadataTest extends AbstractSengeeTest {
    /**
     * The six columns every /dataStream port reports, in order.
     */
    private static final List<String> STREAM_COLUMNS = List.of("streamName", "dataStream", "streamSize",
            "lastModifiedTime", "streamOwner", "streamMetas");

    /** gen (a generator whose columns are its data-set head) feeds the graph's port; zip feeds copy. */
    private static final String GRAPH = "<flownode id=\"root\" name=\"ProcessOperator\" atom=\"false\">"
            + "<inport name=\"inport1\" dataType=\"/\"/><outport name=\"outport1\" dataType=\"/\"/><children>"
            + "<flownode id=\"gen\" name=\"InteractionGenerator\"><outport name=\"dataOut\" dataType=\"/\"/>"
            + "<parameters><parametergroup name=\"general\" c_Compox=\"sightx-tab\"><parametertable name=\"dataSet\">"
            + "<head><parameter name=\"${col}\"/><parameter name=\"age\" c_DataType=\"Integer\"/></head>"
            + "<row><parameter name=\"${col}\">ann</parameter><parameter name=\"age\">7</parameter></row>"
            + "</parametertable></parametergroup></parameters></flownode>"
            + stream("zip", "ZipInput") + stream("copy", "StreamCopyer") + stream("word", "Word2Html")
            + stream("type", "FileTypeRecognizer") + stream("copy2", "StreamCopyer")
            + "<flownode id=\"model\" name=\"ModelOutput\"><inport name=\"modelIn\" dataType=\"/model\"/></flownode>"
            + "</children><connections>"
            + "<connection from=\"gen.dataOut\" to=\"parent.outport1\"/>"
            + "<connection from=\"zip.streamOut\" to=\"copy.streamIn\"/>"
            + "<connection from=\"parent.inport1\" to=\"copy2.streamIn\"/>"
            + "</connections></flownode>";

    /**
     * A node with one /dataStream in and out port; its alias equals its id.
     */
    private static String stream(String id, String name) {
        return "<flownode id=\"" + id + "\" name=\"" + name + "\" alias=\"" + id + "\">"
                + "<inport name=\"streamIn\" dataType=\"/dataStream\"/><outport name=\"streamOut\" dataType=\"/dataStream\"/>"
                + "</flownode>";
    }

    /**
     * keyValues are name/value pairs added next to the graph; an odd count indexes past the end.
     */
    private static JsonObject info(String... keyValues) {
        JsonObject info = new JsonObject();
        info.addProperty("graph", GRAPH);
        for (int i = 0; i < keyValues.length; i += 2) {
            info.addProperty(keyValues[i], keyValues[i + 1]);
        }
        return info;
    }

    private MockHttpServletResponse post(String uri, JsonObject info) throws Exception {
        return perform(call(HttpMethod.POST, uri).contentType(MediaType.APPLICATION_JSON).content(info.toString()))
                .andReturn().getResponse();
    }

    private String ok(String uri, JsonObject info) throws Exception {
        MockHttpServletResponse response = post(uri, info);
        assertEquals(response.getContentAsString(), 200, response.getStatus());
        return response.getContentAsString();
    }

    /** "name:type" of each column of the port's metadata. */
    private List<String> columns(String uri, String operatorId, String portName, JsonObject... withVariables)
            throws Exception {
        // A caller may pass its own info, for example one holding variables; it is changed in
        // place with the operator and port.
        JsonObject info = withVariables.length > 0 ? withVariables[0] : info();
        info.addProperty("operatorId", operatorId);
        info.addProperty("portName", portName);
        List<String> columns = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(ok(uri, info)).getAsJsonArray()) {
            columns.add(e.getAsJsonObject().get("name").getAsString() + ":" + e.getAsJsonObject().get("type").getAsString());
        }
        return columns;
    }

    private static List<String> names(List<String> columns) {
        List<String> names = new ArrayList<>();
        // Keeps what comes before the first ':', dropping the type.
        columns.forEach(c -> names.add(c.substring(0, c.indexOf(':'))));
        return names;
    }

    private boolean connectable(String fromOpId, String fromPortId, String toOpId, String toPortId) throws Exception {
        return Boolean.parseBoolean(ok("/support/isConnectable", info("fromOpId", fromOpId, "fromPortId", fromPortId,
                "toOpId", toOpId, "toPortId", toPortId)));
    }

    private String supportError(String operatorId, String supporter, String params) throws Exception {
        MockHttpServletResponse response = post("/support",
                info("operatorId", operatorId, "supportInfo", supporter, "params", params));
        assertEquals(500, response.getStatus());
        return JsonParser.parseString(response.getContentAsString()).getAsJsonObject().get("message").getAsString();
    }

    @Test
    public void portMetadataIsCompiledFromTheOperatorsUpstream() throws Exception {
        // Without variables, ${col} stays literal and typed String; age is Integer from its
        // c_DataType.
        assertEquals(List.of("${col}:String", "age:Integer"), columns("/support/portMetadata", "gen", "dataOut"));
        // an input port answers with what its connection brings
        assertEquals(STREAM_COLUMNS, names(columns("/support/portMetadata", "copy", "streamIn")));
        assertEquals(STREAM_COLUMNS, names(columns("/support/portDeclaredMetadata", "zip", "streamOut")));
    }

    @Test
    public void streamOperatorsCarryDataStreams() throws Exception {
        // word and type have no connections, yet their output ports still give the stream columns.
        for (String id : new String[] { "zip", "copy", "word", "type" }) {
            assertEquals(id, STREAM_COLUMNS, names(columns("/support/portMetadata", id, "streamOut")));
        }
    }

    @Test
    public void variablesAreSubstitutedBeforeCompiling() throws Exception {
        JsonObject info = info();
        JsonArray variables = new JsonArray();
        JsonObject variable = new JsonObject();
        variable.addProperty("name", "col");
        variable.addProperty("variableType", "PLACEHOLDER");
        // The placeholder col gets the value city, which replaces ${col} in the data-set head.
        variable.addProperty("expression", "<parameter name=\"col\">city</parameter>");
        variables.add(variable);
        info.add("variables", variables);
        assertEquals(List.of("city:String", "age:Integer"), columns("/support/portMetadata", "gen", "dataOut", info));
    }

    @Test
    public void connectabilityComparesFlowTypesThenColumns() throws Exception {
        assertTrue(connectable("zip", "streamOut", "copy", "streamIn"));
        // gen's output can feed the graph's own port.
        assertTrue(connectable("gen", "dataOut", "root", "outport1"));
        // A generator's table port cannot feed a stream port, nor the /model port below.
        assertEquals(false, connectable("gen", "dataOut", "copy", "streamIn"));
        assertEquals(false, connectable("gen", "dataOut", "model", "modelIn"));
    }

    @Test
    public void supportCallsReachTheOperatorTheSupporterNames() throws Exception {
        // copy2 is fed by the graph's own port, which offers no stream
        assertTrue(supportError("copy2", "StreamInputDescriptor.listInputStreamNames", "{\"portName\":\"streamOut\"}")
                .contains("copy2"));
        assertEquals("object is not an instance of declaring class",
                supportError("gen", "StreamInputDescriptor.readAsString", "{\"size\":10}"));
        // An unknown method name after the dot gives this message.
        assertEquals("There is no support named unknown", supportError("gen", "Generator.unknown", ""));
    }
}
