package com.midenex.commlib.util;

public class ClassLoaderUtil {

	private ClassLoaderUtil(){}

	
	public static Class<?> loadClass(String path){
		//Intentar cargar con el class loader del hilo
		Class<?> mread = null;
		try {
			mread = Thread.currentThread().getContextClassLoader().loadClass(path);
		} catch (ClassNotFoundException e) {
		}
		if (mread!=null)
			return mread;

		//Intentar con el class loader del sistema
		try {
			mread = ClassLoader.getSystemClassLoader().loadClass(path);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		return mread;
	}

}
