package org.gardavan.sengee.operator;

import java.util.LinkedList;
import java.util.List;

/**
 * The description.json of an operator package: the jars the operators depend on (file names
 * with versions, as "x-1.2.jar:1.2") and the group each operator is placed in.
 */
public class OperatorZipDescriptor {
    private List<String> dependencies = new LinkedList<>();

    private List<OperatorGroupMapping> operatorGroupMappings = new LinkedList<>();

    public List<String> getDependencies() {
        return dependencies;
    }

    public void setDependencies(List<String> dependencies) {
        this.dependencies = dependencies;
    }

    public List<OperatorGroupMapping> getOperatorGroupMappings() {
        return operatorGroupMappings;
    }

    public void setOperatorGroupMappings(List<OperatorGroupMapping> operatorGroupMappings) {
        this.operatorGroupMappings = operatorGroupMappings;
    }
}
