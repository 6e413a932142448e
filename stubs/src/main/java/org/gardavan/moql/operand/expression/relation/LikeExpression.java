/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): [not] like with SQL wildcards % and _. */
package org.gardavan.moql.operand.expression.relation;

import java.util.regex.Pattern;

import org.gardavan.moql.Operand;
import org.gardavan.moql.operand.OperandValues;

public class LikeExpression extends AbstractRelationExpression {
    private static final long serialVersionUID = 1L;

    protected boolean not;

    public LikeExpression(Operand leftOperand, Operand rightOperand, boolean not) {
        super(not ? "not like" : "like", leftOperand, rightOperand);
        this.not = not;
    }

    @Override
    protected Object calculate(Object left, Object right) {
        Object text = OperandValues.unwrap(left);
        Object pattern = OperandValues.unwrap(right);
        if (text == null || pattern == null) {
            return Boolean.FALSE;
        }
        boolean match = toRegex(pattern.toString()).matcher(text.toString()).matches();
        return match != not;
    }

    protected static Pattern toRegex(String like) {
        StringBuilder sb = new StringBuilder();
        StringBuilder literal = new StringBuilder();
        for (char c : like.toCharArray()) {
            if (c == '%' || c == '_') {
                if (literal.length() > 0) {
                    sb.append(Pattern.quote(literal.toString()));
                    literal.setLength(0);
                }
                sb.append(c == '%' ? ".*" : ".");
            } else {
                literal.append(c);
            }
        }
        if (literal.length() > 0) {
            sb.append(Pattern.quote(literal.toString()));
        }
        return Pattern.compile(sb.toString(), Pattern.DOTALL);
    }
}
