/*
 * Contract for something with a running state whose per-operator trackers can be listed or fetched
 * by operator id.
 */
package org.gardavan.sengee.geer;

import java.util.List;

import org.gardavan.sengee.op.OperatorTracker;
import org.gardavan.wangee.job.RunningState;

public interface Trackable {
	RunningState getRunningState();

	OperatorTracker getOperatorTrackerById(String operatorId);

	List<OperatorTracker> getOperatorTrackers();
}
