/*
 * Embeddable JPA value that pairs a virtual-core count with a memory size, both zero by default.
 * The no-argument constructor lets the persistence provider instantiate it.
 */
package org.gardavan.sengee.resclu;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class ComputingResourceUnit implements Serializable {
  protected int vCores = 0;
  protected int memSize = 0;

  public ComputingResourceUnit() {}

  public ComputingResourceUnit(int vCores, int memSize) {
    this.vCores = vCores;
    this.memSize = memSize;
  }

  public int getvCores() {
    return vCores;
  }

  public void setvCores(int vCores) {
    this.vCores = vCores;
  }

  public int getMemSize() {
    return memSize;
  }

  public void setMemSize(int memSize) {
    this.memSize = memSize;
  }
}
