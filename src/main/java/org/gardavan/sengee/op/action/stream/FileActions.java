/*
 * Lists the five file operations a file action can name.
 */
package org.gardavan.sengee.op.action.stream;

public enum FileActions {
	MKDIR, DELETE, RENAME, COPY, MOVE
}
