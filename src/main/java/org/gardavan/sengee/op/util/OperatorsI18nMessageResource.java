/*
 * Formats localized messages from one resource bundle, always passing the operator name as the
 * first template argument ahead of the caller's own arguments.
 */
package org.gardavan.sengee.op.util;

import java.util.Locale;

import org.gardavan.util.i18n.I18nMessageSource;

/**
 * 国际化资源消息工具
 * 
 *
 */
public abstract class OperatorsI18nMessageResource
{
	private static I18nMessageSource i18nMessageSource = new I18nMessageSource(
			"org.gardavan.sengee.op.i18n.sengeeOperatorResource",
			OperatorsI18nMessageResource.class.getClassLoader());

	public static String format(String key, String operatorName,
			Object... params)
	{
		return i18nMessageSource.format(key, rebuildParams(operatorName, params));
	}

	/**
	 * Puts operatorName at index 0 and shifts params up by one, so ("op", {"a","b"}) gives
	 * {"op","a","b"}, while null params give just {"op"}.
	 */
	protected static Object[] rebuildParams(String operatorName, Object[] params)
	{
		int length = 1;
		if (params != null)
		{
			length += params.length;
		}
		Object[] allParams = new Object[length];
		allParams[0] = operatorName;
		if (params != null)
		{
			System.arraycopy(params, 0, allParams, 1, params.length);
		}
		return allParams;
	}

	/**
	 * Unlike the other overload, the operator name comes before the key here.
	 */
	public static String format(Locale locale, String operatorName, String key,
			Object... params)
	{
		return i18nMessageSource.format(locale, key,
				rebuildParams(operatorName, params));
	}

}
