/*
 * Serializable, cloneable description of a stored model. It records the model's identity and
 * category, the class names of the model and of its standard form, and the feature names. The
 * model content is held as bytes, as JSON text or as a reference to native storage. setModel caps
 * the inline bytes, and clone yields a shallow copy.
 */
package org.gardavan.sengee.model;

import java.io.Serializable;

/**
 * 模型描述符
 *
 */
public abstract class ModelDescriptor implements Serializable, Cloneable {

	/**
	 * 16 MiB, i.e. 16,777,216 bytes; setModel rejects longer byte arrays, while null and arrays of
	 * exactly this length pass.
	 */
	public static final int MAX_MODEL_LENGTH = 16 * 1024 * 1024;

	protected String name;
	/**
	 * Defaults to the same standard format constant that models use.
	 */
	protected String modelFormat = SengeeModel.MF_STANDARD;
	protected ModelCategory modelCategory;
	protected String modelType;
	protected String modelClazz;
	protected String standardModelClazz;
	protected String algor;
	protected String[] featureNames;
	protected byte[] model;
	protected String jsonModel;
	protected String nativeModelUrl;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getModelFormat() {
		return modelFormat;
	}

	public void setModelFormat(String modelFormat) {
		this.modelFormat = modelFormat;
	}

	public ModelCategory getModelCategory() {
		return modelCategory;
	}

	public void setModelCategory(ModelCategory modelCategory) {
		this.modelCategory = modelCategory;
	}

	public String getModelType() {
		return modelType;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}

	public String getModelClazz() {
		return modelClazz;
	}

	public void setModelClazz(String modelClazz) {
		this.modelClazz = modelClazz;
	}

	public String getStandardModelClazz() {
		return standardModelClazz;
	}

	public void setStandardModelClazz(String standardModelClazz) {
		this.standardModelClazz = standardModelClazz;
	}

	public String getAlgor() {
		return algor;
	}

	public void setAlgor(String algor) {
		this.algor = algor;
	}

	public String[] getFeatureNames() {
		return featureNames;
	}

	public void setFeatureNames(String[] featureNames) {
		this.featureNames = featureNames;
	}

	public byte[] getModel() {
		return model;
	}

	public void setModel(byte[] model) {
		if (model != null && model.length > MAX_MODEL_LENGTH) {
			throw new IllegalArgumentException("The model should not bigger "
					+ "than 16M! Please use native store mode!");
		}
		this.model = model;
	}

	public String getJsonModel() {
		return jsonModel;
	}

	public void setJsonModel(String jsonModel) {
		this.jsonModel = jsonModel;
	}

	public String getNativeModelUrl() {
		return nativeModelUrl;
	}

	public void setNativeModelUrl(String nativeModelUrl) {
		this.nativeModelUrl = nativeModelUrl;
	}

	@Override
	public ModelDescriptor clone() {
		try {
			// Object.clone copies fields shallowly, so the clone shares the featureNames and model
			// arrays with the original; the catch cannot normally run because the class implements
			// Cloneable.
			return (ModelDescriptor) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

}
