/* Stand-in for the org.gardavan.morten library (absent, not served by any registry): the node rows. */
package org.gardavan.morten.node.repository;

import org.gardavan.morten.node.domain.MortenNode;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface MortenNodeRepository extends JpaRepository<MortenNode, String> {
}
