/*
 * Parses the column-set metadata of a stream and returns it as JSON text. The string entry point
 * turns the JSON parameters into a map. The protected overload then invokes
 * ReaderOperatorDescriptor.parseColumnSetMetadata(fromOpId, streamName). RowSetUtils converts the
 * result, and Gson serializes it.
 */
package org.gardavan.sengee.opd;

import java.lang.reflect.Method;
import java.util.Map;

import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.util.sd.RowSetUtils;
import org.gardavan.sengee.exception.SengeeRuntimeException;

public class CsParseColumnSetMetadata
		extends
			AbstractMethodConfigSupporter<Map, ColumnSetMetadata> {

	public CsParseColumnSetMetadata() {
		Class[] parameterTypes = new Class[2];
		parameterTypes[0] = String.class;
		parameterTypes[1] = String.class;

		this.initialize(ReaderOperatorDescriptor.class,
				"parseColumnSetMetadata", parameterTypes);
	}

	@Override
	public String getSupportInfo(Object obj, String params) {
		Map paramMap = null;
		// A null or empty parameter string skips parsing and leaves the map null.
		if (params != null && !params.isEmpty()) {
			paramMap = gson.fromJson(params, paramClazz);
		}

		ColumnSetMetadata columnSetMetadata = this
				.getSupportInfo(method, obj, paramMap);

		// A null result yields an empty string rather than the JSON literal null.
		if (columnSetMetadata == null) {
			return "";
		}

		return gson.toJson(RowSetUtils
				.toJson(columnSetMetadata));
	}

	@Override
	protected ColumnSetMetadata getSupportInfo(Method method,
			Object obj, Map map) {
		// These keys are read before the try; the order fromOpId then streamName must match the
		// declared String types.
		String fromOpId = (String) map
				.get(PARAM_FROM_OP_ID);
		String streamName = (String) map
				.get(PARAM_STREAM_NAME);

		try {
			// Invocation and descriptor failures are rethrown as SengeeRuntimeException naming the
			// method.
			return (ColumnSetMetadata) method.invoke(obj,
					fromOpId, streamName);
		}
		catch (Throwable e) {
			throw new SengeeRuntimeException(String.format(
					"Invoke method %s failed!", method.getName()), e);
		}
	}

}
