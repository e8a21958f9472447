/*
 * Reuses JSONDecoder's parsing unchanged under a separate decoder type.
 */
package com.midenex.commlib.coders.json;

public class JSONPDecoder extends JSONDecoder {

}
