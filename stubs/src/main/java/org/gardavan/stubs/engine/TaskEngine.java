/* Stands in for the engine of one task on an engine node (a separate program in reality, not here): it runs no operator
   and reports the task back from what it holds; the server reaches it as a named service to stop, debug or track it. */
package org.gardavan.stubs.engine;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.GeneralColumnSetMetadata;
import org.gardavan.datax.sd.GeneralPlRowSet;
import org.gardavan.datax.sd.PageMetadata;
import org.gardavan.datax.sd.RowSet;
import org.gardavan.datax.util.sd.RowSetUtils;
import org.gardavan.flowx.metadata.ConnectionMetadata;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.metadata.FlowPortMetadata;
import org.gardavan.flowx.util.FlowMetadataUtils;
import org.gardavan.sengee.debuger.Breakpoint;
import org.gardavan.sengee.debuger.Cachepoint;
import org.gardavan.sengee.debuger.DebugListener;
import org.gardavan.sengee.debuger.EnhanceDebuggable;
import org.gardavan.sengee.dev.DevLang;
import org.gardavan.sengee.geer.GeneralGeerResult;
import org.gardavan.sengee.geer.ProcessGraphPayload;
import org.gardavan.sengee.geer.SyncDispatchRequestGeer;
import org.gardavan.sengee.helper.JobReferenceHelper;
import org.gardavan.sengee.op.GeneralOperatorTracker;
import org.gardavan.sengee.op.GeneralPortTracker;
import org.gardavan.sengee.op.JobReferenceDescriptor;
import org.gardavan.sengee.op.OperatorTracker;
import org.gardavan.sengee.op.PortTracker;
import org.gardavan.sengee.op.ReferenceExecutionDescriptor;
import org.gardavan.sengee.service.JobDispatchService;
import org.gardavan.sengee.service.ProcessGraph;
import org.gardavan.sengee.service.ProcessRunningService;
import org.gardavan.sengee.service.ReferenceExecutionService;
import org.gardavan.sengee.state.FeatureState;
import org.gardavan.sengee.util.SengeeRowSetUtils;
import org.gardavan.util.io.ZipUtils;
import org.gardavan.util.xml.XmlAccessException;
import org.gardavan.wangee.job.GeeTask;
import org.gardavan.wangee.job.RunningState;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * start() reports the task started; run(), on a thread of its own, reports each enabled operator
 * of the graph finished (children before their container, in graph order), with a port tracker
 * per port, after the node's pause; for each output port of the graph's root, an empty row set as
 * its result; then finished with a short log. A program task (no graph) reports no operator and
 * no result. A debug task holds before its first operator until the debugger's resumeAll. Before
 * an operator with an enabled breakpoint the task halts, tells the debug listener and waits for
 * resume, resumeAll or stop; stop ends it TERMINATED. A ReferenceExecution
 * or JobReference node first asks the server what such an operator of a node asks.
 */
public class TaskEngine implements EnhanceDebuggable {
    private static final Logger logger = LoggerFactory.getLogger(TaskEngine.class);

    protected final EngineNode engineNode;
    protected final String engineId;
    protected final GeeTask geeTask;
    protected final boolean debug;

    protected volatile RunningState runningState = RunningState.WAITING;
    protected volatile boolean stopped = false;
    protected final Map<String, OperatorTracker> operatorTrackers = Collections.synchronizedMap(new LinkedHashMap<>());
    protected final List<Breakpoint> breakpoints = new CopyOnWriteArrayList<>();
    protected final List<Cachepoint> cachepoints = new CopyOnWriteArrayList<>();
    protected volatile byte[] log;
    protected volatile DebugListener debugListener;
    /** the graph being run, and the breakpoint the task halts at (guarded by lock) */
    protected volatile FlowNodeMetadata root;
    protected Breakpoint breakedpoint;
    protected boolean held;
    protected final Object lock = new Object();

    public TaskEngine(EngineNode engineNode, String engineId, GeeTask geeTask, boolean debug) {
        this.engineNode = engineNode;
        this.engineId = engineId;
        this.geeTask = geeTask;
        this.debug = debug;
        this.held = debug;
    }

    /**
     * Called on the dispatcher's thread, so that the server knows the engine when its dispatch returns.
     */
    public void start(ProcessRunningService processRunningService) {
        runningState = RunningState.RUNNING;
        processRunningService.notifyProcessStarted(geeTask.getJobId(), geeTask.getTaskId(), engineId, true, debug);
    }

    public void run(ProcessRunningService processRunningService) {
        String taskId = geeTask.getTaskId();
        StringBuilder sb = new StringBuilder();
        logLine(sb, "Task '%s' of job '%s' (%s) started on engine node '%s'.", taskId, geeTask.getJobId(),
                geeTask.getJobType(), engineNode.getNodeId());

        GeneralGeerResult geerResult = new GeneralGeerResult(taskId);
        try {
            ProcessGraphPayload payload = (ProcessGraphPayload) geeTask.getPayload();
            if (payload.getDevLang() == null || DevLang.SenFlow.name().equals(payload.getDevLang())) {
                root = FlowMetadataUtils.loadFlowNodeMetadataFromString(payload.getProcessGraph());
                reportOperators(root, processRunningService, sb);
                if (!stopped) {
                    reportResults(root, processRunningService, sb);
                }
            } else {
                logLine(sb, "Program task (%s): main command '%s', not run by this engine node.",
                        payload.getDevLang(), payload.getMainCommand());
            }
            geerResult.setRunningState(stopped ? RunningState.TERMINATED : RunningState.FINISHED);
        } catch (Exception e) {
            geerResult.setRunningState(RunningState.FAILURE);
            geerResult.setErrorMessage(e.getMessage() != null ? e.getMessage() : e.toString());
            logLine(sb, "Failed: %s", geerResult.getErrorMessage());
        }
        logLine(sb, "Task '%s' %s.", taskId, geerResult.getRunningState().name());
        log = sb.toString().getBytes(StandardCharsets.UTF_8);
        geerResult.setLog(log);
        geerResult.setEndTime(new Date());
        runningState = geerResult.getRunningState();
        if (debugListener != null) {
            debugListener.onLog(log);
        }
        processRunningService.notifyProcessFinished(geerResult);
    }

    protected void reportOperators(FlowNodeMetadata container, ProcessRunningService processRunningService,
            StringBuilder sb) {
        for (FlowNodeMetadata child : container.getChildren()) {
            if (stopped) {
                return;
            }
            if (!child.isEnabled()) {
                continue;
            }
            reportOperators(child, processRunningService, sb);
            if (!await(child, sb)) {
                return;
            }
            askForReference(child, sb);
            GeneralOperatorTracker tracker = new GeneralOperatorTracker(geeTask.getTaskId(), child.getId(),
                    container.getId());
            tracker.setOperatorAlias(child.getAlias() != null ? child.getAlias() : child.getName());
            tracker.setState(RunningState.FINISHED);
            Set<PortTracker> portTrackers = new LinkedHashSet<>();
            for (FlowPortMetadata port : child.getInputPorts()) {
                portTrackers.add(new GeneralPortTracker(port.getName()));
            }
            for (FlowPortMetadata port : child.getOutputPorts()) {
                portTrackers.add(new GeneralPortTracker(port.getName()));
            }
            tracker.setPortTrackers(portTrackers);
            operatorTrackers.put(child.getId(), tracker);
            processRunningService.notifyOperatorFinished(tracker);
            logLine(sb, "Operator '%s' (%s) finished.", tracker.getOperatorAlias(), child.getId());
        }
    }

    /**
     * A ReferenceExecution node (named by its implementer) gets its referenced graph from the server
     * (ReferenceExecutionService, by operator and task); a JobReference node has the server run a job of
     * its referenced graph as a task related to this one (JobDispatchService, a sync request, whose result
     * is only logged). Other nodes ask nothing.
     */
    protected void askForReference(FlowNodeMetadata node, StringBuilder sb) {
        String alias = node.getAlias() != null ? node.getAlias() : node.getName();
        if (ReferenceExecutionDescriptor.class.getName().equals(node.getName())) {
            ProcessGraph processGraph = engineNode.lookup(ReferenceExecutionService.class)
                    .getProcessGraph(node.getId(), geeTask.getTaskId(), new HashMap<>());
            List<String> operators = new ArrayList<>();
            try {
                for (FlowNodeMetadata child : FlowMetadataUtils.loadFlowNodeMetadataFromString(
                        processGraph.getGraphXml()).getChildren()) {
                    operators.add(child.getAlias() != null ? child.getAlias() : child.getName());
                }
            } catch (XmlAccessException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
            logLine(sb, "Operator '%s' (%s) received the referenced graph of operator(s) %s.", alias, node.getId(),
                    operators);
        } else if (JobReferenceDescriptor.class.getName().equals(node.getName())) {
            SyncDispatchRequestGeer request = new SyncDispatchRequestGeer();
            request.setProcessGraphId(JobReferenceHelper.getReferencedProcessId(node));
            request.setVariableContext(new HashMap<>(JobReferenceHelper.getVariableFromParameters(node)));
            request.setRelateJobId(geeTask.getJobId());
            request.setRelatedTaskId(geeTask.getTaskId());
            engineNode.lookup(JobDispatchService.class).dispatch(request, (taskId, result, errorMessage) -> logger
                    .info("Job task '{}' of operator '{}' ended: {}", taskId, node.getId(),
                            errorMessage != null ? errorMessage : result));
            logLine(sb, "Operator '%s' (%s) dispatched a job of process '%s'.", alias, node.getId(),
                    request.getProcessGraphId());
        }
    }

    /**
     * Waits before the operator runs: a held debug task until resumeAll, at an enabled breakpoint
     * of it until it is resumed, then the node's pause. False when the task has been stopped.
     */
    protected boolean await(FlowNodeMetadata operator, StringBuilder sb) {
        Breakpoint breakpoint = null;
        try {
            synchronized (lock) {
                while (!stopped && held) {
                    lock.wait();
                }
            }
            for (Breakpoint candidate : breakpoints) {
                if (candidate.isEnabled() && candidate.getOperatorId().equals(operator.getId())) {
                    breakpoint = candidate;
                    break;
                }
            }
            if (breakpoint != null) {
                synchronized (lock) {
                    breakedpoint = breakpoint;
                }
                logLine(sb, "Break before operator '%s', port '%s'.", operator.getId(), breakpoint.getPortName());
                if (debugListener != null) {
                    debugListener.onBreak(breakpoint);
                }
                synchronized (lock) {
                    while (!stopped && breakedpoint != null) {
                        lock.wait();
                    }
                }
            }
            long end = System.currentTimeMillis() + engineNode.getOperatorPause();
            synchronized (lock) {
                for (long left = end - System.currentTimeMillis(); !stopped && left > 0;
                        left = end - System.currentTimeMillis()) {
                    lock.wait(left);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            stopped = true;
        }
        return !stopped;
    }

    /**
     * One result per port of the root that a connection leads to, named by the port: an empty
     * row set whose columns come from that port's flow meta or, failing it, from the source
     * port's. The zipped UTF-8 JSON is what the server stores as the "result" document.
     */
    protected void reportResults(FlowNodeMetadata root, ProcessRunningService processRunningService,
            StringBuilder sb) {
        Set<String> reported = new HashSet<>();
        for (ConnectionMetadata connection : root.getConnections()) {
            String port = connection.getToPort();
            if (!FlowMetadataUtils.PARENT_ID.equals(connection.getToNode()) || port == null
                    || !reported.add(port)) {
                continue;
            }
            ColumnSetMetadata columnSetMetadata = columnSetMetadata(root.getOutputPort(port));
            if (columnSetMetadata == null) {
                FlowNodeMetadata from = FlowMetadataUtils.findFlowNodeMetadata(root, connection.getFromNode());
                columnSetMetadata = from == null ? null : columnSetMetadata(from.getOutputPort(connection.getFromPort()));
            }
            if (columnSetMetadata == null) {
                columnSetMetadata = new GeneralColumnSetMetadata(port);
            }
            String json = SengeeRowSetUtils.toJson(new GeneralPlRowSet(port, columnSetMetadata));
            processRunningService.notifyProcessResult(geeTask.getTaskId(), port,
                    ZipUtils.zipObject(json.getBytes(StandardCharsets.UTF_8)));
            logLine(sb, "Result '%s': %d column(s), 0 row(s).", port, columnSetMetadata.getColumnsCount());
        }
    }

    protected static ColumnSetMetadata columnSetMetadata(FlowPortMetadata port) {
        return port == null ? null : RowSetUtils.toColumnSetMetadata(port.getFlowMeta());
    }

    protected void logLine(StringBuilder sb, String format, Object... args) {
        sb.append(String.format("%tF %<tT ", new Date())).append(String.format(format, args)).append('\n');
    }

    @Override
    public RunningState getRunningState() {
        return runningState;
    }

    @Override
    public OperatorTracker getOperatorTrackerById(String operatorId) {
        return operatorTrackers.get(operatorId);
    }

    @Override
    public List<OperatorTracker> getOperatorTrackers() {
        synchronized (operatorTrackers) {
            return new ArrayList<>(operatorTrackers.values());
        }
    }

    /**
     * Stops the task if it still runs (it ends TERMINATED) and withdraws this engine.
     */
    @Override
    public void stop() {
        synchronized (lock) {
            stopped = true;
            lock.notifyAll();
        }
        engineNode.release(engineId);
    }

    @Override
    public boolean addBreakpoint(Breakpoint breakpoint) {
        if (breakpoints.contains(breakpoint)) {
            return false;
        }
        return breakpoints.add(breakpoint);
    }

    @Override
    public int addBreakpoints(Set<Breakpoint> breakpoints) {
        int count = 0;
        for (Breakpoint breakpoint : breakpoints) {
            if (addBreakpoint(breakpoint)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public boolean removeBreakpoint(Breakpoint breakpoint) {
        return breakpoints.remove(breakpoint);
    }

    @Override
    public void removeAllBreakpoints() {
        breakpoints.clear();
    }

    @Override
    public void resume(Breakpoint breakpoint) {
        synchronized (lock) {
            if (breakpoint.equals(breakedpoint)) {
                breakedpoint = null;
                lock.notifyAll();
            }
        }
    }

    @Override
    public void resumeAll() {
        synchronized (lock) {
            held = false;
            breakedpoint = null;
            lock.notifyAll();
        }
    }

    @Override
    public boolean isBreaked() {
        synchronized (lock) {
            return breakedpoint != null;
        }
    }

    @Override
    public List<Breakpoint> getBreakedpoints() {
        List<Breakpoint> result = new ArrayList<>();
        synchronized (lock) {
            if (breakedpoint != null) {
                result.add(breakedpoint);
            }
        }
        return result;
    }

    @Override
    public List<Breakpoint> getAllBreakpoints() {
        return new ArrayList<>(breakpoints);
    }

    /**
     * While the task halts at the breakpoint: an empty row set named by its port, whose columns
     * come from that port's flow meta (an output or input port of the operator); else null.
     */
    @Override
    public RowSet getDataByBreakpoint(Breakpoint breakpoint) {
        if (!getBreakedpoints().contains(breakpoint)) {
            return null;
        }
        FlowNodeMetadata operator = FlowMetadataUtils.findFlowNodeMetadata(root, breakpoint.getOperatorId());
        String port = breakpoint.getPortName();
        ColumnSetMetadata columnSetMetadata = columnSetMetadata(operator.getOutputPort(port));
        if (columnSetMetadata == null) {
            columnSetMetadata = columnSetMetadata(operator.getInputPort(port));
        }
        if (columnSetMetadata == null) {
            columnSetMetadata = new GeneralColumnSetMetadata(port);
        }
        return new EmptyRowSet(port, columnSetMetadata);
    }

    @Override
    public RowSet getDataByBreakpoint(Breakpoint breakpoint, PageMetadata pageMetadata) {
        return getDataByBreakpoint(breakpoint);
    }

    /**
     * The data a halted task holds at a port: no row.
     */
    protected static class EmptyRowSet implements RowSet {
        private static final long serialVersionUID = 1L;

        protected final String name;
        protected final ColumnSetMetadata columnSetMetadata;

        protected EmptyRowSet(String name, ColumnSetMetadata columnSetMetadata) {
            this.name = name;
            this.columnSetMetadata = columnSetMetadata;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public ColumnSetMetadata getColumnSetMetadata() {
            return columnSetMetadata;
        }

        @Override
        public List<Serializable[]> getRows() {
            return new ArrayList<>();
        }

        @Override
        public int getRowsCount() {
            return 0;
        }
    }

    @Override
    public Set<FeatureState> getFeatureStatesByBreakpoint(Breakpoint breakpoint) {
        return new HashSet<>();
    }

    /**
     * The listener hears of each break and gets the task's log when it ends.
     */
    @Override
    public void setDebugListener(DebugListener debugListener) {
        this.debugListener = debugListener;
    }

    @Override
    public boolean addCachepoint(Cachepoint cachepoint) {
        if (cachepoints.contains(cachepoint)) {
            return false;
        }
        return cachepoints.add(cachepoint);
    }

    @Override
    public int addCachepoints(Set<Cachepoint> cachepoints) {
        int count = 0;
        for (Cachepoint cachepoint : cachepoints) {
            if (addCachepoint(cachepoint)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public boolean removeCachepoint(Cachepoint cachepoint) {
        return cachepoints.remove(cachepoint);
    }

    @Override
    public List<Cachepoint> getAllCachepoints() {
        return new ArrayList<>(cachepoints);
    }
}
