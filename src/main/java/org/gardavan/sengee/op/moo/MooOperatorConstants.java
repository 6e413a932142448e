/*
 * Holds string constants grouped by prefix: slash-led paths (FDT_), column names (COLN_), port
 * names (PORT_) and context variable names (CTX_VAR_). The class is abstract and has only static
 * fields, so nothing here needs an instance. Each field is a static final String with a literal
 * value, which Java inlines into every class that refers to it. Changing a value therefore reaches
 * callers only after they are recompiled.
 */
package org.gardavan.sengee.op.moo;

public abstract class MooOperatorConstants {
    /**
     * Values are slash-led paths of one or two segments. The second segment mixes spellings
     * ("txt", "stream", "img" and "image"), so match each constant exactly rather than building
     * paths from parts.
     */
    public static final String FDT_TEXT_EMBEDDING = "/embedding/txt";

    public static final String FDT_TEXT_HASH = "/hash/txt";

    public static final String FDT_STREAM_EMBEDDING = "/embedding/stream";

    public static final String FDT_STREAM_HASH = "/hash/stream";

    public static final String FDT_TEXT_CLASSIFICATION = "/classification/txt";

    public static final String FDT_TOKEN = "/token";

    public static final String FDT_TOKENS = "/tokens";

    public static final String FDT_STREAM_CLASSIFICATION = "/classification/stream";

    public static final String FDT_STREAM_CLUSTERING = "/clustering/stream";

    public static final String FDT_FILL_MASK = "/fillmask";

    public static final String FDT_TEXT_SIMILARITY = "/similarity/txt";

    public static final String FDT_IMAGE_SIMILARITY = "/similarity/img";

    public static final String FDT_TEXT_2_TEXT = "/translation/txt";

    public static final String FDT_STREAM_2_TEXT = "/translation/stream";

    public static final String FDT_IMAGE_SEGMENTATION = "/segmentation/image";

    public static final String FDT_STREAM_ANALYZATION = "/analyzation/stream";

    /**
     * Column names: COLN_PROMPT has the same value as MooParamConstants.PARAM_PROMPT, so the two
     * cannot be told apart as strings.
     */
    public static final String COLN_PROMPT = "prompt";

    public static final String COLN_APP_CONTEXT = "appContext";

    public static final String COLN_CHAT_CONTEXT = "chatContext";

    public static final String COLN_TOOLS_CONTEXT = "toolsContext";

    public static final String COLN_MOO_OUTPUT = "mooOutput";

    public static final String COLN_MOO_PARAMS = "mooParams";

    public static final String COLN_TEXT_ID = "textId";

    public static final String COLN_TOKEN = "token";

    /**
     * Unlike the other column names, this value starts with an underscore. Appended to a column
     * name such as "text", it would give "text_tokens".
     */
    public static final String COLN_TOKENS_SUFFIX = "_tokens";

    public static final String COLN_EMBEDDINGS = "embeddings";

    public static final String COLN_HASH = "hash";

    public static final String COLN_INDEX = "index";

    public static final String COLN_MASK = "mask";

    public static final String COLN_SRC_TEXT = "srcText";

    public static final String COLN_DST_TEXT = "dstText";

    public static final String COLN_SRC_IMAGE = "srcImage";

    public static final String COLN_DST_IMAGE = "dstImage";

    public static final String COLN_REGION = "region";

    public static final String COLN_SRC_REGION = "srcRegion";

    public static final String COLN_DST_REGION = "dstRegion";

    public static final String COLN_RANK_SCORE = "rankScore";

    public static final String COLN_ROLE = "role";

    public static final String COLN_MESSAGE = "message";

    public static final String COLN_ATTACHMENTS = "attachments";

    /**
     * Port constant names and values differ, e.g. PORT_RESULT_OUT is "dataOut" and
     * PORT_MEMORIES_IN is "memIn", so search by value when tracing a port.
     */
    public static final String PORT_PROMPT_IN = "promptIn";

    public static final String PORT_PROMPT_OUT = "promptOut";

    public static final String PORT_MEMORIES_IN = "memIn";

    public static final String PORT_MEMORIES_OUT = "memOut";

    public static final String PORT_EMBEDDING_OUT = "embeddingOut";

    public static final String PORT_HASH_OUT = "hashOut";

    public static final String PORT_RESULT_OUT = "dataOut";

    public static final String PORT_THOUGHT_OUT = "thoughtOut";

    public static final String PORT_SRC_PORT = "srcDataIn";

    public static final String PORT_DST_PORT = "dstDataIn";

    public static final String PORT_TOOLS_IN = "toolsIn";

    public static final String PORT_TOOLS_OUT = "toolsOut";

    /**
     * CTX_VAR_TOOLS and CTX_VAR_TOOLNAME share values with MooParamConstants.PARAM_TOOLS and
     * PARAM_TOOL_NAME.
     */
    public static final String CTX_VAR_TOOLS = "tools";

    public static final String CTX_VAR_PARAMETERS = "parameters";

    public static final String CTX_VAR_RESULT = "result";

    public static final String CTX_VAR_TOOLNAMES = "toolNames";

    public static final String CTX_VAR_TOOLEXAMPLES = "toolExamples";

    public static final String CTX_VAR_MEMORIES = "memories";

    public static final String CTX_VAR_EXAMPLES = "examples";

    public static final String CTX_VAR_TOOLNAME = "toolName";

    /**
     * The only snake_case value among the context variable names; the others are camelCase or
     * single words.
     */
    public static final String CTX_VAR_AGENT_SCRATCHPAD = "agent_scratchpad";
}
