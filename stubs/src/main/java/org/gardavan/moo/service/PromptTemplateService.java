/* Stand-in for the org.gardavan.moo library (absent, not served by any registry): prompt templates offered to the cluster;
   the server implements it (PromptManager). */
package org.gardavan.moo.service;

import org.gardavan.moo.opa.PromptTemplateEntry;

public interface PromptTemplateService {

    /**
     * Returns the id under which getPromptTemplate finds the entry.
     */
    String addPromptTemplate(String groupId, PromptTemplateEntry promptTemplateEntry);

    PromptTemplateEntry getPromptTemplate(String id);
}
