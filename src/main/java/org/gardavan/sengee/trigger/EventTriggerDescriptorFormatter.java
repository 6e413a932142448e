/*
 * Reads and writes an event trigger descriptor as an XML element named eventtriggerdescriptor.
 * That element has a triggerType child holding text and a parameters child holding the parameter
 * list. Import parses an element into a new descriptor kept in the field. Export writes whatever
 * descriptor the field holds, set either by an earlier import or by the setter, so one of those
 * must come first.
 */
package org.gardavan.sengee.trigger;

import java.util.Iterator;
import java.util.List;

import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.configx.parameter.Parameterization;
import org.gardavan.configx.parameter.accessor.XmlParameterAccessor;
import org.gardavan.util.xml.AbstractElementFormater;
import org.gardavan.util.xml.XmlAccessException;
import org.dom4j.Element;

public class EventTriggerDescriptorFormatter extends AbstractElementFormater
{
    {
        // Runs before any constructor body and lists the only element name this formatter accepts.
        // The static name is already set, because class initialization comes before it.
        supportElementNames = new String[] { EVENT_TRIGGER_DESCRIPTOR };
    }

    private static String EVENT_TRIGGER_DESCRIPTOR = "eventtriggerdescriptor";

    public final static String TRIGGER_TYPE_ELEMENT = "triggerType";
    public final static String PARAMETERS_ELEMENT = "parameters";

    private EventTriggerDescriptor eventTriggerDescriptor;

    @Override
    public void importObjectFromElement(Element element) throws XmlAccessException
    {
        // Rejects elements that canImport does not accept, naming the element in the message.
        if(!canImport(element))
            throw new XmlAccessException(String.format("Can't import object from '%s' element!", element.getName()));

        eventTriggerDescriptor = new EventTriggerDescriptor();

        readEventTriggerDescriptor(element, eventTriggerDescriptor);
    }

    protected void readEventTriggerDescriptor(Element element, EventTriggerDescriptor eventTriggerDescriptor) throws XmlAccessException
    {
        // Children are matched by exact name, and unknown ones are skipped. If a name repeats, the
        // last occurrence wins.
        Iterator<Element> it = element.elementIterator();
        Element el;
        while(it.hasNext()) {
            el = it.next();
            if(el.getName().equals(TRIGGER_TYPE_ELEMENT)) {
                eventTriggerDescriptor.setTriggerType(el.getTextTrim());
            }else if(el.getName().equals(PARAMETERS_ELEMENT)) {
                eventTriggerDescriptor.setGroupParameter(readParameters(el));
            }
        }
    }

    protected GroupParameter readParameters(Element el)
    {
        XmlParameterAccessor xmlParameterAccessor = new XmlParameterAccessor();
        List<Parameterization> parameterizations = xmlParameterAccessor.readParameters(el);
        GroupParameter groupParameter = new GroupParameter();
        groupParameter.getParameters().addAll(parameterizations);
        return groupParameter;
    }

    @Override
    public Element exportObjectToElement(Element element) throws XmlAccessException
    {
        // With no parent, a new root element is created. Otherwise the descriptor is appended as a
        // child of the given element. Either way, the new element is returned.
        if(element == null) {
            element = createRootElement(element, EVENT_TRIGGER_DESCRIPTOR);
        }else {
            element = element.addElement(EVENT_TRIGGER_DESCRIPTOR);
        }

        writeEventTriggerDescriptor(element, eventTriggerDescriptor);

        return element;
    }

    protected void writeEventTriggerDescriptor(Element element, EventTriggerDescriptor eventTriggerDescriptor) throws XmlAccessException
    {
        element.addElement(TRIGGER_TYPE_ELEMENT).setText(eventTriggerDescriptor.getTriggerType());
        writeParameters(element, eventTriggerDescriptor.getGroupParameter());
    }

    protected void writeParameters(Element element, GroupParameter groupParameter)
    {
        // The parameters element is written even when the group is null or empty, so the output
        // always has both children.
        Element elParams = element.addElement(PARAMETERS_ELEMENT);
        if(groupParameter != null && groupParameter.getParameters().size() > 0) {
            XmlParameterAccessor xmlParameterAccessor = new XmlParameterAccessor();
            xmlParameterAccessor.writeParameters(groupParameter.getParameters(), elParams);
        }
    }

    public void setEventTriggerDescriptor(
            EventTriggerDescriptor eventTriggerDescriptor) {
        this.eventTriggerDescriptor = eventTriggerDescriptor;
    }

    public EventTriggerDescriptor getEventTriggerDescriptor() {
        return eventTriggerDescriptor;
    }
}
