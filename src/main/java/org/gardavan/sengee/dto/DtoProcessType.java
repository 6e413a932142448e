package org.gardavan.sengee.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.swagger.annotations.ApiModel;

/**
 * A process type (GeeProcessType); graphType tells the types whose processes are graphs.
 */
@ApiModel
@JsonIgnoreProperties(ignoreUnknown = true)
public class DtoProcessType extends DtoGeeResource {
    private static final long serialVersionUID = 1L;

    private boolean graphType;

    public boolean isGraphType() {
        return graphType;
    }

    public void setGraphType(boolean graphType) {
        this.graphType = graphType;
    }
}
