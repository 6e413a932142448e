/*
 * Declares job and task operations. DtoProcessJob records are created, updated, enabled or
 * disabled, run once, stopped, searched and deleted. DtoProcessTask records are paged, stopped,
 * deleted and read for their log and variables. Paged listings take a Spring Data PageRequest,
 * return a Page and mostly filter by a JobTriggerType. Jobs can also be created with a variables
 * map and fired from an event map.
 */
package org.gardavan.sengee.service;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.gardavan.sengee.dev.ComputionFramework;
import org.gardavan.sengee.domain.JobTriggerType;
import org.gardavan.sengee.dto.DtoProcessJob;
import org.gardavan.sengee.dto.DtoProcessTask;
import org.gardavan.sengee.dto.DtoRequestObjectUri;
import org.gardavan.sengee.dto.DtoVariable;
import org.gardavan.sengee.op.OperatorTracker;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;

public interface JobService {

    /**
     * Returns a list of DtoProcessJob for a single id, while get and update each return one job.
     */
    List<DtoProcessJob> delete(String id);

    DtoProcessJob create(DtoProcessJob dtoProcessJob);

    /**
     * Overload of create that also takes a map of variables keyed by string.
     */
    DtoProcessJob create(DtoProcessJob dtoProcessJob, Map<String, Object> variables);

    DtoProcessJob createDebugProcessJob(DtoProcessJob dtoProcessJob);

    Page<DtoProcessJob> list(String groupId, JobTriggerType jobTriggerType,
            PageRequest pageRequest);

    DtoProcessJob update(DtoProcessJob dtoProcessJob);

    DtoProcessJob get(String id);

    /**
     * Takes a parameter map and the caller's user id; it returns nothing, so a failed run can show
     * only as an exception.
     */
    void runOnce(String id, Map<String, Object> params, String userId);

    DtoProcessJob setEnableState(String id, String groupId, boolean enabled);

    Page<DtoProcessJob> listProcessJob(String owningId, JobTriggerType jobTriggerType,
            PageRequest pageRequest);

    Page<DtoProcessTask> getProcessTask(String owningId, JobTriggerType jobTriggerType,
            PageRequest pageRequest);

    void deleteTask(String taskId);

    /**
     * Overloaded with the method on the task-id line below: this form pages tasks for an owning
     * id, while that form returns a single task.
     */
    Page<DtoProcessTask> getJobProcessTask(String owningId,
            PageRequest pageRequest);

    String getTaskLog(String taskId);

    String getTaskVariables(String taskId);

    DtoProcessTask getJobProcessTask(String taskId);

    void stopTask(String taskId);

    DtoProcessJob stopJob(String jobId);

    void deleteJobByMemento(String mementoId, JobTriggerType jobTriggerType);

    Page<DtoProcessTask> listTaskByGroup(String groupId, JobTriggerType jobTriggerType,
            PageRequest pageRequest);

    Set<DtoVariable> refreshJobVariables(String jobId, String userId);

    /**
     * Every filter is a separate argument: free keywords, a resource space, and lists of tag
     * names, frameworks and trigger types, plus a request-object URI.
     */
    Page<DtoProcessJob> search(final PageRequest pageable, String keywords,
            String resourceSpaceId, List<String> tagNames,
            List<ComputionFramework> computionFrameworks,
            List<JobTriggerType> jobTypes, DtoRequestObjectUri requestObject);

    List<DtoProcessTask> getJobCtlRelatedTasks(String jobId);

    void trigEventJob(Map<String, Object> event);
    
    OperatorTracker  getOperatorTracker(String taskId, String operatorId);
}
