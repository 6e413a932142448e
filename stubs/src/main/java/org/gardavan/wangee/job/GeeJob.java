/* Stand-in for the org.gardavan.wangee library (absent, not served by any registry): a job handed to the dispatcher. */
package org.gardavan.wangee.job;

import java.io.Serializable;

public interface GeeJob extends Serializable {

    String getJobId();

    String getJobName();

    String getJobType();
}
