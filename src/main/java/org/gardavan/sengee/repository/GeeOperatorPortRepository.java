/*
 * Spring Data JPA repository for operator ports, each keyed by owner id, input or output type and
 * computation framework.
 */
package org.gardavan.sengee.repository;

import java.util.List;

import org.gardavan.sengee.domain.PortIOType;
import org.gardavan.sengee.domain.res.GeeOperatorPort;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface GeeOperatorPortRepository extends JpaRepository<GeeOperatorPort, String>
{
    /**
     * Results come back in ordinal order, so the list index follows the port order of the owner.
     */
    @Query(value = "select g from GeeOperatorPort g where g.ownerId=?1 and g.portIOType=?2 and g.computionFramework=?3 order by g.ordinal")
    List<GeeOperatorPort> findByOwnerIdAndIoTypeAndComputionFramework(
            String ownerId, PortIOType ioType, String computionFramework);

    /**
     * Bulk delete of every port of the owner, across all frameworks; it needs an active
     * transaction.
     */
    @Modifying
    @Query(value = "delete from GeeOperatorPort g where g.ownerId=?1")
    void deleteByOwnerId(String ownerId);

    /**
     * Removes only the ports of the given framework, leaving the owner's other frameworks in
     * place.
     */
    @Modifying
    @Query(value = "delete from GeeOperatorPort g where g.ownerId=?1 and g.computionFramework=?2")
    void deleteByOwnerIdAndComputionFramework(String ownerId, String computionFramework);
}
