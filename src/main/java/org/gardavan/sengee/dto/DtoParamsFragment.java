/*
 * Pairs a group parameter text with a descriptor text as a plain bean; the fields are protected,
 * so subclasses and this package can set them directly.
 */
package org.gardavan.sengee.dto;

public class DtoParamsFragment {
    protected String groupParameter;
    protected String compoxDescriptors;

    public String getGroupParameter() {
        return groupParameter;
    }

    public void setGroupParameter(String groupParameter) {
        this.groupParameter = groupParameter;
    }

    public String getCompoxDescriptors() {
        return compoxDescriptors;
    }

    public void setCompoxDescriptors(String compoxDescriptors) {
        this.compoxDescriptors = compoxDescriptors;
    }
}
