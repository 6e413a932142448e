/*
 * Finds and removes ModelReleaseTracker rows by job id, by the job id and operator id pair, or by
 * model id.
 */
package org.gardavan.sengee.repository;

import java.util.List;

import org.gardavan.sengee.domain.core.ModelReleaseTracker;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface ModelReleaseTrackerRepository
        extends JpaRepository<ModelReleaseTracker, String> {
    /**
     * Returns a single result: no match gives null, and more than one match makes Spring Data
     * throw instead of picking one.
     */
    @Query("select m  from ModelReleaseTracker m where m.jobId=?1 and m.opId=?2")
    ModelReleaseTracker findOneByJobIdAndOpId(String jobId, String opId);

    @Query("select m  from ModelReleaseTracker m where m.jobId=?1")
    List<ModelReleaseTracker> findAllByJobId(String jobId, Sort sort);

    @Modifying
    @Query("delete from ModelReleaseTracker where modelId=?1")
    void deleteByModelId(String modelId);
}
