/*
 * Records relations between process graphs as source and destination process ids plus memento ids.
 * Relations can be listed from either end, optionally limited to one relationType string, and are
 * deleted per source memento.
 */
package org.gardavan.sengee.repository;

import java.util.List;

import org.gardavan.sengee.domain.core.ProcessGraphRelation;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface ProcessGraphRelationRepository
        extends JpaRepository<ProcessGraphRelation, String> {

    @Modifying
    @Query("delete from ProcessGraphRelation p where p.srcMementoId=?1")
    void deleteBySrcMementoId(String srcMementoId);

    /**
     * The overloads share a name: passing a relationType adds an equality filter, while the
     * two-argument form returns relations of every type.
     */
    @Query("select j from  ProcessGraphRelation j where j.srcProcessId=?1 and j.relationType=?2")
    List<ProcessGraphRelation> findBySrcProcessId(String srcProcessId,
            String relationType, Sort sort);

    @Query("select j from  ProcessGraphRelation j where j.srcProcessId=?1")
    List<ProcessGraphRelation> findBySrcProcessId(String srcProcessId,
            Sort sort);

    @Query("select j from  ProcessGraphRelation j where j.dstProcessId=?1 and j.relationType=?2")
    List<ProcessGraphRelation> findByDstProcessId(String dstProcessId,
            String relationType, Sort sort);

    @Query("select j from  ProcessGraphRelation j where j.dstProcessId=?1")
    List<ProcessGraphRelation> findByDstProcessId(String dstProcessId,
            Sort sort);

    /**
     * Lookups by destination memento have no relationType filter, so every type is returned.
     */
    @Query("select j from  ProcessGraphRelation j where j.dstMementoId=?1")
    List<ProcessGraphRelation> findByDstMementoId(String dstMementoId,
            Sort sort);
}
