package com.midenex.binary.encoder;

import com.midenex.binary.BinaryTypes;

/**
 * Provides methods to set booleans in binary JSON format.
 */

public class BinaryBoolean extends AbstractBinaryCoder {

	boolean value;

	BinaryTypes valueType = BinaryTypes.BOOL;

	public BinaryBoolean(boolean value) {
		this.value = value;
	}

	protected void convertToBinary() {
		baos.write(valueType.getValue());
		// Length of one byte, then 1 for true & 0 for false
		baos.write(1);
		baos.write(value ? 1 : 0);
	}

	@Override
	protected boolean isNull() {
		return false;
	}

}
