/*
 * Builds and takes apart stream names that carry a partition suffix after "#" or a child suffix
 * after "!". Both getters look for the partition separator first and fall back to the child
 * separator only when the name contains no "#".
 */
package org.gardavan.sengee.util;

public abstract class IOOperatorUtils {

	public static final String PARTITION_SEPARATOR = "#";
	public static final String CHILD_SEPARATOR = "!";

	public static String buildPartitionStreamName(String streamName, int part) {
	    // For example, ("orders", 3) gives "orders#3".
	    return String.format("%s%s%d", streamName, PARTITION_SEPARATOR, part);
	}

	public static String buildPartitionStreamName(String streamName, String part) {
	    return String.format("%s%s%s", streamName, PARTITION_SEPARATOR, part);
	}

	public static String buildChildStreamName(String streamName, String part) {
	    return String.format("%s%s%s", streamName, CHILD_SEPARATOR, part);
	}

	/**
	 * Only the text after the last "#" counts, and it must parse as an int. So "a#12" is a
	 * partition name, while "a#x" and "a!2" are not.
	 */
	public static boolean isPartitionStreamName(String streamName) {
	    int index = streamName.lastIndexOf(PARTITION_SEPARATOR);
	    if (index == -1)
	        return false;

	    String part = streamName
	            .substring(index + PARTITION_SEPARATOR.length());
	    try {
	        Integer.valueOf(part);
	        return true;
	    } catch (Throwable t) {
	        return false;
	    }
	}

	/**
	 * Strips the last suffix: "a#3" and "a!b" both give "a". A name with neither separator is
	 * returned unchanged.
	 */
	public static String getStreamName(String streamName) {
	    int index = streamName.lastIndexOf(PARTITION_SEPARATOR);
	    if (index == -1) {
	        index = streamName.lastIndexOf(CHILD_SEPARATOR);
	        if (index == -1)
	            return streamName;
	        else
	            return streamName.substring(0, index);
	    } else {
	        return streamName.substring(0, index);
	    }
	}

	/**
	 * Returns the text after the separator, so "a#3" gives "3", and null means the name has no
	 * suffix. The fixed offset of one works because both separators are a single character.
	 */
	public static String getStreamPartition(String streamName) {
	    int index = streamName.lastIndexOf(PARTITION_SEPARATOR);
	    if (index == -1) {
	        index = streamName.lastIndexOf(CHILD_SEPARATOR);
	        if (index == -1)
	            return null;
	        else
	            return streamName.substring(index + 1);
	    } else {
	        return streamName.substring(index + 1);
	    }
	}
}
