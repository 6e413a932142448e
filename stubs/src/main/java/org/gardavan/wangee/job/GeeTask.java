/* Stand-in for the org.gardavan.wangee library (absent, not served by any registry): one run of a job, handed to a gee source. */
package org.gardavan.wangee.job;

import java.io.Serializable;
import java.util.Map;

public interface GeeTask extends Serializable {

    String getTaskId();

    String getJobId();

    String getJobType();

    String getOwner();

    long getMaxExpectedRuntime();

    /**
     * Dispatch tags the source must satisfy; mutable and never null.
     */
    Map<String, String[]> getTags();

    Object getPayload();
}
