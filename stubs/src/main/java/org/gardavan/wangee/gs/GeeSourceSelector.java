/* Stand-in for the org.gardavan.wangee library (absent, not served by any registry): decides whether a source may take a task.
   The class is named in wangee.yaml and made with its no-arg constructor. */
package org.gardavan.wangee.gs;

import org.gardavan.wangee.job.GeeTask;

public interface GeeSourceSelector {

    boolean select(GeeTask geeTask, AllocatableGeeSource allocatableGeeSource);
}
