/*
 * Spring Data JPA repository for operator profiles: lookups by group, name, tag or template,
 * searches by port data type, per-type counts and raw class listings. Most string filters use
 * like, so callers supply any wildcards themselves.
 */
package org.gardavan.sengee.repository;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.gardavan.sengee.domain.PortIOType;
import org.gardavan.sengee.domain.res.GeeOperatorProfile;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface GeeOperatorProfileRepository extends JpaRepository<GeeOperatorProfile, String>, JpaSpecificationExecutor<GeeOperatorProfile>, GroupResourceCountable
{
    /**
     * Returns full profiles for one group; the next query returns only their ids.
     */
    @Query(value="select g  from GeeOperatorProfile  g where g.group.id=?1")
    List<GeeOperatorProfile> findAllByGroup(String groupId);

    @Query(value="select g.id from GeeOperatorProfile  g where g.group.id=?1")
    List<String> findAllIdsByGroup(String groupId);

    /**
     * Exact match on name; Spring Data throws if more than one profile shares it.
     */
    @Query(value="select g  from GeeOperatorProfile  g where g.name=?1")
    GeeOperatorProfile findByName(String name);


    /**
     * Each row is an array in this column order: name, class, alias, tags, main jar.
     */
    @Query(value = "select g.name, g.clazz,g.alias,g.tags,g.mainJar from GeeOperatorProfile g")
    List<Object[]> getAllOperatorClazzes();

    /**
     * Returns the raw dependencies value of the named profile, or null if none matches.
     */
    @Query(value="select g.dependencies from GeeOperatorProfile g where g.name=?1")
    String getDependencies(String name);

    /**
     * Selects profiles owning at least one port that matches the data type pattern, I/O type and
     * framework; the exists clause keeps each profile once even when several ports match.
     */
    @Query(value="select l from GeeOperatorProfile l where exists (select ownerId from GeeOperatorPort g  where g.ownerId=l.id and g.flowDataType like ?1 and g.portIOType=?2 and g.computionFramework=?3)  ")
    Page<GeeOperatorProfile> findInputPortOperators(
            String flowDataType, PortIOType portIOType, String computionFramework, PageRequest pageable );

    /**
     * Like the query above, but the port data type must equal one of the given values instead of
     * matching a pattern.
     */
    @Query(value="select l from GeeOperatorProfile l where exists (select ownerId from GeeOperatorPort g  where g.ownerId=l.id and g.flowDataType in  ?1 and g.portIOType=?2 and g.computionFramework=?3)  ")
    Page<GeeOperatorProfile> findOutputPortOperators(
            Collection<String> flowDataTypes, PortIOType portIOType, String computionFramework, PageRequest pageable );

    /**
     * Each map holds the aliased keys type and count, one map per distinct profile type.
     */
    @Query(value="select g.type as type,count(g.id) as count from GeeOperatorProfile g group by type")
    List<Map<String,Long>> countByType();

    /**
     * Returns only the names that exist; unknown names are skipped and do not produce nulls.
     */
    @Query(value="select g from GeeOperatorProfile  g where g.name in ?1")
    List<GeeOperatorProfile> findAllByName(List<String> names);

    /**
     * The argument is used as the full like pattern, so a fragment without wildcards only finds
     * exact names.
     */
    @Query(value="select g from GeeOperatorProfile  g where g.name like  ?1")
    List<GeeOperatorProfile> search(String name);

    /**
     * Derived query that returns the first profile with that main jar, or null.
     */
    GeeOperatorProfile findFirstByMainJar(String mainJar);

    /**
     * Matches the template id with like and orders the result by the given sort.
     */
    @Query(value="select g from GeeOperatorProfile  g where g.tplId like  ?1")
    List<GeeOperatorProfile> findByTemplateOperatorId(String templateOperatorId, Sort sort);

    /**
     * Satisfies GroupResourceCountable for operator profiles.
     */
    @Query(value = "select count(g.id) from GeeOperatorProfile  g where g.group.id=?1")
    int countByGroup(String groupId);

    /**
     * Tags are matched as a single string with like, so the caller's pattern decides how a tag is
     * located within the stored value.
     */
    @Query(value="select g from GeeOperatorProfile  g where g.tags like  ?1")
    List<GeeOperatorProfile> findByTag(String tag);
}
