/*
 * Three kinds a PromptTemplateEntry records in its type field.
 */
package org.gardavan.sengee.domain;

public enum PromptTemplateType {
    SIMPLE, COMPLEX, AGENT
}
