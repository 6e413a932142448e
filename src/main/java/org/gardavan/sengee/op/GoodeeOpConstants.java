/*
 * Holds shared constants: a default maximum size of 1000, the "/csm" string used when building
 * column-set metadata, and four strings named for stream metadata fields.
 */
package org.gardavan.sengee.op;

public abstract class GoodeeOpConstants {
	public static final int DEFAULT_MAX_SIZE = 1000;

	public static final String FDT_CSM = "/csm";

	public static String STREAM_META_SIZE = "size";

	public static String STREAM_META_OWNER = "owner";

	public static String STREAM_META_CREATED_TIME = "createdTime";

	public static String STREAM_META_LAST_MODIFIED_TIME = "lastModifiedTime";

}
