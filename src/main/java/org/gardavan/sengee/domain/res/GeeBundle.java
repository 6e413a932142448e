/*
 * Stores a bundle resource that refers to a model by id and can belong to a GeeGroup through a
 * lazily loaded many-to-one link. The constructor stamps the resource type, so every bundle
 * created in code is labelled "/Bundle".
 */
package org.gardavan.sengee.domain.res;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.gardavan.sengee.domain.GeeGroup;
import org.gardavan.sengee.domain.GeeResource;
import org.gardavan.sengee.domain.GroupedResourceAware;

@Entity
@Table(name = "GEE_MOO_BUNDLE")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public class GeeBundle extends GeeResource implements GroupedResourceAware {
    private static final long serialVersionUID = 1L;

    @Column(name = "MODEL_ID", length = 24)
    private String modelId;

    /**
     * Lazy fetch means group may be a proxy, so reading its fields after the persistence context
     * is closed can fail.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "GROUP_ID")
    private GeeGroup group;

    /**
     * Setting the type here covers every construction path, including the no-arg one that JPA
     * uses, so callers need not set it.
     */
    public GeeBundle() {
        setResourceType("/Bundle");
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    @Override
    public GeeGroup getGroup() {
        return group;
    }

    @Override
    public void setGroup(GeeGroup group) {
        this.group = group;
    }
}
