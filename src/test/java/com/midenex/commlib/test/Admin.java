/*
 * Test model that extends User with an admin string, a list of sub-users and one more User. Its
 * serialize adds entries to the parent's map, so it relies on User.serialize returning a map that
 * accepts put.
 */
package com.midenex.commlib.test;

import com.midenex.commlib.annotations.MappedObject;

import java.util.List;
import java.util.Map;

@MappedObject(recursive = true, forced = true)
public class Admin extends User {
	private String adminProperty;
	
	private List<User> subUsers;
	
	private User limonka;
	
	public Admin(String adminProperty,List<User> subUsers,User limonka) {
		this.adminProperty = adminProperty;
		this.subUsers=subUsers;
		this.limonka=limonka;
	}
	
	public Admin() {}

	public List<User> getSubUsers() {
		return subUsers;
	}

	public void setSubUsers(List<User> subUsers) {
		this.subUsers = subUsers;
	}

	public String getAdminProperty() {
		return adminProperty;
	}

	public void setAdminProperty(String adminProperty) {
		this.adminProperty = adminProperty;
	}
	
	public User getLimonka() {
		return limonka;
	}

	public void setLimonka(User limonka) {
		this.limonka = limonka;
	}
	
	@Override
	public Map<String, Object> serialize() {
		// Starting from the parent's entries keeps User's fields in the output; the puts then add
		// keys, or overwrite any with the same name.
		Map<String,Object> props = super.serialize();
		props.put("adminProperty", adminProperty);
		props.put("subUsers", subUsers);
		return props;
	} 

}
