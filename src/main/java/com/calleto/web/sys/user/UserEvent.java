/*
 * Event carrying a User and an action name, published under the source name "User".
 */
package com.calleto.web.sys.user;

import com.jfinal.plugin.zbus.event.AppEvent;

public class UserEvent extends AppEvent<User> {

	public UserEvent() {
		super("User");
	}

	public UserEvent(String action, User user) {
		super("User", action, user);
	}

}
