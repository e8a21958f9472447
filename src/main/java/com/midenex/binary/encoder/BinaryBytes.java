package com.midenex.binary.encoder;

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
	 * The raw bytes are written with no type byte and no length, so a reader cannot find where
	 * they end.
	 */
	protected void convertToBinary() {
		try {
			baos.write(bytes);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean isNull() {
		return false;
	}

}
