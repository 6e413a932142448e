/* Stand-in for the org.gardavan.base library (absent, not served by any registry): a data type. Simple types are the
   shared constants of DataTypeUtils; getType() is the text form that DataTypeUtils.createDataType(String) reads back. */
package org.gardavan.base.types;

import java.io.Serializable;

public class DataType implements Serializable {
    private static final long serialVersionUID = 1L;

    protected DataTypeName name;

    protected DataType(DataTypeName name) {
        this.name = name;
    }

    public DataTypeName getName() {
        return name;
    }

    /** Text form, e.g. "String", "Array<Double>", "Map<String,Object>", "Struct<term>{term:String,count:Integer}". */
    public String getType() {
        return name.name();
    }

    /** Array: [element]; Map: [key, value]; others: none. */
    public DataType[] getParameterizedTypes() {
        return new DataType[0];
    }

    /** Struct: its fields; others: none. */
    public TypeField[] getTypeFields() {
        return new TypeField[0];
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof DataType && getType().equals(((DataType) obj).getType());
    }

    @Override
    public int hashCode() {
        return getType().hashCode();
    }

    @Override
    public String toString() {
        return getType();
    }
}
