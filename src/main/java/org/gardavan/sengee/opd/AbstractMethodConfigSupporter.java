/*
 * Decodes a JSON parameter string, passes it with a reflected public method and a target object to
 * the subclass hook, and encodes the hook's result as text. initialize binds the method and sets
 * name, so it must run before getSupportInfo or getName return anything useful; the parameter and
 * result types are read from the subclass's generic type arguments, as for plain config
 * supporters.
 */
package org.gardavan.sengee.opd;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.gardavan.sengee.exception.SengeeRuntimeException;

public abstract class AbstractMethodConfigSupporter<P, R> extends CsParamConstants implements
		MethodConfigSupporter {

	protected String name;
	protected Type paramClazz;
	protected Method method;
	protected Type resultClazz;
	protected Gson gson = new GsonBuilder().setPrettyPrinting().create();

	public AbstractMethodConfigSupporter() {
		Type type = getClass().getGenericSuperclass();
		if (type instanceof ParameterizedType) {
			ParameterizedType parameterizedType = (ParameterizedType) type;
			paramClazz = parameterizedType.getActualTypeArguments()[0];
			resultClazz = parameterizedType.getActualTypeArguments()[1];
		}
	}

	/**
	 * getMethod finds only public methods, inherited ones included. For example,
	 * initialize(String.class, "trim") sets name to "String.trim". A missing method is reported as
	 * a SengeeRuntimeException naming the method and class.
	 */
	protected void initialize(Class clazz, String methodName,
			Class... parameterTypes) {
		try {
			method = clazz.getMethod(methodName, parameterTypes);
			name = String.format("%s.%s", clazz.getSimpleName(), methodName);
		} catch (NoSuchMethodException e) {
			throw new SengeeRuntimeException(
					String.format("There is no method named %s in class %s",
							methodName, clazz.getName()));
		}
	}

	@Override
	public String getName() {
		return name;
	}

	@SuppressWarnings("unchecked")
	@Override
	public String getSupportInfo(Object obj, String params) {
		P p = null;
		if (params != null && !params.isEmpty()) {
			p = gson.fromJson(params, paramClazz);
		}
		R result = getSupportInfo(method, obj, p);
		// A null result gives an empty string, and a String is returned without JSON quoting.
		if (result == null) {
			return "";
		}
		if (result instanceof String) {
			return (String) result;
		}
		return gson.toJson(result, resultClazz);
	}

	protected abstract R getSupportInfo(Method method, Object obj, P params);
}
