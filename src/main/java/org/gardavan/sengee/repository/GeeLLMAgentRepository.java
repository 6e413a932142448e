/*
 * Spring Data JPA repository for LLM agents, with specification queries, paged listing by group
 * and a group count.
 */
package org.gardavan.sengee.repository;

import org.gardavan.sengee.domain.res.GeeLLMAgent;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface GeeLLMAgentRepository extends JpaRepository<GeeLLMAgent, String>, JpaSpecificationExecutor<GeeLLMAgent>, GroupResourceCountable {
    /**
     * The page request gives the page index, size and any sorting; the query itself adds no
     * ordering.
     */
    @Query(value = "select g from GeeLLMAgent g where g.group.id = ?1")
    Page<GeeLLMAgent> list(String groupId, PageRequest pageable);

    /**
     * Satisfies GroupResourceCountable by counting agent ids in the group.
     */
    @Query(value = "select count(g.id) from GeeLLMAgent  g where g.group.id=?1")
    int countByGroup(String groupId);
}
