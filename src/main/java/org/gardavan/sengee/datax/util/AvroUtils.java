/*
 * buildSchema resets a per-thread counter, then createFields turns each column into a field whose
 * type comes from mapping2AvroType. Arrays, maps and structs recurse back into mapping2AvroType,
 * and structs build their fields through the TypeField overloads of createFields and createField.
 * The counter is shared across one buildSchema call and gives nested records their numbered names.
 */
package org.gardavan.sengee.datax.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;

import org.gardavan.base.types.DataType;
import org.gardavan.base.types.DataTypeName;
import org.gardavan.base.types.TypeField;
import org.gardavan.datax.sd.ColumnMetadata;
import org.gardavan.datax.sd.ColumnSetMetadata;

/**
 * Builds Avro schema JSON text from column metadata, pretty-printed through the shared Gson.
 */
public abstract class AvroUtils {
	
	/**
	 * Default top-level record name, and also the prefix for nested record names such as
	 * sengeeRecord1.
	 */
	public static final String RECORD_TYPE_NAME = "sengeeRecord";

	/**
	 * A one-element array lets the count be incremented in place. ThreadLocal keeps builds on
	 * different threads from sharing numbers.
	 */
	private static final ThreadLocal<int[]> RECORD_COUNTER = new ThreadLocal<int[]>() {
		@Override
		protected int[] initialValue() {
			return new int[1];
		}
	};

	public static final Gson gson = new GsonBuilder().setPrettyPrinting()
			.create();

	public static String buildSchema(ColumnSetMetadata columnSetMetadata) {
		return buildSchema(RECORD_TYPE_NAME, columnSetMetadata);
	}

	public static String buildSchema(String schemaName,
			ColumnSetMetadata columnSetMetadata) {
		JsonObject jo = new JsonObject();
		jo.addProperty("type", "record");
		jo.addProperty("name", schemaName);
		// Resetting before the fields are built makes nested names restart at 1 in every schema.
		// For example, two struct columns become sengeeRecord1 and sengeeRecord2.
		RECORD_COUNTER.get()[0] = 0;
		jo.add("fields", createFields(columnSetMetadata.getColumns()));

		return gson.toJson(jo);
	}

	protected static JsonArray createFields(
			List<ColumnMetadata> columnMetadatas) {
		JsonArray fields = new JsonArray();
		for (ColumnMetadata columnMetadata : columnMetadatas) {
			fields.add(createField(columnMetadata));
		}
		return fields;
	}

	protected static JsonObject createField(ColumnMetadata columnMetadata) {
		JsonObject field = new JsonObject();
		field.addProperty("name", columnMetadata.getName());
		// Each field's type is a two-branch union such as ["int", "null"], so any column may hold
		// null.
		JsonArray type = new JsonArray();
		type.add(mapping2AvroType(columnMetadata.getType()));
		type.add("null");
		field.add("type", type);
		return field;
	}

	/**
	 * Types are matched by equals on their name in a fixed order, and anything unmatched falls
	 * through to "string". Container types recurse, so nesting depth follows the DataType tree.
	 */
	protected static JsonElement mapping2AvroType(DataType dataType) {
		DataTypeName typeName = dataType.getName();
		if (typeName.equals(DataTypeName.Null)) {
			return new JsonPrimitive("null");
		}
		if (typeName.equals(DataTypeName.Boolean)) {
			return new JsonPrimitive("boolean");
		}
		if (typeName.equals(DataTypeName.Integer)) {
			return new JsonPrimitive("int");
		}
		if (typeName.equals(DataTypeName.Long)) {
			return new JsonPrimitive("long");
		}
		if (typeName.equals(DataTypeName.Float)) {
			return new JsonPrimitive("float");
		}
		if (typeName.equals(DataTypeName.Double)) {
			return new JsonPrimitive("double");
		}
		// Datetime has no mapped Avro type here and is written as string, as is any type not
		// listed below.
		if (typeName.equals(DataTypeName.Datetime)) {
			return new JsonPrimitive("string");
		}
		if (typeName.equals(DataTypeName.Binary)) {
			return new JsonPrimitive("bytes");
		}
		if (typeName.equals(DataTypeName.Array)) {
			return buildArrayType(dataType);
		}
		if (typeName.equals(DataTypeName.Map)) {
			return buildMapType(dataType);
		}
		if (typeName.equals(DataTypeName.Struct)) {
			return buildRecordType(dataType);
		}
		return new JsonPrimitive("string");
	}

	/**
	 * The element type is read from parameter index 0 and is not wrapped in a null union. An array
	 * of Integer gives {"type":"array","items":"int"}.
	 */
	protected static JsonElement buildArrayType(DataType dataType) {
		JsonObject arrayType = new JsonObject();
		arrayType.addProperty("type", "array");
		arrayType.add("items",
				mapping2AvroType(dataType.getParameterizedTypes()[0]));
		return arrayType;
	}

	protected static JsonElement buildMapType(DataType dataType) {
		JsonObject mapType = new JsonObject();
		mapType.addProperty("type", "map");
		// Index 1 is the value type. Avro map keys are always strings, so the key type at index 0
		// is not used.
		mapType.add("values",
				mapping2AvroType(dataType.getParameterizedTypes()[1]));
		return mapType;
	}

	protected static JsonElement buildRecordType(DataType dataType) {
		JsonObject recordType = new JsonObject();
		recordType.addProperty("type", "record");
		// Each nested record gets a numbered name, unique within the schema.
		recordType.addProperty("name", RECORD_TYPE_NAME + (++RECORD_COUNTER.get()[0]));
		recordType.add("fields", createFields(dataType.getTypeFields()));
		return recordType;
	}

	/**
	 * Struct members get the same nullable-union shape as top-level columns, through the TypeField
	 * overload of createField.
	 */
	protected static JsonArray createFields(TypeField[] typeFields) {
		JsonArray fields = new JsonArray();
		for (int i = 0; i < typeFields.length; i++) {
			fields.add(createField(typeFields[i]));
		}
		return fields;
	}

	protected static JsonObject createField(TypeField typeField) {
		JsonObject field = new JsonObject();
		field.addProperty("name", typeField.getName());
		JsonArray type = new JsonArray();
		type.add(mapping2AvroType(typeField.getType()));
		type.add("null");
		field.add("type", type);
		return field;
	}
}
