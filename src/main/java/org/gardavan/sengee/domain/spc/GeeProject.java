/*
 * Persists a project as a GeeResource with a start and an end time in table GEE_PROJECT. Every new
 * instance is tagged with the resource type "/Project", and the times can only be set here, not
 * read.
 */
package org.gardavan.sengee.domain.spc;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Index;
import javax.persistence.Table;

import org.gardavan.sengee.domain.GeeResource;

@Entity
@Table(name = "GEE_PROJECT", indexes = { @Index(name = "IDX_GEE_PRJ_ID", columnList = "RES_ID") })
public class GeeProject extends GeeResource {
    private static final long serialVersionUID = 1L;

    // Both time columns are declared not-null, so both setters must be called before a project is
    // saved.
    @Column(name = "START_TIME", nullable = false, length = 11)
    private Date startTime;
    @Column(name = "END_TIME", nullable = false, length = 11)
    private Date endTime;

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    // Any instance built through this constructor, including those JPA creates, first receives the
    // type "/Project" through the inherited setter.
    public GeeProject() {
        setResourceType("/Project");
    }
}
