/*
 * Builds debugger Breakpoint objects from a persisted GeeBreakpoint or from a DtoBreakpoint. Both
 * pass id, process id, operator id and port name to the constructor, then copy the enabled flag
 * and the condition.
 */
package org.gardavan.sengee.util;

import org.gardavan.sengee.debuger.Breakpoint;
import org.gardavan.sengee.domain.core.GeeBreakpoint;
import org.gardavan.sengee.dto.DtoBreakpoint;

public class BreakpointUtils {
	public static Breakpoint toBreakpoint(GeeBreakpoint geeBreakpoint) {
		Breakpoint breakpoint = new Breakpoint(geeBreakpoint.getId(),
				geeBreakpoint.getProcessId(),
				geeBreakpoint.getOperatorId(),
				geeBreakpoint.getPortName());
		breakpoint.setEnabled(geeBreakpoint.isEnabled());
		breakpoint.setCondition(geeBreakpoint.getCondition());
		return breakpoint;
	}

	/**
	 * Mirrors the GeeBreakpoint overload field for field, so a change to one should be made in
	 * both.
	 */
	public static Breakpoint toBreakpoint(DtoBreakpoint geeBreakpoint) {
		Breakpoint breakpoint = new Breakpoint(geeBreakpoint.getId(),
				geeBreakpoint.getProcessId(),
				geeBreakpoint.getOperatorId(),
				geeBreakpoint.getPortName());
		breakpoint.setEnabled(geeBreakpoint.isEnabled());
		breakpoint.setCondition(geeBreakpoint.getCondition());
		return breakpoint;
	}
}
