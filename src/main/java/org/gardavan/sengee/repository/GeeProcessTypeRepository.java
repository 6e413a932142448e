/*
 * Spring Data JPA repository for process types, with single-result lookups by name or alias.
 */
package org.gardavan.sengee.repository;

import org.gardavan.sengee.domain.res.GeeProcessType;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface GeeProcessTypeRepository extends JpaRepository<GeeProcessType, String> {
    /**
     * Returns null when no type has the name; duplicates make Spring Data throw.
     */
    @Query(value="select g  from GeeProcessType  g where g.name=?1")
    GeeProcessType findByName(String name);

    /**
     * Same contract as the name lookup, applied to the alias.
     */
    @Query(value="select g  from GeeProcessType  g where g.alias=?1")
    GeeProcessType findByAlias(String alias);
}
