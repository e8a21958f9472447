package com.midenex.plist.encode;

import com.midenex.plist.PLISTTags;

import sun.misc.BASE64Encoder;
import sun.misc.CharacterEncoder;

public class PLISTData implements PLISTCodable {

	private byte[] value;

	public PLISTData(byte[] value) {
		this.value = value;
	}

	@Override
	public String getString() {
		StringBuilder sb = new StringBuilder(PLISTTags.DATA_BEGIN.getValue());
		// The encoded text may contain line breaks, which land inside the data element.
		CharacterEncoder encoder = new BASE64Encoder();
		// A null array is passed straight to the encoder.
		sb.append(encoder.encode(value));
		sb.append(PLISTTags.DATA_END.getValue());
		return sb.toString();
	}

}
