/*
 * Names the property the factory reads to obtain an AES key.
 */
package org.gardavan.sengee.encrypt;

public abstract class EncryptorConstants {
    public static final String PROP_AES_KEY = "encryptor.aes.key";

}
