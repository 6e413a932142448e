/*
 * Lists encryptor kinds; the factory handles only AES and rejects others.
 */
package org.gardavan.sengee.encrypt;

public enum EncryptorType {
    AES
}
