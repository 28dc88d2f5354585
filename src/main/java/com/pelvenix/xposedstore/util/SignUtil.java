/*
 * Builds a request signature as the lowercase hex MD5 of the parameter values joined with "&",
 * followed by the secret.
 */
package com.pelvenix.xposedstore.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.List;

import org.xutils.common.util.KeyValue;

public class SignUtil {
    private static String md5(String inputStr) {
        if (inputStr == null){
            return null;
        }
        return md5WithCharset(inputStr, "utf-8");
    }

    private static String md5WithCharset(String inputStr, String charset) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        byte[] bytes;
        try{
            bytes = md5.digest(inputStr.getBytes(charset));
        }catch (UnsupportedEncodingException e){
            // Falls back to the platform default charset only if UTF-8 is reported as unsupported.
            bytes = md5.digest(inputStr.getBytes());
        }

        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int b = (bytes[i] & 0xFF);
            // Pads bytes below 0x10 with a leading zero, so 0x0a becomes "0a" and the result
            // always has 32 characters.
            if (b < 0x10) {
                stringBuffer.append("0");
            }
            stringBuffer.append(Integer.toHexString(b));
        }
        return stringBuffer.toString();
    }

    public static String sign(List<KeyValue> params, String secret){
        // A null or empty list returns null. Only values are hashed, never keys, and in list
        // order: values a and b with secret s hash "a&b&s". String.valueOf turns a null value into
        // the text "null".
        if (params == null || params.size() == 0)
            return null;
        StringBuilder builder = new StringBuilder();
        String value;
        for (KeyValue pair : params){
            value = String.valueOf(pair.value);
            if (value != null){
                builder.append(value + "&");
            }
        }
        builder.append(secret);
        return md5(builder.toString());
    }

}
