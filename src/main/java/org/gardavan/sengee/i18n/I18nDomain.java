package org.gardavan.sengee.i18n;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The texts of one i18n domain entry (an operator type, an operator...): its id and its text per
 * language, e.g. {"id": "Input", "i18ns": {"zh": "输入", "en": "Input"}}.
 */
public class I18nDomain implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;

    private Map<String, String> i18ns = new HashMap<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Map<String, String> getI18ns() {
        return i18ns;
    }

    public void setI18ns(Map<String, String> i18ns) {
        this.i18ns = i18ns;
    }
}
