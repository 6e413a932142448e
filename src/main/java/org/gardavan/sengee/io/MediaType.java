/*
 * Kind of medium an IO entity lives in, with OTHER for anything unlisted.
 */
package org.gardavan.sengee.io;

public enum MediaType {
	FILE, TABLE, CHANNEL, DATAOBJECT, VIEW, TRIGGER, OTHER
}
