/* Stand-in for the org.gardavan.wangee library (absent, not served by any registry): what starts a job; the names match the
   server's JobTriggerType. */
package org.gardavan.wangee.job;

public enum TriggerType {
    /** run once, at once */
    IMMEDIATE,
    /** run at each time of the cron in the job's trigger */
    SCHEDULER,
    /** run for each event that the filter in the job's trigger matches */
    EVENT,
    /** run once, at once, on a user's request */
    INTERACTION,
    /** run once, at once, as a long-running service */
    SERVICE
}
