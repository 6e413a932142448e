/*
 * Callbacks for a debug task finishing and for one operator, by tracker id, finishing.
 */
package org.gardavan.sengee.websocket;

public interface DebugTaskListener {

    void onTaskFinished();

    void onOperatorFinished(String opTrackerId);

}
