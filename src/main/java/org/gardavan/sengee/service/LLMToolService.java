/*
 * Declares lookups of LLMToolEntry objects, either by a single name or by an array of names.
 */
package org.gardavan.sengee.service;

import java.util.List;

import org.gardavan.sengee.opa.LLMToolEntry;

public interface LLMToolService {
    LLMToolEntry getTool(String toolName);

    List<LLMToolEntry> getTools(String[] toolNames);
}
