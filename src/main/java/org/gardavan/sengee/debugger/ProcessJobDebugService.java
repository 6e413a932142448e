package org.gardavan.sengee.debugger;

import org.gardavan.datax.sd.RowSet;
import org.gardavan.sengee.debuger.Breakpoint;
import org.gardavan.sengee.domain.core.GeeProcessJob;

/**
 * process job debug service
 */
public interface ProcessJobDebugService {

    /**
     * debug process job
     * @param processJob
     * @param debugId
     * @return
     */
    ProcessJobDebugger debugProcessJob(GeeProcessJob processJob, String debugId);

    /**
     * add Break Point
     * @param breakpoint
     */
    void addBreakPoint(Breakpoint breakpoint);

    /**
     * delete Break Point
     * @param breakpoint
     */
    void deleteBreakPoint(Breakpoint breakpoint);

    /**
     * stop debug
     * @param processId
     */
    void stopDebug(String processId);

    /**
     * resume break point to continue running
     * @param breakpoint
     */
    void resume(Breakpoint breakpoint);

    /**
     * get break data by break point object
     *
     */
    RowSet getBreakpointData(Breakpoint breakpoint);


    /**
     * session stopped
     * @param debugSession
     */
    void onSessionStopped(String debugSession);

    /**
     * resume all break points
     *
     * @param processId
     */
    void resumeAll(String processId);

    /**
     * check whether debuggable or not
     *
     * @param processId
     * @return
     */
    boolean checkDebuggable(String processId);
}
