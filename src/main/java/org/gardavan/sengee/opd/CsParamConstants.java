/*
 * Names the JSON parameter keys that the supporters in this package read from their parameter
 * maps, so client JSON and lookups share one spelling.
 */
package org.gardavan.sengee.opd;

/**
 * Being abstract, it cannot be instantiated directly; it holds only constants.
 */
public abstract class CsParamConstants {
    public static final String PARAM_STREAM_NAME = "streamName";
    public static final String PARAM_SQL = "sql";
    public static final String PARAM_DSL = "dsl";
    /**
     * Offset and size are read as Number values and converted with intValue by the supporters that
     * use them.
     */
    public static final String PARAM_OFFSET = "offset";
    public static final String PARAM_SIZE = "size";
    public static final String PARAM_CHARSET = "charset";
    public static final String PARAM_FROM_OP_ID = "fromOpId";
    public static final String PARAM_TO_OP_ID = "toOpId";
    public static final String PARAM_URL = "url";
    public static final String PARAM_UFL = "ufl";    
    public static final String PARAM_PATH = "path";
    public static final String PARAM_FILE_TYPE = "fileType";
    public static final String PARAM_CATALOG_NAME = "catalog";
    public static final String PARAM_SCHEMA_NAME = "schema";
    public static final String PARAM_PATTERN = "pattern";
    public static final String PARAM_PORT_NAME = "portName";
    /**
     * Page number and page size are read together into one page description when data objects are
     * listed.
     */
    public static final String PARAM_PAGE_NUMBER = "pageNo";
    public static final String PARAM_PAGE_SIZE = "pageSize";
    public static final String PARAM_X = "x";
    public static final String PARAM_Y = "y";
}
