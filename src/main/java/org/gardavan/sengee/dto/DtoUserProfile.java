/*
 * Carries one stored profile value as a serializable, Jackson-bound bean that ignores unknown
 * properties. It holds a namespace, key, value and ProfileScope, with no logic.
 */
package org.gardavan.sengee.dto;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.swagger.annotations.ApiModel;
import org.gardavan.sengee.domain.ProfileScope;

/**
 * A profile value (GeeUserProfile): the value of key in namespace, at the given scope.
 */
@ApiModel
@JsonIgnoreProperties(ignoreUnknown = true)
public class DtoUserProfile implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;

    private String namespace;

    private String key;

    /**
     * The value is always a String here, so any number, flag or structure must be encoded into it
     * and decoded by whoever reads it.
     */
    private String value;

    /**
     * profileScope is held apart from namespace and key; this class does not combine them into one
     * lookup key.
     */
    private ProfileScope profileScope;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ProfileScope getProfileScope() {
        return profileScope;
    }

    public void setProfileScope(ProfileScope profileScope) {
        this.profileScope = profileScope;
    }
}
