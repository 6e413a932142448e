/*
 * Declares prompt template operations under a group id: paged listing, lookup by a parameter map,
 * create, update, get, batch delete and paged search with a DtoPromptRequestObject. Data is
 * imported from an InputStream, which may throw IOException, while export returns a String for a
 * list of ids.
 */
package org.gardavan.sengee.service;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.gardavan.sengee.dto.DtoPromptRequestObject;
import org.gardavan.sengee.dto.DtoPromptTemplateEntry;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;

public interface PromptService {

    Page<DtoPromptTemplateEntry> list(String groupId, PageRequest pageable);

    List<DtoPromptTemplateEntry> getPromptTemplatesByParams(Map<String, Object> params);

    void importData(String groupId, InputStream inputStream, String userId) throws IOException;

    DtoPromptTemplateEntry create(String groupId, DtoPromptTemplateEntry entry);

    DtoPromptTemplateEntry update(DtoPromptTemplateEntry entry);

    DtoPromptTemplateEntry get(String id);

    void delete(List<String> ids);

    Page<DtoPromptTemplateEntry> search(PageRequest pageRequest, DtoPromptRequestObject requestObject);

    /**
     * Overloads list: given ids it returns a plain List, while the group id form takes a
     * PageRequest and returns a Page.
     */
    List<DtoPromptTemplateEntry> list(List<String> ids);

    String export(List<String> ids);
}
