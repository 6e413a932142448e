/*
 * Callback contract for a running process: its start with user, sync and debug flags, its track
 * URL, finished IO actions and operators, named result files, and its final result.
 */
package org.gardavan.sengee.service;

import org.gardavan.sengee.geer.GeerResult;
import org.gardavan.sengee.io.IOAction;
import org.gardavan.sengee.op.OperatorTracker;

public interface ProcessRunningService
{
    void notifyProcessStarted(String processId, String foreProcessId,
            String userId, boolean sync, boolean isDebug);

    void notifyTrackUrl(String processId, String trackUrl);

    void notifyIOFinished(IOAction ioAction);

    void notifyOperatorFinished(OperatorTracker operatorTracker);

    void notifyProcessResult(String processId, String filename,
            byte[] content);

    void notifyProcessFinished(GeerResult geerResult);
}
