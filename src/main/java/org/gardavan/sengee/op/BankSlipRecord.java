/*
 * Adds the job id and task id to a consumption record.
 */
package org.gardavan.sengee.op;

import org.gardavan.footstone.biz.ConsumptionRecord;

public interface BankSlipRecord extends ConsumptionRecord {
	public String getJobId();

	public String getTaskId();
}
