/* Stand-in for the org.gardavan.base library (absent, not served by any registry): an array of one element type. */
package org.gardavan.base.types;

public class ArrayType extends DataType {
    private static final long serialVersionUID = 1L;

    protected DataType elementType;

    public ArrayType(DataType elementType) {
        super(DataTypeName.Array);
        this.elementType = elementType;
    }

    public DataType getElementType() {
        return elementType;
    }

    @Override
    public String getType() {
        return "Array<" + elementType.getType() + ">";
    }

    @Override
    public DataType[] getParameterizedTypes() {
        return new DataType[] { elementType };
    }
}
