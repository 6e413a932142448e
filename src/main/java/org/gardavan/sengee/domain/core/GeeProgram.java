/*
 * A process graph whose graph type is preset to PROGRAM.
 */
package org.gardavan.sengee.domain.core;

import org.gardavan.sengee.domain.ProcessType;

public class GeeProgram extends GeeProcessGraph {
	public GeeProgram() {
		setGraphType(ProcessType.PROGRAM.name());
	}
}
