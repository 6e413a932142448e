/*
 * Serializable request to dispatch a process graph as a job. It carries the graph and memento ids,
 * a schedule profile, a string-to-string variable context and links to a related job and task. All
 * of these are plain fields set and read through accessors, with no checks on their values.
 */
package org.gardavan.sengee.geer;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.gardavan.sengee.variable.VariableDescriptor;

public class JobDispatchRequestGeer implements Serializable {

	/**
	 * Pinned so serialized requests keep reading back while the fields stay compatible.
	 */
	private static final long serialVersionUID = 111L;

	protected String processGraphId;
	protected String processMementoId;

	protected String jobScheduleProfile;

	/**
	 * Null until setVariableContext is called, and the setter stores the given map itself rather
	 * than a copy.
	 */
	protected Map<String, String> variableContext;

	protected List<VariableDescriptor> variableDescriptors = new LinkedList<VariableDescriptor>();
	/**
	 * Together with relatedTaskId, ties this request to an earlier job and task; both stay null
	 * unless set.
	 */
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

	public String getProcessMementoId() {
		return processMementoId;
	}

	public void setProcessMementoId(String processMementoId) {
		this.processMementoId = processMementoId;
	}

	public String getJobScheduleProfile() {
		return jobScheduleProfile;
	}

	public void setJobScheduleProfile(String jobScheduleProfile) {
		this.jobScheduleProfile = jobScheduleProfile;
	}


	public Map<String, String> getVariableContext() {
		return variableContext;
	}

	public void setVariableContext(Map<String, String> variableContext) {
		this.variableContext = variableContext;
	}

}
