/* Stand-in for the org.gardavan.base library (absent, not served by any registry): one field of a struct type. */
package org.gardavan.base.types;

import java.io.Serializable;

public class TypeField implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String name;
    protected DataType type;

    public TypeField(String name, DataType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public DataType getType() {
        return type;
    }

    @Override
    public String toString() {
        return name + ":" + type;
    }
}
