/*
 * Coordinates interactive debug runs of process jobs, allowing one active ProcessJobDebugger per
 * process graph id. debugProcessJob dispatches the job synchronously, then relies on onTaskStarted
 * having recorded the engine id for the returned task; it looks up the remote debuggable by that
 * id, wraps it and registers it under the process id and the caller's debug session. Breakpoint,
 * resume, data and stop calls find the debugger by process id and forward to it. The onTaskStopped
 * and onOperatorFinished callbacks load the job and, in debug mode, notify the debugger, with
 * onTaskStopped also removing it.
 */
package org.gardavan.sengee.debugger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.gardavan.base.interfaces.Initializable;
import org.gardavan.datax.sd.RowSet;
import org.gardavan.lang.util.ExceptionUtils;
import org.gardavan.morten.exception.MortenServiceException;
import org.gardavan.morten.node.mgmt.MortenJpaNodeManager;
import org.gardavan.sengee.debuger.Breakpoint;
import org.gardavan.sengee.debuger.EnhanceDebuggable;
import org.gardavan.sengee.dispatcher.JobDispatcher;
import org.gardavan.sengee.dispatcher.ProcessOperatorListener;
import org.gardavan.sengee.dispatcher.ProcessTaskListener;
import org.gardavan.sengee.domain.core.GeeProcessJob;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.repository.BreakpointRepository;
import org.gardavan.sengee.repository.ProcessJobRepository;
import org.gardavan.sengee.util.SengeeI18nFormater;
import org.gardavan.sengee.websocket.WebSocketDebugListener;
import org.gardavan.wangee.exception.WangeeRuntimeException;
import org.gardavan.wangee.job.RunningState;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional(rollbackFor = Throwable.class)
public class ProcessJobDebugManager
        implements Initializable, ProcessJobDebugService, ProcessTaskListener, ProcessOperatorListener {

    @Autowired
    protected BreakpointRepository breakpointRepository;

    @Autowired
    protected MortenJpaNodeManager mortenJpaNodeManager;

    /**
     * Active debuggers keyed by process graph id; debugProcessJob refuses a second one for the
     * same process and checkDebuggable reports whether one exists.
     */
    private Map<String, ProcessJobDebugger> debuggers = new ConcurrentHashMap<String, ProcessJobDebugger>();
    @Autowired
    protected JobDispatcher jobDispatcher;
    /**
     * Filled by onTaskStarted for debuggable tasks, read by debugProcessJob and cleared by
     * onTaskStopped.
     */
    protected Map<String, String> taskEngineMap = new ConcurrentHashMap<String, String>();
    /**
     * Error messages from debug-mode tasks that stopped with no engine entry recorded, keyed by
     * task id; debugProcessJob removes the entry when it reports that failure.
     */
    protected Map<String, String> taskEngineError = new ConcurrentHashMap<String, String>();

    // key:session
    protected Map<String, String> processDebugSessions = new ConcurrentHashMap<String, String>();

    @Autowired
    protected ProcessJobRepository processJobRepository;


    @Override
    public void initialize() {

    }

    @Override
    public void destroy() {

    }

    /**
     * Throws if the process already has a debugger, if dispatch returns no task id, if no engine
     * id was recorded for the task, or if the engine lookup fails; on success the debugger is
     * registered and returned.
     */
    @Override
    public synchronized ProcessJobDebugger debugProcessJob(GeeProcessJob processJob, String debugId) {
        String taskId = null;
        String processId = processJob.getProcessGraph().getId();
        if(debuggers.containsKey(processId)){
            throw new SengeeRuntimeException("过程已经在调试中，请先停止调试...");
        }
        // Dispatch must finish before the engine lookup below, since the lookup depends on
        // onTaskStarted having run for this task id.
        taskId = jobDispatcher.syncDispatchJob(processJob);
        if (taskId == null) {
            throw new WangeeRuntimeException(SengeeI18nFormater.format("00000403.msg",
                    processJob.getId(), "No resources available"));
        } else {
            // onTaskStopped removes the entry, so the map does not grow with finished debug runs.
            String taskEngineId = taskEngineMap.get(taskId);
            // A missing engine entry means the task was not debuggable or has already stopped; the
            // message stored by onTaskStopped is used when present, else an empty string.
            if (taskEngineId == null) {
                String errorMsg = taskEngineError.remove(taskId);
                if (errorMsg == null) {
                    errorMsg = "";
                }

                throw new WangeeRuntimeException(
                        SengeeI18nFormater.format("00000403.msg", processJob.getId(), errorMsg));
            } else {
                try {
                    EnhanceDebuggable enhanceDebuggable = (EnhanceDebuggable) mortenJpaNodeManager.lookupNamedService(taskEngineId);
                    ProcessJobDebugger processJobDebugger = new ProcessJobDebugger(processJob.getProcessGraph().getId(),
                            processJob.getId(), taskId, enhanceDebuggable, mortenJpaNodeManager);
                    WebSocketDebugListener debugListener = new WebSocketDebugListener(debugId);
                    processJobDebugger.setDebugListener(debugListener);
                    processJobDebugger.setDebugTaskListener(debugListener);
                    // Registering before the check closes a gap: if the task stopped after the
                    // lookup above, onTaskStopped found no debugger to remove, so it is removed
                    // here and its listener told the task finished. The two-argument remove
                    // succeeds only while this same debugger is still mapped, so the listener is
                    // not notified twice when onTaskStopped already took it. The debugger is still
                    // returned and the session recorded.
                    debuggers.put(processJob.getProcessGraph().getId(), processJobDebugger);
                    if (!taskEngineMap.containsKey(taskId) && debuggers.remove(processId, processJobDebugger)) {
                        processJobDebugger.onTaskStopped();
                    }
                    processDebugSessions.put(debugId, processJob.getProcessGraph().getId());
                    return processJobDebugger;
                } catch (MortenServiceException e) {
                    throw new WangeeRuntimeException(SengeeI18nFormater.format("00000403.msg", processJob.getId(),
                            ExceptionUtils.stackTrace2String(e)));
                }
            }
        }
    }

    @Override
    public synchronized void addBreakPoint(Breakpoint breakpoint) {
        // A breakpoint with no process id, or for a process with no active debugger, is ignored.
        if (breakpoint.getProcessId() != null) {
            ProcessJobDebugger processJobDebugger = debuggers.get(breakpoint.getProcessId());
            if (processJobDebugger != null) {
                processJobDebugger.addBreakpoint(breakpoint);
            }
        }
    }

    @Override
    public synchronized void deleteBreakPoint(Breakpoint breakpoint) {
        if (breakpoint.getProcessId() != null) {
            ProcessJobDebugger processJobDebugger = debuggers.get(breakpoint.getProcessId());
            if (processJobDebugger != null) {
                processJobDebugger.removeBreakpoint(breakpoint);
            }
        }
    }

    @Override
    public synchronized void stopDebug(String processId) {
        // Removing before stopping means a repeated stop, or a later task-stop callback, finds
        // nothing to stop.
        ProcessJobDebugger processJobDebugger = debuggers.remove(processId);
        if(processJobDebugger != null){
            processJobDebugger.stop();
        }
    }

    @Override
    public synchronized void resume(Breakpoint breakpoint) {
        if (breakpoint.getProcessId() != null) {
            ProcessJobDebugger processJobDebugger = debuggers.get(breakpoint.getProcessId());
            if (processJobDebugger != null) {
                processJobDebugger.resume(breakpoint);
            }
        }
    }

    @Override
    public synchronized RowSet getBreakpointData(Breakpoint breakpoint) {
        // Returns null when the breakpoint has no process id or its process has no active
        // debugger.
        if (breakpoint.getProcessId() != null) {
            ProcessJobDebugger processJobDebugger = debuggers.get(breakpoint.getProcessId());
            if (processJobDebugger != null) {
                return processJobDebugger.getDataByBreakpoint(breakpoint);
            }
        }
        return null;
    }

    /**
     * Ends the run tied to a closed session; the nested stopDebug call does not block because
     * synchronized is reentrant.
     */
    @Override
    public synchronized void onSessionStopped(String debugSession) {
        String processId = processDebugSessions.remove(debugSession);
        if (processId != null) {
            stopDebug(processId);
        }
    }

    @Override
    public synchronized void resumeAll(String processId) {
        ProcessJobDebugger processJobDebugger = debuggers.get(processId);
        if (processJobDebugger != null) {
            processJobDebugger.resumeAll();
        }
    }

    /**
     * Not synchronized: it reads the concurrent map directly, so the answer can be stale while
     * another thread is starting or stopping a run.
     */
    @Override
    public boolean checkDebuggable(String processId) {
        return !debuggers.containsKey(processId);
    }

    /**
     * Only debuggable tasks are recorded, which is what debugProcessJob checks for after dispatch.
     */
    @Override
    public void onTaskStarted(String processJobId, String taskId, String engineId, boolean trackable,
            boolean debuggable) {
        if (debuggable) {
            taskEngineMap.put(taskId, engineId);
        }
    }

    /**
     * Clears the engine entry first, so a later check in debugProcessJob sees the task as stopped.
     * For debug-mode jobs it then drops the process's debugger and notifies its listener, and
     * keeps the error message only when no engine entry existed.
     */
    @Override
    public void onTaskStopped(String processJobId, String taskId, RunningState runningState, String errorMessage) {
        String taskEngineId = taskEngineMap.remove(taskId);
        GeeProcessJob geeProcessJob=(GeeProcessJob) processJobRepository.getOne(processJobId);
        if(geeProcessJob.isDebugMode()){
            //为debuggable
            ProcessJobDebugger processJobDebugger = debuggers.remove(geeProcessJob.getProcessGraph().getId());
            if (processJobDebugger != null) {
                processJobDebugger.onTaskStopped();
            }
            if (errorMessage != null && taskEngineId == null) {
                taskEngineError.put(taskId, errorMessage);
            }
        }

    }

    /**
     * Forwards the operator completion to the active debugger without removing it, so the run
     * stays open.
     */
    @Override
    public void onOperatorFinished(String processJobId, String taskId,String opTrackerId) {
        GeeProcessJob geeProcessJob=(GeeProcessJob) processJobRepository.getOne(processJobId);
        if(geeProcessJob.isDebugMode()){
            //为debuggable
            ProcessJobDebugger processJobDebugger = debuggers.get(geeProcessJob.getProcessGraph().getId());
            if (processJobDebugger != null) {
                processJobDebugger.onOperatorFinished(opTrackerId);
            }
        }
    }
}
