package org.gardavan.sengee.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.gardavan.datax.sd.ColumnSetMetadata;

/**
 * 智能模型
 *
 */
public interface SengeeModel extends Serializable {

	/**
	 * Default modelFormat for both AbstractSengeeModel and ModelDescriptor. Changing this value
	 * changes what new models and descriptors report, but not values already stored in written
	 * JSON.
	 */
	public static final String MF_STANDARD = "standard";

	/**
	 * 返回模型名称
	 *
	 * @return
	 */
	String getName();

	/**
	 * 返回模型类别
	 *
	 * @return
	 */
	ModelCategory getModelCategory();

	/**
	 * 模型类型
	 *
	 * @return
	 */
	abstract String getModelType();

	/**
	 * 返回模型类路径
	 *
	 * @return
	 */
	abstract String getModelClazz();

	/**
	 * 返回技术
	 *
	 * @return
	 */
	String getAlgor();

	/**
	 * 模型格式
	 *
	 * @return
	 */
	String getModelFormat();

	/**
	 * 特征名
	 *
	 * @return
	 */
	String[] getFeatureNames();

	/**
	 * 将本对象写到输出流中
	 *
	 * @param outputStream
	 * @throws IOException
	 */
	void writeTo(OutputStream outputStream) throws IOException;

	/**
	 * 由输入流构造本对象
	 *
	 * @param inputStream
	 * @throws IOException
	 */
	void buildBy(InputStream inputStream) throws IOException;

	/**
	 * 转换为Json串
	 *
	 * @return
	 */
	String toJson();

	/**
	 * 是否已经绑定特征
	 *
	 * @return
	 */
	boolean isBinded();

	/**
	 * 绑定特征
	 *
	 * @param columnSetMetadata
	 * @param features
	 */
	void bindFeatures(ColumnSetMetadata columnSetMetadata, String[] features);

	/**
	 * 转换为标准模型
	 *
	 * @return
	 */
	SengeeModel toStandard();

}
