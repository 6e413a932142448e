/*
 * Exercises the LLM agent template endpoints under /lla and the cluster-side template service.
 * Each test first builds a model name from System.nanoTime(), so searches by that model only find
 * the templates the test itself created. Templates are created over HTTP and then read back either
 * over HTTP or through the service that the node manager returns for LLMAgentTemplateService. The
 * static agent builder supplies the request body, and the ids helpers pull identifiers out of the
 * paged "content" arrays that list and search responses carry.
 */
package org.gardavan.sengee.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.gardavan.moo.opa.LLMAgentTemplateEntry;
import org.gardavan.moo.service.LLMAgentTemplateService;
import org.gardavan.morten.node.mgmt.MortenJpaNodeManager;
import org.gardavan.sengee.AbstractSengeeTest;
import org.gardavan.sengee.dto.DtoLLMAgentTemplateEntry;
import org.gardavan.sengee.service.LLMAgentService;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Job 49: LLM agent templates kept, searched and imported; job 61: the agent templates that engine
 * nodes read through the cluster and look up by parameters.
 */
public class LLMAgentTest extends AbstractSengeeTest {
    /**
     * Group id passed as groupId when creating and listing agents in every test here.
     */
    static final String AGENT_GROUP = "101009_201";

    /**
     * Gives access to cluster services by interface, used to reach the template service the way
     * engine nodes do.
     */
    @Autowired
    protected MortenJpaNodeManager mortenJpaNodeManager;

    @Test
    public void keepsAndSearchesAgentTemplates() throws Exception {
        String model = "model" + System.nanoTime();
        // The body sets only an alias, yet the read below finds "planner" under name, so the alias
        // becomes the stored name.
        JsonObject created = json(call(HttpMethod.POST, "/lla").param("groupId", AGENT_GROUP)
                .contentType(MediaType.APPLICATION_JSON).content(agent("planner", "en", model))).getAsJsonObject();
        String id = created.get("id").getAsString();
        JsonObject read = json(call(HttpMethod.GET, "/lla/{id}", id)).getAsJsonObject();
        assertEquals("planner", read.get("name").getAsString());
        assertEquals("Plan the trip", read.getAsJsonArray("llmMessages").get(0).getAsJsonObject().get("content")
                .getAsString());
        assertEquals("search", read.getAsJsonArray("toolEntries").get(0).getAsJsonObject().get("name").getAsString());
        // A page size of 1000 keeps the new template on the first page even when the group already
        // holds many.
        assertTrue(ids(call(HttpMethod.GET, "/lla/list").param("groupId", AGENT_GROUP).param("pageSize", "1000"))
                .contains(id));

        // Moving the template from "en" to "fr" lets the two searches below show that the langs
        // filter applies to the updated language.
        JsonObject updated = json(call(HttpMethod.PUT, "/lla/{id}", id).contentType(MediaType.APPLICATION_JSON)
                .content(agent("booker", "fr", model))).getAsJsonObject();
        assertEquals("booker", updated.get("name").getAsString());
        assertEquals(List.of(id), ids(search(model).param("langs", "fr")));
        assertTrue(ids(search(model).param("langs", "en")).isEmpty());
        assertTrue(ids(search("booker").param("groupId", AGENT_GROUP).param("pageSize", "1000")).contains(id));

        // an agent needs an alias
        assertEquals(500, json(call(HttpMethod.POST, "/lla").param("groupId", AGENT_GROUP)
                .contentType(MediaType.APPLICATION_JSON).content(agent(" ", "en", model))).getAsJsonObject()
                .get("code").getAsInt());

        // DELETE takes a JSON array of ids, here a one-element array built by hand.
        perform(call(HttpMethod.DELETE, "/lla").contentType(MediaType.APPLICATION_JSON).content("[\"" + id + "\"]"));
        // A deleted template reads back as JSON null rather than as an error body.
        assertTrue(json(call(HttpMethod.GET, "/lla/{id}", id)).isJsonNull());
        assertEquals(5, json(call(HttpMethod.GET, "/lla/mimeTypes")).getAsJsonArray().size());
    }

    @Test
    public void importsAnExportedAgentTemplate() throws Exception {
        String model = "model" + System.nanoTime();
        JsonObject exported = new JsonObject();
        exported.addProperty("name", "imported");
        exported.addProperty("alias", "imported");
        exported.addProperty("lang", "en");
        exported.addProperty("model", model);
        exported.addProperty("agentRole", "planner");
        exported.addProperty("appContext", "[{\"role\":\"system\",\"content\":\"Plan\"}]");
        exported.addProperty("toolContext", "[]");
        perform(multipart("/lla/import").file(new MockMultipartFile("file", "agent.json", "application/json",
                exported.toString().getBytes(StandardCharsets.UTF_8))).param("groupId", AGENT_GROUP)
                .header("Resource-Space", SPACE).header("I18N", "en"));
        // Exactly one hit is expected because the model name is unique to this run.
        JsonArray found = json(search(model)).getAsJsonObject().getAsJsonArray("content");
        assertEquals(1, found.size());
        JsonObject agent = found.get(0).getAsJsonObject();
        assertEquals("planner", agent.get("agentRole").getAsString());
        // The system role comes from the appContext string, so the import parses that text into
        // llmMessages.
        assertEquals("system", agent.getAsJsonArray("llmMessages").get(0).getAsJsonObject().get("role").getAsString());
    }

    @Test
    public void engineNodesReadAndLookUpAgentTemplates() throws Exception {
        String model = "model" + System.nanoTime();
        // Two templates share the model and differ only in language, which gives the parameter
        // lookup below one match by language and two without it.
        String en = json(call(HttpMethod.POST, "/lla").param("groupId", AGENT_GROUP)
                .contentType(MediaType.APPLICATION_JSON).content(agent("planner", "en", model))).getAsJsonObject()
                .get("id").getAsString();
        json(call(HttpMethod.POST, "/lla").param("groupId", AGENT_GROUP).contentType(MediaType.APPLICATION_JSON)
                .content(agent("planner", "zh", model)));

        // The object found for LLMAgentTemplateService is cast to LLMAgentService further down, so
        // one object serves both the single lookup and the by-parameters lookup.
        LLMAgentTemplateService service = (LLMAgentTemplateService) mortenJpaNodeManager
                .lookup(LLMAgentTemplateService.class);
        LLMAgentTemplateEntry entry = service.getLLMAgentTemplate(en);
        assertEquals("planner", entry.getName());
        assertEquals("travel agent", entry.getAgentRole());
        // The body from agent() sets no user role, so "user" is the value the service fills in.
        assertEquals("user", entry.getUserRole());
        // An unknown id gives null, not an exception.
        assertNull(service.getLLMAgentTemplate("nosuchagent"));

        // the by-parameters lookup of the same cluster service
        Map<String, Object> params = new HashMap<>();
        params.put("model", model);
        params.put("lang", "en");
        assertEquals(List.of(en), agentIds(((LLMAgentService) service).getAgentTemplatesByParams(params)));
        // Without lang the lookup matches on model alone, so both the "en" and the "zh" template
        // come back.
        params.remove("lang");
        assertEquals(2, ((LLMAgentService) service).getAgentTemplatesByParams(params).size());
    }

    /**
     * Builds the JSON body for create and update: the alias, language and model from the caller, a
     * fixed agent role, one system message "Plan the trip" and one tool named "search".
     */
    static String agent(String alias, String lang, String model) {
        JsonObject agent = new JsonObject();
        agent.addProperty("alias", alias);
        agent.addProperty("lang", lang);
        agent.addProperty("model", model);
        agent.addProperty("agentRole", "travel agent");
        JsonObject message = new JsonObject();
        message.addProperty("role", "system");
        message.addProperty("content", "Plan the trip");
        JsonArray messages = new JsonArray();
        messages.add(message);
        agent.add("llmMessages", messages);
        JsonObject tool = new JsonObject();
        tool.addProperty("name", "search");
        tool.addProperty("alias", "Web search");
        JsonArray tools = new JsonArray();
        tools.add(tool);
        agent.add("toolEntries", tools);
        return agent.toString();
    }

    protected MockHttpServletRequestBuilder search(String keyword) {
        return call(HttpMethod.GET, "/lla/search").param("keyword", keyword);
    }

    /**
     * Runs the request and collects the id of each element of the "content" array, in response
     * order.
     */
    protected List<String> ids(MockHttpServletRequestBuilder builder) throws Exception {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : json(builder).getAsJsonObject().getAsJsonArray("content")) {
            ids.add(e.getAsJsonObject().get("id").getAsString());
        }
        return ids;
    }

    /**
     * Collects the ids of the entries the cluster service returns, keeping their order, for exact
     * comparison with List.of.
     */
    static List<String> agentIds(List<DtoLLMAgentTemplateEntry> entries) {
        List<String> ids = new ArrayList<>();
        entries.forEach(entry -> ids.add(entry.getId()));
        return ids;
    }
}
