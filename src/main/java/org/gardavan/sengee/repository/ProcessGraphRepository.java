/*
 * Queries GeeProcessGraph entities by group, name, alias, type and id list, and counts graphs per
 * group, per graphType and per computionFramework. JpaSpecificationExecutor adds criteria-based
 * filtering, and countByGroup fulfils GroupResourceCountable.
 */
package org.gardavan.sengee.repository;

import java.util.List;
import java.util.Map;

import org.gardavan.sengee.domain.core.GeeProcessGraph;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface ProcessGraphRepository
        extends JpaRepository<GeeProcessGraph, String>,
        JpaSpecificationExecutor<GeeProcessGraph>, GroupResourceCountable {
    @Query("select p from GeeProcessGraph  p where p.group.id=?1 and p.name=?2")
    GeeProcessGraph findByGroupAndName(String graphGroupId, String name);

    @Query("select p from GeeProcessGraph  p where p.group.id=?1 and p.alias=?2")
    GeeProcessGraph findByGroupAndAlias(String graphGroupId, String alias);

    @Query("select p from GeeProcessGraph  p  where p.group.id = ?1 and p.graphType = ?2 ")
    List<GeeProcessGraph> findByGroupAndGraphType(String graphGroupId,
            String type, Sort sort);

    @Query("select p from GeeProcessGraph  p  where p.group.id = ?1")
    List<GeeProcessGraph> findByGroup(String graphGroupId, Sort sort);

    /**
     * This overload takes a List and a Sort, so it sits beside the inherited findAllById(Iterable)
     * rather than replacing it, and it returns matches in the order the Sort gives.
     */
    @Query("select p from GeeProcessGraph  p  where p.id  in  ?1")
    List<GeeProcessGraph> findAllById(List<String> ids, Sort sort);

    @Override
    @Query("select count(p.id) from GeeProcessGraph  p where p.group.id=?1")
    int countByGroup(String groupId);

    /**
     * Each map has the keys graphType and count, one map per distinct graphType. countGraphByCMP
     * works the same way, keyed by computionFramework.
     */
    @Query("select p.graphType as graphType,count(p.id) as count from GeeProcessGraph p "
            + " GROUP BY p.graphType")
    List<Map<String, Long>> countGraphByType();

    @Query("select p.computionFramework as computionFramework,count(p.id) as count from GeeProcessGraph p "
            + " GROUP BY p.computionFramework")
    List<Map<String, Long>> countGraphByCMP();
}
