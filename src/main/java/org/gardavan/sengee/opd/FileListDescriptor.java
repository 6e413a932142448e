package org.gardavan.sengee.opd;

import java.util.List;

import org.gardavan.sengee.opa.FileEntry;
import org.gardavan.sengee.opa.FileSearchType;

/**
 * Directory browsing. isDirectory takes an entry name and its parent separately rather than one
 * full path.
 */
public interface FileListDescriptor {

	/**
	 * 读取文件列表
	 * 
	 * @param directoryPath
	 * @param fileSearchType
	 * @return
	 */
	public List<FileEntry> listFiles(String directoryPath,
			FileSearchType fileSearchType);

	/**
	 * 判断资源是否为文件夹
	 * 
	 * @param fileEntryName
	 * @param parent
	 * @return
	 */
	public boolean isDirectory(String fileEntryName, String parent);

}
