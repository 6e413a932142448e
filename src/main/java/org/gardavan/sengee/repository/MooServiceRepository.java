/*
 * Looks up GeeMooService records by node and by model. Spring Data derives the first two finders
 * from their method names; the rest use explicit JPQL.
 */
package org.gardavan.sengee.repository;

import java.util.List;

import org.gardavan.sengee.domain.res.GeeMooService;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface MooServiceRepository
        extends JpaRepository<GeeMooService, String> {
    List<GeeMooService> findAllByNodeIdAndEnabled(String nodeId,
            boolean enabled);

    List<GeeMooService> findAllByNodeId(String nodeId);

    /**
     * Returns a single result, so several services for one model make this throw, whereas
     * findAllByModelId returns all of them.
     */
    @Query("select m from GeeMooService  m where m.modelId=?1")
    GeeMooService findByModelId(String modelId);

    @Query("select m from GeeMooService  m where m.modelId=?1 and m.nodeId=?2")
    GeeMooService findByModelIdAndNodeId(String modelId, String nodeId);

    @Query("select m from GeeMooService  m where m.modelId=?1")
    List<GeeMooService> findAllByModelId(String modelId);
}
