/*
 * Produces the typed value of one column from a raw record. A format function, when given, is
 * turned once into an Operand and evaluated against a one-entry map keyed by the column name;
 * otherwise DataTypeUtils converts the cell to the column's declared type, optionally guided by
 * dataFormat. The array overloads pick the cell at the column's position and delegate to the
 * single-value forms.
 */
package org.gardavan.sengee.datax.formater;

import java.io.Serializable;

import org.gardavan.base.types.DataType;
import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.datax.sd.ColumnMetadata;
import org.gardavan.moql.EntityMap;
import org.gardavan.moql.EntityMapImpl;
import org.gardavan.moql.MoqlException;
import org.gardavan.moql.Operand;
import org.gardavan.sengee.datax.util.ExpressionFactory;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class ColumnDataFormater implements Serializable
{
    protected ColumnMetadata columnMetadata;
    protected int dataColumnIndex;
    protected Operand formatFunc;
    protected String dataFormat;

    public ColumnDataFormater(ColumnMetadata columnMetadata, int dataColumnIndex,
    	    String formatFunction, String dataFormat) throws MoqlException
    {
        this.columnMetadata = columnMetadata;
        // Timestamp columns given neither a function nor a format default to an extractTime call
        // on the column, with 'en' as its second argument.
        if (columnMetadata.getType().equals(DataTypeUtils.TIMESTAMP_TYPE))
	{
            if (formatFunction == null && dataFormat == null) {
                formatFunction = String.format("extractTime(%s,'en')",columnMetadata.getName());
            }
	}
        // The given position is 1-based; it is stored 0-based so formatData can index the row
        // directly, e.g. position 3 reads data[2].
        this.dataColumnIndex = dataColumnIndex-1;
        if (formatFunction!=null) {
            this.formatFunc = ExpressionFactory.createExpression(formatFunction);
        }
        this.dataFormat = dataFormat;
    }

    public Object formatData(String[] data) {
        return formatData(data[this.dataColumnIndex]);
    }

    public Object formatData(Object[] data) {
        return formatData(data[this.dataColumnIndex]);
    }

    public Object formatData(Object data) {
        if (formatFunc!=null) {
            EntityMap entityMap = new EntityMapImpl();
            entityMap.putEntity(columnMetadata.getName(), data);
            return formatFunc.operate(entityMap);
        } else {
            // An empty format is cleared to null in the field itself, so from then on it is
            // treated the same as no format.
            if (dataFormat!=null && dataFormat.isEmpty()) {
        	dataFormat = null;
            }    
            if (data==null) {
        	return null;
            } else {
        	return DataTypeUtils.convertTo(data,
            	    	this.columnMetadata.getType().getName(), dataFormat);
            }
        }
    }
    
    // Text input is parsed with createObject rather than convertTo, and an empty string yields
    // null just like a missing value.
    public Object formatData(String data) {
        if (formatFunc!=null) {
            EntityMap entityMap = new EntityMapImpl();
            entityMap.putEntity(columnMetadata.getName(), data);
            return formatFunc.operate(entityMap);
        } else {
            if (dataFormat!=null && dataFormat.isEmpty()) {
        	dataFormat = null;
            }    
            if (data == null || data.isEmpty()) {
        	return null;
            } else {
        	return DataTypeUtils.createObject(data,
            	    	this.columnMetadata.getType().getName(), dataFormat);
            }
        }
    }
    
    // Reports false for null or for a value whose DataType already equals the column's; true
    // whenever a function or non-empty format is set or the types differ.
    public boolean isNeedFormat(Object data)
    {
	if (data == null)
	{
	    return false;
	}

	if (formatFunc != null)
	{
	    return true;
	}

	if (dataFormat != null && !dataFormat.isEmpty())
	{
	    return true;
	}

	DataType dataType = DataTypeUtils.getType(data);

	if (dataType.equals(this.columnMetadata.getType()))
	{
	    return false;
	}

	return true;
    }

    public int getDataColumnIndex() {
        return dataColumnIndex;
    }

    public Operand getFormatFunc() {
        return formatFunc;
    }

    public String getDataFormat() {
        return dataFormat;
    }

    public ColumnMetadata getColumnMetadata() {
        return columnMetadata;
    }    
}
