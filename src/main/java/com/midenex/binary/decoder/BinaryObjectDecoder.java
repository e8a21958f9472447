/*
 * Decodes an object body of key-value entries into a map, then, when an objectType entry is
 * present, turns it into an instance of the class that ClassLoaderUtil.loadMappedClass returns for
 * that name. The length header matches the array format, and each entry is a string-tagged key
 * followed by a type-tagged value, both read from the shared stream by the other decoders. Map
 * values fill fields of the new instance by name, and an EncoderDate instance is replaced by its
 * date.
 */
package com.midenex.binary.decoder;

import com.midenex.binary.BinaryTypes;
import com.midenex.commlib.util.ClassInfoUtil;
import com.midenex.commlib.util.ClassLoaderUtil;
import com.midenex.commlib.util.EncoderDate;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class BinaryObjectDecoder extends AbstractBinaryDecoder {

    public BinaryObjectDecoder(ByteArrayInputStream bais) {
        super(bais);
    }

    @Override
    protected int readLenght() {
        // Same header layout as arrays: one byte, or 0xFF followed by two big-endian bytes.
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
        this.size = this.size + lenght;
        BinaryTypes controlByte = null;
        Map<String, Object> values = new HashMap<String, Object>();
        if(lenght == 0) {
            return values;
        }
        int bytesReaded = 0;
        do {
            // Both type bytes of an entry are counted here and below, beside the key and value
            // sizes, so key "a" with boolean true (0C 01 61 01 01 01) counts six bytes: 1, plus 2
            // for the key, plus 1, plus 2 for the value.
            bytesReaded++;
            controlByte = this.readControlByte();
            // Keys must be strings; any other tag, stream end included, prints the two counters
            // and fails.
            if(controlByte != BinaryTypes.STRING) {
                System.out.println(String.valueOf(bytesReaded) + " " + String.valueOf(lenght));
                throw new RuntimeException("wrong object stream format");
            } else {
                BinaryDecodable tmpBsd = new BinaryStringDecoder(bais);
                String valueName = (String) tmpBsd.getValue();
                bytesReaded = bytesReaded + tmpBsd.getSize();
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
                    default:
                        throw new RuntimeException("wrong object stream format");
                }
                bytesReaded = bytesReaded + bsd.getSize();
                // A null value leaves the key out of the map, and a repeated key keeps its last
                // value.
                if(bsd.getValue() != null) {
                    values.put(valueName, bsd.getValue());
                }
            }
            
        } while(bytesReaded < lenght);
        
        return generateObject(values);
    }

    private Object generateObject(Map<String, Object> objectMap) {
        // Without a type entry the plain map is returned, holding values as decoded: Long, Double,
        // Boolean, String, Vector or nested results.
        if(!objectMap.containsKey("objectType")) {
            return objectMap;
        } else {
            Class<?> clazz = ClassLoaderUtil.loadMappedClass((String) objectMap.get("objectType"));
            Constructor<?> constructor;
            Object instance = null;
            try {
                // getConstructor looks up a public no-argument constructor and throws
                // NoSuchMethodException when there is none, which is wrapped below.
                constructor = clazz.getConstructor();
                if(constructor == null) {
                    throw new RuntimeException("Class " + clazz.toString() + " must have an empty constructor");
                }
                instance = constructor.newInstance();
                // Each field whose name matches a key receives that value unchanged; fields with
                // no key or a null value keep what the constructor set.
                Field[] fields = ClassInfoUtil.getRecursiveClassFields(clazz);

                for(Field field: fields) {
                    String variableName = field.getName();
                    if(objectMap.containsKey(variableName)) {
                        Object value = objectMap.get(variableName);
                        if(value != null) {
                            // The decoded type must fit the field, so a Long cannot go into an int
                            // field and Field.set throws IllegalArgumentException.
                            field.set(instance, value);
                        }
                    }
                }
            } catch (IllegalArgumentException e) {
                throw new RuntimeException(e);
            } catch (SecurityException e) {
                throw new RuntimeException(e);
            } catch (NoSuchMethodException e) {
                throw new RuntimeException(e);
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            }
            // EncoderDate instances are unwrapped, so the caller receives the result of getDate
            // rather than the carrier object.
            if(instance instanceof EncoderDate) {
                return ((EncoderDate)instance).getDate();
            } else {
                return instance;
            }
            
        }
    }

    private BinaryTypes readControlByte() {
        int temp = bais.read();
        // Stream end and tag 0x00 both map to STREAM_END, which both callers reject.
        if(temp == -1) {
            return BinaryTypes.STREAM_END;
        }
        for (BinaryTypes bsType : BinaryTypes.values()) {
            if(bsType.getValue() == temp) {
                return bsType;
            }
        }
        throw new RuntimeException("wrong object stream format");
    }
    
}
