/*
 * Lists schema names in a catalog that match a pattern by invoking
 * TableListDescriptor.listSchemas(catalog, pattern).
 */
package org.gardavan.sengee.opd;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.gardavan.sengee.exception.SengeeRuntimeException;

public class CsListSchemas
		extends
			AbstractMethodConfigSupporter<Map, List<String>> {

	public CsListSchemas() {
		Class[] parameterTypes = new Class[2];
		parameterTypes[0] = String.class;
		parameterTypes[1] = String.class;

		this.initialize(TableListDescriptor.class,
				"listSchemas", parameterTypes);
	}

	@Override
	protected List<String> getSupportInfo(Method method,
			Object obj, Map param) {
		try {
			// Both keys are read inside the try, so a null map is reported as
			// SengeeRuntimeException, while absent keys simply pass null.
			String catalog = (String) param
					.get(PARAM_CATALOG_NAME);
			String pattern = (String) param.get(PARAM_PATTERN);
			// The argument order catalog then pattern matches the two String types declared in the
			// constructor.
			return (List<String>) method.invoke(obj, catalog,
					pattern);
		}
		catch (Throwable e) {
			throw new SengeeRuntimeException(String.format(
					"Invoke method %s failed!", method.getName()), e);
		}
	}

}
