/*
 * Writes the plist true tag when the Boolean holds true, and the false tag when it holds false.
 */
package com.midenex.plist.encode;

import com.midenex.plist.PLISTTags;

public class PLISTBoolean implements PLISTCodable {
	Boolean value;

	public PLISTBoolean(Boolean value) {
		this.value = value;
	}

	@Override
	public String getString() {
		if (value == true) {
			return PLISTTags.TRUE.getValue();
		} else {
			return PLISTTags.FALSE.getValue();
		}
	}

}
