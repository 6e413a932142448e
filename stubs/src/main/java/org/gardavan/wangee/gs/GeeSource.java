/* Stand-in for the org.gardavan.wangee library (absent, not served by any registry): a source that takes tasks, such as an
   in-process engine node. It joins a dispatcher through WangeeConfiguration.getGeeSourceRegistry(). */
package org.gardavan.wangee.gs;

import java.util.concurrent.CompletionStage;

import org.gardavan.wangee.job.GeeTask;

public interface GeeSource extends AllocatableGeeSource {

    String getSourceId();

    /**
     * Takes the task and returns once it has started; the stage completes when the task has ended.
     * A thrown exception fails the task.
     */
    CompletionStage<?> execute(GeeTask geeTask);
}
