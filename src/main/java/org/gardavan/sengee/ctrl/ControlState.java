/*
 * Enumerates five control states: created, deleted, updated, started and stopped.
 */
package org.gardavan.sengee.ctrl;

public enum ControlState {
    CREATED, DELETED, UPDATED, STARTED, STOPPED
}
