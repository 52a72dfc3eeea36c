package com.sollelin.craniati.crypto;

import android.util.Base64;

import com.sollelin.craniati.constants.Constants;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Password based cipher for the level solutions and the server ids. Encoded text is Base64.
 */
public class Crypto {

	private static final String ALGORITHM = "PBEWithMD5AndDES";

	private static final byte[] SALT = { (byte) 0xA9, (byte) 0x9B, (byte) 0xC8, (byte) 0x32,
			(byte) 0x56, (byte) 0x35, (byte) 0xE3, (byte) 0x03 };

	private static final int ITERATION_COUNT = 19;

	private final SecretKey key;

	public Crypto(String password) {
		try {
			key = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(
					new PBEKeySpec(password.toCharArray(), SALT, ITERATION_COUNT));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public String encode(String plainText) {
		try {
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(
					plainText.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Any text this key did not encode gives Constants.CANNOT_DECODE.
	 */
	public String decode(String encodedText) {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(
					Base64.decode(encodedText, Base64.DEFAULT)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return Constants.CANNOT_DECODE;
		}
	}

	/**
	 * A cipher per call, so that the tasks' threads can encode at the same time.
	 */
	private Cipher cipher(int mode) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(mode, key, new PBEParameterSpec(SALT, ITERATION_COUNT));
		return cipher;
	}
}
