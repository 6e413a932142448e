/*
 * JPA entity that extends GeeResource to record a cluster in table GEE_OPENAPI_CLUSTER, indexed on
 * RES_ID. It keeps a short cluster type and the cluster's API URLs as a single unparsed text
 * value.
 */
package org.gardavan.sengee.domain.res;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Index;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Lob;
import javax.persistence.Table;

import org.gardavan.sengee.domain.GeeResource;
import org.hibernate.annotations.Type;

@Entity
@Table(name = "GEE_OPENAPI_CLUSTER", indexes = {@Index(name = "IDX_GEE_OAPI_CLU_ID", columnList = "RES_ID")})
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public class GeeOpenApiCluster extends GeeResource {
    // Limited to 128 characters by the column definition.
    @Column(name = "CLUSTER_TYPE", length = 128)
    protected String clusterType;

    // Stored as a CLOB, which Hibernate's MaterializedClobType reads into one in-memory String.
    @Lob
    @Type(type = "org.hibernate.type.MaterializedClobType")
    @Column(name = "apiUrls")
    private String apiUrls;

    public String getClusterType() {
        return clusterType;
    }

    public void setClusterType(String clusterType) {
        this.clusterType = clusterType;
    }

    public String getApiUrls() {
        return apiUrls;
    }

    public void setApiUrls(String apiUrls) {
        this.apiUrls = apiUrls;
    }
}
