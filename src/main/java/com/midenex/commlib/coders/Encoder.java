package com.midenex.commlib.coders;

/**
 * Encoder interface - Define un método para codificar el objeto para enviarlo al servidor
 */
public interface Encoder {

    /**
     * Codifica el objeto para ser enviado al servidor
     * @param object Objeto a codificar
     * @return String con el objeto codificado
     */
    public String encode(Object object);
}
