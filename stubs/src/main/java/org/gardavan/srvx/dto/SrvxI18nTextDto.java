/* Stand-in for the org.gardavan.srvx library (absent, not served by any registry): the text of an owner in one language. */
package org.gardavan.srvx.dto;

import java.io.Serializable;

public class SrvxI18nTextDto implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String ownerId;
    protected String ownerType;
    protected String lang;
    protected String text;

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
