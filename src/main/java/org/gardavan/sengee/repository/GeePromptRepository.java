/*
 * Spring Data JPA repository for prompts, with specification queries, paged listing by group and a
 * group count.
 */
package org.gardavan.sengee.repository;

import org.gardavan.sengee.domain.res.GeePrompt;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface GeePromptRepository extends JpaRepository<GeePrompt, String>, JpaSpecificationExecutor<GeePrompt>, GroupResourceCountable {
    /**
     * The page request supplies the index, size and sorting; the query itself adds no ordering.
     */
    @Query(value = "select g from GeePrompt g where g.group.id = ?1")
    Page<GeePrompt> list(String groupId, PageRequest pageable);

    /**
     * Satisfies GroupResourceCountable by counting prompt ids in the group.
     */
    @Query(value = "select count(g.id) from GeePrompt  g where g.group.id=?1")
    int countByGroup(String groupId);
}
