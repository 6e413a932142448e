/* Stand-in for the org.gardavan.util library (absent, not served by any registry): messages from a ResourceBundle,
   formatted with MessageFormat. */
package org.gardavan.util.i18n;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.gardavan.util.thread.ThreadLocalContext;

public class I18nMessageSource {
    /** thread context key of the Locale used when none is given */
    public static final String LOCALE_KEY = "tlc.i18n.locale";

    protected String baseName;

    protected ClassLoader classLoader;

    /** @param baseName bundle base name, e.g. "i18n.sengeeServerResource" */
    public I18nMessageSource(String baseName, ClassLoader classLoader) {
        this.baseName = baseName;
        this.classLoader = classLoader;
    }

    /** in the thread's locale (ThreadLocalContext "tlc.i18n.locale"), else the default locale */
    public String format(String key, Object... args) {
        Object locale = ThreadLocalContext.getProperty(LOCALE_KEY);
        return format(locale instanceof Locale ? (Locale) locale : Locale.getDefault(), key, args);
    }

    /**
     * The key's pattern in the locale's bundle with the arguments filled in. Never throws: without
     * bundle or key the key itself is returned, followed by the arguments.
     */
    public String format(Locale locale, String key, Object... args) {
        Object[] arguments = args == null ? new Object[0] : args;
        String pattern;
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(baseName, locale == null ? Locale.getDefault() : locale,
                    classLoader == null ? I18nMessageSource.class.getClassLoader() : classLoader);
            pattern = bundle.getString(key);
        } catch (MissingResourceException | NullPointerException e) {
            return arguments.length == 0 ? String.valueOf(key)
                    : String.format("%s %s", key, Arrays.toString(arguments));
        }
        try {
            return new MessageFormat(pattern, locale).format(arguments);
        } catch (IllegalArgumentException e) {
            return pattern;
        }
    }
}
