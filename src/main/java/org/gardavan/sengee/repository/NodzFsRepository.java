/*
 * Exposes only the inherited JpaRepository operations for GeeNodzFs entities keyed by String ids.
 */
package org.gardavan.sengee.repository;

import org.gardavan.sengee.domain.res.GeeNodzFs;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface NodzFsRepository
        extends JpaRepository<GeeNodzFs, String> {
}
