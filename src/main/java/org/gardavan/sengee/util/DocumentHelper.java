package org.gardavan.sengee.util;

import org.apache.commons.lang3.StringUtils;

public abstract class DocumentHelper {
    public static final String DOC_PROTO = "doc://";
    public static final String DOC_URL_PATTERN = "doc://%s/%s/%s.%s";
    public static final String DOC_URL_SIMPLE_PATTERN = "doc://%s/%s/%s";

    public static String buildDocumentUrl(String ownerId, String relationType,
            String documentName, String extendName) {
        if (!StringUtils.isEmpty(extendName)) {
            return String.format(DOC_URL_PATTERN, ownerId, relationType,
                    documentName, extendName);
        } else {
            return String.format(DOC_URL_SIMPLE_PATTERN, ownerId, relationType,
                    documentName);
        }
    }

    public static String[] parseDocumentUrl(String documentUrl) {
        String partUrl = documentUrl.substring(DOC_PROTO.length());
        return partUrl.split("/");
    }
}
