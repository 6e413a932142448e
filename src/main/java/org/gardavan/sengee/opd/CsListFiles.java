/*
 * Lists entries under a path by invoking FileListDescriptor.listFiles with the path and a
 * FileSearchType chosen from the fileType parameter.
 */
package org.gardavan.sengee.opd;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.opa.FileEntry;
import org.gardavan.sengee.opa.FileSearchType;

public class CsListFiles
		extends
			AbstractMethodConfigSupporter<Map, List> {

	public CsListFiles() {
		Class[] paramTypes = new Class[2];
		paramTypes[0] = String.class;
		paramTypes[1] = FileSearchType.class;

		this.initialize(FileListDescriptor.class, "listFiles",
				paramTypes);
	}

	@Override
	protected List<FileEntry> getSupportInfo(Method method,
			Object obj, Map map) {
		String path = (String) map.get(PARAM_PATH);
		String fileTypeName = (String) map
				.get(PARAM_FILE_TYPE);
		// Without a fileType key the search covers ALL. Otherwise the string must equal a constant
		// name exactly, because valueOf rejects anything else with IllegalArgumentException. That
		// exception is thrown before the try, so it is not wrapped.
		FileSearchType fileType = FileSearchType.ALL;
		if (fileTypeName != null) {
			fileType = FileSearchType.valueOf(fileTypeName);
		}

		try {
			// Failures of the call itself are rethrown as SengeeRuntimeException naming the
			// method.
			return (List<FileEntry>) method.invoke(obj, path,
					fileType);
		}
		catch (Throwable e) {
			throw new SengeeRuntimeException(String.format(
					"Invoke method %s failed!", method.getName()), e);
		}
	}

}
