/*
 * Spring Data JPA repository for user profile entries, looked up by namespace and key.
 */
package org.gardavan.sengee.repository;

import org.gardavan.sengee.domain.prf.GeeUserProfile;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface GeeUserProfileRepository extends JpaRepository<GeeUserProfile, String> {
    /**
     * Both parts must match exactly; null when absent, and Spring Data throws if more than one
     * entry matches.
     */
    @Query(value="select g from GeeUserProfile  g where g.namespace=?1 and g.key=?2")
    GeeUserProfile findProfile(String namespace, String key);
}
