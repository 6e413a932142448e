/* Stand-in for the org.gardavan.moo library (absent, not served by any registry): LLM agent templates offered to the cluster;
   the server implements it (LLMAgentTemplateManager). */
package org.gardavan.moo.service;

import org.gardavan.moo.opa.LLMAgentTemplateEntry;

public interface LLMAgentTemplateService {

    LLMAgentTemplateEntry getLLMAgentTemplate(String id);
}
