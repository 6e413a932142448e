/*
 * Declares an interface with no members, so implementing classes need not define any methods.
 */
package org.gardavan.sengee.opd;

public interface RuntimeDependencyOperator {
}
