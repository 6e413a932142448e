/*
 * Serializable holder for a process graph's XML, string running properties and a map from a key to
 * a set of dependency keys.
 */
package org.gardavan.sengee.service;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ProcessGraph implements Serializable
{
    private static final long serialVersionUID = 100L;

    protected String graphXml;

    /**
     * Starts as an empty HashMap, so it is non-null unless setRunningProps is given null;
     * dependencies has no default and stays null until set.
     */
    protected Map<String, String> runningProps = new HashMap<String, String>();

    protected Map<String, Set<String>> dependencies;

    public String getGraphXml()
    {
        return graphXml;
    }

    public void setGraphXml(String graphXml)
    {
        this.graphXml = graphXml;
    }

    /**
     * Setters store and getters return the caller's own references without copying, so changes to
     * a returned map are seen by this object.
     */
    public Map<String, String> getRunningProps()
    {
        return runningProps;
    }

    public void setRunningProps(Map<String, String> runningProps)
    {
        this.runningProps = runningProps;
    }

    public Map<String, Set<String>> getDependencies()
    {
        return dependencies;
    }

    public void setDependencies(Map<String, Set<String>> dependencies)
    {
        this.dependencies = dependencies;
    }
}
