/*
 * Checks resource spaces over REST: creating a space answers its root groups, deleting it removes
 * the space and the groups below its roots, and a group can be assigned to another space. A failed
 * deletion caused by a group holding resources is rolled back in full. The createSpace helper
 * posts a space, and roots reads the root groups of one type, choosing the space through the
 * Resource-Space header.
 */
package org.gardavan.sengee.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.gardavan.sengee.AbstractSengeeTest;
import org.junit.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Job 11: resource spaces and their root groups.
 */
public class SpaceTest extends AbstractSengeeTest {

    /**
     * The order matters: the first test compares created.get(i) with GROUP_TYPES[i], and other
     * tests pick roots by index, such as 0 for /PrcGrp and 5 for /PromptGrp.
     */
    private static final String[] GROUP_TYPES = { "/PrcGrp", "/JobGrp", "/OpGrp", "/SettingsGrp", "/ModelGrp", "/PromptGrp",
            "/ApiGrp", "/BundleGrp", "/LLAGrp" };

    @Test
    public void createsAndDeletesASpaceWithItsRootGroups() throws Exception {
        // A random suffix gives each run a space that does not exist yet.
        String space = "sp" + UUID.randomUUID().toString().substring(0, 8);
        JsonArray created = createSpace(space);
        // Ten entries for nine types: the loop below checks the first nine, and the tenth is
        // checked only by its id.
        assertEquals(10, created.size());
        for (int i = 0; i < GROUP_TYPES.length; i++) {
            JsonObject group = created.get(i).getAsJsonObject();
            assertEquals(GROUP_TYPES[i], group.get("resourceType").getAsString());
            assertEquals(space, group.get("resourceSpace").getAsString());
            // Each created root must also be the first root the per-space lookup returns for its
            // type.
            assertEquals(group.get("id").getAsString(), roots(space, GROUP_TYPES[i]).get(0).getAsJsonObject().get("id").getAsString());
        }
        // The tenth entry is expected to carry this fixed id whatever space is created.
        assertEquals("101003_201", created.get(9).getAsJsonObject().get("id").getAsString());
        // creating it again returns the same root groups
        assertEquals(created.get(0), createSpace(space).get(0));

        // Index 0 is the /PrcGrp root, following the GROUP_TYPES order.
        String prcRoot = created.get(0).getAsJsonObject().get("id").getAsString();
        // A child under the root checks that deleting the space also reaches groups nested below
        // its roots.
        String child = json(call(HttpMethod.POST, "/group").param("parentId", prcRoot).contentType(MediaType.APPLICATION_JSON)
                .content("{\"alias\":\"work\"}")).getAsJsonObject().get("id").getAsString();

        Set<String> deleted = new HashSet<>();
        // The DELETE answer is an array of plain id strings, gathered into a set because only
        // membership and count are checked.
        for (JsonElement e : json(call(HttpMethod.DELETE, "/space/{id}", space)).getAsJsonArray()) {
            deleted.add(e.getAsString());
        }
        assertTrue(deleted.toString(), deleted.containsAll(Set.of(space, prcRoot, child)));
        // The count is pinned at 11, so a change in how many roots a space receives has to change
        // this number together with the 10 above.
        assertEquals(11, deleted.size());
        assertEquals(0, roots(space, "/PrcGrp").size());
    }

    /**
     * A resource in one root must make the whole space deletion fail and leave every root of the
     * space in place.
     */
    @Test
    public void keepsASpaceWhoseGroupsHoldResources() throws Exception {
        String space = "sp" + UUID.randomUUID().toString().substring(0, 8);
        // Index 5 is the /PromptGrp root in GROUP_TYPES order.
        String promptRoot = createSpace(space).get(5).getAsJsonObject().get("id").getAsString();
        // Putting a prompt into that root makes the group hold a resource.
        perform(call(HttpMethod.POST, "/prompt").param("groupId", promptRoot).contentType(MediaType.APPLICATION_JSON)
                .content("{\"name\":\"p\",\"lang\":\"en\",\"promptTemplate\":\"hello\"}")).andExpect(status().isOk());

        perform(call(HttpMethod.DELETE, "/space/{id}", space)).andExpect(status().isInternalServerError())
                .andExpect(jsonPath("$.message").value("The group still holds resources."));
        // the whole deletion is undone
        assertEquals(1, roots(space, "/PrcGrp").size());
        // The prompt root is unchanged as well, not recreated under a new id.
        assertEquals(promptRoot, roots(space, "/PromptGrp").get(0).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void assignsAGroupToAnotherSpace() throws Exception {
        String space = "sp" + UUID.randomUUID().toString().substring(0, 8);
        createSpace(space);
        // The group is created under the fixed group "101001_201" through call, outside the new
        // space.
        String group = json(call(HttpMethod.POST, "/group").param("parentId", "101001_201").contentType(MediaType.APPLICATION_JSON)
                .content("{\"alias\":\"shared-" + space + "\"}")).getAsJsonObject().get("id").getAsString();

        // The group to move is passed as the resourceId parameter, not in a body.
        perform(call(HttpMethod.POST, "/space/{id}/assign", space).param("resourceId", group)).andExpect(status().isOk());
        Set<String> ids = new HashSet<>();
        for (JsonElement e : roots(space, "/PrcGrp")) {
            ids.add(e.getAsJsonObject().get("id").getAsString());
        }
        // Two /PrcGrp roots are expected in the new space: its own and the assigned group.
        assertEquals(2, ids.size());
        assertTrue(ids.contains(group));
    }

    @Test
    public void writesTheHasResourceFlagOfItsGroups() throws Exception {
        // Reads the shared SPACE, so no space of its own is created.
        JsonObject root = roots(SPACE, "/PrcGrp").get(0).getAsJsonObject();
        // Checking has() first makes a missing flag fail with the printed group rather than with
        // an exception from get().
        assertTrue(root.toString(), root.has("hasResource"));
        assertFalse(root.get("hasResource").getAsBoolean());
    }

    /**
     * Uses the space string as both id and name; the answer is the array of root groups.
     */
    private JsonArray createSpace(String space) throws Exception {
        return json(call(HttpMethod.POST, "/space").contentType(MediaType.APPLICATION_JSON)
                .content("{\"id\":\"" + space + "\",\"name\":\"" + space + "\"}")).getAsJsonArray();
    }

    private JsonArray roots(String space, String groupType) throws Exception {
        // Uses request() instead of call so that the Resource-Space and I18N headers it sets
        // choose the space asked about.
        return json(request(HttpMethod.GET, "/group/root").param("groupType", groupType).header("Resource-Space", space)
                .header("I18N", "en")).getAsJsonArray();
    }
}
