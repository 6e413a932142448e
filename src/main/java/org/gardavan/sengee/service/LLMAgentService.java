/*
 * Declares operations on LLM agent template entries kept under a group id: paged listing, lookup
 * by a parameter map, create, update, get, batch delete and paged search with a
 * DtoAgentRequestObject. Templates move in and out as streams: import reads an InputStream and may
 * throw IOException, and export returns an InputStream for one id.
 */
package org.gardavan.sengee.service;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.gardavan.sengee.dto.DtoAgentRequestObject;
import org.gardavan.sengee.dto.DtoLLMAgentTemplateEntry;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;

public interface LLMAgentService {
    Page<DtoLLMAgentTemplateEntry> list(String groupId, PageRequest pageable);

    List<DtoLLMAgentTemplateEntry> getAgentTemplatesByParams(Map<String,Object> params);

    void importLLMAgentTemplate(String groupId, InputStream inputStream, String userId) throws IOException;

    InputStream exportLLMAgentTemplate(String id);

    DtoLLMAgentTemplateEntry create(String groupId, DtoLLMAgentTemplateEntry entry);

    DtoLLMAgentTemplateEntry update(DtoLLMAgentTemplateEntry entry);

    DtoLLMAgentTemplateEntry get(String id);

    void delete(List<String> ids);

    Page<DtoLLMAgentTemplateEntry> search(PageRequest pageRequest, DtoAgentRequestObject agentRequestObject);
}
