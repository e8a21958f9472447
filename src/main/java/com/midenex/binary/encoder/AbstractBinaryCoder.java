package com.midenex.binary.encoder;

import com.midenex.binary.BinaryTypes;

import java.io.ByteArrayOutputStream;

public abstract class AbstractBinaryCoder implements BinaryCodable {
	protected ByteArrayOutputStream baos;
	protected BinaryTypes nullValue = BinaryTypes.NULL;

	/**
	 * Checks if the value is null before calling convertToBinary(), so it can
	 * assign the NULL value in binary
	 * 
	 * @return the binary representation of the value
	 */

	public byte[] getBytes() {
		// A fresh stream per call means each call re-encodes the current contents and repeated
		// calls do not append to earlier output.
		baos = new ByteArrayOutputStream();
		if (isNull()) {
			// A null is written as the NULL type byte followed by a zero length, with no payload.
			baos.write(nullValue.getValue());
			baos.write(0);
		} else {
			convertToBinary();
		}
		return baos.toByteArray();

	}

	protected abstract boolean isNull();

	protected abstract void convertToBinary();

}
