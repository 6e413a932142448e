/*
 * Spring Data JPA repository for resource quota descriptors. Its JPQL queries select descriptors
 * by the id or the type of their owning resource cluster, or by name, and bulk-delete all
 * descriptors of one cluster.
 */
package org.gardavan.sengee.repository;

import java.util.List;

import org.gardavan.sengee.domain.clu.ResourceQuotaDescriptor;
import org.gardavan.sengee.resclu.ResourceClusterType;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface ResourceQuotaDescriptorRepository
        extends JpaRepository<ResourceQuotaDescriptor, String> {
    @Modifying
    @Query("delete  from ResourceQuotaDescriptor  g where g.resourceCluster.id=?1")
    void deleteByResourceClusterId(String clusterId);

    @Query("select g from ResourceQuotaDescriptor g where g.resourceCluster.id=?1")
    List<ResourceQuotaDescriptor> findByResourceClusterId(String clusterId);

    @Query("select g from ResourceQuotaDescriptor g where g.resourceCluster.clusterType=?1")
    List<ResourceQuotaDescriptor> findByResourceClusterType(ResourceClusterType clusterType);

    @Query("select g from ResourceQuotaDescriptor g where g.name=?1")
    ResourceQuotaDescriptor findByName(String name);

}
