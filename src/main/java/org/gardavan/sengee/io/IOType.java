/*
 * Direction of an IO action: INPUT, OUTPUT, or ALL for both.
 */
package org.gardavan.sengee.io;

public enum IOType {
	INPUT, OUTPUT, ALL
}
