/*
 * Reads an Avro data file stream into a list of maps from field name to value, one map per record,
 * and stores the result in an EntityMap under the entity name the caller gives. The schema comes
 * from a JSON string or a schema stream when one is given, otherwise from the data file's own
 * header. Both buildEntityMap overloads call loadData, which calls toMap for each record.
 */
package org.gardavan.sengee.datax.flatter.avro;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.file.DataFileStream;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.DatumReader;
import org.apache.avro.specific.SpecificDatumReader;
import org.gardavan.moql.EntityMap;
import org.gardavan.moql.EntityMapImpl;

public abstract class AvroHelper {
    public static EntityMap buildEntityMap(String entityName,
            String jsonSchema, InputStream dataStream) throws IOException {
        List ret = loadData(jsonSchema, dataStream);
        EntityMapImpl entityMap = new EntityMapImpl();
        // A single record is unwrapped so callers see one map. Zero or several records are stored
        // as the list, so an empty file gives an empty list, not null.
        if (ret.size() == 1) {
            entityMap.putEntity(entityName, ret.get(0));
        } else {
            entityMap.putEntity(entityName, ret);
        }

        return entityMap;
    }

    public static EntityMap buildEntityMap(String entityName,
            InputStream schemaStream, InputStream dataStream)
            throws IOException {
        // Same rule as the JSON-string overload; only the source of the schema differs.
        List ret = loadData(schemaStream, dataStream);
        EntityMapImpl entityMap = new EntityMapImpl();
        if (ret.size() == 1) {
            entityMap.putEntity(entityName, ret.get(0));
        } else {
            entityMap.putEntity(entityName, ret);
        }

        return entityMap;
    }

    protected static List<Map> loadData(InputStream schemaStream,
            InputStream dataStream) throws IOException {
        List<Map> mapList = new LinkedList<Map>();
        Schema schema = null;
        if (schemaStream != null) {
            Schema.Parser parser = new Schema.Parser();
            // The parser reads the schema from the stream.
            schema = parser.parse(schemaStream);
        }
        // Create a standard datum reader
        DatumReader userDatumReader = new SpecificDatumReader();
        DataFileStream dataFileStream = new DataFileStream(dataStream,
                userDatumReader);
        // With no schema stream, the writer schema from the data file header is used.
        if (schema == null) {
            schema = dataFileStream.getSchema();
        }

        // Instantiate a generic record out of the schema
        GenericRecord user = new GenericData.Record(schema);
        // next(user) may fill and return the passed record instead of allocating a new one.
        while (dataFileStream.hasNext()) {
            // Read in a record
            GenericRecord record = (GenericRecord) dataFileStream.next(user);
            mapList.add(toMap(record));

            // A fresh record is made per read only when the schema came from the file. With a
            // schema stream, the same record object is passed back to next on each pass.
            if (schemaStream == null) {
                user = new GenericData.Record(schema);
            }
        }

        return mapList;
    }

    protected static List<Map> loadData(String jsonSchema, InputStream dataStream)
            throws IOException {
        List<Map> mapList = new LinkedList<Map>();
        // Set only when the schema comes from the file header. It then makes the loop allocate a
        // new record per read, the same rule the stream overload tests through schemaStream ==
        // null.
        boolean isDup = false;
        Schema schema = null;
        if (jsonSchema != null) {
            Schema.Parser parser = new Schema.Parser();
            schema = parser.parse(jsonSchema);
        }
        // Create a standard datum reader
        DatumReader userDatumReader = new SpecificDatumReader();
        DataFileStream dataFileStream = new DataFileStream(dataStream,
                userDatumReader);
        if (schema == null) {
            schema = dataFileStream.getSchema();
            isDup = true;
        }

        // Instantiate a generic record out of the schema
        GenericRecord user = new GenericData.Record(schema);
        while (dataFileStream.hasNext()) {
            // Read in a record
            GenericRecord record = (GenericRecord) dataFileStream.next(user);
            mapList.add(toMap(record));

            //avoid re-used
            if (isDup) {
                user = new GenericData.Record(schema);
            }
        }

        return mapList;
    }

    /**
     * Copies only top-level fields by name. Nested records, arrays and maps stay as the objects
     * get returns, and field order is not kept in the HashMap.
     */
    protected static Map<String, Object> toMap(GenericRecord user) {
        Map<String, Object> ret = new HashMap<String, Object>();
        for (Schema.Field fld : user.getSchema().getFields()) {
            ret.put(fld.name(), user.get(fld.name()));
        }

        return ret;
    }
}
