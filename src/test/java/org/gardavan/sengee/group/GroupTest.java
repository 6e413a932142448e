/*
 * Tests the group tree API and the GroupService and GroupRepository searches: browsing and
 * searching trees, creating, renaming and deleting groups, moving and copying subtrees, the child
 * quota, resources that block deletion, and group names shown in the request language. Requests go
 * through the inherited call, json and perform helpers. This class adds root to find a group
 * type's root, create and createCall to add child groups, list to read children, fails to expect a
 * 500 with a given message, and find and contains to look up JSON entries. Aliases get random
 * suffixes, so tests can share the root groups without colliding.
 */
package org.gardavan.sengee.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import org.gardavan.sengee.AbstractSengeeTest;
import org.gardavan.sengee.domain.GeeGroup;
import org.gardavan.sengee.repository.GroupRepository;
import org.gardavan.sengee.service.GroupService;
import org.gardavan.srvx.dto.SrvxI18nTextDto;
import org.gardavan.srvx.service.SrvxI18nTextService;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Jobs 12 and 13 (browse and edit group trees), moving and copying groups, and the I18nAspect of job 9.
 */
public class GroupTest extends AbstractSengeeTest {

    @Autowired
    private GroupService groupService;

    @Autowired
    private GroupRepository groupRepository;

    /**
     * Used to attach an i18n text row to a group directly, without a REST call.
     */
    @Autowired
    private SrvxI18nTextService srvxI18nTextService;

    @Test
    public void browsesGroupTreesUnderPermissions() throws Exception {
        String root = root("/PrcGrp");
        // Builds root, then a, then b, so b is two levels below the root.
        JsonObject a = create(root, unique("browse"));
        JsonObject b = create(id(a), unique("leaf"));

        assertTrue(contains(list(root, "/PrcGrp"), id(a)));
        // listAll returns nested trees in which each entry's groups array holds its children, so b
        // is reached as root, then a, then b.
        JsonObject all = find(json(call(HttpMethod.GET, "/group/listAll").param("groupType", "/PrcGrp")).getAsJsonArray(), root);
        JsonObject allA = find(all.getAsJsonArray("groups"), id(a));
        assertTrue(contains(allA.getAsJsonArray("groups"), id(b)));

        // A search returns the path from the root to the match: one root entry, a under it, and b
        // as a's first child.
        JsonArray found = json(call(HttpMethod.GET, "/group/search").param("name", alias(b)).param("groupType", "/PrcGrp"))
                .getAsJsonArray();
        assertEquals(1, found.size());
        JsonObject foundA = find(found.get(0).getAsJsonObject().getAsJsonArray("groups"), id(a));
        assertEquals(id(b), id(foundA.getAsJsonArray("groups").get(0).getAsJsonObject()));
    }

    @Test
    public void editsGroups() throws Exception {
        String root = root("/PrcGrp");
        String name = unique("edit");
        JsonObject parent = create(root, name);
        assertEquals(name, alias(parent));
        assertEquals("/PrcGrp", parent.get("resourceType").getAsString());

        // A second child with the same alias under the same parent is refused.
        fails(createCall(root, name), "Group '" + name + "' already exists.");
        JsonObject child = create(id(parent), unique("child"));

        // The bearer token has three dot-separated parts whose middle part is URL-safe Base64 JSON
        // with user_name alice; the rename is expected to record alice as lastModifier.
        String token = "x." + Base64.getUrlEncoder().encodeToString("{\"user_name\":\"alice\"}".getBytes(StandardCharsets.UTF_8)) + ".y";
        JsonObject renamed = json(call(HttpMethod.PUT, "/group/{id}", id(parent)).header("Authorization", "Bearer " + token)
                .contentType(MediaType.APPLICATION_JSON).content("{\"alias\":\"" + name + "-r\",\"name\":\"" + name + "-r\"}"))
                .getAsJsonObject();
        assertEquals(name + "-r", alias(renamed));
        assertEquals("alice", renamed.get("lastModifier").getAsString());

        // Delete order matters: the parent is refused while it has a child and succeeds once the
        // child is gone, and a repeated delete reports that the group does not exist.
        fails(call(HttpMethod.DELETE, "/group/{id}", id(parent)), "The group still has child groups.");
        perform(call(HttpMethod.DELETE, "/group/{id}", id(child))).andExpect(status().isOk());
        assertFalse(contains(list(id(parent), "/PrcGrp"), id(child)));
        perform(call(HttpMethod.DELETE, "/group/{id}", id(parent))).andExpect(status().isOk());
        fails(call(HttpMethod.DELETE, "/group/{id}", id(parent)), "Group '" + id(parent) + "' does not exist.");
    }

    @Test
    public void renamesAGroupByItsAliasAlone() throws Exception {
        String alias = unique("alias");
        // A body that carries only alias is enough to rename the group.
        perform(call(HttpMethod.PUT, "/group/{id}", id(create(root("/PrcGrp"), alias))).contentType(MediaType.APPLICATION_JSON)
                .content("{\"alias\":\"" + alias + "-r\"}"))
                .andExpect(status().isOk()).andExpect(jsonPath("$.alias").value(alias + "-r"));
    }

    /** The REST search also filters by the space's permissions, so the space filter of the service is checked here. */
    @Test
    public void searchesOnlyTheGroupsOfTheSpace() throws Exception {
        // A new space with a random id is created; the first element of the array the space POST
        // returns is used as the root to create under.
        String space = "sp" + UUID.randomUUID().toString().substring(0, 8);
        String prcRoot = json(call(HttpMethod.POST, "/space").contentType(MediaType.APPLICATION_JSON)
                .content("{\"id\":\"" + space + "\",\"name\":\"" + space + "\"}")).getAsJsonArray().get(0).getAsJsonObject()
                .get("id").getAsString();
        String alias = unique("elsewhere");
        create(prcRoot, alias);
        // The same alias is found only when the search names the new space, not the test's own
        // SPACE.
        assertTrue(groupService.searchGroup(SPACE, "/PrcGrp", alias, "en").isEmpty());
        assertFalse(groupService.searchGroup(space, "/PrcGrp", alias, "en").isEmpty());
    }

    /** The repository's text search takes a group by its own i18n text, not every group once any text matches. */
    @Test
    public void searchesAGroupByItsOwnText() throws Exception {
        String root = root("/PrcGrp");
        String texted = id(create(root, unique("texted")));
        create(root, unique("plain"));
        // The text row is owned by the texted group alone; the repository's pattern wraps the text
        // in % on both sides, and exactly that one group must come back even though a sibling
        // exists.
        SrvxI18nTextDto text = new SrvxI18nTextDto();
        text.setOwnerId(texted);
        text.setOwnerType("/PrcGrp");
        text.setLang("en");
        text.setText(unique("text"));
        srvxI18nTextService.create(text);
        List<GeeGroup> found = groupRepository.searchGroup("%" + text.getText() + "%", "/PrcGrp", "en");
        assertEquals(1, found.size());
        assertEquals(texted, found.get(0).getId());
    }

    @Test
    public void limitsChildrenAndKeepsGroupsThatHoldResources() throws Exception {
        String parent = id(create(root("/PromptGrp"), unique("quota")));
        // Fifty children, g0 to g49, fill the quota, so the 51st create fails.
        for (int i = 0; i < 50; i++) {
            create(parent, "g" + i);
        }
        fails(createCall(parent, "g50"), "The group has reached its quota of 50 children.");

        String full = id(create(root("/PromptGrp"), unique("full")));
        // A prompt stored in the group makes the group impossible to delete.
        perform(call(HttpMethod.POST, "/prompt").param("groupId", full).contentType(MediaType.APPLICATION_JSON)
                .content("{\"name\":\"p\",\"lang\":\"en\",\"promptTemplate\":\"hello\"}")).andExpect(status().isOk());
        fails(call(HttpMethod.DELETE, "/group/{id}", full), "The group still holds resources.");
    }

    @Test
    public void movesGroups() throws Exception {
        String root = root("/PrcGrp");
        JsonObject a = create(root, unique("from"));
        JsonObject b = create(root, unique("to"));
        // c holds d, so moving c must also carry d along.
        JsonObject c = create(id(a), "moved");
        JsonObject d = create(id(c), "inner");

        // A move returns the moved group itself.
        assertEquals(id(c), id(json(call(HttpMethod.POST, "/group/{id}/move", id(c)).param("parentId", id(b))).getAsJsonObject()));
        assertTrue(contains(list(id(b), "/PrcGrp"), id(c)));
        assertFalse(contains(list(id(a), "/PrcGrp"), id(c)));
        // The descendant's uri is rebuilt from the new parent, e.g. b's uri followed by
        // /c-id/d-id.
        assertEquals(b.get("uri").getAsString() + "/" + id(c) + "/" + id(d), list(id(c), "/PrcGrp").get(0).getAsJsonObject().get("uri")
                .getAsString());

        // Moves are refused into a root of another group type, into the group's own descendant d,
        // and into a parent that already has a child of the same alias.
        fails(call(HttpMethod.POST, "/group/{id}/move", id(b)).param("parentId", root("/JobGrp")),
                "the destination group must be of the same type and space");
        fails(call(HttpMethod.POST, "/group/{id}/move", id(b)).param("parentId", id(d)), "the destination group is inside the group");
        // A new 'moved' under a makes c's move back into a clash by alias.
        create(id(a), "moved");
        fails(call(HttpMethod.POST, "/group/{id}/move", id(c)).param("parentId", id(a)), "Group 'moved' already exists.");
    }

    /** The graphs and jobs stored in a moved group are found under its new place. */
    @Test
    public void movesTheResourcesOfAMovedGroup() throws Exception {
        String root = root("/PrcGrp");
        String m = id(create(root, unique("m")));
        String m1 = id(create(m, "m1"));
        String graph = createGraph(m1);
        // The graph is released before a job is created from it.
        perform(call(HttpMethod.POST, "/graph/{id}/release", graph)).andExpect(status().isOk());
        String jobs = id(create(root("/JobGrp"), unique("j")));
        String jobName = unique("job");
        String job = id(json(call(HttpMethod.POST, "/job").param("graphId", graph).param("groupId", jobs)
                .contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"" + jobName
                        + "\",\"triggerType\":\"INTERACTION\",\"trigger\":\"DISCARD\",\"enabled\":true}")).getAsJsonObject());
        JsonObject b = create(root, unique("b"));
        JsonObject k = create(root("/JobGrp"), unique("k"));

        // The process group and the job group are both moved, each under a new parent of its own
        // type.
        perform(call(HttpMethod.POST, "/group/{id}/move", m).param("parentId", id(b))).andExpect(status().isOk());
        perform(call(HttpMethod.POST, "/group/{id}/move", jobs).param("parentId", id(k))).andExpect(status().isOk());
        // The graph search uses name g plus the ETL/oyez filters from search; the stored uri must
        // now start with b's uri followed by m and m1.
        String graphUri = find(search(call(HttpMethod.GET, "/graph/search/page").param("name", "g")), graph).get("uri")
                .getAsString();
        assertTrue(graphUri, graphUri.startsWith(b.get("uri").getAsString() + "/" + m + "/" + m1));
        // The job's uri likewise follows its moved group, k's uri followed by jobs.
        String jobUri = find(search(call(HttpMethod.GET, "/job/search/page").param("name", jobName)
                .param("jobTriggerTypes", "INTERACTION")), job).get("uri").getAsString();
        assertTrue(jobUri, jobUri.startsWith(k.get("uri").getAsString() + "/" + jobs));
    }

    @Test
    public void copiesGroupsWithTheirSubtree() throws Exception {
        String root = root("/PrcGrp");
        JsonObject b = create(root, unique("orig"));
        JsonObject c = create(id(b), "sub");
        String graph = createGraph(id(create(id(c), "leaf")));

        // The copy goes under the same root with a suffixed alias, and the original stays in
        // place.
        JsonObject copy = json(call(HttpMethod.POST, "/group/{id}/copy", id(b)).param("parentId", root)).getAsJsonObject();
        assertEquals(alias(b) + "_副本", alias(copy));
        assertTrue(contains(list(root, "/PrcGrp"), id(b)));
        assertTrue(contains(list(root, "/PrcGrp"), id(copy)));
        // The copied subtree is found by alias, sub and then leaf; leaf holds a new graph whose id
        // differs from the source graph.
        JsonObject copiedSub = find(list(id(copy), "/PrcGrp"), "sub");
        JsonObject copiedLeaf = find(list(id(copiedSub), "/PrcGrp"), "leaf");
        JsonArray copiedGraphs = json(call(HttpMethod.GET, "/graph/list").param("groupId", id(copiedLeaf))).getAsJsonArray();
        assertEquals(1, copiedGraphs.size());
        assertNotEquals(graph, id(copiedGraphs.get(0).getAsJsonObject()));

        // without copyAll only the groups are copied
        String bare = id(json(call(HttpMethod.POST, "/group/{id}/copy", id(c)).param("parentId", root).param("copyAll", "false"))
                .getAsJsonObject());
        // With copyAll=false, the leaf group is copied but no graph appears in it.
        String bareLeaf = id(find(list(bare, "/PrcGrp"), "leaf"));
        assertEquals(0, json(call(HttpMethod.GET, "/graph/list").param("groupId", bareLeaf)).getAsJsonArray().size());
    }

    @Test
    public void namesGroupsInTheLanguageOfTheRequest() throws Exception {
        String root = root("/OpGrp");
        // The same group is found by the alias Input in both languages, while its i18nText differs
        // with the I18N header.
        JsonObject en = find(json(call(HttpMethod.GET, "/group/{id}/list", root).param("graphType", "/OpGrp")).getAsJsonArray(), "Input");
        JsonObject zh = find(json(inZh(HttpMethod.GET, "/group/{id}/list", root).param("graphType", "/OpGrp")).getAsJsonArray(),
                "Input");
        assertEquals("Input", en.get("i18nText").getAsString());
        assertEquals("输入", zh.get("i18nText").getAsString());

        // The zh search term is the start of the child's zh text, so the search matches translated
        // text and returns the path from the root through Input.
        JsonArray found = json(inZh(HttpMethod.GET, "/group/search").param("name", "生成").param("groupType", "/OpGrp"))
                .getAsJsonArray();
        JsonObject input = find(found.get(0).getAsJsonObject().getAsJsonArray("groups"), "Input");
        assertEquals("生成器", input.getAsJsonArray("groups").get(0).getAsJsonObject().get("i18nText").getAsString());
    }

    private String createGraph(String groupId) throws Exception {
        JsonObject graph = new JsonObject();
        graph.addProperty("alias", "g");
        graph.addProperty("graphType", "ETL");
        graph.addProperty("computionFramework", "oyez");
        // One InteractionGenerator with an integer column a and a single row of 5, wired to the
        // root's result port, so the graph save succeeds and returns an id.
        graph.addProperty("graphXml", "<flownode id='root' name='ProcessOperator' atom='false'><outport name='result' dataType='/'/>"
                + "<children><flownode id='gen1' name='InteractionGenerator'><outport name='dataOut' dataType='/'/><parameters>"
                + "<parametergroup name='general' c_Compox='sightx-tab'><parametertable name='dataSet'><head><parameter name='a' c_DataType='Integer'/></head>"
                + "<row><parameter name='a'>5</parameter></row></parametertable></parametergroup></parameters></flownode>"
                + "</children><connections><connection from='gen1.dataOut' to='parent.result'/></connections></flownode>");
        return id(json(call(HttpMethod.POST, "/graph").param("groupId", groupId).contentType(MediaType.APPLICATION_JSON)
                .content(graph.toString())).getAsJsonObject());
    }

    /**
     * Adds the ETL/oyez filters and a page size of 100, and returns the page's content array.
     */
    private JsonArray search(MockHttpServletRequestBuilder builder) throws Exception {
        return json(builder.param("graphTypes", "ETL")
                .param("computionFrameworks", "oyez").param("pageSize", "100")).getAsJsonObject().getAsJsonArray("content");
    }

    /**
     * Sends the same Resource-Space header with I18N set to zh, so translated names come back.
     */
    private MockHttpServletRequestBuilder inZh(HttpMethod method, String uri, Object... vars) {
        return request(method, uri, vars).header("Resource-Space", SPACE).header("I18N", "zh");
    }

    /**
     * Takes the first root the server lists for the group type.
     */
    private String root(String groupType) throws Exception {
        JsonArray roots = json(call(HttpMethod.GET, "/group/root").param("groupType", groupType)).getAsJsonArray();
        return id(roots.get(0).getAsJsonObject());
    }

    private MockHttpServletRequestBuilder createCall(String parentId, String alias) {
        return call(HttpMethod.POST, "/group").param("parentId", parentId).contentType(MediaType.APPLICATION_JSON)
                .content("{\"alias\":\"" + alias + "\"}");
    }

    private JsonObject create(String parentId, String alias) throws Exception {
        return json(createCall(parentId, alias)).getAsJsonObject();
    }

    private JsonArray list(String parentId, String groupType) throws Exception {
        return json(call(HttpMethod.GET, "/group/{id}/list", parentId).param("graphType", groupType)).getAsJsonArray();
    }

    /**
     * These refusals surface as HTTP 500 with the text in the JSON message field, which must match
     * exactly.
     */
    private void fails(MockHttpServletRequestBuilder builder, String message) throws Exception {
        perform(builder).andExpect(status().isInternalServerError()).andExpect(jsonPath("$.message").value(message));
    }

    /** The element with this id or alias. */
    private static JsonObject find(JsonArray groups, String idOrAlias) {
        for (JsonElement e : groups) {
            JsonObject group = e.getAsJsonObject();
            if (idOrAlias.equals(id(group)) || idOrAlias.equals(alias(group))) {
                return group;
            }
        }
        throw new AssertionError(idOrAlias + " not in " + groups);
    }

    private static boolean contains(JsonArray groups, String id) {
        for (JsonElement e : groups) {
            if (id.equals(id(e.getAsJsonObject()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fails with the whole object printed if it has no id field.
     */
    private static String id(JsonObject group) {
        assertNotNull(group.toString(), group.get("id"));
        return group.get("id").getAsString();
    }

    private static String alias(JsonObject group) {
        return group.get("alias").getAsString();
    }

    /**
     * Appends eight characters of a random UUID, e.g. edit-1a2b3c4d.
     */
    private static String unique(String prefix) {
        return prefix + "-" + UUID.randomUUID().toString().substring(0, 8);
    }
}
