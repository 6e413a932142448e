/*
 * Contract for storing a prompt template under a group id and later fetching it.
 */
package org.gardavan.sengee.service;

import org.gardavan.sengee.opa.PromptTemplateEntry;

public interface PromptTemplateService {

    String addPromptTemplate(String groupId, PromptTemplateEntry promptTemplateEntry);

    PromptTemplateEntry getPromptTemplate(String id);
}
