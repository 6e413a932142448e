/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): member access "a.b"; the name is the dotted path. */
package org.gardavan.moql.operand.expression.member;

import java.util.List;

import org.gardavan.moql.EntityMap;
import org.gardavan.moql.Operand;
import org.gardavan.moql.operand.expression.AbstractExpression;
import org.gardavan.moql.operand.expression.ExpressionType;

public class MemberVariableExpression extends AbstractExpression {
    private static final long serialVersionUID = 1L;

    protected Operand target;
    protected String member;
    protected transient List<MemberVisitor> memberVisitors;

    public MemberVariableExpression(Operand target, String member, List<MemberVisitor> memberVisitors) {
        super(ExpressionType.MEMBER);
        this.target = target;
        this.member = member;
        this.memberVisitors = memberVisitors;
        this.name = target + "." + member;
    }

    public Operand getTarget() {
        return target;
    }

    public String getMember() {
        return member;
    }

    @Override
    public Object operate(EntityMap entityMap) {
        return MemberAccessor.getMember(target.operate(entityMap), member, memberVisitors);
    }

    @Override
    public Object operate(Object[] entityArray) {
        return MemberAccessor.getMember(target.operate(entityArray), member, memberVisitors);
    }

    @Override
    public void bind(String[] entityNames) {
        target.bind(entityNames);
    }
}
