/*
 * Enumerates computation frameworks, each with a display alias, and maps a variant whose name
 * contains '$' to the main framework it belongs to.
 */
package org.gardavan.sengee.dev;

public enum ComputionFramework {
	sengee("神机"), oyez("单机处理"), oyez$Stream("单机流处理"), sparkBatch("spark批处理"), flinkBatch("flink批处理"), flinkStream("flink流处理");

	protected String alias;

	ComputionFramework(String alias) {
		this.alias = alias;
	}

	public String getAlias() {
		return alias;
	}

	// A name such as "oyez$Stream" belongs to the framework named before the '$'
	public ComputionFramework getMainComputionFramework() {
		int inx = name().indexOf('$');
		if (inx == -1) {
			return this;
		}
		// For oyez$Stream, inx is 4, so mfn is "oyez" and oyez is returned.
		String mfn = name().substring(0, inx);
		if (mfn.equals(sengee.name())) {
			return sengee;
		} else if (mfn.equals(oyez.name())) {
			return oyez;
		} else {
			// No current constant reaches this, but a new '$' constant whose prefix is neither
			// sengee nor oyez would throw.
			throw new IllegalArgumentException(name());
		}
	}
}
