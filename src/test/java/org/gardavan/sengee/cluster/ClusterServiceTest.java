/*
 * Exercises services that the server registers on its node manager, fetched with lookup as an
 * engine node would, and cross-checks their effects through the inherited REST helpers. The tests
 * cover registration under the "sengee" destination, the full lifecycle of a settings service,
 * in-memory and auth settings, and document, model and jar-stamp calls. Ids are built from random
 * UUIDs, so entries made by one test do not clash with another's.
 */
package org.gardavan.sengee.cluster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import org.gardavan.brackets.util.ParameterFinder;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.footstone.auth.AuthSettings;
import org.gardavan.footstone.auth.AuthSettingsService;
import org.gardavan.moo.service.LLMAgentTemplateService;
import org.gardavan.moo.service.PromptTemplateService;
import org.gardavan.morten.node.mgmt.MortenJpaNodeManager;
import org.gardavan.sengee.AbstractSengeeTest;
import org.gardavan.sengee.fs.NodzFileSystemManager;
import org.gardavan.sengee.jg.JarDependencyService;
import org.gardavan.sengee.model.EstimatorModelDescriptor;
import org.gardavan.sengee.model.ModelCategory;
import org.gardavan.sengee.service.DocumentService;
import org.gardavan.sengee.service.JobAuthService;
import org.gardavan.sengee.service.JobDispatchService;
import org.gardavan.sengee.service.ModelService;
import org.gardavan.sengee.service.MooRestService;
import org.gardavan.sengee.service.ProcessRunningService;
import org.gardavan.sengee.service.SettingsService;
import org.gardavan.sengee.service.SettingsServiceEntry;
import org.gardavan.sengee.service.SettingsServiceManable;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Jobs 4, 7, 59 and 60: the cluster services this server offers, called as an engine
 * node calls them, through lookups on the in-process cluster.
 */
public class ClusterServiceTest extends AbstractSengeeTest {

    @Autowired
    private MortenJpaNodeManager mortenJpaNodeManager;

    /**
     * The cast is unchecked; assertNotNull fails the test with the interface name when nothing is
     * registered, so callers never receive null.
     */
    @SuppressWarnings("unchecked")
    private <T> T lookup(Class<T> serviceInterface) throws Exception {
        T service = (T) mortenJpaNodeManager.lookup(serviceInterface);
        assertNotNull(serviceInterface.getName(), service);
        return service;
    }

    /**
     * Builds a local file-system settings group, brokerType "lfs" with the given baseDir. The
     * tests read baseDir back with ParameterFinder.findValue to see which settings are current.
     */
    private static GroupParameter fsGroup(String baseDir) {
        GroupParameter group = new GroupParameter("fileSystem");
        group.getParameters().add(ParameterFinder.newParameter("brokerType", "lfs"));
        group.getParameters().add(ParameterFinder.newParameter("baseDir", baseDir));
        return group;
    }

    @Test
    public void startRegistersTheClusterServicesOfThisNode() throws Exception {
        // For each interface, the service found by type alone must be the very object found under
        // the "sengee" destination.
        for (Class<?> type : new Class<?>[] { ProcessRunningService.class, SettingsService.class,
                AuthSettingsService.class, ModelService.class, JobDispatchService.class, DocumentService.class,
                JarDependencyService.class, PromptTemplateService.class, MooRestService.class,
                LLMAgentTemplateService.class, JobAuthService.class,
                // the runners add these two
                NodzFileSystemManager.class, SettingsServiceManable.class }) {
            assertSame(type.getName(), lookup(type), mortenJpaNodeManager.lookup("sengee", type));
        }
        // Other destinations may also be listed; only the presence of "sengee" is required.
        assertTrue(mortenJpaNodeManager.lookupAllDestinations(SettingsService.class).contains("sengee"));
    }

    @Test
    public void engineCreatesReadsUpdatesAndDeletesASettingsService() throws Exception {
        SettingsServiceManable manable = lookup(SettingsServiceManable.class);
        SettingsServiceEntry entry = new SettingsServiceEntry();
        // A 12-character slice of a random UUID keeps the id unique across runs.
        entry.setId("sse" + UUID.randomUUID().toString().substring(0, 12));
        entry.setName("engine-fs-" + entry.getId());
        entry.setResourceDescriptorType("lfs");
        entry.setGroupParameter(fsGroup("/data/one"));

        // Create returns the entry's name. The settings must then be readable through both the
        // manable and the plain SettingsService, and stored for REST with the name as alias.
        assertEquals(entry.getName(), manable.createSettingsService(entry));
        assertEquals("/data/one", ParameterFinder.findValue(manable.getSettings(entry.getId()), "baseDir"));
        assertEquals("/data/one", ParameterFinder.findValue(lookup(SettingsService.class).getSettings(entry.getId()),
                "baseDir"));
        // The request builder fills {id} from entry.getId(); the stored record holds the settings
        // as XML, checked here only by substring.
        JsonObject stored = json(call(HttpMethod.GET, "/svcSets/{id}", entry.getId())).getAsJsonObject();
        assertEquals(entry.getName(), stored.get("alias").getAsString());
        assertTrue(stored.get("settingXml").getAsString().contains("/data/one"));

        // a second create with the same id updates the stored settings, as addSettings does
        entry.setGroupParameter(fsGroup("/data/two"));
        manable.createSettingsService(entry);
        assertEquals("/data/two", ParameterFinder.findValue(manable.getSettings(entry.getId()), "baseDir"));
        manable.addSettings(entry.getId(), fsGroup("/data/three"));
        assertEquals("/data/three", ParameterFinder.findValue(manable.getSettings(entry.getId()), "baseDir"));
        assertTrue(json(call(HttpMethod.GET, "/svcSets/{id}", entry.getId())).getAsJsonObject().get("settingXml")
                .getAsString().contains("/data/three"));

        // Delete gives true the first time and false for an id already removed, and afterwards
        // getSettings gives null.
        assertTrue(manable.deleteSettingsService(entry.getId()));
        assertNull(manable.getSettings(entry.getId()));
        assertFalse(manable.deleteSettingsService(entry.getId()));
    }

    @Test
    public void settingsWithoutARecordAndAuthSettingsAreKept() throws Exception {
        // settings with no stored record are only held by the settings service
        String id = "mem-" + UUID.randomUUID();
        // addSettings on an id with no stored record still makes the settings readable through
        // SettingsService.
        lookup(SettingsServiceManable.class).addSettings(id, fsGroup("/data/mem"));
        assertEquals("/data/mem", ParameterFinder.findValue(lookup(SettingsService.class).getSettings(id), "baseDir"));
        // An unknown id yields null rather than an exception.
        assertNull(lookup(SettingsService.class).getSettings("no-such-settings"));

        AuthSettingsService authSettingsService = lookup(AuthSettingsService.class);
        AuthSettings authSettings = new AuthSettings();
        authSettings.setAccessToken("token-1");
        authSettings.getProps().put("user", "bob");
        authSettingsService.addSettings(id, authSettings);
        assertEquals("token-1", authSettingsService.getSettings(id).getAccessToken());
        assertEquals("bob", authSettingsService.getSettings(id).getProps().get("user"));
    }

    @Test
    public void engineStoresDocumentsAndModelsAndAsksJarStamps() throws Exception {
        DocumentService documents = lookup(DocumentService.class);
        String owner = "owner-" + UUID.randomUUID();
        // A second add with the same arguments but new content returns the first id, and reads by
        // owner or by id both return "two".
        String first = documents.addDocument("log", "txt", owner, "log", "one".getBytes(StandardCharsets.UTF_8));
        assertEquals(first, documents.addDocument("log", "txt", owner, "log", "two".getBytes(StandardCharsets.UTF_8)));
        documents.addDocument("result", "json", owner, "result", "{}".getBytes(StandardCharsets.UTF_8));
        assertEquals("two", new String(documents.getDocument(owner, "log", "log"), StandardCharsets.UTF_8));
        assertEquals("two", new String(documents.getDocument(first), StandardCharsets.UTF_8));
        // Only one "log" id exists for the owner, so the second add replaced the first rather than
        // adding another, and the "result" document is not counted here.
        assertEquals(1, documents.getDocumentIds(owner, "log").size());
        // Reading a name that was never added throws IllegalArgumentException, and its message
        // contains that name.
        try {
            documents.getDocument(owner, "log", "missing");
            fail("a missing document is reported");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("missing"));
        }
        // The three-argument add stores bytes with no owner and returns an id that reads them back
        // unchanged.
        String free = documents.addDocument("free-" + owner, "bin", new byte[] { 1, 2 });
        assertArrayEquals(new byte[] { 1, 2 }, documents.getDocument(free));

        String taskId = "t" + UUID.randomUUID().toString().substring(0, 18);
        EstimatorModelDescriptor model = new EstimatorModelDescriptor();
        model.setName("tree");
        model.setModelCategory(ModelCategory.CLASSIFICATION);
        model.setModelType("cart");
        model.setJsonModel("{\"depth\":3}");
        // A model added this way is listed as unverified under its task: exactly one entry, whose
        // detail endpoint returns the raw jsonModel text.
        lookup(ModelService.class).addModel("graph1", "job1", taskId, "op1", model);
        JsonArray unverified = json(call(HttpMethod.GET, "/result/model/list").param("taskId", taskId)).getAsJsonArray();
        assertEquals(1, unverified.size());
        String modelId = unverified.get(0).getAsJsonObject().get("id").getAsString();
        assertEquals("{\"depth\":3}", perform(call(HttpMethod.GET, "/model/unverifiedMode/detail")
                .param("unverifiedModelId", modelId)).andReturn().getResponse().getContentAsString());

        // a jar no operator uses has no stamp
        JarDependencyService jars = lookup(JarDependencyService.class);
        assertNull(jars.getJarStamp("no-such.jar"));
        // Asking for several unknown jars returns a list holding a null for each of the two names.
        assertEquals(Arrays.asList(null, null), jars.getJarStamps(Arrays.asList("a.jar", "b.jar")));
    }
}
