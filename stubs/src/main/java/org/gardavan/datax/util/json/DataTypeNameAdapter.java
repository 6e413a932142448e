/* Stand-in for the org.gardavan.datax library (absent, not served by any registry): Gson adapter writing a DataTypeName
   as its name. */
package org.gardavan.datax.util.json;

import java.io.IOException;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import org.gardavan.base.types.DataTypeName;

public class DataTypeNameAdapter extends TypeAdapter<DataTypeName> {
    public DataTypeNameAdapter() {
    }

    @Override
    public void write(JsonWriter out, DataTypeName value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value.name());
        }
    }

    @Override
    public DataTypeName read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        return DataTypeName.valueOf(in.nextString());
    }
}
