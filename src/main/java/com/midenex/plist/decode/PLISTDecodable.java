/*
 * Contract for a decoder that consumes one value from the stream and returns it.
 */
package com.midenex.plist.decode;

public interface PLISTDecodable {
	
	public Object getValue();

}
