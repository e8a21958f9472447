/*
 * Decodes a double from a length byte and that many bytes, joined high byte first into raw IEEE
 * 754 bits.
 */
package com.midenex.binary.decoder;

import java.io.ByteArrayInputStream;

public class BinaryDoubleDecoder extends AbstractBinaryDecoder {

    public BinaryDoubleDecoder(ByteArrayInputStream bais) {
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
        long d = 0;
        byte[] bytes = new byte[lenght];
        bais.read(bytes, 0, lenght);
        int i = 0;
        // Eight bytes 3F F0 00 00 00 00 00 00 give 1.0; fewer bytes fill only the low-order bits.
        for(int shiftBy = (lenght-1)*8; shiftBy >= 0; shiftBy=shiftBy-8) {
            d |= ((long)(bytes[i] & 0xFF)) << shiftBy;
            i++;
        }
        return Double.longBitsToDouble(d); 
    }

}
