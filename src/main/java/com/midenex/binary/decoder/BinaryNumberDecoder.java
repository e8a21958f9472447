/*
 * Decodes an integer as a Long from a length byte and that many bytes, high byte first, with no
 * sign extension.
 */
package com.midenex.binary.decoder;

import java.io.ByteArrayInputStream;

public class BinaryNumberDecoder extends AbstractBinaryDecoder {

    public BinaryNumberDecoder(ByteArrayInputStream bais) {
        super(bais);
    }

    @Override
    protected int readLenght() {
        this.size++;
        return bais.read();
    }

    @Override
    protected Object readValue(int lenght) {
        this.size = this.size + lenght;
        long num = 0;
        byte[] bytes = new byte[lenght];
        bais.read(bytes, 0, lenght);
        int i = 0;
        // Bytes 01 2C give 300, a single 0xFF gives 255, and length 0 skips the loop and gives 0.
        for(int shiftBy = (lenght-1)*8; shiftBy >= 0; shiftBy=shiftBy-8) {
            num |= ((long)(bytes[i] & 0xFF)) << shiftBy;
            i++;
        }
        return num;
    }

}
