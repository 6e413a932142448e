/*
 * Tests design-time handling of a process graph whose one InteractionGenerator child takes its
 * columns from an inline data-set table. The graph text from generatorGraph goes three ways:
 * through the check endpoint, through the port-metadata endpoint, and through an offline load from
 * a file. The check test expects rejection when either the table's head or its rows are empty. The
 * offline test calls initialize, compileColumnSetMetadata and validate on the loaded process in
 * that order before it reads the child's port.
 */
package org.gardavan.sengee.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.sengee.AbstractSengeeTest;
import org.gardavan.sengee.op.OperatorDescriptorTest;
import org.gardavan.sengee.opd.OperatorDescriptor;
import org.junit.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Job 71: a model/algorithm/AI operator (InteractionGenerator) compiles its port metadata at
 * design time through POST /support/portMetadata. Job 78: the offline harness builds the same
 * graph from files.
 */
public class DescriptorDesignTest extends AbstractSengeeTest {

    /** A process holding one InteractionGenerator whose data set has the given head and rows. */
    static String generatorGraph(String head, String rows) {
        // The generator's head and rows are spliced in unescaped, so callers pass ready-made XML;
        // an empty head or empty rows gives the two failing variants the check test needs.
        return "<flownode id=\"p1\" name=\"ProcessOperator\" atom=\"false\"><outport name=\"outport1\" dataType=\"/\"/>"
                + "<children><flownode id=\"g1\" name=\"InteractionGenerator\" alias=\"gen\">"
                + "<outport name=\"dataOut\" dataType=\"/\" option=\"true\"/>"
                + "<parameters><parametergroup name=\"general\" c_Compox=\"sightx-tab\"><parametertable name=\"dataSet\">"
                + "<head>" + head + "</head>" + rows
                + "</parametertable></parametergroup></parameters></flownode></children></flownode>";
    }

    /**
     * Two typed columns; their order here is the order expected in the compiled metadata.
     */
    static final String HEAD = "<parameter name=\"name\" c_DataType=\"String\"/><parameter name=\"age\" c_DataType=\"Integer\"/>";
    /**
     * One row filling both columns, enough for the check to pass.
     */
    static final String ROWS = "<row><parameter name=\"name\">ann</parameter><parameter name=\"age\">7</parameter></row>";

    /** POST /graph/{id}/onCheck: the status, and the body when the check fails. */
    private String check(String graph) throws Exception {
        // The check endpoint takes the graph XML and an empty variable list as a JSON body.
        JsonObject body = new JsonObject();
        body.addProperty("graphXml", graph);
        body.add("dtoVariables", new JsonArray());
        MockHttpServletResponse response = perform(call(HttpMethod.POST, "/graph/{id}/onCheck", "misc-check").contentType(MediaType.APPLICATION_JSON)
                .content(body.toString())).andReturn().getResponse();
        // On failure the status and body are joined, so an assertion on the result prints the
        // server's message.
        return response.getStatus() == 200 ? "200" : response.getStatus() + " " + response.getContentAsString();
    }

    /**
     * Asks the server for the compiled columns of port dataOut on operator g1 in the given graph.
     */
    private JsonElement portMetadata(String graph) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("graph", graph);
        body.addProperty("operatorId", "g1");
        body.addProperty("portName", "dataOut");
        return json(call(HttpMethod.POST, "/support/portMetadata").contentType(MediaType.APPLICATION_JSON)
                .content(body.toString()));
    }

    @Test
    public void generatorCompilesPortMetadata() throws Exception {
        // Expected columns follow HEAD: name:String first, then age:Integer.
        JsonArray columns = portMetadata(generatorGraph(HEAD, ROWS)).getAsJsonArray();
        assertEquals("[{\"name\":\"name\",\"type\":\"String\"},{\"name\":\"age\",\"type\":\"Integer\"}]",
                columns.toString());
    }

    @Test
    public void checkRejectsGeneratorWithoutRowsOrHead() throws Exception {
        // The full graph passes, which shows the failures below come only from the blanked head or
        // rows.
        assertEquals("200", check(generatorGraph(HEAD, ROWS)));
        for (String head : new String[] { HEAD, "" }) {
            // Rows are always empty here; the head is once full and once empty, and both must fail
            // naming the dataSet table.
            String fault = check(generatorGraph(head, ""));
            assertTrue(fault, fault.startsWith("500") && fault.contains("'dataSet'"));
        }
        // with no head column the port has no metadata at all
        assertTrue(portMetadata(generatorGraph("", "")).isJsonNull());
    }

    @Test
    public void offlineHarnessBuildsGraphFromFiles() throws Exception {
        // The graph file is written under target, and directories are created first so the write
        // succeeds on a clean build.
        Path file = Files.createDirectories(Path.of("target", "misc-harness")).resolve("graph.xml");
        Files.writeString(file, generatorGraph(HEAD, ROWS));
        // A local subclass reuses OperatorDescriptorTest's loadProcessGraph and captures the file
        // path from this method.
        class Harness extends OperatorDescriptorTest {
            OperatorDescriptor load() throws Exception {
                return loadProcessGraph(file.toString(), "config/operator/oplib.xml");
            }
        }
        OperatorDescriptor process = new Harness().load();
        // Metadata is compiled after initialize and before validate; the port is read only after
        // all three steps.
        process.initialize();
        process.compileColumnSetMetadata();
        process.validate();
        OperatorDescriptor generator = (OperatorDescriptor) process.getChildById("g1");
        ColumnSetMetadata metadata = generator.getPortColumnSetMetadata("dataOut");
        // Two columns, one for each head entry in HEAD.
        assertEquals(2, metadata.getColumnsCount());
    }
}
