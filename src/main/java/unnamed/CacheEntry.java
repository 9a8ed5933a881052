package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * One cached reply: when it was stored and its encrypted body.
 */
public class CacheEntry {

    public Date timestamp;
    public byte[] data;

    /**
     * Stores the text encrypted with the key given to CryptoUtil.setKey.
     */
    public void encrypt(String text) throws Exception {
        data = CryptoUtil.encrypt(text.getBytes(StandardCharsets.UTF_8), "");
    }

    /**
     * Returns the stored text, or null when there is none or it cannot be decrypted.
     */
    public String decrypt(String key) {
        try {
            return data != null ? new String(CryptoUtil.decrypt(data, key), StandardCharsets.UTF_8) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
