/*
 * Queries GeeProcessJob entities by process graph, group, memento and trigger type, and returns
 * whole jobs, pages or just ids. Several list queries sort newest first by createdTime in the JPQL
 * itself, while the page methods take their order from the Pageable. JpaSpecificationExecutor adds
 * criteria-based queries, and countByGroup fulfils GroupResourceCountable.
 */
package org.gardavan.sengee.repository;

import java.util.List;

import org.gardavan.sengee.domain.JobTriggerType;
import org.gardavan.sengee.domain.core.GeeProcessJob;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface ProcessJobRepository
        extends JpaRepository<GeeProcessJob, String>,
        JpaSpecificationExecutor<GeeProcessJob>, GroupResourceCountable {
    /**
     * Deletes by primary key as a bulk JPQL statement, so unlike the inherited deleteById it
     * neither loads the job nor applies JPA cascades to related entities.
     */
    @Modifying
    @Query("delete from GeeProcessJob  g where g.id=?1")
    void deleteByJobId(String jobId);

    /**
     * Spring Data derives a count query from this select to fill in the Page's total.
     */
    @Query("select j from GeeProcessJob j where j.processGraph.id = ?1")
    Page<GeeProcessJob> getJobsByGraphId(String graphId, Pageable pageable);

    @Query("select j from GeeProcessJob j where j.processGraph.id = ?1 and j.triggerType = ?2")
    Page<GeeProcessJob> getJobsByGraphIdAndTriggerType(String graphId,
            JobTriggerType triggerType, Pageable pageable);

    /**
     * Returns enabled jobs with the given trigger type, newest createdTime first, without paging.
     */
    @Query("select j from GeeProcessJob j where j.enabled = true and j.triggerType = ?1"
            + " order by j.createdTime desc")
    List<GeeProcessJob> getEnabledProcessJobsByTriggerType(
            JobTriggerType triggerType);

    @Query("select j.id from GeeProcessJob j order by j.createdTime desc")
    List<String> getAllProcessJobIds();

    @Query("select j from GeeProcessJob j where j.enabled = true order by j.createdTime desc")
    List<GeeProcessJob> getEnabledProcessJobs();

    @Query("select j from GeeProcessJob j where j.processGraph.id=?1 and  j.name=?2")
    GeeProcessJob findByGraphAndName(String graphId, String name);

    /**
     * Returns only the ids of the graph's jobs, not the job entities.
     */
    @Query("select j.id from GeeProcessJob j where j.processGraph.id=?1")
    List<String> findByGraphId(String graphId);

    @Query("select j from GeeProcessJob j where j.group.id = ?1")
    Page<GeeProcessJob> getJobsByGroupId(String groupId, PageRequest pageable);

    @Query("select count(j.id) from GeeProcessJob j where j.group.id = ?1")
    @Override
    int countByGroup(String groupId);

    @Query("select j from GeeProcessJob j where j.group.id = ?1 and j.triggerType = ?2")
    Page<GeeProcessJob> getJobsByGroupIdAndTriggerType(String groupId,
            JobTriggerType triggerType, PageRequest pageable);

    /**
     * The second overload drops the trigger type filter and returns the ids of every job that
     * references the memento.
     */
    @Query("select j.id from GeeProcessJob j where j.processGraphMementoId=?1 and  j.triggerType=?2")
    List<String> findByMementoAndTriggerType(String mementoId,
            JobTriggerType triggerType);

    @Query("select j.id from GeeProcessJob j where j.processGraphMementoId=?1")
    List<String> findByMementoAndTriggerType(String mementoId);

    /**
     * Returns jobs whose trigger type is in the list, across all graphs and groups.
     */
    @Query("select j from GeeProcessJob j where j.triggerType in ?1")
    Page<GeeProcessJob> findAllJob(List<JobTriggerType> triggerTypes,
            PageRequest pageable);
}
