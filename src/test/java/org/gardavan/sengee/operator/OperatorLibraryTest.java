/*
 * Tests the operator library stored at start and the endpoints that list and search operators.
 * Operators are found by group path through listed from the base class. names collects operator
 * names from either a plain array or a paged response, so one helper checks both the list
 * endpoints and the paged search. The last test runs operatorService.initialize a second time to
 * show that a new start updates stored operators instead of adding copies.
 */
package org.gardavan.sengee.operator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.dom4j.io.SAXReader;
import org.gardavan.sengee.dispatcher.OperatorWicketImpl;
import org.gardavan.sengee.service.OperatorService;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Job 3 (the operator library of ./config/operator/oplib.xml loaded at start, stored in the groups of
 * operatorGroups.xml) and job 23 (find and list operators).
 */
public class OperatorLibraryTest extends AbstractOperatorTest {
    /**
     * Gives the class each library operator name resolves to for a framework.
     */
    @Autowired
    private OperatorWicketImpl operatorWicket;

    /**
     * Called directly to repeat the start-up load of the library.
     */
    @Autowired
    private OperatorService operatorService;

    /**
     * Collects the names from a JSON array, or from the "content" array of a page; duplicate names
     * collapse in the set.
     */
    private Set<String> names(MockHttpServletRequestBuilder request) throws Exception {
        JsonElement body = json(request);
        JsonArray ops = body.isJsonArray() ? body.getAsJsonArray() : body.getAsJsonObject().getAsJsonArray("content");
        Set<String> names = new HashSet<>();
        for (JsonElement op : ops) {
            names.add(op.getAsJsonObject().get("name").getAsString());
        }
        return names;
    }

    @Test
    public void libraryIsStoredInItsGroupsAndContainersStayInMemory() throws Exception {
        assertNotNull(listed("Input.Transfer", "ZipInput"));
        assertNotNull(listed("Input.Transfer", "StreamCopyer"));
        JsonObject binarize = listed("Processing.Transformer.Image", "ImageBinarize");
        // ImageBinarize is stored with both of its input ports.
        assertEquals(2, binarize.getAsJsonArray("inputPorts").size());
        assertEquals("org.gardavan.sengee.op.input.stream.ZipInputDescriptor",
                operatorWicket.getClazz("ZipInput", "sengee"));

        // the container operators are served from memory, not listed
        assertEquals("ProcessOperator", json(call(HttpMethod.GET, "/operator/container").param("processType", "ETL"))
                .getAsJsonObject().get("name").getAsString());
        // Each process type gets its own container operator: ETL gives ProcessOperator and APIFLOW
        // gives ApiGraphOperator.
        assertEquals("ApiGraphOperator", json(call(HttpMethod.GET, "/operator/container").param("processType", "APIFLOW"))
                .getAsJsonObject().get("name").getAsString());
        // Containers are kept out of the stored operators, so a name search for one finds nothing.
        assertTrue(names(call(HttpMethod.GET, "/operator/search").param("name", "ProcessOperator")
                .param("computionFramework", "sengee")).isEmpty());
    }

    /** The groups file read back from its own export still places an operator by its type and categories. */
    @Test
    public void operatorGroupsKeepTheirCategoriesThroughAnExport() throws Exception {
        // Reads the groups file from the test classpath, exports it to an element and imports that
        // into a fresh formatter. Categories that are lost in the export would make the lookup
        // below fail.
        OperatorGroupsFormatter groups = new OperatorGroupsFormatter();
        groups.importObjectFromElement(new SAXReader().read(getClass().getResourceAsStream("/operator/operatorGroups.xml"))
                .getRootElement());
        OperatorGroupsFormatter exported = new OperatorGroupsFormatter();
        exported.importObjectFromElement(groups.exportObjectToElement(null));
        // Categories are passed comma-separated; Processing with transformer and img maps to
        // Processing.Transformer.Image.
        assertEquals("Processing.Transformer.Image", exported.getGroup("Processing", "transformer,img"));
    }

    @Test
    public void findsOperatorsByIdTagNameTypeAndPort() throws Exception {
        String id = listed("Input.Transfer", "ZipInput").get("id").getAsString();
        JsonObject zip = json(call(HttpMethod.GET, "/operator/{id}", id)).getAsJsonObject();
        // ZipInput's first output port carries /dataStream, which the port rules below depend on.
        assertEquals("/dataStream", zip.getAsJsonArray("outputPorts").get(0).getAsJsonObject()
                .get("flowDataType").getAsString());
        // The tag lookup matches operators whose opCats tag has the value resource.
        assertTrue(names(call(HttpMethod.GET, "/operator/listByTag").param("tagKey", "opCats").param("tagValue", "resource"))
                .contains("ModelOutput"));
        assertEquals(Set.of("ZipInput"), names(call(HttpMethod.GET, "/operator/search").param("name", "Zip")
                .param("computionFramework", "sengee")));
        // Input is the alias of the first operator type listed.
        assertEquals("Input", json(call(HttpMethod.GET, "/operator/type/list")).getAsJsonArray().get(0)
                .getAsJsonObject().get("alias").getAsString());
        assertTrue(names(call(HttpMethod.GET, "/operator/port/operators").param("flowDataType", "/model")
                .param("ioType", "OUTPUT").param("computionFramework", "sengee")).contains("ModelOutput"));
    }

    @Test
    public void searchAndPortRules() throws Exception {
        // a name matches the operator's name or, through the i18n texts, its alias in any language
        assertEquals(Set.of("Word2Html"), names(call(HttpMethod.GET, "/operator/search").param("name", "to HTML")
                .param("computionFramework", "sengee")));
        // an input port takes operators whose output type starts with it; an output port takes those
        // whose input accepts its type or a parent of it
        Set<String> producers = names(call(HttpMethod.GET, "/operator/port/operators").param("flowDataType", "/image")
                .param("ioType", "INPUT").param("computionFramework", "sengee"));
        // For input type /image, ImageBinarize qualifies as a producer. ZipInput, whose output is
        // /dataStream, does not start with /image and is left out.
        assertTrue(producers.toString(), producers.contains("ImageBinarize") && !producers.contains("ZipInput"));
        Set<String> consumers = names(call(HttpMethod.GET, "/operator/port/operators").param("flowDataType", "/image/buf/gray")
                .param("ioType", "OUTPUT").param("computionFramework", "sengee"));
        // The output /image/buf/gray is accepted by an input of that type or of /image/buf or
        // /image. ZipInput takes none of these.
        assertTrue(consumers.toString(), consumers.contains("ImageBinarize") && !consumers.contains("ZipInput"));
        // listing by framework leaves out operators without an implementer of it; an unknown group is an error
        assertTrue(names(call(HttpMethod.GET, "/operator/list").param("groupId", groupId("Input.Transfer"))
                .param("computionFramework", "oyez")).isEmpty());
        // Errors come back as a JSON body with code 500 instead of an empty list.
        assertEquals(500, json(call(HttpMethod.GET, "/operator/list").param("groupId", "noSuchGroup"))
                .getAsJsonObject().get("code").getAsInt());
    }

    @Test
    public void aNewStartUpdatesTheStoredLibraryInPlace() throws Exception {
        String id = listed("Input.Transfer", "ZipInput").get("id").getAsString();
        // Reloading the library keeps ZipInput's stored id, and the search still finds a single
        // ZipInput, so no duplicate was added.
        operatorService.initialize();
        assertEquals(id, listed("Input.Transfer", "ZipInput").get("id").getAsString());
        assertEquals(Set.of("ZipInput"), names(call(HttpMethod.GET, "/operator/search").param("name", "Zip")
                .param("computionFramework", "sengee")));
    }
}
