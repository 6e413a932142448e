/*
 * Persists one saved version of a GeeModel: a version string, an algor value, the id of its stored
 * content, an unverified-model id and an enabled flag. It owns the link to its model through the
 * MODEL_ID join column, which GeeModel.mementos maps back to by mappedBy.
 */
package org.gardavan.sengee.domain.res;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.gardavan.base.interfaces.Available;
import org.gardavan.domain.core.Life;
import org.gardavan.util.bizo.UUIDUtils;

@Entity
@Table(name = "GEE_MODEL_MEMENTO",
        indexes = @Index(name = "IDX_GEE_MOD_MEM_ID", columnList = ("MEM_ID")))
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public class GeeModelMemento extends Life implements Available, Serializable {
    public static final String DEFAULT_VERSION = "0.1";
    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "MEM_ID", length = 24)
    private String id = UUIDUtils.compressedUUID();

    // Each new memento starts at version "0.1" unless setVersion is called before it is saved.
    @Column(name = "VERSION", length = 64)
    private String version = DEFAULT_VERSION;

    @Column(name = "ALGOR", length = 128)
    private String algor;

    @Column(name = "CONTENT_ID", length = 24)
    private String modelDocId;

    @Column(name = "UVM_ID", length = 24)
    private String unverifiedModelId;

    // Enabled defaults to true, so a new memento is enabled until setEnabled(false) is called.
    @Column(name = "ENABLED")
    private boolean enabled = true;

    // ManyToOne fetches eagerly by default, so loading a memento also loads its model. Only
    // setting this field writes MODEL_ID; adding to GeeModel.mementos alone does not.
    @ManyToOne
    @JoinColumn(name = "MODEL_ID")
    private GeeModel model;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAlgor() {
        return algor;
    }

    public void setAlgor(String algor) {
        this.algor = algor;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getModelDocId() {
        return modelDocId;
    }

    public void setModelDocId(String modelDocId) {
        this.modelDocId = modelDocId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getUnverifiedModelId() {
        return unverifiedModelId;
    }

    public void setUnverifiedModelId(String unverifiedModelId) {
        this.unverifiedModelId = unverifiedModelId;
    }

    public GeeModel getModel() {
        return model;
    }

    public void setModel(GeeModel model) {
        this.model = model;
    }
}
