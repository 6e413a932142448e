/*
 * Manages process jobs. A job is built from a DTO and bound to a job group, a process graph and
 * one version (memento) of that graph. It is then stored with its variables and schedule profile,
 * and enabled jobs are handed to the Wangee dispatcher for immediate or scheduled runs. Updates,
 * enable switching, stopping and deleting all go through the same dispatcher, so its state follows
 * the database. Deleting a job also removes, one step at a time, its child jobs, variables, tasks,
 * task results and schedule profile. Debug runs are prepared in a separate transaction and then
 * resumed through a debugger that holds the stored breakpoints.
 */
package org.gardavan.sengee.service.impl;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Predicate;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.gardavan.configx.parameter.Parameter;
import org.gardavan.configx.parameter.Parameterization;
import org.gardavan.configx.parameter.util.ParameterUtils;
import org.gardavan.sengee.debuger.Breakpoint;
import org.gardavan.sengee.debugger.ProcessJobDebugService;
import org.gardavan.sengee.debugger.ProcessJobDebugger;
import org.gardavan.sengee.dev.ComputionFramework;
import org.gardavan.sengee.dispatcher.WangeeJobDispatcher;
import org.gardavan.sengee.domain.GeeGroup;
import org.gardavan.sengee.domain.JobTriggerType;
import org.gardavan.sengee.domain.clu.JobScheduleProfile;
import org.gardavan.sengee.domain.core.GeeBreakpoint;
import org.gardavan.sengee.domain.core.GeeGraphVariable;
import org.gardavan.sengee.domain.core.GeeProcessGraph;
import org.gardavan.sengee.domain.core.GeeProcessGraphMemento;
import org.gardavan.sengee.domain.core.GeeProcessJob;
import org.gardavan.sengee.domain.core.GeeProcessTask;
import org.gardavan.sengee.domain.svc.GeeDocument;
import org.gardavan.sengee.domain.svc.GeeVariable;
import org.gardavan.sengee.dto.DtoProcessJob;
import org.gardavan.sengee.dto.DtoProcessTask;
import org.gardavan.sengee.dto.DtoRequestObjectUri;
import org.gardavan.sengee.dto.DtoVariable;
import org.gardavan.sengee.ec.EventCenter;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.helper.ProcessGraphHelper;
import org.gardavan.sengee.helper.VariableHelper;
import org.gardavan.sengee.op.OperatorTracker;
import org.gardavan.sengee.repository.BreakpointRepository;
import org.gardavan.sengee.repository.DocumentRepository;
import org.gardavan.sengee.repository.GroupRepository;
import org.gardavan.sengee.repository.JobScheduleProfileRepository;
import org.gardavan.sengee.repository.ProcessGraphMementoRepository;
import org.gardavan.sengee.repository.ProcessGraphRepository;
import org.gardavan.sengee.repository.ProcessJobRepository;
import org.gardavan.sengee.repository.ProcessTaskRepository;
import org.gardavan.sengee.repository.ResourceQuotaDescriptorRepository;
import org.gardavan.sengee.repository.VariableRepository;
import org.gardavan.sengee.service.GroupDeleteListener;
import org.gardavan.sengee.service.GroupService;
import org.gardavan.sengee.service.JobService;
import org.gardavan.sengee.service.ServiceManagerHelper;
import org.gardavan.sengee.service.TaskResultService;
import org.gardavan.sengee.util.BreakpointUtils;
import org.gardavan.sengee.util.DtoAssemblyHelper;
import org.gardavan.sengee.util.GeeLifeFiller;
import org.gardavan.sengee.util.GroupFiller;
import org.gardavan.sengee.util.GroupResourceValidator;
import org.gardavan.sengee.util.JobUtils;
import org.gardavan.sengee.util.ResourceValidateHelper;
import org.gardavan.sengee.util.SengeeI18nFormater;
import org.gardavan.util.xml.XmlAccessException;
import org.gardavan.wangee.job.RunningState;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.transaction.annotation.Transactional;

import ort.datayoo.footstone.dizoo.web.DtoUtils;
import ort.datayoo.footstone.dizoo.web.PageUtils;

/**
 * Spring service whose public methods share a class-wide transaction. That transaction rolls back
 * on any Throwable, including checked exceptions, which Spring would otherwise let commit.
 */
@Service
@Transactional(rollbackFor = Throwable.class)
public class JobManager implements JobService, GroupDeleteListener {

    protected static Logger logger = LoggerFactory.getLogger(JobManager.class);

    @Autowired
    protected ProcessGraphRepository processGraphRepository;

    @Autowired
    protected ProcessGraphMementoRepository processGraphMementoRepository;

    @Autowired
    protected ProcessJobRepository processJobRepository;

    /**
     * Each job state change here is mirrored into this dispatcher: a job is dispatched after an
     * enabled job is saved, and stopped before a job is deleted or changed.
     */
    @Autowired
    protected WangeeJobDispatcher wangeeJobDispatcher;

    @Autowired
    protected ServiceManagerHelper serviceManagerHelper;

    @Autowired
    protected VariableRepository variableRepository;

    @Autowired
    protected ProcessTaskRepository processTaskRepository;

    @Autowired
    protected BreakpointRepository breakpointRepository;

    @Autowired
    protected GroupRepository groupRepository;

    @Autowired
    protected DocumentRepository documentRepository;

    @Autowired
    protected ProcessJobDebugService processJobDebugService;

    @Autowired
    protected ResourceQuotaDescriptorRepository resourceQuotaDescriptorRepository;

    @Autowired
    protected JobScheduleProfileRepository jobScheduleProfileRepository;

    @Autowired
    protected GroupService groupService;

    @Autowired
    protected EventCenter eventCenter;

    @Autowired
    protected TaskResultService taskResultService;

    /**
     * Used by createDebugProcessJob to open a REQUIRES_NEW transaction through a
     * TransactionTemplate.
     */
    @Autowired
    protected PlatformTransactionManager transactionManager;

    @PostConstruct
    public void init() {
        // Registers this service for deletions of groups whose resource type is "/JobGrp", the
        // same type getGeeGroup demands of a job's group, so onGroupDeleted is called for those
        // groups.
        groupService.addDeleteListener("/JobGrp", this);
    }

    @Override
    public DtoProcessJob create(DtoProcessJob dtoProcessJob) {
        return create(dtoProcessJob, null);
    }

    /**
     * Saves the job and, if it is enabled, dispatches it; the returned DTO is rebuilt from the
     * saved entity. dispatcherContext is passed to the dispatcher unchanged and may be null, as
     * the one-argument overload shows.
     */
    public DtoProcessJob create(DtoProcessJob dtoProcessJob,
                                Map<String, Object> dispatcherContext) {
        // Jobs created through this path are never debug jobs; createProcessJobDebugger sets the
        // flag to true on its own path.
        dtoProcessJob.setDebugMode(false);
        GeeProcessJob processJob = prepareJob(dtoProcessJob);
        // Stays null for disabled jobs and for non-immediate ones, since only the synchronous
        // dispatch of an IMMEDIATE job returns a task id.
        String taskId = null;
        if (processJob.isEnabled()) {
            if (processJob.getTriggerType() == JobTriggerType.IMMEDIATE) {
                taskId = wangeeJobDispatcher.syncDispatchJob(processJob,
                        dispatcherContext);
            } else {
                wangeeJobDispatcher.dispatchJob(processJob, dispatcherContext);
            }
        }
        dtoProcessJob = toDto(processJob);
        dtoProcessJob.setTaskId(taskId);
        return dtoProcessJob;
    }

    @Override
    public DtoProcessJob createDebugProcessJob(DtoProcessJob dtoProcessJob) {
        // A disabled debug request creates nothing, and the caller receives null.
        if (!dtoProcessJob.isEnabled()) {
            return null;
        }

        // Effectively final alias for the lambda, because dtoProcessJob itself is reassigned
        // further down.
        DtoProcessJob debugRequest = dtoProcessJob;
        // The job is created in its own transaction, which commits when execute returns, so its
        // rows are stored before the debugger is resumed. With Spring's default proxy-based
        // transactions, a direct self-call would not pick up the REQUIRES_NEW annotation on
        // createProcessJobDebugger, so the template opens the new transaction explicitly.
        TransactionTemplate requiresNew = new TransactionTemplate(transactionManager);
        requiresNew.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        ProcessJobDebugger processJobDebugger = requiresNew.execute(
                status -> createProcessJobDebugger(debugRequest));
        // Stored breakpoints are looked up by the debugger's process id, and disabled ones are
        // dropped. When the request does not support breakpoints, none are added at all.
        List<GeeBreakpoint> geeBreakpoints = breakpointRepository
                .findbyProcessId(processJobDebugger.getProcessId());
        if (dtoProcessJob.isBreakpointSupported()) {
            Set<Breakpoint> breakpoints = new HashSet<>();
            for (GeeBreakpoint geeBreakpoint : geeBreakpoints) {
                if (geeBreakpoint.isEnabled()) {
                    breakpoints.add(BreakpointUtils.toBreakpoint(geeBreakpoint));
                }
            }
            processJobDebugger.addBreakpoints(breakpoints);
        }
        // Breakpoints are added before resumeAll, so they are already in place when execution
        // continues.
        processJobDebugger.resumeAll();
        // The job was committed by the inner transaction, so it is loaded again by the debugger's
        // job id; the returned DTO also carries the debugger's task id.
        GeeProcessJob geeProcessJob = processJobRepository
                .getOne(processJobDebugger.getJobId());
        dtoProcessJob = toDto(geeProcessJob);
        dtoProcessJob.setTaskId(processJobDebugger.getTaskId());
        return dtoProcessJob;
    }

    /**
     * Forces a debug job onto the graph's current (working) memento, with a creation time of now,
     * IMMEDIATE triggering and no trigger. It saves the job through prepareJob and registers a
     * debugger under the request's debug id. Because the memento id is set before prepareJob runs,
     * prepareJob takes its explicit-memento branch and does not fill an empty variable set from
     * the graph.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public ProcessJobDebugger createProcessJobDebugger(
            DtoProcessJob dtoProcessJob) {
        GeeProcessGraph geeProcessGraph = serviceManagerHelper
                .getAndCheckProcess(dtoProcessJob.getProcessGraphId());
        dtoProcessJob.setProcessGraphMementoId(
                geeProcessGraph.getCurrentMementoId());
        dtoProcessJob.setCreatedTime(new Date());
        dtoProcessJob.setDebugMode(true);
        dtoProcessJob.setTriggerType(JobTriggerType.IMMEDIATE);
        dtoProcessJob.setTrigger(null);
        GeeProcessJob processJob = prepareJob(dtoProcessJob);
        ProcessJobDebugger processJobDebugger = processJobDebugService
                .debugProcessJob(processJob, dtoProcessJob.getDebugId());
        return processJobDebugger;
    }

    /**
     * Checks the group, graph and memento, turns the DTO into a saved GeeProcessJob, then attaches
     * a schedule profile and stores the job's variables. It also changes the DTO along the way:
     * the memento id is always set, and the variables may be set.
     */
    private GeeProcessJob prepareJob(DtoProcessJob dtoProcessJob) {
        GeeGroup geeGroup = getGeeGroup(dtoProcessJob.getGroupId());

        GeeProcessGraph geeProcessGraph = serviceManagerHelper
                .getAndCheckProcess(dtoProcessJob.getProcessGraphId());

        GeeProcessGraphMemento memento = null;
        // Without an explicit version, IMMEDIATE jobs run the graph's current memento, while every
        // other trigger type runs the current release memento.
        if (dtoProcessJob.getProcessGraphMementoId() == null) {
            if (dtoProcessJob.getTriggerType() == JobTriggerType.IMMEDIATE) {
                memento = serviceManagerHelper.getAndCheckMemento(
                        geeProcessGraph.getCurrentMementoId());
            } else {
                memento = serviceManagerHelper.getAndCheckMemento(
                        geeProcessGraph.getCurrentReleaseMementoId());
            }
            dtoProcessJob.setProcessGraphMementoId(memento.getId());

            // Graph variables become the job's variables only when the request supplies none; for
            // example, an empty request set with three memento variables yields those three, but a
            // single supplied variable keeps only that one.
            if (dtoProcessJob.getVariables().size() == 0
                    && memento.getVariables().size() > 0) {
                dtoProcessJob.setVariables(
                        buildDtoVariable(memento.getVariables()));
            }
        } else {
            memento = serviceManagerHelper.getAndCheckMemento(
                    dtoProcessJob.getProcessGraphMementoId());
            // An explicit memento must belong to the requested graph; otherwise a
            // SengeeRuntimeException is thrown before anything is saved.
            if (!memento.getProcessGraph().getId()
                    .equals(geeProcessGraph.getId())) {
                throw new SengeeRuntimeException("版本id与过程不匹配");
            }
        }

        // Fields are copied from the DTO first; the setters below then override what the job must
        // take from the graph, the group and the principal.
        GeeProcessJob processJob = (GeeProcessJob) DtoUtils
                .copyObject(GeeProcessJob.class, dtoProcessJob);
        processJob.setComputionFramework(
                geeProcessGraph.getComputionFramework());

        GeeLifeFiller.onCreated(processJob, dtoProcessJob.getPrincipal());
        GroupFiller.fill(geeGroup, processJob);

        processJob.setResourceSpace(geeProcessGraph.getResourceSpace());
        // An IMMEDIATE job gets a generated name made of the graph alias, an underscore and a
        // 14-digit yyyyMMddHHmmss timestamp, so alias "etl" gives "etl_" plus 14 digits. Its
        // trigger is cleared.
        if (processJob.getTriggerType() == JobTriggerType.IMMEDIATE) {// 如果是立即触发，则进行特殊处理
            processJob.setName(String.format("%s_%s", geeProcessGraph.getAlias(),
                    LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")).toString()));
            processJob.setTrigger(null);
        } else {
            // Non-immediate jobs need a non-empty name that is unique within the memento's graph;
            // immediate jobs skip this check because their names are generated.
            validateJob(processJob.getId(), processJob.getName(), memento.getProcessGraph().getId());
        }

        // Stores the part of the memento's graph XML that lies between the requested start and end
        // node ids.
        processJob.setSubGraph(ProcessGraphHelper.calSubGraph(
                memento.getGraphXml(), dtoProcessJob.getStartNodeIds(),
                dtoProcessJob.getEndNodeIds(), false));
        processJob.setGraphType(geeProcessGraph.getGraphType());
        processJob.setProcessGraph(geeProcessGraph);
        // Flushed here because the schedule profile and the variables below are keyed by the job
        // id that this save assigns.
        processJob = processJobRepository.saveAndFlush(processJob);

        JobScheduleProfile jobScheduleProfile = JobUtils
                .prepareJobSchedulerProfile(resourceQuotaDescriptorRepository,
                        jobScheduleProfileRepository,
                        dtoProcessJob.getDtoJobScheduleProfile(),
                        processJob.getId(), geeProcessGraph.getName());
        processJob.setJobScheduleProfile(jobScheduleProfile);

        // Each request variable becomes a new row owned by the job id.
        Set<GeeVariable> variables = buildGeeVariables(
                dtoProcessJob.getVariables(), processJob.getId());
        variableRepository.saveAll(variables);
        return processJob;
    }

    /**
     * Resolves the job's group; a blank id or a group whose resource type is not "/JobGrp" raises
     * SengeeRuntimeException.
     */
    private GeeGroup getGeeGroup(String groupId) {
        if (StringUtils.isBlank(groupId)) {
            throw new SengeeRuntimeException("job groupId is null");
        }
        GeeGroup geeGroup = serviceManagerHelper.getAndCheckGroup(groupId);
        if (!"/JobGrp".equals(geeGroup.getResourceType())) {
            throw new SengeeRuntimeException(
                    SengeeI18nFormater.format("00000408.msg"));
        }
        return geeGroup;
    }

    /**
     * Copies request variables field by field into new entities owned by ownerId. Ids are not
     * copied, so each one saves as a new row. Entries that are equal under GeeVariable.equals
     * collapse into one, because the result is a HashSet.
     */
    private Set<GeeVariable> buildGeeVariables(Set<DtoVariable> dtoVariables,
                                               String ownerId) {
        Set<GeeVariable> variables = new HashSet<>();
        for (DtoVariable dtoVariable : dtoVariables) {
            GeeVariable geeVariable = new GeeVariable();
            geeVariable.setName(dtoVariable.getName());
            geeVariable.setAlias(dtoVariable.getAlias());
            geeVariable.setExpression(dtoVariable.getExpression());
            geeVariable.setCompox(dtoVariable.getCompox());
            geeVariable.setDescription(dtoVariable.getDescription());
            geeVariable.setOrdinal(dtoVariable.getOrdinal());
            geeVariable.setVariableType(dtoVariable.getVariableType());
            geeVariable.setUseParamName(dtoVariable.isUseParamName());
            geeVariable.setOwnerId(ownerId);

            variables.add(geeVariable);
        }
        return variables;
    }

    /**
     * Counterpart of buildGeeVariables: turns a memento's graph variables into request variables
     * that have no id, so prepareJob can store them as the job's own.
     */
    private Set<DtoVariable> buildDtoVariable(
            Set<GeeGraphVariable> variables) {
        Set<DtoVariable> dtoVariables = new HashSet<>();
        for (GeeGraphVariable variable : variables) {
            DtoVariable dtoVariable = new DtoVariable();
            dtoVariable.setName(variable.getName());
            dtoVariable.setAlias(variable.getAlias());
            dtoVariable.setExpression(variable.getExpression());
            dtoVariable.setCompox(variable.getCompox());
            dtoVariable.setDescription(variable.getDescription());
            dtoVariable.setOrdinal(variable.getOrdinal());
            dtoVariable.setVariableType(variable.getVariableType());
            dtoVariable.setUseParamName(variable.isUseParamName());

            dtoVariables.add(dtoVariable);
        }
        return dtoVariables;
    }

    @Override
    public List<DtoProcessJob> delete(String ids) {
        // Takes a comma-separated id list; commons-lang split treats adjacent commas as one
        // separator, so "a,,b" deletes "a" and "b". Ids with no job contribute a null entry to the
        // returned list.
        return Arrays.stream(StringUtils.split(ids, ",")).map(value -> deleteOneJob(value)).collect(Collectors.toList());
    }

    /**
     * Deletes one job and everything hanging off it, returning the DTO as it was before removal,
     * or null if the id is unknown.
     */
    public DtoProcessJob deleteOneJob(String id) {
        GeeProcessJob geeProcessJob = processJobRepository.findById(id)
                .orElse(null);
        if (geeProcessJob == null) {
            return null;
        }
        // Child jobs are deleted first, recursively, so a child of a child is gone before its
        // parent.
        Set<GeeProcessJob> processJobs = geeProcessJob.getProcessJobs();
        if (!processJobs.isEmpty()) {
            logger.warn("The job '{}'  has  {} child job, delete all", id, processJobs.size());
            for (GeeProcessJob processJob : processJobs) {
                deleteOneJob(processJob.getId());// 如果是子Job，则都要删除
            }
        }
        // The dispatcher is stopped before any rows are removed, so no new task is started for a
        // job that is being torn down.
        wangeeJobDispatcher.stopJob(id);
        variableRepository.deleteAllByOwnerId(id);
        deleteTaskByJobId(id);
        // The DTO is built while the job row still exists, because the mapping reads the job's
        // graph, group and memento.
        DtoProcessJob dtoProcessJob = toDto(geeProcessJob);

        processJobRepository.deleteByJobId(id);
        jobScheduleProfileRepository.deleteByOwnerId(id);
        return dtoProcessJob;
    }

    /**
     * Deletes all tasks of a job in batches of ten task ids.
     */
    private void deleteTaskByJobId(String id) {
        for (; ; ) {
            // Page 0 is requested every time, because the previous batch has been deleted and the
            // next remaining ids move to the front. For example, 25 tasks take batches of 10, 10
            // and 5, then one empty query ends the loop.
            PageRequest pageRequest = PageRequest.of(0, 10);
            Page<String> taskIds = processTaskRepository
                    .findTaskIdsByJobId(id, pageRequest);
            if (taskIds.isEmpty()) {
                break;
            }
            for (String taskId : taskIds) {
                deleteOneTask(taskId);
            }
        }
    }

    public Page<DtoProcessJob> list(String processId, JobTriggerType triggerType,
                                    PageRequest pageRequest) {
        // Fails through getAndCheckProcess if the graph is unknown; a null trigger type lists jobs
        // of every trigger type.
        GeeProcessGraph geeProcessGraph = serviceManagerHelper
                .getAndCheckProcess(processId);
        Page<GeeProcessJob> geeProcessJobs = null;
        if (triggerType == null) {
            geeProcessJobs = processJobRepository.getJobsByGraphId(processId,
                    pageRequest);
        } else {
            geeProcessJobs = processJobRepository.getJobsByGraphIdAndTriggerType(
                    geeProcessGraph.getId(), triggerType,
                    pageRequest);
        }
        return createDtoProcessJobPage(geeProcessJobs);
    }

    /**
     * Updates a job's configuration. IMMEDIATE jobs get only their update stamp and the memento
     * check; other jobs are stopped, changed and dispatched again.
     */
    public DtoProcessJob update(DtoProcessJob dtoProcessJob) {
        GeeProcessJob processJob = serviceManagerHelper
                .getAndCheckProcessJob(dtoProcessJob.getId());
        GeeLifeFiller.onUpdated(processJob, dtoProcessJob.getPrincipal());

        GeeProcessGraph geeProcessGraph = processJob.getProcessGraph();
        // Without a memento id, the graph's current release memento must exist; an explicit
        // memento must belong to the job's own graph.
        if (dtoProcessJob.getProcessGraphMementoId() == null) {
            serviceManagerHelper.getAndCheckMemento(
                    geeProcessGraph.getCurrentReleaseMementoId());
        } else {
            GeeProcessGraphMemento memento = serviceManagerHelper
                    .getAndCheckMemento(dtoProcessJob.getProcessGraphMementoId());
            if (!memento.getProcessGraph().getId()
                    .equals(geeProcessGraph.getId())) {
                throw new SengeeRuntimeException("版本id与过程不匹配");
            }
        }

        if (processJob.getTriggerType() != JobTriggerType.IMMEDIATE) {// 立即触发的不允许更新配置
            // the new name is the one checked
            validateJob(processJob.getId(), dtoProcessJob.getName(), geeProcessGraph.getId());

            processJob.setProcessGraphMementoId(
                    dtoProcessJob.getProcessGraphMementoId());
            processJob.setName(dtoProcessJob.getName());
            processJob.setParallels(dtoProcessJob.getParallels());
            processJob.setPriority(dtoProcessJob.getPriority());
            processJob.setRunningTimeout(dtoProcessJob.getRunningTimeout());
            processJob.setTrigger(dtoProcessJob.getTrigger());
            processJob.setEnabled(dtoProcessJob.isEnabled());
            processJob.setTaskStorageCycle(dtoProcessJob.getTaskStorageCycle());
            // The dispatcher is stopped before the new settings are saved and is only dispatched
            // again at the end, so it never runs the job with a half-applied configuration.
            wangeeJobDispatcher.stopJob(dtoProcessJob.getId());
            processJob = processJobRepository.saveAndFlush(processJob);

            // Variables are replaced as a whole: every old row for the job is deleted, and the
            // request's variables are inserted as new rows.
            variableRepository.deleteAllByOwnerId(processJob.getId());
            Set<GeeVariable> variables = buildGeeVariables(
                    dtoProcessJob.getVariables(), processJob.getId());
            variableRepository.saveAll(variables);

            JobScheduleProfile jobScheduleProfile = processJob
                    .getJobScheduleProfile();
            // The old profile is first detached from the job and flushed, so the job row no longer
            // points at it when it is deleted; then a fresh profile is built from the request.
            if (jobScheduleProfile != null) {
                processJob.setJobScheduleProfile(null);
                processJobRepository.saveAndFlush(processJob);
                jobScheduleProfileRepository.delete(jobScheduleProfile);
            }
            jobScheduleProfile = JobUtils.prepareJobSchedulerProfile(
                    resourceQuotaDescriptorRepository,
                    jobScheduleProfileRepository,
                    dtoProcessJob.getDtoJobScheduleProfile(),
                    processJob.getId(), geeProcessGraph.getName());
            processJob.setJobScheduleProfile(jobScheduleProfile);
            processJobRepository.saveAndFlush(processJob);

            // As on creation, only an enabled job is handed to the dispatcher.
            if (processJob.isEnabled()) {
                wangeeJobDispatcher.dispatchJob(processJob);
            }
        }
        return toDto(processJob);
    }

    /**
     * Returns the detailed DTO, including the schedule profile, or null for an unknown id.
     */
    public DtoProcessJob get(String id) {
        GeeProcessJob geeProcessJob = processJobRepository.findById(id)
                .orElse(null);
        if (geeProcessJob != null) {
            return toDto(geeProcessJob, true);
        }
        return null;
    }

    /**
     * Runs an existing job once, outside its schedule. Disabled jobs are rejected with message
     * 00000411.msg. INTERACTION jobs go to the interaction dispatch, and all other jobs are
     * dispatched synchronously with the given variables.
     */
    public void runOnce(String id, Map<String, Object> variables,
                        String userName) {
        GeeProcessJob geeProcessJob = serviceManagerHelper
                .getAndCheckProcessJob(id);
        if (!geeProcessJob.isEnabled()) {
            throw new SengeeRuntimeException(
                    SengeeI18nFormater.format("00000411.msg", geeProcessJob.getId()));
        }
        if (geeProcessJob.getTriggerType() == JobTriggerType.INTERACTION) {
            wangeeJobDispatcher.dispatchInteractionJob(geeProcessJob, variables);
        } else {
            wangeeJobDispatcher.syncDispatchJob(geeProcessJob, variables);
        }
    }

    @Deprecated
    private void extracted(String id, Map<String, Object> variables,
                           String userName, GeeProcessJob geeProcessJob) {
        DtoProcessJob dtoProcessJob = toDto(geeProcessJob);
        if (!dtoProcessJob.isEnabled()) {
            return;
        }
        if (variables == null) {
            variables = new HashMap<>();
        }
        dtoProcessJob.setTriggerType(JobTriggerType.IMMEDIATE);
        dtoProcessJob.setPrincipal(userName);
        dtoProcessJob.setId(null);
        dtoProcessJob.setUri(null);
        dtoProcessJob.setDebugMode(false);
        dtoProcessJob.setTrigger(null);
        Set<DtoVariable> dtoVariables = refreshJobVariables(id,
                dtoProcessJob.getProcessGraphMementoId());
        for (DtoVariable dtoVariable : dtoVariables) {
            dtoVariable.setId(null);
            Object value = variables.get(dtoVariable.getName());
            if (value != null) {
                try {
                    List<Parameterization> parameterizations = ParameterUtils
                            .fromXmlString(dtoVariable.getExpression());
                    for (Parameterization parameterization : parameterizations) {
                        if (parameterization instanceof Parameter) {
                            Parameter p = (Parameter) parameterization;
                            p.setValue(value.toString());
                        }
                    }
                    String xmlString = ParameterUtils
                            .toXmlString(parameterizations);
                    dtoVariable.setExpression(xmlString);
                } catch (XmlAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        dtoProcessJob.setVariables(dtoVariables);
        create(dtoProcessJob);
    }

    /**
     * Counts tasks of the job that are running, queuing or waiting and were created within the
     * last runningTimeout seconds. For example, a timeout of 600 counts tasks created in the last
     * ten minutes. The long literal makes the multiplication happen in long arithmetic.
     */
    protected int getRunningTasks(GeeProcessJob processJob) {
        Date now = new Date();
        Date minCreatedTime = new Date(
                now.getTime()
                        - processJob.getRunningTimeout() * 1000L);
        return processTaskRepository.countRunningTask(processJob.getId(),
                minCreatedTime, RunningState.RUNNING, RunningState.QUEUING,
                RunningState.WAITING);
    }

    /**
     * Acts only on a real state change. Disabling saves first and then stops the job; enabling
     * saves first and then dispatches it. A request for the current state changes nothing and just
     * returns the DTO.
     */
    public DtoProcessJob setEnableState(String principal, String id,
                                        boolean enable) {
        GeeProcessJob processJob = serviceManagerHelper
                .getAndCheckProcessJob(id);
        if (!enable && processJob.isEnabled()) {
            processJob.setEnabled(enable);
            processJob = processJobRepository.saveAndFlush(processJob);
            wangeeJobDispatcher.stopJob(id);
        } else if (enable && !processJob.isEnabled()) {
            processJob.setEnabled(enable);
            processJob = processJobRepository.saveAndFlush(processJob);
            wangeeJobDispatcher.dispatchJob(processJob);
        }
        return toDto(processJob);
    }

    /**
     * A null trigger type lists the group's jobs of every trigger type; the page is mapped without
     * schedule profiles.
     */
    public Page<DtoProcessJob> listProcessJob(String groupId,
                                              JobTriggerType triggerType,
                                              PageRequest pageRequest) {
        Page<GeeProcessJob> geeProcessJobs = null;
        if (triggerType == null) {
            geeProcessJobs = processJobRepository.getJobsByGroupId(groupId,
                    pageRequest);
        } else {
            geeProcessJobs = processJobRepository.getJobsByGroupIdAndTriggerType(
                    groupId, triggerType, pageRequest);
        }
        return createDtoProcessJobPage(geeProcessJobs);
    }

    public Page<DtoProcessTask> getProcessTask(String processId,
                                               JobTriggerType triggerType,
                                               PageRequest pageRequest) {
        // Tasks of one graph filtered by trigger type, mapped with their memento details.
        Page<GeeProcessTask> geeProcessTasks = processTaskRepository
                .findByProcessAndTriggerType(processId, triggerType, pageRequest);
        return DtoAssemblyHelper.createDtoProcessTaskPage(geeProcessTasks,
                processGraphMementoRepository);
    }

    /**
     * Deletes each task in a comma-separated id list, skipping ids that match no task.
     */
    public void deleteTask(String taskIds) {
        String[] ids = StringUtils.split(taskIds, ",");
        for (String taskId : ids) {
            GeeProcessTask geeProcessTask = processTaskRepository
                    .findById(taskId).orElse(null);
            if (geeProcessTask != null) {
                GeeProcessJob processJob = geeProcessTask.getProcessJob();
                // A task of an IMMEDIATE job is removed together with its whole job through
                // deleteOneJob; tasks of other jobs are deleted on their own.
                if (processJob.getTriggerType() == JobTriggerType.IMMEDIATE) {
                    deleteOneJob(processJob.getId());
                } else {
                    deleteOneTask(taskId);
                }
            }
        }
    }

    /**
     * Deletes the tasks related to taskId first, then the task's results, and then the task row.
     */
    protected void deleteOneTask(String taskId) {
        List<GeeProcessTask> childTasks = processTaskRepository
                .findByRelatedTaskId(taskId, null);
        for (GeeProcessTask geeProcessTask : childTasks) {
            // Each related task goes through deleteTask, so the same IMMEDIATE-job rule applies to
            // it as to a top-level task.
            deleteTask(geeProcessTask.getId());
        }
        taskResultService.deleteTaskResult(taskId);
        processTaskRepository.deleteById(taskId);
    }

    public Page<DtoProcessTask> getJobProcessTask(String jobId,
                                                  PageRequest pageRequest) {
        Page<GeeProcessTask> geeProcessTasks = processTaskRepository
                .findByJobId(jobId, pageRequest);
        return DtoAssemblyHelper.createDtoProcessTaskPage(geeProcessTasks,
                processGraphMementoRepository);
    }

    public String getTaskLog(String taskId) {
        // Returns the first "log" document owned by the task, decoded as UTF-8, or null when the
        // task has no log.
        List<GeeDocument> geeDocuments = documentRepository.findByOwnerId(taskId,
                "log");
        if (geeDocuments.isEmpty()) {
            return null;
        }
        return new String(geeDocuments.get(0).getData(),
                Charset.forName("UTF-8"));
    }

    /**
     * Returns the variables JSON stored on the task, or null for an unknown task id.
     */
    public String getTaskVariables(String taskId) {
        GeeProcessTask geeProcessTask = processTaskRepository.findById(taskId)
                .orElse(null);
        if (geeProcessTask == null) {
            return null;
        }
        return geeProcessTask.getVariablesJson();
    }

    /**
     * Only forwards the stop to the dispatcher when the task exists; unknown ids are ignored.
     */
    public void stopTask(String taskId) {
        GeeProcessTask geeProcessTask = processTaskRepository.findById(taskId)
                .orElse(null);
        if (geeProcessTask != null) {
            wangeeJobDispatcher.stopTask(taskId);
        }
    }

    @Override
    public DtoProcessJob stopJob(String jobId) {
        // The job is resolved through getAndCheckProcessJob before stopping, and the returned DTO
        // reflects the job as it was loaded.
        GeeProcessJob geeProcessJob = serviceManagerHelper
                .getAndCheckProcessJob(jobId);
        wangeeJobDispatcher.stopJob(jobId);
        return toDto(geeProcessJob);
    }

    @Override
    public void deleteJobByMemento(String mementoId,
                                   JobTriggerType triggerType) {
        // A null trigger type uses the one-argument repository query; otherwise only jobs of that
        // trigger type are selected.
        List<String> jobIds = null;
        if (triggerType == null) {
            jobIds = processJobRepository.findByMementoAndTriggerType(mementoId);
        } else {
            jobIds = processJobRepository.findByMementoAndTriggerType(mementoId,
                    triggerType);
        }

        for (String jobId : jobIds) {
            // Each id goes through delete, which also accepts a single id without commas.
            delete(jobId);
        }
    }

    public Page<DtoProcessTask> listTaskByGroup(String groupId,
                                                JobTriggerType triggerType,
                                                PageRequest pageRequest) {
        // Tasks of one job group filtered by trigger type, mapped with their memento details.
        Page<GeeProcessTask> geeProcessTasks = processTaskRepository
                .findByGroupIdAndTriggerType(groupId, triggerType, pageRequest);
        return DtoAssemblyHelper.createDtoProcessTaskPage(geeProcessTasks,
                processGraphMementoRepository);
    }

    /**
     * Merges the job's stored variables with the variables of the given memento through
     * VariableHelper.buildJobVariables, then copies the result into DTOs. The memento must exist;
     * the job lookup result is passed on even when it is null.
     */
    public Set<DtoVariable> refreshJobVariables(String id, String mementoId) {
        GeeProcessGraphMemento memento = serviceManagerHelper
                .getAndCheckMemento(mementoId);
        Set<GeeGraphVariable> mementoVariables = memento.getVariables();
        List<GeeVariable> jobVariables = variableRepository
                .getVariablesByOwnerId(id);
        GeeProcessJob geeProcessJob = processJobRepository.findById(id)
                .orElse(null);
        Set<GeeVariable> variables = VariableHelper.buildJobVariables(
                geeProcessJob, new HashSet(jobVariables), mementoVariables,
                true);
        return DtoUtils.copySet(DtoVariable.class, variables);
    }

    @SuppressWarnings("serial")
    public Page<DtoProcessJob> search(PageRequest pageRequest, String spaceId,
                                      String name, List<String> graphTypes,
                                      List<ComputionFramework> computionFrameworks, List<JobTriggerType> jobTriggerTypeList,
                                      DtoRequestObjectUri dtoRequestObjectUri) {
        // If any filter list is empty, no job is treated as matching, and an empty page is
        // returned without querying.
        if (graphTypes.isEmpty() || computionFrameworks.isEmpty()
                || jobTriggerTypeList.isEmpty()) {
            return new PageImpl(new ArrayList<>());
        }
        // The intersection cast makes the lambda Serializable as well as a Specification.
        Specification<GeeProcessJob> spec = (Specification & Serializable) (
                root, query,
                builder) -> {
            List<Predicate> predicates = new ArrayList<>();
            if (StringUtils.isNotBlank(name)) {
                // Name filtering is a prefix match, so "abc" becomes the pattern "abc%".
                predicates.add(builder.like(root.get("name"), name + "%"));
            }
            if (CollectionUtils.isNotEmpty(graphTypes)) {
                // Builds one IN predicate per filter by chaining value calls; for example, graph
                // types [a, b] give graphType IN (a, b).
                CriteriaBuilder.In<Object> builderIn = builder
                        .in(root.get("graphType"));
                for (String value : graphTypes) {
                    builderIn = builderIn.value(value);
                }

                predicates.add(builderIn);
            }
            if (CollectionUtils.isNotEmpty(computionFrameworks)) {
                CriteriaBuilder.In<Object> builderIn = builder
                        .in(root.get("computionFramework"));
                for (ComputionFramework value : computionFrameworks) {
                    builderIn = builderIn.value(value);
                }

                predicates.add(builderIn);
            }
            if (CollectionUtils.isNotEmpty(jobTriggerTypeList)) {
                CriteriaBuilder.In<Object> builderIn = builder
                        .in(root.get("triggerType"));
                for (JobTriggerType value : jobTriggerTypeList) {
                    builderIn = builderIn.value(value);
                }

                predicates.add(builderIn);
            }
            // Adds the request's like and equals URI filters to the same list; all predicates are
            // then combined with AND.
            SpecificationUtils.build(root, builder, predicates,
                    dtoRequestObjectUri.getLikeUris(),
                    dtoRequestObjectUri.getEqualsUris());
            return builder.and(predicates.toArray(new Predicate[predicates.size()]));
        };
        return createDtoProcessJobPage(
                processJobRepository.findAll(spec, pageRequest));
    }

    /**
     * Tasks whose related task id is taskId, oldest first by createdTime.
     */
    public List<DtoProcessTask> getJobCtlRelatedTasks(String taskId) {
        Sort sort = Sort.by(Sort.Direction.ASC, "createdTime");
        List<GeeProcessTask> result = processTaskRepository
                .findByRelatedTaskId(taskId, sort);
        return DtoAssemblyHelper.createDtoProcessTasks(result,
                processGraphMementoRepository);
    }

    /**
     * Hands the event map to the event center unchanged.
     */
    public void trigEventJob(Map<String, Object> eventInfo) {
        eventCenter.publishEvent(eventInfo);
    }

    /**
     * Returns the dispatcher's tracker for one operator of a task, or null when the task id is
     * unknown.
     */
    public OperatorTracker getOperatorTracker(String taskId,
                                              String operatorId) {
        GeeProcessTask geeProcessTask = processTaskRepository.findById(taskId)
                .orElse(null);
        if (geeProcessTask != null) {
            return wangeeJobDispatcher.getTaskOperatorTracker(taskId,
                    operatorId);
        } else {
            return null;
        }
    }

    /**
     * Maps a single task with its memento details, passing the lookup result on even when no task
     * is found.
     */
    public DtoProcessTask getJobProcessTask(String taskId) {
        GeeProcessTask geeProcessTask = processTaskRepository.findById(taskId)
                .orElse(null);
        return DtoAssemblyHelper.createDtoProcessTask(geeProcessTask,
                processGraphMementoRepository);
    }

    /**
     * An empty name is rejected with message 00000002.msg before the uniqueness query runs.
     */
    private void validateJob(String jobId, String name, String graphId) {
        if (StringUtils.isEmpty(name)) {
            throw new SengeeRuntimeException(
                    SengeeI18nFormater.format("00000002.msg", "name"));
        }
        validateNameRepeated(jobId, name, graphId);
    }

    private void validateNameRepeated(String jobId, String jobName,
                                      String graphId) {
        // Looks for a job with the same name in the same graph and hands it, with jobId and
        // message key 00000402.msg, to ResourceValidateHelper.validateUnique.
        GeeProcessJob geeProcessJob = processJobRepository
                .findByGraphAndName(graphId, jobName);
        ResourceValidateHelper.validateUnique(jobId, geeProcessJob,
                "00000402.msg", jobName);
    }

    @Override
    public void onGroupDeleted(String principal, String groupId) {
        // Called for deleted "/JobGrp" groups; the check is delegated to
        // GroupResourceValidator.validateEmpty with the job repository.
        GroupResourceValidator.validateEmpty(processJobRepository, groupId);
    }

    /**
     * Summary mapping without the schedule profile.
     */
    private DtoProcessJob toDto(GeeProcessJob processJob) {
        return toDto(processJob, false);
    }

    private DtoProcessJob toDto(GeeProcessJob processJob,
                                boolean assembleDetail) {
        // Copies the entity's matching fields first, then lets makeDtoProcessJob fill in the
        // fields that come from related entities.
        return DtoUtils.copyObject(DtoProcessJob.class,
                processJob, (src, dst) -> makeDtoProcessJob(src,
                        dst, assembleDetail));
    }

    /**
     * Fills the DTO fields that plain copying cannot: graph id, name and type, group id and the
     * framework name. It also fills the version information from the job's memento, and the
     * schedule profile when assembleDetail is true.
     */
    private void makeDtoProcessJob(GeeProcessJob geeProcessJob,
                                   DtoProcessJob dtoProcessJob, boolean assembleDetail) {
        dtoProcessJob.setProcessGraphId(
                geeProcessJob.getProcessGraph().getId());
        dtoProcessJob.setProcessName(geeProcessJob.getProcessGraph().getName());
        dtoProcessJob.setGroupId(geeProcessJob.getGroup().getId());
        dtoProcessJob.setGraphType(geeProcessJob.getProcessGraph().getGraphType());
        dtoProcessJob.setComputionFramework(
                geeProcessJob.getComputionFramework().name());
        // Version fields are filled only when the memento id is set and the memento still exists;
        // otherwise they keep their copied values.
        if (processGraphMementoRepository != null
                && geeProcessJob.getProcessGraphMementoId() != null) {
            GeeProcessGraphMemento memento = processGraphMementoRepository
                    .findById(geeProcessJob.getProcessGraphMementoId())
                    .orElse(null);
            if (memento != null) {
                dtoProcessJob.setProcessVersion(memento.getVersion());
                dtoProcessJob.setProcessVersionType(memento.getVersionType());
                dtoProcessJob.setProcessGraphMementoId(memento.getId());
            }
        }
        if (assembleDetail && geeProcessJob.getJobScheduleProfile() != null) {
            dtoProcessJob.setDtoJobScheduleProfile(DtoAssemblyHelper
                    .createDtoJobScheduleProfile(
                            geeProcessJob.getJobScheduleProfile()));
        }

        dtoProcessJob.setGroupId(geeProcessJob.getGroup().getId());
        // The sub graph XML is never returned in a DTO.
        dtoProcessJob.setSubGraph(null);
    }

    private Page<DtoProcessJob> createDtoProcessJobPage(
            Page<GeeProcessJob> geeProcessJobs) {
        // Page-level counterpart of toDto without detail, keeping the page's paging information.
        return PageUtils.copyPage(DtoProcessJob.class, geeProcessJobs,
                (src, dst) -> makeDtoProcessJob(src,
                        dst, false));
    }

}
