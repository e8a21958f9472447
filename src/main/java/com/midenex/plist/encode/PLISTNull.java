/*
 * Writes the plist null tag through one shared instance. The encoder holds no state, and the
 * private constructor makes callers use getInstance.
 */
package com.midenex.plist.encode;

import com.midenex.plist.PLISTTags;

public class PLISTNull implements PLISTCodable {
	
	private static final PLISTNull instance = new PLISTNull();
	
	private PLISTNull(){}
	
	public static PLISTNull getInstance(){
		return instance;
	}
	
	@Override
	public String getString() {
		return PLISTTags.NULL.getValue();
	}

}
