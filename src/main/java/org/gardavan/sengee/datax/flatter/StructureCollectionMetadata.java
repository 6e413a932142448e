/*
 * Describes one collection level: the inherited name and data path, a range or filter for
 * selecting elements, the fields to emit for each element, and at most one nested level, forming a
 * chain.
 */
package org.gardavan.sengee.datax.flatter;

import java.util.LinkedList;
import java.util.List;

public class StructureCollectionMetadata extends StructureFieldMetadata {
    /**
     * The defaults 0 and -1 select from the first element to the last; getEnd in the flatter
     * resolves negative ends.
     */
    protected int start = 0;
    protected int end = -1;
    protected String filter;
    protected List<StructureFieldMetadata> structureFields = new LinkedList<StructureFieldMetadata>();
    protected StructureCollectionMetadata childCollectionMetadata;

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public List<StructureFieldMetadata> getStructureFields() {
        return structureFields;
    }

    public void setStructureFields(
	    List<StructureFieldMetadata> structureFields) {
        this.structureFields = structureFields;
    }

    public StructureCollectionMetadata getChildCollectionMetadata() {
        return childCollectionMetadata;
    }

    public void setChildCollectionMetadata(
	    StructureCollectionMetadata childCollectionMetadata) {
        this.childCollectionMetadata = childCollectionMetadata;
    }

    public List<StructureFieldMetadata> getAllStructureFields(){
	// Order is this level's fields and then the child's, recursively, which matches the order of
	// pairs in each emitted row.
	List<StructureFieldMetadata> structureFields=new LinkedList<StructureFieldMetadata>();
	structureFields.addAll(this.structureFields);
	if(childCollectionMetadata!=null){
	    structureFields.addAll(childCollectionMetadata.getAllStructureFields());
	}
	
	return structureFields;
    }
    
    /**
     * 是否有过滤任意集合对象的配置
     */
    public boolean hasFilter(){
	if(filter!=null){
	    return true;
	}
	
	// Any range other than the defaults counts, for instance start 2 or end 5.
	if(start!=0||end!=-1){
	    return true;
	}
	
	// The check descends through the chain, so a filter on the deepest level alone still makes the
	// root report true.
	if(childCollectionMetadata!=null){
	    return childCollectionMetadata.hasFilter();
	}
	return false;
    }
}
