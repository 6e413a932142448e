/*
 * Checks the process-type REST endpoints through the request helpers inherited from
 * AbstractSengeeTest: creating, listing, renaming and deleting a type, and attaching operator
 * groups to it. Each test makes its own type under a random alias, so repeated runs do not trip
 * the duplicate-alias check. Private helpers carry the request plumbing: body adds the alias
 * payload, fails expects a 500 answer with an exact message, ids and byAlias read fields out of
 * answer arrays, and attach and opGroups post and read a type's operator-group list.
 */
package org.gardavan.sengee.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.gardavan.sengee.AbstractSengeeTest;
import org.gardavan.sengee.dto.DtoGroup;
import org.gardavan.sengee.service.GroupService;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Job 14: process types and the operator groups attached to them.
 */
public class ProcessTypeTest extends AbstractSengeeTest {

    /**
     * Used only by the prefix test, to create groups with fixed ids in the service layer instead
     * of through the group controller.
     */
    @Autowired
    private GroupService groupService;

    /**
     * Runs the whole life of one type in order, so each step depends on the ones before it.
     */
    @Test
    public void createsUpdatesAndDeletesProcessTypes() throws Exception {
        // Eight characters of a random UUID make the alias differ between runs, so the first POST
        // does not hit the duplicate-alias check.
        String alias = "pt-" + UUID.randomUUID().toString().substring(0, 8);
        JsonObject created = json(body(call(HttpMethod.POST, "/processType"), alias)).getAsJsonObject();
        String id = created.get("id").getAsString();
        assertEquals(alias, created.get("name").getAsString());
        // A newly created type is expected to be a graph type, which is why its id must also show
        // up in the /list/graph answer.
        assertTrue(created.get("graphType").getAsBoolean());
        assertTrue(ids(json(call(HttpMethod.GET, "/processType/list"))).contains(id));
        assertTrue(ids(json(call(HttpMethod.GET, "/processType/list/graph"))).contains(id));
        // JOBCTRL is a built-in type that the /support list includes and the /graph list leaves
        // out.
        assertFalse(ids(json(call(HttpMethod.GET, "/processType/list/graph"))).contains("JOBCTRL"));
        assertTrue(ids(json(call(HttpMethod.GET, "/processType/list/support"))).contains("JOBCTRL"));

        // The server reports this business error as HTTP 500, and the JSON message must match word
        // for word, alias included.
        fails(body(call(HttpMethod.POST, "/processType"), alias), "Process type '" + alias + "' already exists.");
        // A second type is needed so that renaming it onto the first alias tests the duplicate
        // check on update, not only on create.
        String other = json(body(call(HttpMethod.POST, "/processType"), alias + "-o")).getAsJsonObject().get("id").getAsString();
        fails(body(call(HttpMethod.PUT, "/processType/{id}", other), alias), "Process type '" + alias + "' already exists.");
        // Renaming to a fresh alias succeeds and answers the type with its new name; the id is
        // kept for the deletion at the end.
        JsonObject renamed = json(body(call(HttpMethod.PUT, "/processType/{id}", id), alias + "-r")).getAsJsonObject();
        assertEquals(alias + "-r", renamed.get("name").getAsString());
        // ETL and MINER are built-in ids: updating one and deleting the other both fail with the
        // read-only message.
        fails(body(call(HttpMethod.PUT, "/processType/ETL"), "etl-" + alias), "The process type is read-only.");
        fails(call(HttpMethod.DELETE, "/processType/MINER"), "The process type is read-only.");

        // Only the first type is deleted; the second one made for the rename check stays behind.
        perform(call(HttpMethod.DELETE, "/processType/{id}", id)).andExpect(status().isOk());
        assertFalse(ids(json(call(HttpMethod.GET, "/processType/list"))).contains(id));
    }

    /**
     * Walks the operator-group tree by alias to find Input and its child Generator, then attaches
     * them in an order that exercises the ancestor and descendant rules.
     */
    @Test
    public void attachesOperatorGroupsOnce() throws Exception {
        String type = json(body(call(HttpMethod.POST, "/processType"), "ops-" + UUID.randomUUID().toString().substring(0, 8)))
                .getAsJsonObject().get("id").getAsString();
        // The first /OpGrp root of the default space is the starting point; the built-in ETL type
        // is checked against it at the end.
        String opRoot = json(call(HttpMethod.GET, "/group/root").param("groupType", "/OpGrp")).getAsJsonArray().get(0)
                .getAsJsonObject().get("id").getAsString();
        // The child-list endpoint takes the group type under the parameter name graphType, while
        // the root endpoint takes it as groupType.
        String input = byAlias(json(call(HttpMethod.GET, "/group/{id}/list", opRoot).param("graphType", "/OpGrp")), "Input");
        String generator = byAlias(json(call(HttpMethod.GET, "/group/{id}/list", input).param("graphType", "/OpGrp")), "Generator");

        attach(type, generator);
        assertEquals(List.of(generator), opGroups(type));
        // an ancestor replaces its attached descendants; a descendant of an attached group and a group
        // of another type are skipped
        attach(type, input);
        // Trace: after Input is attached it replaces Generator; Generator is then a descendant of
        // an attached group and "101001_201" is of another type, so both are skipped and the list
        // stays [Input].
        attach(type, generator, "101001_201");
        assertEquals(List.of(input), opGroups(type));

        // Removal takes the same JSON array of ids in the body that attach sends.
        perform(call(HttpMethod.DELETE, "/processType/{id}/opGroups", type).contentType(MediaType.APPLICATION_JSON)
                .content("[\"" + input + "\"]")).andExpect(status().isOk());
        assertEquals(List.of(), opGroups(type));
        // Removing a group from the new type leaves the built-in ETL type still holding the
        // operator root.
        assertTrue(opGroups("ETL").contains(opRoot));
    }

    /** Group ids cannot be chosen through REST; "opx2" is a sibling of "opx", not below it. */
    @Test
    public void attachesSiblingGroupsWhoseIdsShareAPrefix() throws Exception {
        String type = json(body(call(HttpMethod.POST, "/processType"), "opx-" + UUID.randomUUID().toString().substring(0, 8)))
                .getAsJsonObject().get("id").getAsString();
        // Both groups go straight under the /OpGrp root of the shared test space, so neither is
        // the parent of the other.
        String opRoot = groupService.getAndCheckRootGroup("/OpGrp", SPACE).getId();
        for (String id : new String[] { "opx", "opx2" }) {
            DtoGroup group = new DtoGroup();
            group.setId(id);
            group.setAlias(id);
            group.setParentId(opRoot);
            groupService.create(group);
        }

        // Both ids are sent in one call; if "opx" were taken as an ancestor of "opx2" by its id
        // prefix, "opx2" would be skipped and the set below would hold only "opx".
        attach(type, "opx", "opx2");
        // Compared as sets because the order of the listing is not part of what this test checks.
        assertEquals(Set.of("opx", "opx2"), new HashSet<>(opGroups(type)));
    }

    /**
     * Joins the ids into a JSON array text, e.g. groups "a" and "b" give ["a","b"]; a 200 answer
     * is required.
     */
    private void attach(String type, String... groups) throws Exception {
        perform(call(HttpMethod.POST, "/processType/{id}/opGroup", type).contentType(MediaType.APPLICATION_JSON)
                .content("[\"" + String.join("\",\"", groups) + "\"]")).andExpect(status().isOk());
    }

    /**
     * Returns the attached group ids in answer order, which the single-element List.of comparisons
     * above depend on.
     */
    private List<String> opGroups(String type) throws Exception {
        return ids(json(call(HttpMethod.GET, "/processType/{id}/opGroup/list", type)));
    }

    /**
     * Sets only the alias in the JSON body, the one field the create and rename calls here send.
     */
    private MockHttpServletRequestBuilder body(MockHttpServletRequestBuilder builder, String alias) {
        return builder.contentType(MediaType.APPLICATION_JSON).content("{\"alias\":\"" + alias + "\"}");
    }

    /**
     * Business errors from these controllers come back as HTTP 500 with the text in the message
     * field.
     */
    private void fails(MockHttpServletRequestBuilder builder, String message) throws Exception {
        perform(builder).andExpect(status().isInternalServerError()).andExpect(jsonPath("$.message").value(message));
    }

    /**
     * Each array element must be an object with an id; otherwise Gson throws and the test fails
     * with that error.
     */
    private static List<String> ids(JsonElement list) {
        List<String> result = new LinkedList<>();
        for (JsonElement e : list.getAsJsonArray()) {
            result.add(e.getAsJsonObject().get("id").getAsString());
        }
        return result;
    }

    /**
     * Returns the id of the first element whose alias matches; an AssertionError with the whole
     * list fails the test when none does.
     */
    private static String byAlias(JsonElement list, String alias) {
        for (JsonElement e : list.getAsJsonArray()) {
            if (alias.equals(e.getAsJsonObject().get("alias").getAsString())) {
                return e.getAsJsonObject().get("id").getAsString();
            }
        }
        throw new AssertionError(alias + " not in " + list);
    }
}
