/*
 * Carries a breakpoint to and from the client with the fields of the stored entity plus jobId.
 * Unknown JSON properties are ignored, and the implicit no-argument constructor lets Jackson fill
 * the object through the setters.
 */
package org.gardavan.sengee.dto;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.swagger.annotations.ApiModel;

/**
 * Breakpoint of a process graph on an operator port, as stored (GeeBreakpoint); jobId names the
 * running job it is also set on, if any.
 */
@ApiModel
@JsonIgnoreProperties(ignoreUnknown = true)
public class DtoBreakpoint implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;

    private String processId;

    private String operatorId;

    private String portName;

    private String condition;

    /**
     * Starts true like the entity's flag, so a request whose JSON omits enabled yields an enabled
     * breakpoint.
     */
    private boolean enabled = true;

    /**
     * Has no matching column in the entity, and it stays null for a breakpoint that is set on no
     * running job.
     */
    private String jobId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getPortName() {
        return portName;
    }

    public void setPortName(String portName) {
        this.portName = portName;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }
}
