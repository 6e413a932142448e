/*
 * Holds the string keys under which operator parameters are stored and looked up. The descriptor
 * bases read the model name, product count, framework and device through these keys. Values mix
 * camelCase, such as "modelName", with snake_case, such as "top_k", and a constant's name does not
 * always match its value. As with the other constants class, the literals are inlined into callers
 * at compile time.
 */
package org.gardavan.sengee.op.moo;

public abstract class MooParamConstants {

    public static final String PARAM_REQUEST_URL = "requestUrl";

    /**
     * All three descriptor bases read this key with a null default; only null fails validation, so
     * an empty name passes.
     */
    public static final String PARAM_MODEL_NAME = "modelName";

    public static final String PARAM_OUTPUT_NAME_PATTERN = "outputNamePattern";

    public static final String PARAM_ITER_TIMES = "iterTimes";

    /**
     * The generator base reads this as an int defaulting to 1 and rejects only values below zero.
     */
    public static final String PARAM_PRODUCT_COUNT = "productCount";

    /**
     * Same value as MooOperatorConstants.COLN_PROMPT, so a parameter key and a column name share
     * one string.
     */
    public static final String PARAM_PROMPT = "prompt";

    public static final String PARAM_MESSAGES = "messages";

    /**
     * Same value as MooOperatorConstants.CTX_VAR_TOOLS.
     */
    public static final String PARAM_TOOLS = "tools";

    public static final String PARAM_COLUMN_NAME = "columnName";

    public static final String PARAM_ID_COLUMN = "idColumn";

    /**
     * PARAM_ROLE_SYSTEM and PARAM_ROLE_USER have the same values as DEFAULT_ROLE_SYSTEM and
     * DEFAULT_ROLE_USER below, so the two pairs are interchangeable as strings.
     */
    public static final String PARAM_ROLE_SYSTEM = "system";

    public static final String PARAM_ROLE_USER = "user";

    /**
     * Keys below switch between snake_case and camelCase from one constant to the next, so copy
     * the exact value when adding or matching a key.
     */
    public static final String PARAM_MIN_LENGTH = "min_length";

    public static final String PARAM_MAX_LENGTH = "max_length";

    public static final String PARAM_TOP_K = "top_k";

    /**
     * PARAM_K and PARAM_TOP_K are distinct keys, and so are PARAM_N and
     * PARAM_NUM_RETURN_SEQUENCES.
     */
    public static final String PARAM_K = "k";

    public static final String PARAM_TOP_P = "top_p";

    public static final String PARAM_TEMPERATURE = "temperature";

    public static final String PARAM_SEED = "seed";

    public static final String PARAM_REPETITION_PENALTY = "repetition_penalty";

    public static final String PARAM_FREQUENCY_PENALTY = "frequency_penalty";

    public static final String PARAM_PRESENCE_PENALTY = "presence_penalty";

    public static final String PARAM_BEST_OF = "best_of";

    public static final String PARAM_MAX_TIME = "max_time";

    public static final String PARAM_SOURCE_SENTENCE = "source_sentence";

    public static final String PARAM_SENTENCES = "sentences";

    public static final String PARAM_MAX_NEW_TOKENS = "max_new_tokens";

    public static final String PARAM_RETURN_FULL_TEXT = "return_full_text";

    public static final String PARAM_N = "n";

    public static final String PARAM_NUM_RETURN_SEQUENCES = "num_return_sequences";

    public static final String PARAM_DO_SAMPLE = "do_sample";

    public static final String PARAM_AGGREGATION_STRATEGY = "aggregation_strategy";

    public static final String PARAM_CANDIDATE_LABELS = "candidate_labels";

    public static final String PARAM_MULTI_LABEL = "multi_label";

    public static final String PARAM_TEXT = "text";

    public static final String PARAM_STOP_WORDS = "stopWords";

    public static final String PARAM_GENERATED_RESPONSES = "generated_responses";

    public static final String PARAM_PAST_USER_INPUTS = "past_user_inputs";

    /**
     * The loader constants drop the word loader in their values, giving "model" and "tokenizer".
     */
    public static final String PARAM_MODEL_LOADER = "model";

    public static final String PARAM_TOKENIZER_LOADER = "tokenizer";

    public static final String PARAM_FEATUER_EXTRACTOR = "feature_extractor";

    public static final String PARAM_IMAGE_PROCESSOR = "image_processor";

    /**
     * When set, the pipeline base accepts only "pt" or "tf"; absence passes.
     */
    public static final String PARAM_FRAMEWORK = "framework";

    /**
     * The pipeline base reads this as an int defaulting to -1 and rejects values below -1.
     */
    public static final String PARAM_DEVICE = "device";

    public static final String PARAM_USE_FAST = "use_fast";

    public static final String PARAM_FUNCTION_TO_APPLY = "function_to_apply";

    public static final String PARAM_STRIDE = "stride";

    public static final String PARAM_SRC_COLUMN = "srcColumn";

    public static final String PARAM_DST_COLUMN = "dstColumn";

    public static final String PARAM_SRC_LANG = "src_lang";

    /**
     * The destination-language constant's value uses a "tgt" prefix, not a "dst" one.
     */
    public static final String PARAM_DST_LANG = "tgt_lang";

    public static final String PARAM_CLEAN_UP_TOKENIZATION_SPACES = "clean_up_tokenization_spaces";

    public static final String PARAM_NUM_FRAMES = "num_frames";

    public static final String PARAM_FRAME_SAMPLING_RATE = "frame_sampling_rate";

    public static final String PARAM_SAMPLING_RATE = "sampling_rate";

    public static final String PARAM_HYPOTHESIS_TEMPLATE = "hypothesis_template";

    public static final String PARAM_SUBTASK = "subtask";

    public static final String PARAM_THRESHOLD = "threshold";

    public static final String PARAM_MASK_THRESHOLD = "mask_threshold";

    public static final String PARAM_OVERLAP_MASK_AREA_THRESHOLD = "overlap_mask_area_threshold";

    public static final String PARAM_TIME_OUT = "timeout";

    public static final String PARAM_GENERATE_KWARGS = "generate_kwargs";

    public static final String PARAM_KEY = "key";

    public static final String PARAM_VALUE = "value";

    public static final String PARAM_LABELS = "labels";

    public static final String PARAM_DECODER = "decoder";

    public static final String PARAM_RETURN_TIMESTAMPS = "return_timestamps";

    public static final String PARAM_FILE_PATH = "filePath";

    public static final String PARAM_CHUNK_LENGTH_S = "chunk_length_s";

    public static final String PARAM_STRIDE_LENGTH_S = "stride_length_s";

    public static final String PARAM_VOICE_CODER = "voiceCoder";

    public static final String PARAM_SPEAKER_LIBRARY = "speakerLibrary";

    public static final String PARAM_SPEAKER_ID = "speakerId";

    public static final String PARAM_FLATTEN_MODE = "flattenMode";

    public static final String PARAM_MAX_NEW_IMAGES = "maxNewImages";

    public static final String PARAM_IMG_SIZE = "imgSize";

    public static final String PARAM_PROMPT_TEMPLATE = "promptTemplate";

    public static final String PARAM_APP_TEMPLATE = "appTemplate";

    public static final String PARAM_TEMPLATE_NAME = "templateName";

    public static final String PARAM_TEMPLATE_ID = "templateId";

    public static final String DEFAULT_ROLE_SYSTEM = "system";

    public static final String DEFAULT_ROLE_USER = "user";

    public static final String PARAM_TOOL_ENTRIES = "toolEntries";

    /**
     * Same value as MooOperatorConstants.CTX_VAR_TOOLNAME.
     */
    public static final String PARAM_TOOL_NAME = "toolName";

    public static final String PARAM_TOOL_ID = "toolId";
}
