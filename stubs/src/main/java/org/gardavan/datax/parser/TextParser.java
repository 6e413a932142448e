/* Stand-in for the org.gardavan.datax library (absent, not served by any registry): splits a line into tokens; each
   punctuation or whitespace char is a Symbol token of its own, runs of letters or digits are Word or Number tokens. */
package org.gardavan.datax.parser;

import org.gardavan.base.lang.BiCircularList;

public class TextParser {
    public TextParser() {
    }

    public BiCircularList<TextToken> parse(String line) {
        BiCircularList<TextToken> tokens = new BiCircularList<TextToken>();
        int i = 0;
        int length = line.length();
        while (i < length) {
            char c = line.charAt(i);
            TextType type = typeOf(c);
            int end = i + 1;
            if (type != TextType.Symbol) {
                while (end < length && typeOf(line.charAt(end)) == type) {
                    end++;
                }
            }
            tokens.add(new TextToken(line.substring(i, end), new TokenType(type)));
            i = end;
        }
        return tokens;
    }

    protected TextType typeOf(char c) {
        if (Character.isDigit(c)) {
            return TextType.Number;
        }
        if (Character.isLetter(c) || c == '_') {
            return TextType.Word;
        }
        return TextType.Symbol;
    }
}
