package com.midenex.commlib.coders;

import com.midenex.commlib.util.SimpleTypeParser;

public abstract class BaseDecoder implements Decoder {

    // ESTATICOS ---------------------------------------------------------------

    /**
     * Trata de interpretar el parametro como un tipo basico
     * Puede ser entero, real, verdadero/falso
     * @param content String a parsear 
     * @return tipo de dato correspondiente
     */
    protected static Object parseStringAsSimpleType(String content) {
        if (content == null) {
            return null;
        }
        // Empty input is returned as is, without trying any parse.
        if (content.equals("")) {
            return content;
        }
        // Parse order matters: a long is tried before a double, so "5" comes back as a Long and
        // "5.0" as a Double. Booleans are only checked when neither number parse matched.
        Object returnValue = SimpleTypeParser.parseLong(content);
        if (returnValue == null) {
            returnValue = SimpleTypeParser.parseDouble(content);
        }

        if (returnValue == null) {
            if (content.compareToIgnoreCase("true") == 0) {
                return true;  
            }
            if (content.compareToIgnoreCase("false") == 0) { 
                return false; 
            }
        }

        // Anything that is not numeric or boolean falls back to the original string.
        if (returnValue == null) {
            returnValue = content;
        }
        return returnValue;
    }
}
