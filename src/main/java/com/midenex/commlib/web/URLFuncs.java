/*
 * Packs a method name and its query parameters into one AES-encrypted, Base64 request parameter,
 * and unpacks it again on the server. generateEncriptedUrl prefixes the method pair, encrypts and
 * encodes; getUrlParams reverses this through getAESEncryptedString and getQueryMap. Both
 * directions use the key and IV read once when the class loads.
 */
package com.midenex.commlib.web;

import com.midenex.commlib.util.BundleProvider;
import com.midenex.encrypt.AESEncrypter;
import com.midenex.encrypt.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;

public class URLFuncs {

	public static final String SYSTEM_ENCRYPTED_PARAM_NAME = "SYSTEM_ENCRYPTED_PARAM_NAME";
	public static final String SYSTEM_ENCRYPTED_METHOD_NAME = "SYSTEM_ENCRYPTED_METHOD_NAME";

	/**
	 * Read during class initialization, so a missing property makes loading URLFuncs fail with
	 * ExceptionInInitializerError.
	 */
	private static String key = BundleProvider.getContextProperty(BundleProvider.ContextProperties.SERVLET_ENCRYPTION_AES_KEY);
	private static String iv = BundleProvider.getContextProperty(BundleProvider.ContextProperties.SERVLET_ENCRYPTION_AES_IV);

	public static boolean isEncrypted(HttpServletRequest req){
		return req.getParameterMap().containsKey(SYSTEM_ENCRYPTED_PARAM_NAME);
	}

	public static String getMethodName(Map<String, Object> urlParams){
		return (String) urlParams.get(SYSTEM_ENCRYPTED_METHOD_NAME);
	}

	public static Map<String, Object> getUrlParams(HttpServletRequest req) throws UnsupportedEncodingException, IOException{

		Map<String, Object> params = new HashMap<String, Object>();

		String enc = req.getParameter(SYSTEM_ENCRYPTED_PARAM_NAME);
		if (enc != null){

			// The decrypted text must carry the method pair, otherwise a RuntimeException is
			// thrown, just as when the encrypted parameter is absent.
			Map<String, String> queryParams = getQueryMap(getAESEncryptedString(enc));

			//Comprobar metodo
			if (queryParams.containsKey(SYSTEM_ENCRYPTED_METHOD_NAME)) {

				params.putAll(queryParams);

			} else
				throw new RuntimeException("Wrong encryption format: "
						+ SYSTEM_ENCRYPTED_METHOD_NAME);

		} else
			throw new RuntimeException("Wrong encryption format: "
					+ SYSTEM_ENCRYPTED_PARAM_NAME);

		return params;
	}

	public static URI generateEncriptedUrl(String server, String methodName, String parameters){

		// With method "save" and parameters "id=5" this gives
		// SYSTEM_ENCRYPTED_METHOD_NAME=save&id=5, while null or blank parameters leave only the
		// method pair.
		parameters = SYSTEM_ENCRYPTED_METHOD_NAME+"="+methodName+((parameters==null||parameters.trim().equals(""))?(""):("&"+parameters));
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		AESEncrypter encrypter = null;

		try {
			// Only the first 32 bytes of the UTF-8 key form the AES key, so the key needs at least
			// 32 bytes.
			encrypter = new AESEncrypter(new SecretKeySpec(key.getBytes("UTF-8"), 0, 32, "AES"), iv.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		try {
			encrypter.encrypt(new ByteArrayInputStream(parameters.getBytes("UTF-8")), bos);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		String encoded = Base64.encodeBytes(bos.toByteArray());
		// Swapping '+', '/' and '=' for '-', '_' and ',' keeps the Base64 text free of characters
		// that query strings treat specially; getAESEncryptedString undoes this.
		encoded = encoded.replace('+', '-');
		encoded = encoded.replace('/', '_');
		encoded = encoded.replace('=', ',');
		
		//Generar
		URI result = null;
		try {
			// A URISyntaxException leaves the result null.
			result = new URI(server+"?"+SYSTEM_ENCRYPTED_PARAM_NAME+"="+encoded);
		} catch (URISyntaxException e) {
		}
		return result;
	}

	public static String getAESEncryptedString(String enc) throws UnsupportedEncodingException, IOException{

		enc = enc.replace('-', '+');
		enc = enc.replace('_', '/');
		enc = enc.replace(',', '=');

		byte[] encrypted = Base64.decode(enc.getBytes("UTF-8"));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		AESEncrypter encrypter = new AESEncrypter(new SecretKeySpec(key.getBytes("UTF-8"), 0, 32, "AES"), iv.getBytes("UTF-8"));
		encrypter.decrypt(new ByteArrayInputStream(encrypted), bos);
		return bos.toString("UTF-8");
	}

	private static Map<String, String> getQueryMap(String query)  
	{  
		String[] params = query.split("&");  
		Map<String, String> map = new HashMap<String, String>();  
		for (String param : params)  
		{  
			// Only the first '=' splits a piece, so a value may contain '='. A later duplicate
			// name overwrites an earlier one, a piece without '=' throws
			// ArrayIndexOutOfBoundsException, and values are not URL-decoded.
			String name = param.split("=", 2)[0];  
			String value = param.split("=", 2)[1];  
			map.put(name, value);  
		}  
		return map;  
	}  

}
