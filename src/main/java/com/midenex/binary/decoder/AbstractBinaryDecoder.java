/*
 * Base of every decoder: the constructor decodes at once from the shared stream, reading a length
 * header and then the value, so the value and size are ready when construction returns.
 */
package com.midenex.binary.decoder;

import java.io.ByteArrayInputStream;

public abstract class AbstractBinaryDecoder implements BinaryDecodable {

    protected ByteArrayInputStream bais = null;
    private Object value;
    /**
     * Bytes consumed after the value's type byte; subclasses add to it as they read.
     */
    protected int size = 0;
    
    public AbstractBinaryDecoder(ByteArrayInputStream bais) {
        this.bais = bais;
        decode();
    }
    
    protected void decode() {
        int lenght = readLenght();
        value = this.readValue(lenght);
    }
    
    public Object getValue() {
        return this.value;
    }
    

    public int getSize() {
        return size;
    }

    protected abstract Object readValue(int lenght);
    
    
    protected abstract int readLenght();
    
}
