/*
 * Serializable wrapper around a GeeTask whose payload must be a ProcessGraphPayload. Job-level
 * getters delegate to the task, and graph-level getters read the payload's fields directly. The
 * payload is captured once in the constructor, so both views share one payload object.
 */
package org.gardavan.sengee.geer;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

import org.gardavan.wangee.job.GeeTask;

public class ProcessGraphGeer implements Serializable {
	protected GeeTask geeTask;
	protected ProcessGraphPayload processGraphPayload;


	/**
	 * Casts the task's payload, so a payload of another type fails here with ClassCastException; a
	 * null payload is accepted but makes every payload getter below throw NullPointerException.
	 */
	public ProcessGraphGeer(GeeTask geeTask) {
		this.geeTask = geeTask;
		this.processGraphPayload = (ProcessGraphPayload) geeTask.getPayload();
	}

	public String getTaskId() {
		return geeTask.getTaskId();
	}

	public String getJobId() {
		return geeTask.getJobId();
	}

	public String getJobType() {
		return geeTask.getJobType();
	}

	public String getOwner() {
		return geeTask.getOwner();
	}

	public long getMaxExpectedRuntime() {
		return geeTask.getMaxExpectedRuntime();
	}

	public Map<String, String[]> getTags() {
		return geeTask.getTags();
	}

	public GeeTask getGeeTask() {
		return geeTask;
	}

	public String getProcessGraphId() {
		return processGraphPayload.processGraphId;
	}

	public String getDevLang() {
		return processGraphPayload.getDevLang();
	}

	public String getProcessGraph() {
		return processGraphPayload.processGraph;
	}

	/**
	 * Writes into the shared payload, so the GeeTask's own payload sees the new graph too; it
	 * returns the argument, not the old value.
	 */
	public String setProcessGraph(String processGraph) {
		processGraphPayload.processGraph = processGraph;
		return processGraph;
	}

	public String getMainCommand() {
		return processGraphPayload.getMainCommand();
	}

	public boolean isEncrypt() {
		return processGraphPayload.encrypt;
	}

	public Map<String, Set<String>> getDependencies() {
		return processGraphPayload.getDependencies();
	}

	public Map<String, String> getProperties() {
		return processGraphPayload.properties;
	}

	/**
	 * A missing key and a key mapped to null both give the default: with properties {"a":"1"},
	 * ("b","x") returns "x" and ("a","x") returns "1".
	 */
	public String getProperty(String name, String defaultValue) {
		String data = processGraphPayload.properties.get(name);
		if (data == null) {
			return defaultValue;
		}
		return data;
	}

	public String getMainArchive() {
		return processGraphPayload.mainArchive;
	}	
}
