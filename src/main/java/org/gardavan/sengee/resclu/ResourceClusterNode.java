/*
 * Mutable snapshot of one resource-cluster node: its rack and labels, state, address, running
 * container count, and used versus available memory and cores. YarnWsV1Client builds it from the
 * nodes REST response and truncates the numeric fields to int.
 */
package org.gardavan.sengee.resclu;

public class ResourceClusterNode {

  /**
   * YarnWsV1Client.readClusterNode never sets this, so it stays null for nodes read from YARN.
   */
  private String nodeLabels;

  private String rack;

  private String state;

  /**
   * Filled from the node's "id" field in the YARN response rather than from a separate address
   * field.
   */
  private String address;

  private int containers;

  private int usedMemSize;

  private int availableMemSize;

  private int usedVCores;

  private int availableVCores;

  public String getNodeLabels() {
    return nodeLabels;
  }

  public void setNodeLabels(String nodeLabels) {
    this.nodeLabels = nodeLabels;
  }

  public String getRack() {
    return rack;
  }

  public void setRack(String rack) {
    this.rack = rack;
  }

  public String getState() {
    return state;
  }

  public void setState(String state) {
    this.state = state;
  }

  public String getAddress() {
    return address;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public int getContainers() {
    return containers;
  }

  public void setContainers(int containers) {
    this.containers = containers;
  }

  public int getUsedMemSize() {
    return usedMemSize;
  }

  public void setUsedMemSize(int usedMemSize) {
    this.usedMemSize = usedMemSize;
  }

  public int getAvailableMemSize() {
    return availableMemSize;
  }

  public void setAvailableMemSize(int availableMemSize) {
    this.availableMemSize = availableMemSize;
  }

  public int getUsedVCores() {
    return usedVCores;
  }

  public void setUsedVCores(int usedVCores) {
    this.usedVCores = usedVCores;
  }

  public int getAvailableVCores() {
    return availableVCores;
  }

  public void setAvailableVCores(int availableVCores) {
    this.availableVCores = availableVCores;
  }
}
