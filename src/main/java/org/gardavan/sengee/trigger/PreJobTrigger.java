/*
 * Trigger bound to a job chosen by a job-selector parameter group. Its filter always pins
 * triggerId to that selection's entity id.
 */
package org.gardavan.sengee.trigger;

import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.sengee.SengeeConstants;
import org.gardavan.sengee.opa.EntityParameter;

public class PreJobTrigger extends AbstractJobEventTrigger
{
    protected EntityParameter preJobParameter;
    protected String filter;

    public PreJobTrigger(EventTriggerDescriptor eventTriggerDescriptor)
    {
        super(eventTriggerDescriptor);
    }

    @Override
    protected void readParameters(GroupParameter groupParameter) {
        GroupParameter jobSelectorParameter = (GroupParameter) groupParameter.checkAndGetParameter(SengeeConstants.PARAM_JOB_SELECTOR);
        // This is set during the base constructor, which is why buildFilter, called right after
        // it, can already use it.
        preJobParameter = new EntityParameter(jobSelectorParameter);
    }

    @Override
    protected String buildFilter()
    {
        String v = groupParameter.getParameterValue(PARAM_FILTER, "");
        if(v.isEmpty()) {
            // For example, entity id "j1" with no filter gives triggerId = 'j1', and with filter
            // "x > 1" it gives triggerId = 'j1' and x > 1.
            return String.format("%s = '%s'", "triggerId", preJobParameter.getEntityId());
        }else {
            return String.format("%s = '%s' and %s", "triggerId", preJobParameter.getEntityId(), v);
        }
    }
}
