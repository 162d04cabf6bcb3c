package com.caldeto.rcmobile.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in ECB mode with PKCS5 padding over a raw key (32 bytes: AES-256), in place; javax.crypto does the cipher.
 */
public class AEScrypt {

	private SecretKeySpec key;

	public void coreInit(byte[] key, int mode, byte[] iv) {
		this.key = new SecretKeySpec(key, "AES");
	}

	/**
	 * Pads inLen bytes of in to whole blocks, encrypts them into out and returns the padded length.
	 */
	public int padEncrypt(byte[] in, int inLen, byte[] out) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] result = cipher.doFinal(in, 0, inLen);
		System.arraycopy(result, 0, out, 0, result.length);
		return result.length;
	}

	/**
	 * Decrypts inLen bytes of in into out and returns the length without the padding.
	 */
	public int padDecrypt(byte[] in, int inLen, byte[] out) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		byte[] result = cipher.doFinal(in, 0, inLen);
		System.arraycopy(result, 0, out, 0, result.length);
		return inLen - (result[inLen - 1] & 0xFF);
	}
}
