/*
 * Records one input or output event of a process run as a row: the IO and media types, location,
 * column set metadata as text, row count, size, and the operator, task, job and graph ids it came
 * from. The copy constructor builds a row from a live IOAction, flattening its IO entity and
 * stamping the current time. The no-arg constructor leaves everything except the id and the zero
 * counts for the setters. Each instance gets its own compressed UUID id at construction.
 */
package org.gardavan.sengee.domain.core;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Lob;
import javax.persistence.Table;

import org.apache.commons.lang3.Validate;
import org.gardavan.datax.util.sd.ColumnSetMetadataUtils;
import org.gardavan.sengee.io.IOAction;
import org.gardavan.sengee.io.IOType;
import org.gardavan.sengee.io.MediaType;
import org.gardavan.util.bizo.UUIDUtils;
import org.hibernate.annotations.Type;

/**
 * The space-and-time index matches queries that filter by resource space and range or sort by
 * creation time.
 */
@Entity
@Table(name = "GEE_IO_ACTION", indexes = {
		@Index(name = "IDX_GEE_IOA_TYPE", columnList = "IO_TYPE,MEDIA_TYPE"),
		@Index(name = "IDX_GEE_SPACE_CREATED_TIME", columnList = "RES_SPACE,CREATED_TIME"),
		@Index(name = "IDX_GEE_IOA_PT_ID", columnList = "PT_ID") })
public class GeeIOAction implements Serializable {

	private static final long serialVersionUID = 6954084110189435047L;

	@Id
	@Column(name = "IO_ID", length = 24)
	private String id;

	// Both enums are stored by constant name, so renaming an IOType or MediaType constant breaks
	// existing rows; media type names must fit 64 characters.
	@Column(name = "IO_TYPE", nullable = false, length = 16)
	@Enumerated(EnumType.STRING)
	private IOType ioType;

	@Column(name = "ENTITY_TYPE", length = 32)
	private String entityType;

	@Column(name = "MEDIA_TYPE", nullable = false, length = 64)
	@Enumerated(EnumType.STRING)
	private MediaType mediaType;

	@Column(name = "LOCATION", length = 1024)
	private String location;

	// Holds the metadata already serialized by ColumnSetMetadataUtils.toString, as a CLOB mapped
	// to String.
	@Lob
	@Type(type = "org.hibernate.type.MaterializedClobType")
	@Column(name = "CS_METADATA")
	private String columnSetMetadata;

	// Row count and size default to 0 when no IOAction is copied.
	@Column(name = "R_CNT")
	private long rowCount = 0;

	@Column(name = "R_SIZE")
	private long size = 0;

	@Column(name = "OP_ID", length = 24)
	private String operatorId;

	@Column(name = "OP_NAME", length = 128)
	private String operatorName;

	@Column(name = "FOP_ID", length = 128)
	private String fromOperatorId;

	@Column(name = "PT_ID", length = 24)
	private String processTaskId;

	@Column(name = "PJ_ID", length = 24)
	private String processJobId;

	@Column(name = "PG_ID", length = 24)
	private String processGraphId;

	@Column(name = "RES_SPACE", length = 128)
	private String resourceSpace;

	@Column(name = "CREATED_TIME")
	private Date createdTime;

	public GeeIOAction() {
		this.id = UUIDUtils.compressedUUID();
	}

	// Validate.notNull throws NullPointerException with "ioAction is null!" when ioAction is null.
	// The IO entity it returns must also be non-null, since media type, location and metadata are
	// read from it.
	public GeeIOAction(IOAction ioAction) {
		this.id = UUIDUtils.compressedUUID();
		Validate.notNull(ioAction, "ioAction is null!");

		this.processGraphId = ioAction.getProcessGraphId();
		this.processJobId = ioAction.getProcessJobId();
		this.processTaskId = ioAction.getProcessTaskId();
		this.operatorId = ioAction.getOperatorId();
		this.operatorName = ioAction.getOperatorName();
		this.fromOperatorId = ioAction.getFromOperatorId();
		this.ioType = ioAction.getIOType();
		// Media type, location and column set metadata come from the IO entity rather than from
		// the action itself.
		this.mediaType = ioAction.getIOEntity().getMediaType();
		this.location = ioAction.getIOEntity().getLocation();
		// Converts the metadata object to text here, so later changes to the action's metadata do
		// not reach this row.
		this.columnSetMetadata = ColumnSetMetadataUtils.toString(ioAction
				.getIOEntity().getColumnSetMetadata());
		this.rowCount = ioAction.getCount();
		this.size = ioAction.getSize();
		// Stamps the time of copying. entityType and resourceSpace stay null here, so set them
		// before saving if queries by resource space should find this row.
		this.createdTime = new Date();
	}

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

	public String getFromOperatorId() {
		return fromOperatorId;
	}

	public void setFromOperatorId(String fromOperatorId) {
		this.fromOperatorId = fromOperatorId;
	}

	public Date getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(Date createdTime) {
		this.createdTime = createdTime;
	}

	public String getResourceSpace() {
		return resourceSpace;
	}

	public void setResourceSpace(String resourceSpace) {
		this.resourceSpace = resourceSpace;
	}
}
