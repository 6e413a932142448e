/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): the method part of "a.b(x)"; evaluated only by its MemberFunctionExpression. */
package org.gardavan.moql.operand.expression.member;

import java.util.List;

import org.gardavan.moql.EntityMap;
import org.gardavan.moql.Operand;
import org.gardavan.moql.operand.function.AbstractFunction;

public class MemberMethod extends AbstractFunction {
    private static final long serialVersionUID = 1L;

    public MemberMethod(String name, List<Operand> parameters) {
        super(name, -1, parameters);
    }

    @Override
    protected Object innerOperate(EntityMap entityMap) {
        return null;
    }

    @Override
    protected Object innerOperate(Object[] entityArray) {
        return null;
    }
}
