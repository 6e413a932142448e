/*
 * Builds the requests and fixtures that the graph API tests share. graph() renders a one-generator
 * process XML, and graphBody() wraps it, with PLACEHOLDER variables, into the JSON that the /graph
 * endpoints take. newGroup(), create() and createJob() then post those bodies through the
 * inherited call() and perform() helpers. Every request passes through text(), which asserts the
 * HTTP status and returns the body, so ok() and error() stop the test at once when the server
 * answers with a status other than 200 or 500.
 */
package org.gardavan.sengee.graph;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.gardavan.sengee.AbstractSengeeTest;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Process graphs as the editor sends them: a ProcessOperator root holding an InteractionGenerator
 * whose dataSet table (head column "a" of type Integer) feeds the root's output port.
 */
public abstract class AbstractGraphTest extends AbstractSengeeTest {

    /** the graph with one data row holding cell, or with no data row when cell is null */
    protected static String graph(String outPort, String cell) {
        // The generator's dataOut is wired to the root port named outPort, so that port's columns
        // come from the table head. The cell text is inserted unescaped, so a value like ${v1}
        // reaches the server as a placeholder reference. With a null cell the table keeps its head
        // but has no row, which the server's check reports as empty data.
        return "<flownode id=\"root\" name=\"ProcessOperator\" atom=\"false\">"
                + "<outport name=\"" + outPort + "\" dataType=\"/\"/><children>"
                + "<flownode id=\"gen1\" name=\"InteractionGenerator\" alias=\"gen\"><outport name=\"dataOut\" dataType=\"/\"/>"
                + "<parameters><parametergroup name=\"general\" c_Compox=\"sightx-tab\"><parametertable name=\"dataSet\">"
                + "<head><parameter name=\"a\" c_DataType=\"Integer\"/></head>"
                + (cell == null ? "" : "<row><parameter name=\"a\">" + cell + "</parameter></row>")
                + "</parametertable></parametergroup></parameters></flownode></children>"
                + "<connections><connection from=\"gen1.dataOut\" to=\"parent." + outPort + "\"/></connections></flownode>";
    }

    protected static String unique(String prefix) {
        // Appends the current System.nanoTime value to the prefix, so unique("g") gives g followed
        // by digits, and names made in one run stay apart from those of earlier calls.
        return prefix + System.nanoTime();
    }

    protected static JsonObject variable(String name, String value) {
        JsonObject variable = new JsonObject();
        variable.addProperty("name", name);
        variable.addProperty("variableType", "PLACEHOLDER");
        // The value is wrapped in a one-parameter XML block keyed by the same name. Tests compare
        // stored expressions with strings built here, so the server is expected to return exactly
        // this form.
        variable.addProperty("expression", "<parameters><parameter name=\"" + name + "\">" + value + "</parameter></parameters>");
        return variable;
    }

    /** a graph body; variables as name, value pairs */
    protected static JsonObject graphBody(String alias, String xml, String... variables) {
        JsonObject body = new JsonObject();
        body.addProperty("alias", alias);
        body.addProperty("graphType", "ETL");
        body.addProperty("computionFramework", "oyez");
        body.addProperty("graphXml", xml);
        JsonArray array = new JsonArray();
        // Pairs are read two at a time, so ("v1", "5") becomes one variable. An odd count throws
        // ArrayIndexOutOfBoundsException when it reads the value of the last name.
        for (int i = 0; i < variables.length; i += 2) {
            array.add(variable(variables[i], variables[i + 1]));
        }
        body.add("dtoVariables", array);
        return body;
    }

    protected MockHttpServletRequestBuilder withJson(MockHttpServletRequestBuilder builder, JsonElement body) {
        return builder.contentType(MediaType.APPLICATION_JSON).content(body.toString());
    }

    /** a new process group under the /PrcGrp root of the space */
    protected String newGroup() throws Exception {
        // The /PrcGrp root is looked up again on each call, and the first element of the returned
        // array is taken as the parent.
        String root = ok(call(HttpMethod.GET, "/group/root").param("groupType", "/PrcGrp"))
                .getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString();
        JsonObject group = new JsonObject();
        group.addProperty("alias", unique("grp"));
        return ok(withJson(call(HttpMethod.POST, "/group").param("parentId", root), group))
                .getAsJsonObject().get("id").getAsString();
    }

    /** a disabled scheduled job of the memento, so nothing is dispatched; variables as name, value pairs */
    protected String createJob(String graphId, String mementoId, String... variables) throws Exception {
        String jobRoot = ok(call(HttpMethod.GET, "/group/root").param("groupType", "/JobGrp"))
                .getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString();
        JsonObject job = new JsonObject();
        job.addProperty("name", unique("j"));
        job.addProperty("alias", job.get("name").getAsString());
        job.addProperty("triggerType", "SCHEDULER");
        // A cron expression in the Quartz form with seconds first; its schedule matters little
        // while enabled is false.
        job.addProperty("trigger", "0 0 1 * * ?");
        job.addProperty("enabled", false);
        JsonArray array = new JsonArray();
        for (int i = 0; i < variables.length; i += 2) {
            array.add(variable(variables[i], variables[i + 1]));
        }
        job.add("variables", array);
        // The job is bound both to the graph and to one memento of it, and it is filed under the
        // /JobGrp root found just above.
        return id(ok(withJson(call(HttpMethod.POST, "/job").param("graphId", graphId).param("mementoId", mementoId)
                .param("groupId", jobRoot), job)));
    }

    protected JsonObject create(String groupId, JsonObject body) throws Exception {
        return ok(withJson(call(HttpMethod.POST, "/graph").param("groupId", groupId), body)).getAsJsonObject();
    }

    /** a saved graph with one data row ${v1}, v1 = 5 */
    protected JsonObject create(String groupId, String outPort) throws Exception {
        return create(groupId, graphBody(unique("g"), graph(outPort, "${v1}"), "v1", "5"));
    }

    protected String text(MockHttpServletRequestBuilder builder, int status) throws Exception {
        MockHttpServletResponse response = perform(builder).andReturn().getResponse();
        String body = response.getContentAsString(StandardCharsets.UTF_8);
        // The response body is the assertion message, so a wrong status prints the server's
        // answer.
        assertEquals(body, status, response.getStatus());
        return body;
    }

    protected JsonElement ok(MockHttpServletRequestBuilder builder) throws Exception {
        return JsonParser.parseString(text(builder, 200));
    }

    /** the message of a call the server refuses */
    protected String error(MockHttpServletRequestBuilder builder) throws Exception {
        // A refusal is expected as status 500 with a JSON object that carries a message field; any
        // other shape throws while parsing.
        return JsonParser.parseString(text(builder, 500)).getAsJsonObject().get("message").getAsString();
    }

    protected static String id(JsonElement element) {
        return element.getAsJsonObject().get("id").getAsString();
    }
}
