/*
 * Type tags of the binary format, each mapped to the single byte that decoders read before a
 * value.
 */
package com.midenex.binary;

public enum BinaryTypes {
    STRING(0x0C),
    DOUBLE(0x09),
    BOOL(0x01),
    NULL(0x05),
    NUMBER(0x02),
    START_OBJECT(0x31),
    START_ARRAY(0x30),
    STREAM_END(0x00);
    
    private int value;
    private BinaryTypes(int value) {
        this.value = value;
    }
    
    public int getValue() {
        return this.value;
    }
       
}
