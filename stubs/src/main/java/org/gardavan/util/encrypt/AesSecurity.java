/* Stand-in for the org.gardavan.util library (absent, not served by any registry): AES encryption (javax.crypto,
   AES/CBC/PKCS5Padding, random IV in front of the data, Base64 text). */
package org.gardavan.util.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesSecurity {
    /** key of the no-argument constructor */
    protected static final String DEFAULT_KEY = "org.gardavan.util.encrypt.AesSecurity";

    protected static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    protected static final int IV_LENGTH = 16;

    public static AesSecurity defaultInstantce;

    static {
        try {
            defaultInstantce = new AesSecurity();
        } catch (GeneralSecurityException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    protected SecretKeySpec secretKey;

    protected SecureRandom random = new SecureRandom();

    public AesSecurity() throws GeneralSecurityException {
        this(DEFAULT_KEY);
    }

    /** The AES-256 key is the SHA-256 digest of the key text. */
    public AesSecurity(String key) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        secretKey = new SecretKeySpec(digest, "AES");
        // fails here rather than on first use if the platform lacks the cipher
        Cipher.getInstance(TRANSFORMATION);
    }

    public String encrypt(byte[] data) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(data);
        byte[] result = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, result, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
        return Base64.getEncoder().encodeToString(result);
    }

    public byte[] decrypt(String data) throws GeneralSecurityException {
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(data.trim());
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("The encrypted data is no Base64 text!", e);
        }
        if (bytes.length <= IV_LENGTH) {
            throw new GeneralSecurityException("The encrypted data is too short!");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKey,
                new IvParameterSpec(Arrays.copyOfRange(bytes, 0, IV_LENGTH)));
        return cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH);
    }
}
