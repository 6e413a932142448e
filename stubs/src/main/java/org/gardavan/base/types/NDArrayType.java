/* Stand-in for the org.gardavan.base library (absent, not served by any registry): an n-dimensional array of one element type. */
package org.gardavan.base.types;

public class NDArrayType extends ArrayType {
    private static final long serialVersionUID = 1L;

    protected int dimensions;

    public NDArrayType(int dimensions, DataType elementType) {
        super(elementType);
        this.dimensions = dimensions;
    }

    public int getDimensions() {
        return dimensions;
    }

    @Override
    public String getType() {
        return "NDArray<" + dimensions + "," + elementType.getType() + ">";
    }
}
