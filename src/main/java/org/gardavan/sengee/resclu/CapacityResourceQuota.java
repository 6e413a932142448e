package org.gardavan.sengee.resclu;

/**
 * Relative queue quota of the capacity scheduler, in percent: capacity and maxCapacity of the
 * parent queue, absoluteCapacity and absoluteMaxCapacity of the whole cluster. All default to
 * zero.
 */
public class CapacityResourceQuota implements ResourceQuota {

    protected double capacity = 0d;

    protected double maxCapacity = 0d;

    protected double absoluteCapacity = 0d;

    protected double absoluteMaxCapacity = 0d;

    public double getCapacity() {
        return capacity;
    }

    public void setCapacity(double capacity) {
        this.capacity = capacity;
    }

    public double getMaxCapacity() {
        return maxCapacity;
    }

    public void setMaxCapacity(double maxCapacity) {
        this.maxCapacity = maxCapacity;
    }

    public double getAbsoluteCapacity() {
        return absoluteCapacity;
    }

    public void setAbsoluteCapacity(double absoluteCapacity) {
        this.absoluteCapacity = absoluteCapacity;
    }

    public double getAbsoluteMaxCapacity() {
        return absoluteMaxCapacity;
    }

    public void setAbsoluteMaxCapacity(double absoluteMaxCapacity) {
        this.absoluteMaxCapacity = absoluteMaxCapacity;
    }
}
