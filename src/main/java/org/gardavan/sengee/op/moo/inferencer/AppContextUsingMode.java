/*
 * Lists the accepted values of the ctxUsingMode parameter, which WebInferencerDescriptor checks by
 * exact name.
 */
package org.gardavan.sengee.op.moo.inferencer;

public enum AppContextUsingMode {
    APPEND, OVERWRITE
}
