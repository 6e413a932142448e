/* Stand-in for the org.gardavan.wangee library (absent, not served by any registry): job priority, stored by ordinal. */
package org.gardavan.wangee.job;

public enum JobPriority {
    PROCESS_PRIORITY_LOW, PROCESS_PRIORITY_NORMAL, PROCESS_PRIORITY_HIGH
}
