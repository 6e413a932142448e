/*
 * Formats localized operator help-manual text through one shared I18nMessageSource built from the
 * opHelpManPattern bundle name and this class's class loader. One overload passes an explicit
 * locale and the other leaves the locale choice to the message source.
 */
package org.gardavan.sengee.hman.util;

import java.util.Locale;

import org.gardavan.util.i18n.I18nMessageSource;

public abstract class OperatorsI18nHManPattern {

    private static I18nMessageSource i18nMessageSource = new I18nMessageSource(
            "org.gardavan.sengee.hman.i18n.opHelpManPattern",
            OperatorsI18nHManPattern.class.getClassLoader());

    public static String format(String key, Object... args) {
        return i18nMessageSource.format(key, args);
    }

    public static String format(Locale locale, String key, Object... args) {
        return i18nMessageSource.format(locale, key, args);
    }
}
