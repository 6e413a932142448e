/*
 * Stores and queries the GeeProcessGraphMemento versions of a process graph, matched through the
 * processGraph association id. Listing can be narrowed to one VersionType, and both list methods
 * order results by the Sort the caller passes.
 */
package org.gardavan.sengee.repository;

import java.util.List;

import org.gardavan.sengee.domain.VersionType;
import org.gardavan.sengee.domain.core.GeeProcessGraphMemento;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface ProcessGraphMementoRepository
        extends JpaRepository<GeeProcessGraphMemento, String> {
    /**
     * Removes every memento of the graph in one JPQL statement, without loading the mementos or
     * cascading to related entities.
     */
    @Modifying
    @Query("delete from GeeProcessGraphMemento  m where m.processGraph.id=?1")
    void deleteAllByGraphId(String graphId);

    @Query("select m  from GeeProcessGraphMemento m where m.processGraph.id=?1")
    List<GeeProcessGraphMemento> findAllByGraphId(String graphId, Sort sort);

    @Query("select m  from GeeProcessGraphMemento m where m.processGraph.id=?1 and m.versionType=?2")
    List<GeeProcessGraphMemento> findAllByGraphIdAndVersionType(String graphId,
            VersionType versionType, Sort sort);
}
