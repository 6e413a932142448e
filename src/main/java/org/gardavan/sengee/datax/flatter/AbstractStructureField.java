/*
 * Computes one output field's value from an entity map. The data path operand extracts a raw
 * value, which is returned as is when its declared type allows. Otherwise the value is turned into
 * a string and converted, either by a format expression or by the declared type and data format.
 */
package org.gardavan.sengee.datax.flatter;

import java.util.Date;
import java.util.Map;

import org.gardavan.base.types.DataTypeName;
import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.moql.EntityMap;
import org.gardavan.moql.EntityMapImpl;
import org.gardavan.moql.MoqlException;
import org.gardavan.moql.Operand;
import org.gardavan.sengee.datax.util.ExpressionFactory;

public abstract class AbstractStructureField implements StructureField {
    protected StructureFieldMetadata structureFieldMetadata;
    protected Operand valueOperand;
    protected Operand formatFunc;

    public AbstractStructureField(StructureFieldMetadata structureFieldMetadata)
	    throws MoqlException {
	String formatFunction = structureFieldMetadata.getFormatFunc();
	// For a timestamp field with neither a format expression nor a data format, a default
	// extractTime expression over the field's own name is used, and getFieldValue(String) feeds it
	// the string bound under that name.
	if (structureFieldMetadata.getFieldType().equals(
		DataTypeUtils.TIMESTAMP_TYPE.getName())
		&& formatFunction == null
		&& structureFieldMetadata.getDataFormat() == null) {
	    formatFunction = String.format("extractTime(%s,'en')",
		    structureFieldMetadata.getFieldName());
	}
	valueOperand = ExpressionFactory.createExpression(structureFieldMetadata
		.getDataPath());
	if (formatFunction != null) {
	    formatFunc = ExpressionFactory.createExpression(formatFunction);
	}

	this.structureFieldMetadata = structureFieldMetadata;
    }

    public Object getFieldValue(EntityMap entityMap) {
	Object obj = valueOperand.operate(entityMap);
	if (obj == null) {
	    return null;
	}
	if (couldReturn(obj)) {
	    return obj;
	}
	String data=null;
	// Dates are rendered with the standard datetime string before conversion; other objects use
	// the subclass's toString.
	if(obj instanceof Date){
	    data=DataTypeUtils.toDatetimeString((Date)obj, null);
	}else{
	    data=toString(obj);
	}
	return getFieldValue(data);
    }
    
    protected boolean couldReturn(Object obj){
	// A data format always forces the string conversion path. Object type passes any value, Array
	// passes only Java arrays (so a List declared as Array is stringified), and Map passes only
	// Map instances.
	if(structureFieldMetadata.getDataFormat()!=null){
	    return false;
	}
	DataTypeName dataTypeName=structureFieldMetadata.getFieldType();
	if(dataTypeName.equals(DataTypeName.Object)){
	    return true;
	}
	if(dataTypeName.equals(DataTypeName.Array)){
	    if(obj.getClass().isArray()){
		return true;
	    }
	}else if(dataTypeName.equals(DataTypeName.Map)){
	    if(obj instanceof Map){
		return true;
	    }
	}
	return false;
    }

    protected abstract String toString(Object object);

    public Object getFieldValue(String data) {
	// The format expression sees a map holding only the field's name bound to the string, and it
	// takes precedence even when data is null or empty.
	if (formatFunc != null) {
	    EntityMap entityMap = new EntityMapImpl();
	    entityMap.putEntity(structureFieldMetadata.getFieldName(), data);
	    return formatFunc.operate(entityMap);
	}
	// Without a format expression, empty strings become null instead of being parsed by the type.
	if (data == null || data.isEmpty()) {
	    return null;
	} else {
	    return DataTypeUtils.createObject(data, structureFieldMetadata
		.getFieldType(), structureFieldMetadata.getDataFormat());
	}
    }

    public StructureFieldMetadata getStructureFieldMetadata() {
        return structureFieldMetadata;
    }

    public String getFieldName() {
        return structureFieldMetadata.getFieldName();
    }

    public Operand getValueOperand() {
        return valueOperand;
    }

    public Operand getFormatFunc() {
        return formatFunc;
    }

}
