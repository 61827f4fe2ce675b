/*
 * Event for the "Optlog" channel carrying an Optlog record and an optional action string.
 */
package com.calleto.web.sys.test;

import com.jfinal.plugin.zbus.event.AppEvent;
import com.calleto.web.sys.optlog.Optlog;

public class OptLogEvent extends AppEvent<Optlog> {
	public OptLogEvent() {
		super("Optlog");
	}
	
	public OptLogEvent(String action, Optlog data){
		super("Optlog", action,data);
	}
}
