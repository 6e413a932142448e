/*
 * Common state and JSON persistence for models, built through one shared Gson setup. buildBy
 * parses a fresh instance of the runtime class and then copyFrom moves its fields onto this
 * object. Any subclass that adds fields must therefore extend copyFrom, or those fields are lost
 * when reading. bindFeatures maps the feature names to column positions in a given column set.
 * Those positions are transient, so they must be bound again after each load.
 */
package org.gardavan.sengee.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.Validate;
import org.gardavan.base.types.DataTypeName;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.util.json.DataTypeNameAdapter;

/**
 * 抽象智能模型
 *
 * @param <T>
 */
public abstract class AbstractSengeeModel<T extends SengeeModel>
		implements SengeeModel {

	protected String name;
	protected ModelCategory modelCategory;
	protected String modelClazz;
	protected String modelType;
	protected String algor;
	protected String modelFormat = MF_STANDARD;
	protected String[] featureNames;
	/**
	 * Transient, so Gson leaves it out of the JSON; null means not bound, which is what isBinded
	 * reports.
	 */
	protected transient int[] featureIndexes;

	public AbstractSengeeModel(String name) {
		// Rejects a null or empty name and records the runtime class name, which is what
		// modelClazz carries into the JSON.
		Validate.notEmpty(name, "name is empty!");
		this.name = name;
		this.modelClazz = getClass().getName();
	}

	/**
	 * 复制本对象机器属性
	 *
	 * @param from
	 */
	public void copyFrom(T from) {
		this.name = from.getName();
		this.modelCategory = from.getModelCategory();
		this.modelClazz = from.getModelClazz();
		this.modelType = from.getModelType();
		this.algor = from.getAlgor();
		this.modelFormat = from.getModelFormat();
		this.featureNames = from.getFeatureNames();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public ModelCategory getModelCategory() {
		return modelCategory;
	}

	@Override
	public String getModelType() {
		return modelType;
	}

	@Override
	public String getModelClazz() {
		return modelClazz;
	}

	@Override
	public String getAlgor() {
		return algor;
	}

	public void setAlgor(String algor) {
		this.algor = algor;
	}

	@Override
	public String[] getFeatureNames() {
		return featureNames;
	}

	public void setFeatureNames(String[] featureNames) {
		this.featureNames = featureNames;
	}

	@Override
	public String getModelFormat() {
		return modelFormat;
	}

	public void setModelFormat(String modelFormat) {
		this.modelFormat = modelFormat;
	}

	/**
	 * 将本对象写到输出流中
	 *
	 * @param outputStream
	 * @throws IOException
	 */
	public void writeTo(OutputStream outputStream) throws IOException {
		Gson gson = createGson();
		String json = gson.toJson(this);
		// The JSON is written as UTF-8, the charset buildBy and the models' own readers decode with.
		outputStream.write(json.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * 由输入流构造本对象
	 *
	 * @param inputStream
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	public void buildBy(InputStream inputStream) throws IOException {
		Gson gson = createGson();
		InputStreamReader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
		// Gson builds an object of the concrete subclass, because getClass() is the runtime type
		// and not T; the unchecked cast relies on that type being a T.
		T model = (T) gson.fromJson(reader, getClass());
		copyFrom(model);
	}

	/**
	 * 转换为Json串
	 *
	 * @return
	 */
	@Override
	public String toJson() {
		Gson gson = createGson();
		return gson.toJson(this);
	}

	/**
	 * @return
	 */
	@Override
	public SengeeModel toStandard() {
		return this;
	}

	@Override
	public boolean isBinded() {
		return featureIndexes != null;
	}

	/**
	 * 绑定特征
	 *
	 * @param columnSetMetadata
	 * @param features
	 */
	@Override
	public void bindFeatures(ColumnSetMetadata columnSetMetadata,
			String[] features) {
		// Exactly one column name is needed per stored feature; e.g. a model with three
		// featureNames that is given two names throws before any lookup.
		if (features.length != featureNames.length) {
			throw new IllegalArgumentException("Invalid features!");
		}
		int[] indexes = new int[features.length];
		for (int i = 0; i < indexes.length; i++) {
			indexes[i] = columnSetMetadata
					.getColumnIndex(features[i]);
			// getColumnIndex reports a missing column as -1. On any miss the method throws, and
			// featureIndexes keeps its previous value, since it is only assigned after every name
			// has resolved.
			if (indexes[i] == -1) {
				throw new IllegalArgumentException(String.format(
						"There is no matched column for feature '%s'",
						featureNames[i]));
			}
		}
		featureIndexes = indexes;
	}

	protected Gson createGson() {
		// serializeSpecialFloatingPointValues lets NaN and infinite doubles be written instead of
		// making Gson throw; DataTypeName goes through its own adapter.
		return new GsonBuilder()
				.registerTypeAdapter(DataTypeName.class, new DataTypeNameAdapter())
				.serializeSpecialFloatingPointValues()
				.setDateFormat("yyyy-MM-dd HH:mm:ss").setPrettyPrinting()
				.create();
	}

}
