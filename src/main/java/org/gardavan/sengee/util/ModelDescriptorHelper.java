/*
 * Turns trained models and service templates into storable ModelDescriptor records and rebuilds
 * models from them. For a model, the descriptor records its runtime class name and the bytes
 * written by writeTo. buildModel later creates that class by reflection through a String-name
 * constructor and passes the bytes back to buildBy. For service templates, only the script parts
 * are kept: they are exported through ModelServiceTemplateFormatter, and buildMooServiceTemplate
 * parses them back. A shared Gson with adapters for ModelCategory and DataTypeName converts
 * descriptors to and from JSON, choosing the concrete descriptor class from the model category.
 */
package org.gardavan.sengee.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.gardavan.base.types.DataTypeName;
import org.gardavan.datax.util.json.DataTypeNameAdapter;
import org.gardavan.lang.util.ReflectionUtils;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.json.ModelCategoryAdapter;
import org.gardavan.sengee.model.EstimatorModelDescriptor;
import org.gardavan.sengee.model.ModelCategory;
import org.gardavan.sengee.model.ModelDescriptor;
import org.gardavan.sengee.model.MooModelDescriptor;
import org.gardavan.sengee.model.MooServiceTemplate;
import org.gardavan.sengee.model.SengeeEstimatorModel;
import org.gardavan.sengee.model.SengeeModel;
import org.gardavan.sengee.model.SengeeTimeSeriesModel;
import org.gardavan.sengee.model.SengeeTransformerModel;
import org.gardavan.sengee.model.TimeSeriesModelDescriptor;
import org.gardavan.sengee.model.TransformerModelDescriptor;
import org.gardavan.util.xml.DefaultDocumentFormater;
import org.gardavan.util.xml.XmlAccessException;

public abstract class ModelDescriptorHelper {
	/**
	 * Created on the first call to getGson and reused after that.
	 */
	protected static Gson gson;

	public static ModelDescriptor buildModelDescriptor(SengeeModel sengeeModel) {
		// Dispatches by category: TRANSFORMATION and TIMESERIES get their own descriptor types,
		// and every other category is treated as an estimator. In that last case the model must be
		// a SengeeEstimatorModel, or the cast throws ClassCastException.
		if (sengeeModel.getModelCategory().equals(ModelCategory.TRANSFORMATION))
			return ModelDescriptorHelper
					.buildTransformerModelDescriptor((SengeeTransformerModel) sengeeModel);
		else if (sengeeModel.getModelCategory().equals(ModelCategory.TIMESERIES))
			return ModelDescriptorHelper
					.buildTimeSeriesModelDescriptor((SengeeTimeSeriesModel) sengeeModel);
		else
			return ModelDescriptorHelper
					.buildEstimatorModelDescriptor((SengeeEstimatorModel) sengeeModel);
	}
	
	/**
	 * Takes the name, category and type from the template. The template's script parts are then
	 * stored as formatter text in the JSON-model field.
	 */
	public static ModelDescriptor buildModelDescriptor(MooServiceTemplate mooServiceTemplate) {
		MooModelDescriptor modelDescriptor = new MooModelDescriptor();
		modelDescriptor.setName(mooServiceTemplate.getName());
		modelDescriptor.setModelCategory(mooServiceTemplate.getModelCategory());
		modelDescriptor.setModelType(mooServiceTemplate.getModelType());
		fillModelDescriptor(modelDescriptor,mooServiceTemplate);
		return modelDescriptor;
	}
	
    public static void fillModelDescriptor(ModelDescriptor modelDescriptor, MooServiceTemplate mooServiceTemplate) {
    	DefaultDocumentFormater documentFormater = new DefaultDocumentFormater();
    	ModelServiceTemplateFormatter modelServiceTemplateFormatter = new ModelServiceTemplateFormatter();
    	/**
    	 * 仅仅存储脚本相关的模型属性，脚本片段、脚本启动代码以及xml模板
    	 */
    	MooServiceTemplate scriptOnly = mooServiceTemplate.clone();
    	// These fields are cleared on the clone rather than on the caller's template. The
    	// formatter then writes the parameter, result and compoxes elements with no content.
    	scriptOnly.setServiceParamsDescriptor(null);
    	scriptOnly.setServiceResultDescriptor(null);
    	scriptOnly.setCompoxDescriptors(null);
    	modelServiceTemplateFormatter.setMooServiceTemplate(scriptOnly);
    	documentFormater.setFormater(modelServiceTemplateFormatter);
        try {
			// The stored text is whatever the document formatter exports for the
			// mooServiceTemplate element. Export errors are rethrown unchecked.
			modelDescriptor.setJsonModel(documentFormater.exportObjectToString());
		} catch (XmlAccessException e) {
			throw new SengeeRuntimeException(e);
		}
    }
    
	/**
	 * Reverses the template export: the formatter parses the text and keeps the template it read.
	 * A wrong root element or a parse error surfaces as SengeeRuntimeException.
	 */
	public static MooServiceTemplate buildMooServiceTemplate(String xmlData) {
    	DefaultDocumentFormater documentFormater = new DefaultDocumentFormater();
    	ModelServiceTemplateFormatter modelServiceTemplateFormatter = new ModelServiceTemplateFormatter();
    	documentFormater.setFormater(modelServiceTemplateFormatter);
        try {
			documentFormater.importObjectFromString(xmlData);
			return modelServiceTemplateFormatter.getMooServiceTemplate();
		} catch (XmlAccessException e) {
			throw new SengeeRuntimeException(e);
		}
    }

	/**
	 * Copies the fields that every model kind shares. Each category-specific builder calls this
	 * first and then adds its own fields.
	 */
	protected static void fillModelDescriptor(ModelDescriptor modelDescriptor,
			SengeeModel sengeeModel) {
		modelDescriptor.setName(sengeeModel.getName());
		modelDescriptor.setModelFormat(sengeeModel.getModelFormat());
		modelDescriptor.setModelCategory(sengeeModel.getModelCategory());
		modelDescriptor.setModelType(sengeeModel.getModelType());
		modelDescriptor.setModelClazz(sengeeModel.getClass().getName());

	    // The standard model class is recorded only for the "standard" format, and
	    // buildStandardModel reads it back. Calling equals on the format means the model's format
	    // must not be null.
	    if (sengeeModel.getModelFormat().equals("standard")) {
	        modelDescriptor.setStandardModelClazz(sengeeModel.getModelClazz());
	    }
		modelDescriptor.setAlgor(sengeeModel.getAlgor());
		modelDescriptor.setFeatureNames(sengeeModel.getFeatureNames());

		// model2Bytes returns null when writeTo fails, in which case the descriptor holds no model
		// bytes.
		byte[] model = model2Bytes(sengeeModel);
		modelDescriptor.setModel(model);

		// Models without a JSON form throw UnsupportedOperationException. The JSON field is then
		// left unset instead of failing the whole conversion.
		try {
			modelDescriptor.setJsonModel(sengeeModel.toJson());
		} catch (UnsupportedOperationException e) {
		}
	}

	protected static ModelDescriptor buildTimeSeriesModelDescriptor(
			SengeeTimeSeriesModel sengeeModel) {
		TimeSeriesModelDescriptor modelDescriptor = new TimeSeriesModelDescriptor();
		fillModelDescriptor(modelDescriptor, sengeeModel);
		modelDescriptor.setTimeSeries(sengeeModel.timeSeries());
		modelDescriptor.setTimeLabels(sengeeModel.timeLabels());
		modelDescriptor.setTimeInterval(sengeeModel.getTimeInterval());
		return modelDescriptor;
	}

	protected static ModelDescriptor buildEstimatorModelDescriptor(
			SengeeEstimatorModel sengeeModel) {
		EstimatorModelDescriptor modelDescriptor = new EstimatorModelDescriptor();

		fillModelDescriptor(modelDescriptor, sengeeModel);
		// Estimators also keep their predict type and label set.
		modelDescriptor.setPredictType(sengeeModel.getPredictType());
		modelDescriptor.setLabels(sengeeModel.getLabels());

		return modelDescriptor;
	}

	protected static ModelDescriptor buildTransformerModelDescriptor(
			SengeeTransformerModel sengeeModel) {
		TransformerModelDescriptor modelDescriptor = new TransformerModelDescriptor();
		fillModelDescriptor(modelDescriptor, sengeeModel);
		// Transformers also keep whether they accept only numeric features and which output
		// columns they produce.
		modelDescriptor.setOnlyNumberFeatures(sengeeModel
				.isOnlyNumberFeatures());
		modelDescriptor.setOutputColumns(sengeeModel.getOutputColumns());
		return modelDescriptor;
	}

	protected static byte[] model2Bytes(SengeeModel sengeeModel) {
		// The buffer starts at 1 MiB and grows if the serialized model is larger.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(1024 * 1024); // 1M
		try {
			sengeeModel.writeTo(baos);
			return baos.toByteArray();
		} catch (IOException e) {
			// An I/O failure yields null instead of an exception.
			return null;
		}
	}

	/**
	 * Recreates the model from the class name stored by fillModelDescriptor. That class needs a
	 * public constructor taking the model name, and buildBy reads the stored bytes. Any failure,
	 * including an unknown class or null model bytes, is wrapped in OperationRuntimeException.
	 */
	public static SengeeModel buildModel(ModelDescriptor modelDescriptor) {

		try {
			Class clazz = Class.forName(modelDescriptor.getModelClazz());
			Constructor constructor = clazz.getConstructor(new Class[] { String.class });
			SengeeModel sengeeModel = (SengeeModel) constructor.newInstance(modelDescriptor.getName());
			sengeeModel.buildBy(new ByteArrayInputStream(modelDescriptor.getModel()));
			return sengeeModel;
		} catch (Exception e) {
			throw new OperationRuntimeException("Load model failed!", e);
		}
	}

	/**
	 * Same as buildModel, but uses the class recorded only for "standard" format models. For other
	 * formats that field is not set by fillModelDescriptor.
	 */
	public static SengeeModel buildStandardModel(ModelDescriptor modelDescriptor) {
		try {
    		Class clazz = Class.forName(modelDescriptor.getStandardModelClazz());
    		Constructor constructor = clazz.getConstructor(new Class[] { String.class });
    		SengeeModel sengeeModel = (SengeeModel) constructor.newInstance(modelDescriptor.getName());
    		sengeeModel.buildBy(new ByteArrayInputStream(modelDescriptor.getModel()));
    		return sengeeModel;
		} catch (Exception e) {
			throw new OperationRuntimeException("Load model failed!", e);
		}
	}

	/**
	 * Calls a method named load on the recorded class, whose single parameter type is the
	 * descriptor class for the model's category. For example, a TIMESERIES model needs
	 * load(TimeSeriesModelDescriptor). The Class object passed as the invoke target is ignored
	 * only when load is static.
	 */
	public static SengeeModel buildNativeModel(ModelDescriptor modelDescriptor) {

		try {
			String clazz = modelDescriptor.getModelClazz();
			Class aClazz = Class.forName(clazz);
			Method method = ReflectionUtils.getMethod(aClazz,
					"load", new Class[]{getModelDescriptorClazz(
					modelDescriptor.getModelCategory())});
			return (SengeeModel) method.invoke(aClazz, modelDescriptor);
		} catch (Exception e) {
			throw new OperationRuntimeException("Load model failed!", e);
		}
	}

	/**
	 * Maps a category to its descriptor class. MULTIMODULAR, NLP, AUDIO and COMPUTERVISION share
	 * MooModelDescriptor, and any other category, including null, falls back to
	 * EstimatorModelDescriptor.
	 */
	protected static Class getModelDescriptorClazz(
			ModelCategory modelCategory) {
		if (modelCategory == ModelCategory.TRANSFORMATION) {
			return TransformerModelDescriptor.class;
		} else if (modelCategory == ModelCategory.TIMESERIES) {
			return TimeSeriesModelDescriptor.class;
		}else if (modelCategory == ModelCategory.MULTIMODULAR ||
                modelCategory == ModelCategory.NLP||
                modelCategory == ModelCategory.AUDIO||
                modelCategory == ModelCategory.COMPUTERVISION) {
			return MooModelDescriptor.class;
		}
			else {
			return EstimatorModelDescriptor.class;
		}
	}

    /**
     * Rebuilds the model and returns a clone whose model bytes hold the model's JSON text, encoded
     * with the platform default charset, instead of the binary form. The model must support
     * toJson.
     */
    public static ModelDescriptor trans2Readable(ModelDescriptor modelDescriptor) {
	    SengeeModel sengeeModel = buildModel(modelDescriptor);
	    String json = sengeeModel.toJson();
        ModelDescriptor md = modelDescriptor.clone();
        md.setModel(json.getBytes());
        return md;
    }

	public static String toJson(ModelDescriptor modelDescriptor) {
	    Gson gson = getGson();
	    return gson.toJson(modelDescriptor);
	}

	public static ModelDescriptor fromJson(String json, ModelCategory modelCategory) {
	    Gson gson = getGson();
        // The category decides the target class, so JSON written from a TimeSeriesModelDescriptor
        // must be read back with TIMESERIES to keep its time-series fields.
        Class<? extends ModelDescriptor> clazz = getModelDescriptorClazz(modelCategory);
	    return gson.fromJson(json, clazz);
	}

	/**
	 * Creates the shared instance lazily on first use. The two adapters let ModelCategory and
	 * DataTypeName values round-trip through JSON.
	 */
	static Gson getGson() {
        if (gson == null) {
            gson =  (new GsonBuilder())
                    .registerTypeAdapter(ModelCategory.class, new ModelCategoryAdapter())
                    .registerTypeAdapter(DataTypeName.class, new DataTypeNameAdapter())
                    .setPrettyPrinting().create();
        }
        return gson;
    }
}
