package org.gardavan.sengee.dto;

import java.util.LinkedList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.swagger.annotations.ApiModel;
import org.gardavan.moo.domain.PromptTemplateType;

/**
 * Search of prompt templates: a keyword (a LIKE pattern over name, template and model), the
 * group or the group uris of the space, and the languages and template types wanted (none = all).
 */
@ApiModel
@JsonIgnoreProperties(ignoreUnknown = true)
public class DtoPromptRequestObject extends DtoRequestObjectUri {
    private String groupId;

    private String keyword;

    private List<String> langList = new LinkedList<String>();

    private List<PromptTemplateType> typeList = new LinkedList<PromptTemplateType>();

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

    public List<PromptTemplateType> getTypeList() {
        return typeList;
    }

    public void setTypeList(List<PromptTemplateType> typeList) {
        this.typeList = typeList;
    }
}
