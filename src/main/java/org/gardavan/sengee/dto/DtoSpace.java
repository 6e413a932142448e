/*
 * Data transfer object for a space resource, adding a parent id and two child flags to the
 * inherited resource fields; unknown JSON properties are ignored when it is read, and equality and
 * hashing rest on the id alone.
 */
package org.gardavan.sengee.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

@ApiModel
@JsonIgnoreProperties(ignoreUnknown = true)
public class DtoSpace extends DtoGeeResource {
    @ApiModelProperty(value = "父组id", example = "12345")
    private String parentId;
    @ApiModelProperty(value = "是否有子组或者子元素", example = "false")
    private boolean hasResource;
    /**
     * Narrower than hasResource: per its API description it covers only child groups, not child
     * elements.
     */
    @ApiModelProperty(value = "是否有子组", example = "false")
    private boolean hasChildren;

    /**
     * Sets resourceType to "/ResSpace" in the constructor, so every instance, including one
     * Jackson builds from input, reports that type.
     */
    public DtoSpace() {
        this.resourceType = "/ResSpace";
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public boolean isHasChildren() {
        return hasChildren;
    }

    public void setHasChildren(boolean hasChildren) {
        this.hasChildren = hasChildren;
    }

    public boolean isHasResource() {
        return hasResource;
    }

    public void setHasResource(boolean hasResource) {
        this.hasResource = hasResource;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes means an instance of a subclass never equals a plain DtoSpace,
        // even with the same id.
        if (o == null || getClass() != o.getClass()) return false;
        DtoSpace dtoGroup = (DtoSpace) o;
        // Only the id is compared, so objects that differ in parentId or flags are equal, and two
        // objects whose ids are both null are equal too.
        return Objects.equals(getId(), dtoGroup.getId());
    }

    @Override
    public int hashCode() {
        // Hashes the id alone so that equal objects get equal hash codes.
        return Objects.hash(getId());
    }
}
