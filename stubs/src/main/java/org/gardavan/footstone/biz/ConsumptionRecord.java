/* Stand-in for the org.gardavan.footstone library (absent, not served by any registry): marker of a record of resources
   consumed. */
package org.gardavan.footstone.biz;

public interface ConsumptionRecord {
}
