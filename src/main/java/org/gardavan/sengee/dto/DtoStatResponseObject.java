package org.gardavan.sengee.dto;

import java.io.Serializable;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.swagger.annotations.ApiModel;

/**
 * Answer of the task statistics: one result per trigger type and state.
 */
@ApiModel
@JsonIgnoreProperties(ignoreUnknown = true)
public class DtoStatResponseObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<DtoTaskStatResult> result;

    public List<DtoTaskStatResult> getResult() {
        return result;
    }

    public void setResult(List<DtoTaskStatResult> result) {
        this.result = result;
    }
}
