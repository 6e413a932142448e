/*
 * Exercises the prompt template endpoints under /prompt and the cluster service that engine nodes
 * use for prompts. Each test builds a unique model name from System.nanoTime() and searches by it,
 * so results count only the templates the test created. Templates go in as JSON through create, as
 * CSV through importCsv, or through the PromptTemplateService found by the node manager. They are
 * read back through search or through that service's by-parameters lookup. searchEntries holds the
 * shared search call; search and ids reduce its results to id lists.
 */
package org.gardavan.sengee.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.gardavan.moo.domain.PromptTemplateType;
import org.gardavan.moo.opa.PromptTemplateEntry;
import org.gardavan.moo.service.PromptTemplateService;
import org.gardavan.morten.node.mgmt.MortenJpaNodeManager;
import org.gardavan.sengee.AbstractSengeeTest;
import org.gardavan.sengee.dto.DtoPromptTemplateEntry;
import org.gardavan.sengee.service.PromptService;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Job 48: prompt templates kept, searched, exported and imported as CSV; job 61: the prompt
 * templates that engine nodes add and read through the cluster, and look up by parameters.
 */
public class PromptTest extends AbstractSengeeTest {
    /**
     * Group id used for every prompt created, imported, listed or added here.
     */
    static final String PROMPT_GROUP = "101006_201";

    @Autowired
    protected MortenJpaNodeManager mortenJpaNodeManager;

    @Test
    public void keepsSearchesAndExportsPrompts() throws Exception {
        String model = "model" + System.nanoTime();
        // Two prompts share the model but differ in language and type, which gives the filters
        // below one match each.
        String id = create("summary", "en", model, "COMPLEX", "Sum up {text}").get("id").getAsString();
        create("resume", "fr", model, "SIMPLE", "Resume {text}");
        assertTrue(ids(call(HttpMethod.GET, "/prompt/list").param("groupId", PROMPT_GROUP)
                .param("pageSize", "1000")).contains(id));

        JsonObject updated = json(call(HttpMethod.PUT, "/prompt/{id}", id).contentType(MediaType.APPLICATION_JSON)
                .content(prompt("summary", "en", model, "COMPLEX", "Sum up {text} briefly"))).getAsJsonObject();
        assertEquals("Sum up {text} briefly", updated.get("promptTemplate").getAsString());

        // the keyword matches name, template or model; languages and types narrow it
        assertEquals(2, search(model, null, null).size());
        // A language list may name languages with no prompts; "de" adds nothing, so only the "en"
        // prompt is found.
        assertEquals(List.of(id), search(model, "en,de", null));
        assertEquals(List.of(id), search(model, null, "COMPLEX,AGENT"));
        // "briefly" occurs only in the updated template text.
        assertEquals(List.of(id), search("briefly", null, null));

        String csv = perform(call(HttpMethod.GET, "/prompt/export").param("ids", id)).andReturn().getResponse()
                .getContentAsString(StandardCharsets.UTF_8);
        // The export is one unheaded line per prompt with every field quoted: type, name,
        // language, model, model family, template.
        assertEquals("\"COMPLEX\",\"summary\",\"en\",\"" + model + "\",\"fam\",\"Sum up {text} briefly\"", csv);

        perform(call(HttpMethod.DELETE, "/prompt").contentType(MediaType.APPLICATION_JSON).content("[\"" + id + "\"]"));
        assertEquals(1, search(model, null, null).size());
    }

    @Test
    public void importsPromptsFromCsv() throws Exception {
        String model = "model" + System.nanoTime();
        // The first row escapes quotes by doubling them and keeps a comma inside quotes; the
        // second has an empty type; the third has too few fields.
        String csv = "COMPLEX,a,en," + model + ",fam,\"Say \"\"hi\"\", {name}\"\n"
                + ",b,en," + model + ",fam,Plain\n"
                + "too,short\n";
        importCsv(csv);
        List<JsonObject> imported = searchEntries(model, null, null);
        // The short row is skipped, so two of the three lines are imported.
        assertEquals(2, imported.size());
        Map<String, String> templates = new HashMap<>();
        Map<String, String> types = new HashMap<>();
        for (JsonObject entry : imported) {
            templates.put(entry.get("name").getAsString(), entry.get("promptTemplate").getAsString());
            types.put(entry.get("name").getAsString(), entry.get("promptTemplateType").getAsString());
        }
        assertEquals("Say \"hi\", {name}", templates.get("a"));
        // An empty type column is stored as SIMPLE.
        assertEquals("SIMPLE", types.get("b"));

        // an unknown type fails the whole file
        String other = "model" + System.nanoTime();
        // CHAT is not an accepted type, so the import answers with code 500, and the valid first
        // row is not kept either.
        assertEquals(500, importCsv("SIMPLE,c,en," + other + ",fam,x\nCHAT,d,en," + other + ",fam,y\n")
                .get("code").getAsInt());
        assertEquals(0, search(other, null, null).size());
    }

    @Test
    public void engineNodesAddReadAndLookUpPrompts() throws Exception {
        PromptTemplateService service = (PromptTemplateService) mortenJpaNodeManager
                .lookup(PromptTemplateService.class);
        String model = "model" + System.nanoTime();
        PromptTemplateEntry entry = new PromptTemplateEntry();
        entry.setName("engine");
        entry.setLang("zh");
        entry.setModel(model);
        entry.setModelFamily("fam");
        entry.setPromptTemplateType(PromptTemplateType.AGENT);
        entry.setPromptTemplate("你好 {name}");
        // The service adds the entry to the group and returns its id, which the HTTP search then
        // finds.
        String id = service.addPromptTemplate(PROMPT_GROUP, entry);
        PromptTemplateEntry read = service.getPromptTemplate(id);
        assertEquals("你好 {name}", read.getPromptTemplate());
        assertEquals(PromptTemplateType.AGENT, read.getPromptTemplateType());
        assertEquals(List.of(id), search(model, null, null));

        // the by-parameters lookup of the same cluster service
        entry.setLang("en");
        service.addPromptTemplate(PROMPT_GROUP, entry);
        Map<String, Object> params = new HashMap<>();
        params.put("model", model);
        params.put("lang", "zh");
        // The service is cast to PromptService for the parameter lookup, so one object serves both
        // interfaces.
        List<DtoPromptTemplateEntry> found = ((PromptService) service).getPromptTemplatesByParams(params);
        assertEquals(1, found.size());
        assertEquals(id, found.get(0).getId());
        params.remove("lang");
        // Without lang, model alone matches both the "zh" and the "en" template.
        assertEquals(2, ((PromptService) service).getPromptTemplatesByParams(params).size());
    }

    /**
     * POSTs the prompt JSON into PROMPT_GROUP and returns the stored prompt from the response.
     */
    protected JsonObject create(String name, String lang, String model, String type, String template)
            throws Exception {
        return json(call(HttpMethod.POST, "/prompt").param("groupId", PROMPT_GROUP)
                .contentType(MediaType.APPLICATION_JSON).content(prompt(name, lang, model, type, template)))
                .getAsJsonObject();
    }

    /**
     * Builds the request body from the given fields, always with the model family "fam".
     */
    static String prompt(String name, String lang, String model, String type, String template) {
        JsonObject prompt = new JsonObject();
        prompt.addProperty("name", name);
        prompt.addProperty("lang", lang);
        prompt.addProperty("model", model);
        prompt.addProperty("modelFamily", "fam");
        prompt.addProperty("promptTemplateType", type);
        prompt.addProperty("promptTemplate", template);
        return prompt.toString();
    }

    /**
     * Uploads the CSV as a multipart file with the space and language headers and returns the
     * response object, or an empty object when the body is not a JSON object.
     */
    protected JsonObject importCsv(String csv) throws Exception {
        JsonElement response = json(multipart("/prompt/import").file(new MockMultipartFile("file", "prompts.csv",
                "text/csv", csv.getBytes(StandardCharsets.UTF_8))).param("groupId", PROMPT_GROUP)
                .header("Resource-Space", SPACE).header("I18N", "en"));
        return response.isJsonObject() ? response.getAsJsonObject() : new JsonObject();
    }

    /**
     * Gives only the ids of the search hits, in response order, for comparison with List.of.
     */
    protected List<String> search(String keyword, String langs, String types) throws Exception {
        List<String> ids = new ArrayList<>();
        for (JsonObject entry : searchEntries(keyword, langs, types)) {
            ids.add(entry.get("id").getAsString());
        }
        return ids;
    }

    /**
     * Searches by keyword and adds the langs and types filters only when they are not null, so
     * null means no filter on that field.
     */
    protected List<JsonObject> searchEntries(String keyword, String langs, String types) throws Exception {
        MockHttpServletRequestBuilder builder = call(HttpMethod.GET, "/prompt/search").param("keyword", keyword);
        if (langs != null) {
            builder.param("langs", langs);
        }
        if (types != null) {
            builder.param("types", types);
        }
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : json(builder).getAsJsonObject().getAsJsonArray("content")) {
            result.add(e.getAsJsonObject());
        }
        return result;
    }

    /**
     * Collects the ids from the "content" array of any paged list or search response.
     */
    protected List<String> ids(MockHttpServletRequestBuilder builder) throws Exception {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : json(builder).getAsJsonObject().getAsJsonArray("content")) {
            ids.add(e.getAsJsonObject().get("id").getAsString());
        }
        return ids;
    }
}
