/*
 * Holds a user's name, id, email, picture and registration type and state, all set through the
 * single constructor.
 */
package com.minotia.logout_.structures;

import com.minotia.logout_.Constants;

public class TWUser {
	
	public Constants.RegisterType registerType;
	public Constants.RegisterState registerState;
	public String userName;
	public String userId;
	public String email;
	public String picture;
	public String profile;
	
	/**
	 * Leaves profile unassigned, so it stays null until set directly.
	 */
	public TWUser(String userName, String userId, String email,
			String picture,Constants.RegisterType registerType, Constants.RegisterState registerState) {
		super();
		this.userName = userName;
		this.userId = userId;
		this.email = email;
		this.picture = picture;
		this.registerType = registerType;
		this.registerState = registerState;
	}
	
}
