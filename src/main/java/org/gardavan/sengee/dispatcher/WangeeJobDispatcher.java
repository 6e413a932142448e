/*
 * Turns stored process jobs into tasks for a Wangee dispatcher and writes what the running engines
 * report back into the repositories. The inner ProcessJobTaskBuilder loads a job's graph memento
 * and variables and builds exactly one GeeTask. For flow graphs it substitutes variables, inlines
 * referenced processes and translates the graph; for programs it assembles a command line. In both
 * cases it usually saves a GeeProcessTask row whose id becomes the task id. Engines call the
 * notify methods, which persist state, trackers and documents and then tell the registered
 * listeners. start() must run before any dispatch call; two concurrent maps (taskCache and
 * taskEngineCache) carry per-task state between dispatch and the engine callbacks.
 */
package org.gardavan.sengee.dispatcher;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.Validate;
import org.gardavan.base.exceptions.DydkException;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.configx.parameter.util.ParameterUtils;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.util.FlowMetadataUtils;
import org.gardavan.lang.util.ExceptionUtils;
import org.gardavan.morten.exception.MortenServiceException;
import org.gardavan.morten.node.mgmt.MortenJpaNodeManager;
import org.gardavan.pluginx.JarBean;
import org.gardavan.sengee.cf.CommonExecutionGraphTranslator;
import org.gardavan.sengee.cf.ExecutionGraphTranslator;
import org.gardavan.sengee.cf.ExecutionGraphUtils;
import org.gardavan.sengee.cmpclu.ComputionClusterDescriptor;
import org.gardavan.sengee.debuger.Debuggable;
import org.gardavan.sengee.dev.ComputionFramework;
import org.gardavan.sengee.dev.DevLang;
import org.gardavan.sengee.domain.DispatchConflictionPolicy;
import org.gardavan.sengee.domain.JobTriggerType;
import org.gardavan.sengee.domain.ProcessType;
import org.gardavan.sengee.domain.clu.JobScheduleProfile;
import org.gardavan.sengee.domain.clu.ResourceCluster;
import org.gardavan.sengee.domain.clu.ResourceQuotaDescriptor;
import org.gardavan.sengee.domain.core.GeeIOAction;
import org.gardavan.sengee.domain.core.GeeOperatorTracker;
import org.gardavan.sengee.domain.core.GeePortTracker;
import org.gardavan.sengee.domain.core.GeeProcessGraphMemento;
import org.gardavan.sengee.domain.core.GeeProcessJob;
import org.gardavan.sengee.domain.core.GeeProcessTask;
import org.gardavan.sengee.domain.svc.GeeDocument;
import org.gardavan.sengee.domain.svc.GeeFeatureState;
import org.gardavan.sengee.domain.svc.GeeVariable;
import org.gardavan.sengee.ec.EventCenter;
import org.gardavan.sengee.ec.EventListener;
import org.gardavan.sengee.engine.ProcessEngine;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.geer.GeerResult;
import org.gardavan.sengee.geer.ProcessGraphPayload;
import org.gardavan.sengee.geer.Trackable;
import org.gardavan.sengee.helper.ProcessGraphHelper;
import org.gardavan.sengee.helper.ProcessJobHelper;
import org.gardavan.sengee.helper.ProcessReferenceHelper;
import org.gardavan.sengee.helper.VariableHelper;
import org.gardavan.sengee.io.IOAction;
import org.gardavan.sengee.op.OperatorTracker;
import org.gardavan.sengee.op.PortTracker;
import org.gardavan.sengee.repository.DocumentRepository;
import org.gardavan.sengee.repository.FeatureStateRepository;
import org.gardavan.sengee.repository.IOActionRepository;
import org.gardavan.sengee.repository.OperatorTrackerRepository;
import org.gardavan.sengee.repository.PortTrackerRepository;
import org.gardavan.sengee.repository.ProcessGraphMementoRepository;
import org.gardavan.sengee.repository.ProcessJobRepository;
import org.gardavan.sengee.repository.ProcessTaskRepository;
import org.gardavan.sengee.repository.VariableRepository;
import org.gardavan.sengee.service.ComputionClusterService;
import org.gardavan.sengee.service.ProcessRunningService;
import org.gardavan.sengee.state.FeatureState;
import org.gardavan.sengee.util.ProcessGraphEncryptor;
import org.gardavan.sengee.util.SengeeI18nFormater;
import org.gardavan.sengee.variable.VariableType;
import org.gardavan.util.bizo.UUIDUtils;
import org.gardavan.util.io.ZipUtils;
import org.gardavan.util.xml.XmlAccessException;
import org.gardavan.wangee.conf.WangeeConfiguration;
import org.gardavan.wangee.core.WangeeDispatcher;
import org.gardavan.wangee.event.GeeJobEvent;
import org.gardavan.wangee.event.GeeTaskEvent;
import org.gardavan.wangee.event.WangeeEventListener;
import org.gardavan.wangee.exception.WangeeException;
import org.gardavan.wangee.exception.WangeeRuntimeException;
import org.gardavan.wangee.job.GeeJob;
import org.gardavan.wangee.job.GeeTask;
import org.gardavan.wangee.job.GeeTaskBuildable;
import org.gardavan.wangee.job.GeneralGeeJob;
import org.gardavan.wangee.job.GeneralGeeTask;
import org.gardavan.wangee.job.RunningState;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring wraps every public method in a transaction that rolls back on any Throwable, checked
 * exceptions included. Calls the inner builder makes through WangeeJobDispatcher.this go straight
 * to the object, not the proxy, so they run inside the caller's transaction.
 */
@Component
@Transactional(rollbackFor = Throwable.class)
public class WangeeJobDispatcher implements JobDispatcher, ProcessRunningService {

    private static Logger logger = LoggerFactory.getLogger(WangeeJobDispatcher.class.getName());

    /**
     * Keyed by computation framework name. toExecutionGraph uses the matching translator, or
     * ExecutionGraphUtils.getExecutionScopeGraph when no entry exists. getGraphTranslatorMap hands
     * out this live map, so translators can be added after construction.
     */
    protected Map<String, ExecutionGraphTranslator> graphTranslatorMap = new HashMap<>();

    @Autowired
    protected ProcessGraphMementoRepository processGraphMementoRepository;
    @Autowired
    protected ProcessJobRepository processJobRepository;
    @Autowired
    protected ProcessTaskRepository processTaskRepository;
    @Autowired
    protected VariableRepository variableRepository;
    @Autowired
    protected IOActionRepository ioActionRepository;
    @Autowired
    protected OperatorTrackerRepository operatorTrackerRepository;
    @Autowired
    protected PortTrackerRepository portTrackerRepository;
    @Autowired
    protected FeatureStateRepository featureStateRepository;
    @Autowired
    protected DocumentRepository documentRepository;
    /**
     * Resolves operators for the builder: environment dependencies, library dependencies and the
     * replacement of operator names by class names.
     */
    @Autowired
    protected OperatorWicketImpl operatorWicket;
    @Autowired
    protected WangeeConfiguration wangeeConfiguration;
    @Autowired
    protected ComputionClusterService computionClusterService;
    @Autowired
    protected EventCenter eventCenter;
    /**
     * Finds a running engine's service by the engine id that taskEngineCache holds. stopTask and
     * getTaskOperatorTracker use it.
     */
    @Autowired
    protected MortenJpaNodeManager mortenJpaNodeManager;

    /**
     * Null until start() and again after stop(). Every dispatch and stop method that uses it first
     * checks for null and throws IllegalStateException.
     */
    protected WangeeDispatcher wangeeDispatcher;

    /**
     * Both listener lists are guarded by synchronizing on the list itself, both when adding or
     * removing and while iterating to notify.
     */
    protected List<ProcessTaskListener> processTaskListeners;
    protected List<ProcessOperatorListener> processOperatorListeners;

    /**
     * Forwards event center events to wangeeDispatcher.onTrigger. It is registered only while the
     * dispatcher exists, because onEvent dereferences that field without a check.
     */
    protected WangeeTriggerEventListener wangeeTriggerEventListener;

    /**
     * Holds the in-memory GeeTask of each synchronously dispatched task. The entry is put before
     * dispatch, gets its start time in notifyProcessStarted, and is removed on a dispatch failure
     * or in notifyProcessFinished. The scheduled dispatchJob path never fills it.
     */
    protected Map<String, GeeTask> taskCache;

    /**
     * Maps a task id to its engine's service name. The entry is added in notifyProcessStarted and
     * removed in notifyProcessFinished, so an engine can be reached only between those two
     * callbacks.
     */
    protected Map<String, String> taskEngineCache;

    @Value("${showExecutionGraph:false}")
    protected boolean showExecutionGraph = false;

    /**
     * The collections and the default oyez translator are created before the configuration is
     * validated. A null configuration throws NullPointerException with the given message, before
     * the field is assigned.
     */
    public WangeeJobDispatcher(WangeeConfiguration wangeeConfiguration)
            throws WangeeException {
        this.graphTranslatorMap.put(ComputionFramework.oyez.name(), new CommonExecutionGraphTranslator());
        this.processTaskListeners = new LinkedList<>();
        this.processOperatorListeners = new LinkedList<>();
        this.wangeeTriggerEventListener = new WangeeTriggerEventListener();
        this.taskCache = new ConcurrentHashMap<>();
        this.taskEngineCache = new ConcurrentHashMap<>();
        this.showExecutionGraph = false;
        Validate.notNull(wangeeConfiguration, "wangeeConfiguration is null!");
        this.wangeeConfiguration = wangeeConfiguration;
    }

    @Override
    public synchronized void start() throws DydkException {
        if (wangeeDispatcher == null) {
            wangeeDispatcher = new WangeeDispatcher(wangeeConfiguration);
            wangeeDispatcher.setWangeeEventListener(new WangeeDispatcherListener());
            wangeeDispatcher.start();
            this.eventCenter.addEventListener(wangeeTriggerEventListener);
        }
    }

    @Override
    public void dispatchJob(GeeProcessJob job) {
        dispatchJob(job, null);
    }

    @Override
    public void dispatchJob(GeeProcessJob job, Map<String, Object> jobRunningContext) {
        if (wangeeDispatcher == null) {
            throw new IllegalStateException("Dispatcher has not started!");
        }
        // Immediate and interaction jobs return silently without dispatch. Interaction jobs go
        // through dispatchInteractionJob instead.
        if (job.getTriggerType() == JobTriggerType.IMMEDIATE || job.getTriggerType() == JobTriggerType.INTERACTION) {
            return;
        }
        // This must come before the builder is constructed, because the builder copies the debug
        // flag in its constructor. Scheduled runs therefore always translate the graph fully,
        // whatever the breakpoint flag says.
        job.setDebugMode(false);
        // The builder is handed to the job helper rather than run here. The task row and graph are
        // produced only when buildTasks is called on it.
        GeneralGeeJob generalGeeJob = ProcessJobHelper.processJob2GeeJob(job,
                new ProcessJobTaskBuilder(job, jobRunningContext),
                this.eventCenter);
        wangeeDispatcher.dispatchJob(generalGeeJob);
    }

    /**
     * 获取流程图快照
     *
     * @param processJob
     * @return
     */
    protected GeeProcessGraphMemento getProcessGraphMemento(GeeProcessJob processJob) {
        // The memento id is derived from the job. A missing memento throws SengeeRuntimeException
        // with an i18n message naming that id, instead of returning null.
        String mementoId = ProcessJobHelper.getGraphMementoId(processJob);
        GeeProcessGraphMemento memento = this.processGraphMementoRepository.findById(mementoId).orElse(null);
        if (memento == null) {
            throw new SengeeRuntimeException(SengeeI18nFormater.format("00000101.msg", mementoId));
        }
        return memento;
    }

    /**
     * 装载流程图
     *
     * @param encrypt
     * @param graphXml
     * @return
     */
    protected FlowNodeMetadata loadFlowNodeMetadata(boolean encrypt, String graphXml) {
        // Encrypted graph XML is decrypted before parsing; an XML parse error is rethrown
        // unchecked.
        if (encrypt) {
            graphXml = ProcessGraphEncryptor.decrypt(graphXml);
        }
        try {
            return FlowMetadataUtils.loadFlowNodeMetadataFromString(graphXml);
        } catch (XmlAccessException e) {
            throw new SengeeRuntimeException(e.getMessage(), e);
        }
    }


    /**
     * A null graph serializes to null rather than throwing, so callers can pass a possibly absent
     * result.
     */
    protected String translateMetadata2String(FlowNodeMetadata flowNodeMetadata) {
        try {
            if(flowNodeMetadata==null){
                return null;
            }
            return FlowMetadataUtils.translate2String(flowNodeMetadata);
        } catch (XmlAccessException e) {
            throw new SengeeRuntimeException(e.getMessage(), e);
        }
    }
    /**
     * 创建流程执行图
     *
     * @param processJob        作业
     * @param flowNodeMetadata  流程图对象
     * @param placeholderVars   占位符值
     * @param parameterVars     参数变量
     * @param debugMode
     * @param breakpointSupport
     * @return
     */
    protected FlowNodeMetadata buildExecutionGraph(GeeProcessJob processJob, FlowNodeMetadata flowNodeMetadata,
                                              Map<String, Object> placeholderVars, Set<? extends GeeVariable> parameterVars,
                                              boolean debugMode, boolean breakpointSupport) {
        // Placeholders are replaced in the serialized XML text. Only when parameter variables
        // exist is the text reparsed, so parameters can be replaced on the object model, and then
        // serialized again. The string finally goes to toExecutionGraph. For example, with an
        // empty parameter set the placeholder-substituted XML is translated directly.
        // parameterVars must not be null, because size() is called on it.
        String graphXml = null;
        try {
            graphXml = FlowMetadataUtils.flowNodeMetadata2String(flowNodeMetadata);
            graphXml = ProcessGraphHelper.replacePlaceholders(graphXml, placeholderVars);
            if (parameterVars.size() > 0) {
                flowNodeMetadata = FlowMetadataUtils.loadFlowNodeMetadataFromString(graphXml);
                ProcessGraphHelper.replaceParameters(flowNodeMetadata, parameterVars);
                graphXml = FlowMetadataUtils.flowNodeMetadata2String(flowNodeMetadata);
            }
            // The translator is chosen by the job's framework name, which ties this step to the
            // keys of graphTranslatorMap.
            flowNodeMetadata = toExecutionGraph(processJob.getComputionFramework().name(), graphXml, debugMode, breakpointSupport);
            // When the property is on, the translated graph is serialized once more and logged
            // with the job id.
            if (showExecutionGraph) {
                graphXml = FlowMetadataUtils.flowNodeMetadata2String(flowNodeMetadata);
                logger.info("\nProcess graph,jobId: {}, xml:\n{}", processJob.getId(), graphXml);
            }

        } catch (XmlAccessException e) {
            throw new SengeeRuntimeException(e.getMessage(), e);
        }
        return flowNodeMetadata;
    }

    /**
     * 创建执行图
     *
     * @param computionFramework 计算框架
     * @param graphXml           流程图
     * @param debugMode
     * @param breakpointSupport
     * @return
     */
    protected FlowNodeMetadata toExecutionGraph(String computionFramework, String graphXml, boolean debugMode, boolean breakpointSupport) {
        try {
            // In debug mode with breakpoint support, the graph is returned only parsed: no
            // translator runs and orphans are kept.
            if (debugMode && breakpointSupport) {
                return FlowMetadataUtils.loadFlowNodeMetadataFromString(graphXml);
            }
            ExecutionGraphTranslator translator = this.graphTranslatorMap.get(computionFramework);
            if (translator == null) {
                return ExecutionGraphUtils.getExecutionScopeGraph(graphXml);
            }
            FlowNodeMetadata flowNodeMetadata=FlowMetadataUtils.loadFlowNodeMetadataFromString(graphXml);
            // Orphan nodes are removed before translation, so the translator only sees connected
            // operators.
            FlowMetadataUtils.removeOrphans(flowNodeMetadata);
            flowNodeMetadata = translator.trans2ExecutionGraph(flowNodeMetadata);
            return flowNodeMetadata;
        } catch (XmlAccessException e) {
            throw new SengeeRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * 替换子流程算子成子流程图
     *
     * @param flowNodeMetadata
     * @param operatorNames
     */
    public void replaceProcessReferenceOperators(FlowNodeMetadata flowNodeMetadata, List<String> operatorNames) {
        // Each matching reference operator is replaced in place by its memento's graph and
        // variables, so the caller's flowNodeMetadata is mutated. A missing memento throws with an
        // i18n message naming its id.
        List<FlowNodeMetadata> referenceOperators = ProcessReferenceHelper.findProcessReferenceOperators(flowNodeMetadata, operatorNames);
        for (FlowNodeMetadata referenceOperator : referenceOperators) {
            String mementoId = ProcessReferenceHelper.getProcessMementoId(referenceOperator);
            GeeProcessGraphMemento memento = this.processGraphMementoRepository.findById(mementoId).orElse(null);
            if (memento == null) {
                throw new SengeeRuntimeException(SengeeI18nFormater.format("00000101.msg", mementoId));
            }
            try {
                ProcessReferenceHelper.replaceReference2Process(referenceOperator, memento.getGraphXml(),
                        memento.getVariables(), true);
            } catch (XmlAccessException e) {
                throw new SengeeRuntimeException(e.getMessage(), e);
            }
        }
    }


    /**
     * 替换流程重用（线上）算子成流程重用（运行态）算子
     * @param flowNodeMetadata
     * @return
     */
    public FlowNodeMetadata replaceReferenceExecutionOperators(FlowNodeMetadata flowNodeMetadata) {
        // Only operators named ReferenceExecution are replaced, using just the memento's graph
        // XML. The method returns null when there are none, which the builder reads as having no
        // alternate graph. Otherwise it returns the same mutated object.
        List<FlowNodeMetadata> referenceOperators = ProcessReferenceHelper.findProcessReferenceOperators(flowNodeMetadata, Arrays.asList("ReferenceExecution"));
        if(referenceOperators.isEmpty()){
            return null;
        }
        for (FlowNodeMetadata referenceOperator : referenceOperators) {
            String mementoId = ProcessReferenceHelper.getProcessMementoId(referenceOperator);
            GeeProcessGraphMemento memento = this.processGraphMementoRepository.findById(mementoId).orElse(null);
            if (memento == null) {
                throw new SengeeRuntimeException(SengeeI18nFormater.format("00000101.msg", mementoId));
            }
            try {
               ProcessReferenceHelper.replaceReferenceExecution2Process(referenceOperator, memento.getGraphXml());
            } catch (XmlAccessException e) {
                throw new SengeeRuntimeException(e.getMessage(), e);
            }
        }
        return flowNodeMetadata;
    }

    @Override
    public void stopJob(String jobId) {
        if (wangeeDispatcher == null) {
            throw new IllegalStateException("Dispatcher has not started!");
        }
        this.wangeeDispatcher.stopJob(jobId, false, false);
    }

    @Override
    public void stopTask(String taskId) {
        // A task with no recorded engine (not started, or already finished) is ignored. The engine
        // service is looked up by name, and a null service is also ignored.
        String taskEngineId = taskEngineCache.get(taskId);
        if (taskEngineId != null) {
            try {
                Object service = mortenJpaNodeManager.lookupNamedService(taskEngineId);
                if (service != null) {
                    // Debuggable is tested first, so a service implementing both interfaces is
                    // stopped through Debuggable. A service of any other type throws
                    // SengeeRuntimeException.
                    if(service instanceof Debuggable) {
                        Debuggable debuggable = (Debuggable) service;
                        debuggable.stop();
                    }else if(service instanceof ProcessEngine){
                        ProcessEngine processEngine = (ProcessEngine) service;
                        processEngine.stop();
                    }else{
                        throw new SengeeRuntimeException(String.format("Invalid service type '%s'!", service.getClass().getName()));
                    }
                }
            } catch (MortenServiceException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void dispatchInteractionJob(GeeProcessJob processJob, Map<String, Object> jobRunningContext) {
        if (wangeeDispatcher == null) {
            throw new IllegalStateException("Dispatcher has not started!");
        }
        // Only interaction jobs are accepted; scheduled jobs use dispatchJob.
        if (processJob.getTriggerType() != JobTriggerType.INTERACTION) {
            throw new IllegalArgumentException(String.format("The process job type is not 'interaction'!",
                    processJob.getGraphType()));
        }
        ProcessJobTaskBuilder jobTaskBuilder = new ProcessJobTaskBuilder(processJob, jobRunningContext);
        // The builder always returns a one-element list, so taking the first entry is the whole
        // task.
        List<GeeTask> geeTasks = jobTaskBuilder.buildTasks(new HashMap<>());

        GeeTask geeTask = geeTasks.get(0);
        boolean reserved = false;
        // The job's trigger string is parsed as a conflict policy. An unknown value throws
        // IllegalArgumentException; only RESERVED sets the reserved flag.
        DispatchConflictionPolicy dispatchConflictionPolicy = DispatchConflictionPolicy.valueOf(processJob.getTrigger());
        if(dispatchConflictionPolicy == DispatchConflictionPolicy.RESERVED){
            reserved = true;
        }
        // The task is cached before dispatch so engine callbacks during the synchronous call find
        // it and set its start time.
        this.taskCache.put(geeTask.getTaskId(), geeTask);
        try {
            // A dispatch failure is not rethrown. The failure is recorded, the cache entry is
            // dropped, and the method returns. An interaction program task has no row, so nothing
            // is recorded for it.
            this.wangeeDispatcher.syncDispatchTask(geeTask,processJob.getParallels(),reserved);
        } catch (Throwable t) {
            syncTaskFailureState(geeTask, t.getMessage());
            this.taskCache.remove(geeTask.getTaskId());
            return;
        }

        // After a successful dispatch, the start time that notifyProcessStarted placed on the
        // cached task is written to the row.
        syncTaskRunningState(geeTask);
    }

    @Override
    public String syncDispatchJob(GeeProcessJob processJob) {
        return syncDispatchJob(processJob, null);
    }

    @Override
    public String syncDispatchJob(GeeProcessJob processJob, Map<String, Object> jobRunningContext) {
        if (wangeeDispatcher == null) {
            throw new IllegalStateException("Dispatcher has not started!");
        }
        // JOBCTRL graphs are rejected here, before any task is built or stored.
        if (processJob.getGraphType().equals(ProcessType.JOBCTRL)) {
            throw new IllegalArgumentException(String.format("The graph type '%s' doesn't support debug!",
                    processJob.getGraphType()));
        }
        ProcessJobTaskBuilder jobTaskBuilder = new ProcessJobTaskBuilder(processJob, jobRunningContext);
        List<GeeTask> geeTasks = jobTaskBuilder.buildTasks(new HashMap());

        GeeTask geeTask = geeTasks.get(0);
        this.taskCache.put(geeTask.getTaskId(), geeTask);
        try {
            // The plain overload is used: no parallelism value or reserved flag, unlike
            // dispatchInteractionJob.
            this.wangeeDispatcher.syncDispatchTask(geeTask);
        } catch (Throwable t) {
            syncTaskFailureState(geeTask, t.getMessage());
            this.taskCache.remove(geeTask.getTaskId());
            // Callers get null on a dispatch failure and the task id on success, and they must
            // check for null.
            return null;
        }

        syncTaskRunningState(geeTask);
        return geeTask.getTaskId();
    }

    protected void syncTaskFailureState(GeeTask geeTask, String errorMessage) {
        // an interaction task of a program has no stored row
        GeeProcessTask processTask = this.processTaskRepository.findById(geeTask.getTaskId()).orElse(null);
        if (processTask == null) {
            return;
        }
        processTask.setRunEndTime(new Date());
        processTask.setState(RunningState.FAILURE);
        processTask.setErrorMessage(errorMessage);
        this.processTaskRepository.saveAndFlush(processTask);
    }

    protected void syncTaskRunningState(GeeTask geeTask) {
        // The task must be a GeneralGeeTask, or the cast throws. The row is updated only if
        // notifyProcessStarted set a start time and the row has none yet, so an earlier value is
        // never overwritten.
        GeneralGeeTask generalGeeTask = (GeneralGeeTask) geeTask;
        Date startTime = generalGeeTask.getStartTime();
        if (startTime != null) {
            GeeProcessTask processTask = this.processTaskRepository.findById(geeTask.getTaskId()).orElse(null);
            if (processTask != null && processTask.getRunStartTime() == null) {
                processTask.setRunStartTime(startTime);
                processTask.setState(RunningState.RUNNING);
                this.processTaskRepository.saveAndFlush(processTask);
            }
        }
    }

    @Override
    public synchronized void stop() throws DydkException {
        // The trigger listener is removed before the dispatcher stops, so no trigger reaches a
        // stopping or null dispatcher. Clearing the field lets start() create a new one.
        if (wangeeDispatcher != null) {
            this.eventCenter.removeEventListener(wangeeTriggerEventListener);
            this.wangeeDispatcher.stop();
            this.wangeeDispatcher = null;
        }
    }

    /**
     * An unknown task id is ignored. Any failure is rethrown as WangeeRuntimeException whose
     * message is the full stack trace text.
     */
    public void notifyTrackUrl(String taskId, String trackUrl) {
        try {
            GeeProcessTask geeProcessTask = this.processTaskRepository.findById(taskId).orElse(null);
            if (geeProcessTask == null) {
                return;
            }
            geeProcessTask.setTrackUrl(trackUrl);
            this.processTaskRepository.saveAndFlush(geeProcessTask);
        } catch (Throwable t) {
            throw new WangeeRuntimeException(ExceptionUtils.stackTrace2String(t));
        }
    }

    /**
     * The engine id is recorded first, so stopTask and tracker lookup work even if the rest fails.
     */
    public void notifyProcessStarted(String processJobId, String taskId, String engineId, boolean trackable, boolean debuggable) {
        this.taskEngineCache.put(taskId, engineId);
        logger.info("=====before notify process started...{}",taskId);
        // A cached task came from synchronous dispatch and only gets an in-memory start time,
        // which syncTaskRunningState or notifyProcessFinished later persist. Otherwise the stored
        // row is set to RUNNING now. A missing row returns early and skips the listeners.
        GeneralGeeTask geeTask = (GeneralGeeTask) this.taskCache.get(taskId);
        if (geeTask == null) {
            try {
                GeeProcessTask geeProcessTask = this.processTaskRepository.findById(taskId).orElse(null);
                if (geeProcessTask == null) {
                    return;
                }

                geeProcessTask.setRunStartTime(new Date());
                geeProcessTask.setState(RunningState.RUNNING);
                this.processTaskRepository.saveAndFlush(geeProcessTask);

            } catch (Throwable t) {
                throw new WangeeRuntimeException(ExceptionUtils.stackTrace2String(t));
            }
        } else {
            geeTask.setStartTime(new Date());
        }
        // A listener that throws is logged and skipped, so one bad listener neither stops the
        // others nor fails the callback.
        synchronized (this.processTaskListeners) {
            if (this.processTaskListeners.size() != 0) {
                for (ProcessTaskListener listener : this.processTaskListeners) {
                    try {
                        listener.onTaskStarted(processJobId, taskId, engineId, trackable, debuggable);
                    } catch (Throwable t) {
                        logger.info(t.getMessage(), t);
                    }
                }
            }
        }
        logger.info("=====after notify process started...{}",taskId);
    }

    public void notifyIOFinished(IOAction ioAction) {
        logger.info("=====before notify io finished started...{}",ioAction.getOperatorName());
        // The resource space is copied from the job's group only when the job still exists. The IO
        // action is saved either way.
        GeeIOAction geeIOAction = ProcessJobHelper.buildGeeIOAction(ioAction);
        GeeProcessJob geeProcessJob=(GeeProcessJob)this.processJobRepository.findById(ioAction.getProcessJobId()).orElse(null);
        if(geeProcessJob!=null){
            geeIOAction.setResourceSpace(geeProcessJob.getGroup().getResourceSpace());
        }
        ioActionRepository.saveAndFlush(geeIOAction);
        logger.info("=====after notify io finished started...{}",ioAction.getOperatorName());
    }

    public void notifyOperatorFinished(OperatorTracker operatorTracker) {
        logger.info("=====before notify operator finished...{}",operatorTracker.getOperatorAlias());
        // The operator tracker is saved first, because each port tracker links to the saved entity
        // and each feature state needs its generated id. Any failure is rethrown with the stack
        // trace as the message.
        GeeOperatorTracker geeOperatorTracker = new GeeOperatorTracker(operatorTracker);
        try {
            geeOperatorTracker = (GeeOperatorTracker) this.operatorTrackerRepository.saveAndFlush(geeOperatorTracker);
            for (PortTracker portTracker : operatorTracker.getPortTrackers()) {
                GeePortTracker geePortTracker = new GeePortTracker(portTracker);
                geePortTracker.setOperatorTracker(geeOperatorTracker);
                geePortTracker.setProcessTaskId(operatorTracker.getTaskId());
                this.portTrackerRepository.saveAndFlush(geePortTracker);
            }

            for (FeatureState featureState : operatorTracker.getFeatureStates()) {
                GeeFeatureState geeFeatureState = new GeeFeatureState(geeOperatorTracker.getId(), featureState);
                this.featureStateRepository.saveAndFlush(geeFeatureState);
            }
        } catch (Throwable t) {
            throw new WangeeRuntimeException(ExceptionUtils.stackTrace2String(t));
        }

        synchronized (this.processOperatorListeners) {
            if (this.processOperatorListeners.size() != 0) {
                // The task row is looked up only when listeners exist. If it is missing, the
                // method returns without notifying anyone and without the closing log line.
                GeeProcessTask processTask = this.processTaskRepository.findById(geeOperatorTracker.getProcessTaskId()).orElse(null);
                if (processTask == null) {
                    return;
                }
                for (ProcessOperatorListener listener : this.processOperatorListeners) {
                    try {
                        listener.onOperatorFinished(processTask.getProcessJob().getId(),
                                processTask.getId(),
                                geeOperatorTracker.getId());
                    } catch (Throwable t) {
                        logger.info(t.getMessage(), t);
                    }
                }
            }
        }
        logger.info("=====after notify operator finished...{}",operatorTracker.getOperatorAlias());
    }

    public void notifyProcessResult(String taskId, String resPort, byte[] bytes) {
        logger.info("=====before notify process result...{}",resPort);
        try {
            // The zipped bytes must unzip to a byte array, or the cast fails. The data is stored
            // as a document owned by the task, named after the result port, with related type
            // result.
            GeeDocument geeDocument = new GeeDocument();
            geeDocument.setOwnerId(taskId);
            geeDocument.setName(resPort);
            byte[] data = (byte[]) ZipUtils.unzipObject(bytes);
            geeDocument.setData(data);
            geeDocument.setRelatedType("result");
            this.documentRepository.saveAndFlush(geeDocument);
        } catch (Throwable t) {
            throw new WangeeRuntimeException(ExceptionUtils.stackTrace2String(t));
        }
        logger.info("=====after notify process result...{}",resPort);
    }

    public void notifyProcessFinished(GeerResult geerResult) {
        logger.info("=====before notify process finished...{}",geerResult.getTaskId());
        // The engine mapping is removed first, so stopTask becomes a no-op for this task from now
        // on. A missing row also drops the cached task and returns without notifying listeners.
        this.taskEngineCache.remove(geerResult.getTaskId());
        GeeProcessTask geeProcessTask;
        try {
            geeProcessTask = this.processTaskRepository.findById(geerResult.getTaskId()).orElse(null);
            if (geeProcessTask == null) {
                this.taskCache.remove(geerResult.getTaskId());
                return;
            }

            // The cached task is removed whether or not it is used. Its start time fills the row
            // only if no start time was ever written. For example, a synchronous task that ends
            // before syncTaskRunningState runs still gets its start time here.
            GeneralGeeTask geeTask = (GeneralGeeTask) this.taskCache.remove(geerResult.getTaskId());
            if (geeTask != null) {
                if (geeProcessTask.getRunStartTime() == null) {
                    geeProcessTask.setRunStartTime(geeTask.getStartTime());
                }
            }
            geeProcessTask.setRunEndTime(geerResult.getEndTime());
            geeProcessTask.setState(geerResult.getRunningState());
            geeProcessTask.setErrorMessage(geerResult.getErrorMessage());
            this.processTaskRepository.saveAndFlush(geeProcessTask);

            // The engine log is stored as a separate document whose owner and name are both the
            // task id, with related type log.
            GeeDocument geeDocument = new GeeDocument();
            geeDocument.setOwnerId(geeProcessTask.getId());
            geeDocument.setName(geeProcessTask.getId());
            geeDocument.setData(geerResult.getLog());
            geeDocument.setRelatedType("log");
            this.documentRepository.saveAndFlush(geeDocument);
        } catch (Throwable t) {
            throw new WangeeRuntimeException(ExceptionUtils.stackTrace2String(t));
        }

        synchronized (this.processTaskListeners) {
            if (this.processTaskListeners.size() != 0) {
                for (ProcessTaskListener listener : this.processTaskListeners) {
                    try {
                        // Listeners get the job id from the stored row, but the task id, state and
                        // error from the engine's result.
                        listener.onTaskStopped(geeProcessTask.getProcessJob().getId(),
                                geerResult.getTaskId(),
                                geerResult.getRunningState(),
                                geerResult.getErrorMessage());
                    } catch (Throwable t) {
                        logger.info(t.getMessage(), t);
                    }
                }
            }
        }
        logger.info("=====after notify process finished...{}",geerResult.getTaskId());
    }

    @Override
    public void addProcessTaskListener(ProcessTaskListener processTaskListener) {
        synchronized (this.processTaskListeners) {
            // LinkedList allows duplicates. A listener added twice is notified twice, and each
            // remove call drops only one occurrence.
            this.processTaskListeners.add(processTaskListener);
        }
    }

    @Override
    public void removeProcessTaskListener(ProcessTaskListener processTaskListener) {
        synchronized (this.processTaskListeners) {
            this.processTaskListeners.remove(processTaskListener);
        }
    }

    @Override
    public void addProcessOperatorListener(ProcessOperatorListener processOperatorListener) {
        synchronized (this.processOperatorListeners) {
            this.processOperatorListeners.add(processOperatorListener);
        }
    }

    @Override
    public void removeProcessOperatorListener(ProcessOperatorListener processOperatorListener) {
        synchronized (this.processOperatorListeners) {
            this.processOperatorListeners.remove(processOperatorListener);
        }
    }

    @Override
    public OperatorTracker getTaskOperatorTracker(String taskId, String operatorId) {
        // Returns null when no engine is recorded or the service is missing. The service must
        // implement Trackable, or the cast throws ClassCastException.
        String taskEngineId = taskEngineCache.get(taskId);
        if (taskEngineId != null) {
            try {
                Trackable trackable = (Trackable) mortenJpaNodeManager.lookupNamedService(taskEngineId);
                if (trackable == null) {
                    return null;
                }
                OperatorTracker operatorTracker = trackable.getOperatorTrackerById(operatorId);
                return operatorTracker;
            } catch (MortenServiceException e) {
                throw new RuntimeException(e);
            }
        }
        return null;
    }

    public Map<String, ExecutionGraphTranslator> getGraphTranslatorMap() {
        return graphTranslatorMap;
    }

    /**
     * Job events are only logged. Task events are logged, and only those carrying an error message
     * are also sent to the task listeners as stopped.
     */
    protected class WangeeDispatcherListener implements WangeeEventListener {
        public void onEvent(GeeJobEvent geeJobEvent) {
            GeeJob geeJob = geeJobEvent.getGeeJob();
            logger.info(String.format("JobId:%s; Name:%s; Type:%s; State:%s; Error:%s",
                    geeJob.getJobId(), geeJob.getJobName(), geeJob.getJobType(), geeJobEvent.getRunningState().name(),
                    geeJobEvent.getErrorMessage()));
        }

        public void onEvent(GeeTaskEvent geeTaskEvent) {
            GeeTask geeTask = geeTaskEvent.getGeeTask();
            if (geeTaskEvent.getErrorMessage() != null) {
                synchronized (processTaskListeners) {
                    if (processTaskListeners.size() != 0) {
                        for (ProcessTaskListener listener : processTaskListeners) {
                            try {
                                listener.onTaskStopped(geeTask.getJobId(),
                                        geeTask.getTaskId(),
                                        geeTaskEvent.getRunningState(),
                                        geeTaskEvent.getErrorMessage());
                            } catch (Throwable t) {
                                logger.info(t.getMessage(), t);
                            }
                        }
                    }
                }
            }
            logger.info(String.format("TaskId:%s; JobId:%s; Type:%s; State:%s; Error:%s",
                    geeTask.getTaskId(), geeTask.getJobId(), geeTask.getJobType(), geeTaskEvent.getRunningState().name(),
                    geeTaskEvent.getErrorMessage()));
        }
    }

    protected class WangeeTriggerEventListener implements EventListener {

        @Override
        public void onEvent(Map<String, Object> event) {
            wangeeDispatcher.onTrigger(event);
        }
    }

    /**
     * The builder copies the job's flags and context when it is created. buildTasks then adds to
     * jobRunningContext and dispatchProps, so each dispatch constructs its own builder.
     */
    protected class ProcessJobTaskBuilder implements GeeTaskBuildable {
        protected GeeProcessJob processJob;
        /**
         * Stays true when the graph has no DevLang. Any DevLang other than SenFlow switches to
         * program mode.
         */
        protected boolean graphMode = true;
        /**
         * The caller's context is copied, so merging dispatcher context later never changes the
         * caller's map.
         */
        protected Map<String, Object> jobRunningContext = new HashMap<>();
        protected Map<String, String[]> dispatchProps = new HashMap<>();
        protected Map<String, String> runningProps = new HashMap<>();
        protected boolean debugMode;
        protected boolean breakpointSupported;

        public ProcessJobTaskBuilder(GeeProcessJob processJob, Map<String, Object> jobRunningContext) {
            this.processJob = processJob;
            if (processJob.getProcessGraph().getDevLang() != null) {
                graphMode = processJob.getProcessGraph().getDevLang().equals(DevLang.SenFlow);
            }
            if (jobRunningContext != null) {
                this.jobRunningContext.putAll(jobRunningContext);
            }

            this.debugMode = processJob.isDebugMode();
            this.breakpointSupported = processJob.isBreakpointSupported();

            // Without a schedule profile, dispatchProps and runningProps stay empty maps.
            if (processJob.getJobScheduleProfile() != null) {
                buildJobScheduleProps();
            }

            // This runs after the schedule props are built, because buildJobScheduleProps replaces
            // runningProps. The resource space entry is added on top of the cluster's running
            // props.
            if(processJob.getProcessGraph().getGroup().getResourceSpace()!=null){
                this.runningProps.put("ctx.resourceSpace",processJob.getProcessGraph().getGroup().getResourceSpace());
            }
        }

        protected void buildJobScheduleProps() {
            // The cluster descriptor may be null, and both parse methods then return empty maps.
            // When a resource quota is found, clusterUrl is added from its cluster's service
            // address.
            ComputionClusterDescriptor computionClusterDescriptor = computionClusterService.getComputionClusterDescriptor(processJob.getComputionFramework());
            this.dispatchProps = parseDispatchProps(computionClusterDescriptor);
            Map<String, String> runningProps = parseRunningProps(computionClusterDescriptor);

            // 设置资源参数
            ResourceQuotaDescriptor rqd = getResourceQuotaDescriptor(processJob.getId(), processJob.getJobScheduleProfile());
            if (rqd != null) {
                runningProps.put("clusterUrl", rqd.getResourceCluster().getServiceAddress());
            }
            this.runningProps = runningProps;
        }

        /**
         * The profile's XML is parsed before the descriptor check, so malformed XML throws even
         * when no descriptor exists.
         */
        private Map<String, String[]> parseDispatchProps(ComputionClusterDescriptor computionClusterDescriptor) {
            GroupParameter groupParameter;
            try {
                groupParameter = ParameterUtils.fromXmlString2Group(processJob.getJobScheduleProfile().getDispatchProps());
            } catch (XmlAccessException e) {
                throw new SengeeRuntimeException(e);
            }
            if (computionClusterDescriptor != null) {
                return computionClusterDescriptor.translate2DispatchProps(groupParameter);
            }
            return new HashMap<>();
        }

        private Map<String, String> parseRunningProps(ComputionClusterDescriptor computionClusterDescriptor) {
            GroupParameter groupParameter;
            try {
                groupParameter = ParameterUtils.fromXmlString2Group(processJob.getJobScheduleProfile().getRunningProps());
            } catch (XmlAccessException e) {
                throw new SengeeRuntimeException(e);
            }
            if (computionClusterDescriptor != null) {
                return computionClusterDescriptor.translate2RunningProps(groupParameter);
            }
            return new HashMap<>();
        }


        /**
         * The primary resource is preferred when present and its cluster passes isAvailable, then
         * the secondary one. Null means no clusterUrl is set.
         */
        protected ResourceQuotaDescriptor getResourceQuotaDescriptor(String jobId, JobScheduleProfile jobScheduleProfile) {
            if (jobScheduleProfile.getComputionResource() != null &&
                    isAvailable(jobScheduleProfile.getComputionResource().getResourceCluster())) {
                return jobScheduleProfile.getComputionResource();
            }
            if (jobScheduleProfile.getSecondaryComputionResource() != null &&
                    isAvailable(jobScheduleProfile.getSecondaryComputionResource().getResourceCluster())) {
                return jobScheduleProfile.getSecondaryComputionResource();
            }
            return null;
        }

        protected boolean isAvailable(ResourceCluster resourceCluster) {
            return true;
        }

        protected Map parseProps(String props) {
            if (props == null || props.isEmpty()) {
                return new HashMap();
            }
            Gson gson = new GsonBuilder().create();
            Map map = gson.fromJson(props, Map.class);
            return map;
        }

        /**
         * A null context becomes an empty map. The dispatch props are copied into the task's tags
         * only after the task is built, so envDeps added during the graph build are included.
         */
        public List<GeeTask> buildTasks(Map<String, Object> dispatcherContext) {
            if (dispatcherContext == null) {
                dispatcherContext = new HashMap<>();
            }
            GeeTask geeTask;
            if (graphMode) {
                geeTask = buildExecutionGraphTask(dispatcherContext);
            } else {
                geeTask = buildProgramTask(dispatcherContext);
            }
            if (this.dispatchProps != null) {
                geeTask.getTags().putAll(this.dispatchProps);
            }

            List<GeeTask> geeTasks = new LinkedList<>();
            geeTasks.add(geeTask);
            return geeTasks;
        }

        protected GeeTask buildExecutionGraphTask(Map<String, Object> dispatcherContext) {
            // The job's variables are loaded by its id. The dispatcher context is merged over the
            // running context before values are resolved, so same-named keys from the dispatcher
            // win.
            Set<GeeVariable> variables = new HashSet(WangeeJobDispatcher.this.variableRepository.getVariablesByOwnerId(processJob.getId()));
            logger.info("=======buildExecutionGraphTask processJobVariables=====: {}", variables.size());
            this.jobRunningContext.putAll(dispatcherContext);

            // Placeholder and manual variables resolve to one value map. That map fills the
            // graph's placeholders and is also stored on the task row. Parameter variables are
            // kept as objects and replaced on the graph model.
            Map<String, Object> placeholderMap = VariableHelper.toValueMap(VariableHelper.getVariables(variables,
                            new VariableType[]{VariableType.PLACEHOLDER, VariableType.MANUAL}),
                    this.jobRunningContext);

            Set<? extends GeeVariable> paramVariables = VariableHelper.getVariables(variables, new VariableType[]{VariableType.PARAMETER});

            // The memento is always loaded, so a missing memento fails even when a sub graph
            // supplies the XML.
            GeeProcessGraphMemento memento = WangeeJobDispatcher.this.getProcessGraphMemento(processJob);

            FlowNodeMetadata flowNodeMetadata;
            // A job's sub graph XML replaces the memento's graph and is decrypted under the same
            // encrypt flag.
            if(processJob.getSubGraph()==null){
                flowNodeMetadata = WangeeJobDispatcher.this.loadFlowNodeMetadata(processJob.getProcessGraph().isEncrypt(), memento.getGraphXml());
            }else{
                flowNodeMetadata = WangeeJobDispatcher.this.loadFlowNodeMetadata(processJob.getProcessGraph().isEncrypt(), processJob.getSubGraph());
            }

            ProcessGraphHelper.stripOffComment(flowNodeMetadata);

            // Referenced processes are inlined before dependencies are collected, so their
            // operators' environment and library dependencies are counted too.
            replaceProcessReferenceOperators(flowNodeMetadata, Arrays.asList("ProcessReference"));

            Set<String> envDeps = ProcessGraphHelper.getOperatorEnvDeps(flowNodeMetadata, operatorWicket, processJob.getComputionFramework().name());
            if (envDeps.size() != 0) {
                this.dispatchProps.put("envDeps", envDeps.toArray(new String[envDeps.size()]));
            }

            // Dependencies come from the inlined graph before placeholder substitution and
            // translation.
            Map<String, Set<String>> dependencies = ProcessGraphHelper.assemblyDependencies(flowNodeMetadata,
                    processJob.getProcessGraph().getComputionFramework().name(), operatorWicket);

            FlowNodeMetadata result = WangeeJobDispatcher.this.buildExecutionGraph(processJob, flowNodeMetadata,
                    placeholderMap, paramVariables, this.debugMode, this.breakpointSupported);

            // This snapshot is taken before replaceOperatorName2Clazz mutates result, so the
            // reparsed copy keeps the operator names that the ReferenceExecution search matches
            // on.
            String tempString = WangeeJobDispatcher.this.translateMetadata2String(result);

            ProcessGraphHelper.replaceOperatorName2Clazz(result, processJob.getComputionFramework().name(), operatorWicket);
            String resultGraph = WangeeJobDispatcher.this.translateMetadata2String(result);

            // Parsing the snapshot gives an independent copy, so replacing reference executions
            // leaves the dispatched graph unchanged.
            FlowNodeMetadata referenceExecution = WangeeJobDispatcher.this.loadFlowNodeMetadata(false,tempString);
            FlowNodeMetadata referenceExecutionResult = WangeeJobDispatcher.this.replaceReferenceExecutionOperators(referenceExecution);
            String referenceExecutionResultGraph=null;
            // With no ReferenceExecution operators the alternate graph stays null, and so does the
            // task row's newGraphXml.
            if(referenceExecutionResult!=null) {
                ProcessGraphHelper.replaceOperatorName2Clazz(referenceExecutionResult, processJob.getComputionFramework().name(), operatorWicket);
                referenceExecutionResultGraph = WangeeJobDispatcher.this.translateMetadata2String(referenceExecutionResult);
            }
            ProcessGraphPayload graphPayload = ProcessJobHelper.buildProcessGraphPayload(processJob, resultGraph,
                    dispatcherContext, dependencies);

            if (this.runningProps != null) {
                graphPayload.getProperties().putAll(this.runningProps);
            }

            // The row stores the placeholder values and the executable graph. It is saved without
            // a flush, and its generated id becomes the task id handed to the dispatcher.
            GeeProcessTask processTask = ProcessJobHelper.buildGeeProcessTask(processJob, placeholderMap, resultGraph);
            processTask.setNewGraphXml(referenceExecutionResultGraph);
            WangeeJobDispatcher.this.processTaskRepository.save(processTask);
            String taskId = processTask.getId();

            GeeTask geeTask = ProcessJobHelper.buildGeeTask(taskId, processJob, graphPayload);

            return geeTask;
        }

        /**
         * Only PARAMETER variables are resolved, against the running context merged with the
         * dispatcher context. The memento supplies the main command, the dependency string and the
         * archive.
         */
        protected GeeTask buildProgramTask(Map<String, Object> dispatcherContext) {
            List<GeeVariable> variables = WangeeJobDispatcher.this.variableRepository.getVariablesByOwnerId(processJob.getId());
            logger.info("=======buildProgramTask processJobVariables=====: {}", variables.size());
            GeeProcessGraphMemento memento = WangeeJobDispatcher.this.getProcessGraphMemento(processJob);

            this.jobRunningContext.putAll(dispatcherContext);
            Map<String, Object> parameterMap = VariableHelper.toValueMap(VariableHelper.getVariables(new HashSet(variables), new VariableType[]{VariableType.PARAMETER}),
                    this.jobRunningContext);
            String mainCommand = buildMainCommand(memento.getMainCommand(), parameterMap, variables);

            String depString = memento.getDependencies();

            // A memento without dependencies yields an empty map instead of null.
            final Map<String, Set<String>> dependencies = depString != null ? ProcessGraphHelper.assemblyProgramDependencies(depString) : new HashMap<>();

            ProcessGraphPayload graphPayload = ProcessJobHelper.buildProcessGraphPayload(processJob, mainCommand,
                    dispatcherContext, dependencies);
            graphPayload.setDevLang(memento.getProcessGraph().getDevLang().name());
            graphPayload.setMainCommand(mainCommand);
            graphPayload.setMainArchive(memento.getMainArchive());
            if (this.runningProps != null) {
                graphPayload.getProperties().putAll(this.runningProps);
            }
            String taskId;
            // Interaction runs get a fresh compressed UUID and no stored row. The failure and
            // running state methods therefore find nothing to update for them.
            if (processJob.getTriggerType() != JobTriggerType.INTERACTION) {
                GeeProcessTask processTask = ProcessJobHelper.buildGeeProcessTask(processJob, parameterMap, mainCommand);
                WangeeJobDispatcher.this.processTaskRepository.save(processTask);
                taskId = processTask.getId();
            } else {
                taskId = UUIDUtils.compressedUUID();
            }
            GeeTask geeTask = ProcessJobHelper.buildGeeTask(taskId, processJob, graphPayload);
            return geeTask;
        }

        /**
         * Variables are walked in repository order, and only those with a non-null resolved
         * parameter value are appended, each after a space. For example, with main command run.sh,
         * variable --in = a using its name, and n = 3 without, the result is run.sh --in a 3.
         */
        private String buildMainCommand(String mainCommand, Map<String, Object> parameterMap, List<GeeVariable> variables) {
            StringBuilder sb = new StringBuilder(mainCommand);
            variables.forEach(key -> {
                Object value = parameterMap.get(key.getName());
                if (value != null) {
                    sb.append(" ");
                    if (key.isUseParamName()) {
                        sb.append(key.getName()).append(" ").append(value);
                    } else {
                        sb.append(value);
                    }

                }
            });
            return sb.toString();
        }

        private Map<String, Set<JarBean>> transToJarBeans(Map<String, Set<String>> dependencies) {
            return null;
        }
    }
}
