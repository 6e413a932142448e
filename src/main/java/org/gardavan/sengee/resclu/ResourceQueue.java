/*
 * Serializable scheduler queue with a name, a capacity-based or quantity-based quota, a node-label
 * expression, an application limit and child queues. Identity rests on the name alone: equals and
 * hashCode compare only names. As a result, two queues with the same name but different quotas
 * count as duplicates in sets and maps.
 */
package org.gardavan.sengee.resclu;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.Validate;

public class ResourceQueue implements Serializable {

    protected String name;

    protected CapacityResourceQuota capacityResourceQuota;

    protected QuantifyResourceQuota quantifyResourceQuota;

    protected String nodeLabels = "*";

    /**
     * The capacity-scheduler reader keeps this 10000 default when a queue reports no
     * maxApplications.
     */
    protected int maxApplications = 10000;

    protected List<ResourceQueue> childQueues = new LinkedList<ResourceQueue>();

    /**
     * Leaves name null, so setName must be called before hashCode or equals, because both
     * dereference name.
     */
    public ResourceQueue() {

    }

    public ResourceQueue(String name) {
        // A null name throws NullPointerException and an empty one throws
        // IllegalArgumentException, so no instance built here lacks a name.
        Validate.notEmpty(name, "name is empty!");
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNodeLabels() {
        return nodeLabels;
    }

    public void setNodeLabels(String nodeLabels) {
        this.nodeLabels = nodeLabels;
    }

    public int getMaxApplications() {
        return maxApplications;
    }

    public void setMaxApplications(int maxApplications) {
        this.maxApplications = maxApplications;
    }

    public CapacityResourceQuota getCapacityResourceQuota() {
        return capacityResourceQuota;
    }

    public void setCapacityResourceQuota(
            CapacityResourceQuota capacityResourceQuota) {
        this.capacityResourceQuota = capacityResourceQuota;
    }

    public QuantifyResourceQuota getQuantifyResourceQuota() {
        return quantifyResourceQuota;
    }

    public void setQuantifyResourceQuota(
            QuantifyResourceQuota quantifyResourceQuota) {
        this.quantifyResourceQuota = quantifyResourceQuota;
    }

    public List<ResourceQueue> getChildQueues() {
        return childQueues;
    }

    public void setChildQueues(List<ResourceQueue> childQueues) {
        this.childQueues = childQueues;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false rather than throwing.
        if (!(obj instanceof ResourceQueue)) {
            return false;
        }
        ResourceQueue resourceQueue = (ResourceQueue) obj;
        return resourceQueue.getName().equals(name);
    }
}
