/*
 * Turns a hex string into bytes and decrypts them with AES under a key made from the key string's
 * bytes, returning the UTF-8 plaintext, or null when any step throws.
 */
package com.pelvenix.xposedstore.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {
    public static String defaultKey = "YOUR_KEY";

    public static String decrypt(String data, String key) {
        String result = null;
        try {
            byte[] encrypted = hexToBytes(data);
            // The key string's bytes in the default charset become the raw AES key, so they must
            // be 16, 24 or 32 bytes long or init throws and null is returned.
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            byte[] decryptResult = cipher.doFinal(encrypted);
            result = new String(decryptResult, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    private static byte[] hexToBytes(String hexString) {
        byte[] result = null;
        if (hexString.length() < 1) {
            result = null;
        } else {
            // Each pair of hex digits gives one byte, e.g. "4f" gives 4*16+15 = 79; an odd
            // trailing digit is dropped by the integer division.
            result = new byte[hexString.length()/2];
            for (int i = 0; i < hexString.length()/2; i++) {
                int high = Integer.parseInt(hexString.substring(i*2, i*2+1), 16);
                int low = Integer.parseInt(hexString.substring(i*2+1, i*2+2), 16);
                result[i] = (byte) ((high * 16) + low);
            }
        }
        return result;
    }
}
