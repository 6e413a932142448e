/*
 * Two constants, RESERVED and DISCARD, naming a policy for dispatch conflicts.
 */
package org.gardavan.sengee.domain;

public enum DispatchConflictionPolicy {
    RESERVED, DISCARD
}
