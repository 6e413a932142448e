/*
 * Names the two geer kinds, GENERAL and LIGHT.
 */
package org.gardavan.sengee.geer;

public enum GeerType {
	GENERAL,
	LIGHT
}
