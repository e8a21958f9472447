/*
 * Decodes a UTF-8 string whose length header gives its byte count, using the same
 * one-or-three-byte header as arrays and objects.
 */
package com.midenex.binary.decoder;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

public class BinaryStringDecoder extends AbstractBinaryDecoder {

    public BinaryStringDecoder(ByteArrayInputStream bais) {
        super(bais);
    }

    @Override
    protected int readLenght() {
        this.size++;
        byte[] lenBytes = new byte[2];
        lenBytes[0] = 0;
        lenBytes[1] = (byte) (bais.read() & 0xFF);
        if(lenBytes[1] == (byte)0xFF) {
        //read the next two bytes
            this.size = this.size + 2;
            bais.read(lenBytes, 0, 2);
        }

        return ((lenBytes[0] & 0xFF) << 8) | (lenBytes[1] & 0xFF);
    }

    @Override
    protected Object readValue(int lenght) {
        // Size adds the byte count, so header 03 followed by "abc" yields size 4, and FF 01 00
        // followed by 256 bytes yields 259.
        this.size = this.size + lenght;
        byte[] stringContent = new byte[lenght];
        bais.read(stringContent, 0, lenght);
        try {
            return new String(stringContent, "UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        } 
    }

}
