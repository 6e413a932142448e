/*
 * Previews rows of a stream by invoking ReaderOperatorDescriptor.preview(fromOpId, streamName,
 * size). It returns the row set as JSON text, or an empty string when none comes back.
 */
package org.gardavan.sengee.opd;

import java.lang.reflect.Method;
import java.util.Map;

import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.datax.util.sd.RowSetUtils;
import org.gardavan.sengee.exception.SengeeRuntimeException;

public class CsPreview extends AbstractMethodConfigSupporter<Map, PlRowSet> {

	public CsPreview() {
		Class[] parameterTypes = new Class[3];
		parameterTypes[0] = String.class;
		parameterTypes[1] = String.class;
		parameterTypes[2] = int.class;

		this.initialize(ReaderOperatorDescriptor.class, "preview",
				parameterTypes);
	}

	@Override
	public String getSupportInfo(Object obj, String params) {
		Map paramMap = null;
		// Null or empty params skip parsing, leaving the map null.
		if (params != null && !params.isEmpty()) {
			paramMap = gson.fromJson(params, paramClazz);
		}

		PlRowSet result = this.getSupportInfo(method, obj, paramMap);

		if (result == null) {
			return "";
		}
		// RowSetUtils converts the row set first, and Gson then serializes that converted form.
		return gson.toJson(RowSetUtils.toJson(result));
	}

	@Override
	protected PlRowSet getSupportInfo(Method method,
			Object obj, Map map) {
		String fromOpId = (String) map
				.get(PARAM_FROM_OP_ID);
		String streamName = (String) map
				.get(PARAM_STREAM_NAME);
		// size is required: the limit is unboxed with intValue inside the try, so a missing size
		// is reported as SengeeRuntimeException. A parsed 10.0 becomes 10.
		Number limit = (Number) map.get(PARAM_SIZE);

		try {
			return (PlRowSet) method.invoke(obj, fromOpId,
					streamName, limit.intValue());
		}
		catch (Throwable e) {
			throw new SengeeRuntimeException(String.format(
					"Invoke method %s failed!", method.getName()), e);
		}
	}

}
