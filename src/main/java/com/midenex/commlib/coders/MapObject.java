/*
 * Lets a class supply its own name-to-value map for encoding.
 */
package com.midenex.commlib.coders;

import java.util.Map;

public interface MapObject {
	public Map<String, Object> serialize();
}
