/* Stand-in for the maker's jfinal zbus plugin (com.jfinal.plugin.zbus) over org.zbus 7.2.2. */
package com.jfinal.plugin.zbus.handler;

/** 消息处理器，T为消息类型，在zbus消费线程中调用 */
public abstract class TMsgHandler<T> {
	public abstract void handle(T msg);
}
