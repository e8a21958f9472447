/*
 * Test fixture whose encoded form is exactly the map serialize() builds from its private fields.
 */
package com.midenex.commlib.test;

import com.midenex.commlib.coders.MapObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Test fixture: it has no mapping annotation, so the encoders take its fields from serialize().
 */
public class User implements MapObject {
	private String username;
	private String password;
	private Long age;
	private Double money;
	private Object nullObject;

	/**
	 * No-argument constructor, so the class can be created with every field null.
	 */
	public User() {}

	public User(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setAge(Long age) {
		this.age = age;
	}

	public void setMoney(Double money) {
		this.money = money;
	}

	public void setNullObject(Object nullObject) {
		this.nullObject = nullObject;
	}

	@Override
	public Map<String, Object> serialize() {
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("username", username);
		props.put("password", password);
		props.put("age", age);
		props.put("money", money);
		props.put("nullObject", nullObject);
		return props;
	}

}
