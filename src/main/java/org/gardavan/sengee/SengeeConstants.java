/*
 * Holds the engine's shared string keys, type paths and numeric limits as static fields on an
 * abstract class, so they are read through the class and the class cannot itself be instantiated.
 * The groups are: placeholder delimiters, operator and parameter names, '/'-rooted data type
 * paths, column naming pieces, 'ctx.' context keys with related numeric limits, node tags, and the
 * engine filesystem scheme. None of these fields is computed from another, so values that look
 * related must be kept in step by hand.
 */
package org.gardavan.sengee;

public abstract class SengeeConstants {
    /**
     * A negative value, so it cannot be mistaken for any count or limit of zero or more.
     */
    public static final int INFINITE = -1;

    /**
     * 7200 is exactly twice THREAD_BLOCK_TIMEOUT (3600).
     */
    public static final int MAX_EXPECTED_RUNTIME = 7200;

    /**
     * PLACEHOLDER_SUFFIX and RUNTIME_PLACEHOLDER_SUFFIX are the same "}", so only the opening
     * pair, "${" versus "@{", tells a plain placeholder from a runtime one.
     */
    public static final String PLACEHOLDER_PREFIX = "${";

    public static final String PLACEHOLDER_SUFFIX = "}";

    public static final String RUNTIME_PLACEHOLDER_PREFIX = "@{";

    public static final String RUNTIME_PLACEHOLDER_SUFFIX = "}";

    /**
     * These five operator names are plain string values rather than type references, so renaming
     * one here changes the text that every user of the constant compares against.
     */
    public static final String OP_PROCESS_OPERATOR_NAME = "ProcessOperator";

    public static final String OP_PROCESS_REFERENCE_NAME = "ProcessReference";

    public static final String OP_REFERENCE_EXECUTION_NAME = "ReferenceExecution";

    public static final String OP_JOB_REFERENCE_NAME = "JobReference";

    public static final String OP_COMMENT_NAME = "GraphComment";

    public static final String PARAM_REFERENCED_PROCESS_ID = "referencedProcessId";

    public static final String PARAM_PROCESS_MEMENTO_ID = "processMementoId";

    public static final String PARAM_REFERENCED_PROCESS = "referencedProcess";

    public static final String PARAM_MEMENTO_VERSION = "mementoVersion";

    public static final String PARAM_JOB_SCHEDULE_PROFILE_ID = "jobScheduleProfileId";

    public static final String PARAM_JOB_SCHEDULE_PROFILE = "jobScheduleProfile";

    public static final String PARAM_VARIABLES = "variables";

    public static final String PARAM_VARIANT_NAME = "name";

    public static final String PARAM_VARIANT_VALUE = "value";

    public static final String PARAM_DEFAULT_INPUTS_VALUES = "defaultInputsValues";

    public static final String PARAM_COLUMN_NAME = "columnName";

    public static final String PARAM_COLUMN_VALUE = "columnValue";
    
    public static final String PARAM_ACCOUNT = "account";
    
    public static final String PARAM_TOKEN = "token";

    public static String PARAM_SETTING_SERVICE = "settingService";

    public static String PARAM_DATA_OBJECT = "dataObject";

    public static String PARAM_GRAPH_SELECTOR = "graphSelector";

    public static String PARAM_JOB_SELECTOR = "jobSelector";

    public static String PARAM_PYTHON_FRAGMENT = "pythonFragment";

    public static String PARAM_MODEL_NAME = "modelName";

    /**
     * The value begins with "$$" rather than "${", so it does not start with PLACEHOLDER_PREFIX.
     */
    public static String PARAM_STREAM_SUFFIX = "$$streamName";

    /**
     * Every FDT_ value begins with "/", and "/" on its own is FDT_ANY, the root of this path
     * scheme. Sub-types extend a parent path: for example FDT_ESTIMATOR_MODEL "/model/estimator"
     * is FDT_MODEL "/model" plus "/estimator", and FDT_BUF_IMAGE extends FDT_IMAGE the same way.
     */
    public static final String FDT_ANY = "/";

    public static final String FDT_DYNAMIC = "/dy";

    public static final String FDT_DATA_STREAM = "/dataStream";

    public static final String FDT_STREAM_INFO = "/streamInfo";

    public static final String FDT_OBJECT_STREAM = "/objectStream";

    public static final String FDT_STREAM_BLOCK = "/streamBlock";

    public static final String FDT_DATA_BYTES = "/dataBytes";

    public static final String FDT_RESOURCE = "/res";

    public static final String FDT_MODEL = "/model";

    public static final String FDT_ESTIMATOR_MODEL = "/model/estimator";

    public static final String FDT_TIMESERIES_MODEL = "/model/timeSeries";

    public static final String FDT_TRANSFORMER_MODEL = "/model/transformer";

    public static final String FDT_TIMESERIES = "/timeSeries";

    public static final String FDT_PREDS = "/preds";

    public static final String FDT_METRICS = "/metrics";

    public static final String FDT_THRESHOLD_METRICS = "/thresholdMetrics";

    public static final String FDT_CURVE_METRICS = "/curveMetrics";

    public static final String FDT_TOKENIZED_TEXT = "/tokenizeText";

    public static final String FDT_IMAGE = "/image";

    public static final String FDT_BUF_IMAGE = "/image/buf";

    public static final String FDT_FLAT_TABLE = "/flatTable";

    public static final String FDT_KV_TABLE = "/kvTable";

    public static final String FDT_ORDERED_TEXT = "/orderedText";

    public static final String FDT_ORDERED_RELATIONS = "/orderedRels";

    /**
     * This value extends FDT_DATA_STREAM. FDT_ORDERED_TEXT and FDT_ORDERED_RELATIONS, by contrast,
     * sit directly under the root.
     */
    public static final String FDT_ORDERED_DATA_STREAM = "/dataStream/ordered";

    public static final String FDT_BLOG = "/blog";

    public static final String FDT_BEHAVIOR = "/behavior";

    public static final String FDT_SINGLE_UNIT = "/singleUnit";

    public static final String FDT_D1_REGION_FEATURE = "/d1RegionFeature";

    public static final String FDT_D2_REGION_FEATURE = "/d2RegionFeature";

    /**
     * The text, stream and table variants all extend FDT_D2_REGION_FEATURE. FDT_D1_REGION_FEATURE
     * has no variants here.
     */
    public static final String FDT_D2_REGION_TEXT_FEATURE = "/d2RegionFeature/text";

    public static final String FDT_D2_REGION_STREAM_FEATURE = "/d2RegionFeature/stream";

    public static final String FDT_D2_REGION_TABLE_FEATURE = "/d2RegionFeature/table";

    public static final String FDT_PAZO = "/pazo";

    /**
     * Each wildcard suffix begins with its separator character: '_' followed by "[n]", and '#'
     * followed by "[w]". The suffixes are literals, not built from these chars, so changing a
     * separator means editing its suffix too.
     */
    public static final char COL_N_N_SEP_CHAR = '_';

    public static final char COL_N_W_SEP_CHAR = '#';

    public static final String COL_N_N_WIlDCARD_SUFFIX = "_[n]";

    public static final String COL_N_W_WIlDCARD_SUFFIX = "#[w]";

    public static final String COL_UNIT = "unit";

    public static final String COLN_PAZO = "pazo";

    public static String COLUMN_NAME_PREFIX = "col_";

    public static final String PROP_LOG_LEVEL = "engine.log.level";

    /**
     * All three graph-scope suffixes begin with '.'.
     */
    public static final String GS_DEBUGGER_SUFFIX = ".debug";

    public static final String GS_STREAM_SUFFIX = ".stream";

    public static final String GS_JOBCTRL_SUFFIX = ".jobctrl";

    public static final String TAG_COMPUTION_FRAMEWORK = "computionFramework";

    public static final String TAG_WORK_NODE = "workNode";

    public static final String TAG_SOURCE_DATA_TYPE = "sourceDataType";

    public static final String TAG_CONTAINER = "container";

    public static final String TAG_MODEL_PIPELINE = "modelPipeline";

    public static final String TAG_LANGUAGE = "language";

    public static final String TAG_ENV_DEPS = "envDeps";

    public static final String TAG_OP_CATS = "opCats";

    /**
     * CTX_PREFIX is "ctx" with no dot, while every ctx key below starts with "ctx.", so the part
     * after the prefix begins with '.'.
     */
    public static final String CTX_PREFIX = "ctx";

    public static final String CTX_RESOURCE_SPACE = "ctx.resourceSpace";

    public static final String CTX_ERR_IGNORE_TIMES = "ctx.errIgnoreTimes";

    public static final String CTX_JOB_INSTANCE_CREATETIME = "ctx.instanceCreateTime";

    public static final String CTX_THREAD_BLOCK_TIMEOUT = "ctx.threadBlockTimeout";

    public static final String CTX_ROW_BATCH_SIZE = "ctx.rowBatchSize";

    public static final String CTX_MAX_RESULT_SIZE = "ctx.maxResultSize";

    public static final String CTX_SNAPSHOT_MODE = "ctx.snapshotMode";

    public static final String CTX_TRACKING_MODE = "ctx.trackingMode";

    public static final String CTX_SAFTY_MODE = "ctx.saftyMode";

    public static final String CTX_DEBUG_MODE = "ctx.debugMode";

    /**
     * ROW_BATCH_SIZE, THREAD_BLOCK_TIMEOUT and MAX_RESULT_SIZE share their names with the keys
     * CTX_ROW_BATCH_SIZE, CTX_THREAD_BLOCK_TIMEOUT and CTX_MAX_RESULT_SIZE above.
     */
    public static final int ROW_BATCH_SIZE = 100;

    public static final int THREAD_BLOCK_TIMEOUT = 3600;

    public static final int MAX_RESULT_SIZE = 1000;

    /**
     * 4 * 1024 * 1024 evaluates to 4,194,304. This is a compile-time constant well within int
     * range.
     */
    public static final int MAX_READ_SIZE = 4 * 1024 * 1024;

    public static final int MAX_READ_COUNT = 1000;

    public static final String NODE_TAG_NODE_TYPES = "nodeTypes";

    public static final String NODE_TAG_CF_TYPES = "cfTypes";

    public static final String NODE_TAG_CLUSTERS = "clusters";

    public static final String NODE_TAG_SVC_TYPES = "svcTypes";

    public static final String TLS_WATERMARK_VARS = "tlsWatermarkVars";

    /**
     * The URL below repeats this scheme as a literal rather than building it from this constant,
     * so a change here must be made there as well.
     */
    public static final String ENG_FILESYSTEM_PROTO = "engfs";

    public static final String NODZ_FILESYSTEM_PROTO = "nodzfs";

    public static final String PORT_RESULT_STANDARD = "resultStandard";

    public static final String ECP_DS_HANDLE = "ecp.ds.handle";

    public static final String ECP_DS_CONFIGURATION = "ecp.ds.configuration";

    public static final String PROP_OP_ENV_PACKAGE = "op/env";

    public static final String BS_COST = "cost";
    
    public static final String ENG_FILESYSTEM_URL = "engfs://sengee";
}
