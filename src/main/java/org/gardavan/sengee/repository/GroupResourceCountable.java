/*
 * Contract for repositories that can count the resources belonging to a group, given the group's
 * id.
 */
package org.gardavan.sengee.repository;

public interface GroupResourceCountable
{
    public int countByGroup(String groupId);
}
