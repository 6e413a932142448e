/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): common base of operands. */
package org.gardavan.moql.operand;

import org.gardavan.moql.Operand;

public abstract class AbstractOperand implements Operand {
    private static final long serialVersionUID = 1L;

    protected String name;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void bind(String[] entityNames) {
    }

    @Override
    public String toString() {
        return name;
    }
}
