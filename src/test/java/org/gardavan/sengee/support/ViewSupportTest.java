/*
 * Checks that the /support endpoint reaches a view operator compiled from the Java source in VIEW.
 * The test first imports that source, then makes three POST calls through the support helper. Each
 * call sends a one-node graph, the node's id and the name of an interface method. The JSON or text
 * that comes back is compared with what the matching method of the test operator returns.
 */
package org.gardavan.sengee.support;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.gardavan.sengee.operator.AbstractOperatorTest;
import org.junit.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * An operator plug-in implementing ViewDescriptor answers getData, getScript and
 * getDependencies through /support, by the supporters the engine registers for them.
 */
public class ViewSupportTest extends AbstractOperatorTest {
    /**
     * getData echoes its inputs: its script argument becomes the only column and begin and limit
     * become the only row, with total fixed at 9, so the test can see which request field reached
     * which parameter.
     */
    private static final String VIEW = "name = \"TstView\", type = \"Output\", inputPorts = {}, outputPorts = {}"
            + DECLARES + """
            extends org.gardavan.sengee.opd.AbstractOperatorDescriptor implements org.gardavan.sengee.opd.ViewDescriptor {
                public TstView(org.gardavan.flowx.metadata.FlowNodeMetadata m, org.gardavan.flowx.node.FlowNode p,
                        org.gardavan.sengee.opd.CompilationContext c) {
                    super(m, p, c);
                }
                protected void readParameters() {
                }
                protected void validateParameters() {
                }
                protected org.gardavan.datax.sd.ColumnSetMetadata compileCsmOfOutputPort(
                        org.gardavan.flowx.node.FlowPort<org.gardavan.datax.sd.PlRowSet> port) {
                    return null;
                }
                public java.util.List<String> getDependencies() {
                    return java.util.List.of("chart.js");
                }
                public String getScript() {
                    return "draw()";
                }
                public org.gardavan.sengee.opd.ViewData getData(String script, int begin, int limit) {
                    org.gardavan.sengee.opd.ViewData data = new org.gardavan.sengee.opd.ViewData();
                    data.getColumns().add(script);
                    data.getRows().add(new Object[] { begin, limit });
                    data.setTotal(9);
                    return data;
                }
            }""";

    /**
     * The graph is a root ProcessOperator with a single child TstView whose id is "view", which
     * operatorId selects; supportInfo names the method and params carries its JSON arguments as a
     * string.
     */
    private String support(String supportInfo, String params) throws Exception {
        JsonObject info = new JsonObject();
        info.addProperty("graph", "<flownode id=\"root\" name=\"ProcessOperator\" atom=\"false\"><children>"
                + "<flownode id=\"view\" name=\"TstView\"/></children></flownode>");
        info.addProperty("operatorId", "view");
        info.addProperty("supportInfo", supportInfo);
        info.addProperty("params", params);
        MockHttpServletResponse response = perform(call(HttpMethod.POST, "/support")
                .contentType(MediaType.APPLICATION_JSON).content(info.toString())).andReturn().getResponse();
        // The body is the assertion message, so a non-200 reply shows the server's error text.
        assertEquals(response.getContentAsString(), 200, response.getStatus());
        return response.getContentAsString();
    }

    @Test
    public void viewOperatorAnswersItsDataScriptAndDependencies() throws Exception {
        // Runs before the support calls so that the TstView node named in the graph XML can be
        // resolved.
        importPackage("TstView", Map.of("TstView", VIEW), Map.of(), null);
        // Worked trace: url "v1" becomes the script argument and so columns ["v1"], offset 20 and
        // size 5 become begin and limit and so rows [[20,5]], and total is 9; comparing parsed
        // JSON ignores whitespace and key order.
        assertEquals(JsonParser.parseString("{\"columns\":[\"v1\"],\"rows\":[[20,5]],\"total\":9}"),
                JsonParser.parseString(support("ViewDescriptor.getData", "{\"url\":\"v1\",\"offset\":20,\"size\":5}")));
        // getScript takes no arguments, so params is empty and the body is compared as plain text
        // rather than JSON.
        assertEquals("draw()", support("ViewDescriptor.getScript", ""));
        assertEquals(JsonParser.parseString("[\"chart.js\"]"),
                JsonParser.parseString(support("ViewDescriptor.getDependencies", "")));
    }
}
