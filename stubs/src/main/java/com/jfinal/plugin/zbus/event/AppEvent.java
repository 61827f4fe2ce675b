/* Stand-in for the maker's jfinal zbus plugin (com.jfinal.plugin.zbus) over org.zbus 7.2.2. */
package com.jfinal.plugin.zbus.event;

/** 应用事件：名称(即主题)、动作(create/update/delete)和数据 */
public class AppEvent<T> {
	private final String name;
	private String action;
	private T data;

	public AppEvent(String name) {
		this.name = name;
	}

	public AppEvent(String name, String action, T data) {
		this.name = name;
		this.action = action;
		this.data = data;
	}

	public String getName() {
		return name;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public boolean isCreate() {
		return "create".equals(action);
	}

	public boolean isUpdate() {
		return "update".equals(action);
	}

	public boolean isDelete() {
		return "delete".equals(action);
	}
}
