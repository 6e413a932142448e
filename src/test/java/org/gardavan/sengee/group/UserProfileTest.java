/*
 * Checks the default job group kept for a user group, chosen by the User-Group header that the as
 * helper adds. Setting a group stores a GROUP-scope profile that later sets update in place, and
 * reading it answers the stored group id in a value field. Validation falls back to the job root
 * group of the space when nothing is stored and fails when the stored group matches no permitted
 * group. fails expects a 500 answer with an exact message.
 */
package org.gardavan.sengee.group;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.UUID;

import org.gardavan.sengee.AbstractSengeeTest;
import org.junit.Test;
import org.springframework.http.HttpMethod;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.google.gson.JsonObject;

/**
 * Job 51: the default job group of a user group (User-Group header).
 */
public class UserProfileTest extends AbstractSengeeTest {

    @Test
    public void keepsTheDefaultJobGroupOfAUserGroup() throws Exception {
        // A random user group ensures that no profile exists yet.
        String userGroup = "ug-" + UUID.randomUUID();
        // An empty body, not an error, is the answer for a user group with nothing stored.
        perform(as(userGroup, call(HttpMethod.GET, "/prf/group"))).andExpect(status().isOk()).andExpect(content().string(""));

        JsonObject set = json(as(userGroup, call(HttpMethod.POST, "/prf/group").param("groupId", "101002_201"))).getAsJsonObject();
        assertEquals("GROUP", set.get("profileScope").getAsString());
        JsonObject reset = json(as(userGroup, call(HttpMethod.POST, "/prf/group").param("groupId", "101001_201"))).getAsJsonObject();
        // The same id on both answers shows that the second POST updated the stored profile
        // instead of adding one.
        assertEquals(set.get("id"), reset.get("id"));
        assertEquals("101001_201", value(as(userGroup, call(HttpMethod.GET, "/prf/group"))));
        // A different user group sees none of it.
        perform(as("ug-" + UUID.randomUUID(), call(HttpMethod.GET, "/prf/group"))).andExpect(content().string(""));
    }

    @Test
    public void validatesTheDefaultJobGroupAgainstPermissions() throws Exception {
        String userGroup = "ug-" + UUID.randomUUID();
        // none set: the job root group of the space is taken
        String jobRoot = json(call(HttpMethod.GET, "/group/root").param("groupType", "/JobGrp")).getAsJsonArray().get(0)
                .getAsJsonObject().get("id").getAsString();
        // With nothing stored, validation answers the job root.
        assertEquals(jobRoot, value(as(userGroup, call(HttpMethod.POST, "/prf/group/validate"))));
        // After validation a GET answers the same root, whereas an untouched user group answers an
        // empty body in the test above.
        assertEquals(jobRoot, value(as(userGroup, call(HttpMethod.GET, "/prf/group"))));

        // Storing "101001_201" succeeds; only the following validation rejects it.
        perform(as(userGroup, call(HttpMethod.POST, "/prf/group").param("groupId", "101001_201")));
        fails(as(userGroup, call(HttpMethod.POST, "/prf/group/validate")),
                "The assign debug job group does not match any group in permissions");
        // The space "nospace" is set through request() with no other headers, so no job root group
        // can be found there.
        fails(as("ug-" + UUID.randomUUID(), request(HttpMethod.POST, "/prf/group/validate").header("Resource-Space", "nospace")),
                "cant not confirm job root group");
    }

    /**
     * Adds the header to the given builder and returns that same builder, so it can wrap any call.
     */
    private MockHttpServletRequestBuilder as(String userGroup, MockHttpServletRequestBuilder builder) {
        return builder.header("User-Group", userGroup);
    }

    private String value(MockHttpServletRequestBuilder builder) throws Exception {
        // Expects a JSON object answer carrying the group id under value.
        return json(builder).getAsJsonObject().get("value").getAsString();
    }

    private void fails(MockHttpServletRequestBuilder builder, String message) throws Exception {
        perform(builder).andExpect(status().isInternalServerError()).andExpect(jsonPath("$.message").value(message));
    }
}
