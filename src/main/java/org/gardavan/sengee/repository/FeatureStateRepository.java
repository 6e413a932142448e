/*
 * Spring Data JPA repository for feature states, offering only the inherited CRUD operations.
 */
package org.gardavan.sengee.repository;

import org.gardavan.sengee.domain.svc.GeeFeatureState;
import org.springframework.data.jpa.repository.JpaRepository;

public interface FeatureStateRepository extends JpaRepository<GeeFeatureState, String> {
}
