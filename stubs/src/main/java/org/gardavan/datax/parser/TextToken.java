/* Stand-in for the org.gardavan.datax library (absent, not served by any registry): a piece of a parsed line. */
package org.gardavan.datax.parser;

import java.io.Serializable;
import java.util.Iterator;

public class TextToken implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String token;
    protected TokenType tokenType;

    public TextToken(String token, TokenType tokenType) {
        this.token = token;
        this.tokenType = tokenType;
    }

    public String getToken() {
        return token;
    }

    public TokenType getTokenType() {
        return tokenType;
    }

    /**
     * Joins the tokens' texts in order. The result is a Symbol only if every token is one; tokens
     * of one other kind keep that kind, mixed kinds give Text.
     */
    public static TextToken merge(Iterator<TextToken> iterator) {
        StringBuilder sb = new StringBuilder();
        TextType type = null;
        while (iterator.hasNext()) {
            TextToken textToken = iterator.next();
            sb.append(textToken.getToken());
            TextType t = textToken.getTokenType().getMainType();
            if (type == null) {
                type = t;
            } else if (type != t) {
                type = TextType.Text;
            }
        }
        return new TextToken(sb.toString(), new TokenType(type == null ? TextType.Text : type));
    }

    @Override
    public String toString() {
        return token;
    }
}
