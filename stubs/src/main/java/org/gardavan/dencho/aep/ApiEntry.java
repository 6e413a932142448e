/* Stand-in for the org.gardavan.dencho library (absent, not served by any registry): an API entry point as its callers see it
   (named by the server's swagger annotations). */
package org.gardavan.dencho.aep;

import java.io.Serializable;

import org.gardavan.dencho.domain.ApiType;

public class ApiEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String id;
    protected String name;
    protected ApiType apiType;
    protected String jobId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ApiType getApiType() {
        return apiType;
    }

    public void setApiType(ApiType apiType) {
        this.apiType = apiType;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }
}
