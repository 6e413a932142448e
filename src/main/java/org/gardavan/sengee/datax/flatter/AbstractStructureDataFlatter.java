/*
 * Turns a nested entity into flat rows of name/value pairs, driven by a
 * StructureCollectionMetadata chain in which each level owns one flatter and at most one child
 * flatter. structure evaluates the level's data path and expands a collection into one pass per
 * selected element. Each pass computes this level's fields and hands the accumulated pairs down to
 * the child. The deepest level delivers each finished row to the listener. Children report through
 * the parent's InnerDataListener, so a listener set on the root after construction still receives
 * rows from every level.
 */
package org.gardavan.sengee.datax.flatter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.gardavan.base.lang.Pair;
import org.gardavan.datax.listener.DataListener;
import org.gardavan.moql.EntityMap;
import org.gardavan.moql.EntityMapImpl;
import org.gardavan.moql.Filter;
import org.gardavan.moql.MoqlException;
import org.gardavan.moql.Operand;
import org.gardavan.moql.engine.MoqlEngine;
import org.gardavan.sengee.datax.util.ExpressionFactory;

public abstract class AbstractStructureDataFlatter implements
	StructureDataFlatter {
    protected String fieldName;
    protected Operand valueOperand;
    protected int start = 0;
    protected int end = -1;
    protected Filter filter;
    protected List<StructureField> structureFields;
    protected AbstractStructureDataFlatter childStructureDataFlatter;
    /**
     * Children hold a reference to this wrapper object, not to the outer listener, so replacing
     * the outer listener takes effect for the whole chain.
     */
    protected InnerDataListener dataListener = new InnerDataListener();

    public AbstractStructureDataFlatter(
	    StructureCollectionMetadata collectionMetadata)
	    throws MoqlException {
	fieldName = collectionMetadata.getFieldName();
	// The data path is parsed once into an operand that is reused for every entity.
	valueOperand = ExpressionFactory.createExpression(collectionMetadata
		.getDataPath());
	start = collectionMetadata.getStart();
	end = collectionMetadata.getEnd();
	// When a filter is present it replaces start/end selection entirely, as selectCollection
	// shows.
	if (collectionMetadata.getFilter() != null) {
	    filter = MoqlEngine.createFilter(collectionMetadata.getFilter());
	}
	initStructureFields(collectionMetadata.getStructureFields());
	if (collectionMetadata.getChildCollectionMetadata() != null) {
	    if (childStructureDataFlatter != null) {
		throw new IllegalStateException(
			"There has more than 1 subordinate structure collection!");
	    }
	    // Built through the subclass factory, so the child uses the same kinds of flatter and
	    // field.
	    childStructureDataFlatter = createStructureDataFlatter(collectionMetadata
		    .getChildCollectionMetadata());
	    childStructureDataFlatter.setDataListener(dataListener);
	}
    }

    protected abstract AbstractStructureDataFlatter createStructureDataFlatter(
	    StructureCollectionMetadata structureCollectionMetadata)
	    throws MoqlException;

    protected void initStructureFields(
	    List<StructureFieldMetadata> flatFieldMetadatas)
	    throws MoqlException {
	structureFields = new ArrayList<StructureField>(
		flatFieldMetadatas.size());
	for (StructureFieldMetadata fieldMetadata : flatFieldMetadatas) {
	    StructureField structureField = createStructureField(fieldMetadata);
	    structureFields.add(structureField);
	}
    }

    protected abstract StructureField createStructureField(
	    StructureFieldMetadata flatFieldMetadata)
	    throws MoqlException;

    public void structure(EntityMap entityMap) {
	structure(entityMap, null);
    }

    /**
     * entries carries the pairs already computed by ancestor levels and is null at the root.
     */
    protected void structure(EntityMap entityMap, List<Pair<String, Object>> entries){
	Object value = valueOperand.operate(entityMap);
	if (isCollection(value)) {
	    List<Object> objects = selectCollection(value);
	    for (Object obj : objects) {
		// Each element gets its own copy of the incoming map, so sibling elements never see each
		// other's binding and the caller's map stays unchanged.
		EntityMapImpl nEntityMap = new EntityMapImpl();
		nEntityMap.putAll(entityMap);
		nEntityMap.putEntity(fieldName, obj);
		innerStructure(nEntityMap, entries);
	    }
	} else {
	    // A single value is bound into the caller's map only for the duration of the call and is
	    // then removed, which avoids a copy; an entity already stored under that name is not
	    // restored.
	    entityMap.putEntity(fieldName, value);
	    innerStructure(entityMap, entries);
	    entityMap.removeEntity(fieldName);
	}
    }

    protected abstract boolean isCollection(Object object);

    protected List<Object> selectCollection(Object collectionData) {
	if (filter != null) {
	    return selectByFilter(collectionData);
	} else {
	    return selectByRange(collectionData);
	}
    }

    protected abstract List<Object> selectByFilter(Object collectionData);

    protected abstract List<Object> selectByRange(Object collectionData);

    protected void innerStructure(EntityMap entityMap, List<Pair<String, Object>> entries) {
	// Each call copies the list, so sibling elements at this level extend the ancestors' pairs
	// without sharing one list. For example, an order with two items yields two rows, each
	// starting with the order's pairs.
	List<Pair<String, Object>> innerEntries=new LinkedList<Pair<String,Object>>();
	if(entries!=null){
	    innerEntries.addAll(entries);
	}
	// Pairs are appended in the order of structureFields.
	for (StructureField structureField : structureFields) {
	    Object v = structureField.getFieldValue(entityMap);
	    Pair<String, Object> pair = new Pair<String, Object>(
		    structureField.getFieldName());
	    pair.setValue(v);
	    innerEntries.add(pair);
	}
	
	// Only the deepest level emits rows; intermediate levels never call the listener directly.
	if(childStructureDataFlatter!=null){
	    childStructureDataFlatter.structure(entityMap, innerEntries);
	}else{
	    dataListener.onData(innerEntries);
	}
    }

    public DataListener<Pair<String, Object>> getDataListener() {
        return dataListener.dataListener;
    }

    public void setDataListener(DataListener<Pair<String, Object>> dataListener) {
        this.dataListener.dataListener=dataListener;
    }



    protected static class InnerDataListener implements DataListener<Pair<String, Object>>{
	protected DataListener<Pair<String, Object>> dataListener; 
	/**
	 * Only whole rows are forwarded; single pairs are rejected.
	 */
	public void onData(Pair<String, Object> data) {
	    throw new UnsupportedOperationException("");
	    
	}
	@Override
	public void onData(List<Pair<String, Object>> dataList) {
	    // With no listener set, rows are dropped without notice.
	    if(dataListener!=null){
		dataListener.onData(dataList);
	    }
	    
	}
	
	
    }
}
