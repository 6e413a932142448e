/*
 * JPA entity that extends GeeResource, is stored in table GEE_DATAPI_SVC with an index on RES_ID,
 * and is marked for single-table inheritance. It ties a resource to one process job and to the
 * group it belongs to, exposed only through plain getters and setters.
 */
package org.gardavan.sengee.domain.das;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Index;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.gardavan.sengee.domain.GeeGroup;
import org.gardavan.sengee.domain.GeeResource;
import org.gardavan.sengee.domain.core.GeeProcessJob;

@Entity
@Table(name = "GEE_DATAPI_SVC", indexes = {@Index(name = "IDX_GEE_DAPI_SVC_ID", columnList = "RES_ID")})
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public class GeeDataApiService extends GeeResource {
    // One-to-one link held by the JOB_ID foreign key; it is protected so subclasses can read it
    // directly.
    @OneToOne
    @JoinColumn(name = "JOB_ID")
    protected GeeProcessJob interactJob;

    // Eager fetching loads the group together with each service, so getGroup works without a
    // further query.
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "GROUP_ID")
    private GeeGroup group;

    public GeeProcessJob getInteractJob() {
        return interactJob;
    }

    public void setInteractJob(GeeProcessJob interactJob) {
        this.interactJob = interactJob;
    }

    public GeeGroup getGroup() {
        return group;
    }

    public void setGroup(GeeGroup group) {
        this.group = group;
    }
}
