/*
 * Converts event trigger descriptors to and from XML text, wiring a fresh DefaultDocumentFormater
 * to a fresh EventTriggerDescriptorFormatter on every call. The descriptor formatter is the shared
 * state between the two objects. XmlAccessException is wrapped in the unchecked
 * SengeeRuntimeException so callers need no checked handling.
 */
package org.gardavan.sengee.helper;

import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.trigger.EventTriggerDescriptor;
import org.gardavan.sengee.trigger.EventTriggerDescriptorFormatter;
import org.gardavan.util.xml.DefaultDocumentFormater;
import org.gardavan.util.xml.XmlAccessException;

public abstract class JobEventTriggerHelper {
	public static EventTriggerDescriptor fromString(String xmlData) {
		DefaultDocumentFormater documentFormater = new DefaultDocumentFormater();
		EventTriggerDescriptorFormatter eventTriggerDescriptorFormatter = new EventTriggerDescriptorFormatter();
		documentFormater.setFormater(eventTriggerDescriptorFormatter);
		try {
			// Importing fills the descriptor formatter, so its descriptor is read only after the
			// import succeeds.
			documentFormater.importObjectFromString(xmlData);
		} catch (XmlAccessException e) {
			throw new SengeeRuntimeException("Load event trigger descriptor failed!", e);
		}
		return eventTriggerDescriptorFormatter.getEventTriggerDescriptor();
	}

	public static String toString(EventTriggerDescriptor eventTriggerDescriptor) {
		DefaultDocumentFormater documentFormater = new DefaultDocumentFormater();
		EventTriggerDescriptorFormatter eventTriggerDescriptorFormatter = new EventTriggerDescriptorFormatter();
		documentFormater.setFormater(eventTriggerDescriptorFormatter);
		// The descriptor must be set before exporting, since the export writes whatever the
		// descriptor formatter holds.
		eventTriggerDescriptorFormatter.setEventTriggerDescriptor(eventTriggerDescriptor);
		try {
			return documentFormater.exportObjectToString();
		} catch (XmlAccessException e) {
			throw new SengeeRuntimeException("Export event trigger descriptor failed!", e);
		}
	}
}
