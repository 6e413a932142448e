/*
 * Exposes the label column of a trainer and whether that label is nominal.
 */
package org.gardavan.sengee.opd;

public interface TrainerDescriptor {

    String getLabelColumn();

    boolean isNominalLabel();
}
