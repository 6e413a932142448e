/*
 * Spring Data JPA repository for operator implementers, each tied to an operator profile and a
 * computation framework.
 */
package org.gardavan.sengee.repository;

import java.util.List;

import org.gardavan.sengee.domain.res.GeeOperatorImplementer;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface GeeOperatorImplementerRepository extends JpaRepository<GeeOperatorImplementer, String>
{
    /**
     * The framework is matched with like, so a caller may pass a wildcard pattern; more than one
     * match makes Spring Data throw.
     */
    @Query(value = "select g  from GeeOperatorImplementer  g where g.operatorProfile.id=?1 and g.computionFramework like ?2")
    GeeOperatorImplementer findByOperatorAndCFW(String operatorId, String computionFramework);

    /**
     * Each row is an array in this column order: profile name, class, framework, tags, main jar.
     */
    @Query(value = "select g.operatorProfile.name, g.clazz, g.computionFramework, g.tags, g.mainJar from GeeOperatorImplementer g")
    List<Object[]> getAllOperatorClazzes();

    /**
     * Unlike the lookup by id, both the name and the framework must match exactly here.
     */
    @Query(value = "select g.dependencies from GeeOperatorImplementer g where g.operatorProfile.name=?1 and g.computionFramework=?2")
    String getDependencies(String name, String computionFramework);

    /**
     * Derived query that returns the first implementer using that main jar, or null when none
     * does.
     */
    GeeOperatorImplementer findFirstByMainJar(String mainJar);
}
