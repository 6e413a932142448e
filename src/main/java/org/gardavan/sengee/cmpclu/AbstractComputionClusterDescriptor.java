/*
 * Loads a computation cluster's description from an XML file named by the subclass and answers
 * queries about it. The constructor runs a DefaultDocumentFormater with a
 * ComputionClusterDescriptorFormatter. It then copies the work node descriptor and the resource
 * cluster list out of that formatter, and the lookup methods read only these two fields.
 * Separately, a GroupParameter is flattened into plain maps: string arrays for dispatch, and
 * strings for running, where a table named confProps is expanded row by row.
 */
package org.gardavan.sengee.cmpclu;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.configx.parameter.Parameter;
import org.gardavan.configx.parameter.Parameterization;
import org.gardavan.configx.parameter.RowParameter;
import org.gardavan.configx.parameter.TableParameter;
import org.gardavan.sengee.resclu.ResourceClusterType;
import org.gardavan.sengee.util.OpParameterHelper;
import org.gardavan.util.xml.DefaultDocumentFormater;
import org.gardavan.util.xml.XmlAccessException;

public abstract class AbstractComputionClusterDescriptor implements ComputionClusterDescriptor {

    protected WorkNodeDescriptor workNodeDescriptor;
    protected List<ResourceClusterDescriptor> resourceClusterDescriptors;

    /**
     * Calls the abstract getDescriptorFile while the base class is still being constructed, so a
     * subclass must return the path without relying on its own fields, which are not yet
     * initialised at that point. Any XmlAccessException becomes an IllegalArgumentException, so a
     * failed load leaves no instance.
     */
    public AbstractComputionClusterDescriptor() {
        DefaultDocumentFormater documentFormater = new DefaultDocumentFormater();
        ComputionClusterDescriptorFormatter descriptorFormatter = new ComputionClusterDescriptorFormatter();
        documentFormater.setFormater(descriptorFormatter);
        try {
            documentFormater.importObjectFromFile(getDescriptorFile());
            this.workNodeDescriptor = descriptorFormatter
                    .getWorkNodeDescriptor();
            this.resourceClusterDescriptors = descriptorFormatter
                    .getResourceClusterDescriptors();
        }
        catch (XmlAccessException e) {
            throw new IllegalArgumentException(
                    "Load compution cluster file failed!", e);
        }
    }

    protected abstract String getDescriptorFile();

    @Override
    public List<ResourceClusterType> getSupportedResourceClusters() {
        // Builds a new list in descriptor-file order; a type listed twice in the file appears
        // twice here.
        List<ResourceClusterType> resourceClusterTypes = new LinkedList<ResourceClusterType>();
        for (ResourceClusterDescriptor resourceClusterDescriptor : this.resourceClusterDescriptors) {
            resourceClusterTypes.add(resourceClusterDescriptor
                    .getResourceClusterType());
        }
        return resourceClusterTypes;
    }

    @Override
    public List<ResourceClusterDescriptor> getAllResourceClusterDescriptors() {
        // Hands out the field itself, so changes a caller makes to the list show in later calls on
        // this descriptor.
        return this.resourceClusterDescriptors;
    }

    @Override
    public ResourceClusterDescriptor getResourceClusterDescriptor(
            ResourceClusterType resourceClusterType) {
        for (ResourceClusterDescriptor resourceClusterDescriptor : this.resourceClusterDescriptors) {
            // Identity comparison suffices for enum constants, and the first match in file order
            // wins. An unknown type throws instead of returning null, and a null argument matches
            // nothing and then fails with a NullPointerException from name().
            if (resourceClusterDescriptor.getResourceClusterType() == resourceClusterType) {
                return resourceClusterDescriptor;
            }
        }
        throw new UnsupportedOperationException(
                String.format("Unsupport resource cluster %s!",
                        resourceClusterType.name()));
    }

    @Override
    public WorkNodeDescriptor getWorkNodeDescriptor() {
        return this.workNodeDescriptor;
    }

    @Override
    public Map<String, String[]> translate2DispatchProps(GroupParameter groupParameter) {
        // Only direct Parameter children are kept; nested groups and tables are skipped. Each
        // value goes through OpParameterHelper.readStringArray, and a later parameter with the
        // same name replaces an earlier one.
        Map<String, String[]> propMap = new HashMap<String, String[]>();
        for (Parameterization parameterization : groupParameter
                .getParameters()) {
            if (parameterization instanceof Parameter) {
                Parameter p = (Parameter) parameterization;
                propMap.put(p.getName(), OpParameterHelper.readStringArray(p));
            }
        }
        return propMap;
    }

    @Override
    public Map<String, String> translate2RunningProps(
            GroupParameter groupParameter) {
        Map<String, String> propMap = new HashMap<String, String>();
        for (Parameterization parameterization : groupParameter
                .getParameters()) {
            if (parameterization instanceof Parameter) {
                Parameter p = (Parameter) parameterization;
                propMap.put(p.getName(), p.getValue());
            }
            else {
                if (parameterization instanceof TableParameter) {
                    // Table parameters with any other name are dropped. Entries are put in
                    // parameter order, so a confProps row whose name matches a plain parameter
                    // overwrites it if the table comes later, and is overwritten if the table
                    // comes earlier.
                    if (parameterization.getName().equals("confProps")) {
                        translate2Props((TableParameter) parameterization,
                                propMap);
                    }
                }
            }
        }
        return propMap;
    }

    /**
     * Each row adds one entry from its name and value cells; rows (a,1) and (b,2) add a=1 and b=2,
     * and a repeated name keeps the last row's value.
     */
    protected void translate2Props(TableParameter confProps,
                                   Map<String, String> propMap) {
        for (RowParameter rowParameter : confProps.getParameters()) {
            propMap.put(rowParameter.getParameterValue("name"),
                    rowParameter.getParameterValue("value"));
        }
    }
}
