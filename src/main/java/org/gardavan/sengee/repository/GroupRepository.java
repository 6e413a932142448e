/*
 * Spring Data JPA repository for the group tree: lookups of children by parent, name, alias, tag
 * or type, keyword searches, and filters by type, space and modifiable flag. Sort arguments
 * control ordering where a query takes one.
 */
package org.gardavan.sengee.repository;

import java.util.List;

import org.gardavan.sengee.domain.GeeGroup;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface GroupRepository extends JpaRepository<GeeGroup, String>
{
    /**
     * Counts direct children only, not deeper descendants.
     */
    @Query(value = "select count(g.id) from GeeGroup  g where g.parent.id=?1")
    int getChildGroupCount(String parentId);

    /**
     * Single-result lookup among the parent's direct children; duplicates make Spring Data throw.
     */
    @Query(value = "select g from GeeGroup  g where g.parent.id=?1 and g.name=?2")
    GeeGroup findGroupByParentAndName(String parentId, String name);

    /**
     * Same contract as the name lookup, applied to the alias.
     */
    @Query(value = "select g from GeeGroup  g where g.parent.id=?1 and g.alias=?2")
    GeeGroup findGroupByParentAndAlias(String parentId, String alias);

    /**
     * The tag argument is the full like pattern, so the caller adds any wildcards.
     */
    @Query(value = "select g from GeeGroup  g where g.parent.id=?1 and g.tags like ?2")
    List<GeeGroup> findGroupByParentAndTag(String parentId, String tag);


    /**
     * Returns the parent's direct children, ordered by the given sort.
     */
    @Query(value = "select g from GeeGroup  g where g.parent.id=?1")
    List<GeeGroup> findGroupByParent(String parentId, Sort order);

    /**
     * Same children as the previous query, but only their ids.
     */
    @Query(value = "select g.id from GeeGroup  g where g.parent.id=?1")
    List<String> findGroupIdsByParent(String parentId, Sort order);

    @Query(value = "select g from GeeGroup  g where g.parent.id=?1 and g.resourceType=?2")
    List<GeeGroup> findGroupByParentAndType(String parentId, String resourceType);

    /**
     * Groups without a parent are left out, so root groups never appear in search results.
     */
    @Query(value = "select g from GeeGroup  g where g.alias like ?1 and g.parent is not null and g.resourceType=?2")
    List<GeeGroup> searchGroup(String keyword, String resourceType);

    /**
     * Also matches groups whose translated text in the given language fits the keyword; the text
     * must belong to this group and its owner type must equal the resource type.
     */
    @Query(value = "select g from GeeGroup  g  where " +
            "(g.alias like ?1 and g.parent is not null and g.resourceType=?2) " +
            "or exists (select s from SrvxI18nText  s " +
            "where s.ownerId=g.id and s.text like ?1 and s.ownerType=?2 and s.lang=?3)")
    List<GeeGroup> searchGroup(String keyword, String resourceType, String lang);

    /**
     * Returns ids only, and all three filters must match.
     */
    @Query(value = "select g.id from GeeGroup  g where g.resourceType=?1 and g.resourceSpace=?2 and g.modifiable=?3")
    List<String> findAllByGroupTypeAndResourceSpaceAndModifiable(String groupType, String space, boolean modifiable);

    /**
     * Derived query over the resource space, ordered by uri in descending order.
     */
    List<GeeGroup> findAllByResourceSpaceOrderByUriDesc(String spaceId);

    /**
     * Returns the group holding that i18n id, or null.
     */
    @Query(value = "select g from GeeGroup  g where g.i18nId=?1")
    GeeGroup findByI18nId(String i18nId);

    /**
     * Returns all groups of one type in the given order, at every depth of the tree.
     */
    @Query(value = "select g from GeeGroup  g where g.resourceType=?1")
    List<GeeGroup> findAllByGroupType(String groupType, Sort order);

    /**
     * Ids that match no group are skipped, so the result may be shorter than the input.
     */
    @Query(value = "select g from GeeGroup  g where g.id in ?1")
    List<GeeGroup> findByIds(List<String> ids, Sort order);

}
