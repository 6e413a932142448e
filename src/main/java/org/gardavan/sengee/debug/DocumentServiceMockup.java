/*
 * Keeps documents in memory: docMap maps each id to a name and byte array pair, and relationMap
 * maps an owner and relation type key to the ids added for it. getDocument reads bytes from docMap
 * by id, and getDocumentIds reads the id lists from relationMap.
 */
package org.gardavan.sengee.debug;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javafx.util.Pair;

import org.gardavan.sengee.service.DocumentService;
import org.gardavan.util.bizo.UUIDUtils;

public class DocumentServiceMockup implements DocumentService {

	protected Map<String, Pair<String, byte[]>> docMap = new HashMap<String, Pair<String, byte[]>>();
	protected Map<String, List<String>> relationMap = new HashMap<String, List<String>>();

	@Override
	public String addDocument(String docName, String extendName, byte[] data) {
		String uuid = UUIDUtils.compressedUUID();
		docMap.put(uuid, new Pair<String, byte[]>(docName, data));
		return uuid;
	}

	/**
	 * Uses the caller's id as both key and name, replacing any entry already stored under it.
	 */
	public String addDocument(String uuid, byte[] data) {
		docMap.put(uuid, new Pair<String, byte[]>(uuid, data));
		return uuid;
	}

	@Override
	public String addDocument(String docName, String extendName, String ownerId,
			String relationType, byte[] data) {
		String uuid = addDocument(docName, extendName, data);

		// The key joins owner and relation type with a dot, e.g. "o1" and "report" give
		// "o1.report"; getDocumentIds rebuilds it the same way.
		String key = String.format("%s.%s", ownerId, relationType);
		List<String> uuids = relationMap.get(key);
		if (uuids == null) {
			uuids = new LinkedList<String>();
			relationMap.put(key, uuids);
		}
		uuids.add(uuid);
		return uuid;
	}

	@Override
	public List<String> getDocumentIds(String ownerId, String relationType) {
		String key = String.format("%s.%s", ownerId, relationType);
		// Null when nothing was added for the key; otherwise the stored list itself, not a copy.
		return relationMap.get(key);

	}

	@Override
	public byte[] getDocument(String documentId) {
		Pair<String, byte[]> docPair = docMap.get(documentId);
		if (docPair == null) {
			return null;
		}
		return docPair.getValue();
	}

	@Override
	public byte[] getDocument(String ownerId, String relationType,
			String docName) {
		return new byte[0];
	}

}
