package com.midenex.commlib.coders;

/**
 * Decoder interface - Define un método para decodificar el string resultante de la respuesta
 */
public interface Decoder {

    /**
     * Decodifica lo recibido del servidor y devuelve el objeto correspondiente
     * @param response String resultante de la llamada al servidor
     * @return Object resultante
     */
    public Object decode(String response);
}
