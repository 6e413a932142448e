/*
 * Contract for flattening an entity map into rows of name/value pairs that are pushed to a
 * listener instead of being returned.
 */
package org.gardavan.sengee.datax.flatter;

import java.io.Serializable;

import org.gardavan.base.lang.Pair;
import org.gardavan.datax.listener.DataListener;
import org.gardavan.moql.EntityMap;

/**
 * 根据StructureCollectionMetadata进行数据结构化
 */
public interface StructureDataFlatter extends Serializable{
    /**
     * Each call may emit zero, one or many rows, one for each combination of selected collection
     * elements.
     */
    void structure(EntityMap entityMap);
    
    DataListener<Pair<String, Object>> getDataListener();
    
    void setDataListener(DataListener<Pair<String, Object>> dataListener);
}
