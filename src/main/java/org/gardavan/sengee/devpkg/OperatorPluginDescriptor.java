/*
 * Extends the generic plugin descriptor with operator-specific flags, help text, summary,
 * lattices, group and input/output port profiles. The constructor taking an OperatorDefiner copies
 * the definer's properties across, using its name for both name and alias. The other constructors
 * leave the defaults: atom true, other flags false, replica 0, empty port lists.
 */
package org.gardavan.sengee.devpkg;

import java.util.LinkedList;
import java.util.List;

import org.gardavan.flowx.metadata.FlowPortProfile;
import org.gardavan.pluginx.PluginDescriptor;
import org.gardavan.sengee.opp.OperatorDefiner;

public class OperatorPluginDescriptor extends PluginDescriptor {

    /**
     * A free-form string. OperatorPackageReader compares it with the name of
     * ComputionFramework.sengee and uses it as the help-file name prefix, where null means no
     * prefix.
     */
    private String computionFramework;

    /**
     * Defaults to true, so a descriptor built without a definer counts as atomic until told
     * otherwise.
     */
    private boolean atom = true;

    private boolean stackMode = false;

    private boolean breaker = false;

    private boolean templatable = false;

    /**
     * Zero unless a definer or a caller sets it.
     */
    private int replica = 0;

    private boolean debugCacheable = false;

    /**
     * Holds the help document's text, as read by OperatorPackageReader.readOperatorHelpDoc, not a
     * file path.
     */
    private String helpDoc;

    private String summary;

    private String[] lattices;

    private String group;

    /**
     * The port lists start empty, but setInputPorts and setOutputPorts store whatever list they
     * receive, including null, without copying it.
     */
    private List<FlowPortProfile> inputPorts = new LinkedList<>();

    private List<FlowPortProfile> outputPorts = new LinkedList<>();

    public OperatorPluginDescriptor() {
    }

    public OperatorPluginDescriptor(String name) {
        super(name);
    }

    public OperatorPluginDescriptor(OperatorDefiner operatorDefiner) {
        setName(operatorDefiner.getName());
        setAlias(operatorDefiner.getName());
        setType(operatorDefiner.getType());
        // Tags are added with putAll into the map returned by getAllTags rather than replacing it
        // through a setter.
        getAllTags().putAll(operatorDefiner.getAllTags());
        setProvider(operatorDefiner.getProvider());
        setComputionFramework(operatorDefiner.getComputionFramework());
        setPortrait(operatorDefiner.getPortrait());
        setVersion(operatorDefiner.getVersion());
        setPluginInterface(operatorDefiner.getClazz());
        setPluginJar(operatorDefiner.getMainJar());
        setAtom(operatorDefiner.isAtom());
        setStackMode(operatorDefiner.isStackMode());
        setBreaker(operatorDefiner.isBreaker());
        setTemplatable(operatorDefiner.isTemplatable());
        setReplica(operatorDefiner.getReplica());
        setDebugCacheable(operatorDefiner.isDebugCacheable());
        setHelpDoc(operatorDefiner.getHelpDoc());
        setInputPorts(operatorDefiner.getInputPorts());
        setOutputPorts(operatorDefiner.getOutputPorts());
        setParameters(operatorDefiner.getParameters());
        setCompoxDescriptors(operatorDefiner.getCompoxDescriptors());
        setSummary(operatorDefiner.getSummary());
        setLattices(operatorDefiner.getLattices());
        setGroup(operatorDefiner.getGroup());
    }

    public String getComputionFramework() {
        return computionFramework;
    }

    public void setComputionFramework(String computionFramework) {
        this.computionFramework = computionFramework;
    }

    public boolean isAtom() {
        return atom;
    }

    public void setAtom(boolean atom) {
        this.atom = atom;
    }

    public boolean isStackMode() {
        return stackMode;
    }

    public void setStackMode(boolean stackMode) {
        this.stackMode = stackMode;
    }

    public boolean isBreaker() {
        return breaker;
    }

    public void setBreaker(boolean breaker) {
        this.breaker = breaker;
    }

    public boolean isTemplatable() {
        return templatable;
    }

    public void setTemplatable(boolean templatable) {
        this.templatable = templatable;
    }

    public int getReplica() {
        return replica;
    }

    public void setReplica(int replica) {
        this.replica = replica;
    }

    public boolean isDebugCacheable() {
        return debugCacheable;
    }

    public void setDebugCacheable(boolean debugCacheable) {
        this.debugCacheable = debugCacheable;
    }

    public String getHelpDoc() {
        return helpDoc;
    }

    public void setHelpDoc(String helpDoc) {
        this.helpDoc = helpDoc;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String[] getLattices() {
        return lattices;
    }

    /**
     * The array is stored and returned as the same object, so changing its elements changes this
     * descriptor.
     */
    public void setLattices(String[] lattices) {
        this.lattices = lattices;
    }

    public List<FlowPortProfile> getInputPorts() {
        return inputPorts;
    }

    public void setInputPorts(List<FlowPortProfile> inputPorts) {
        this.inputPorts = inputPorts;
    }

    public List<FlowPortProfile> getOutputPorts() {
        return outputPorts;
    }

    public void setOutputPorts(List<FlowPortProfile> outputPorts) {
        this.outputPorts = outputPorts;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

}
