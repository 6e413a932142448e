/*
 * Fills the creation and modification audit fields of a LifeAware entity from an explicit
 * principal, and falls back to LifeFiller.fill when the principal is null.
 */
package org.gardavan.sengee.util;

import java.util.Date;

import org.gardavan.domain.core.LifeAware;
import org.gardavan.domain.core.LifeFiller;

public class GeeLifeFiller {
	public static void onCreated(LifeAware life, String principal) {
		if (principal != null) {
			life.setCreator(principal);
			life.setLastModifier(principal);
			life.setCreatedTime(new Date());
			// Reuses the created time, so both timestamps are equal on creation.
			life.setLastModifiedTime(life.getCreatedTime());
		} else {
			LifeFiller.fill(life);
		}
	}

	public static void onUpdated(LifeAware life, String principal) {
		if (principal != null) {
			life.setLastModifier(principal);
			life.setLastModifiedTime(new Date());
		} else {
			LifeFiller.fill(life);
		}
	}
}
