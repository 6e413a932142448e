/*
 * Gson adapter that stores a ModelCategory as a bare JSON string holding the constant's name and
 * reads it back by that exact name.
 */
package org.gardavan.sengee.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.gardavan.sengee.model.ModelCategory;

/**
 * 模型类别适配器
 *
 */
public class ModelCategoryAdapter extends TypeAdapter<ModelCategory> {

	/**
	 * 序列化对象
	 * 
	 * @param jsonWriter
	 * @param modelCategory
	 * @throws IOException
	 */
	@Override
	public void write(JsonWriter jsonWriter, ModelCategory modelCategory)
			throws IOException {
		jsonWriter.value(modelCategory.name());
	}

	/**
	 * 反序列化对象
	 * 
	 * @param jsonReader
	 * @return
	 * @throws IOException
	 */
	@Override
	public ModelCategory read(JsonReader jsonReader) throws IOException {
		String value = jsonReader.nextString();
		// valueOf matches case-sensitively; a string that names no constant throws
		// IllegalArgumentException rather than yielding null.
		return ModelCategory.valueOf(value);
	}

}
