/*
 * Carries one trigger's type name and its parameter group; EventTriggerDescriptorFormatter fills
 * it from XML, and AbstractJobEventTrigger's constructor reads its group parameter.
 */
package org.gardavan.sengee.trigger;

import java.io.Serializable;

import org.gardavan.configx.parameter.GroupParameter;

public class EventTriggerDescriptor implements Serializable
{
    /**
     * Holds a trigger's simple class name, which JobEventTriggerFactory matches exactly.
     */
    protected String triggerType;
    /**
     * Stays null when the imported XML has no parameters element, and that null then reaches the
     * subclass's readParameters.
     */
    protected GroupParameter groupParameter;

    public String getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(String triggerType) {
        this.triggerType = triggerType;
    }

    public GroupParameter getGroupParameter() {
        return groupParameter;
    }

    public void setGroupParameter(GroupParameter groupParameter) {
        this.groupParameter = groupParameter;
    }
}
