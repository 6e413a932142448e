/*
 * Collects the outcome of loading operator profiles: result messages per operator, counts of
 * created and updated operators, counts of created and updated implementations per framework, the
 * plugin resource descriptors found, and a dependency list. Callers build it up through the
 * increment and add methods. The operator counters have no setters and start at zero.
 */
package org.gardavan.sengee.dto;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.gardavan.pluginx.PluginResourceDescriptor;
import org.gardavan.sengee.devpkg.PluginResourceDescriptorAware;

public class DtoOperatorProfileResult implements PluginResourceDescriptorAware {
    private Map<String, List<String>> result = new HashMap<String, List<String>>();
    private Map<String, Integer> createImplNum = new HashMap<String, Integer>();
    private Map<String, Integer> updateImplNum = new HashMap<String, Integer>();
    /**
     * Marked transient, so serializers that honour the modifier leave it out; it starts as an
     * empty list that the setter can replace.
     */
    private transient List<PluginResourceDescriptor> pluginResourceDescriptors = new LinkedList<>();
    private int createOpNum;
    private int updateOpNum;

    private List<String> dependencies = new LinkedList<>();

    public Map<String, List<String>> getResult() {
        return result;
    }

    public void setResult(Map<String, List<String>> result) {
        this.result = result;
    }

    public void incrementCreateOpNum() {
        createOpNum++;
    }

    public void incrementUpdateOpNum() {
        updateOpNum++;
    }

    public Map<String, Integer> getCreateImplNum() {
        return createImplNum;
    }

    public Map<String, Integer> getUpdateImplNum() {
        return updateImplNum;
    }

    public int getCreateOpNum() {
        return createOpNum;
    }

    public int getUpdateOpNum() {
        return updateOpNum;
    }

    /**
     * Treats a missing key as zero, so for framework "x" the first call stores 1 and the second
     * stores 2; a null key also works, as HashMap allows it.
     */
    public void incrementCreateImplNum(String computionFramework) {
        Integer integer = createImplNum.get(computionFramework);
        if (integer == null) {
            integer = 0;
        }
        createImplNum.put(computionFramework, integer + 1);
    }

    /**
     * Same counting as incrementCreateImplNum, but kept in the separate update map.
     */
    public void incrementUpdateImplNum(String computionFramework) {
        Integer integer = updateImplNum.get(computionFramework);
        if (integer == null) {
            integer = 0;
        }
        updateImplNum.put(computionFramework, integer + 1);
    }

    /**
     * Creates the operator's list on first use and then appends, keeping call order and duplicate
     * messages.
     */
    public void addResult(String operatorName, String opResult) {
        List<String> strings = result.get(operatorName);
        if (strings == null) {
            strings = new LinkedList<>();
            result.put(operatorName, strings);
        }
        strings.add(opResult);
    }

    public List<PluginResourceDescriptor> getPluginResourceDescriptors() {
        return pluginResourceDescriptors;
    }

    public void setPluginResourceDescriptors(List<PluginResourceDescriptor> list) {
        pluginResourceDescriptors = list;
    }

    public List<String> getDependencies() {
        return dependencies;
    }

    /**
     * Appends rather than replaces: mainJar goes first, then every entry of the given list in
     * order, so a second call adds after the first call's entries. A null list makes addAll throw
     * NullPointerException after mainJar has already been added.
     */
    public void setDependencies(String mainJar, List<String> dependencies) {
        this.dependencies.add(mainJar);
        this.dependencies.addAll(dependencies);
    }


}
