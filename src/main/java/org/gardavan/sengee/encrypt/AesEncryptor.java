/*
 * Wraps an AesSecurity instance behind the SengeeEncryptor interface, either with a given key or
 * with the no-argument constructor's default.
 */
package org.gardavan.sengee.encrypt;

import java.security.GeneralSecurityException;

import org.gardavan.util.encrypt.AesSecurity;

public class AesEncryptor implements SengeeEncryptor {
    protected AesSecurity aesSecurity;

    public AesEncryptor() throws GeneralSecurityException {
        aesSecurity = new AesSecurity();
    }

    public AesEncryptor(String key) throws GeneralSecurityException {
        this.aesSecurity = new AesSecurity(key);
    }

    @Override
    public String encrypt(String processGraph) throws GeneralSecurityException {
        // Both directions convert text with the platform default charset, so a round trip needs
        // the same charset on both sides.
        return this.aesSecurity.encrypt(processGraph.getBytes());
    }

    @Override
    public String decrypt(String encryptData) throws GeneralSecurityException {
        return new String(this.aesSecurity.decrypt(encryptData));
    }
}
