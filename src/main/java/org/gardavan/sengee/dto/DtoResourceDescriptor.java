/*
 * Describes a resource descriptor: the module it comes from, a descriptor type and three text
 * payloads (descriptor XML, compoxDescriptors and an icon). All of them are stored as plain
 * strings.
 */
package org.gardavan.sengee.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Unknown JSON properties are dropped on read; the Swagger annotations only affect the generated
 * API documentation.
 */
@ApiModel
@JsonIgnoreProperties(ignoreUnknown = true)
public class DtoResourceDescriptor extends DtoGeeResource {

    @ApiModelProperty(value = "来源模块", example = "brackets")
    private String module;

    @ApiModelProperty(value = "描述类型", example = "描述类型")
    private String descriptorType;

    //服务来源描述
    @ApiModelProperty(value = "服务来源描述", example = "GroupParameter")
    private String descriptorXml;

    //ui描述
    @ApiModelProperty(value = "ui描述", example = "ui描述")
    private String compoxDescriptors;

    //图标
    @ApiModelProperty(value = "图标", example = "图标")
    private String bigPortrait;

    public DtoResourceDescriptor() {
        // Tags the inherited resourceType so this resource is identified as a descriptor type;
        // none of the string fields has a default, so each starts null.
        this.resourceType = "/ResDescType";
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getDescriptorXml() {
        return descriptorXml;
    }

    public void setDescriptorXml(String descriptorXml) {
        this.descriptorXml = descriptorXml;
    }

    public String getBigPortrait() {
        return bigPortrait;
    }

    public void setBigPortrait(String bigPortrait) {
        this.bigPortrait = bigPortrait;
    }

    public String getCompoxDescriptors() {
        return compoxDescriptors;
    }

    public void setCompoxDescriptors(String compoxDescriptors) {
        this.compoxDescriptors = compoxDescriptors;
    }

    public String getDescriptorType() {
        return descriptorType;
    }

    public void setDescriptorType(String descriptorType) {
        this.descriptorType = descriptorType;
    }
}
