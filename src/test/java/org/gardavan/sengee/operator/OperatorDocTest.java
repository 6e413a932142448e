/*
 * Tests the operator help and portrait endpoints and the help-manual generator. Packages are
 * imported through importPackage, carrying a markdown help file and an SVG portrait. body then
 * fetches the raw responses. The tests check that the rendered help page uses parameter aliases,
 * and that importing again without help files keeps the stored page. They check that a
 * framework-specific document replaces the base text but keeps the parameter section, and that
 * unknown operators fail. A generated manual lists ports and parameters, and it renders through
 * the same parse-and-HTML chain.
 */
package org.gardavan.sengee.operator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.gardavan.configx.parameter.util.ParameterUtils;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.metadata.FlowPortMetadata;
import org.gardavan.sengee.hman.op.OpHelpManualGenerator;
import org.gardavan.sengee.hman.op.OpHelpManualHelper;
import org.junit.Test;
import org.springframework.http.HttpMethod;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Job 24 (an operator's portrait, compox and help page, rendered with flexmark) and job 74 (the
 * help-manual generator).
 */
public class OperatorDocTest extends AbstractOperatorTest {
    /**
     * %s takes the operator name. The "#### size" heading under the "## 参数" chapter is rendered
     * with the parameter's alias, "Size", as both its id and its text.
     */
    private static final String BASE_DOC = "# %s\n\nSizes tables.\n\n## 参数\n\n#### size\n\nHow many rows.\n";

    /**
     * params alternate name and value, so an odd count throws. The body is returned whatever the
     * HTTP status.
     */
    private String body(String uri, Object id, String... params) throws Exception {
        MockHttpServletRequestBuilder request = call(HttpMethod.GET, uri, id);
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return mockMvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }

    @Test
    public void helpPageShowsThePackagesDocWithParameterAliases() throws Exception {
        importPackage("TstDocH", Map.of("TstDocH", definer("TstDocH", "")),
                Map.of("helps/sengee.TstDocH.md", String.format(BASE_DOC, "TstDocH"),
                        "portraits/TstDocH.svg", "<svg/>"), null);
        String id = listed("Processing.Transformer", "TstDocH").get("id").getAsString();

        String html = body("/operator/{id}/help", id);
        assertTrue(html, html.contains("<h1>TstDocH</h1>") && html.contains("<h4 id=\"Size\">Size</h4>")
                && html.contains("How many rows."));
        // The portrait endpoint returns the stored SVG Base64-encoded.
        assertEquals("<svg/>", new String(Base64.getDecoder().decode(body("/operator/{id}/portrait", id))));

        // a package brought again without help files keeps the stored page
        importPackage("TstDocH", Map.of("TstDocH", definer("TstDocH", "")), Map.of(), null);
        // The operator id from the first import is reused, so the page still resolves under it.
        assertEquals(html, body("/operator/{id}/help", id));
    }

    @Test
    public void frameworkDocIsMergedOverTheBaseDocAndNoDocGivesNothing() throws Exception {
        // Both classes declare the operator name TstDocI, and the second adds the oyez framework.
        // The oyez help file has an empty parameter chapter.
        importPackage("TstDocI", Map.of("TstDocI", definer("TstDocI", ""),
                        "TstDocIOyez", definer("TstDocI", ", computionFramework = \"oyez\"")),
                Map.of("helps/sengee.TstDocI.md", String.format(BASE_DOC, "TstDocI"),
                        "helps/oyez.TstDocI.md", "# TstDocI\n\nRuns on oyez.\n\n## 参数\n"), null);
        String id = listed("Processing.Transformer", "TstDocI").get("id").getAsString();
        String oyez = body("/operator/{id}/help", id, "computionFramework", "oyez");
        // The oyez text replaces the base body "Sizes tables.". The Size heading still appears,
        // taken from the base document's parameter chapter.
        assertTrue(oyez, oyez.contains("Runs on oyez.") && !oyez.contains("Sizes tables.")
                && oyez.contains("<h4 id=\"Size\">Size</h4>"));

        // library operators have no help files here; the containers are found by name in memory
        assertEquals("", body("/operator/{id}/help", listed("Input.Transfer", "ZipInput").get("id").getAsString()));
        assertEquals("", body("/operator/{id}/help", "ProcessOperator"));
        // An id that matches no operator is answered with a JSON body whose code is 500.
        assertEquals(500, json(call(HttpMethod.GET, "/operator/{id}/help", "noSuchOperator")).getAsJsonObject()
                .get("code").getAsInt());
    }

    @Test
    public void helpPageTakesALevel4HeadingBeforeAnyChapter() throws Exception {
        importPackage("TstDocN", Map.of("TstDocN", definer("TstDocN", "")),
                Map.of("helps/sengee.TstDocN.md", "# TstDocN\n\n#### Note\n\nRead first.\n\n## 参数\n"), null);
        String html = body("/operator/{id}/help", listed("Processing.Transformer", "TstDocN").get("id").getAsString());
        assertTrue(html, html.contains("Note</h4>") && html.contains("Read first."));
    }

    @Test
    public void generatedHelpDocListsPortsAndParameters() throws Exception {
        FlowNodeMetadata node = new FlowNodeMetadata("n1", "TstGen");
        FlowPortMetadata in = new FlowPortMetadata("in");
        in.setAlias("Rows");
        in.setFlowDataType("/table");
        in.setConnectionLimit(1);
        node.setInputPorts(List.of(in));
        node.setParameters(ParameterUtils.fromXmlString2Group("<parameters><parametergroup name='general'>"
                + "<parameter name='size' c_Alias='Size' c_Option='false'/></parametergroup></parameters>"));

        // Passing the group name "general" includes that group's parameters. The null group at the
        // end of the test leaves them out.
        String doc = OpHelpManualGenerator.generateHelpDoc(node, "general", Locale.ROOT);
        // The connection limit of 1 becomes "(at most 1 connections)", and c_Option='false'
        // becomes "no". With no output ports set, the document says "No output ports.".
        assertTrue(doc, doc.startsWith("# TstGen") && doc.contains("| in | Rows | /table | (at most 1 connections)")
                && doc.contains("No output ports.") && doc.contains("| size | Size | no |"));
        // the generated page is a manual the help chain renders
        String html = OpHelpManualHelper.toHtml(OpHelpManualHelper.parse(doc));
        assertTrue(html, html.contains("<td>size</td>"));
        assertFalse(OpHelpManualGenerator.generateHelpDoc(node, null, Locale.ROOT).contains("| size |"));
    }
}
