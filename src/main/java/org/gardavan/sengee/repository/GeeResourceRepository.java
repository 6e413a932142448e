package org.gardavan.sengee.repository;

import java.util.Optional;

import org.gardavan.sengee.domain.GeeResource;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

/**
 * Only the inherited JpaRepository operations on GeeResource.
 */
@Repository
public interface GeeResourceRepository extends JpaRepository<GeeResource, String> {

    /**
     * GeeResource is a mapped superclass, not an entity: the id is looked up polymorphically in
     * every entity that extends it.
     */
    @Override
    @Query("select r from org.gardavan.sengee.domain.GeeResource r where r.id = ?1")
    Optional<GeeResource> findById(String id);
}
