/*
 * Holds the keys of localized error messages as string constants. Each value is an eight-digit
 * code with a ".msg" suffix, and every value is distinct. Related errors share a block of a
 * hundred codes, such as the 00000300s for process graphs and the 00000500s for operators. Keys of
 * this form are passed with message arguments to SengeeI18nFormater.format, as SengeeEngineFactory
 * does.
 */
package org.gardavan.sengee.exception;

/**
 * Declared abstract and holding only static constants, so its fields are read directly and it is
 * not instantiated.
 */
abstract public class SengeeExceptionConstants {

    //Exception class module exception その他
    public static final String ECM_PARAM_NULL = "00000001.msg";
    /**
     * The parameter keys run from 00000001 to 00000006 without gaps; the next group begins at
     * 00000011.
     */
    public static final String ECM_PARAM_EMPTY = "00000002.msg";
    public static final String ECM_PARAM_INVALID = "00000003.msg";
    public static final String ECM_PARAM_INVALID_FORMAT = "00000004.msg";
    public static final String ECM_PARAM_LENGTH_NOT_MATCH = "00000005.msg";
    public static final String ECM_PARAM_OUT_OF_LENGTH = "00000006.msg";

    //Exception class module exception file/stream
    public static final String ECM_STREAM_OPEN_FAILED = "00000011.msg";
    /**
     * File and stream keys occupy 00000011 through 00000020, leaving 00000007 to 00000010 unused
     * in this class.
     */
    public static final String ECM_STREAM_READ_FAILED = "00000012.msg";
    public static final String ECM_STREAM_WRITE_FAILED = "00000013.msg";
    public static final String ECM_STREAM_CLOSE_FAILED = "00000014.msg";
    public static final String ECM_FILE_OPEN_FAILED = "00000015.msg";
    public static final String ECM_FILE_READ_FAILED = "00000016.msg";
    public static final String ECM_FILE_WRITE_FAILED = "00000017.msg";
    public static final String ECM_FILE_CLOSE_FAILED = "00000018.msg";
    public static final String ECM_FILESYSTEM_OPEN_FAILED = "00000019.msg";
    public static final String ECM_FILESYSTEM_CLOSE_FAILED = "00000020.msg";

    //exception class module exception resource
    public static final String ECM_RESOURCE_NOT_EXISTED = "00000101.msg";
    /**
     * The resource block starts at 00000101. SengeeEngineFactory formats that same key, with the
     * memento id as argument, when a referenced process memento is not found.
     */
    public static final String ECM_RESOURCE_DUPLICATED = "00000102.msg";
    public static final String ECM_SERVICE_NOT_EXISTED = "00000103.msg";
    public static final String ECM_NAMED_SERVICE_NOT_EXISTED = "00000104.msg";

    //exception class module exception resource group
    public static final String ECM_GROUP_NOT_EXISTED = "00000201.msg";
    /**
     * Group keys run from 00000201 to 00000206.
     */
    public static final String ECM_GROUP_DUPLICATED = "00000202.msg";
    public static final String ECM_GROUP_ROOT_ERROR = "00000203.msg";
    public static final String ECM_GROUP_CHILD_OUT_OF_QUOTA = "00000204.msg";
    public static final String ECM_GROUP_HAS_CHILD = "00000205.msg";
    public static final String ECM_GROUP_HAS_CHILD_RESOURCE = "00000206.msg";

    //exception class module exception process graph
    public static final String ECM_PROCESS_NOT_EXISTED = "00000301.msg";
    public static final String ECM_PROCESS_DUPLICATED = "00000302.msg";
    /**
     * SengeeEngineFactory.loadFlowNodeMetadata formats this value with the graph text and the
     * parser's stack trace. It writes the key text directly rather than through this constant, so
     * changing the value here does not reach that call.
     */
    public static final String ECM_PROCESS_INVALID_FORMAT = "00000303.msg";
    public static final String ECM_PROCESS_MEMENTO_NOT_EXISTED = "00000311.msg";
    /**
     * Memento keys form a sub-block at 00000311 and 00000312 inside the process-graph hundreds.
     */
    public static final String ECM_PROCESS_MEMENTO_DUPLICATED = "00000312.msg";

    //exception class module exception process job
    public static final String ECM_PROCESS_JOB_NOT_EXISTED = "00000401.msg";
    /**
     * Job codes are not contiguous, since 00000404 to 00000407 and 00000409 are skipped. The next
     * free code therefore cannot be worked out by counting constants.
     */
    public static final String ECM_PROCESS_JOB_DUPLICATED = "00000402.msg";
    public static final String ECM_DBG_PROCESS_JOB_FAILED = "00000403.msg";
    public static final String ECM_JOB_ERROR_GROUP = "00000408.msg";
    public static final String ECM_JOB_NO_COMPUTION_RESOURCE = "00000410.msg";
    public static final String ECM_JOB_DISABLED = "00000411.msg";
    public static final String ECM_INVALID_JOB_TYPE = "00000412.msg";
    public static final String ECM_EXCEED_PARALLELISM_LIMIT = "00000413.msg";
    public static final String ECM_INVALID_TRIGGER = "00000414.msg";

    //exception class module exception operator
    public static final String ECM_OPERATOR_NOT_EXISTED = "00000501.msg";
    /**
     * Operator keys run without gaps from 00000501 to 00000513.
     */
    public static final String ECM_OPERATOR_DUPLICATED = "00000502.msg";
    public static final String ECM_OPERATOR_GROUP_NOT_EMPTY = "00000503.msg";
    public static final String ECM_OPERATOR_NOT_ZIP = "00000504.msg";
    public static final String ECM_OPERATOR_ERROR_ZIP = "00000505.msg";
    public static final String ECM_OPERATOR_NO_SENGEE_CFW = "00000506.msg";
    public static final String ECM_OPERATOR_DELETE_CFW_SENGEE_ERROR = "00000507.msg";
    public static final String ECM_OPERATOR_ERROR_GROUP = "00000508.msg";
    public static final String ECM_OPERATOR_NEW_NO_GROUP = "00000509.msg";
    public static final String ECM_OPERATOR_CREATE_OP_PROF = "00000510.msg";
    public static final String ECM_OPERATOR_UPDATE_OP_PROF = "00000511.msg";
    public static final String ECM_OPERATOR_CREATE_OP_IMPL = "00000512.msg";
    public static final String ECM_OPERATOR_UPDATE_OP_IMPL = "00000513.msg";

    //exception class module exception process type
    public static final String ECM_PROCESS_TYPE_DUPLICATED = "00000601.msg";
    /**
     * Process-type keys run from 00000601 to 00000605; no 00000700s block is declared in this
     * class.
     */
    public static final String ECM_PROCESS_TYPE_OUT_OF_QUOTA = "00000602.msg";
    public static final String ECM_PROCESS_TYPE_HAS_OP_GROUP = "00000603.msg";
    public static final String ECM_PROCESS_TYPE_HAS_OP_PARENT_GROUP = "00000604.msg";
    public static final String ECM_PROCESS_TYPE_READ_ONLY = "00000605.msg";

    //exception class module exception resource cluster
    public static final String ECM_RES_CLUSTER_NOT_EXISTED = "00000801.msg";
    /**
     * Cluster keys take the 00000800s.
     */
    public static final String ECM_RES_CLUSTER_DUPLICATED = "00000802.msg";

    //exception class module exception setting
    public static final String ECM_SETTING_NOT_EXISTED = "00000901.msg";
    /**
     * Setting keys take the 00000900s.
     */
    public static final String ECM_SETTING_DUPLICATED = "00000902.msg";

    //exception class module exception model
    public static final String ECM_MODEL_INVALID_CATEGORY = "00001001.msg";
    /**
     * Model keys move into the 00001000s; the code gains a digit but stays padded to eight
     * characters.
     */
    public static final String ECM_MODEL_INVALID_FORMAT = "00001002.msg";
    public static final String ECM_SRC_MODEL_INVALID_FORMAT = "00001003.msg";


}
