/*
 * Spring Data JPA repository for variables keyed by an owner id, such as a process job id. Reads
 * return variables in ordinal order, and deletion removes all of an owner's variables in one
 * statement.
 */
package org.gardavan.sengee.repository;

import java.util.List;

import org.gardavan.sengee.domain.svc.GeeVariable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface VariableRepository extends JpaRepository<GeeVariable, String> {

    @Query("select v from GeeVariable v where v.ownerId = ?1 order by v.ordinal")
    List<GeeVariable> getVariablesByOwnerId(String ownerId);

    @Modifying
    @Query("delete from GeeVariable g where g.ownerId=?1")
    void deleteAllByOwnerId(String ownerId);
}
