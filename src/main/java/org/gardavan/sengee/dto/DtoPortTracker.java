/*
 * Reports one port's runtime statistics: its id and name, packet and data counts, the largest
 * cached amount seen, and the input and output rates. It is a Serializable bean with no logic.
 * Numeric fields start at zero, and nothing here keeps them consistent with one another.
 */
package org.gardavan.sengee.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * Extra JSON keys are ignored on read, so senders that include more fields still deserialize into
 * this class.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DtoPortTracker implements Serializable {
    /**
     * Fixed at 1, so Java serialization treats stored instances as compatible while the field set
     * matches.
     */
    private static final long serialVersionUID = 1L;

    @ApiModelProperty("端口id")
    private String id;

    @ApiModelProperty("端口名")
    private String portName;

    @ApiModelProperty("端口处理的包数量")
    private long packetCount;

    @ApiModelProperty("端口处理的数据量")
    private long processedCount;

    /**
     * Documented as the largest cache amount ever reached; the setter stores whatever it is given,
     * so callers must keep it a running maximum themselves.
     */
    @ApiModelProperty("曾经最大缓存数据量")
    private long maxCachedCount;

    @ApiModelProperty("输入速率")
    private double inputRate;

    @ApiModelProperty("输出速率")
    private double outputRate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPortName() {
        return portName;
    }

    public void setPortName(String portName) {
        this.portName = portName;
    }

    public long getPacketCount() {
        return packetCount;
    }

    public void setPacketCount(long packetCount) {
        this.packetCount = packetCount;
    }

    public long getProcessedCount() {
        return processedCount;
    }

    public void setProcessedCount(long processedCount) {
        this.processedCount = processedCount;
    }

    public long getMaxCachedCount() {
        return maxCachedCount;
    }

    public void setMaxCachedCount(long maxCachedCount) {
        this.maxCachedCount = maxCachedCount;
    }

    public double getInputRate() {
        return inputRate;
    }

    public void setInputRate(double inputRate) {
        this.inputRate = inputRate;
    }

    public double getOutputRate() {
        return outputRate;
    }

    public void setOutputRate(double outputRate) {
        this.outputRate = outputRate;
    }

}
