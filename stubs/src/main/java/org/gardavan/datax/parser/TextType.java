/* Stand-in for the org.gardavan.datax library (absent, not served by any registry): the kind of a text token. */
package org.gardavan.datax.parser;

public enum TextType {
    /** One punctuation or whitespace character, or a run of them after merging. */
    Symbol,
    /** A run of letters (any script). */
    Word,
    /** A run of digits. */
    Number,
    /** Merged text mixing kinds. */
    Text
}
