/*
 * Callback that receives a group id and its resource space id; it is registered per group type
 * through GroupService.addDeleteListener.
 */
package org.gardavan.sengee.service;

public interface GroupDeleteListener {

    void onGroupDeleted(String groupId, String resourceSpaceId);
}
