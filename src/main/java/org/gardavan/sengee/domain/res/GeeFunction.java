/*
 * Persists a function resource. It records the framework it runs under, an expression, an
 * implementer and a provider string, a free-text note, and an optional lazily loaded group. It
 * extends Resource rather than GeeResource and does not declare GroupedResourceAware, though its
 * group getter and setter have the same shape as those in the classes that do.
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

import org.gardavan.domain.core.Resource;
import org.gardavan.sengee.domain.GeeGroup;
import org.hibernate.annotations.Type;

@Entity
@Table(name = "GEE_FUNC",
        indexes = @Index(name = "IDX_GEE_FUNC_ID", columnList = ("RES_ID")))
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public class GeeFunction extends Resource {
    public static final String DEFAULT_VERSION = "0.1";
    private static final long serialVersionUID = 1L;

    // A new function starts at version "0.1" from DEFAULT_VERSION.
    @Column(name = "VERSION", length = 64)
    private String version = DEFAULT_VERSION;

    @Column(name = "FUNC_FMWK", length = 32)
    private String functionFramework;

    // Expression and implementer are capped at 512 characters by their column length and provider
    // at 1024. Longer values are rejected or truncated depending on the database.
    @Column(name = "EXPR", length = 512)
    private String expression;

    @Column(name = "IMPER", length = 512)
    private String implementer;

    @Column(name = "PROVIDER", length = 1024)
    private String provider;

    // The note is an uncapped CLOB that MaterializedClobType loads fully into a String with the
    // entity.
    @Lob
    @Type(type = "org.hibernate.type.MaterializedClobType")
    @Column(name = "NOTE")
    private String note;

    // Lazy loading makes group a possible proxy, so it should be read inside an open persistence
    // context.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "GROUP_ID")
    private GeeGroup group;

    public String getFunctionFramework() {
        return functionFramework;
    }

    public void setFunctionFramework(String functionFramework) {
        this.functionFramework = functionFramework;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public String getImplementer() {
        return implementer;
    }

    public void setImplementer(String implementer) {
        this.implementer = implementer;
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
