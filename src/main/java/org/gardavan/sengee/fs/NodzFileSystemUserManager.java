/*
 * A single-method contract for registering a user name with its password.
 */
package org.gardavan.sengee.fs;

public interface NodzFileSystemUserManager
{
    void registUser(String userName, String password);
}
