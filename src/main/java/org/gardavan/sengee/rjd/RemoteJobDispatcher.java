/*
 * Turns remote dispatch requests into saved process jobs, hands each job to the JobDispatcher and
 * relays the resulting task's lifecycle back to the caller. Each dispatch builds and saves a job
 * from a process graph and a parent job. It then registers a DispatchRequester under the job id,
 * dispatches, and tags the created task with the caller's related task id. The ProcessTaskListener
 * callbacks later find the requester by job id, and the stop callback removes it. Synchronous
 * callers receive the task's standard result document, and asynchronous callers receive state
 * changes.
 */
package org.gardavan.sengee.rjd;

import java.nio.charset.Charset;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.gardavan.base.interfaces.Initializable;
import org.gardavan.configx.parameter.AbstractParameter;
import org.gardavan.configx.parameter.Parameterization;
import org.gardavan.configx.parameter.util.ParameterUtils;
import org.gardavan.footstone.dizoo.utils.GsonUtils;
import org.gardavan.lang.util.ExceptionUtils;
import org.gardavan.sengee.dispatcher.JobDispatcher;
import org.gardavan.sengee.dispatcher.ProcessTaskListener;
import org.gardavan.sengee.domain.JobTriggerType;
import org.gardavan.sengee.domain.clu.JobScheduleProfile;
import org.gardavan.sengee.domain.core.GeeProcessGraph;
import org.gardavan.sengee.domain.core.GeeProcessJob;
import org.gardavan.sengee.domain.core.GeeProcessTask;
import org.gardavan.sengee.domain.svc.GeeDocument;
import org.gardavan.sengee.domain.svc.GeeVariable;
import org.gardavan.sengee.dto.DtoJobScheduleProfile;
import org.gardavan.sengee.geer.JobDispatchRequestGeer;
import org.gardavan.sengee.geer.SyncDispatchRequestGeer;
import org.gardavan.sengee.geer.TaskResultListener;
import org.gardavan.sengee.geer.TaskStateListener;
import org.gardavan.sengee.repository.DocumentRepository;
import org.gardavan.sengee.repository.GroupRepository;
import org.gardavan.sengee.repository.JobScheduleProfileRepository;
import org.gardavan.sengee.repository.ProcessGraphRepository;
import org.gardavan.sengee.repository.ProcessJobRepository;
import org.gardavan.sengee.repository.ProcessTaskRepository;
import org.gardavan.sengee.repository.ResourceQuotaDescriptorRepository;
import org.gardavan.sengee.repository.VariableRepository;
import org.gardavan.sengee.service.JobDispatchService;
import org.gardavan.sengee.util.JobUtils;
import org.gardavan.sengee.util.OpParameterHelper;
import org.gardavan.sengee.variable.VariableType;
import org.gardavan.util.xml.XmlAccessException;
import org.gardavan.wangee.exception.WangeeRuntimeException;
import org.gardavan.wangee.job.RunningState;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Public methods run in a transaction that rolls back on any Throwable, including checked ones
 * such as XmlAccessException. A dispatch that throws therefore also undoes the job, variables and
 * profile saved in that transaction.
 */
@Component
@Transactional(rollbackFor = Throwable.class)
public class RemoteJobDispatcher
        implements Initializable, JobDispatchService, ProcessTaskListener {
    private static Logger logger = LoggerFactory
            .getLogger(RemoteJobDispatcher.class.getName());

    @Autowired
    protected ProcessGraphRepository processGraphRepository;

    @Autowired
    protected ProcessJobRepository processJobRepository;

    @Autowired
    protected ProcessTaskRepository processTaskRepository;

    @Autowired
    protected GroupRepository groupRepository;
    @Autowired
    protected ResourceQuotaDescriptorRepository resourceQuotaDescriptorRepository;
    @Autowired
    protected JobScheduleProfileRepository jobScheduleProfileRepository;
    @Autowired
    protected VariableRepository variableRepository;
    @Autowired
    protected DocumentRepository documentRepository;
    @Autowired
    protected JobDispatcher jobDispatcher;
    /**
     * Entries are added by each dispatch and removed either when that dispatch fails or when its
     * task stops; onTaskStarted only reads them.
     */
    protected Map<String, DispatchRequester> dispatchRequesters = new ConcurrentHashMap<>();

    public void initialize() {

    }

    public void destroy() {

    }

    /**
     * Dispatch for a synchronous request whose outcome goes to taskResultListener when the task
     * stops. The request's variable context is passed to the dispatcher with the job instead of
     * being saved as job variables.
     */
    public void dispatch(SyncDispatchRequestGeer syncDispatchRequestGeer,
                            TaskResultListener taskResultListener) {
        GeeProcessJob geeProcessJob = null;
        String taskId = null;
        try {
            geeProcessJob = buildProcessJob(syncDispatchRequestGeer);
            DispatchRequester dispatchRequester = new DispatchRequester();
            dispatchRequester.syncDispatchRequestGeer = syncDispatchRequestGeer;
            dispatchRequester.taskResultListener = taskResultListener;
            // The requester is registered before dispatching, so a callback that arrives while
            // syncDispatchJob is still running can already find it.
            dispatchRequesters.put(geeProcessJob.getId(), dispatchRequester);
            taskId = jobDispatcher.syncDispatchJob(geeProcessJob,
                    syncDispatchRequestGeer.getVariableContext());
            // A non-null id means a task was created; the caller's related task id is recorded on
            // it and flushed at once.
            if (taskId != null) {
                GeeProcessTask geeProcessTask = processTaskRepository
                        .findById(taskId).orElse(null);
                geeProcessTask.setRelatedTaskId(syncDispatchRequestGeer
                        .getRelatedTaskId());
                processTaskRepository.saveAndFlush(geeProcessTask);
            }
        } catch (Throwable t) {
            if (geeProcessJob != null) {
                dispatchRequesters.remove(geeProcessJob.getId());
            }
            throw new WangeeRuntimeException(
                    ExceptionUtils.stackTrace2String(t));
        }
        // Reached only without an exception, so geeProcessJob is set here; a null task id from the
        // dispatcher counts as a failed dispatch.
        if (taskId == null) {
            dispatchRequesters.remove(geeProcessJob.getId());
            throw new WangeeRuntimeException("Dispatch job error...");
        }
    }

    /**
     * Builds an immediate job that runs the graph's current release memento. It inherits the
     * group, group URI, resource space and task storage cycle from the parent job named by
     * relateJobId.
     */
    protected GeeProcessJob buildProcessJob(
            SyncDispatchRequestGeer syncDispatchRequestGeer) throws XmlAccessException {
        // getOne returns a lazy reference, so a missing graph id only fails, with
        // EntityNotFoundException, when a property is first read.
        GeeProcessGraph processGraph = processGraphRepository
                .getOne(syncDispatchRequestGeer.getProcessGraphId());

        GeeProcessJob geeProcessJob = new GeeProcessJob();
        geeProcessJob.setGraphType(processGraph.getGraphType());
        geeProcessJob.setComputionFramework(
                processGraph.getComputionFramework());
        geeProcessJob.setProcessGraph(processGraph);
        geeProcessJob.setProcessGraphMementoId(
                processGraph.getCurrentReleaseMementoId());
        geeProcessJob.setTriggerType(JobTriggerType.IMMEDIATE);
        // Validate.notBlank throws NullPointerException for null and IllegalArgumentException for
        // an empty or whitespace id, so a parent job is required.
        Validate.notBlank(syncDispatchRequestGeer.getRelateJobId());
        if (syncDispatchRequestGeer.getRelateJobId() != null) {
            GeeProcessJob parentJob = processJobRepository.getOne(
                    syncDispatchRequestGeer.getRelateJobId());
            geeProcessJob.setParent(parentJob);
            geeProcessJob.setGroup(parentJob.getGroup());
            geeProcessJob.setGroupUri(parentJob.getGroupUri());
            geeProcessJob.setUri(parentJob.getGroupUri());
            geeProcessJob.setResourceSpace(parentJob.getResourceSpace());
            geeProcessJob
                    .setTaskStorageCycle(parentJob.getTaskStorageCycle());
        }
        // The job name is the graph alias, an underscore and the current local time formatted as
        // the fourteen digits yyyyMMddHHmmss.
        geeProcessJob.setName(String.format("%s_%s", processGraph.getAlias(),
                LocalDateTime.now()
                        .format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))));
        geeProcessJob.setUri(processGraph.getUri());
        // saveAndFlush writes the row immediately and returns the managed instance, whose id
        // dispatch then uses as the requester key.
        geeProcessJob = processJobRepository.saveAndFlush(geeProcessJob);
        return geeProcessJob;
    }

    /**
     * Builds the job for an asynchronous request in the same way as the synchronous variant, with
     * three differences. It uses the memento id the request supplies, it does not copy the
     * parent's task storage cycle, and after saving it stores the request's variables and optional
     * schedule profile.
     */
    protected GeeProcessJob buildProcessJob(
            JobDispatchRequestGeer jobDispatchRequestGeer) throws XmlAccessException {
        GeeProcessGraph processGraph = processGraphRepository
                .getOne(jobDispatchRequestGeer.getProcessGraphId());
        GeeProcessJob geeProcessJob = new GeeProcessJob();
        geeProcessJob.setGraphType(processGraph.getGraphType());
        geeProcessJob.setComputionFramework(
                processGraph.getComputionFramework());
        geeProcessJob.setProcessGraph(processGraph);
        geeProcessJob.setProcessGraphMementoId(
                jobDispatchRequestGeer.getProcessMementoId());
        geeProcessJob.setTriggerType(JobTriggerType.IMMEDIATE);
        Validate.notBlank(jobDispatchRequestGeer.getRelateJobId());
        if (jobDispatchRequestGeer.getRelateJobId() != null) {
            GeeProcessJob parentJob = processJobRepository.getOne(
                    jobDispatchRequestGeer.getRelateJobId());
            geeProcessJob.setParent(parentJob);
            geeProcessJob.setGroup(parentJob.getGroup());
            geeProcessJob.setGroupUri(parentJob.getGroupUri());
            geeProcessJob.setUri(parentJob.getGroupUri());
            geeProcessJob.setResourceSpace(parentJob.getResourceSpace());
        }
        geeProcessJob.setName(String.format("%s_%s", processGraph.getAlias(),
                LocalDateTime.now()
                        .format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))));
        // The job is saved first because the variables and the schedule profile built below use
        // its id as their owner.
        geeProcessJob = processJobRepository.saveAndFlush(geeProcessJob);
        buildVariables(geeProcessJob, jobDispatchRequestGeer);
        buildJobSchedulerProfile(processGraph.getName(), jobDispatchRequestGeer,
                geeProcessJob);
        return geeProcessJob;
    }

    /**
     * Same flow as the synchronous dispatch, but the requester holds a TaskStateListener that
     * hears about start and stop. No variable context is passed to the dispatcher here, because
     * buildProcessJob already saved the variables against the job.
     */
    public void dispatch(
            JobDispatchRequestGeer jobDispatchRequestGeer, TaskStateListener taskStateListener) {
        GeeProcessJob geeProcessJob = null;
        String taskId = null;
        try {
            geeProcessJob = buildProcessJob(jobDispatchRequestGeer);
            DispatchRequester dispatchRequester = new DispatchRequester();
            dispatchRequester.jobDispatchRequestGeer = jobDispatchRequestGeer;
            dispatchRequester.taskStateListener = taskStateListener;
            dispatchRequesters.put(geeProcessJob.getId(), dispatchRequester);
            taskId = jobDispatcher.syncDispatchJob(geeProcessJob);
            if (taskId != null) {
                GeeProcessTask geeProcessTask = processTaskRepository
                        .findById(taskId).orElse(null);
                geeProcessTask.setRelatedTaskId(jobDispatchRequestGeer
                        .getRelatedTaskId());
                processTaskRepository.saveAndFlush(geeProcessTask);
            }
        } catch (Throwable t) {
            if (geeProcessJob != null) {
                dispatchRequesters.remove(geeProcessJob.getId());
            }
            throw new WangeeRuntimeException(
                    ExceptionUtils.stackTrace2String(t));
        }
        if (taskId == null) {
            dispatchRequesters.remove(geeProcessJob.getId());
            throw new WangeeRuntimeException("Dispatch job error...");
        }
    }

    /**
     * Runs only when the request carries a schedule profile. It parses the profile JSON into a
     * DtoJobScheduleProfile and has JobUtils build the entity for this job id and process name
     * from the quota and profile repositories. It then links the entity to the job and saves the
     * job again.
     */
    private void buildJobSchedulerProfile(String processName,
                                          JobDispatchRequestGeer jobDispatchRequestGeer,
                                          GeeProcessJob geeProcessJob) {
        if (jobDispatchRequestGeer.getJobScheduleProfile() != null) {
            String jobSchedulerProfile = jobDispatchRequestGeer.getJobScheduleProfile();
            DtoJobScheduleProfile dtoJobScheduleProfile = GsonUtils
                    .fromJson(DtoJobScheduleProfile.class, jobSchedulerProfile);
            JobScheduleProfile jobScheduleProfile = JobUtils.prepareJobSchedulerProfile(
                    resourceQuotaDescriptorRepository, jobScheduleProfileRepository,
                    dtoJobScheduleProfile, geeProcessJob.getId(), processName);
            geeProcessJob.setJobScheduleProfile(jobScheduleProfile);
            processJobRepository.saveAndFlush(geeProcessJob);
        }
    }

    /**
     * Turns each non-blank variable-context entry into a GeeVariable owned by the job. The value
     * is parsed as parameter XML and kept whole as the expression. Only the first parameter's
     * control properties set the type, the use-param-name flag, the alias and the option. An entry
     * whose XML yields no parameter is skipped.
     */
    protected void buildVariables(GeeProcessJob processJob,
                                  JobDispatchRequestGeer jobDispatchRequestGeer) throws XmlAccessException {
        for (Map.Entry<String, String> entry : jobDispatchRequestGeer.getVariableContext().entrySet()) {
            if (StringUtils.isNotBlank(entry.getValue())) {
                List<Parameterization> parameterizations = ParameterUtils
                        .fromXmlString(entry.getValue());
                if (parameterizations.size() > 0) {
                    GeeVariable geeVariable = new GeeVariable();
                    geeVariable.setName(entry.getKey());
                    geeVariable.setExpression(entry.getValue());
                    AbstractParameter parameter = (AbstractParameter) parameterizations
                            .get(0);
                    // valueOf throws NullPointerException when the type property is absent and
                    // IllegalArgumentException for an unknown name, and either one fails the whole
                    // dispatch.
                    geeVariable.setVariableType(
                            VariableType.valueOf(parameter.getCtrlProperty(OpParameterHelper.CTRL_VAR_TYPE)));

                    // When this property is missing, the entity keeps its default; otherwise
                    // Boolean.valueOf is true only for "true", ignoring case.
                    if (parameter.getCtrlProperty("c_UseParamName") != null) {
                        geeVariable.setUseParamName(
                                Boolean.valueOf(parameter.getCtrlProperty(
                                        "c_UseParamName")));
                    }

                    geeVariable.setAlias(
                            parameter.getCtrlProperty(OpParameterHelper.CTRL_ALIAS));
                    // Unlike the flag above, option is always set: a missing property gives
                    // Boolean.valueOf(null), which is false.
                    geeVariable.setOption(Boolean.valueOf(parameter
                            .getCtrlProperty(OpParameterHelper.CTRL_OPTION)));
                    geeVariable.setOwnerId(processJob.getId());
                    variableRepository.save(geeVariable);
                }
            }
        }

    }

    /**
     * Forwards to the registered requester without removing it; callbacks for jobs not registered
     * here, or already stopped, are ignored.
     */
    @Override
    public void onTaskStarted(String processJobId, String taskId,
                              String engineId, boolean trackable, boolean debuggable) {
        DispatchRequester dispatchRequester = null;
        dispatchRequester = dispatchRequesters.get(processJobId);
        if (dispatchRequester != null) {
            dispatchRequester.onTaskStarted(processJobId, taskId, engineId,
                    trackable, debuggable);
        }

    }

    @Override
    public void onTaskStopped(String processJobId, String taskId,
                              RunningState runningState, String errorMessage) {
        DispatchRequester dispatchRequester = null;
        // remove rather than get, so each requester hears of a stop at most once and finished jobs
        // do not stay in the map.
        dispatchRequester = dispatchRequesters.remove(processJobId);
        if (dispatchRequester != null) {
            dispatchRequester.onTaskStopped(processJobId, taskId, runningState,
                    errorMessage);
        }

    }

    /**
     * Returns the data of the first task document named resultStandard with type result, decoded
     * as UTF-8, or null when there is none. Any further matches are ignored because the loop
     * returns on its first pass.
     */
    protected String getTaskStandardResult(String taskId) {
        List<GeeDocument> geeDocuments = documentRepository
                .findMultiByOwnerIdAndNameAndType(taskId,
                        "resultStandard",
                        "result");
        for (Iterator iterator = geeDocuments.iterator(); iterator
                .hasNext(); ) {
            GeeDocument geeDocument = (GeeDocument) iterator.next();
            return new String(geeDocument.getData(), Charset.forName("UTF-8"));
        }
        return null;
    }


    /**
     * Callback holder for one dispatch. The dispatch methods set exactly one pair directly: the
     * request with a TaskStateListener for asynchronous dispatch, or the request with a
     * TaskResultListener for synchronous dispatch.
     */
    protected class DispatchRequester implements ProcessTaskListener {
        JobDispatchRequestGeer jobDispatchRequestGeer;
        TaskStateListener taskStateListener;
        SyncDispatchRequestGeer syncDispatchRequestGeer;
        TaskResultListener taskResultListener;

        /**
         * Only a state listener hears about the start, which is reported as RUNNING with no
         * message; a result listener waits for the stop.
         */
        @Override
        public void onTaskStarted(String processJobId, String taskId,
                                  String engineId, boolean trackable, boolean debuggable) {
            try {
                if (taskStateListener != null) {
                    taskStateListener.onStateChanged(taskId,
                            RunningState.RUNNING, null);
                }
            } catch (Throwable t) {
                // Listener failures are logged and swallowed, so they never propagate back into
                // the task callback.
                logger.info(t.getMessage(), t);
            }

        }

        /**
         * runningState is not forwarded to result listeners: a non-null errorMessage alone marks
         * failure. Otherwise the listener gets the standard result, which is null when no such
         * document exists.
         */
        @Override
        public void onTaskStopped(String processJobId, String taskId,
                                  RunningState runningState, String errorMessage) {
            try {
                if (taskStateListener != null) {
                    taskStateListener.onStateChanged(taskId, runningState,
                            errorMessage);
                } else if (taskResultListener != null) {
                    if (errorMessage != null) {
                        taskResultListener.onResult(taskId, null, errorMessage);
                    } else {
                        taskResultListener.onResult(taskId, getTaskStandardResult(taskId), null);
                    }
                }
            } catch (Throwable t) {
                logger.info(t.getMessage(), t);
            }

        }

    }
}
