/*
 * Carries one IO record to the client. It holds the kind of access, the entity and media type, the
 * location with its column metadata and sizes, and the operators involved. It also names the task,
 * job and graph the access ran in, the space and the creation time. Unknown JSON properties are
 * ignored.
 */
package org.gardavan.sengee.dto;

import java.io.Serializable;
import java.util.Date;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.swagger.annotations.ApiModel;
import org.gardavan.sengee.io.IOType;
import org.gardavan.sengee.io.MediaType;

/**
 * One read or write of a task (GeeIOAction): what, where and how much an operator read or wrote.
 */
@ApiModel
@JsonIgnoreProperties(ignoreUnknown = true)
public class DtoIOAction implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;

    private IOType ioType;

    private String entityType;

    /**
     * This MediaType is org.gardavan.sengee.io.MediaType, not a web framework class of the same
     * name, so callers must import the matching type.
     */
    private MediaType mediaType;

    private String location;

    /**
     * Held as one string and passed through without parsing here.
     */
    private String columnSetMetadata;

    /**
     * rowCount and size are primitive longs that start at 0, so a record that never sets them
     * looks the same as an empty one.
     */
    private long rowCount;

    private long size;

    private String operatorId;

    private String operatorName;

    /**
     * A second operator id beside operatorId; it may be null, and nothing here checks it against
     * operatorId.
     */
    private String fromOperatorId;

    /**
     * The task, job and graph ids are independent strings; this class does not check that the task
     * belongs to the job or the job to the graph.
     */
    private String processTaskId;

    private String processJobId;

    private String processGraphId;

    private String resourceSpace;

    /**
     * A java.util.Date, which Jackson writes in whatever date format the application's
     * ObjectMapper is set to.
     */
    private Date createdTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public IOType getIoType() {
        return ioType;
    }

    public void setIoType(IOType ioType) {
        this.ioType = ioType;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getColumnSetMetadata() {
        return columnSetMetadata;
    }

    public void setColumnSetMetadata(String columnSetMetadata) {
        this.columnSetMetadata = columnSetMetadata;
    }

    public long getRowCount() {
        return rowCount;
    }

    public void setRowCount(long rowCount) {
        this.rowCount = rowCount;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getFromOperatorId() {
        return fromOperatorId;
    }

    public void setFromOperatorId(String fromOperatorId) {
        this.fromOperatorId = fromOperatorId;
    }

    public String getProcessTaskId() {
        return processTaskId;
    }

    public void setProcessTaskId(String processTaskId) {
        this.processTaskId = processTaskId;
    }

    public String getProcessJobId() {
        return processJobId;
    }

    public void setProcessJobId(String processJobId) {
        this.processJobId = processJobId;
    }

    public String getProcessGraphId() {
        return processGraphId;
    }

    public void setProcessGraphId(String processGraphId) {
        this.processGraphId = processGraphId;
    }

    public String getResourceSpace() {
        return resourceSpace;
    }

    public void setResourceSpace(String resourceSpace) {
        this.resourceSpace = resourceSpace;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
    }
}
