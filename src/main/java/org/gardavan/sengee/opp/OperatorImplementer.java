/*
 * Holds one framework-specific implementation of an operator: its class, version, replica count,
 * framework parameters, ports, tags, jars and UI component descriptors. It can be filled by hand
 * through setters or built from an OperatorDefiner. That constructor assigns references, so lists,
 * arrays and the parameter group stay shared with the definer, while tags are added into this
 * object's own tag map. OperatorProfile looks these objects up by framework name and overlays them
 * on its base definition. Equality and hashing use only the implementation class name.
 */
package org.gardavan.sengee.opp;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.gardavan.base.lang.TaggerUnit;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.flowx.metadata.FlowPortProfile;
import org.gardavan.footstone.sightx.comp.CompoxDescriptor;
import org.gardavan.util.cntr.DependencyPolicy;

/**
 * 算子实现器
 * 
 */
public class OperatorImplementer extends TaggerUnit<String> implements
        Serializable
{
    private String name;
    private String clazz;
    private String version;
    // 算子支持的计算框架名称
    private String computionFramework;
    // 算子拷贝数
    private int replica = 0;
    /**
     * Framework-specific parameters overlaid on the profile's parameters by OperatorProfile.merge;
     * null means the profile's parameters are used unchanged.
     */
    private GroupParameter cfkParameters;
    // 提供商
    private String provider;
    private String summary;
    /**
     * Starts as an empty array, and setLattices maps null to an empty array, so values set that
     * way can be iterated without a null check.
     */
    private String[] lattices = new String[0];
    /**
     * Defaults to PublicFirst when no policy is set.
     */
    private DependencyPolicy dependencyPolicy = DependencyPolicy.PublicFirst;
    // 入口端口集合
    private List<FlowPortProfile> inputPorts = new LinkedList<FlowPortProfile>();
    // 出口端口集合
    private List<FlowPortProfile> outputPorts = new LinkedList<FlowPortProfile>();
    // 主jar包
    private String mainJar;
    // 算子依赖的jar集合
    private List<String> dependencies;
    // 帮助文档
    private String helpDoc;
    /**
     * OperatorProfile treats an empty list as "no overrides" and then returns the profile's own
     * descriptors.
     */
    private List<CompoxDescriptor> compoxDescriptors = new LinkedList<CompoxDescriptor>();

    public OperatorImplementer()
    {
    }

    /**
     * Copies name, class, version, framework, replica, summary, provider, parameters, lattices,
     * policy, ports, jars, descriptors and help text. Portrait, debug caching and group are not
     * carried over. Lattices are assigned directly and do not go through setLattices.
     */
    public OperatorImplementer(OperatorDefiner operatorDefiner)
    {
        this.name = operatorDefiner.getName();
        this.clazz = operatorDefiner.getClazz();
        this.version = operatorDefiner.getVersion();
        this.computionFramework = operatorDefiner.getComputionFramework();
        this.replica = operatorDefiner.getReplica();
        this.summary = operatorDefiner.getSummary();
        this.provider = operatorDefiner.getProvider();
        this.cfkParameters = operatorDefiner.getParameters();
        this.lattices = operatorDefiner.getLattices();
        this.dependencyPolicy = operatorDefiner.getDependencyPolicy();
        // putAll adds the definer's tags to the existing tag map rather than replacing it, so a
        // key already present is overwritten and other keys are kept.
        this.getAllTags().putAll(operatorDefiner.getAllTags());
        this.inputPorts = operatorDefiner.getInputPorts();
        this.outputPorts = operatorDefiner.getOutputPorts();
        this.mainJar = operatorDefiner.getMainJar();
        this.dependencies = operatorDefiner.getDependencies();
        this.compoxDescriptors = operatorDefiner.getCompoxDescriptors();
        this.helpDoc = operatorDefiner.getHelpDoc();
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getClazz()
    {
        return clazz;
    }

    public void setClazz(String clazz)
    {
        this.clazz = clazz;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public String getComputionFramework()
    {
        return computionFramework;
    }

    public void setComputionFramework(String computionFramework)
    {
        this.computionFramework = computionFramework;
    }

    public int getReplica()
    {
        return replica;
    }

    public void setReplica(int replica)
    {
        this.replica = replica;
    }

    public String getProvider()
    {
        return provider;
    }

    public void setProvider(String provider)
    {
        this.provider = provider;
    }

    public String getSummary()
    {
        return summary;
    }

    public void setSummary(String summary)
    {
        this.summary = summary;
    }

    public GroupParameter getCfkParameters()
    {
        return cfkParameters;
    }

    public void setCfkParameters(GroupParameter cfkParameters)
    {
        this.cfkParameters = cfkParameters;
    }

    public String getMainJar()
    {
        return mainJar;
    }

    public void setMainJar(String mainJar)
    {
        this.mainJar = mainJar;
    }

    public List<String> getDependencies()
    {
        return dependencies;
    }

    public void setDependencies(List<String> dependencies)
    {
        this.dependencies = dependencies;
    }

    public String getHelpDoc()
    {
        return helpDoc;
    }

    public void setHelpDoc(String helpDoc)
    {
        this.helpDoc = helpDoc;
    }

    public String[] getLattices()
    {
        return lattices;
    }

    /**
     * A null argument becomes an empty array, so getLattices on a value stored here never returns
     * null.
     */
    public void setLattices(String[] lattices)
    {
        if (lattices == null)
        {
            lattices = new String[0];
        }
        this.lattices = lattices;
    }

    public DependencyPolicy getDependencyPolicy()
    {
        return dependencyPolicy;
    }

    public void setDependencyPolicy(DependencyPolicy dependencyPolicy)
    {
        this.dependencyPolicy = dependencyPolicy;
    }

    public List<FlowPortProfile> getInputPorts()
    {
        return inputPorts;
    }

    public void setInputPorts(List<FlowPortProfile> inputPorts)
    {
        this.inputPorts = inputPorts;
    }

    public List<FlowPortProfile> getOutputPorts()
    {
        return outputPorts;
    }

    public void setOutputPorts(List<FlowPortProfile> outputPorts)
    {
        this.outputPorts = outputPorts;
    }

    public List<CompoxDescriptor> getCompoxDescriptors()
    {
        return compoxDescriptors;
    }

    public void setCompoxDescriptors(List<CompoxDescriptor> compoxDescriptors)
    {
        this.compoxDescriptors = compoxDescriptors;
    }

    /**
     * Hashes only the class name, matching equals; clazz must be set before the object is put in a
     * hash-based collection.
     */
    @Override
    public int hashCode()
    {
        return clazz.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        // instanceof is false for null, so equals(null) returns false; two implementers with the
        // same class but a different version or framework compare equal.
        if (!(obj instanceof OperatorImplementer))
        {
            return false;
        }

        OperatorImplementer implementer = (OperatorImplementer) obj;
        return clazz.equals(implementer.clazz);
    }
}
