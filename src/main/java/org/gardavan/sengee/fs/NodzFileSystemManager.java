/*
 * A contract for registering a file system id with its URL.
 */
package org.gardavan.sengee.fs;

public interface NodzFileSystemManager
{
    /**
     * For example, node "n1" gives "nodzfs.n1".
     */
    static String buildServiceName(String nodeId)
    {
        return String.format("%s.%s", "nodzfs", nodeId);
    }

    void registFileSystem(String fsId, String fsUrl);
}
