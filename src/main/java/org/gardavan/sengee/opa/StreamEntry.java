/*
 * A serializable description of a named stream: its size, last-modified time, owner and a
 * free-form metadata map. The name must be non-empty at construction. Size and time start at -1
 * until set, and the map starts empty. getStreamMeta reads one metadata entry and falls back to a
 * default.
 */
package org.gardavan.sengee.opa;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.Validate;

@SuppressWarnings("serial")
public class StreamEntry implements Serializable {
	private String streamName;
	/**
	 * The size starts at -1, so a size that was never set can be told apart from a real size of 0.
	 */
	private long streamSize = -1;
	private long lastModifiedTime = -1;
	private String owner;
	private Map<String, Object> streamMetas = new HashMap<>();

	public StreamEntry(String streamName) {
		super();
		Validate.notEmpty(streamName, "streamName is empty!");
		this.streamName = streamName;
	}

	public String getStreamName() {
		return streamName;
	}

	public long getStreamSize() {
		return streamSize;
	}

	public void setStreamSize(long streamSize) {
		this.streamSize = streamSize;
	}

	public long getLastModifiedTime() {
		return lastModifiedTime;
	}

	public void setLastModifiedTime(long lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public Map<String, Object> getStreamMetas() {
		return streamMetas;
	}

	/**
	 * Stores the given map itself, and that is how InputStreamEntry's copy ends up sharing
	 * metadata with its source.
	 */
	public void setStreamMetas(Map<String, Object> streamMetas) {
		this.streamMetas = streamMetas;
	}

	/**
	 * Returns the stored value cast to T, or the default when the key is absent or maps to null;
	 * for example, getStreamMeta("k", 5L) on an empty map returns 5. The cast is unchecked, so a
	 * stored value of another type fails with ClassCastException only where the caller uses the
	 * result as T.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getStreamMeta(String name, T value) {
		Object v = streamMetas.get(name);
		if (v == null) {
			return value;
		}
		return (T) v;
	}
}
