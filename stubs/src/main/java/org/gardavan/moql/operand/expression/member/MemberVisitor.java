/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): plug-in member access for custom entity types. */
package org.gardavan.moql.operand.expression.member;

public interface MemberVisitor {

    boolean isVisitable(Object target);

    Object visitMember(Object target, String member);
}
