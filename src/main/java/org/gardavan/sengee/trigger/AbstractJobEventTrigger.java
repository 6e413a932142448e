/*
 * Base for job event triggers. The constructor takes the descriptor's parameter group, lets the
 * subclass parse it, then asks the subclass to build the filter string. Because readParameters and
 * buildFilter run inside this constructor, before subclass field initializers, any subclass field
 * they set must not have an initializer of its own.
 */
package org.gardavan.sengee.trigger;

import org.apache.commons.lang3.Validate;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.sengee.ec.EventGenerator;
import org.gardavan.sengee.ec.NativeEventGenerator;

public abstract class AbstractJobEventTrigger implements JobEventTrigger
{
    public final static String PARAM_FILTER = "filter";

    protected GroupParameter groupParameter;
    /**
     * This is the native generator by default, and subclasses may replace it after construction.
     */
    protected EventGenerator eventGenerator = NativeEventGenerator.NATIVE_EVENT_ENERATOR;
    protected String filter;

    public AbstractJobEventTrigger(EventTriggerDescriptor eventTriggerDescriptor)
    {
        Validate.notNull(eventTriggerDescriptor, "eventTriggerDescriptor is null!");
        this.groupParameter = eventTriggerDescriptor.getGroupParameter();
        readParameters(this.groupParameter);
        this.filter = buildFilter();
    }

    protected abstract void readParameters(GroupParameter groupParameter);

    protected abstract String buildFilter();

    @Override
    public EventGenerator getEventGenerator()
    {
        return eventGenerator;
    }

    @Override
    public String getFilter()
    {
        return filter;
    }
}
