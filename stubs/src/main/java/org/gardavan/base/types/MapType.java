/* Stand-in for the org.gardavan.base library (absent, not served by any registry): a map of a key type to a value type. */
package org.gardavan.base.types;

public class MapType extends DataType {
    private static final long serialVersionUID = 1L;

    protected DataType keyType;
    protected DataType valueType;

    /** kv = {key type, value type}. */
    public MapType(DataType[] kv) {
        this(kv[0], kv[1]);
    }

    public MapType(DataType keyType, DataType valueType) {
        super(DataTypeName.Map);
        this.keyType = keyType;
        this.valueType = valueType;
    }

    public DataType getKeyType() {
        return keyType;
    }

    public DataType getValueType() {
        return valueType;
    }

    @Override
    public String getType() {
        return "Map<" + keyType.getType() + "," + valueType.getType() + ">";
    }

    @Override
    public DataType[] getParameterizedTypes() {
        return new DataType[] { keyType, valueType };
    }
}
