/*
 * Stores one service's settings as XML text together with references to its resource descriptor
 * (id and type), its group and its module. The constructor sets the inherited resource type; all
 * other fields start null.
 */
package org.gardavan.sengee.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Unknown JSON properties are dropped on read instead of failing.
 */
@ApiModel
@JsonIgnoreProperties(ignoreUnknown = true)
public class DtoServiceSettings extends DtoGeeResource {

    //服务配置
    @ApiModelProperty(value = "服务配置", example = "settingXml")
    private String settingXml;

    //外部id
    @ApiModelProperty(value = "外部id", example = "hdfs", hidden = true)
    private String externalId;

    //所属资源描述
    @ApiModelProperty(value = "资源描述id", example = "xxx")
    private String resourceDescriptorId;

    //所属资源描述类型
    @ApiModelProperty(value = "资源描述类型", example = "xxx")
    private String resourceDescriptorType;

    //所属分组id
    @ApiModelProperty(value = "分组id", example = "xxx")
    private String groupId;

    //所属模块
    @ApiModelProperty(value = "module名称", example = "bracket")
    private String module;

    public DtoServiceSettings() {
        // Tags the inherited resourceType so this resource is identified as settings.
        this.resourceType = "/Settings";
    }

    public String getSettingXml() {
        return settingXml;
    }

    public void setSettingXml(String settingXml) {
        this.settingXml = settingXml;
    }

    public String getExternalId() {
        return externalId;
    }

    /**
     * The externalId property is hidden from the Swagger documentation only; Jackson still reads
     * and writes it.
     */
    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getResourceDescriptorId() {
        return resourceDescriptorId;
    }

    /**
     * Descriptor id and type are plain strings; nothing here checks that they name an existing
     * descriptor.
     */
    public void setResourceDescriptorId(String resourceDescriptorId) {
        this.resourceDescriptorId = resourceDescriptorId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getResourceDescriptorType() {
        return resourceDescriptorType;
    }

    public void setResourceDescriptorType(String resourceDescriptorType) {
        this.resourceDescriptorType = resourceDescriptorType;
    }
}
