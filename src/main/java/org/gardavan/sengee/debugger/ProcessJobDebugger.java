/*
 * Local handle for one debug run of a process job, keeping the process, job and task ids and
 * forwarding the breakpoint, cachepoint, resume, data, state and tracker calls unchanged to a
 * remote debuggable. The listener given to setDebugListener is wrapped through the service
 * manager's delegate call before the remote side receives it, and that wrapper is undelegated on
 * stop or finalization. Task-finished and operator-finished notices go to a separate task
 * listener, which must be set before onTaskStopped or onOperatorFinished is called.
 */
package org.gardavan.sengee.debugger;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.gardavan.datax.sd.PageMetadata;
import org.gardavan.datax.sd.RowSet;
import org.gardavan.morten.node.mgmt.MortenServiceManager;
import org.gardavan.sengee.debuger.Breakpoint;
import org.gardavan.sengee.debuger.Cachepoint;
import org.gardavan.sengee.debuger.DebugListener;
import org.gardavan.sengee.debuger.EnhanceDebuggable;
import org.gardavan.sengee.op.OperatorTracker;
import org.gardavan.sengee.state.FeatureState;
import org.gardavan.sengee.websocket.DebugTaskListener;
import org.gardavan.sengee.websocket.WebSocketDebugListener;
import org.gardavan.wangee.job.RunningState;

public class ProcessJobDebugger implements EnhanceDebuggable {

    protected String processId;

    protected String jobId;

    protected String taskId;

    protected EnhanceDebuggable remoteDebugger;

    protected MortenServiceManager objectDelegator;

    /**
     * Holds the wrapper created by setDebugListener so it can be undelegated later; null when none
     * is set or after it is released.
     */
    protected DebugListener delegateDebugListener = null;

    /**
     * Not set by the constructor; onTaskStopped and onOperatorFinished dereference it, so
     * setDebugTaskListener must be called first.
     */
    protected DebugTaskListener debugTaskListener;

    /**
     * Task id, remote debuggable and service manager must be non-null, else Validate throws
     * NullPointerException; the process and job ids are not checked.
     */
    public ProcessJobDebugger(String processId, String jobId, String taskId, EnhanceDebuggable remoteDebugger,
            MortenServiceManager objectDelegator) {
        Validate.notNull(taskId, "processTask is null!");
        Validate.notNull(remoteDebugger, "remoteDebugger is null!");
        Validate.notNull(objectDelegator, "objectDelegator is null!");
        this.processId = processId;
        this.jobId = jobId;
        this.taskId = taskId;
        this.remoteDebugger = remoteDebugger;
        this.objectDelegator = objectDelegator;
    }

    @Override
    public boolean addBreakpoint(Breakpoint breakpoint) {
        return remoteDebugger.addBreakpoint(breakpoint);
    }

    @Override
    public int addBreakpoints(Set<Breakpoint> breakpoints) {
        return remoteDebugger.addBreakpoints(breakpoints);
    }

    @Override
    public boolean removeBreakpoint(Breakpoint breakpoint) {
        return remoteDebugger.removeBreakpoint(breakpoint);
    }

    @Override
    public void removeAllBreakpoints() {
        remoteDebugger.removeAllBreakpoints();
    }

    @Override
    public boolean addCachepoint(Cachepoint cachepoint) {
        return remoteDebugger.addCachepoint(cachepoint);
    }

    @Override
    public int addCachepoints(Set<Cachepoint> set) {
        return remoteDebugger.addCachepoints(set);
    }

    @Override
    public boolean removeCachepoint(Cachepoint cachepoint) {
        return remoteDebugger.removeCachepoint(cachepoint);
    }

    @Override
    public List<Cachepoint> getAllCachepoints() {
        return remoteDebugger.getAllCachepoints();
    }

    @Override
    public void resume(Breakpoint breakpoint) {
        remoteDebugger.resume(breakpoint);
    }

    @Override
    public void resumeAll() {
        remoteDebugger.resumeAll();
    }

    /**
     * Stops the remote side before releasing the delegate listener; nulling the field keeps a
     * second stop or the finalizer from undelegating the same wrapper again.
     */
    @Override
    public void stop() {
        remoteDebugger.stop();
        if (delegateDebugListener != null) {
            objectDelegator.undelegate(delegateDebugListener);
            delegateDebugListener = null;
        }
    }

    @Override
    public boolean isBreaked() {
        return remoteDebugger.isBreaked();
    }

    @Override
    public List<Breakpoint> getBreakedpoints() {
        return remoteDebugger.getBreakedpoints();
    }

    @Override
    public List<Breakpoint> getAllBreakpoints() {
        return remoteDebugger.getAllBreakpoints();
    }

    @Override
    public RowSet getDataByBreakpoint(Breakpoint breakpoint) {
        return remoteDebugger.getDataByBreakpoint(breakpoint);
    }

    @Override
    public RowSet getDataByBreakpoint(Breakpoint breakpoint, PageMetadata dataPage) {
        return remoteDebugger.getDataByBreakpoint(breakpoint, dataPage);
    }

    @Override
    public Set<FeatureState> getFeatureStatesByBreakpoint(Breakpoint breakpoint) {
        return remoteDebugger.getFeatureStatesByBreakpoint(breakpoint);
    }

    /**
     * The remote debugger receives the delegated wrapper rather than the raw listener; a repeated
     * call replaces the stored wrapper with the new one.
     */
    @Override
    public void setDebugListener(DebugListener debugListener) {
        Validate.notNull(debugListener, "debugListener is null!");
        delegateDebugListener = (DebugListener) objectDelegator.delegate(debugListener, DebugListener.class);
        remoteDebugger.setDebugListener(delegateDebugListener);
    }

    @Override
    public RunningState getRunningState() {
        return remoteDebugger.getRunningState();
    }

    @Override
    public OperatorTracker getOperatorTrackerById(String id) {
        return remoteDebugger.getOperatorTrackerById(id);
    }

    @Override
    public List<OperatorTracker> getOperatorTrackers() {
        return remoteDebugger.getOperatorTrackers();
    }

    public String getJobId() {
        return jobId;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getProcessId() {
        return processId;
    }

    /**
     * Releases the delegate listener when the object is garbage collected without stop having been
     * called.
     */
    @Override
    protected void finalize() {
        if (delegateDebugListener != null) {
            objectDelegator.undelegate(delegateDebugListener);
            delegateDebugListener = null;
        }
    }

    public void onTaskStopped() {
        debugTaskListener.onTaskFinished();
    }

    /**
     * Takes the websocket listener type, the same object the manager also passes to
     * setDebugListener.
     */
    public void setDebugTaskListener(WebSocketDebugListener debugTaskListener) {
        this.debugTaskListener = debugTaskListener;
    }

    public void onOperatorFinished(String opTrackerId){
        debugTaskListener.onOperatorFinished(opTrackerId);
    }
}
