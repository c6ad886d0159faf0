/*
 * encrypt and decrypt both build their Cipher through cipher(), so the same text key always yields
 * the same 256-bit AES key; only the IV changes from one message to the next.
 */
package mx.elsatra.payme.Security;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM under a key derived (SHA-256) from a text key; the random IV travels in front of the
 * cipher text, all base64. Text encrypted under another key fails to decrypt.
 */
public class SimpleCrypto {

    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    public static String encrypt(String key, String text) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        // Draws a fresh 12-byte IV on each call, so encrypting the same text twice gives different
        // output. GCM requires that an IV is never reused under one key.
        new SecureRandom().nextBytes(iv);
        byte[] cipherText = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes("UTF-8"));
        return Base64.encodeToString(ByteBuffer.allocate(iv.length + cipherText.length).put(iv).put(cipherText).array(), Base64.NO_WRAP);
    }

    public static String decrypt(String key, String encrypted) throws Exception {
        byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
        Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, java.util.Arrays.copyOf(data, IV_LENGTH));
        // Decrypts everything after the first 12 bytes. doFinal checks the 128-bit tag and throws
        // if the data or the key does not match, so a result is returned only for intact input.
        return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), "UTF-8");
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new GCMParameterSpec(TAG_BITS, iv));
        return cipher;
    }
}
