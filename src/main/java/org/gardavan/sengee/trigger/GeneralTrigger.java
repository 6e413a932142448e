/*
 * Trigger whose filter is exactly the configured filter parameter, or an empty string when none is
 * set. It reads no other parameters.
 */
package org.gardavan.sengee.trigger;

import org.gardavan.configx.parameter.GroupParameter;

public class GeneralTrigger extends AbstractJobEventTrigger
{
    protected String filter;

    public GeneralTrigger(EventTriggerDescriptor eventTriggerDescriptor)
    {
        super(eventTriggerDescriptor);
    }

    @Override
    protected void readParameters(GroupParameter groupParameter) {

    }

    @Override
    protected String buildFilter() {
        return groupParameter.getParameterValue(PARAM_FILTER, "");
    }
}
