/* Stand-in for the org.gardavan.wangee library (absent, not served by any registry): a source that takes tasks, such as an
   in-process engine node. It joins a dispatcher through WangeeConfiguration.getGeeSourceRegistry(). */
package org.gardavan.wangee.gs;

import org.gardavan.wangee.job.GeeTask;

public interface GeeSource extends AllocatableGeeSource {

    String getSourceId();

    /**
     * Runs the task on the caller's thread and returns once it has reported the task back; a
     * thrown exception fails the task.
     */
    void execute(GeeTask geeTask);
}
