/*
 * Carries one group node of a resource tree between the API and its clients, as a Jackson- and
 * Swagger-annotated bean built on DtoGeeResource. A group links upward through parentId and
 * parentGroup and downward through its groups list. Equality and hashing depend only on the
 * inherited id, so two instances with the same id compare equal whatever their other fields hold.
 */
package org.gardavan.sengee.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.gardavan.sengee.domain.ResourceTypeDefinition;

/**
 * Jackson skips unknown JSON properties when reading this type rather than failing.
 */
@ApiModel
@JsonIgnoreProperties(ignoreUnknown = true)
public class DtoGroup extends DtoGeeResource {
    @ApiModelProperty("name的全路径，用于国际化")
    private String fullName;

    private String fullAlias;

    @ApiModelProperty(value = "父组id", example = "12345")
    private String parentId;

    /**
     * Both this flag and hasChildren are stored as given and never computed from the groups list,
     * so they can disagree with it.
     */
    @ApiModelProperty(value = "是否有子组或者子元素", example = "false")
    private boolean hasResource;

    @ApiModelProperty(value = "是否有子组", example = "false")
    private boolean hasChildren;

    private String iconPath;

    private String[] dtoTags;

    /**
     * Kept alongside parentId, and nothing here keeps the two in step, so code that sets one
     * should set the other.
     */
    private DtoGroup parentGroup;

    private String resourceSpace;

    private List<DtoGroup> groups;

    public DtoGroup() {
        super();
        // Every instance starts typed as a process group before any other field is filled in.
        this.resourceType = ResourceTypeDefinition.TYPE_PROCESS_GROUP;
        // Starts as an empty list so children can be added without a null check. setGroups may
        // still replace it with null.
        this.groups = new LinkedList<DtoGroup>();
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

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getFullAlias() {
        return fullAlias;
    }

    public void setFullAlias(String fullAlias) {
        this.fullAlias = fullAlias;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Compares exact runtime classes, so a subclass instance never equals a plain DtoGroup
        // even with the same id.
        if (o == null || getClass() != o.getClass())
            return false;
        DtoGroup dtoGroup = (DtoGroup) o;
        // Two groups whose ids are both null count as equal, since Objects.equals treats two nulls
        // as a match.
        return Objects.equals(getId(), dtoGroup.getId());
    }

    @Override
    public int hashCode() {
        // Hashes the id alone, consistent with equals. Changing the id of a group already in a
        // HashSet strands it in the wrong bucket.
        return Objects.hash(getId());
    }

    public DtoGroup getParentGroup() {
        return parentGroup;
    }

    public void setParentGroup(DtoGroup parentGroup) {
        this.parentGroup = parentGroup;
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes alter this group's children.
     */
    public List<DtoGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<DtoGroup> groups) {
        this.groups = groups;
    }

    public String getResourceSpace() {
        return resourceSpace;
    }

    public void setResourceSpace(String resourceSpace) {
        this.resourceSpace = resourceSpace;
    }
}
