/* Stand-in for the org.gardavan.funcx library (absent, not served by any registry): base of the funcx functions, a
   MoQL function (parameters evaluated by the subclass in innerOperate) that declares its result type. */
package org.gardavan.funcx;

import java.util.List;

import org.gardavan.moql.Operand;
import org.gardavan.moql.operand.function.AbstractFunction;

public abstract class AbstractFuncx extends AbstractFunction implements Funcx {
    private static final long serialVersionUID = 1L;

    /** parameterCount -1: any number of parameters. */
    protected AbstractFuncx(String name, int parameterCount, List<Operand> parameters) {
        super(name, parameterCount, parameters);
    }
}
