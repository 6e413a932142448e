/* Stand-in for the org.gardavan.srvx library (absent, not served by any registry): a stored text of an owner (group, operator
   ...) in one language; the server's GroupRepository queries it by text, ownerType and lang. */
package org.gardavan.srvx.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Table;

@Entity
@Table(name = "SRVX_I18N_TEXT", indexes = {@Index(name = "IDX_SRVX_I18N_OWNER", columnList = "OWNER_ID,LANG")})
public class SrvxI18nText implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "TEXT_ID", length = 36)
    private String id;

    @Column(name = "OWNER_ID", length = 128, nullable = false)
    private String ownerId;

    @Column(name = "OWNER_TYPE", length = 64)
    private String ownerType;

    @Column(name = "LANG", length = 32, nullable = false)
    private String lang;

    @Column(name = "I18N_TEXT", length = 1024)
    private String text;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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
