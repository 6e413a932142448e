/*
 * Plain mutable holder pairing an operator name with a group name; both fields start null until
 * their setters run, and no value is checked.
 */
package org.gardavan.sengee.operator;

public class OperatorGroupMapping {
    private String opName;
    private String groupName;

    public String getOpName() {
        return opName;
    }

    public void setOpName(String opName) {
        this.opName = opName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
