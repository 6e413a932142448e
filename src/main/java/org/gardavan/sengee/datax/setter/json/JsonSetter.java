/*
 * Fills the abstract setter with Gson JsonObject trees: every intermediate object is a new
 * JsonObject, and leaf values are added according to their Java type.
 */
package org.gardavan.sengee.datax.setter.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.gardavan.sengee.datax.setter.AbstractStructureSetter;

public class JsonSetter extends AbstractStructureSetter {

	protected Gson gson = new GsonBuilder().create();

	@Override
	protected Object createObject(Object parent, String fieldName) {
		return new JsonObject();
	}

	@Override
	protected void setField(Object object, String fieldName, Object value) {
		JsonObject jo = (JsonObject) object;
		if (value == null) {
			// A null value is written as an explicit JSON null, so the key still appears in the
			// output.
			jo.add(fieldName, new JsonNull());
		} else if (value instanceof JsonElement) {
			jo.add(fieldName, (JsonElement) value);
		} else if (value instanceof Number) {
			jo.addProperty(fieldName, (Number) value);
		} else if (value instanceof Boolean) {
			jo.addProperty(fieldName, (Boolean) value);
		} else if (value instanceof Character) {
			jo.addProperty(fieldName, (Character) value);
		} else if (value instanceof String) {
			jo.addProperty(fieldName, (String) value);
		} else {
			// Any other value is converted to a JSON tree by the default Gson instance.
			JsonElement je = gson.toJsonTree(value);
			jo.add(fieldName, je);
		}
	}
}
