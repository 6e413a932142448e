/*
 * Supplies the event generator and filter string a job trigger uses.
 */
package org.gardavan.sengee.trigger;

import org.gardavan.sengee.ec.EventGenerator;

public interface JobEventTrigger
{
    EventGenerator getEventGenerator();

    String getFilter();
}
