/*
 * Supplies the XML-specific pieces of the structure flattener: nested data counts as a collection
 * only when it is a java.util.List, nested metadata gets another XmlFlatter, and fields become
 * XmlFlatField. List elements are kept either when the inherited filter matches them or when their
 * index lies in the inherited start-to-end range.
 */
package org.gardavan.sengee.datax.flatter.xml;

import java.util.LinkedList;
import java.util.List;

import org.gardavan.moql.EntityMapImpl;
import org.gardavan.moql.MoqlException;
import org.gardavan.sengee.datax.flatter.AbstractStructureDataFlatter;
import org.gardavan.sengee.datax.flatter.StructureCollectionMetadata;
import org.gardavan.sengee.datax.flatter.StructureField;
import org.gardavan.sengee.datax.flatter.StructureFieldMetadata;

public class XmlFlatter extends AbstractStructureDataFlatter
{
    public XmlFlatter(StructureCollectionMetadata collectionMetadata)
	    throws MoqlException
    {
        super(collectionMetadata);
    }

    @Override
    protected AbstractStructureDataFlatter createStructureDataFlatter(
	    StructureCollectionMetadata collectionMetadata)
	    throws MoqlException
    {
	return new XmlFlatter(collectionMetadata);
    }

    @Override
    protected StructureField createStructureField(
	    StructureFieldMetadata flatFieldMetadata) throws MoqlException
    {
	return new XmlFlatField(flatFieldMetadata);
    }

    @Override
    protected boolean isCollection(Object object)
    {
	if (object instanceof List<?>)
	{
	    return true;
	}
	else
	{
	    return false;
	}
    }

    @Override
    protected List<Object> selectByFilter(Object collectionData)
    {
	List<Object> objects = new LinkedList<Object>();
	List<Object> collection = (List<Object>) collectionData;
	for (Object obj : collection)
	{
	    // Each element is tested alone, wrapped in a fresh one-entry map under fieldName, so the
	    // filter expression refers to the element by that name.
	    EntityMapImpl entityMap = new EntityMapImpl();
	    entityMap.putEntity(fieldName, obj);
	    if (filter.isMatch(entityMap))
	    {
		objects.add(obj);
	    }
	}
	return objects;
    }

    @Override
    protected List<Object> selectByRange(Object collectionData)
    {
	List<Object> objects = new LinkedList<Object>();
	List<Object> collection = (List<Object>) collectionData;
	// Both bounds are inclusive: with 5 elements, start 1 and end -1, getEnd gives 4 and indices 1
	// through 4 are kept.
	int end = getEnd(collection);
	int i = 0;
	for (Object obj : collection)
	{
	    if (i < start)
	    {
		i++;
		continue;
	    }
	    if (i > end)
	    {
		break;
	    }
	    else
	    {
		objects.add(obj);
		i++;
	    }
	}
	return objects;
    }

    protected int getEnd(List<Object> collection)
    {
	// A negative end counts back from the size, so -1 means the last index and -2 the one before
	// it.
	if (end < 0)
	{
	    return collection.size() + end;
	}
	else
	{
	    return end;
	}
    }
}
