/*
 * Pairs a framework name with its display alias for the client. The two-argument constructor
 * builds one directly, and the empty one lets Jackson create it before calling the setters.
 */
package org.gardavan.sengee.dto;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.swagger.annotations.ApiModel;

/**
 * A computing framework (or flow type) offered to the client: its name and display alias.
 */
@ApiModel
@JsonIgnoreProperties(ignoreUnknown = true)
public class DtoComputionFramework implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;

    private String alias;

    public DtoComputionFramework() {
    }

    /**
     * Stores both values as given, without checks, so either may be null.
     */
    public DtoComputionFramework(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
