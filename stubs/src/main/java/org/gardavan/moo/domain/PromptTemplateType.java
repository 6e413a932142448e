/* Stand-in for the org.gardavan.moo library (absent, not served by any registry): kind of a prompt template, stored by name. */
package org.gardavan.moo.domain;

public enum PromptTemplateType {
    SIMPLE, COMPLEX, AGENT
}
