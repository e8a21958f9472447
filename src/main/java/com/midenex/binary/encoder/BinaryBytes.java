package com.midenex.binary.encoder;

import com.midenex.encrypt.Base64;

import java.io.IOException;

/**
 * Provides methods to set byte arrays in binary JSON format.
 */

public class BinaryBytes extends AbstractBinaryCoder {

	byte[] bytes;

	public BinaryBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	/**
	 * The bytes are written as a string of their Base64 text, as the JSON encoder writes them.
	 */
	protected void convertToBinary() {
		try {
			baos.write(new BinaryString(Base64.encodeBytes(bytes)).getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean isNull() {
		return false;
	}

}
