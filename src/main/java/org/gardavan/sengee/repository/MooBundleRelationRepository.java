/*
 * Links bundles to Moo services through GeeMooBundleRelation rows, which can be listed from the
 * bundle side or the service side and bulk-deleted by bundle id.
 */
package org.gardavan.sengee.repository;

import java.util.List;

import org.gardavan.sengee.domain.res.GeeMooBundleRelation;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface MooBundleRelationRepository
        extends JpaRepository<GeeMooBundleRelation, String> {
    @Query("select g from GeeMooBundleRelation   g where g.bundleId=?1")
    List<GeeMooBundleRelation> findByBundleId(String bundleId);

    /**
     * This bulk JPQL delete runs in the database without loading the relations, so relations
     * already held in the persistence context are not updated.
     */
    @Query("delete from GeeMooBundleRelation   g where g.bundleId=?1")
    @Modifying
    void deleteByBundleId(String bundleId);

    @Query("select g from GeeMooBundleRelation   g where g.mooServiceId=?1")
    List<GeeMooBundleRelation> findByServiceId(String serviceId);
}
