/*
 * Describes one output column for storage: a leaf evaluates an Operand and hands the result with
 * its declared type T to a StorageTypeConvertor, while a composite assembles a map from its
 * children. bind and both calc forms walk the tree recursively, calc accepting either a positional
 * row or named entities.
 */
package org.gardavan.sengee.datax.mapper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.gardavan.moql.EntityMap;
import org.gardavan.moql.Operand;
import org.gardavan.sengee.datatype.StorageTypeConvertor;

@SuppressWarnings("unchecked")
public class OutputColumnMappingEntry<T> implements Serializable
{
    protected String name;
    protected StorageTypeConvertor<T> storageTypeConvertor;
    protected T dataType;
    protected List<OutputColumnMappingEntry<T>> childMappingEntries;
    protected Operand expression;

    /**
     * Leaf constructor: the child list starts empty so the size checks in bind and calc see a
     * leaf.
     */
    public OutputColumnMappingEntry(String name, T dataType,
	    Operand expression, StorageTypeConvertor<T> storageTypeConvertor)
    {
	this.childMappingEntries = new LinkedList<OutputColumnMappingEntry<T>>();
	this.name = name;
	this.dataType = dataType;
	this.storageTypeConvertor = storageTypeConvertor;
	this.expression = expression;
    }

    /**
     * Composite constructor: no expression is set, so calc always builds a map from the given
     * children.
     */
    public OutputColumnMappingEntry(String name,
	    List<OutputColumnMappingEntry<T>> childMappingEntries,
	    StorageTypeConvertor<T> storageTypeConvertor)
    {
	this.name = name;
	this.dataType = dataType;
	this.childMappingEntries = childMappingEntries;
	this.storageTypeConvertor = storageTypeConvertor;
    }

    /**
     * Binds this entry's own expression, if any, and then every child recursively.
     */
    public void bind(String[] entityNames)
    {
	if (this.expression != null)
	{
	    this.expression.bind(entityNames);
	}
	if (this.childMappingEntries.size() != 0)
	{
	    for (OutputColumnMappingEntry entry : this.childMappingEntries)
	    {
		entry.bind(entityNames);
	    }
	}
    }

    public Object calc(Object[] data)
    {
	// A non-empty child list, or the absence of an expression, makes this a composite, which
	// returns a map from child name to child value.
	if (this.childMappingEntries.size() != 0 || this.expression == null)
	{
	    Map<String, Object> valueMap = new HashMap<String, Object>();
	    for (OutputColumnMappingEntry entry : this.childMappingEntries)
	    {
		valueMap.put(entry.getName(), entry.calc(data));
	    }
	    return valueMap;
	}
	else
	{
	    // The convertor receives the declared type T along with the raw result and decides the
	    // stored representation.
	    Object obj = this.expression.operate(data);
	    return this.storageTypeConvertor.convert2StorageType(obj,
		    this.dataType);
	}
    }

    /**
     * Same rules as the row form, with each leaf expression evaluated against named entities; each
     * composite returns a fresh HashMap.
     */
    public Object calc(EntityMap entityMap)
    {
	if (this.childMappingEntries.size() != 0 || this.expression == null)
	{
	    Map<String, Object> valueMap = new HashMap<String, Object>();
	    for (OutputColumnMappingEntry entry : this.childMappingEntries)
	    {
		valueMap.put(entry.getName(), entry.calc(entityMap));
	    }
	    return valueMap;
	}
	else
	{
	    Object obj = this.expression.operate(entityMap);
	    return this.storageTypeConvertor.convert2StorageType(obj,
		    this.dataType);
	}
    }

    public String getName()
    {
	return name;
    }

    public T getDataType()
    {
	return dataType;
    }

    public List<OutputColumnMappingEntry<T>> getChildMappingEntries()
    {
	return childMappingEntries;
    }

    public Operand getExpression()
    {
	return expression;
    }
}
