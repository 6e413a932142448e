/*
 * Declares three constant string keys, with values prefix, prompt and suffix.
 */
package org.gardavan.sengee.domain;

public abstract class PromptTemplateKeys {

    public static final String PTK_PREFIX = "prefix";

    public static final String PTK_PROMPT = "prompt";

    public static final String PTK_SUFFIX = "suffix";
}
