/*
 * Serializable description of a data entity read or written by an operator: a type string, a media
 * type, a location and optional column metadata. The three-argument constructor checks that the
 * first three are present, while the no-argument constructor and the setters store values
 * unchecked.
 */
package org.gardavan.sengee.io;

import java.io.Serializable;

import org.apache.commons.lang3.Validate;
import org.gardavan.datax.sd.ColumnSetMetadata;

public class GeneralIOEntity implements IOEntity, Serializable {

	private String entityType;
	private MediaType mediaType;
	private String location;
	/**
	 * Null unless setColumnSetMetadata is called; no constructor sets it.
	 */
	private ColumnSetMetadata columnSetMetadata;

	public GeneralIOEntity() {

	}

	/**
	 * Null entityType or location throws NullPointerException, empty ones throw
	 * IllegalArgumentException, and a null mediaType throws NullPointerException.
	 */
	public GeneralIOEntity(String entityType, MediaType mediaType,
			String location) {
		Validate.notEmpty(entityType, "entityType is empty!");
		Validate.notNull(mediaType, "mediaType is null!");
		Validate.notEmpty(location, "location is empty!");
		this.entityType = entityType;
		this.mediaType = mediaType;
		this.location = location;
	}

	/**
	 * Setters skip the constructor's checks, so null or empty values can be stored.
	 */
	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	public void setMediaType(MediaType mediaType) {
		this.mediaType = mediaType;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	@Override
	public String getEntityType() {
		return entityType;
	}

	@Override
	public MediaType getMediaType() {
		return mediaType;
	}

	@Override
	public String getLocation() {
		return location;
	}

	@Override
	public ColumnSetMetadata getColumnSetMetadata() {
		return columnSetMetadata;
	}

	public void setColumnSetMetadata(ColumnSetMetadata columnSetMetadata) {
		this.columnSetMetadata = columnSetMetadata;
	}
}
