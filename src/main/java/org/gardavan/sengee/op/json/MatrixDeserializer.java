/*
 * Turns a JSON object with dimensions m and n, leading dimension ld and a flat value array "A"
 * into a Smile Matrix.
 */
package org.gardavan.sengee.op.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.gardavan.datax.util.json.JsonConvertor;

import smile.math.matrix.Matrix;

public class MatrixDeserializer implements JsonDeserializer<Matrix> {

    /**
     * The type and context arguments are never read, so callers may pass null for both.
     */
    @Override
    public Matrix deserialize(JsonElement jsonElement, Type type,
            JsonDeserializationContext jsonDeserializationContext)
            throws JsonParseException {
        JsonObject jo = (JsonObject) jsonElement;
        int m = jo.get("m").getAsInt();
        int n = jo.get("n").getAsInt();
        int ld = jo.get("ld").getAsInt();
        // A is passed to the Matrix constructor in the same order it appears in the JSON, laid out
        // according to ld.
        double[] A = JsonConvertor.getDoubleArray(jo.get("A").getAsJsonArray());
        return new Matrix(m, n, ld, A);
    }

}
