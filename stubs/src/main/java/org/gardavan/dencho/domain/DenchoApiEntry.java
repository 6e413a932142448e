/* Stand-in for the org.gardavan.dencho library (absent, not served by any registry): a stored API entry. */
package org.gardavan.dencho.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Lob;
import javax.persistence.Table;

import org.gardavan.domain.core.Resource;
import org.hibernate.annotations.Type;

@Entity
@Table(name = "DENCHO_API_ENTRY")
public class DenchoApiEntry extends Resource {
    private static final long serialVersionUID = 1L;

    @Column(name = "GROUP_ID", length = 24)
    private String groupId;

    @Enumerated(EnumType.STRING)
    @Column(name = "API_TYPE", length = 16)
    private ApiType apiType;

    @Column(name = "APP_SCOPE", length = 128)
    private String applicationScope;

    @Column(name = "JOB_ID", length = 24)
    private String jobId;

    @Lob
    @Type(type = "org.hibernate.type.MaterializedClobType")
    @Column(name = "RESULT_DESC")
    private String resultDescriptor;

    @Lob
    @Type(type = "org.hibernate.type.MaterializedClobType")
    @Column(name = "PARAMS_GROUP")
    private String groupParameter;

    @Lob
    @Type(type = "org.hibernate.type.MaterializedClobType")
    @Column(name = "COMPOX_DESC")
    private String compoxDescriptors;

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
}
