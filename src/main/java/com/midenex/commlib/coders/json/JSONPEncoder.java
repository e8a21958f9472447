/*
 * Reuses JSONEncoder's serialization unchanged under a separate encoder type.
 */
package com.midenex.commlib.coders.json;

public class JSONPEncoder extends JSONEncoder {

	
}
