/*
 * Serializable description of one process graph: its id, language, graph text, main command and
 * archive, plus flags, dependency sets and free-form string properties. The two maps start empty,
 * so lookups work on a fresh instance, but their setters store whatever map they are given, null
 * included.
 */
package org.gardavan.sengee.geer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ProcessGraphPayload implements Serializable {

	protected String processGraphId;
	protected String devLang;
	protected String processGraph;
	protected String mainCommand;
	/**
	 * Each boolean flag starts false unless explicitly set.
	 */
	protected boolean encrypt = false;
	protected boolean snapshotMode = false;
	protected boolean trackerMode = false;
	/**
	 * Maps each key to a set of strings; starts as an empty HashMap.
	 */
	protected Map<String, Set<String>> dependencies = new HashMap<String, Set<String>>();
	protected String mainArchive;
	protected Map<String, String> properties = new HashMap<String, String>();

	public String getProcessGraphId() {
		return processGraphId;
	}

	public void setProcessGraphId(String processGraphId) {
		this.processGraphId = processGraphId;
	}

	public String getDevLang() {
		return devLang;
	}

	public void setDevLang(String devLang) {
		this.devLang = devLang;
	}

	public String getProcessGraph() {
		return processGraph;
	}

	public void setProcessGraph(String processGraph) {
		this.processGraph = processGraph;
	}

	public String getMainCommand() {
		return mainCommand;
	}

	/**
	 * Trims surrounding whitespace before storing, so " run.sh " is kept as "run.sh"; null is
	 * stored as null without a trim.
	 */
	public void setMainCommand(String mainCommand) {
		if (mainCommand != null) {
			mainCommand = mainCommand.trim();
		}
		this.mainCommand = mainCommand;
	}


	public boolean isEncrypt() {
		return encrypt;
	}

	public void setEncrypt(boolean encrypt) {
		this.encrypt = encrypt;
	}


	public Map<String, Set<String>> getDependencies() {
		return dependencies;
	}

	/**
	 * Stores the caller's map itself; passing null makes later dependency reads return null.
	 */
	public void setDependencies(Map<String, Set<String>> dependencies) {
		this.dependencies = dependencies;
	}


	public Map<String, String> getProperties() {
		return properties;
	}

	/**
	 * Stores the given map itself; passing null makes getProperty and setProperty throw
	 * NullPointerException.
	 */
	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}

	/**
	 * Returns the default both for a missing key and for a key mapped to null; with {"k":"v"},
	 * ("k","d") gives "v" and ("z","d") gives "d".
	 */
	public String getProperty(String name, String defaultValue) {
		String data = properties.get(name);
		if (data == null) {
			return defaultValue;
		}
		return data;
	}
	
	/**
	 * Returns the value the name held before, or null if it had none.
	 */
	public String setProperty(String name, String value) {
		return properties.put(name, value);
	}
	
	public String getMainArchive() {
		return mainArchive;
	}

	public void setMainArchive(String mainArchive) {
		this.mainArchive = mainArchive;
	}
}
