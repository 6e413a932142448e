/* Stand-in for the org.gardavan.morten library (absent, not served by any registry): hands a callback object to other nodes. */
package org.gardavan.morten.node.mgmt;

public interface MortenServiceManager {

    Object delegate(Object callbackObject, Class<?> delegatedClass);

    Object undelegate(Object delegateObject);
}
