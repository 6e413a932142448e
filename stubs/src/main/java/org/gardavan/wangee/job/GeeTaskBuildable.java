/* Stand-in for the org.gardavan.wangee library (absent, not served by any registry): builds the tasks of one run of a job. */
package org.gardavan.wangee.job;

import java.util.List;
import java.util.Map;

public interface GeeTaskBuildable {

    List<GeeTask> buildTasks(Map<String, Object> dispatcherContext);
}
