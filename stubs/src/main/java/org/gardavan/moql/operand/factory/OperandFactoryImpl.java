/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): operand factory with its own function registry and member visitors. */
package org.gardavan.moql.operand.factory;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.gardavan.moql.MoqlException;
import org.gardavan.moql.Operand;
import org.gardavan.moql.operand.OperandFactory;
import org.gardavan.moql.operand.expression.member.MemberVisitor;

public class OperandFactoryImpl implements OperandFactory {
    /**
     * Function name (case-sensitive) to class name; classes are loaded when a call is parsed.
     */
    protected Map<String, String> functions = new ConcurrentHashMap<String, String>();
    protected List<MemberVisitor> memberVisitors = new CopyOnWriteArrayList<MemberVisitor>();

    @Override
    public Operand createOperand(String operand) throws MoqlException {
        if (operand == null) {
            throw new MoqlException("The operand text is null!");
        }
        return new OperandParser(this, operand).parse();
    }

    @Override
    public String registFunction(String name, String className) {
        return functions.putIfAbsent(name, className);
    }

    @Override
    public String forceRegistFunction(String name, String className) {
        return functions.put(name, className);
    }

    @Override
    public String unregistFunction(String name) {
        return functions.remove(name);
    }

    @Override
    public void addMemberVisitor(MemberVisitor memberVisitor) {
        memberVisitors.add(memberVisitor);
    }

    protected List<MemberVisitor> getMemberVisitors() {
        return memberVisitors;
    }

    /**
     * A new instance of the registered class, through its public (List&lt;Operand&gt;)
     * constructor. Unknown names and constructor failures give MoqlException.
     */
    protected Operand createFunction(String name, List<Operand> parameters) throws MoqlException {
        String className = functions.get(name);
        if (className == null) {
            throw new MoqlException(String.format("Function '%s' is not registered!", name));
        }
        try {
            Class<?> clazz = loadClass(className);
            Constructor<?> constructor = clazz.getConstructor(List.class);
            return (Operand) constructor.newInstance(parameters);
        } catch (InvocationTargetException e) {
            throw new MoqlException(String.format("Create function '%s' failed!", name), e.getTargetException());
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new MoqlException(String.format("Create function '%s' of class '%s' failed!", name, className), e);
        }
    }

    protected Class<?> loadClass(String className) throws ClassNotFoundException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader != null) {
            try {
                return Class.forName(className, true, loader);
            } catch (ClassNotFoundException e) {
                // fall back to this library's loader
            }
        }
        return Class.forName(className);
    }
}
