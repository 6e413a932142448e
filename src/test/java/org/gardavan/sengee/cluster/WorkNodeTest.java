/*
 * Checks /workNode listing, filtering, tag updates and deletion against nodes joined and left
 * directly through MortenJpaNodeManager. Each joined node gets a random id, and only its own entry
 * is looked for in lists that also hold the nodes "sengee" and "engine". A node's tags have the
 * form key:v1,v2;key:v, and the update endpoint rewrites them from the nodeTypes, cfTypes and
 * workClusters arrays it is sent. leaveNode puts a node offline, which has to happen before it can
 * be deleted, so tests call it before deleting and to leave no online nodes behind.
 */
package org.gardavan.sengee.cluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.UUID;

import org.gardavan.morten.node.domain.MortenNode;
import org.gardavan.morten.node.mgmt.MortenJpaNodeManager;
import org.gardavan.sengee.AbstractSengeeTest;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Job 42: the work nodes of the in-process cluster, listed, retagged and removed
 * through /workNode.
 */
public class WorkNodeTest extends AbstractSengeeTest {

    @Autowired
    private MortenJpaNodeManager mortenJpaNodeManager;

    /** A node joining the cluster as an engine node does. */
    private String joinNode(String tags) {
        // Random id, reused as the name, so tests never collide.
        MortenNode node = new MortenNode("wn-" + UUID.randomUUID());
        node.setName(node.getId());
        node.setIpAddress("127.0.0.1");
        node.setLocation("local");
        node.setTags(tags);
        // The node counts as online until leaveNode is called for it.
        mortenJpaNodeManager.joinNode(node);
        return node.getId();
    }

    /**
     * Returns null when no entry has that id.
     */
    private JsonObject find(JsonArray nodes, String id) {
        for (JsonElement e : nodes) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonArray list(String... params) throws Exception {
        // Parameters are raw "key=value" strings joined with &, without URL encoding.
        return json(call(HttpMethod.GET, "/workNode/list" + (params.length > 0 ? "?" + String.join("&", params) : "")))
                .getAsJsonArray();
    }

    @Test
    public void listsThisServerAndTheEngineNode() throws Exception {
        JsonArray nodes = list();
        JsonObject server = find(nodes, "sengee");
        JsonObject engine = find(nodes, "engine");
        assertTrue(server.get("online").getAsBoolean());
        assertEquals("sengee", server.get("nodeTypes").getAsJsonArray().get(0).getAsString());
        assertTrue(engine.get("online").getAsBoolean());
        assertEquals("oyez", engine.get("nodeTypes").getAsJsonArray().get(0).getAsString());
        // cfTypes holds values such as "oyez$Stream".
        assertTrue(engine.get("cfTypes").toString().contains("oyez$Stream"));
    }

    @Test
    public void filtersByNodeTypeOnlineStateAndTag() throws Exception {
        String id = joinNode("nodeTypes:oyez;cfTypes:spark3;clusters:c1");
        // Leaving keeps the node listed but offline, which the online=true filter then drops.
        mortenJpaNodeManager.leaveNode(id);

        assertTrue(find(list("nodeType=oyez"), id) != null);
        assertNull(find(list("nodeType=oyez"), "sengee"));
        assertFalse(find(list("nodeType=oyez"), id).get("online").getAsBoolean());
        assertNull(find(list("nodeType=oyez", "online=true"), id));
        // tagValues matches when the node holds any listed value: spark3 matches although flink is
        // absent.
        assertTrue(find(list("tagName=cfTypes", "tagValues=flink,spark3"), id) != null);
        assertNull(find(list("tagName=cfTypes", "tagValues=flink"), id));
        // a node without the tag is dropped
        assertNull(find(list("tagName=clusters", "tagValues=c1"), "engine"));
    }

    @Test
    public void updateRewritesTheThreeTagKeys() throws Exception {
        String id = joinNode("nodeTypes:oyez;cfTypes:oyez;owner:x");
        perform(call(HttpMethod.PUT, "/workNode/{id}", id).contentType(MediaType.APPLICATION_JSON)
                .content("{\"nodeTypes\":[\"oyez\"],\"cfTypes\":[\"spark3\",\"flink\"],\"workClusters\":[\"c2\"]}"))
                .andExpect(status().isOk());

        JsonObject node = find(list(), id);
        // The unrelated key owner:x is dropped, and workClusters is written under the key
        // "clusters", in the order nodeTypes, cfTypes, clusters.
        assertEquals("nodeTypes:oyez;cfTypes:spark3,flink;clusters:c2", node.get("tags").getAsString());
        assertEquals("[\"c2\"]", node.get("workClusters").toString());
        assertTrue(node.get("online").getAsBoolean());
        // an unknown node is handed back untouched
        perform(call(HttpMethod.PUT, "/workNode/{id}", "no-such-node").contentType(MediaType.APPLICATION_JSON)
                .content("{\"nodeTypes\":[\"oyez\"]}")).andExpect(status().isOk());
        // Takes the node offline again.
        mortenJpaNodeManager.leaveNode(id);
    }

    @Test
    public void deletesOnlyOfflineNodes() throws Exception {
        String id = joinNode("nodeTypes:oyez");
        // An online node can't be deleted and stays listed.
        perform(call(HttpMethod.DELETE, "/workNode/{id}", id)).andExpect(status().isInternalServerError())
                .andExpect(jsonPath("$.message").value("Cant not delete online node!"));
        assertTrue(find(list(), id) != null);

        mortenJpaNodeManager.leaveNode(id);
        // Once offline, delete returns the removed node and it is gone from the list.
        JsonObject deleted = json(call(HttpMethod.DELETE, "/workNode/{id}", id)).getAsJsonObject();
        assertEquals(id, deleted.get("id").getAsString());
        assertNull(find(list(), id));
        // an unknown node gives an empty answer
        assertEquals("", perform(call(HttpMethod.DELETE, "/workNode/{id}", id)).andExpect(status().isOk())
                .andReturn().getResponse().getContentAsString());
    }
}
