/*
 * Stores ResourceCluster entities and finds one by alias: no match returns null, and more than one
 * match makes Spring Data throw.
 */
package org.gardavan.sengee.repository;

import org.gardavan.sengee.domain.clu.ResourceCluster;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface ResourceClusterRepository
        extends JpaRepository<ResourceCluster, String> {
    @Query("select g  from ResourceCluster  g where g.alias=?1")
    ResourceCluster findByAlias(String alias);
}
