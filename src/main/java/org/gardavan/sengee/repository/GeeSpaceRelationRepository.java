/*
 * Spring Data JPA repository for links between spaces and resources.
 */
package org.gardavan.sengee.repository;

import java.util.Set;

import org.gardavan.sengee.domain.spc.GeeSpaceRelation;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface GeeSpaceRelationRepository extends JpaRepository<GeeSpaceRelation,String> {
    /**
     * Returns only resource ids; the set drops any duplicates.
     */
    @Query(value="select g.resourceId from GeeSpaceRelation  g where g.resSpaceId=?1 and g.resourceType=?2")
    Set<String> findBySpaceIdAndResType(String spaceId, String resourceType);

    /**
     * Bulk delete of every link of the space; it needs an active transaction.
     */
    @Modifying
    @Query(value="delete from GeeSpaceRelation g where g.resSpaceId=?1")
    void deleteBySpaceId(String spaceId);
}
