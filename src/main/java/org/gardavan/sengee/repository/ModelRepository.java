/*
 * Queries GeeModel entities within a group by name, alias, type, category and format, and counts
 * models per type and per group. Group filtering goes through the group association's id. In the
 * list methods, Spring Data appends the caller's Sort as an order by clause. countByGroup fulfils
 * GroupResourceCountable, as ProcessGraphRepository and ProcessJobRepository also do.
 */
package org.gardavan.sengee.repository;

import java.util.List;
import java.util.Map;

import org.gardavan.sengee.domain.res.GeeModel;
import org.gardavan.sengee.model.ModelCategory;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface ModelRepository extends JpaRepository<GeeModel, String>, GroupResourceCountable {
    @Query("select m from GeeModel  m where m.group.id=?1 and m.name=?2")
    GeeModel findByGroupAndName(String flowGroupId, String name);

    @Query("select m from GeeModel  m where m.group.id=?1 and m.alias=?2")
    GeeModel findByGroupAndAlias(String flowGroupId, String alias);

    @Query("select m from GeeModel  m  where m.group.id = ?1 and m.modelType = ?2 ")
    List<GeeModel> findByGroupAndType(String flowGroupId, String type, Sort sort);

    @Query("select m from GeeModel  m  where m.group.id = ?1")
    List<GeeModel> findByGroup(String flowGroupId, Sort sort);

    @Query("select m from GeeModel  m  where m.group.id = ?1 and m.modelCategory in ?2")
    List<GeeModel> findByGroupAndCategories(String flowGroupId, List<ModelCategory> categories, Sort sort);

    /**
     * A model matches only when its category is in the first list and its format is in the second.
     * For example, categories [A] with formats [x, y] excludes a model of category A with format
     * z.
     */
    @Query("select m from GeeModel  m  where m.group.id = ?1 and m.modelCategory in ?2 and m.modelFormat in ?3")
    List<GeeModel> findByGroupAndCategoriesAndFormats(String flowGroupId, List<ModelCategory> categories, List<String> modelFormats, Sort sort);
    
    /**
     * Counts across all groups, one map per modelType, with the keys type and count.
     */
    @Query("select g.modelType as type,count(g.id) as count from GeeModel g  group by g.modelType")
    List<Map<String,Long>>countByType();

    @Override
    @Query("select count(g.id) from GeeModel  g where g.group.id=?1")
    int countByGroup(String groupId);
}
