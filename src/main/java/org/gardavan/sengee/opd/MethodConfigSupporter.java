/*
 * Named supporter returning support text for a sender and a parameter text.
 */
package org.gardavan.sengee.opd;

public interface MethodConfigSupporter {

    String getName();

    String getSupportInfo(Object sender, String paramText);
}
