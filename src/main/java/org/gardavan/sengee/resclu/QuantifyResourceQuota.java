/*
 * Absolute resource quota holding a current memory amount and core count plus their upper limits,
 * all zero until set. YarnWsV1Client fills the current values from a fair-scheduler queue's
 * steadyFairResources and the limits from its maxResources.
 */
package org.gardavan.sengee.resclu;

public class QuantifyResourceQuota implements ResourceQuota {

    protected double memSize = 0d;

    protected int vCores = 0;

    protected double maxMemSize = 0d;

    protected int maxVCores = 0;

    public double getMemSize() {
        return memSize;
    }

    public void setMemSize(double memSize) {
        this.memSize = memSize;
    }

    public int getvCores() {
        return vCores;
    }

    public void setvCores(int vCores) {
        this.vCores = vCores;
    }

    public double getMaxMemSize() {
        return maxMemSize;
    }

    public void setMaxMemSize(double maxMemSize) {
        this.maxMemSize = maxMemSize;
    }

    public int getMaxVCores() {
        return maxVCores;
    }

    public void setMaxVCores(int maxVCores) {
        this.maxVCores = maxVCores;
    }
}
