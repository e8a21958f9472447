/*
 * Decodes an array: a length header gives the byte count of the body, and each element is a type
 * byte followed by a value read by the matching decoder from the same stream. Nested arrays and
 * objects recurse the same way, and the stream position carries over from one element to the next.
 */
package com.midenex.binary.decoder;

import com.midenex.binary.BinaryTypes;

import java.io.ByteArrayInputStream;
import java.util.Vector;

public class BinaryArrayDecoder extends AbstractBinaryDecoder {

    public BinaryArrayDecoder(ByteArrayInputStream bais) {
        super(bais);
    }

    @Override
    protected int readLenght() {
        // The first header byte; any value below 0xFF is the length itself, so 0x05 means a
        // five-byte body.
        this.size++;
        byte[] lenBytes = new byte[2];
        lenBytes[0] = 0;
        lenBytes[1] = (byte) (bais.read() & 0xFF);
        // 0xFF marks an extended header whose next two bytes, high byte first, replace the length,
        // so FF 01 2C gives 300 and adds three bytes to size.
        if(lenBytes[1] == (byte)0xFF) {
        //read the next two bytes
            this.size = this.size + 2;
            bais.read(lenBytes, 0, 2);
        }

        return ((lenBytes[0] & 0xFF) << 8) | (lenBytes[1] & 0xFF);
    }

    @Override
    protected Object readValue(int lenght) {
        this.size = this.size + lenght;
        BinaryTypes controlByte = null;
        Vector<Object> values = new Vector<Object>();
        if(lenght == 0) {
            return values;
        }
        int bytesReaded = 0;
        do {
            // Counts the element's type byte; the loop ends once counted bytes reach the header
            // length, so a body of two booleans (01 01 01 01 01 01, three bytes each) stops at
            // six.
            bytesReaded++;
            controlByte = this.readControlByte();
            BinaryDecodable bsd = null;
            switch(controlByte) {
                case DOUBLE:
                    bsd = new BinaryDoubleDecoder(bais);
                    break;
                case NULL:
                    bsd = new BinaryNullDecoder(bais);
                    break;
                case START_ARRAY:
                    bsd = new BinaryArrayDecoder(bais);
                    break;
                case START_OBJECT:
                    bsd = new BinaryObjectDecoder(bais);
                    break;
                case STRING:
                    bsd = new BinaryStringDecoder(bais);
                    break;
                case NUMBER:
                    bsd = new BinaryNumberDecoder(bais);
                    break;
                case BOOL:
                    bsd = new BinaryBoolDecoder(bais);
                    break;
                // Stream end and the 0x00 tag both arrive here as STREAM_END.
                default:
                    throw new RuntimeException("wrong array stream format");
            }
            bytesReaded = bytesReaded + bsd.getSize();
            // Null elements are dropped, so the result can hold fewer items than the body had.
            if(bsd.getValue() != null) {
                values.add(bsd.getValue());
            }
        } while(bytesReaded < lenght);
        
        return values;
    }

    private BinaryTypes readControlByte() {
        int temp = bais.read();
        if(temp == -1) {
            return BinaryTypes.STREAM_END;
        }
        for (BinaryTypes bsType : BinaryTypes.values()) {
            if(bsType.getValue() == temp) {
                return bsType;
            }
        }
        throw new RuntimeException("wrong array stream format");
    }
    
}
