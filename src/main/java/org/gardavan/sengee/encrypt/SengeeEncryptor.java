/*
 * String-in, string-out encryption contract that the factory returns implementations of.
 */
package org.gardavan.sengee.encrypt;

import java.security.GeneralSecurityException;

public interface SengeeEncryptor {
    String encrypt(String processGraph) throws GeneralSecurityException;

    String decrypt(String encryptData) throws GeneralSecurityException;
}
