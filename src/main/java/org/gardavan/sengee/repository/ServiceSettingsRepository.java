/*
 * Spring Data JPA repository for service settings, which belong to a group and reference a
 * resource descriptor. Most queries filter by group id combined with the descriptor's name or
 * category, or with the settings' alias. Others look settings up by their own name or external id,
 * and two bulk deletes remove them by name or external id. It also supplies the per-group count
 * declared by GroupResourceCountable.
 */
package org.gardavan.sengee.repository;

import java.util.List;

import org.gardavan.sengee.domain.core.GeeServiceSettings;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface ServiceSettingsRepository
        extends JpaRepository<GeeServiceSettings, String>, GroupResourceCountable {
    @Query("select s from GeeServiceSettings s where s.group.id=?1")
    List<GeeServiceSettings> findByGroupId(String groupId);

    /**
     * The array is bound to the JPQL in clause, so a settings row matches when its descriptor
     * category equals any one of the listed values.
     */
    @Query("select s from GeeServiceSettings s where s.group.id=?1 and s.resourceDescriptor.descriptorCategory in ?2")
    List<GeeServiceSettings> findByGroupIdAndCats(String groupId, String[] cats);

    @Query("select s from GeeServiceSettings s where s.name=?1")
    GeeServiceSettings findByName(String name);

    @Query("delete from GeeServiceSettings  where name=?1")
    @Modifying
    void deleteByName(String name);

    @Query("select s from GeeServiceSettings s where s.externalId=?1")
    GeeServiceSettings findByExternalId(String externalId);

    @Query("delete from GeeServiceSettings  where externalId=?1")
    @Modifying
    void deleteByExternalId(String externalId);

    @Query("select s from GeeServiceSettings s where s.group.id=?1 and s.alias=?2")
    GeeServiceSettings findByGroupAndAlias(String groupId, String alias);

    @Query("select s from GeeServiceSettings s where s.group.id=?1 and s.resourceDescriptor.name in ?2")
    List<GeeServiceSettings> findByGroupIdAndNames(String groupId, String[] name);

    @Query("select s from GeeServiceSettings s where s.group.id=?1 and s.resourceDescriptor.name in ?2 and s.resourceDescriptor.descriptorCategory in ?3")
    List<GeeServiceSettings> findByGroupIdAndNamesAndCats(String groupId, String[] name, String[] cats);

    @Override
    @Query("select count(g.id) from GeeServiceSettings  g where g.group.id=?1")
    int countByGroup(String id);

}
