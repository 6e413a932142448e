/*
 * Tests the /svcSets, /resDescriptor and /group endpoints for service settings, together with
 * SettingsService taken from MortenJpaNodeManager, which reads the same settings as an engine
 * does. Settings are created under SETTINGS_ROOT with the lfs descriptor and XML from fsXml, so
 * the baseDir parameter can be read back through ParameterFinder and compared. External settings
 * come in through /svcSets/sync or as data sources added to the BracketRemoteService bean; they
 * appear with byExternal=true, are refused for update and delete by id, and are removed with
 * DELETE /svcSets?name=. The json override parses every answer through body, so a status other
 * than 200 fails the helper at once.
 */
package org.gardavan.sengee.cluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import org.gardavan.brackets.remote.BracketRemoteService;
import org.gardavan.brackets.listener.BracketListener;
import org.gardavan.brackets.util.ParameterFinder;
import org.gardavan.morten.node.mgmt.MortenJpaNodeManager;
import org.gardavan.sengee.AbstractSengeeTest;
import org.gardavan.sengee.service.SettingsService;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Jobs 6, 37, 38, 39 and 69: service settings kept by the server, those synced from brackets,
 * the resource descriptors read from ./config/descriptor, and the brackets data sources.
 */
public class ServiceSettingsTest extends AbstractSengeeTest {
    /**
     * Id of the settings root group; settings are created and listed under it unless a test makes
     * its own group.
     */
    private static final String SETTINGS_ROOT = "101004_201";

    @Autowired
    private MortenJpaNodeManager mortenJpaNodeManager;

    /** the brackets data-source server (its in-process stand-in) */
    @Autowired
    private BracketRemoteService bracketRemoteService;

    /**
     * One parameter group "general" with brokerType lfs, brokerName local and the given baseDir,
     * pasted raw, so baseDir must not contain XML markup.
     */
    private static String fsXml(String baseDir) {
        return "<parameters><parametergroup name=\"general\"><parameter name=\"brokerType\">lfs</parameter>"
                + "<parameter name=\"brokerName\">local</parameter><parameter name=\"baseDir\">" + baseDir
                + "</parameter></parametergroup></parameters>";
    }

    /**
     * Fetches the descriptor list and returns the id of the first one with that name, failing the
     * test if none matches; createCall runs this request each time it builds a call.
     */
    private String descriptorId(String name) throws Exception {
        for (JsonElement e : json(call(HttpMethod.GET, "/resDescriptor/list")).getAsJsonArray()) {
            if (name.equals(e.getAsJsonObject().get("name").getAsString())) {
                return e.getAsJsonObject().get("id").getAsString();
            }
        }
        throw new AssertionError("no descriptor " + name);
    }

    /**
     * Returns the request unsent so callers can either parse it or expect an error status.
     */
    private MockHttpServletRequestBuilder createCall(String groupId, String alias, String xml) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("alias", alias);
        body.addProperty("settingXml", xml);
        return call(HttpMethod.POST, "/svcSets").param("groupId", groupId).param("resourceDescriptorId", descriptorId("lfs"))
                .contentType(MediaType.APPLICATION_JSON).content(body.toString());
    }

    /**
     * Extra arguments are taken as name, value pairs, e.g. list(g, "descriptorNames", "hdfs") adds
     * descriptorNames=hdfs; an odd count throws ArrayIndexOutOfBoundsException.
     */
    private JsonArray list(String groupId, String... params) throws Exception {
        MockHttpServletRequestBuilder builder = call(HttpMethod.GET, "/svcSets/list").param("groupId", groupId);
        for (int i = 0; i < params.length; i += 2) {
            builder.param(params[i], params[i + 1]);
        }
        return json(builder).getAsJsonArray();
    }

    /**
     * Returns the first item whose key is present, not JSON null, and equal as a string to value;
     * null when none is, which the tests use with assertNull to prove absence.
     */
    private static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement e : items) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && !v.isJsonNull() && value.equals(v.getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Requires 200 and decodes the body as UTF-8.
     */
    private String body(MockHttpServletRequestBuilder builder) throws Exception {
        return perform(builder).andExpect(status().isOk()).andReturn().getResponse()
                .getContentAsString(StandardCharsets.UTF_8);
    }

    private SettingsService settingsService() throws Exception {
        return (SettingsService) mortenJpaNodeManager.lookup(SettingsService.class);
    }

    /** the baseDir an engine reads from the settings through the cluster */
    private String baseDir(String settingsId) throws Exception {
        // getSettings takes an id or an external name and returns XML from which the value of
        // baseDir is read.
        return ParameterFinder.findValue(settingsService().getSettings(settingsId), "baseDir");
    }

    @Test
    public void createsReadsListsUpdatesAndDeletesSettings() throws Exception {
        String alias = "fs-" + UUID.randomUUID();
        JsonObject created = json(createCall(SETTINGS_ROOT, alias, fsXml("/tmp/a"))).getAsJsonObject();
        String id = created.get("id").getAsString();
        // The create answer carries the alias under "name".
        assertEquals(alias, created.get("name").getAsString());

        assertEquals(alias, json(call(HttpMethod.GET, "/svcSets/{id}", id)).getAsJsonObject().get("alias").getAsString());
        // The /string endpoint returns the stored XML unchanged.
        assertEquals(fsXml("/tmp/a"), body(call(HttpMethod.GET, "/svcSets/{id}/string", id)));
        assertNotNull(find(list(SETTINGS_ROOT), "id", id));
        // The filters combine: the name list hdfs,lfs contains lfs and the category FS matches, so
        // the settings are kept.
        assertNotNull(find(list(SETTINGS_ROOT, "descriptorNames", "hdfs,lfs", "descriptorCategories", "FS"), "id", id));
        assertNull(find(list(SETTINGS_ROOT, "descriptorNames", "hdfs"), "id", id));
        assertNull(find(list(SETTINGS_ROOT, "descriptorCategories", "DB"), "id", id));

        // The XML's own quotes are backslash-escaped so it fits inside the JSON string.
        JsonObject updated = json(call(HttpMethod.PUT, "/svcSets/{id}", id).contentType(MediaType.APPLICATION_JSON)
                .content("{\"alias\":\"" + alias + "-r\",\"settingXml\":\"" + fsXml("/tmp/b").replace("\"", "\\\"") + "\"}"))
                .getAsJsonObject();
        assertEquals(alias + "-r", updated.get("name").getAsString());
        assertEquals(fsXml("/tmp/b"), body(call(HttpMethod.GET, "/svcSets/{id}/string", id)));
        // engines read the settings through the cluster
        assertEquals("/tmp/b", baseDir(id));

        // Delete returns the removed settings; afterwards get and a second delete both answer 200
        // with an empty body.
        assertEquals(id, json(call(HttpMethod.DELETE, "/svcSets/{id}", id)).getAsJsonObject().get("id").getAsString());
        assertEquals("", body(call(HttpMethod.GET, "/svcSets/{id}", id)));
        assertEquals("", body(call(HttpMethod.DELETE, "/svcSets/{id}", id)));
    }

    @Test
    public void refusesOtherGroupsRepeatedAliasesAndBrokenXml() throws Exception {
        String alias = "fs-" + UUID.randomUUID();
        perform(createCall(SETTINGS_ROOT, alias, fsXml("/tmp/a"))).andExpect(status().isOk());
        // The same alias again in the same group fails with 500.
        perform(createCall(SETTINGS_ROOT, alias, fsXml("/tmp/a"))).andExpect(status().isInternalServerError());

        // Id of the first root group of type /PrcGrp, which is not a settings group.
        String prcRoot = json(call(HttpMethod.GET, "/group/root").param("groupType", "/PrcGrp")).getAsJsonArray().get(0)
                .getAsJsonObject().get("id").getAsString();
        perform(createCall(prcRoot, alias + "-p", fsXml("/tmp/a"))).andExpect(status().isInternalServerError())
                .andExpect(jsonPath("$.message").value("error group"));

        // Unparsable XML is refused, and nothing is stored under that alias.
        perform(createCall(SETTINGS_ROOT, alias + "-x", "<parameters><parameter")).andExpect(status().isInternalServerError());
        assertNull(find(list(SETTINGS_ROOT), "alias", alias + "-x"));

        // a settings group holding settings is not deleted
        String group = json(call(HttpMethod.POST, "/group").param("parentId", SETTINGS_ROOT)
                .contentType(MediaType.APPLICATION_JSON).content("{\"alias\":\"" + alias + "-g\"}")).getAsJsonObject()
                .get("id").getAsString();
        String id = json(createCall(group, alias, fsXml("/tmp/a"))).getAsJsonObject().get("id").getAsString();
        // The group still holds settings, so it can't be deleted until they are removed.
        perform(call(HttpMethod.DELETE, "/group/{id}", group)).andExpect(status().isInternalServerError())
                .andExpect(jsonPath("$.message").value("The group still holds resources."));
        perform(call(HttpMethod.DELETE, "/svcSets/{id}", id)).andExpect(status().isOk());
        perform(call(HttpMethod.DELETE, "/group/{id}", group)).andExpect(status().isOk());
    }

    @Test
    public void syncsAndDeletesExternalSettings() throws Exception {
        String name = "ext" + UUID.randomUUID().toString().substring(0, 8);
        // Sync creates the settings by name; the hdfs source type makes them match the
        // descriptorNames=hdfs filter below.
        perform(call(HttpMethod.POST, "/svcSets/sync").param("name", name).param("sourceType", "hdfs")
                .param("moduleName", "brackets").param("descriptorType", "FS").param("settingXml", fsXml("/tmp/e1")))
                .andExpect(status().isOk());
        JsonObject synced = find(list(SETTINGS_ROOT, "descriptorNames", "hdfs"), "externalId", name);
        String id = synced.get("id").getAsString();
        // Synced settings are marked as not modifiable.
        assertFalse(synced.get("modifiable").getAsBoolean());
        assertEquals(fsXml("/tmp/e1"), body(call(HttpMethod.GET, "/svcSets/{id}/string", id)));
        // The engine side finds them by the external name, not by the generated id.
        assertEquals("/tmp/e1", baseDir(name));

        // a second sync updates the same settings
        perform(call(HttpMethod.POST, "/svcSets/sync").param("name", name).param("sourceType", "hdfs")
                .param("moduleName", "brackets").param("descriptorType", "FS").param("settingXml", fsXml("/tmp/e2")))
                .andExpect(status().isOk());
        assertEquals(fsXml("/tmp/e2"), body(call(HttpMethod.GET, "/svcSets/{id}/string", id)));

        // external settings are neither changed nor deleted by users
        perform(call(HttpMethod.PUT, "/svcSets/{id}", id).contentType(MediaType.APPLICATION_JSON)
                .content("{\"alias\":\"x\"}")).andExpect(status().isInternalServerError());
        // The deletion attempt by id fails with its own message.
        perform(call(HttpMethod.DELETE, "/svcSets/{id}", id)).andExpect(status().isInternalServerError())
                .andExpect(jsonPath("$.message").value("Cant not delete external settings..."));

        // Removal goes by name; afterwards neither the endpoint nor SettingsService finds them.
        perform(call(HttpMethod.DELETE, "/svcSets").param("name", name)).andExpect(status().isOk());
        assertEquals("", body(call(HttpMethod.GET, "/svcSets/{id}", id)));
        assertNull(settingsService().getSettings(name));
    }

    @Test
    public void readsResourceDescriptorsFromConfig() throws Exception {
        String id = descriptorId("lfs");
        JsonObject lfs = json(call(HttpMethod.GET, "/resDescriptor/{id}", id)).getAsJsonObject();
        assertEquals("default", lfs.get("module").getAsString());
        assertEquals("FS", lfs.get("tags").getAsString());
        assertTrue(lfs.get("descriptorXml").getAsString().contains("name=\"baseDir\""));
        // lfs has no compox and the answer is empty, while an unknown descriptor id fails with
        // 500.
        assertEquals("", body(call(HttpMethod.GET, "/resDescriptor/{id}/compox", id)));
        // A known descriptor type gives a non-empty portrait; an unknown one gives an empty 200
        // answer.
        assertFalse(body(call(HttpMethod.GET, "/resDescriptor/portrait").param("resourceDescriptorType", "LFS")).isEmpty());
        assertEquals("", body(call(HttpMethod.GET, "/resDescriptor/portrait").param("resourceDescriptorType", "nothing")));
        perform(call(HttpMethod.GET, "/resDescriptor/{id}/compox", "no-such-descriptor"))
                .andExpect(status().isInternalServerError());
        // the model templates of ./config/moo are read at start too
        assertTrue(json(call(HttpMethod.GET, "/model/template/list")).getAsJsonArray().size() > 0);
    }

    @Test
    public void listsBracketsDataSourcesAndTheirObjects() throws Exception {
        // The temporary folder holds exactly one file and one folder, so the object list below
        // must have two entries.
        File dir = Files.createTempDirectory("brackets").toFile();
        new File(dir, "a.csv").createNewFile();
        new File(dir, "sub").mkdir();
        String name = "bds" + UUID.randomUUID().toString().substring(0, 8);
        ((BracketListener) bracketRemoteService).addDataSource(name, "lfs", "FS", fsXml(dir.getAbsolutePath()));

        // The data source is listed among the external ones with its name as id, its module and
        // its descriptor type, but not in the plain list.
        JsonObject external = find(list(SETTINGS_ROOT, "byExternal", "true"), "id", name);
        assertEquals("brackets", external.get("module").getAsString());
        assertEquals("lfs", external.get("resourceDescriptorType").getAsString());
        assertNull(find(list(SETTINGS_ROOT, "byExternal", "true", "descriptorCategories", "DB"), "id", name));
        assertNull(find(list(SETTINGS_ROOT), "id", name));

        // Lists the top level of the folder named by the source's baseDir.
        JsonArray objects = json(call(HttpMethod.GET, "/svcSets/{id}/object/list", name)).getAsJsonArray();
        assertEquals(2, objects.size());
        assertNotNull(find(objects, "name", "a.csv"));
        assertNotNull(find(objects, "name", "sub"));
        perform(call(HttpMethod.GET, "/svcSets/{id}/object/list", "no-such-source"))
                .andExpect(status().isInternalServerError());

        // brackets' listener syncs the data source without its XML: engines get that from brackets
        perform(call(HttpMethod.POST, "/svcSets/sync").param("name", name).param("sourceType", "lfs")
                .param("moduleName", "brackets").param("descriptorType", "FS")).andExpect(status().isOk());
        // Synced without XML, the settings still resolve baseDir to the temporary folder.
        assertNotNull(find(list(SETTINGS_ROOT, "descriptorCategories", "FS"), "externalId", name));
        assertEquals(dir.getAbsolutePath(), baseDir(name));

        ((BracketListener) bracketRemoteService).deleteDataSource(name);
        // Deletes the synced settings after the data source is gone from the brackets server.
        perform(call(HttpMethod.DELETE, "/svcSets").param("name", name)).andExpect(status().isOk());
        assertNull(find(list(SETTINGS_ROOT, "byExternal", "true"), "externalId", name));
        assertNull(settingsService().getSettings(name));
    }

    /** The brackets server holds the data sources of ./config/brackets from the start. */
    @Test
    public void listsTheShippedBracketsSourcesAndTheirObjects() throws Exception {
        // The shipped sources "files" and "sample" are present without any setup.
        JsonArray external = list(SETTINGS_ROOT, "byExternal", "true");
        assertEquals("lfs", find(external, "id", "files").get("resourceDescriptorType").getAsString());
        assertEquals("h2", find(external, "id", "sample").get("resourceDescriptorType").getAsString());

        JsonArray files = json(call(HttpMethod.GET, "/svcSets/{id}/object/list", "files")).getAsJsonArray();
        assertNotNull(find(files, "name", "customers.csv"));
        assertNotNull(find(files, "name", "orders.csv"));
        JsonArray schemas = json(call(HttpMethod.GET, "/svcSets/{id}/object/list", "sample")).getAsJsonArray();
        assertNotNull(find(schemas, "name", "SHOP"));
        // With parentUri set to a schema, the tables of that schema are listed, each url qualified
        // by schema, e.g. SHOP.CUSTOMER.
        JsonArray tables = json(call(HttpMethod.GET, "/svcSets/{id}/object/list", "sample").param("parentUri", "SHOP"))
                .getAsJsonArray();
        assertEquals("SHOP.CUSTOMER", find(tables, "name", "CUSTOMER").get("url").getAsString());
        assertNotNull(find(tables, "name", "ORDERS"));
    }

    /**
     * Routes every parse through body, so a failing status fails here rather than in JSON parsing.
     */
    @Override
    protected JsonElement json(MockHttpServletRequestBuilder builder) throws Exception {
        return JsonParser.parseString(body(builder));
    }
}
