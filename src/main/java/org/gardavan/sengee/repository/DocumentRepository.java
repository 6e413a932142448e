/*
 * Spring Data JPA repository for documents, each filtered by owner id and related type and
 * optionally by name.
 */
package org.gardavan.sengee.repository;

import java.util.List;

import org.gardavan.sengee.domain.svc.GeeDocument;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface DocumentRepository extends JpaRepository<GeeDocument, String> {
    /**
     * Both arguments must match exactly; a document with the same owner but another related type
     * is left out.
     */
    @Query(value="select g from GeeDocument  g where g.ownerId=?1 and g.relatedType=?2")
    List<GeeDocument> findByOwnerId(String ownerId,String relatedType);

    /**
     * Returns each name only once, even when several documents share it.
     */
    @Query(value="select distinct g.name from GeeDocument  g where g.ownerId=?1 and g.relatedType=?2")
    List<String> findNamesByOwnerId(String ownerId, String relatedType);

    /**
     * Single-result form: null when nothing matches, and Spring Data throws if more than one
     * document matches.
     */
    @Query(value="select g from GeeDocument  g where g.ownerId=?1 and g.name=?2 and g.relatedType=?3")
    GeeDocument findByOwnerIdAndNameAndType(String ownerId, String name,String relatedType);

    /**
     * Same filter as the single-result lookup, returned as a list so duplicate matches come back
     * without an exception.
     */
    @Query(value="select g from GeeDocument  g where g.ownerId=?1 and g.name=?2 and g.relatedType=?3")
    List<GeeDocument> findMultiByOwnerIdAndNameAndType(String ownerId, String name,String relatedType);

    /**
     * Deletes across all related types of the owner, unlike the reads above, which also filter on
     * type.
     */
    @Modifying
    @Query("delete from GeeDocument  where ownerId=?1")
    void deleteByOwnerId(String ownerId);
}
