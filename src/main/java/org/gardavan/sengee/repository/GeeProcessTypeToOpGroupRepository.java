/*
 * Spring Data JPA repository for links between process types and operator groups, stored as pairs
 * of ids.
 */
package org.gardavan.sengee.repository;

import java.util.List;

import org.gardavan.sengee.domain.res.GeeProcessTypeToOpGroup;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

/**
 * Each row pairs one process type id with one operator group id.
 */
@Repository
public interface GeeProcessTypeToOpGroupRepository extends JpaRepository<GeeProcessTypeToOpGroup, String> {


    /**
     * Bulk delete of every link of the process type; it needs an active transaction.
     */
    @Modifying
    @Query(value = "delete from GeeProcessTypeToOpGroup  g where g.processTypeId=?1")
    void deleteByProcessTypeId(String processTypeId);

    /**
     * Returns null when the pair is not linked; more than one identical pair makes Spring Data
     * throw.
     */
    @Query(value="select g from GeeProcessTypeToOpGroup  g where g.processTypeId=?1 and g.opGroupId=?2")
    GeeProcessTypeToOpGroup findByProcessTypeIdAndOpGroupId(String processTypeId, String opGroupId);

    /**
     * Returns every operator group link of the type, or an empty list.
     */
    @Query(value="select g from GeeProcessTypeToOpGroup  g where g.processTypeId=?1")
    List<GeeProcessTypeToOpGroup> findByProcessTypeId(String processTypeId);

    /**
     * Removes just the one pair, leaving the type's other links in place.
     */
    @Modifying
    @Query(value = "delete from GeeProcessTypeToOpGroup  g where g.processTypeId=?1 and g.opGroupId=?2")
    void deleteByProcessTypeIdAndOpGroupId(String processTypeId, String opGroupId);
}
