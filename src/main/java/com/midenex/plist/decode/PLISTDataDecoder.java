/*
 * Reads the text up to </data> and decodes it from Base64 into a byte array, turning malformed
 * input into a RuntimeException.
 */
package com.midenex.plist.decode;

import com.midenex.plist.PLISTTags;

import java.util.Base64;

public class PLISTDataDecoder extends AbstractPLISTDecodable {

	public PLISTDataDecoder(PLISTStream stream) {
		super(stream);
	}

	@Override
	public Object getValue() {
		String content = stream.readContentToTag(PLISTTags.DATA_END);
		// The MIME decoder ignores line breaks and other characters outside the Base64 alphabet,
		// so wrapped data lines decode.
		Base64.Decoder cd = Base64.getMimeDecoder();
		try {
			return cd.decode(content);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			throw new RuntimeException("Wrong data format!");
		}
	}

}
