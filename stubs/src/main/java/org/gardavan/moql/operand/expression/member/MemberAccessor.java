/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): reads a member of maps, Gson objects, dom4j elements and Java beans. */
package org.gardavan.moql.operand.expression.member;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.gardavan.moql.EntityMap;
import org.gardavan.moql.operand.OperandValues;

import com.google.gson.JsonObject;

public abstract class MemberAccessor {

    /**
     * Member of the target; a missing member, or a null target, gives null. Visitors are asked
     * first.
     */
    public static Object getMember(Object target, String member, List<MemberVisitor> visitors) {
        if (target == null) {
            return null;
        }
        if (visitors != null) {
            for (MemberVisitor visitor : visitors) {
                if (visitor.isVisitable(target)) {
                    return visitor.visitMember(target, member);
                }
            }
        }
        if (target instanceof Map) {
            return ((Map<?, ?>) target).get(member);
        }
        if (target instanceof EntityMap) {
            return ((EntityMap) target).getEntity(member);
        }
        if (target instanceof JsonObject) {
            // arrays and objects stay Gson elements; primitives become Java values
            return OperandValues.unwrapJson(((JsonObject) target).get(member));
        }
        if (target instanceof Document) {
            Element root = ((Document) target).getRootElement();
            if (root == null) {
                return null;
            }
            return root.getName().equals(member) ? root : getElementMember(root, member);
        }
        if (target instanceof Element) {
            return getElementMember((Element) target, member);
        }
        if (target instanceof String || target instanceof Number || target instanceof Boolean) {
            return null;
        }
        return getBeanMember(target, member);
    }

    /**
     * Child elements named member: one gives the element, or its text when it has neither child
     * elements nor attributes; several give the list. With no such child, an attribute's value.
     */
    protected static Object getElementMember(Element element, String member) {
        List<Element> children = element.elements(member);
        if (children.isEmpty()) {
            Attribute attribute = element.attribute(member);
            return attribute == null ? null : attribute.getValue();
        }
        if (children.size() == 1) {
            Element child = children.get(0);
            if (child.elements().isEmpty() && child.attributeCount() == 0) {
                return child.getText();
            }
            return child;
        }
        return children;
    }

    protected static Object getBeanMember(Object target, String member) {
        Class<?> clazz = target.getClass();
        String cap = Character.toUpperCase(member.charAt(0)) + member.substring(1);
        for (String methodName : new String[] { "get" + cap, "is" + cap }) {
            try {
                Method method = clazz.getMethod(methodName);
                if (Modifier.isPublic(method.getDeclaringClass().getModifiers())) {
                    return method.invoke(target);
                }
            } catch (NoSuchMethodException e) {
                // try the next form
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(String.format("Read member '%s' failed!", member), e);
            }
        }
        try {
            Field field = clazz.getField(member);
            return field.get(target);
        } catch (NoSuchFieldException e) {
            return null;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(String.format("Read member '%s' failed!", member), e);
        }
    }
}
