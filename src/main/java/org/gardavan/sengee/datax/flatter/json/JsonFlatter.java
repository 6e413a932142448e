/*
 * Adapts the abstract structure flatter to Gson trees by overriding its factory methods, its
 * collection test and its two selectors. Only a JsonArray is treated as a collection, and both
 * selectors return the array's own JsonElements in index order. The fieldName, filter, start and
 * end values they read come from the base class.
 */
package org.gardavan.sengee.datax.flatter.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.LinkedList;
import java.util.List;

import org.gardavan.datax.util.json.JsonConvertor;
import org.gardavan.moql.EntityMapImpl;
import org.gardavan.moql.MoqlException;
import org.gardavan.sengee.datax.flatter.AbstractStructureDataFlatter;
import org.gardavan.sengee.datax.flatter.StructureCollectionMetadata;
import org.gardavan.sengee.datax.flatter.StructureField;
import org.gardavan.sengee.datax.flatter.StructureFieldMetadata;

/**
 * Flatter for Gson trees; only JsonArray counts as a collection.
 */
public class JsonFlatter extends AbstractStructureDataFlatter {
    public JsonFlatter(StructureCollectionMetadata collectionMetadata)
            throws MoqlException {
        super(collectionMetadata);
    }

    @Override
    protected AbstractStructureDataFlatter createStructureDataFlatter(
            StructureCollectionMetadata structureCollectionMetadata)
            throws MoqlException {
        // Each flatter built here is again a JsonFlatter, so deeper collections keep the same Gson
        // handling.
        return new JsonFlatter(structureCollectionMetadata);
    }

    @Override
    protected StructureField createStructureField(
            StructureFieldMetadata flatFieldMetadata) throws MoqlException {
        return new JsonFlatField(flatFieldMetadata);
    }

    @Override
    protected boolean isCollection(Object object) {
        return object instanceof JsonArray;
    }

    @Override
    protected List<Object> selectByFilter(Object collectionData) {
        List<Object> objects = new LinkedList<Object>();
        JsonArray jsonArray = (JsonArray) collectionData;
        for (int i = 0; i < jsonArray.size(); i++) {
            // A fresh map per element means the filter sees only the current element, stored under
            // fieldName.
            EntityMapImpl entityMap = new EntityMapImpl();
            JsonElement jsonElement = jsonArray.get(i);
            // Primitives are unwrapped to plain Java values so the filter compares values, not
            // Gson wrappers.
            if (jsonElement instanceof JsonPrimitive) {
                entityMap.putEntity(fieldName,
                        JsonConvertor.getJsonValue((JsonPrimitive) jsonElement));
            } else {
                entityMap.putEntity(fieldName, jsonElement);
            }
            if (filter.isMatch(entityMap)) {
                // The original JsonElement is kept, not the unwrapped value.
                objects.add(jsonArray.get(i));
            }
        }

        return objects;
    }

    @Override
    protected List<Object> selectByRange(Object collectionData) {
        List<Object> objects = new LinkedList<Object>();
        JsonArray jsonArray = (JsonArray) collectionData;
        // With 5 elements, start 1 and end -2, getEnd returns 3, so indexes 1, 2 and 3 are kept.
        int end = getEnd(jsonArray);
        // The size check stops an end past the array from failing, so end 10 on 5 elements stops
        // at index 4. A start at or beyond the size yields an empty list.
        for (int i = start; i <= end && i < jsonArray.size(); i++) {
            JsonElement je = jsonArray.get(i);
            objects.add(je);

        }

        return objects;
    }

    /**
     * A negative end counts back from the array size. With 5 elements, end -1 gives 4, the last
     * index, and end -2 gives 3.
     */
    protected int getEnd(JsonArray jsonArray) {
        // An end of zero or more is returned unchanged, and any bound past the array is left to
        // the loop in selectByRange.
        if (end < 0) {
            return jsonArray.size() + end;
        }

        return end;
    }
}
