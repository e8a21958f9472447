/*
 * Decodes a null value: one length byte is consumed and discarded, and the value is always null,
 * so array and object callers drop it.
 */
package com.midenex.binary.decoder;

import java.io.ByteArrayInputStream;

public class BinaryNullDecoder extends AbstractBinaryDecoder {

    
    public BinaryNullDecoder(ByteArrayInputStream bais) {
        super(bais);
    }

    @Override
    protected int readLenght() {
        this.size++;
        return bais.read();
    }

    @Override
    protected Object readValue(int lenght) {
        return null;
    }

}
