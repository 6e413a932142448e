/*
 * Common resource transfer object that extends the auth resource base class with a type code,
 * audit fields, tags, a JSON property string, state flags and i18n data, and orders instances by
 * ordinal. Jackson skips unknown JSON fields on input and never reads or writes principal, and
 * Swagger annotations describe most fields for the API model. getOwnerId and the i18n text
 * accessors implement I18nAware, and the owner is the inherited id.
 */
package org.gardavan.sengee.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

import org.gardavan.footstone.auth.common.AuthxManagerResourceDto;
import org.gardavan.sengee.i18n.I18nAware;

@ApiModel
@JsonIgnoreProperties(ignoreUnknown = true)
public class DtoGeeResource extends AuthxManagerResourceDto
        implements Comparable<DtoGeeResource>, I18nAware, Serializable {

    @ApiModelProperty(value = "资源类型", example = "/PrcGrp")
    protected String resourceType;

    @ApiModelProperty(value = "创建者", example = "admin")
    protected String creator;

    @ApiModelProperty(value = "最后修改者", example = "admin")
    private String lastModifier;

    @ApiModelProperty(value = "创建时间", example = "2021-12-12 12:12:12")
    protected Date createdTime;

    @ApiModelProperty(value = "最后修改时间", example = "2021-12-12 12:12:12")
    protected Date lastModifiedTime;

    @ApiModelProperty(value = "tags", example = "a,b,c")
    protected String tags;

    /**
     * Stored unparsed: the getter and setter pass the raw JSON string through unchanged.
     */
    @ApiModelProperty(value = "描述信息或者其他配置数据", example = "描述信息...")
    //多个属性存放在一个json中
    protected String jsonProperties;

    @ApiModelProperty(value = "是否系统原生", example = "true", notes = "对于系统原生的资源，其alias部分存放国际化资源编码")
    // 系统默认或者安装时自己解析，不需要用户配置
    protected boolean original = false;

    /**
     * The only sort key compareTo uses. It defaults to 0, so resources whose ordinal was never set
     * all tie with each other.
     */
    @ApiModelProperty(value = "排序字段", example = "0", notes = "排序字段")
    protected int ordinal;

    @ApiModelProperty(value = "是否启用", example = "true", notes = "资源是否启用")
    // true - 启用状态
    protected boolean enabled = true;

    /**
     * Starts true, like enabled and modifiable, so a new instance is visible, enabled and editable
     * until one of these flags is cleared.
     */
    @ApiModelProperty(value = "是否可见", example = "true", notes = "控制是否呈现到前端")
    private boolean visible = true;

    @ApiModelProperty(value = "是否可修改", example = "true", notes = "控制资源是否可以修改")
    private boolean modifiable = true;

    @ApiModelProperty(value = "国际化id", example = "xx", notes = "用于资源的国际化标志")
    private String i18nId;

    /**
     * Read and written only through the I18nAware overrides below, and it has no Swagger
     * annotation.
     */
    private String i18nText;

    private String userGroupId;

    @ApiModelProperty(value = "操作者信息", example = "xx", notes = "操作者信息", hidden = true)
    @JsonIgnore
    private String principal;

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getJsonProperties() {
        return jsonProperties;
    }

    public void setJsonProperties(String jsonProperties) {
        this.jsonProperties = jsonProperties;
    }

    public Date getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(Date lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getLastModifier() {
        return lastModifier;
    }

    public void setLastModifier(String lastModifier) {
        this.lastModifier = lastModifier;
    }

    public boolean isOriginal() {
        return original;
    }

    public void setOriginal(boolean original) {
        this.original = original;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isModifiable() {
        return modifiable;
    }

    public void setModifiable(boolean modifiable) {
        this.modifiable = modifiable;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    public String getI18nId() {
        return i18nId;
    }

    public void setI18nId(String i18nId) {
        this.i18nId = i18nId;
    }

    @Override
    public String getI18nText() {
        return i18nText;
    }

    /**
     * Returns the resource's own id from getId in the base class, so the I18nAware owner id equals
     * the resource id.
     */
    @Override
    public String getOwnerId() {
        return getId();
    }

    @Override
    public void setI18nText(String i18nText) {
        this.i18nText = i18nText;
    }

    public String getUserGroupId() {
        return userGroupId;
    }

    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    public void setUserGroupId(String userGroupId) {
        this.userGroupId = userGroupId;
    }

    /**
     * Sorts ascending by ordinal only: ordinals 2 and 5 give a negative result, 5 and 2 a positive
     * one. Integer.compare avoids the overflow that subtraction would hit for values such as
     * Integer.MIN_VALUE and 1. Equal ordinals return 0 whatever the other fields hold, so a
     * TreeSet keeps only one of them. A null argument throws NullPointerException at o.ordinal.
     */
    public int compareTo(DtoGeeResource o) {
        return Integer.compare(this.ordinal, o.ordinal);
    }
}
