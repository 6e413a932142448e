/*
 * Three search modes, FILE, DIRECTORY and ALL, with no behaviour of their own.
 */
package org.gardavan.sengee.opa;

public enum FileSearchType {
	FILE, DIRECTORY, ALL;
}
