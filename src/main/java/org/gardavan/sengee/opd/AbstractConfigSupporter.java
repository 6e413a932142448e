/*
 * Turns a JSON parameter string into a typed value, hands it to the subclass hook, and turns the
 * hook's result back into text. The parameter and result types come from the subclass's own
 * generic type arguments, which the constructor reads once through reflection.
 */
package org.gardavan.sengee.opd;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class AbstractConfigSupporter<P, R> implements
		ConfigSupporter {

	protected String name;
	protected Type paramClazz;
	protected Type resultClazz;
	protected Gson gson = new GsonBuilder().setPrettyPrinting().create();

	/**
	 * Type arguments are only found when the runtime class's direct superclass is parameterized,
	 * such as a subclass declaring AbstractConfigSupporter<Foo, Bar>; otherwise paramClazz and
	 * resultClazz remain null.
	 */
	public AbstractConfigSupporter() {
		Type type = getClass().getGenericSuperclass();
		if (type instanceof ParameterizedType) {
			ParameterizedType parameterizedType = (ParameterizedType) type;
			paramClazz = parameterizedType.getActualTypeArguments()[0];
			resultClazz = parameterizedType.getActualTypeArguments()[1];
		}
	}

	@Override
	public String getName() {
		return name;
	}

	@SuppressWarnings("unchecked")
	@Override
	public String getSupportInfo(String params) {
		P p = null;
		// A null or empty string skips JSON parsing, so the hook receives a null parameter.
		if (params != null && !params.isEmpty()) {
			p = gson.fromJson(params, paramClazz);
		}
		R result = getSupportInfo(p);
		// A null result becomes an empty string, and a String result is returned as is rather than
		// as a quoted JSON string; anything else is pretty-printed JSON.
		if (result == null) {
			return "";
		}
		if (result instanceof String) {
			return (String) result;
		}
		return gson.toJson(result, resultClazz);
	}

	protected abstract R getSupportInfo(P params);
}
