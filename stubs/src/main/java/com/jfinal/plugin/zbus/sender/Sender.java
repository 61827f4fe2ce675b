/* Stand-in for the maker's jfinal zbus plugin (com.jfinal.plugin.zbus) over org.zbus 7.2.2. */
package com.jfinal.plugin.zbus.sender;

import java.io.IOException;

public interface Sender<T> {
	void sendAsync(T msg) throws IOException, InterruptedException;
}
