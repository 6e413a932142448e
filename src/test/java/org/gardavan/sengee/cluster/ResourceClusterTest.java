/*
 * Exercises the /resCluster endpoints: creating, reading, updating and deleting clusters along
 * with the quota made for each, alias uniqueness, the framework descriptors, and live nodes,
 * queues and totals read from a YarnResourceManagerStub on 127.0.0.1. Aliases get a random UUID so
 * clusters left by other tests never clash. The live tests build ResourceClusterNode and
 * ResourceQueue values, hand them to the stub inside try-with-resources, register a cluster at the
 * stub's service address, and compare what the endpoints report with those values. Closing the
 * stub makes its address unreachable, which the last test uses to expect an error.
 */
package org.gardavan.sengee.cluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import org.gardavan.sengee.AbstractSengeeTest;
import org.gardavan.sengee.resclu.CapacityResourceQuota;
import org.gardavan.sengee.resclu.QuantifyResourceQuota;
import org.gardavan.sengee.resclu.ResourceClusterNode;
import org.gardavan.sengee.resclu.ResourceQueue;
import org.gardavan.stubs.yarn.YarnResourceManagerStub;
import org.junit.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Jobs 40 and 41: resource clusters with their quota descriptors, the framework
 * descriptors, and live information from a Yarn ResourceManager (its stand-in on 127.0.0.1).
 */
public class ResourceClusterTest extends AbstractSengeeTest {

    /**
     * Posts a new cluster whose propsMap is always {"k1":"v1"} and returns the created object with
     * its generated id. The arguments are placed raw into the JSON, so they must not contain
     * quotes or backslashes.
     */
    private JsonObject create(String alias, String type, String address, String tags) throws Exception {
        String body = String.format("{\"alias\":\"%s\",\"clusterType\":\"%s\",\"serviceAddress\":\"%s\","
                + "\"tags\":\"%s\",\"propsMap\":{\"k1\":\"v1\"}}", alias, type, address, tags);
        return json(call(HttpMethod.POST, "/resCluster").contentType(MediaType.APPLICATION_JSON).content(body))
                .getAsJsonObject();
    }

    /**
     * Builds one node for the stub; rack and state are fixed, and the four sizes become the used
     * and available memory and vcores that the info endpoint adds up.
     */
    private static ResourceClusterNode node(String id, int containers, int usedMem, int availMem, int usedVCores,
            int availVCores) {
        ResourceClusterNode node = new ResourceClusterNode();
        node.setAddress(id);
        node.setRack("/default-rack");
        node.setState("RUNNING");
        node.setContainers(containers);
        node.setUsedMemSize(usedMem);
        node.setAvailableMemSize(availMem);
        node.setUsedVCores(usedVCores);
        node.setAvailableVCores(availVCores);
        return node;
    }

    @Test
    public void createsReadsUpdatesAndDeletesAClusterWithItsQuota() throws Exception {
        String alias = "yarn-" + UUID.randomUUID();
        JsonObject created = create(alias, "YARN", "http://127.0.0.1:8088", "a,b");
        String id = created.get("id").getAsString();
        assertEquals("v1", created.get("propsMap").getAsJsonObject().get("k1").getAsString());
        // Looking up by alias yields the same cluster, so the get endpoint accepts the alias as
        // well as the id.
        assertEquals(id, json(call(HttpMethod.GET, "/resCluster/{id}", alias)).getAsJsonObject().get("id").getAsString());
        assertTrue(json(call(HttpMethod.GET, "/resCluster/list")).toString().contains(id));

        // Creating a cluster makes exactly one quota, named after the cluster's alias.
        JsonArray quotas = json(call(HttpMethod.GET, "/resCluster/{id}/quota/list", id)).getAsJsonArray();
        assertEquals(1, quotas.size());
        assertEquals(alias, quotas.get(0).getAsJsonObject().get("name").getAsString());
        // The same quota also shows in the list of all quotas of the YARN type.
        assertTrue(json(call(HttpMethod.GET, "/resCluster/quota/list").param("resourceClusterType", "YARN")).toString()
                .contains(quotas.get(0).getAsJsonObject().get("id").getAsString()));

        // a new alias renames the quota; empty tags keep the stored ones, props are replaced
        String renamed = alias + "-2";
        JsonObject updated = json(call(HttpMethod.PUT, "/resCluster/{id}", id).contentType(MediaType.APPLICATION_JSON)
                .content("{\"alias\":\"" + renamed + "\",\"serviceAddress\":\"http://127.0.0.1:8090\",\"tags\":\"\","
                        + "\"propsMap\":{\"k2\":\"v2\"}}")).getAsJsonObject();
        assertEquals("a,b", updated.get("tags").getAsString());
        assertEquals("http://127.0.0.1:8090", updated.get("serviceAddress").getAsString());
        // propsMap is replaced as a whole: k1 from the create is gone.
        assertEquals("{\"k2\":\"v2\"}", updated.get("propsMap").toString());
        // The quota's name follows the alias change.
        assertEquals(renamed, json(call(HttpMethod.GET, "/resCluster/{id}/quota/list", id)).getAsJsonArray().get(0)
                .getAsJsonObject().get("name").getAsString());

        perform(call(HttpMethod.DELETE, "/resCluster/{id}", id)).andExpect(status().isOk());
        // After the delete, a get answers with an empty body instead of an error.
        assertEquals("", perform(call(HttpMethod.GET, "/resCluster/{id}", id)).andReturn().getResponse()
                .getContentAsString());
        // The cluster's quotas go with it.
        assertEquals(0, json(call(HttpMethod.GET, "/resCluster/{id}/quota/list", id)).getAsJsonArray().size());
    }

    @Test
    public void refusesARepeatedAliasAndAnUnknownCluster() throws Exception {
        String alias = "yarn-" + UUID.randomUUID();
        String id = create(alias, "YARN", "http://127.0.0.1:8088", "").get("id").getAsString();
        String other = create(alias + "-b", "YARN", "http://127.0.0.1:8088", "").get("id").getAsString();

        // Creating with an alias already in use fails with 500.
        perform(call(HttpMethod.POST, "/resCluster").contentType(MediaType.APPLICATION_JSON)
                .content("{\"alias\":\"" + alias + "\",\"clusterType\":\"YARN\"}"))
                .andExpect(status().isInternalServerError());
        // Renaming another cluster to that alias fails as well.
        perform(call(HttpMethod.PUT, "/resCluster/{id}", other).contentType(MediaType.APPLICATION_JSON)
                .content("{\"alias\":\"" + alias + "\"}")).andExpect(status().isInternalServerError());
        // keeping its own alias is no clash
        perform(call(HttpMethod.PUT, "/resCluster/{id}", id).contentType(MediaType.APPLICATION_JSON)
                .content("{\"alias\":\"" + alias + "\"}")).andExpect(status().isOk());
        // An unknown id fails both for delete and for listing nodes.
        perform(call(HttpMethod.DELETE, "/resCluster/{id}", "no-such-cluster")).andExpect(status().isInternalServerError());
        perform(call(HttpMethod.GET, "/resCluster/{id}/nodes", "no-such-cluster")).andExpect(status().isInternalServerError());
    }

    @Test
    public void describesFrameworksAndTheirClusterTypes() throws Exception {
        // YARN is the only cluster type listed.
        assertEquals("[\"YARN\"]", json(call(HttpMethod.GET, "/resCluster/types")).toString());
        // The oyez framework supports only the OYEZ cluster type, whereas sparkBatch includes
        // YARN.
        assertEquals("[\"OYEZ\"]", json(call(HttpMethod.GET, "/resCluster/types/supportedList")
                .param("computionFramework", "oyez")).toString());
        assertTrue(json(call(HttpMethod.GET, "/resCluster/types/supportedList").param("computionFramework", "sparkBatch"))
                .toString().contains("YARN"));
        // groupParameter comes back as one string; only a parameter name inside it is checked.
        assertTrue(json(call(HttpMethod.GET, "/resCluster/workNodeDescriptor").param("computionFramework", "oyez"))
                .getAsJsonObject().get("groupParameter").getAsString().contains("workNodesPattern"));
        // The descriptor for a framework and cluster type echoes the type and carries its
        // parameter text, here one naming prop.job.queue.
        JsonObject spark = json(call(HttpMethod.GET, "/resCluster/resourceClusterDescriptor")
                .param("computionFramework", "sparkBatch").param("resourceClusterType", "YARN")).getAsJsonObject();
        assertEquals("YARN", spark.get("resourceClusterType").getAsString());
        assertTrue(spark.get("groupParameter").getAsString().contains("prop.job.queue"));
        // a cluster type the framework does not support is refused
        perform(call(HttpMethod.GET, "/resCluster/resourceClusterDescriptor").param("computionFramework", "oyez")
                .param("resourceClusterType", "MESOS")).andExpect(status().isInternalServerError());
    }

    @Test
    public void readsLiveInformationFromAFairScheduler() throws Exception {
        // Queue limits set here are expected unchanged under quantifyResourceQuota in the queues
        // answer.
        QuantifyResourceQuota quota = new QuantifyResourceQuota();
        quota.setMaxMemSize(8192d);
        quota.setMaxVCores(8);
        quota.setMemSize(4096d);
        quota.setvCores(4);
        ResourceQueue queue = new ResourceQueue("root.default");
        queue.setQuantifyResourceQuota(quota);
        queue.setMaxApplications(50);
        try (YarnResourceManagerStub yarn = new YarnResourceManagerStub(0,
                Arrays.asList(node("127.0.0.1:45454", 2, 2048, 6144, 2, 6), node("127.0.0.1:45455", 0, 0, 8192, 0, 8)),
                Collections.singletonList(queue))) {
            // The cluster is registered at the stub's own address, so the info, nodes and queues
            // calls below reach the stub.
            String id = create("yarn-" + UUID.randomUUID(), "YARN", yarn.getServiceAddress(), "").get("id").getAsString();

            JsonObject info = json(call(HttpMethod.GET, "/resCluster/{id}/info", id)).getAsJsonObject();
            // Totals over both nodes: containers 2+0=2, available memory 6144+8192=14336, used
            // memory 2048+0=2048, available vcores 6+8=14, used vcores 2+0=2.
            assertEquals(2, info.get("containers").getAsInt());
            assertEquals(14336, info.get("availableMemSize").getAsInt());
            assertEquals(2048, info.get("usedMemSize").getAsInt());
            assertEquals(14, info.get("availableVCores").getAsInt());
            assertEquals(2, info.get("usedVCores").getAsInt());

            JsonArray nodes = json(call(HttpMethod.GET, "/resCluster/{id}/nodes", id)).getAsJsonArray();
            assertEquals(2, nodes.size());
            // Nodes come back in the order given to the stub.
            JsonObject first = nodes.get(0).getAsJsonObject();
            assertEquals("127.0.0.1:45454", first.get("address").getAsString());
            assertEquals("RUNNING", first.get("state").getAsString());
            assertEquals(2, first.get("containers").getAsInt());

            JsonArray queues = json(call(HttpMethod.GET, "/resCluster/{id}/queues", id)).getAsJsonArray();
            assertEquals(1, queues.size());
            JsonObject q = queues.get(0).getAsJsonObject();
            assertEquals("root.default", q.get("name").getAsString());
            assertEquals(50, q.get("maxApplications").getAsInt());
            assertEquals(8, q.get("quantifyResourceQuota").getAsJsonObject().get("maxVCores").getAsInt());
            // A delta of 0 requires the exact double.
            assertEquals(4096d, q.get("quantifyResourceQuota").getAsJsonObject().get("memSize").getAsDouble(), 0d);
        }
    }

    @Test
    public void readsCapacityQueuesAndFailsOnAnUnreachableManager() throws Exception {
        CapacityResourceQuota quota = new CapacityResourceQuota();
        quota.setCapacity(60d);
        quota.setMaxCapacity(100d);
        quota.setAbsoluteCapacity(60d);
        quota.setAbsoluteMaxCapacity(100d);
        ResourceQueue first = new ResourceQueue("default");
        first.setCapacityResourceQuota(quota);
        ResourceQueue second = new ResourceQueue("analytics");
        // The second queue carries an empty quota; only its name and position are checked.
        second.setCapacityResourceQuota(new CapacityResourceQuota());
        // Declared outside the try so the id is still usable after the stub is closed.
        String id;
        try (YarnResourceManagerStub yarn = new YarnResourceManagerStub(0, Collections.emptyList(),
                Arrays.asList(first, second))) {
            id = create("yarn-" + UUID.randomUUID(), "YARN", yarn.getServiceAddress(), "").get("id").getAsString();
            JsonArray queues = json(call(HttpMethod.GET, "/resCluster/{id}/queues", id)).getAsJsonArray();
            assertEquals(2, queues.size());
            JsonObject q = queues.get(0).getAsJsonObject();
            assertEquals("default", q.get("name").getAsString());
            assertEquals(60d, q.get("capacityResourceQuota").getAsJsonObject().get("capacity").getAsDouble(), 0d);
            assertEquals("analytics", queues.get(1).getAsJsonObject().get("name").getAsString());
        }
        // The stub is closed now, so reading the queues fails with 500.
        perform(call(HttpMethod.GET, "/resCluster/{id}/queues", id)).andExpect(status().isInternalServerError());

        // a cluster of another type is not asked
        String oyez = create("oyez-" + UUID.randomUUID(), "OYEZ", "http://127.0.0.1:1", "").get("id").getAsString();
        // For the OYEZ cluster the unreachable address at port 1 causes no error: nodes are empty
        // and the info totals are 0.
        assertEquals("[]", json(call(HttpMethod.GET, "/resCluster/{id}/nodes", oyez)).toString());
        assertEquals(0, json(call(HttpMethod.GET, "/resCluster/{id}/info", oyez)).getAsJsonObject().get("containers")
                .getAsInt());
    }
}
