/*
 * Stream input descriptor with an added no-argument next() that returns nothing.
 */
package org.gardavan.sengee.opd;

public interface MessageInputDescriptor extends StreamInputDescriptor {

    void next();
}
