/* Stand-in for the org.gardavan.base library (absent, not served by any registry): a record of named, typed fields. */
package org.gardavan.base.types;

public class StructType extends DataType {
    private static final long serialVersionUID = 1L;

    protected String structName;
    protected TypeField[] typeFields;

    public StructType(TypeField[] typeFields) {
        this(null, typeFields);
    }

    public StructType(String structName, TypeField[] typeFields) {
        super(DataTypeName.Struct);
        this.structName = structName;
        this.typeFields = typeFields;
    }

    public String getStructName() {
        return structName;
    }

    @Override
    public TypeField[] getTypeFields() {
        return typeFields;
    }

    /** "Struct{a:String,b:Integer}", or "Struct<name>{...}" when named. */
    @Override
    public String getType() {
        StringBuilder sb = new StringBuilder("Struct");
        if (structName != null) {
            sb.append('<').append(structName).append('>');
        }
        sb.append('{');
        for (int i = 0; i < typeFields.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(typeFields[i].getName()).append(':').append(typeFields[i].getType().getType());
        }
        return sb.append('}').toString();
    }
}
