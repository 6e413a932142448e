/*
 * Adds an expiry check so caches of source selectors can evict idle ones.
 */
package org.gardavan.sengee.selector;

import org.gardavan.wangee.gs.GeeSourceSelector;

public interface LivingSourceSelector extends GeeSourceSelector {

    boolean isExpired();
}
