/*
 * Supplies the collection handling that AbstractStructureDataFlatter leaves abstract, and treats
 * any Iterable or Java array as a collection. When a filter is configured, each element is bound
 * under fieldName in a new single-entry map and is kept only if the filter matches. Otherwise
 * elements are kept by position, from start up to an end index worked out by getEnd. Both paths
 * return a new list in source order and leave the source untouched.
 */
package org.gardavan.sengee.datax.flatter;

import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.gardavan.moql.EntityMapImpl;
import org.gardavan.moql.MoqlException;

public abstract class AbstractSerializerFlatter extends
	AbstractStructureDataFlatter {

    public AbstractSerializerFlatter(
	    StructureCollectionMetadata collectionMetadata)
	    throws MoqlException {
	super(collectionMetadata);
    }

    /**
     * Null never counts as a collection, so structure binds it as a single value.
     */
    protected boolean isCollection(Object object) {
	if (object == null) {
	    return false;
	}
	if (object instanceof Iterable) {
	    return true;
	}
	if (object.getClass().isArray()) {
	    return true;
	}

	return false;
    }

    protected List<Object> selectByFilter(Object collectionData) {
	if (collectionData.getClass().isArray()) {
	    return selectArrayByFilter(collectionData);
	} else {
	    return selectIterableByFilter((Iterable<?>) collectionData);
	}
    }

    protected List<Object> selectArrayByFilter(Object array) {
	List<Object> objects = new LinkedList<Object>();
	for (int i = 0; i < Array.getLength(array); i++) {
	    // The map holds only the current element, so the filter can refer to the element by
	    // fieldName but not to outer entities.
	    EntityMapImpl entityMap = new EntityMapImpl();
	    Object obj = Array.get(array, i);
	    entityMap.putEntity(fieldName, obj);
	    if (filter.isMatch(entityMap)) {
		objects.add(obj);
	    }
	}
	return objects;
    }

    protected List<Object> selectIterableByFilter(Iterable iterableCollection) {
	List<Object> objects = new LinkedList<Object>();
	for (Iterator it = iterableCollection.iterator(); it.hasNext();) {
	    EntityMapImpl entityMap = new EntityMapImpl();
	    Object obj = it.next();
	    entityMap.putEntity(fieldName, obj);
	    if (filter.isMatch(entityMap)) {
		objects.add(obj);
	    }
	}
	return objects;
    }

    protected List<Object> selectByRange(Object collectionData) {
	if (collectionData.getClass().isArray()) {
	    return selectArrayByRange(collectionData);
	} else {
	    return selectIterableByRange((Iterable<?>) collectionData);
	}
    }

    protected List<Object> selectArrayByRange(Object array) {
	List<Object> objects = new LinkedList<Object>();
	int end = getEnd(array);
	for (int i = 0; i < Array.getLength(array); i++) {
	    Object obj = Array.get(array, i);

	    if (i >= start) {
		// A resolved end of 0 is read as no upper bound; otherwise indices from start to end
		// inclusive are kept. For example, start 1 and end 3 on five elements keeps indices 1, 2
		// and 3.
		if (end == 0 || end > 0 && i <= end) {
		    objects.add(obj);
		} else {
		    break;
		}
	    }
	}
	return objects;
    }

    protected List<Object> selectIterableByRange(Iterable iterableCollection) {
	List<Object> objects = new LinkedList<Object>();
	int i = 0;
	int end = getEnd(iterableCollection);
	for (Iterator it = iterableCollection.iterator(); it.hasNext();) {
	    Object obj = it.next();
	    // Skipped leading items still advance the counter, so i always equals the element's
	    // position.
	    if (i < start) {
		i++;
		continue;
	    }
	    // Here end is an inclusive index: with the default -1 on a list of 4, getEnd gives 3 and
	    // items 0 to 3 pass.
	    if (i > end) {
		break;
	    }
	    objects.add(obj);
	    i++;
	}
	return objects;
    }

    /**
     * A negative end counts back from the length, so -1 means the last index; length 5 gives 4.
     */
    protected int getEnd(Object array) {
	if (end < 0) {
	    return Array.getLength(array) + end;
	} else {
	    return end;
	}
    }

    /**
     * Sizing an Iterable walks it fully once before selection walks it again, so the Iterable must
     * support iterating more than once.
     */
    protected int getEnd(Iterable iterableCollection) {
	if (end < 0) {
	    int size = 0;
	    for (Iterator it = iterableCollection.iterator(); it.hasNext();) {
		it.next();
		size++;
	    }
	    return size + end;
	} else {
	    return end;
	}
    }

}
