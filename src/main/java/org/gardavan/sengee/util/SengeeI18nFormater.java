/*
 * Static entry point to one shared message source, loaded from the sengeeServerResource bundle
 * through this class's class loader.
 */
package org.gardavan.sengee.util;

import java.util.Locale;

import org.gardavan.util.i18n.I18nMessageSource;

public abstract class SengeeI18nFormater {

	private static I18nMessageSource i18nMessageSource = new I18nMessageSource(
			"i18n.sengeeServerResource",
			SengeeI18nFormater.class.getClassLoader());

	/**
	 * Formats without a locale argument; the overload below passes one explicitly.
	 */
	public static String format(String key, Object... params) {
		return i18nMessageSource.format(key, params);
	}

	public static String format(Locale locale, String key, Object... params) {
		return i18nMessageSource.format(locale, key, params);
	}
}
