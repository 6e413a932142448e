/*
 * Stores one link between a bundle id and a moo service id in its own row under a generated key.
 * Neither side is a JPA association, so the relation is resolved by id lookups and deleting either
 * side leaves the row in place.
 */
package org.gardavan.sengee.domain.res;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

import org.gardavan.util.bizo.UUIDUtils;

@Entity
@Table(name = "GEE_MOO_BUNDLE_RELATION")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public class GeeMooBundleRelation {
    /**
     * The key column is named RES_ID and is filled at construction from UUIDUtils.
     */
    @Id
    @Column(name = "RES_ID", length = 24)
    private String id = UUIDUtils.compressedUUID();
    @Column(name = "BUNDLE_ID", length = 24)
    private String bundleId;
    @Column(name = "MOO_SVC_ID", length = 24)
    private String mooServiceId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBundleId() {
        return bundleId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public String getMooServiceId() {
        return mooServiceId;
    }

    public void setMooServiceId(String mooServiceId) {
        this.mooServiceId = mooServiceId;
    }
}
