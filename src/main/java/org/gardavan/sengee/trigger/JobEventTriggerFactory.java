/*
 * Chooses the trigger class by comparing the descriptor's trigger type with each class's simple
 * name, exactly and case-sensitively. For example, "PreJobTrigger" builds a PreJobTrigger, and any
 * other type throws UnsupportedOperationException.
 */
package org.gardavan.sengee.trigger;

public abstract class JobEventTriggerFactory
{
    public static JobEventTrigger createJobEventTrigger(EventTriggerDescriptor eventTriggerDescriptor)
    {
        if(eventTriggerDescriptor.getTriggerType().equals(StreamServiceTrigger.class.getSimpleName())) {
            return new StreamServiceTrigger(eventTriggerDescriptor);
        }else if(eventTriggerDescriptor.getTriggerType().equals(PreJobTrigger.class.getSimpleName())) {
            return new PreJobTrigger(eventTriggerDescriptor);
        }else if(eventTriggerDescriptor.getTriggerType().equals(GeneralTrigger.class.getSimpleName())) {
        	return new GeneralTrigger(eventTriggerDescriptor);
        }
        throw new UnsupportedOperationException(String.format("Unsupported trigger '%s'!", eventTriggerDescriptor.getTriggerType()));
    }
}
