/*
 * Writes a byte array as a plist data element holding its Base64 text.
 */
package com.midenex.plist.encode;

import com.midenex.plist.PLISTTags;

import java.util.Base64;

public class PLISTData implements PLISTCodable {

	private byte[] value;

	public PLISTData(byte[] value) {
		this.value = value;
	}

	@Override
	public String getString() {
		StringBuilder sb = new StringBuilder(PLISTTags.DATA_BEGIN.getValue());
		// The MIME encoder splits the Base64 output into lines of at most 76 characters, separated
		// by CRLF.
		Base64.Encoder encoder = Base64.getMimeEncoder();
		sb.append(encoder.encodeToString(value));
		sb.append(PLISTTags.DATA_END.getValue());
		return sb.toString();
	}

}
