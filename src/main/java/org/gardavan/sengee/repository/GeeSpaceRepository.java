/*
 * Spring Data JPA repository for spaces, offering only the inherited CRUD operations.
 */
package org.gardavan.sengee.repository;

import org.gardavan.sengee.domain.spc.GeeSpace;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface GeeSpaceRepository extends JpaRepository<GeeSpace,String> {
}
