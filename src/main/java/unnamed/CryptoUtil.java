package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the reply cache. Each result starts with its random 16-byte IV. An empty key
 * means the key last given to setKey.
 */
public class CryptoUtil {

    private static String defaultKey = "";

    public static void setKey(String key) {
        defaultKey = key;
    }

    public static byte[] encrypt(byte[] data, String key) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] body = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data);
        byte[] result = Arrays.copyOf(iv, iv.length + body.length);
        System.arraycopy(body, 0, result, iv.length, body.length);
        return result;
    }

    public static byte[] decrypt(byte[] data, String key) throws Exception {
        return cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, 16)).doFinal(data, 16, data.length - 16);
    }

    /**
     * Returns the Base64 text of the encrypted string, or null when it cannot be encrypted.
     */
    public static String encrypt(String text, String key) {
        try {
            return Base64.encodeToString(encrypt(text.getBytes(StandardCharsets.UTF_8), key), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the decrypted string, or null when the text is not one that encrypt made with this key.
     */
    public static String decrypt(String text, String key) {
        try {
            return new String(decrypt(Base64.decode(text, 0), key), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        String secret = TextUtils.isEmpty(key) ? defaultKey : key;
        byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
