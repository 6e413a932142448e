/*
 * Base for integration tests: Spring Boot starts the full application under the "test" profile on
 * a random port and injects MockMvc. Subclasses build a request with call, which adds the space
 * and language headers. They then either run it with perform to assert on status and body, or run
 * it with json to get the parsed body.
 */
package org.gardavan.sengee;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.request;

import java.nio.charset.StandardCharsets;

import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.http.HttpMethod;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * The whole server on an in-memory H2 and a free port (one context shared by every test class),
 * called through its REST paths as a client of space "201" would.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
@ActiveProfiles("test")
public abstract class AbstractSengeeTest {
    /**
     * Sent as the Resource-Space header on every request built by call; subclasses compare
     * returned resourceSpace values against it.
     */
    protected static final String SPACE = "201";

    @Autowired
    protected MockMvc mockMvc;

    /**
     * The uri may hold {placeholders}, filled in order from vars, e.g. call(GET, "/svcSets/{id}",
     * id) puts id into the path.
     */
    protected MockHttpServletRequestBuilder call(HttpMethod method, String uri, Object... vars) {
        return request(method, uri, vars).header("Resource-Space", SPACE).header("I18N", "en");
    }

    protected ResultActions perform(MockHttpServletRequestBuilder builder) throws Exception {
        return mockMvc.perform(builder);
    }

    /**
     * Decodes the body as UTF-8 whatever the response declares, then parses it with Gson. The
     * status is not checked, so an error body is parsed too, and a body that is not JSON makes the
     * parse throw.
     */
    protected JsonElement json(MockHttpServletRequestBuilder builder) throws Exception {
        String body = mockMvc.perform(builder).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        return JsonParser.parseString(body);
    }
}
