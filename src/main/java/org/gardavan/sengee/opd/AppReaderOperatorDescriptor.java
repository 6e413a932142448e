/*
 * Reader operator contract for browsing the data objects of an app. It lists them by path, keyword
 * and page, gives a chosen object's parameters and column metadata, previews rows, and says
 * whether there are too many children to list.
 */
package org.gardavan.sengee.opd;

import java.util.List;

import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PageMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.sengee.opa.DataObjectEntry;
import org.gardavan.sengee.opa.ParameterProfile;

public interface AppReaderOperatorDescriptor extends IOOperatorDescriptor {

	/**
	 * 读取app下对象列表
	 * 
	 * @param path
	 * @param keyword
	 * @param pageMetadata
	 * @return
	 */
	public List<DataObjectEntry> listDataObjects(String path, String keyword,
			PageMetadata pageMetadata);

	/**
	 * 获取操作对象的参数，用于中分流程创建
	 * 
	 * @param dataObjectId
	 * @return
	 */
	public ParameterProfile getDataObjectParameters(String dataObjectId);

	/**
	 * 获取操作对象的列数据表，用于流程编译
	 * 
	 * @param dataObjectId
	 * @return
	 */
	public ColumnSetMetadata getDataObjectColumnSetMetadata(String dataObjectId);

	/**
	 * Takes only a row count and no data object id.
	 */
	public PlRowSet previewDataObject(int rowCount);

	/**
	 * 返回是否有海量子项，如文件或文件夹
	 * 
	 * @return
	 */
	public boolean hugeAmountOfChildren();

}
