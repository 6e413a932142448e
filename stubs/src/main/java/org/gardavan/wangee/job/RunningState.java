/* Stand-in for the org.gardavan.wangee library (absent, not served by any registry): states of jobs and tasks. Stored by name
   and by ordinal in the server's tables, so the order is fixed. */
package org.gardavan.wangee.job;

public enum RunningState {
    WAITING, QUEUING, RUNNING, FINISHED, FAILURE, TERMINATED
}
