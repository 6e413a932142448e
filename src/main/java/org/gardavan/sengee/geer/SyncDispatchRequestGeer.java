/*
 * Serializable request to run a process graph synchronously, carrying the graph id, a variable
 * context and links to a related job and task. Every field is set and read through plain accessors
 * with no checks.
 */
package org.gardavan.sengee.geer;

import java.io.Serializable;
import java.util.Map;

public class SyncDispatchRequestGeer implements Serializable {

	private static final long serialVersionUID = 111L;

	protected String processGraphId;

	/**
	 * Unlike the job dispatch request, values here are Objects, not Strings; the map stays null
	 * until set.
	 */
	protected Map<String, Object> variableContext;

	protected String relateJobId;
	protected String relatedTaskId;

	public String getRelateJobId() {
		return relateJobId;
	}

	public void setRelateJobId(String relateJobId) {
		this.relateJobId = relateJobId;
	}

	public String getRelatedTaskId() {
		return relatedTaskId;
	}

	public void setRelatedTaskId(String relatedTaskId) {
		this.relatedTaskId = relatedTaskId;
	}

	public String getProcessGraphId() {
		return processGraphId;
	}

	public void setProcessGraphId(String processGraphId) {
		this.processGraphId = processGraphId;
	}

	public Map<String, Object> getVariableContext() {
		return variableContext;
	}

	public void setVariableContext(Map<String, Object> variableContext) {
		this.variableContext = variableContext;
	}

}
