/*
 * Stores and fetches binary documents through DocumentRepository as upserts. Each addDocument
 * first looks for a document with the same owner, name and relation type; on a match it overwrites
 * the extension name and bytes, so the id stays the same, and otherwise it creates a new one.
 * Reads return the raw bytes and throw IllegalArgumentException when nothing is found.
 */
package org.gardavan.sengee.service.impl;

import java.util.List;

import org.gardavan.sengee.domain.svc.GeeDocument;
import org.gardavan.sengee.repository.DocumentRepository;
import org.gardavan.sengee.service.DocumentService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(rollbackFor = Throwable.class)
public class DocumentManager implements DocumentService {

    @Autowired
    protected DocumentRepository documentRepository;

    @Override
    public String addDocument(String docName,
                              String extendName,
                              byte[] data) {
        // Passes null for owner and relation type, and a new document here is created without
        // either, so this variant addresses documents by name alone.
        GeeDocument geeDocument = documentRepository
                .findByOwnerIdAndNameAndType(null, docName, null);
        if (geeDocument == null) {
            geeDocument = new GeeDocument();
            geeDocument.setName(docName);
        }
        geeDocument.setExtendName(extendName);
        geeDocument.setData(data);
        // The returned id is read from the entity that saveAndFlush hands back, so a newly created
        // document yields the id it was stored under.
        geeDocument = documentRepository.saveAndFlush(geeDocument);
        return geeDocument.getId();
    }

    @Override
    public String addDocument(String docName,
                              String extendName,
                              String ownerId,
                              String relationType,
                              byte[] data) {
        GeeDocument geeDocument = documentRepository
                .findByOwnerIdAndNameAndType(ownerId, docName, relationType);
        // Owner and relation type are set only on creation, because an existing match already
        // carries the same values it was looked up by.
        if (geeDocument == null) {
            geeDocument = new GeeDocument();
            geeDocument.setName(docName);
            geeDocument.setOwnerId(ownerId);
            geeDocument.setRelatedType(relationType);
        }
        geeDocument.setExtendName(extendName);
        geeDocument.setData(data);
        geeDocument = documentRepository.saveAndFlush(geeDocument);
        return geeDocument.getId();
    }

    @Override
    public List<String> getDocumentIds(String ownerId, String relationType) {
        // Owner and relation type go straight to the repository; an unknown owner raises no
        // exception here.
        return documentRepository.findNamesByOwnerId(ownerId, relationType);
    }

    @Override
    public byte[] getDocument(String documentId) {
        // A missing id becomes IllegalArgumentException rather than a null return.
        GeeDocument geeDocument = documentRepository.findById(documentId).orElse(null);
        if (geeDocument != null) {
            return geeDocument.getData();
        }
        throw new IllegalArgumentException(
                String.format("There is no document has id '%s'!", documentId));
    }

    @Override
    public byte[] getDocument(String ownerId, String relationType,
                              String docName) {
        GeeDocument geeDocument = documentRepository
                .findByOwnerIdAndNameAndType(ownerId, docName, relationType);
        if (geeDocument != null) {
            return geeDocument.getData();
        }
        throw new IllegalArgumentException(String.format(
                "There is no document has ownerId='%s' relationType='%s' docName='%s'!",
                ownerId, relationType, docName));
    }
}
