/*
 * Trigger for a stream service. It reads a setting-service group and a data-object group and
 * builds its filter around the data object's URL. It then replaces the base class's native event
 * generator with one created from the service id and that URL.
 */
package org.gardavan.sengee.trigger;

import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.sengee.SengeeConstants;
import org.gardavan.sengee.ec.StreamServiceEventGenerator;
import org.gardavan.sengee.opa.DataObjectParameter;
import org.gardavan.sengee.opa.SettingServiceParameter;

public class StreamServiceTrigger extends AbstractJobEventTrigger
{
    protected SettingServiceParameter settingServiceParameter;
    protected DataObjectParameter dataObjectParameter;

    public StreamServiceTrigger(EventTriggerDescriptor eventTriggerDescriptor)
    {
        super(eventTriggerDescriptor);
        // This must run after super, because both parameter objects it reads are only set by
        // readParameters inside the base constructor.
        buildEventGenerator();
    }

    @Override
    protected void readParameters(GroupParameter groupParameter) {
        GroupParameter settingServiceParameter = (GroupParameter) groupParameter.checkAndGetParameter(SengeeConstants.PARAM_SETTING_SERVICE);
        this.settingServiceParameter = new SettingServiceParameter(settingServiceParameter);

        GroupParameter dataObjectParameter = (GroupParameter) groupParameter.checkAndGetParameter(SengeeConstants.PARAM_DATA_OBJECT);
        this.dataObjectParameter = new DataObjectParameter(dataObjectParameter);
    }

    @Override
    protected String buildFilter() {
        String v = groupParameter.getParameterValue(PARAM_FILTER, "");
        if(v.isEmpty()) {
            // Same shape as PreJobTrigger's filter but keyed on the data-object URL. For example,
            // URL "u" with filter "x > 1" gives triggerId = 'u' and x > 1.
            return String.format("%s = '%s'", "triggerId", dataObjectParameter.getDataObjectUrl());
        }else {
            return String.format("%s = '%s' and %s", "triggerId", dataObjectParameter.getDataObjectUrl(), v);
        }
    }

    protected void buildEventGenerator()
    {
        this.eventGenerator = new StreamServiceEventGenerator(settingServiceParameter.getServiceId(),
                dataObjectParameter.getDataObjectUrl());
    }
}
