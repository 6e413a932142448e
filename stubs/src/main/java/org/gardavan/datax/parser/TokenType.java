/* Stand-in for the org.gardavan.datax library (absent, not served by any registry): the type of a text token. */
package org.gardavan.datax.parser;

import java.io.Serializable;

public class TokenType implements Serializable {
    private static final long serialVersionUID = 1L;

    protected TextType mainType;

    public TokenType(TextType mainType) {
        this.mainType = mainType;
    }

    public TextType getMainType() {
        return mainType;
    }

    @Override
    public String toString() {
        return mainType.name();
    }
}
