/*
 * Tests the /support file calls against a local file system stored for the test's space, and
 * against the server's own folder when no settings are stored. storeSpaceFs saves lfs settings
 * whose baseDir is a temporary folder and sets a flag so dropSpaceFs deletes them after the test.
 * The helpers post a JSON body, "{}" unless variables are needed, with request parameters as
 * name/value pairs. Further tests load a JSON reader plug-in and preview a file through the
 * /support dispatch, and call CsvUtils directly.
 */
package org.gardavan.sengee.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.gardavan.sengee.datax.util.CsvUtils;
import org.gardavan.sengee.datax.util.CsvUtils.FormatFeature;
import org.gardavan.sengee.operator.AbstractOperatorTest;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Job 36: /support/listFiles, readAsString and readAsBinary browse the file system of the
 * caller's space, "sengee_fs_settings_&lt;space&gt;", or the server's own "sengee_fs_settings" when the
 * space has none; job 76: FileListHelper turns the files into entries, and CsvUtils reads the format
 * of a text line (no class of the tree calls it; readers of plug-ins do); a JSON reader
 * plug-in over AbstractSemiStructedReaderDescriptor previews a file of the space.
 */
public class SupportFileTest extends AbstractOperatorTest {
    /**
     * SPACE comes from the superclass; this is the settings id the server looks up for the space.
     */
    private static final String SPACE_FS = "sengee_fs_settings_" + SPACE;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder(new File("target"));

    /**
     * Set only once the settings are saved, so dropSpaceFs deletes nothing in tests that never
     * stored any.
     */
    private boolean spaceFsStored;

    /** Stores lfs settings with baseDir as the space's file system, as a client does through /svcSets. */
    private File storeSpaceFs() throws Exception {
        File base = tmp.newFolder("fs");
        String descriptorId = null;
        // Picks the resource descriptor named lfs from the list; if several match, the last one
        // wins.
        for (JsonElement e : json(call(HttpMethod.GET, "/resDescriptor/list")).getAsJsonArray()) {
            if ("lfs".equals(e.getAsJsonObject().get("name").getAsString())) {
                descriptorId = e.getAsJsonObject().get("id").getAsString();
            }
        }
        JsonObject settings = new JsonObject();
        settings.addProperty("id", SPACE_FS);
        settings.addProperty("alias", SPACE_FS);
        // brokerType lfs with baseDir set to the temporary folder, so paths like "/a.txt" resolve
        // inside it.
        settings.addProperty("settingXml", "<parameters><parametergroup name=\"general\" c_Compox=\"sightx-tab\">"
                + "<parameter name=\"brokerType\">lfs</parameter><parameter name=\"brokerName\">try</parameter>"
                + "<parameter name=\"baseDir\">" + base.getAbsolutePath() + "</parameter></parametergroup></parameters>");
        assertEquals(200, perform(call(HttpMethod.POST, "/svcSets").param("groupId", "101004_201")
                .param("resourceDescriptorId", descriptorId).contentType(MediaType.APPLICATION_JSON)
                .content(settings.toString())).andReturn().getResponse().getStatus());
        spaceFsStored = true;
        return base;
    }

    @After
    public void dropSpaceFs() throws Exception {
        if (spaceFsStored) {
            // Removing the settings lets later tests fall back to the server's file system.
            perform(call(HttpMethod.DELETE, "/svcSets/{id}", SPACE_FS));
        }
    }

    private MockHttpServletResponse post(String uri, String body, String... params) throws Exception {
        // params are name/value pairs; an odd count indexes past the end.
        var builder = call(HttpMethod.POST, uri).contentType(MediaType.APPLICATION_JSON).content(body);
        for (int i = 0; i < params.length; i += 2) {
            builder.param(params[i], params[i + 1]);
        }
        return perform(builder).andReturn().getResponse();
    }

    private String text(String uri, String... params) throws Exception {
        MockHttpServletResponse response = post(uri, "{}", params);
        assertEquals(response.getContentAsString(), 200, response.getStatus());
        // Read as UTF-8 so that non-ASCII text compares correctly.
        return response.getContentAsString(StandardCharsets.UTF_8);
    }

    private Set<String> names(String path, String... params) throws Exception {
        Set<String> names = new TreeSet<>();
        // Prepends the "path" pair to the caller's own pairs.
        String[] all = Arrays.copyOf(new String[] { "path", path }, 2 + params.length);
        System.arraycopy(params, 0, all, 2, params.length);
        // A TreeSet makes the comparison independent of listing order.
        for (JsonElement e : JsonParser.parseString(text("/support/listFiles", all)).getAsJsonArray()) {
            names.add(e.getAsJsonObject().get("name").getAsString());
        }
        return names;
    }

    private static String message(MockHttpServletResponse response) throws Exception {
        return JsonParser.parseString(response.getContentAsString()).getAsJsonObject().get("message").getAsString();
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void browsesTheFileSystemStoredForTheSpace() throws Exception {
        File base = storeSpaceFs();
        write(new File(base, "a.txt"), "hello file");
        new File(base, "sub").mkdir();

        // The two entries come in no fixed order, so the file is chosen by name and the other is
        // the folder.
        JsonArray entries = JsonParser.parseString(text("/support/listFiles", "path", "/")).getAsJsonArray();
        assertEquals(2, entries.size());
        JsonObject first = entries.get(0).getAsJsonObject();
        JsonObject file = "a.txt".equals(first.get("name").getAsString()) ? first : entries.get(1).getAsJsonObject();
        JsonObject dir = file == first ? entries.get(1).getAsJsonObject() : first;
        // Paths are given relative to baseDir, with a leading slash.
        assertEquals("/a.txt", file.get("path").getAsString());
        assertEquals(false, file.get("directory").getAsBoolean());
        assertEquals("/sub", dir.get("path").getAsString());
        assertEquals(true, dir.get("directory").getAsBoolean());

        assertEquals("hello file", text("/support/readAsString", "filePath", "/a.txt"));
        // readAsBinary answers hex, two digits per byte: ten bytes give twenty digits. A filePath
        // without the leading slash resolves to the same file.
        assertEquals("68656c6c6f2066696c65", text("/support/readAsBinary", "filePath", "a.txt"));
    }

    @Test
    public void aSpaceWithoutSettingsBrowsesTheServerFileSystem() throws Exception {
        // Relative to the working directory; list returns null when the folder is absent, and then
        // an empty listing is expected.
        File serverFs = new File("data/fs");
        Set<String> expected = new TreeSet<>();
        String[] files = serverFs.list();
        if (files != null) {
            expected.addAll(Arrays.asList(files));
        }
        // No settings are stored in this test, so the listing comes from the server's folder.
        assertEquals(expected, names("/"));
    }

    @Test
    public void readsAreCutToTheirSizeAndListsFilteredByType() throws Exception {
        File base = storeSpaceFs();
        StringBuilder big = new StringBuilder();
        // 6000 characters cycling a to z; at i = 26, 26 % 26 is 0, so the cycle restarts at 'a'.
        for (int i = 0; i < 6000; i++) {
            big.append((char) ('a' + i % 26));
        }
        write(new File(base, "big.txt"), big.toString());
        write(new File(base, "e.txt"), "\u00e9t\u00e9");
        new File(base, "sub").mkdir();
        write(new File(base, "sub/b.txt"), "in sub");

        // Reads are capped at 5120 characters, though 10000 were asked and the file holds 6000.
        assertEquals(5120, text("/support/readAsString", "filePath", "/big.txt", "size", "10000").length());
        assertEquals("abcd", text("/support/readAsString", "filePath", "/big.txt", "size", "4"));
        // size counts bytes here: two bytes give four hex digits.
        assertEquals("6162", text("/support/readAsBinary", "filePath", "/big.txt", "size", "2"));
        // Each é is two bytes in UTF-8, and ISO-8859-1 turns each byte into its own character, so
        // "été" comes back as five characters.
        assertEquals("\u00c3\u00a9t\u00c3\u00a9", text("/support/readAsString", "filePath", "/e.txt", "charset", "ISO-8859-1"));

        // The FILE filter leaves out sub, DIRECTORY keeps only it, and listing /sub shows its own
        // content.
        assertEquals(Set.of("big.txt", "e.txt"), names("/", "fileSearchType", "FILE"));
        assertEquals(Set.of("sub"), names("/", "fileSearchType", "DIRECTORY"));
        assertEquals(Set.of("b.txt"), names("/sub"));

        // A PLACEHOLDER variable d whose expression gives the value sub; ${d} in filePath is
        // replaced before the file is read.
        String variables = "{\"variables\":[{\"name\":\"d\",\"variableType\":\"PLACEHOLDER\","
                + "\"expression\":\"<parameter name=\\\"d\\\">sub</parameter>\"}]}";
        MockHttpServletResponse response = post("/support/readAsString", variables, "filePath", "/${d}/b.txt");
        assertEquals("in sub", response.getContentAsString());
    }

    @Test
    public void pathsOutsideTheSpaceOrMissingAreRefused() throws Exception {
        storeSpaceFs();
        // "/../" leads above baseDir and is refused with a message containing "leaves".
        MockHttpServletResponse response = post("/support/listFiles", "{}", "path", "/../");
        assertEquals(500, response.getStatus());
        assertTrue(message(response), message(response).contains("leaves"));
        // A missing file is refused with a message naming it.
        response = post("/support/readAsString", "{}", "filePath", "/missing.txt");
        assertEquals(500, response.getStatus());
        assertTrue(message(response), message(response).contains("missing.txt"));
    }

    @Test
    public void jsonReaderPluginPreviewsAsManyRecordsAsAsked() throws Exception {
        // Five records in one JSON array in the space's folder.
        write(new File(storeSpaceFs(), "five.json"), "[{\"n\":\"a\"},{\"n\":\"b\"},{\"n\":\"c\"},{\"n\":\"d\"},{\"n\":\"e\"}]");
        // importPackage and DECLARES come from the superclass. loadData stores the parsed JSON as
        // entity "o", so the mapping's dataPath "o.n" reaches each record's n.
        importPackage("TstJsonReader", Map.of("TstJsonReader", "name = \"TstJsonReader\", type = \"Input\", inputPorts = {},"
                + " outputPorts = {@Port(name = \"dataOut\", flowDataType = \"/table\")}" + DECLARES + """
                extends org.gardavan.sengee.op.reader.stream.AbstractSemiStructedReaderDescriptor {
                    public TstJsonReader(org.gardavan.flowx.metadata.FlowNodeMetadata m, org.gardavan.flowx.node.FlowNode p,
                            org.gardavan.sengee.opd.CompilationContext c) {
                        super(m, p, c);
                    }
                    protected org.gardavan.moql.EntityMap loadData(java.io.InputStream in) {
                        org.gardavan.moql.EntityMapImpl data = new org.gardavan.moql.EntityMapImpl();
                        data.putEntity("o", com.google.gson.JsonParser.parseReader(new java.io.InputStreamReader(in)));
                        return data;
                    }
                    protected org.gardavan.sengee.datax.flatter.StructureDataFlatter createDataFlatter() {
                        try {
                            return new org.gardavan.sengee.datax.flatter.json.JsonFlatter(structureCollectionMetadata);
                        } catch (org.gardavan.moql.MoqlException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }"""), Map.of(), null);
        JsonObject info = new JsonObject();
        // One TstJsonReader that maps column n, a String, from o.n and reads /five.json.
        info.addProperty("graph", "<flownode id=\"root\" name=\"ProcessOperator\" atom=\"false\"><children>"
                + "<flownode id=\"json\" name=\"TstJsonReader\"><outport name=\"dataOut\" dataType=\"/table\"/>"
                + "<parameters><parameter name=\"filePath\">/five.json</parameter><parametergroup name=\"structureMappings\">"
                + "<parametertable name=\"structureFields\"><head><parameter name=\"columnName\"/><parameter name=\"dataPath\"/>"
                + "<parameter name=\"columnType\"/></head><row><parameter name=\"columnName\">n</parameter>"
                + "<parameter name=\"dataPath\">o.n</parameter><parameter name=\"columnType\">String</parameter></row>"
                + "</parametertable></parametergroup></parameters></flownode></children></flownode>");
        info.addProperty("operatorId", "json");
        // supportInfo names the descriptor and method to call, and params carries its arguments: a
        // size of 3.
        info.addProperty("supportInfo", "ReaderOperatorDescriptor.preview");
        info.addProperty("params", "{\"size\":3}");
        MockHttpServletResponse response = post("/support", info.toString());
        assertEquals(response.getContentAsString(), 200, response.getStatus());
        // The first three records in file order, each a one-column row.
        assertEquals(JsonParser.parseString("[[\"a\"],[\"b\"],[\"c\"]]"),
                JsonParser.parseString(response.getContentAsString()).getAsJsonObject().get("rows"));
    }

    @Test
    public void csvFeaturesAreReadOffALine() {
        // The separator is found from a single line: ';' for "1;2;3".
        assertEquals(";", CsvUtils.analyzeFeature("1;2;3").getSeparator());
        FormatFeature quoted = CsvUtils.analyzeFeature("\"x\",\"y\",\"z\"");
        assertEquals(",", quoted.getSeparator());
        assertEquals('"', quoted.getBeginEnclosure());
        assertEquals('"', quoted.getEndEnclosure());
        // The test expects a row of words to count as a header and a row with a number not to.
        assertTrue(CsvUtils.isHeader(new String[] { "name", "age" }));
        assertEquals(false, CsvUtils.isHeader(new String[] { "ann", "7" }));
    }
}
