/*
 * Wraps an Org with the action "create", "update" or "delete" as an event named "Org".
 */
package com.calleto.web.sys.org;

import com.jfinal.plugin.zbus.event.AppEvent;

/** 
 * ClassName:OrgEvent 组织机构事件 
 */
public class OrgEvent extends AppEvent<Org> {

	public OrgEvent() {
		super("Org");
	}

	public OrgEvent(String action, Org data) {
		super("Org", action, data);
        }

}
