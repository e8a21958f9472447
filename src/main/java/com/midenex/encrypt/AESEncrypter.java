/*
 * Encrypts or decrypts a whole stream in one pass with a fixed key and IV.
 */
package com.midenex.encrypt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in CBC mode with PKCS5 padding over streams.
 */
public class AESEncrypter {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private SecretKeySpec key;
	private IvParameterSpec iv;

	/**
	 * The IV must be 16 bytes and the key 16, 24 or 32 bytes; neither is checked until a cipher is
	 * initialised, so a wrong length shows up as IllegalStateException on first use.
	 */
	public AESEncrypter(SecretKeySpec key, byte[] iv) {
		this.key = key;
		this.iv = new IvParameterSpec(iv);
	}

	public void encrypt(InputStream in, OutputStream out) {
		run(Cipher.ENCRYPT_MODE, in, out);
	}

	public void decrypt(InputStream in, OutputStream out) {
		run(Cipher.DECRYPT_MODE, in, out);
	}

	/**
	 * A fresh Cipher per call lets one instance be used again and again. The whole input is read
	 * into memory, and out is written but not closed.
	 */
	private void run(int mode, InputStream in, OutputStream out) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(mode, key, iv);
			out.write(cipher.doFinal(in.readAllBytes()));
		} catch (GeneralSecurityException | IOException e) {
			throw new IllegalStateException("AES " + (mode == Cipher.ENCRYPT_MODE ? "encryption" : "decryption") + " failed", e);
		}
	}

}
