/*
 * Spring Data JPA repository for column-set metadata, read and removed in bulk by the id of the
 * process graph memento it belongs to.
 */
package org.gardavan.sengee.repository;

import java.util.List;

import org.gardavan.sengee.domain.core.GeeColumnSetMetadata;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface ColumnSetMetadataRepository extends JpaRepository<GeeColumnSetMetadata, String>{

    /**
     * Returns an empty list when the memento has no metadata.
     */
    @Query(value="select g from GeeColumnSetMetadata  g where g.processGraphMementoId=?1")
    List<GeeColumnSetMetadata> findByMementoId(String mementoId);

    /**
     * Runs as a bulk JPQL delete and returns the number of rows removed; bulk deletes skip entity
     * lifecycle callbacks and need an active transaction.
     */
    @Modifying
    @Query(value = "delete from GeeColumnSetMetadata  d  where d.processGraphMementoId = ?1")
    int deleteByMementoId(String mementoId);

}
