/*
 * Returns a page count by invoking PageReaderDescriptor.getPageCount with the fromOpId and
 * streamName parameters, in that order.
 */
package org.gardavan.sengee.opd;

import java.lang.reflect.Method;
import java.util.Map;

import org.gardavan.sengee.exception.SengeeRuntimeException;

public class CsGetPageCount
		extends
			AbstractMethodConfigSupporter<Map, Integer> {

	public CsGetPageCount() {
		Class[] parameterTypes = new Class[2];
		parameterTypes[0] = String.class;
		parameterTypes[1] = String.class;

		this.initialize(PageReaderDescriptor.class, "getPageCount",
				parameterTypes);
	}

	@Override
	protected Integer getSupportInfo(Method method, Object obj,
			Map param) {

		try {
			// Both keys are read inside the try, so a null map is reported as
			// SengeeRuntimeException just like a failing invocation.
			String fromOpId = (String) param
					.get(PARAM_FROM_OP_ID);
			String streamName = (String) param
					.get(PARAM_STREAM_NAME);
			return (Integer) method
					.invoke(obj, fromOpId, streamName);
		}
		catch (Throwable e) {
			throw new SengeeRuntimeException(String.format(
					"Invoke method %s failed!", method.getName()), e);
		}
	}

}
