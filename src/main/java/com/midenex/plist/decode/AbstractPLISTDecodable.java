/*
 * Base for decoders that all read from one shared PLISTStream.
 */
package com.midenex.plist.decode;

public abstract class AbstractPLISTDecodable implements
		PLISTDecodable {
	
	protected PLISTStream stream;
	
	protected AbstractPLISTDecodable(PLISTStream stream) {
		this.stream = stream;
	}

}
