/*
 * Decodes a boolean from two bytes: a length byte that is read and ignored, then a value byte that
 * is true only when it equals 1.
 */
package com.midenex.binary.decoder;

import java.io.ByteArrayInputStream;

public class BinaryBoolDecoder extends AbstractBinaryDecoder {

    public BinaryBoolDecoder(ByteArrayInputStream bais) {
        super(bais);
    }

    protected int readLenght() {
        this.size++;
        return bais.read();
    }

    protected Object readValue(int lenght) {
        this.size++;
        int boolValue = bais.read();
        return boolValue == 1;
    }
}
