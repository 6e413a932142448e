/*
 * Queries and removes GeeProcessTask runs, navigating in JPQL from a task to its job, the job's
 * graph and the job's group. Page methods take their order and size from the PageRequest, and
 * Spring Data derives a count query for each page total. The two expiry finders return only the
 * ids of tasks that have no relatedTaskId.
 */
package org.gardavan.sengee.repository;

import java.util.Date;
import java.util.List;

import org.gardavan.sengee.domain.JobTriggerType;
import org.gardavan.sengee.domain.core.GeeProcessTask;
import org.gardavan.wangee.job.RunningState;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface ProcessTaskRepository
        extends JpaRepository<GeeProcessTask, String>,
        JpaSpecificationExecutor<GeeProcessTask> {

    /**
     * Bulk-deletes every task of the job without loading them, so JPA cascade settings on
     * GeeProcessTask do not run.
     */
    @Modifying
    @Query("delete from GeeProcessTask  g where g.processJob.id=?1")
    void deleteByProcessJob(String processJobId);

    /**
     * The trigger type here is read from the owning job, whereas queryTask filters on the task's
     * own triggerType field.
     */
    @Query("select g  from GeeProcessTask  g where g.processJob.processGraph.id=?1 and g.processJob.triggerType=?2")
    Page<GeeProcessTask> findByProcessAndTriggerType(String graphId,
            JobTriggerType triggerType, PageRequest pageable);

    @Query("select g  from GeeProcessTask  g where g.processJob.id=?1")
    Page<GeeProcessTask> findByJobId(String jobId, PageRequest pageable);

    @Query("select g.id  from GeeProcessTask  g where g.processJob.id=?1")
    Page<String> findTaskIdsByJobId(String jobId, PageRequest pageable);

    @Query("select g  from GeeProcessTask  g where g.processJob.group.id=?1 and g.processJob.triggerType=?2 ")
    Page<GeeProcessTask> findByGroupIdAndTriggerType(String groupId,
            JobTriggerType triggerType, PageRequest pageable);

    /**
     * Both date bounds are inclusive. A task must fall in the window and have one of the listed
     * trigger types and one of the listed states, so leaving a state out of the list excludes its
     * tasks.
     */
    @Query("select g  from GeeProcessTask  g where g.createdTime between ?1 and ?2 and g.triggerType in ?3 and g.state in ?4")
    Page<GeeProcessTask> queryTask(Date start, Date end,
            List<JobTriggerType> triggerTypes, List<RunningState> states,
            PageRequest pageable);

    @Query("select g from GeeProcessTask  g where g.relatedTaskId=?1")
    List<GeeProcessTask> findByRelatedTaskId(String relatedTaskId,
            Sort sortable);

    /**
     * Counts the job's tasks created at or after createdTimeAfter whose state is one of the
     * varargs values; those values are bound to the in clause.
     */
    @Query("select count(g.id) from GeeProcessTask  g where g.processJob.id=?1  and g.createdTime >=?2 and g.state in ?3")
    int countRunningTask(String jobId, Date createdTimeAfter,
            RunningState... runningStates);

    /**
     * A task whose storageExpiredTime equals the argument is included, because the comparison is
     * <=.
     */
    @Query("select g.id  from GeeProcessTask  g where  g.storageExpiredTime<=?1 and g.triggerType in ?2"
            + " and g.relatedTaskId is null")
    Page<String> findByStorageExpiredTime(Date storageExpiredTime,
            List<JobTriggerType> triggerTypes, PageRequest pageable);

    @Query("select g.id  from GeeProcessTask  g where g.createdTime<=?1 and g.triggerType in ?2"
            + " and g.relatedTaskId is null")
    Page<String> findByMaxCreatedTime(Date createdTimeBefore,
            List<JobTriggerType> triggerTypes, PageRequest pageable);
}
