/* Stand-in for the org.gardavan.lang library (absent, not served by any registry): reflection helpers. */
package org.gardavan.lang.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class ReflectionUtils {
    /**
     * The method with exactly these parameter types, declared by the class or a superclass (or a public one of an
     * interface); made accessible. IllegalArgumentException if there is none.
     */
    public static Method getMethod(Class clazz, String name, Class[] parameterTypes) {
        for (Class c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        try {
            return clazz.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(String.format("There is no method '%s' in class '%s'!", name,
                    clazz.getName()), e);
        }
    }

    /** The value of a (possibly private) field declared by the class or a superclass, read from target. */
    public static Object getFieldValue(Class clazz, String fieldName, Object target) {
        for (Class c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(String.format("There is no field '%s' in class '%s'!", fieldName,
                clazz.getName()));
    }
}
