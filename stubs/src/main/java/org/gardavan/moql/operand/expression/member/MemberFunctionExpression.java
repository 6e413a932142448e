/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): method call "a.b(x)" on the target's value through reflection. */
package org.gardavan.moql.operand.expression.member;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

import org.gardavan.moql.EntityMap;
import org.gardavan.moql.Operand;
import org.gardavan.moql.operand.expression.AbstractExpression;
import org.gardavan.moql.operand.expression.ExpressionType;

public class MemberFunctionExpression extends AbstractExpression {
    private static final long serialVersionUID = 1L;

    protected Operand target;
    protected MemberMethod member;

    public MemberFunctionExpression(Operand target, MemberMethod member) {
        super(ExpressionType.MEMBER);
        this.target = target;
        this.member = member;
        this.name = target + "." + member;
    }

    public Operand getTarget() {
        return target;
    }

    public Operand getMember() {
        return member;
    }

    @Override
    public Object operate(EntityMap entityMap) {
        Object obj = target.operate(entityMap);
        List<Operand> parameters = member.getParameters();
        Object[] args = new Object[parameters.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = parameters.get(i).operate(entityMap);
        }
        return invoke(obj, args);
    }

    @Override
    public Object operate(Object[] entityArray) {
        Object obj = target.operate(entityArray);
        List<Operand> parameters = member.getParameters();
        Object[] args = new Object[parameters.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = parameters.get(i).operate(entityArray);
        }
        return invoke(obj, args);
    }

    @Override
    public void bind(String[] entityNames) {
        target.bind(entityNames);
        member.bind(entityNames);
    }

    /**
     * Calls the first public method of that name whose parameters accept the arguments; a null
     * target or no such method gives null.
     */
    protected Object invoke(Object obj, Object[] args) {
        if (obj == null) {
            return null;
        }
        for (Method method : obj.getClass().getMethods()) {
            if (!method.getName().equals(member.getName()) || method.getParameterCount() != args.length) {
                continue;
            }
            Object[] converted = convertArgs(method.getParameterTypes(), args);
            if (converted == null) {
                continue;
            }
            Method accessible = findAccessible(method, obj.getClass());
            if (accessible == null) {
                continue;
            }
            try {
                return accessible.invoke(obj, converted);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(String.format("Invoke '%s' failed!", name), e);
            }
        }
        return null;
    }

    protected static Object[] convertArgs(Class<?>[] types, Object[] args) {
        Object[] converted = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            Class<?> type = types[i];
            Object arg = args[i];
            if (arg == null) {
                if (type.isPrimitive()) {
                    return null;
                }
            } else if (arg instanceof Number && (type == int.class || type == Integer.class)) {
                arg = ((Number) arg).intValue();
            } else if (arg instanceof Number && (type == long.class || type == Long.class)) {
                arg = ((Number) arg).longValue();
            } else if (arg instanceof Number && (type == double.class || type == Double.class)) {
                arg = ((Number) arg).doubleValue();
            } else if (arg instanceof Boolean && type == boolean.class) {
                // unboxed by invoke
            } else if (!type.isInstance(arg)) {
                return null;
            }
            converted[i] = arg;
        }
        return converted;
    }

    /**
     * The same method declared by a public class or interface, so that it can be invoked.
     */
    protected static Method findAccessible(Method method, Class<?> clazz) {
        if (Modifier.isPublic(method.getDeclaringClass().getModifiers())) {
            return method;
        }
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Class<?> type : c.getInterfaces()) {
                try {
                    Method m = type.getMethod(method.getName(), method.getParameterTypes());
                    if (Modifier.isPublic(m.getDeclaringClass().getModifiers())) {
                        return m;
                    }
                } catch (NoSuchMethodException e) {
                    // look further up
                }
            }
        }
        return null;
    }
}
