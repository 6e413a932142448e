/* Stand-in for the org.gardavan.dencho library (absent, not served by any registry): an API entry in the server's REST body.
   It extends the server's own DtoGeeResource. */
package org.gardavan.dencho.dto;

import java.util.Map;

import org.gardavan.dencho.domain.ApiType;
import org.gardavan.sengee.dto.DtoGeeResource;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DtoApiEntry extends DtoGeeResource {
    private static final long serialVersionUID = 1L;

    protected String groupId;
    protected ApiType apiType;
    protected String applicationScope;
    /** the job (of an APIFLOW graph) that a call runs */
    protected String jobId;
    /** the columns of the result, as text */
    protected String resultDescriptor;
    /** parameter group of the API's inputs, as XML */
    protected String groupParameter;
    protected String compoxDescriptors;
    /** the inputs of one call; they become the run's variables */
    protected Map<String, Object> mapParams;

    public DtoApiEntry() {
        this.resourceType = "/Api";
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public ApiType getApiType() {
        return apiType;
    }

    public void setApiType(ApiType apiType) {
        this.apiType = apiType;
    }

    public String getApplicationScope() {
        return applicationScope;
    }

    public void setApplicationScope(String applicationScope) {
        this.applicationScope = applicationScope;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getResultDescriptor() {
        return resultDescriptor;
    }

    public void setResultDescriptor(String resultDescriptor) {
        this.resultDescriptor = resultDescriptor;
    }

    public String getGroupParameter() {
        return groupParameter;
    }

    public void setGroupParameter(String groupParameter) {
        this.groupParameter = groupParameter;
    }

    public String getCompoxDescriptors() {
        return compoxDescriptors;
    }

    public void setCompoxDescriptors(String compoxDescriptors) {
        this.compoxDescriptors = compoxDescriptors;
    }

    public Map<String, Object> getMapParams() {
        return mapParams;
    }

    public void setMapParams(Map<String, Object> mapParams) {
        this.mapParams = mapParams;
    }
}
