/*
 * Serializable marker type with no methods; QuantifyResourceQuota implements it.
 */
package org.gardavan.sengee.resclu;

import java.io.Serializable;

public interface ResourceQuota extends Serializable {
}
