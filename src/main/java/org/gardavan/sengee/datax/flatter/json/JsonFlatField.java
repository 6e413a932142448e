/*
 * Converts a Gson value held by a flattened field into text. Null and JSON null become null, and
 * primitives give their plain text without quotes. Other JSON elements are serialized through
 * JsonConvertor, and any other object falls back to toString.
 */
package org.gardavan.sengee.datax.flatter.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

import org.gardavan.datax.util.json.JsonConvertor;
import org.gardavan.moql.MoqlException;
import org.gardavan.sengee.datax.flatter.AbstractStructureField;
import org.gardavan.sengee.datax.flatter.StructureFieldMetadata;

public class JsonFlatField extends AbstractStructureField {
    public JsonFlatField(StructureFieldMetadata flatFieldMetadata)
            throws MoqlException {
        super(flatFieldMetadata);
    }

    @Override
    protected String toString(Object object) {
        if (object == null) {
            return null;
        }

        if (object instanceof JsonPrimitive) {
            JsonPrimitive jp = (JsonPrimitive) object;
            // A string primitive "abc" yields abc, and the number 5 yields "5".
            return jp.getAsString();
        }

        // Checked before the general JsonElement case because JsonNull is itself a JsonElement and
        // would otherwise be serialized.
        if (object instanceof JsonNull) {
            return null;
        }

        if (object instanceof JsonElement) {
            return JsonConvertor.toString((JsonElement) object);
        }

        return object.toString();
    }
}
