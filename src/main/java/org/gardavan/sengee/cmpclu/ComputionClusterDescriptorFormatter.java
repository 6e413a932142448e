/*
 * Reads a computionCluster XML element into one WorkNodeDescriptor and a list of
 * ResourceClusterDescriptors, held in fields that callers read through the getters after
 * importObjectFromElement returns. The workNode child and each resourceCluster child are scanned
 * the same way. A parameters child becomes a GroupParameter via XmlParameterAccessor, and a
 * compoxes child becomes a compox descriptor list via CompoxesFormater.
 */
package org.gardavan.sengee.cmpclu;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.configx.parameter.Parameterization;
import org.gardavan.configx.parameter.accessor.XmlParameterAccessor;
import org.gardavan.footstone.sightx.util.CompoxesFormater;
import org.gardavan.sengee.resclu.ResourceClusterType;
import org.gardavan.util.xml.AbstractElementFormater;
import org.gardavan.util.xml.XmlAccessException;
import org.gardavan.util.xml.XmlSerializable;
import org.dom4j.Element;

public class ComputionClusterDescriptorFormatter extends AbstractElementFormater
        implements XmlSerializable {

    /**
     * Declares computionCluster as the only supported element name for the base class.
     */
    public ComputionClusterDescriptorFormatter() {
        super();
        supportElementNames = new String[] { COMPUTION_CLUSTER_ELEMENT };
    }

    /**
     * Unlike the names below this one is not final; the constructor reads it for each new
     * instance, so reassigning it changes what later instances list as supported.
     */
    public static String COMPUTION_CLUSTER_ELEMENT = "computionCluster";
    public static final String WORK_NODE_DESCRIPTOR = "workNode";
    public static final String RESOURCE_CLUSTER_DESCRIPTOR = "resourceCluster";
    public static final String NAME_ATTRIBUTE = "name";
    public static final String PARAMETERS_ELEMENT = "parameters";
    public static final String COMPOXES_ELEMENT = "compoxes";
    protected WorkNodeDescriptor workNodeDescriptor;
    protected List<ResourceClusterDescriptor> resourceClusterDescriptors = new LinkedList<ResourceClusterDescriptor>();

    @Override
    public void importObjectFromElement(Element element)
            throws XmlAccessException {
        if (!canImport(element)) {
            throw new XmlAccessException(
                    String.format("Can't import object from '%s' element!",
                            element.getName()));
        }
        // The list is replaced rather than cleared, so a second import on the same instance starts
        // empty, while a list fetched earlier from the getter keeps the old entries.
        this.resourceClusterDescriptors = new LinkedList<ResourceClusterDescriptor>();
        // dom4j's element() returns the first workNode child or null, so a missing workNode gives
        // a null work node descriptor and extra workNode children are ignored.
        this.workNodeDescriptor = readWorkNodeDescriptor(element
                .element(WORK_NODE_DESCRIPTOR));
        // Resource clusters are kept in document order; with no resourceCluster children the list
        // stays empty.
        for (Element el : element.elements(RESOURCE_CLUSTER_DESCRIPTOR)) {
            this.resourceClusterDescriptors.add(readResourceClusterDescriptor(el));
        }
    }

    private WorkNodeDescriptor readWorkNodeDescriptor(Element element)
            throws XmlAccessException {
        if (element == null) {
            return null;
        }
        WorkNodeDescriptor workNodeDescriptor = new WorkNodeDescriptor();
        // If parameters or compoxes appear more than once, the last one wins because each setter
        // overwrites the previous value; children with other names are skipped.
        Iterator<Element> it = element.elementIterator();
        while (it.hasNext()) {
            Element el = it.next();
            if (el.getName().equals(PARAMETERS_ELEMENT)) {
                GroupParameter groupParameter = parseGroupParameter(el);
                workNodeDescriptor.setGroupParameter(groupParameter);
            }
            else {
                if (el.getName().equals(COMPOXES_ELEMENT)) {
                    CompoxesFormater compoxesFormater = new CompoxesFormater();
                    compoxesFormater.importObjectFromElement(el);
                    workNodeDescriptor.setCompoxDescriptors(compoxesFormater
                            .getCompoxDescriptors());
                }
            }
        }
        return workNodeDescriptor;
    }

    private ResourceClusterDescriptor readResourceClusterDescriptor(
            Element element) throws XmlAccessException {
        ResourceClusterDescriptor resourceClusterDescriptor = new ResourceClusterDescriptor();
        // The name attribute must spell a ResourceClusterType constant exactly; valueOf throws
        // IllegalArgumentException for any other value and NullPointerException when the attribute
        // is absent.
        String resourceClusterName = element.attributeValue(NAME_ATTRIBUTE);
        resourceClusterDescriptor.setResourceClusterType(ResourceClusterType
                .valueOf(resourceClusterName));
        Iterator<Element> it = element.elementIterator();
        while (it.hasNext()) {
            Element el = it.next();
            if (el.getName().equals(PARAMETERS_ELEMENT)) {
                GroupParameter groupParameter = parseGroupParameter(el);
                resourceClusterDescriptor.setGroupParameter(groupParameter);
            }
            else {
                if (el.getName().equals(COMPOXES_ELEMENT)) {
                    CompoxesFormater compoxesFormater = new CompoxesFormater();
                    compoxesFormater.importObjectFromElement(el);
                    resourceClusterDescriptor
                            .setCompoxDescriptors(compoxesFormater
                                    .getCompoxDescriptors());
                }
            }
        }
        return resourceClusterDescriptor;
    }

    private GroupParameter parseGroupParameter(Element element) {
        XmlParameterAccessor xmlParameterAccessor = new XmlParameterAccessor();
        List<Parameterization> parameterizations = xmlParameterAccessor
                .readParameters(element);
        // Only the first parameterization read from the element is used, and it must be a
        // GroupParameter, or the cast throws ClassCastException; an empty result throws
        // IndexOutOfBoundsException.
        return (GroupParameter) parameterizations.get(0);
    }

    @Override
    public Element exportObjectToElement(Element element)
            throws XmlAccessException {
        return null;
    }

    public WorkNodeDescriptor getWorkNodeDescriptor() {
        return workNodeDescriptor;
    }

    public List<ResourceClusterDescriptor> getResourceClusterDescriptors() {
        return resourceClusterDescriptors;
    }
}
