/*
 * Spring Data JPA repository for unverified models, which lists them by task id or by job id. The
 * caller's Sort argument is applied to each JPQL query as its order by.
 */
package org.gardavan.sengee.repository;

import java.util.List;

import org.gardavan.sengee.domain.core.UnverifiedModel;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface UnverifiedModelRepository
        extends JpaRepository<UnverifiedModel, String> {
    @Query("select m  from UnverifiedModel m where m.taskId=?1")
    List<UnverifiedModel> findAllByTaskId(String taskId, Sort sort);

    @Query("select m  from UnverifiedModel m where m.jobId=?1")
    List<UnverifiedModel> findAllByJobId(String jobId, Sort sort);
}
