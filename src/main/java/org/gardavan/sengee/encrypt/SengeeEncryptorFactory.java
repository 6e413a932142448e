/*
 * Builds an encryptor from a type and properties: AES with a configured key gets a new instance
 * per call, while AES without one gets a single shared keyless instance.
 */
package org.gardavan.sengee.encrypt;

import java.security.GeneralSecurityException;
import java.util.Properties;

public abstract class SengeeEncryptorFactory {
    private static AesEncryptor defaultAes;

    public static SengeeEncryptor createEncryptor(EncryptorType encryptorType, Properties props) throws GeneralSecurityException {
        if (encryptorType == EncryptorType.AES) {
            String key = props.getProperty(EncryptorConstants.PROP_AES_KEY);
            if (key != null) {
                return new AesEncryptor(key);
            } else {
                // The keyless instance is created lazily under the class lock, so concurrent first
                // callers cannot build two; every later caller receives that same object.
                synchronized (SengeeEncryptorFactory.class) {
                    if (defaultAes == null) {
                        defaultAes = new AesEncryptor();
                    }
                    return defaultAes;
                }
            }
        } else {
            throw new UnsupportedOperationException(String.format("Unsupported encryptor type:%s", encryptorType));
        }
    }
}
