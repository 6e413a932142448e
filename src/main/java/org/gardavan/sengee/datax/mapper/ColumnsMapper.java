/*
 * Builds an ordered list of column mapping entries from a configuration group and applies it to
 * rows. Each mappingEntry group under colMappings becomes one ColumnMappingEntry, its type
 * resolved from the source column types or from colType, and its value either built from colExpr
 * or made up of nested childColumns. operate produces one output value per entry in configuration
 * order, from named entities or a positional row, and toColumnSetMetadata describes the same
 * columns, children included.
 */
package org.gardavan.sengee.datax.mapper;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.gardavan.base.types.DataType;
import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.configx.parameter.Parameterization;
import org.gardavan.datax.sd.ColumnMetadata;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.GeneralColumnMetadata;
import org.gardavan.datax.sd.GeneralColumnSetMetadata;
import org.gardavan.moql.EntityMap;
import org.gardavan.moql.MoqlException;
import org.gardavan.sengee.datax.util.ExpressionFactory;

public class ColumnsMapper implements Serializable
{
    /**
     * Parameter names read from the configuration: colMappings holds mappingEntry groups, each
     * with colName, colType, colExpr and optionally childColumns holding further mappingEntry
     * groups.
     */
    public static final String PARAM_COL_MAPPINGS = "colMappings";
    public static final String PARAM_COL_MAPPING_ENTRY = "mappingEntry";
    public static final String PARAM_COL_NAME = "colName";
    public static final String PARAM_COL_TYPE = "colType";
    public static final String PARAM_COL_EXPR = "colExpr";
    public static final String PARAM_CHD_COLS = "childColumns";
    protected List<ColumnMappingEntry> columnMappingEntries = new LinkedList<ColumnMappingEntry>();
    /**
     * Set to true by bind, reported by isBinded.
     */
    protected boolean binded = false;

    public ColumnsMapper(GroupParameter groupParameter)
    {
        this.columnMappingEntries = loadMappingEntries(groupParameter);
    }

    public ColumnsMapper(GroupParameter groupParameter,
	    Map<String, DataType> colTypes)
    {
        this.columnMappingEntries = loadMappingEntries(groupParameter,
		colTypes);
    }

    public static List<ColumnMappingEntry> loadMappingEntries(
	    GroupParameter parameters)
    {
	return loadMappingEntries(parameters, null);
    }

    public static List<ColumnMappingEntry> loadMappingEntries(
	    GroupParameter parameters, Map<String, DataType> colTypes)
    {
	GroupParameter groupParameter = (GroupParameter) parameters
		.getParameter(PARAM_COL_MAPPINGS);
	List<ColumnMappingEntry> mappingEntries = new LinkedList<ColumnMappingEntry>();
	// Groups with other names are skipped, but any non-group parameter aborts loading with
	// IllegalArgumentException.
	for (Parameterization parameterization : groupParameter.getParameters())
	{
	    if (parameterization instanceof GroupParameter)
	    {
		GroupParameter entryParameter = (GroupParameter) parameterization;
		if (!entryParameter.getName().equals(PARAM_COL_MAPPING_ENTRY))
		{
		    continue;
		}
		mappingEntries.add(loadMappingEntry(entryParameter, colTypes));
	    }
	    else
	    {
		throw new IllegalArgumentException("Unsupport tableparameter!");
	    }
	}
	return mappingEntries;
    }

    protected static ColumnMappingEntry loadMappingEntry(
	    GroupParameter entryParameter, Map<String, DataType> colTypes)
    {
	String colName = (String) entryParameter
		.getParameterValue(PARAM_COL_NAME);
	String expression = (String) entryParameter
		.getParameterValue(PARAM_COL_EXPR);
	DataType dataType = null;
	// Type resolution order: a colTypes entry keyed by the expression text, then colType parsed by
	// DataTypeUtils, then a colTypes value whose type name equals colType, then OBJECT_TYPE. For
	// example, expression price with colTypes {price: DOUBLE} takes DOUBLE and ignores colType,
	// while price*2 falls through to colType.
	if (expression != null && colTypes != null)
	{
	    dataType = colTypes.get(expression);
	}
	if (dataType == null)
	{
	    dataType = DataTypeUtils.OBJECT_TYPE;
	    String colType = (String) entryParameter
		    .getParameterValue(PARAM_COL_TYPE);
	    if (colType != null)
	    {
		try
		{
		    dataType = DataTypeUtils.createDataType(colType);
		}
		catch (Throwable t)
		{
		    if (colTypes != null)
		    {
			dataType = findDataTypeByName(colType, colTypes);
		    }
		    if (dataType == null)
		    {
			dataType = DataTypeUtils.OBJECT_TYPE;
		    }
		}
	    }
	}
	ColumnMappingEntry mappingEntry = new ColumnMappingEntry(colName,
		dataType);
	// An expression makes a leaf and childColumns are then ignored; without an expression,
	// childColumns, when present, are loaded recursively, and an entry with neither stays
	// valueless.
	if (expression != null)
	{
	    try
	    {
		mappingEntry
			.setExpression(ExpressionFactory.createExpression(expression));
	    }
	    catch (MoqlException e)
	    {
		// The MoqlException is wrapped so the loading error names the expression that could not be
		// built.
		throw new IllegalArgumentException(String.format(
			"The operand '%s' build failed!", expression), e);
	    }
	}
	else
	{   
	    GroupParameter childParameter = (GroupParameter) entryParameter.getParameter(PARAM_CHD_COLS);
	    if (childParameter != null) {
	        mappingEntry.setChildMappingEntries(loadChildMappingEntries(childParameter, colTypes));
	    }
	}
	return mappingEntry;
    }

    protected static DataType findDataTypeByName(String type,
	    Map<String, DataType> colTypes)
    {
	// Returns the first match in the map's iteration order, or null when no type name equals the
	// text.
	for (DataType dataType : colTypes.values())
	{
	    if (dataType.getType().equals(type))
	    {
		return dataType;
	    }
	}
	return null;
    }
    
    /**
     * Same rules as the top level, applied to a childColumns group; loadMappingEntry calls back
     * here, so nesting can go to any depth.
     */
    protected static List<ColumnMappingEntry> loadChildMappingEntries(GroupParameter childParameter,
    	    Map<String, DataType> colTypes) {
        List<ColumnMappingEntry> mappingEntries = new LinkedList<ColumnMappingEntry>();
        for (Parameterization parameterization : childParameter.getParameters())
        {
            if (parameterization instanceof GroupParameter)
            {
                GroupParameter entryParameter = (GroupParameter) parameterization;
                if (!entryParameter.getName().equals(PARAM_COL_MAPPING_ENTRY))
                {
                    continue;
                }
                ColumnMappingEntry mappingEntry = loadMappingEntry(entryParameter, colTypes);
                
                mappingEntries.add(mappingEntry);
            }
            else
            {
                throw new IllegalArgumentException("Unsupport tableparameter!");
            }
        }
        return mappingEntries;
    }
    
    public Object[] operate(EntityMap entityMap)
    {
	// Output slot i holds entry i's value, so the row follows configuration order; a composite
	// slot holds a map.
	Object[] data = new Object[this.columnMappingEntries.size()];
	int i = 0;
	for (ColumnMappingEntry mappingEntry : this.columnMappingEntries)
	{
	    data[i++] = mappingEntry.operate(entityMap);
	}
	return data;
    }

    /**
     * Passes the entity names to every entry, then records that binding happened.
     */
    public void bind(String[] entityNames)
    {
	for (ColumnMappingEntry mappingEntry : this.columnMappingEntries)
	{
	    mappingEntry.bind(entityNames);
	}
	this.binded = true;
    }

    public boolean isBinded()
    {
        return binded;
    }

    public Object[] operate(Object[] row)
    {
	Object[] data = new Object[this.columnMappingEntries.size()];
	int i = 0;
	for (ColumnMappingEntry mappingEntry : this.columnMappingEntries)
	{
	    data[i++] = mappingEntry.operate(row);
	}
	return data;
    }

    public ColumnSetMetadata toColumnSetMetadata(String name)
    {
	GeneralColumnSetMetadata metadata = new GeneralColumnSetMetadata(name);
	for (ColumnMappingEntry columnMappingEntry : this.columnMappingEntries)
	{
	    metadata.addColumn(createColumnMetadata(columnMappingEntry));
	}
	return metadata;
    }
    
    /**
     * Builds metadata recursively so composite entries carry their children as child columns; the
     * type is set only when the entry has one.
     */
    protected ColumnMetadata createColumnMetadata(ColumnMappingEntry columnMappingEntry) {
        ColumnMetadata columnMetadata = new GeneralColumnMetadata(columnMappingEntry.getName());
        if (columnMappingEntry.getDataType()!=null) {
            columnMetadata.setType(columnMappingEntry.getDataType());
        }
        if (columnMappingEntry.childMappingEntries != null) {
            for (ColumnMappingEntry childMappingEntry : columnMappingEntry.getChildMappingEntries()) {
        	columnMetadata.addChildColumn(createColumnMetadata(childMappingEntry));
            }
        }
        return columnMetadata;
    }
    
    public List<ColumnMappingEntry> getColumnMappingEntries()
    {
	return columnMappingEntries;
    }
}
