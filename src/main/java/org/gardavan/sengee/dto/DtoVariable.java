/*
 * Describes a named variable as exchanged over the API: its type, display alias, expression text,
 * owner, order, and flags for whether it is optional and whether its name is written onto the
 * command line. Identity rests on the name alone: equals and hashCode use only name, while
 * compareTo sorts by ordinal and then by name. The class is stored in hash sets such as
 * DtoSupportInfo.variables, so name must be set before the object is hashed, compared or added.
 */
package org.gardavan.sengee.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Map;

import org.gardavan.sengee.variable.VariableDescriptor;
import org.gardavan.sengee.variable.VariableType;

@JsonIgnoreProperties(ignoreUnknown = true)
@ApiModel
public class DtoVariable implements VariableDescriptor, Comparable<DtoVariable> {
    @ApiModelProperty(value = "变量id", example = "xx")
    private String id;
    /**
     * Defaults to PLACEHOLDER, so a variable whose JSON omits the type keeps that value.
     */
    @ApiModelProperty(value = "变量类型", example = "PARAMETER")
    private VariableType variableType = VariableType.PLACEHOLDER;
    @ApiModelProperty(value = "变量名(必须)", example = "xx")
    private String name;
    @ApiModelProperty(value = "变量名称(显示使用)", example = "xx")
    private String alias;
    @ApiModelProperty(value = "变量值", example = "xx")
    private String expression;
    @ApiModelProperty(value = "变量控件描述", example = "Input")
    private String compox;
    @ApiModelProperty(value = "变量描述", example = "变量描述")
    private String description;
    @ApiModelProperty(value = "可选填", example = "false")
    private boolean option = false;
    @ApiModelProperty(value = "是否将参数名字写入命令行", example = "false")
    private boolean useParamName = false;
    @ApiModelProperty(value = "变量属主", example = "123")
    private String ownerId;
    /**
     * Primary sort key in compareTo. It defaults to 0, so variables without an order are sorted
     * among themselves by name.
     */
    @ApiModelProperty(value = "变量顺序", example = "1")
    private int ordinal = 0;
    private String referenceOperators;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public VariableType getVariableType() {
        return variableType;
    }

    public void setVariableType(VariableType variableType) {
        this.variableType = variableType;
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

    public String getExpression() {
        return expression;
    }

    @Override
    public String getValue(Map<String, Object> context) {
        return null;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public String getCompox() {
        return compox;
    }

    public void setCompox(String compox) {
        this.compox = compox;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isOption() {
        return option;
    }

    public void setOption(boolean option) {
        this.option = option;
    }

    public boolean isUseParamName() {
        return useParamName;
    }

    public void setUseParamName(boolean useParamName) {
        this.useParamName = useParamName;
    }

    public String getReferenceOperators() {
        return referenceOperators;
    }

    public void setReferenceOperators(String referenceOperators) {
        this.referenceOperators = referenceOperators;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    @Override
    public int hashCode() {
        // Uses name as the only input, which keeps it consistent with equals. A null name throws
        // NullPointerException here.
        return this.name.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DtoVariable) {
            DtoVariable other = (DtoVariable) obj;
            // Only names are compared, and id, ownerId, expression and the other fields are
            // ignored. Two variables from different owners that have the same name therefore count
            // as equal.
            return this.getName().equals(other.getName());
        } else {
            return false;
        }
    }

    @Override
    public int compareTo(DtoVariable o) {
        // Example: ordinals 1 and 3 give -2, so the first variable sorts earlier. Equal ordinals
        // fall through to name order, so "a" precedes "b". Because ordinal is checked first, two
        // variables that equals treats as the same but that have different ordinals do not compare
        // as 0.
        int value = this.getOrdinal() - o.getOrdinal();
        if (value == 0) {
            return this.getName().compareTo(o.getName());
        } else {
            return value;
        }
    }
}
