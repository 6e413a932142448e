/*
 * A stream entry that can also carry an InputStream, which stays null until set.
 */
package org.gardavan.sengee.opa;

import java.io.InputStream;

public class InputStreamEntry extends StreamEntry {
	protected InputStream inputStream;

	public InputStreamEntry(String streamName) {
		super(streamName);
	}

	/**
	 * Takes over the other entry's name, size, modification time, owner and metadata, but leaves
	 * the stream null.
	 */
	public InputStreamEntry(StreamEntry streamEntry) {
		super(streamEntry.getStreamName());
		this.setStreamSize(streamEntry.getStreamSize());
		this.setLastModifiedTime(streamEntry.getLastModifiedTime());
		this.setOwner(streamEntry.getOwner());
		// The metadata map is shared, not copied, so edits through either entry show in both.
		this.setStreamMetas(streamEntry.getStreamMetas());
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}
}
