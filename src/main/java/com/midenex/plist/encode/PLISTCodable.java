/*
 * Contract for plist encoders: getString returns the complete tagged XML fragment.
 */
package com.midenex.plist.encode;

public interface PLISTCodable {
	public String getString();
}
