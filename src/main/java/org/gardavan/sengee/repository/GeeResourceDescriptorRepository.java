/*
 * Spring Data JPA repository for resource descriptors, each identified by name within a module.
 */
package org.gardavan.sengee.repository;

import java.util.List;

import org.gardavan.sengee.domain.core.GeeResourceDescriptor;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface GeeResourceDescriptorRepository extends JpaRepository<GeeResourceDescriptor, String>{

    /**
     * Name and module must both match; null if none does, and Spring Data throws on duplicates.
     */
    @Query(value="select g  from GeeResourceDescriptor  g where g.name=?1 and g.module=?2")
    GeeResourceDescriptor findByNameAndModule(String name, String module);

    /**
     * Takes one module value and returns the full descriptors whose module equals it exactly.
     */
    @Query(value="select g  from GeeResourceDescriptor  g where g.module=?1")
    List<GeeResourceDescriptor> findNamesByModules(String modules);
}
