/*
 * Three content kinds, TEXT, STREAM and TABLE, with no behaviour of their own.
 */
package org.gardavan.sengee.opa;

public enum StreamContentType {
	TEXT, STREAM, TABLE;
}
