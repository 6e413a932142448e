/*
 * Serializable description of one output field: its name, declared type, data path expression,
 * optional format expression and optional data format.
 */
package org.gardavan.sengee.datax.flatter;

import java.io.Serializable;

import org.gardavan.base.types.DataTypeName;

public class StructureFieldMetadata implements Serializable {
    protected String fieldName;
    protected DataTypeName fieldType;
    protected String dataPath;
    protected String formatFunc;
    protected String dataFormat;
    public String getFieldName() {
        return fieldName;
    }
    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }
    public DataTypeName getFieldType() {
        return fieldType;
    }
    public void setFieldType(DataTypeName fieldType) {
        this.fieldType = fieldType;
    }
    public String getDataPath() {
        return dataPath;
    }
    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }
    public String getFormatFunc() {
        return formatFunc;
    }
    public void setFormatFunc(String formatFunc) {
        this.formatFunc = formatFunc;
    }
    public String getDataFormat() {
        return dataFormat;
    }
    public void setDataFormat(String dataFormat) {
	// An empty format is stored as null, so code testing for a data format treats empty and absent
	// alike; for example, setDataFormat("") leaves getDataFormat() returning null.
	if(dataFormat!=null&&dataFormat.isEmpty()){
	    dataFormat=null;
	}
        this.dataFormat = dataFormat;
    }

}
