/*
 * Keeps prompt templates in an in-memory HashMap keyed by group id; getPromptTemplate looks up the
 * same key addPromptTemplate stored under.
 */
package org.gardavan.sengee.debug;

import java.util.HashMap;
import java.util.Map;

import org.gardavan.sengee.opa.PromptTemplateEntry;
import org.gardavan.sengee.service.PromptTemplateService;

public class PromptTemplateServiceMockup implements PromptTemplateService {

    protected Map<String, PromptTemplateEntry> templateEntryMap;

    public PromptTemplateServiceMockup() {
        super();
        templateEntryMap = new HashMap<>();
    }

    @Override
    public String addPromptTemplate(String groupId, PromptTemplateEntry promptTemplateEntry) {
        // A repeated id overwrites the earlier entry.
        templateEntryMap.put(groupId, promptTemplateEntry);
        return groupId;
    }

    @Override
    public PromptTemplateEntry getPromptTemplate(String promptTemplateId) {
        // Returns null when nothing was stored under this id.
        return templateEntryMap.get(promptTemplateId);
    }
}
