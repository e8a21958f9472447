/*
 * A decoded value together with how many bytes it consumed.
 */
package com.midenex.binary.decoder;

public interface BinaryDecodable {

    public Object getValue();

    public int getSize();
    
}
