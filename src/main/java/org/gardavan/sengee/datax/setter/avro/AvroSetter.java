/*
 * Builds Avro generic records by filling in two hooks of a structure-setting base class:
 * createObject supplies the root record or a nested container for a named field, and setField
 * stores a value into a map or a record. Every record made here takes its shape from the held
 * schema, and nested records use the schema of the parent's field. Record values are
 * type-converted against the field schema, while map values are stored as given.
 */
package org.gardavan.sengee.datax.setter.avro;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.apache.avro.Schema.Type;
import org.apache.avro.generic.GenericData.Record;
import org.apache.avro.generic.GenericRecord;
import org.apache.commons.lang3.Validate;
import org.gardavan.base.types.DataTypeName;
import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.sengee.datax.setter.AbstractStructureSetter;

public class AvroSetter extends AbstractStructureSetter {

	/**
	 * Schema of the root record; nested records take their schemas from fields inside it.
	 */
	protected Schema schema;

	public AvroSetter(InputStream schemaStream) throws IOException {
		this.schema = new Schema.Parser().parse(schemaStream);
	}

	public AvroSetter(String jsonSchema) {
		this.schema = new Schema.Parser().parse(jsonSchema);
	}

	public AvroSetter(Schema schema) {
		Validate.notNull(schema, "schema is null!");
		this.schema = schema;
	}

	@Override
	protected Object createObject(Object parent, String fieldName) {
		// A null parent means the root object is wanted, built from the whole schema.
		if (parent == null) {
			return new Record(schema);
		} else if (parent instanceof GenericRecord) {
			GenericRecord genericRecord = (GenericRecord) parent;
			Field field = genericRecord.getSchema().getField(fieldName);
			Schema fieldSchema = field.schema();
			// For a union field such as ["null", record], the first MAP or RECORD branch is used;
			// if no branch matches, the type stays UNION and the exception below is thrown.
			if (fieldSchema.getType() == Type.UNION) {
				for (Schema branch : fieldSchema.getTypes()) {
					if (branch.getType() == Type.MAP || branch.getType() == Type.RECORD) {
						fieldSchema = branch;
						break;
					}
				}
			}
			Type type = fieldSchema.getType();
			if (type.equals(Type.MAP)) {
				return new HashMap<String, Object>();
			} else if (type.equals(Type.RECORD)) {
				return new Record(fieldSchema);
			}
			// Reached for fields whose schema is neither MAP nor RECORD, for example an ARRAY or a
			// plain STRING field.
			throw new UnsupportedOperationException(String.format(
					"Unsupport create path object for field '%s'!", fieldName));
		}
		// Parents other than records, including the HashMaps created above, cannot hold nested
		// containers here.
		throw new UnsupportedOperationException(String.format(
				"Unsupport create path object in class '%s'!", parent.getClass()
						.getName()));
	}

	@Override
	protected void setField(Object object, String fieldName, Object value) {
		// Map entries take values as given, with no conversion.
		if (object instanceof Map) {
			Map map = (Map) object;
			map.put(fieldName, value);
		} else {
			// Anything that is not a Map is treated as a GenericRecord; other types fail on this
			// cast.
			GenericRecord genericRecord = (GenericRecord) object;
			Field field = genericRecord.getSchema().getField(fieldName);
			// Union fields map to Object in toDataTypeName, so they get the Object conversion
			// rather than their branch's type.
			DataTypeName dataTypeName = toDataTypeName(field.schema());
			// Null is rejected up front unless the field's type name allows null values.
			if (value == null) {
				Validate.isTrue(DataTypeUtils.isNullConvertable(dataTypeName),
						"Null value is not allowed for field '%s'!", fieldName);
			}
			// Record values are converted to the field's schema type before being stored.
			value = DataTypeUtils.convertTo(value, dataTypeName, null);
			genericRecord.put(fieldName, value);
		}
	}

	/**
	 * UNION, FIXED and any other unlisted Avro type fall through to Object.
	 */
	protected DataTypeName toDataTypeName(Schema schema) {
		// Only the schema's top-level type is inspected; element, value and union branch schemas
		// are not looked at.
		if (schema.getType() == Type.NULL) {
			return DataTypeName.Null;
		} else if (schema.getType() == Type.BOOLEAN) {
			return DataTypeName.Boolean;
		} else if (schema.getType() == Type.INT) {
			return DataTypeName.Integer;
		} else if (schema.getType() == Type.LONG) {
			return DataTypeName.Long;
		} else if (schema.getType() == Type.FLOAT) {
			return DataTypeName.Float;
		} else if (schema.getType() == Type.DOUBLE) {
			return DataTypeName.Double;
		} else if (schema.getType() == Type.STRING) {
			return DataTypeName.String;
		} else if (schema.getType() == Type.MAP) {
			return DataTypeName.Map;
		} else if (schema.getType() == Type.RECORD) {
			return DataTypeName.Struct;
		} else if (schema.getType() == Type.ARRAY) {
			return DataTypeName.Array;
		} else if (schema.getType() == Type.BYTES) {
			return DataTypeName.Binary;
		} else if (schema.getType() == Type.ENUM) {
			return DataTypeName.Enum;
		} else {
			return DataTypeName.Object;
		}
	}
}
