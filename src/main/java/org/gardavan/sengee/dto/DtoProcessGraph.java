/*
 * Describes a process graph for transfer and API docs: its type, framework and framework version,
 * development language, encryption flag, the current and current-release memento ids with version
 * and version type, group, edit-time check flag, graph XML, a base64 portrait, schedule settings,
 * variables, IO styles and column set metadata. The constructor gives every new instance a fixed
 * resource type, a default framework and language, encryption off and empty collections, so
 * callers can add to them at once. The other fields stay null or false until set.
 */
package org.gardavan.sengee.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.gardavan.sengee.dev.ComputionFramework;
import org.gardavan.sengee.dev.DevLang;
import org.gardavan.sengee.domain.VersionType;

/**
 * Unknown JSON properties are ignored during deserialization, so payloads with extra keys still
 * bind.
 */
@ApiModel
@JsonIgnoreProperties(ignoreUnknown = true)
public class DtoProcessGraph extends DtoGeeResource {
    @ApiModelProperty("过程类型")
    private String graphType;

    @ApiModelProperty("计算框架")
    private ComputionFramework computionFramework;

    /**
     * Version of the chosen framework; it starts null, unlike the framework itself, which the
     * constructor sets.
     */
    private String cfVersion;

    private DevLang devLang;
    @ApiModelProperty("是否加密")
    private boolean encrypt;

    /**
     * The edited memento and the released memento are tracked by two independent ids; nothing here
     * keeps them in step, so they can differ, or either can be null.
     */
    @ApiModelProperty("当前版本id")
    private String currentMementoId;

    @ApiModelProperty("当前发布版本ID")
    private String currentReleaseMementoId;

    @ApiModelProperty("当前版本号")
    private String currentMementoVersion;

    @ApiModelProperty("当前版本类型")
    private VersionType currentMementoVersionType;

    @ApiModelProperty("组id")
    private String groupId;

    @ApiModelProperty(value = "是否编辑时校验", example = "是否编辑时校验")
    private boolean onCheck;

    /**
     * Whole graph definition as XML text, stored here unparsed.
     */
    @ApiModelProperty(value = "创建的过程xml", example = "xml格式")
    private String graphXml;

    /**
     * Image kept as base64 text, according to the API docs.
     */
    @ApiModelProperty(value = "头像", example = "base64编码")
    private String portrait;

    @ApiModelProperty(value = "集群调度参数", example = "xml格式")
    private DtoJobScheduleProfile dtoJobScheduleProfile;

    /**
     * A HashSet, so duplicates are judged by DtoVariable equals and hashCode, and iteration order
     * is not fixed.
     */
    @ApiModelProperty(value = "过程的变量值", example = "json格式")
    private Set<DtoVariable> dtoVariables;

    /**
     * These lists keep insertion order and allow duplicates.
     */
    @ApiModelProperty(value = "iostyle", example = "json格式")
    private List<DtoIOStyle> dtoIOStyles;

    @ApiModelProperty(value = "列集", example = "json格式")
    private List<DtoColumnSetMetadata> dtoColumnSetMetadatas;

    /**
     * Defaults for a fresh graph: the resource type, framework oyez and language SenFlow, which
     * callers override through the setters. Collections start empty rather than null, so the
     * getters can be iterated at once until a setter replaces them.
     */
    public DtoProcessGraph() {
        this.resourceType = "/PrcGraph";
        this.computionFramework = ComputionFramework.oyez;
        this.devLang = DevLang.SenFlow;
        this.encrypt = false;
        this.dtoVariables = new HashSet<DtoVariable>();
        this.dtoIOStyles = new LinkedList<>();
        this.dtoColumnSetMetadatas = new LinkedList<>();
    }


    public boolean isEncrypt() {
        return encrypt;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    public String getCurrentMementoId() {

        return currentMementoId;
    }

    public void setCurrentMementoId(String currentMementoId) {
        this.currentMementoId = currentMementoId;
    }

    public String getCurrentReleaseMementoId() {
        return currentReleaseMementoId;
    }

    public void setCurrentReleaseMementoId(String currentReleaseMementoId) {
        this.currentReleaseMementoId = currentReleaseMementoId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public boolean isOnCheck() {
        return onCheck;
    }

    public void setOnCheck(boolean onCheck) {
        this.onCheck = onCheck;
    }

    public String getCurrentMementoVersion() {
        return currentMementoVersion;
    }

    public void setCurrentMementoVersion(String currentMementoVersion) {
        this.currentMementoVersion = currentMementoVersion;
    }

    public String getGraphXml() {
        return graphXml;
    }

    public void setGraphXml(String graphXml) {
        this.graphXml = graphXml;
    }

    public String getGraphType() {
        return graphType;
    }

    public void setGraphType(String graphType) {
        this.graphType = graphType;
    }

    public ComputionFramework getComputionFramework() {
        return computionFramework;
    }

    public void setComputionFramework(ComputionFramework computionFramework) {
        this.computionFramework = computionFramework;
    }

    /**
     * Returns the live set; adding to the result changes this object.
     */
    public Set<DtoVariable> getDtoVariables() {
        return dtoVariables;
    }

    /**
     * Passing null undoes the empty default, so later readers may see null.
     */
    public void setDtoVariables(Set<DtoVariable> dtoVariables) {
        this.dtoVariables = dtoVariables;
    }

    public DtoJobScheduleProfile getDtoJobScheduleProfile() {
        return dtoJobScheduleProfile;
    }

    public void setDtoJobScheduleProfile(DtoJobScheduleProfile dtoJobScheduleProfile) {
        this.dtoJobScheduleProfile = dtoJobScheduleProfile;
    }

    public String getCfVersion() {
        return cfVersion;
    }

    public void setCfVersion(String cfVersion) {
        this.cfVersion = cfVersion;
    }

    public DevLang getDevLang() {
        return devLang;
    }

    public void setDevLang(DevLang devLang) {
        this.devLang = devLang;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public VersionType getCurrentMementoVersionType() {
        return currentMementoVersionType;
    }

    public void setCurrentMementoVersionType(VersionType currentMementoVersionType) {
        this.currentMementoVersionType = currentMementoVersionType;
    }

    public List<DtoIOStyle> getDtoIOStyles() {
        return dtoIOStyles;
    }

    public void setDtoIOStyles(List<DtoIOStyle> dtoIOStyles) {
        this.dtoIOStyles = dtoIOStyles;
    }

    public List<DtoColumnSetMetadata> getDtoColumnSetMetadatas() {
        return dtoColumnSetMetadatas;
    }

    public void setDtoColumnSetMetadatas(List<DtoColumnSetMetadata> dtoColumnSetMetadatas) {
        this.dtoColumnSetMetadatas = dtoColumnSetMetadatas;
    }
}
