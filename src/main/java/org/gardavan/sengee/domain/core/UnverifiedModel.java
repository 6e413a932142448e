/*
 * Maps a model record to its own table under a generated key. It holds descriptive columns
 * (category, name, type, algor, format) and references to a graph, job, task and operator. Every
 * reference is a plain id string rather than an entity association, so nothing is loaded or
 * cascaded through them.
 */
package org.gardavan.sengee.domain.core;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

import org.gardavan.domain.core.Life;
import org.gardavan.sengee.model.ModelCategory;
import org.gardavan.util.bizo.UUIDUtils;

@Entity
@Table(name = "GEE_UNVERIFIED_MODEL",
        indexes = @Index(name = "IDX_GEE_UNV_MOD_ID", columnList = ("MOD_ID")))
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public class UnverifiedModel extends Life implements Serializable {
    public static final String DEFAULT_VERSION = "0.1";
    private static final long serialVersionUID = 1L;

    // The generated key exists from construction, so the object can be referenced by id before it
    // is saved.
    @Id
    @Column(name = "MOD_ID", length = 24)
    private String id = UUIDUtils.compressedUUID();

    // EnumType.STRING stores the constant name, up to 128 characters. Reordering ModelCategory
    // constants is harmless, but renaming one leaves existing rows unreadable. The field is
    // protected so subclasses can read and set it directly.
    @Enumerated(EnumType.STRING)
    @Column(name = "MODEL_CAT", length = 128)
    protected ModelCategory modelCategory;

    @Column(name = "MODEL_NAME", length = 128)
    private String modelName;

    @Column(name = "MODEL_TYPE", length = 128)
    private String modelType;

    @Column(name = "ALGOR", length = 128)
    private String algor;

    @Column(name = "MOD_FMT", length = 64)
    private String modelFormat;

    // The graph, job, task and operator ids match the 24-character key columns. They are not
    // foreign-key mappings, so JPA does not check that the referenced rows exist.
    @Column(name = "GRAPH_ID", length = 24)
    private String graphId;

    @Column(name = "JOB_ID", length = 24)
    private String jobId;

    @Column(name = "TASK_ID", length = 24)
    private String taskId;

    @Column(name = "OP_ID", length = 24)
    private String operatorId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public String getAlgor() {
        return algor;
    }

    public void setAlgor(String algor) {
        this.algor = algor;
    }

    public String getModelFormat() {
        return modelFormat;
    }

    public void setModelFormat(String modelFormat) {
        this.modelFormat = modelFormat;
    }

    public String getGraphId() {
        return graphId;
    }

    public void setGraphId(String graphId) {
        this.graphId = graphId;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public ModelCategory getModelCategory() {
        return modelCategory;
    }

    public void setModelCategory(ModelCategory modelCategory) {
        this.modelCategory = modelCategory;
    }
}
