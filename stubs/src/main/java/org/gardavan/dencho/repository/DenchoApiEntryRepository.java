/* Stand-in for the org.gardavan.dencho library (absent, not served by any registry): the stored API entries. */
package org.gardavan.dencho.repository;

import java.util.List;

import org.gardavan.dencho.domain.DenchoApiEntry;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface DenchoApiEntryRepository extends JpaRepository<DenchoApiEntry, String> {

    List<DenchoApiEntry> findByGroupIdOrderByOrdinalAsc(String groupId);

    @Query("select distinct e.applicationScope from DenchoApiEntry e where e.applicationScope is not null "
            + "order by e.applicationScope")
    List<String> findApplicationScopes();
}
