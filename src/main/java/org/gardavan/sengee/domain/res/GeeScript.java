/*
 * Persists a script resource in table GEE_SCRIPT. It holds the script language, the entry function
 * name, the script body, a provider string, a free-form note and a lazily loaded GeeGroup link,
 * with an index on GROUP_ID. It has group accessors like GeePrompt but does not declare
 * GroupedResourceAware, so code that works through that interface does not see scripts.
 * DEFAULT_VERSION is exposed as a public constant.
 */
package org.gardavan.sengee.domain.res;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Index;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.gardavan.sengee.domain.GeeGroup;
import org.gardavan.sengee.domain.GeeResource;
import org.hibernate.annotations.Type;

/**
 * The index on GROUP_ID serves queries that fetch all scripts of one group.
 */
@Entity
@Table(name = "GEE_SCRIPT", indexes = {
        @Index(name = "IDX_GEE_GROUP_ID", columnList = "GROUP_ID") })
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public class GeeScript extends GeeResource {
    private static final long serialVersionUID = 1L;

    public static final String DEFAULT_VERSION = "0.1";

    @Column(name = "LANG", length = 32)
    private String lang;
    @Column(name = "ENTRY_FUNC", length = 512)
    private String entryFunction;
    // Both the script body and the note are large text columns that are read whole into Strings
    // through MaterializedClobType.
    @Lob
    @Type(type = "org.hibernate.type.MaterializedClobType")
    @Column(name = "SCRIPT")
    private String script;
    @Column(name = "PROVIDER", length = 1024)
    private String provider;
    @Lob
    @Type(type = "org.hibernate.type.MaterializedClobType")
    @Column(name = "NOTE")
    private String note;
    // Lazy, so the group must be read while the session is open.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "GROUP_ID")
    private GeeGroup group;

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public String getEntryFunction() {
        return entryFunction;
    }

    public void setEntryFunction(String entryFunction) {
        this.entryFunction = entryFunction;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public GeeGroup getGroup() {
        return group;
    }

    public void setGroup(GeeGroup group) {
        this.group = group;
    }
}
