/*
 * Extends the flow node profile with the metadata an operator carries beyond its flow shape: a
 * display image, the computing framework it targets, provider, summary, UI component descriptors,
 * main jar, dependency jars, help text and a group. It is a plain property holder. Setters store
 * the given references and getters return the live objects, so lists handed in or out stay shared
 * with the caller. OperatorImplementer copies its values field by field, and OperatorProfile
 * extends it as the framework-neutral base definition.
 */
package org.gardavan.sengee.opp;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.gardavan.flowx.metadata.FlowNodeProfile;
import org.gardavan.footstone.sightx.comp.CompoxDescriptor;

/**
 * 算子定义器
 * 
 */
public class OperatorDefiner extends FlowNodeProfile
{
    // 算子图像，用于展现
    private String portrait;
    // 算子支持的计算框架名称
    private String computionFramework;
    // 提供商
    private String provider;
    /**
     * Starts false; OperatorProfile copies it in update and carries the profile's own value into
     * every per-framework definer it builds.
     */
    private boolean debugCacheable = false;
    private String summary;
    /**
     * Starts as an empty list rather than null, because OperatorProfile iterates this list when
     * merging descriptors.
     */
    private List<CompoxDescriptor> compoxDescriptors = new LinkedList<CompoxDescriptor>();
    // 主jar包
    private String mainJar;
    // 算子依赖的jar集合
    private List<String> dependencies = new ArrayList<String>();
    // 帮助文档
    private String helpDoc;
    private String group;

    public String getPortrait()
    {
        return portrait;
    }

    public void setPortrait(String portrait)
    {
        this.portrait = portrait;
    }

    public String getComputionFramework()
    {
        return computionFramework;
    }

    public void setComputionFramework(String computionFramework)
    {
        this.computionFramework = computionFramework;
    }

    public String getProvider()
    {
        return provider;
    }

    public void setProvider(String provider)
    {
        this.provider = provider;
    }

    public boolean isDebugCacheable()
    {
        return debugCacheable;
    }

    public void setDebugCacheable(boolean debugCacheable)
    {
        this.debugCacheable = debugCacheable;
    }

    public String getSummary()
    {
        return summary;
    }

    public void setSummary(String summary)
    {
        this.summary = summary;
    }

    public List<CompoxDescriptor> getCompoxDescriptors()
    {
        return compoxDescriptors;
    }

    /**
     * Stores the list itself, so later changes made by the caller show up here; passing null
     * undoes the non-null default.
     */
    public void setCompoxDescriptors(List<CompoxDescriptor> compoxDescriptors)
    {
        this.compoxDescriptors = compoxDescriptors;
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

    public String getGroup()
    {
        return group;
    }

    public void setGroup(String group)
    {
        this.group = group;
    }
}
