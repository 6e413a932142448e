package org.gardavan.sengee.util;

import java.security.GeneralSecurityException;
import java.util.Properties;

import org.gardavan.sengee.encrypt.EncryptorType;
import org.gardavan.sengee.encrypt.SengeeEncryptorFactory;
import org.gardavan.sengee.exception.SengeeRuntimeException;

/**
 * Turns the graph XML of an encrypted process graph back into plain XML, with the default AES
 * encryptor of SengeeEncryptorFactory.
 */
public abstract class ProcessGraphEncryptor {

    public static String decrypt(String graphXml) {
        try {
            return SengeeEncryptorFactory.createEncryptor(EncryptorType.AES, new Properties())
                    .decrypt(graphXml);
        } catch (GeneralSecurityException e) {
            throw new SengeeRuntimeException(e.getMessage(), e);
        }
    }
}
