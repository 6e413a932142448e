/*
 * Contract for storing byte documents under a parent id, listing their ids by prefix, and reading
 * content by id or by parent, name and prefix.
 */
package org.gardavan.sengee.service;

import java.util.List;

public interface DocumentService
{
    String addDocument(String parentId, String name, byte[] content);

    String addDocument(String parentId, String name, String prefix,
            String suffix, byte[] content);

    List<String> getDocumentIds(String parentId, String prefix);

    byte[] getDocument(String documentId);

    byte[] getDocument(String parentId, String name, String prefix);
}
