/*
 * Tests GET /toox/invoke, which runs a tool function named by the function parameter with its
 * arguments given as the JSON string jsonParam.
 */
package org.gardavan.sengee.operator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.gardavan.sengee.AbstractSengeeTest;
import org.junit.Test;
import org.springframework.http.HttpMethod;

import com.google.gson.JsonObject;

/**
 * Job 56: GET /toox/invoke calls a tool function by name.
 */
public class TooxTest extends AbstractSengeeTest {

    /**
     * Calls the endpoint and parses the body as a JSON object, which is the form error responses
     * take.
     */
    private JsonObject invoke(String function, String jsonParam) throws Exception {
        return json(call(HttpMethod.GET, "/toox/invoke").param("function", function).param("jsonParam", jsonParam))
                .getAsJsonObject();
    }

    @Test
    public void invokesAToolFunctionByName() throws Exception {
        // The result is written as a JSON string, quotes included. x is replaced by 1, while ${y},
        // which has no value, stays as it is.
        assertEquals("\"a 1 and ${y}\"", perform(call(HttpMethod.GET, "/toox/invoke").param("function", "resolvePlaceholders")
                .param("jsonParam", "{\"text\":\"a ${x} and ${y}\",\"values\":{\"x\":1}}"))
                .andReturn().getResponse().getContentAsString());
    }

    @Test
    public void unknownFunctionsAndBadParametersAreErrors() throws Exception {
        JsonObject unknown = invoke("noSuchFunction", "{}");
        assertEquals(500, unknown.get("code").getAsInt());
        assertTrue(unknown.get("message").getAsString(), unknown.get("message").getAsString().contains("noSuchFunction"));
        // Arguments of the wrong JSON shape are errors: an array, or an object without the
        // expected fields.
        assertEquals(500, invoke("getPlaceholders", "[1]").get("code").getAsInt());
        assertEquals(500, invoke("getPlaceholders", "{}").get("code").getAsInt());
    }
}
