/*
 * Lists catalog names matching an optional pattern by invoking TableListDescriptor.listCatalogs.
 */
package org.gardavan.sengee.opd;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.gardavan.sengee.exception.SengeeRuntimeException;

public class CsListCatalogs
		extends
			AbstractMethodConfigSupporter<Map, List<String>> {

	public CsListCatalogs() {
		Class[] parameterTypes = new Class[1];
		parameterTypes[0] = String.class;

		this.initialize(TableListDescriptor.class,
				"listCatalogs", parameterTypes);
	}

	@Override
	protected List<String> getSupportInfo(Method method,
			Object obj, Map param) {
		try {
			String pattern = null;

			// With no map the pattern stays null; how a null pattern is treated is up to the
			// descriptor.
			if (param != null) {
				pattern = (String) param.get(PARAM_PATTERN);
			}

			// Any failure of the call or the cast is wrapped in SengeeRuntimeException.
			return (List<String>) method.invoke(obj, pattern);
		}
		catch (Throwable e) {
			throw new SengeeRuntimeException(String.format(
					"Invoke method %s failed!", method.getName()), e);
		}
	}

}
