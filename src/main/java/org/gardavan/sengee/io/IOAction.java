/*
 * Read-only view of one operator input or output action, with its ids, direction, entity, count
 * and size.
 */
package org.gardavan.sengee.io;

public interface IOAction {
	String getProcessGraphId();

	String getProcessJobId();

	String getProcessTaskId();

	String getOperatorId();

	String getOperatorName();

	String getFromOperatorId();

	IOType getIOType();

	IOEntity getIOEntity();

	int getCount();

	long getSize();
}
