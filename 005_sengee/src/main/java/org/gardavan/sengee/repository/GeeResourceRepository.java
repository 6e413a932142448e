package org.gardavan.sengee.repository;

import org.gardavan.sengee.domain.GeeResource;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * Only the inherited JpaRepository operations on GeeResource.
 */
@Repository
public interface GeeResourceRepository extends JpaRepository<GeeResource, String> {
}
