/*
 * Pairs an operator type name with its display alias in a serializable, Jackson-bound bean. Both
 * strings stay null until set, and unknown JSON properties are ignored.
 */
package org.gardavan.sengee.dto;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.swagger.annotations.ApiModel;

/**
 * An operator type: its name and its display text in the requested language.
 */
@ApiModel
@JsonIgnoreProperties(ignoreUnknown = true)
public class DtoOperatorType implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;

    private String alias;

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
