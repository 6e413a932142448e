/* Stand-in for the org.gardavan.base library (absent, not served by any registry): values of a Java class. */
package org.gardavan.base.types;

public class ObjectType extends DataType {
    private static final long serialVersionUID = 1L;

    protected String declarationName;

    public ObjectType(Class<?> clazz) {
        this(clazz.getName());
    }

    /** A type named by its class name only (read back from its text form). */
    public ObjectType(String declarationName) {
        super(DataTypeName.Object);
        this.declarationName = declarationName;
    }

    /** The class name, e.g. "org.apache.commons.math3.linear.RealVector". */
    public String getDeclarationName() {
        return declarationName;
    }

    /** "Object" for java.lang.Object, else "Object<class name>". */
    @Override
    public String getType() {
        if (Object.class.getName().equals(declarationName)) {
            return "Object";
        }
        return "Object<" + declarationName + ">";
    }
}
