/*
 * Holds the description of one entity type handled by an IO operator: its IO type, entity type
 * name, media type, a solid flag and optional column metadata. The flag starts as true, and the
 * validating constructor sets it false when the media type is CHANNEL. The no-argument constructor
 * leaves every other field null for the setters to fill and does no checks.
 */
package org.gardavan.sengee.opd;

import org.apache.commons.lang3.Validate;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.sengee.io.IOType;
import org.gardavan.sengee.io.MediaType;

public class GeneralIOEntityType implements IOEntityType {

    private IOType ioType;
    private String entityType;
    private MediaType mediaType;
    private boolean solid = true;
    private ColumnSetMetadata columnSetMetadata;

    public GeneralIOEntityType() {
    }

    /**
     * Requires a non-null IO type, a non-empty entity type and a non-null media type, throwing
     * from Validate otherwise.
     */
    public GeneralIOEntityType(IOType ioType, String entityType, MediaType mediaType) {
        Validate.notNull(ioType, "ioType is null!");
        Validate.notEmpty(entityType, "entityType is null!");
        Validate.notNull(mediaType, "meidaType is null!");
        this.ioType = ioType;
        this.entityType = entityType;
        this.mediaType = mediaType;
        if (mediaType == MediaType.CHANNEL) {
            solid = false;
        }
    }

    @Override
    public IOType getIOType() {
        return ioType;
    }

    public void setIOType(IOType ioType) {
        this.ioType = ioType;
    }

    @Override
    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    @Override
    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    @Override
    public boolean isSolid() {
        return solid;
    }

    /**
     * Overrides whatever the constructor derived from the media type.
     */
    public void setSolid(boolean solid) {
        this.solid = solid;
    }

    @Override
    public ColumnSetMetadata getColumnSetMetadata() {
        return columnSetMetadata;
    }

    public void setColumnSetMetadata(ColumnSetMetadata columnSetMetadata) {
        this.columnSetMetadata = columnSetMetadata;
    }
}
