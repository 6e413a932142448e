/*
 * Carries a space id and three lists of URI strings as a request body; this class only holds them
 * and applies no matching itself.
 */
package org.gardavan.sengee.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.annotations.ApiModel;

import java.util.LinkedList;
import java.util.List;

@ApiModel
@JsonIgnoreProperties(ignoreUnknown = true)
public class DtoRequestObjectUri {
    private String spaceId;
    /**
     * Each list starts as an empty LinkedList, so a request that omits one deserializes to an
     * empty list; an explicit JSON null still replaces it with null.
     */
    private List<String> likeUris = new LinkedList<String>();
    private List<String> startUris = new LinkedList<String>();
    private List<String> equalsUris = new LinkedList<String>();

    public String getSpaceId() {
        return spaceId;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    public List<String> getLikeUris() {
        return likeUris;
    }

    public void setLikeUris(List<String> likeUris) {
        this.likeUris = likeUris;
    }

    public List<String> getStartUris() {
        return startUris;
    }

    public void setStartUris(List<String> startUris) {
        this.startUris = startUris;
    }

    public List<String> getEqualsUris() {
        return equalsUris;
    }

    public void setEqualsUris(List<String> equalsUris) {
        this.equalsUris = equalsUris;
    }
}
