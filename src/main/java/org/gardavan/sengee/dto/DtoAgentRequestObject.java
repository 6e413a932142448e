package org.gardavan.sengee.dto;

import java.util.LinkedList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.swagger.annotations.ApiModel;

/**
 * Search of LLM agent templates: a keyword (a LIKE pattern over name and texts), the group or
 * the group uris of the space, and the languages wanted (none = all).
 */
@ApiModel
@JsonIgnoreProperties(ignoreUnknown = true)
public class DtoAgentRequestObject extends DtoRequestObjectUri {
    private String groupId;

    private String keyword;

    private List<String> langList = new LinkedList<String>();

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public List<String> getLangList() {
        return langList;
    }

    public void setLangList(List<String> langList) {
        this.langList = langList;
    }
}
