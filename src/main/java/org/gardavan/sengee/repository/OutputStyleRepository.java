/*
 * Keeps GeeIOStyle entries tied to a process graph memento id, so they can be listed or removed
 * together.
 */
package org.gardavan.sengee.repository;

import java.util.List;

import org.gardavan.sengee.domain.core.GeeIOStyle;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface OutputStyleRepository
        extends JpaRepository<GeeIOStyle, String> {
    /**
     * Returns the number of rows the bulk delete removed, so 0 means the memento had no styles.
     */
    @Modifying
    @Query("delete from GeeIOStyle  d  where d.processGraphMementoId = ?1")
    int deleteByMementoId(String mementoId);

    @Query("select d from GeeIOStyle  d  where d.processGraphMementoId = ?1")
    List<GeeIOStyle> findByMementoId(String mementoId);
}
