package org.gardavan.sengee.dto;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.swagger.annotations.ApiModel;

/**
 * A data object of a service settings (data source): its name and url.
 */
@ApiModel
@JsonIgnoreProperties(ignoreUnknown = true)
public class DtoDataObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;

    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
