package com.client.statistics.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaEncrypt {

	/**
	 * RSA (PKCS#1 v1.5) with a Base64 X.509 public key. The UTF-8 text is encrypted in blocks
	 * of at most (key bytes - 11); the joined blocks are returned in Base64, or null on failure.
	 */
	public static String encryptByPublicKey(String data, String publicKey) {
		try {
			RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] plain = data.getBytes("UTF-8");
			int block = (key.getModulus().bitLength() + 7) / 8 - 11;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int i = 0; i < plain.length; i += block) {
				out.write(cipher.doFinal(plain, i, Math.min(block, plain.length - i)));
			}
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
