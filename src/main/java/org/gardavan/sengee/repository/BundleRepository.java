/*
 * Spring Data JPA repository for bundles, adding lookups and counts by owning group id.
 */
package org.gardavan.sengee.repository;

import java.util.List;

import org.gardavan.sengee.domain.res.GeeBundle;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface BundleRepository extends JpaRepository<GeeBundle, String>, GroupResourceCountable
{
    /**
     * Matches on the id of the related group entity.
     */
    @Query(value="select g from GeeBundle  g where g.group.id=?1")
    List<GeeBundle> findByGroup(String groupId);

    /**
     * Meets the GroupResourceCountable contract, so callers can count bundles in a group without
     * loading them.
     */
    @Query(value="select count(g.id) from GeeBundle  g where g.group.id=?1")
    int countByGroup(String groupId);
}
