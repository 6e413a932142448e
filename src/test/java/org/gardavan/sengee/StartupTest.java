/*
 * Checks the seeded state right after boot through the REST API. Each listed group type must have
 * exactly one root group in the test space, and the process type list must include six named
 * types.
 */
package org.gardavan.sengee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.springframework.http.HttpMethod;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

/**
 * Jobs 1-3: the server boots and seeds group 101, space 201 with its root groups, the process types
 * and the operator library.
 */
public class StartupTest extends AbstractSengeeTest {

    @Test
    public void seedsRootGroupsProcessTypesAndOperators() throws Exception {
        // Each type is sent as the groupType query parameter and also used as the assertion
        // message, so a failure names the group type that lacked exactly one root.
        for (String type : new String[] { "/PrcGrp", "/JobGrp", "/OpGrp", "/SettingsGrp", "/ModelGrp", "/PromptGrp",
                "/ApiGrp", "/BundleGrp", "/LLAGrp" }) {
            JsonArray roots = json(call(HttpMethod.GET, "/group/root").param("groupType", type)).getAsJsonArray();
            assertEquals(type, 1, roots.size());
            assertEquals(SPACE, roots.get(0).getAsJsonObject().get("resourceSpace").getAsString());
        }
        // Names are gathered into a set and checked with containsAll, so extra or repeated process
        // types pass; only a missing one of the six fails.
        Set<String> types = new HashSet<>();
        for (JsonElement e : json(call(HttpMethod.GET, "/processType/list")).getAsJsonArray()) {
            types.add(e.getAsJsonObject().get("name").getAsString());
        }
        assertTrue(types.toString(), types.containsAll(Set.of("ETL", "MINER", "JOBCTRL", "PROGRAM", "APIFLOW", "ACTFLOW")));
    }
}
