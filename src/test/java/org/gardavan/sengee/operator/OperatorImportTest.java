/*
 * Tests importing operator packages over HTTP, operators derived from templates, and the plug-in
 * package tools. Most tests build a package with importPackage from the base class, passing
 * generated class sources from definer and an optional edit of the package descriptor. They then
 * read back what the server stored through listed, json and call. Imports persist: a second import
 * of the same package counts as an update. So each test uses its own package and operator names,
 * which keeps one test's operators out of another's create and update counts. The last two tests
 * call OperatorPluginHelper directly, with no server round trip.
 */
package org.gardavan.sengee.operator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.Consumer;
import java.util.zip.ZipFile;

import org.gardavan.pluginx.jg.JarGate;
import org.gardavan.sengee.dev.util.OperatorPluginHelper;
import org.gardavan.sengee.dispatcher.OperatorWicketImpl;
import org.gardavan.sengee.devpkg.OperatorPluginDescriptor;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.mock.web.MockMultipartFile;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Job 22 (import operator packages), job 25 (template-derived operators and removal) and
 * job 75 (the plug-in developer tools that lay out and zip a package).
 */
public class OperatorImportTest extends AbstractOperatorTest {
    /**
     * Resolves an operator name and framework to the class the import registered for it.
     */
    @Autowired
    private OperatorWicketImpl operatorWicket;

    /**
     * Locates jars by file name, which is how the test checks that the package jar was put in
     * place.
     */
    @Autowired
    private JarGate jarGate;

    /**
     * Shorthand for the base class's four-argument importPackage, with an empty map as its third
     * argument.
     */
    private JsonElement importPackage(String name, Map<String, String> classes,
                                      Consumer<OperatorPluginDescriptor> edit) throws Exception {
        return importPackage(name, classes, Map.of(), edit);
    }

    @Test
    public void importedPackageAddsItsOperatorsToTheList() throws Exception {
        // The second definer argument is a fragment that starts with a comma and adds descriptor
        // attributes after the name. The asserts below check that each of these attributes is
        // stored.
        JsonObject result = importPackage("TstImportA", Map.of("TstImportA", definer("TstImportA",
                ", version = \"2.1\", summary = \"Sizes\", stackMode = true, replica = 2")), null).getAsJsonObject();
        // The whole import result is the failure message, so a wrong count shows what the server
        // reported.
        assertEquals(result.toString(), 1, result.get("createOpNum").getAsInt());

        JsonObject op = listed("Processing.Transformer", "TstImportA");
        assertNotNull(op);
        // what the package's descriptor says is kept
        JsonObject stored = json(call(HttpMethod.GET, "/operator/{id}", op.get("id").getAsString())).getAsJsonObject();
        assertEquals("2.1", stored.get("version").getAsString());
        assertEquals("Sizes", stored.get("summary").getAsString());
        assertTrue(stored.get("stackMode").getAsBoolean());
        assertEquals(2, stored.get("replica").getAsInt());
        assertEquals("in", op.getAsJsonArray("inputPorts").get(0).getAsJsonObject().get("name").getAsString());
        // The registered class is package-qualified as tst.<package>.<class>, here
        // tst.TstImportA.TstImportA.
        assertEquals("tst.TstImportA.TstImportA", operatorWicket.getClazz("TstImportA", "sengee"));
        // The package jar is stored as <package>-1.0.jar.
        assertTrue(new File(jarGate.getJarURL("TstImportA-1.0.jar").toURI()).isFile());
    }

    @Test
    public void reimportUpdatesInPlaceAndTheDescriptorsGroupDecides() throws Exception {
        // The first import creates the operator; the second identical import below must only
        // update it.
        importPackage("TstImportB", Map.of("TstImportB", definer("TstImportB", "")), null);
        String id = listed("Processing.Transformer", "TstImportB").get("id").getAsString();
        JsonObject again = importPackage("TstImportB", Map.of("TstImportB", definer("TstImportB", "")), null)
                .getAsJsonObject();
        assertEquals(0, again.get("createOpNum").getAsInt());
        assertEquals(1, again.get("updateOpNum").getAsInt());
        // Updating in place keeps the stored id, so references to the operator stay valid across
        // re-imports.
        assertEquals(id, listed("Processing.Transformer", "TstImportB").get("id").getAsString());

        // a dotted group of the descriptor is created under the space's operator root
        importPackage("TstImportC", Map.of("TstImportC", definer("TstImportC", "")), d -> d.setGroup("TstGrpC1.TstGrpC2"));
        // listed is given only the last segment of the dotted group, TstGrpC2, which is where the
        // operator is expected to be found.
        assertNotNull(listed("TstGrpC2", "TstImportC"));
        // "ignore" leaves the operator out
        JsonObject ignored = importPackage("TstImportD", Map.of("TstImportD", definer("TstImportD", "")),
                d -> d.setGroup("ignore")).getAsJsonObject();
        assertEquals(0, ignored.get("createOpNum").getAsInt());
        // A name search returning an empty array confirms that nothing was stored under the
        // ignored group.
        assertEquals(0, json(call(HttpMethod.GET, "/operator/search").param("name", "TstImportD")
                .param("computionFramework", "sengee")).getAsJsonArray().size());
    }

    @Test
    public void refusesWhatItCannotImport() throws Exception {
        // This goes through multipart directly instead of importPackage, because the bytes are not
        // a zip. The space and language headers are therefore set by hand, and I18N "en" fixes the
        // language of the error text.
        JsonObject notZip = json(multipart("/operator/importOperators")
                .file(new MockMultipartFile("file", "x.zip", "application/zip", "not a zip".getBytes()))
                .header("Resource-Space", SPACE).header("I18N", "en")).getAsJsonObject();
        assertEquals(500, notZip.get("code").getAsInt());
        assertEquals("The operator package is not a zip file.", notZip.get("message").getAsString());

        // an implementer of another framework needs a stored sengee operator of its name
        JsonObject orphan = importPackage("TstOrphanE", Map.of("TstOrphanE",
                definer("TstOrphanE", ", computionFramework = \"oyez\"")), null).getAsJsonObject();
        // A refused class is reported under "result", keyed by its class name, and no implementer
        // is counted as created.
        assertTrue(orphan.toString(), orphan.getAsJsonObject("result").has("TstOrphanE"));
        assertEquals(0, orphan.getAsJsonObject("createImplNum").size());
    }

    @Test
    public void templateOperatorIsExtendedUpdatedAndRemoved() throws Exception {
        // One package holds two classes for the same operator name: the templatable sengee one and
        // an oyez implementer of TstTplF.
        importPackage("TstTplF", Map.of("TstTplF", definer("TstTplF", ", templatable = true"),
                "TstTplFOyez", definer("TstTplF", ", computionFramework = \"oyez\"")), null);
        String tplId = null;
        // The loop keeps the id of the last template named TstTplF; only one is expected.
        for (JsonElement op : json(call(HttpMethod.GET, "/operator/list/template")).getAsJsonArray()) {
            if ("TstTplF".equals(op.getAsJsonObject().get("name").getAsString())) {
                tplId = op.getAsJsonObject().get("id").getAsString();
            }
        }
        assertNotNull(tplId);
        // the paged search keeps operators that have an implementer of an asked framework
        JsonObject page = json(call(HttpMethod.GET, "/operator/search/page").param("name", "TstTplF")
                .param("types", "Processing").param("computionFrameworks", "oyez,sparkBatch")).getAsJsonObject();
        // computionFrameworks is a comma-separated list, and one matching framework is enough.
        // With "oyez,sparkBatch" the operator is found, but with "sparkBatch" alone it is not,
        // since it has no such implementer.
        assertEquals(1, page.get("totalElements").getAsInt());
        assertEquals(0, json(call(HttpMethod.GET, "/operator/search/page").param("name", "TstTplF")
                .param("types", "Processing").param("computionFrameworks", "sparkBatch")).getAsJsonObject()
                .get("totalElements").getAsInt());

        // Extending a template makes a copy that takes the alias and parameters from the JSON
        // body.
        JsonObject copy = json(call(HttpMethod.POST, "/operator/{id}/extend", tplId)
                .contentType("application/json").content("{\"alias\":\"My copy\",\"parameters\":\"<parameters/>\"}"))
                .getAsJsonObject();
        String copyId = copy.get("id").getAsString();
        // The copy's name is the template name, a "#" and the copy's own id.
        assertEquals("TstTplF#" + copyId, copy.get("name").getAsString());
        assertEquals("My copy", copy.get("alias").getAsString());
        // GET on the template's extend path lists its copies; there is only one, so the first
        // entry is the new copy.
        assertEquals(copyId, json(call(HttpMethod.GET, "/operator/{id}/extend", tplId)).getAsJsonArray()
                .get(0).getAsJsonObject().get("id").getAsString());

        assertEquals("Renamed", json(call(HttpMethod.PUT, "/operator/extend/{id}", copyId).contentType("application/json")
                .content("{\"alias\":\"Renamed\"}")).getAsJsonObject().get("alias").getAsString());
        // Only derived copies can be updated through this path; using the template's id gives an
        // error code.
        assertEquals(500, json(call(HttpMethod.PUT, "/operator/extend/{id}", tplId).contentType("application/json")
                .content("{\"alias\":\"x\"}")).getAsJsonObject().get("code").getAsInt());

        // the sengee implementer stays; another framework's can go
        assertEquals(500, json(call(HttpMethod.DELETE, "/operator/{id}/implementer", copyId)
                .param("computionFramework", "sengee")).getAsJsonObject().get("code").getAsInt());
        // Before the delete, the copy has an oyez implementer, taken over from the template's
        // package.
        assertTrue(json(call(HttpMethod.GET, "/operator/{id}", copyId).param("computionFramework", "oyez")).isJsonObject());
        json(call(HttpMethod.DELETE, "/operator/{id}/implementer", copyId).param("computionFramework", "oyez"));
        // After the delete, the same lookup returns JSON null rather than an error.
        assertTrue(json(call(HttpMethod.GET, "/operator/{id}", copyId).param("computionFramework", "oyez")).isJsonNull());

        json(call(HttpMethod.DELETE, "/operator/{id}", copyId));
        // Deleting the copy also removes it from the template's list of copies.
        assertEquals(0, json(call(HttpMethod.GET, "/operator/{id}/extend", tplId)).getAsJsonArray().size());
    }

    @Test
    public void packageToolsLayOutCheckAndZipAPackage() throws Exception {
        // The package directory's name, TstScaffold, also names the descriptor file and the zip.
        File dir = new File(temp.newFolder(), "TstScaffold");
        OperatorPluginHelper.createPluginPackage(dir.getPath(), "Tester");
        assertTrue(new File(dir, "TstScaffold.xml").isFile());
        // a jar the descriptor does not list is dropped; the zip holds the package under its directory
        Files.write(new File(dir, "deps/stray.jar").toPath(), new byte[] { 1 });
        // Packaging removes jars the descriptor does not list. It writes <dir>.zip next to the
        // directory, here TstScaffold.zip in the parent folder.
        OperatorPluginHelper.packageOperator(dir.getPath());
        assertFalse(new File(dir, "deps/stray.jar").exists());
        try (ZipFile zip = new ZipFile(new File(dir.getParentFile(), "TstScaffold.zip"))) {
            assertTrue(zip.getEntry("TstScaffold/TstScaffold.xml") != null);
        }
        // a listed dependency without its file stops the packaging
        try {
            // Dependencies are listed as "file:version". The descriptor names gone-1.0.jar, but no
            // such file exists, so makePackage must throw, and the message must name the file.
            makePackage(temp.newFolder(), "TstMissingG", Map.of("TstMissingG", definer("TstMissingG", "")), Map.of(),
                    d -> d.getDependencies().add("gone-1.0.jar:1.0"));
            fail();
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("gone-1.0.jar"));
        }
    }

    /** A built project's own jar is listed as "name:version", whatever its version. */
    @Test
    public void listsAProjectJarUnderItsOwnVersion() {
        // The anonymous subclass gives this test access to getOperatorJarName. Here the path
        // t/op-2.3.1.jar must yield op-2.3.1.jar:2.3.1.
        assertEquals("op-2.3.1.jar:2.3.1", new OperatorPluginHelper() {
            String listed(String jarFile) {
                return getOperatorJarName(jarFile);
            }
        }.listed(new File("t", "op-2.3.1.jar").getPath()));
    }
}
