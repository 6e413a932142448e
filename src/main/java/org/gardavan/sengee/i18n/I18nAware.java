/*
 * Contract for an object that reports an owner id and holds a settable text string.
 */
package org.gardavan.sengee.i18n;

public interface I18nAware {

    String getOwnerId();

    void setI18nText(String i18nText);

    String getI18nText();
}
