/*
 * Manages JobScheduleProfile rows by owner and detaches computation resources from them in bulk.
 * Each sever update nulls the primary or secondary resource reference on every profile that points
 * at one of the listed ids. The profiles themselves stay in place and no longer reference those
 * resources.
 */
package org.gardavan.sengee.repository;

import java.util.List;

import org.gardavan.sengee.domain.clu.JobScheduleProfile;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface JobScheduleProfileRepository
        extends JpaRepository<JobScheduleProfile, String> {
    @Modifying
    @Query("delete from JobScheduleProfile  j where j.ownerId=?1")
    void deleteByOwnerId(String ownerId);

    @Query("select j  from JobScheduleProfile  j where j.ownerId=?1")
    List<JobScheduleProfile> findByOwnerId(String ownerId);

    @Modifying
    @Query("update  JobScheduleProfile  set computionResource = null where computionResource.id in ?1 ")
    void severComputionResource(List<String> ids);

    @Modifying
    @Query("update  JobScheduleProfile  set secondaryComputionResource = null where secondaryComputionResource.id in ?1 ")
    void severSecondComputionResource(List<String> ids);
}
