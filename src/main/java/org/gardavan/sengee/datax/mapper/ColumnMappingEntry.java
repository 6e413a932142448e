/*
 * Describes one mapped output column, either a leaf whose value comes from an Operand expression
 * or a composite whose children produce a map of child name to value. The tree is walked
 * recursively by validateDataType, bind and both operate forms, one taking named entities and one
 * a positional row.
 */
package org.gardavan.sengee.datax.mapper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.gardavan.base.types.DataType;
import org.gardavan.datax.sd.ColumnMetadata;
import org.gardavan.datax.sd.GeneralColumnMetadata;
import org.gardavan.moql.EntityMap;
import org.gardavan.moql.Operand;
import org.gardavan.sengee.datatype.OperandDataTypeDerivator;
import org.gardavan.sengee.util.OpParameterHelper;

@SuppressWarnings("unchecked")
public class ColumnMappingEntry implements Serializable
{
    protected String name;
    protected DataType dataType;
    protected Operand expression;
    /**
     * When set, the entry is a composite; operate and bind use the children ahead of any
     * expression.
     */
    protected List<ColumnMappingEntry> childMappingEntries;

    public ColumnMappingEntry(String name, DataType dataType)
    {
	this.name = name;
	this.dataType = dataType;
    }

    public String getName()
    {
	return name;
    }

    public DataType getDataType()
    {
	return dataType;
    }

    public ColumnMetadata toColumnMetadata()
    {
	ColumnMetadata metadata = new GeneralColumnMetadata();
	metadata.setName(name);
	metadata.setType(dataType);
	return metadata;
    }

    /**
     * Derives the expression's result type from the source column types and throws
     * IllegalArgumentException if it cannot convert to the declared type; the children are only
     * checked when there is no expression.
     */
    public void validateDataType(Map<String, DataType> columnTypeMap)
    {
	if (expression != null)
	{
	    DataType srcType = OperandDataTypeDerivator.derivate(expression,
		    columnTypeMap);
	    if (!OpParameterHelper.convertable(srcType, dataType))
	    {
		throw new IllegalArgumentException(String.format(
			"The column '%s' couldn't translate data type from '%s' to '%s'!",
			name, srcType, dataType));
	    }
	}
	else if (childMappingEntries != null)
	{
	    for (ColumnMappingEntry mappingEntry : childMappingEntries)
	    {
		mappingEntry.validateDataType(columnTypeMap);
	    }
	}
    }

    /**
     * A composite returns a new HashMap keyed by child name, nesting maps for deeper composites;
     * an entry with neither children nor expression yields null.
     */
    public Object operate(EntityMap entityMap)
    {
	if (childMappingEntries != null)
	{
	    @SuppressWarnings("rawtypes")
	    Map<String, Object> valueMap = new HashMap();
	    for (ColumnMappingEntry entry : childMappingEntries)
	    {
		valueMap.put(entry.getName(), entry.operate(entityMap));
	    }
	    return valueMap;
	}
	else if (expression != null)
	{
	    return expression.operate(entityMap);
	}
	else
	{
	    return null;
	}
    }

    /**
     * Passes the entity names down to each leaf expression.
     */
    public void bind(String[] entityNames)
    {
        if (childMappingEntries != null)
        {
            for (ColumnMappingEntry entry : childMappingEntries)
            {
                entry.bind(entityNames);
            }
        }
        else if (expression != null)
        {
            expression.bind(entityNames);
        }
    }
    
    /**
     * Same walk as the entity-map form, but each leaf expression evaluates against a row of values
     * instead of named entities.
     */
    public Object operate(Object[] objects)
    {
	if (childMappingEntries != null)
	{
	    @SuppressWarnings("rawtypes")
	    Map<String, Object> valueMap = new HashMap();
	    for (ColumnMappingEntry entry : childMappingEntries)
	    {
		valueMap.put(entry.getName(), entry.operate(objects));
	    }
	    return valueMap;
	}
	else if (expression != null)
	{
	    return expression.operate(objects);
	}
	else
	{
	    return null;
	}
    }
    
    public Operand getExpression()
    {
	return expression;
    }

    public void setExpression(Operand expression)
    {
	this.expression = expression;
    }

    public List<ColumnMappingEntry> getChildMappingEntries()
    {
	return childMappingEntries;
    }

    public void setChildMappingEntries(
	    List<ColumnMappingEntry> childMappingEntries)
    {
	this.childMappingEntries = childMappingEntries;
    }
}
