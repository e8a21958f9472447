/*
 * Offers a static getUsers accessor that returns null as written.
 */
package com.midenex.commlib.test;

import java.util.List;

public class Factory {
	
	public static List<User> getUsers(){
		return null;
	}

}
