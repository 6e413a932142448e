/*
 * Bundles the inputs for calling an operator-level interface: the process graph text, the target
 * operator and port, the interface name, its JSON parameters, the process id, a from/to pair of
 * operator and port ids, and the variable values in scope. It is a Jackson/Swagger data holder.
 * Its one piece of logic is that setting operatorId also sets endOperatorId.
 */
package org.gardavan.sengee.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.HashSet;
import java.util.Set;

@ApiModel
@JsonIgnoreProperties(ignoreUnknown = true)
public class DtoSupportInfo {
    @ApiModelProperty(value = "过程xml", example = "xml")
    private String graph;
    @ApiModelProperty(value = "算子id", example = "xx")
    private String operatorId;
    /**
     * Mirrors operatorId by default, because setOperatorId copies into it. A different end
     * operator survives only if setEndOperatorId runs after setOperatorId.
     */
    private String endOperatorId;
    @ApiModelProperty(value = "调用的接口信息", example = "x.y")
    private String supportInfo;
    @ApiModelProperty(value = "端口名称", example = "port1")
    private String portName;
    @ApiModelProperty(value = "调用接口的参数json", example = "json")
    private String params;
    @ApiModelProperty(value = "过程id", example = "uuid")
    private String processId;
    private String fromOpId;
    private String fromPortId;
    private String toOpId;
    private String toPortId;
    @ApiModelProperty(value = "变量值", example = "json")
    private Set<DtoVariable> variables = new HashSet<>();

    public String getGraph() {
        return graph;
    }

    public void setGraph(String graph) {
        this.graph = graph;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
        // Example: setEndOperatorId("b") followed by setOperatorId("a") leaves both fields "a",
        // while the reverse order keeps endOperatorId "b". Jackson calls setters in the order the
        // properties appear in the JSON, so a request body is affected the same way.
        this.endOperatorId = operatorId;
    }

    public String getEndOperatorId() {
        return endOperatorId;
    }

    public void setEndOperatorId(String endOperatorId) {
        this.endOperatorId = endOperatorId;
    }

    public String getSupportInfo() {
        return supportInfo;
    }

    public void setSupportInfo(String supportInfo) {
        this.supportInfo = supportInfo;
    }

    public String getPortName() {
        return portName;
    }

    public void setPortName(String portName) {
        this.portName = portName;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public Set<DtoVariable> getVariables() {
        return variables;
    }

    public void setVariables(Set<DtoVariable> variables) {
        this.variables = variables;
    }

    public String getFromOpId() {
        return fromOpId;
    }

    public void setFromOpId(String fromOpId) {
        this.fromOpId = fromOpId;
    }

    public String getFromPortId() {
        return fromPortId;
    }

    public void setFromPortId(String fromPortId) {
        this.fromPortId = fromPortId;
    }

    public String getToOpId() {
        return toOpId;
    }

    public void setToOpId(String toOpId) {
        this.toOpId = toOpId;
    }

    public String getToPortId() {
        return toPortId;
    }

    public void setToPortId(String toPortId) {
        this.toPortId = toPortId;
    }
}
