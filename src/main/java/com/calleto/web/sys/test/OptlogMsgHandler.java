/*
 * Receives Optlog messages through the zbus plugin's handler annotations and prints each message's
 * type and log fields to standard output.
 */
package com.calleto.web.sys.test;

import com.jfinal.plugin.zbus.annotation.EventHandler;
import com.jfinal.plugin.zbus.annotation.MqHandler;
import com.jfinal.plugin.zbus.annotation.TopicHandler;
import com.jfinal.plugin.zbus.handler.TMsgHandler;
import com.calleto.web.sys.optlog.Optlog;

@TopicHandler(mq="log",topic="test")
@MqHandler("mq")
@EventHandler
public class OptlogMsgHandler extends TMsgHandler<Optlog> {
	@Override
	public void handle(Optlog msg) {
		// Only the type and log fields are read; any other fields on the message are ignored.
		System.out.println("type="+msg.getStr("type"));
		System.out.println("msg="+msg.getStr("log"));
	}
}
