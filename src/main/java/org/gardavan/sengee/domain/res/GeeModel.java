/*
 * Persists a model resource together with its history. Each saved state is a GeeModelMemento row
 * pointing back here, and currentMementoId names the current one by id. It also stores type,
 * category, format, provider, template id and source type. It can be grouped through
 * GroupedResourceAware with a lazily loaded group link.
 */
package org.gardavan.sengee.domain.res;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Index;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.gardavan.sengee.domain.GeeGroup;
import org.gardavan.sengee.domain.GeeResource;
import org.gardavan.sengee.domain.GroupedResourceAware;
import org.gardavan.sengee.model.ModelCategory;
import org.gardavan.sengee.model.ModelSourceType;

@Entity
@Table(name = "GEE_MODEL",
        indexes = @Index(name = "IDX_GEE_MOD_ID", columnList = ("RES_ID")))
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public class GeeModel extends GeeResource implements GroupedResourceAware {
    public static final String DEFAULT_VERSION = "0.1";
    private static final long serialVersionUID = 1L;

    @Column(name = "MODEL_TYPE", length = 128)
    private String modelType;

    // currentMementoId is a plain string, not a relation, so the mapping does not tie it to any
    // element of mementos. Callers must keep the two in step.
    @Column(name = "CM_ID")
    private String currentMementoId;

    // EnumType.STRING stores the constant name, so renaming a ModelCategory constant breaks
    // existing rows, while reordering does not.
    @Enumerated(EnumType.STRING)
    @Column(name = "MODEL_CAT", length = 128)
    protected ModelCategory modelCategory;

    @Column(name = "MOD_FMT", length = 64)
    private String modelFormat;

    // mappedBy = "model" makes GeeModelMemento.model the owning side. MODEL_ID is written only
    // from that field, so adding a memento to this set without calling setModel on it stores no
    // link. The set starts empty, so a new model never returns null here.
    @OneToMany(mappedBy = "model")
    private Set<GeeModelMemento> mementos = new HashSet<>();

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "GROUP_ID")
    private GeeGroup group;

    @Column(name = "TPL_id", length = 24)
    private String templateId;

    @Column(name = "PROVIDER")
    private String provider;

    // New models default to INTERNAL, stored by constant name in a 128-character column.
    @Enumerated(EnumType.STRING)
    @Column(name = "MODEL_ST", length = 128)
    private ModelSourceType modelSourceType = ModelSourceType.INTERNAL;

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public String getCurrentMementoId() {
        return currentMementoId;
    }

    public void setCurrentMementoId(String currentMementoId) {
        this.currentMementoId = currentMementoId;
    }

    public ModelCategory getModelCategory() {
        return modelCategory;
    }

    public void setModelCategory(ModelCategory modelCategory) {
        this.modelCategory = modelCategory;
    }

    public String getModelFormat() {
        return modelFormat;
    }

    public void setModelFormat(String modelFormat) {
        this.modelFormat = modelFormat;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public ModelSourceType getModelSourceType() {
        return modelSourceType;
    }

    public void setModelSourceType(ModelSourceType modelSourceType) {
        this.modelSourceType = modelSourceType;
    }

    public Set<GeeModelMemento> getMementos() {
        return mementos;
    }

    // The given set replaces the field reference as is, so later changes to the caller's set show
    // through this model.
    public void setMementos(Set<GeeModelMemento> mementos) {
        this.mementos = mementos;
    }

    @Override
    public GeeGroup getGroup() {
        return group;
    }

    @Override
    public void setGroup(GeeGroup group) {
        this.group = group;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }
}
