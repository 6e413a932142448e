/*
 * Stores and looks up GeeModelMemento records that belong to one model, matched through the model
 * association's id.
 */
package org.gardavan.sengee.repository;

import java.util.List;

import org.gardavan.sengee.domain.res.GeeModelMemento;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface ModelMementoRepository
        extends JpaRepository<GeeModelMemento, String> {
    @Modifying
    @Query("delete from GeeModelMemento  m where m.model.id=?1")
    void deleteAllByModelId(String modelId);

    @Query("select m  from GeeModelMemento m where m.model.id=?1")
    List<GeeModelMemento> findAllByModelId(String modelId, Sort sort);

    /**
     * Returns null when no memento has that version. The Sort does not pick among duplicates,
     * because more than one match makes Spring Data throw.
     */
    @Query("select m  from GeeModelMemento m where m.model.id=?1 and m.version = ?2")
    GeeModelMemento findOneByModelIdAndVersion(String modelId, String version,
            Sort sort);
}
