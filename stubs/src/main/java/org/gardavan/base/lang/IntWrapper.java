/* Stand-in for the org.gardavan.base library (absent, not served by any registry): a mutable int. */
package org.gardavan.base.lang;

import java.io.Serializable;

public class IntWrapper implements Serializable {
    private static final long serialVersionUID = 1L;

    protected int value;

    public IntWrapper(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
