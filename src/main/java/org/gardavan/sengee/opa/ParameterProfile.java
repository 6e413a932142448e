/*
 * A serializable pair of a parameter string and a descriptor string, both null until their setters
 * run.
 */
package org.gardavan.sengee.opa;

import java.io.Serializable;

public class ParameterProfile implements Serializable {
	protected String parameter;
	protected String compoxDescriptors;

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public String getCompoxDescriptors() {
		return compoxDescriptors;
	}

	public void setCompoxDescriptors(String compoxDescriptors) {
		this.compoxDescriptors = compoxDescriptors;
	}
}
