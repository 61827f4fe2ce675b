/* Stand-in for the maker's core framework (com.calleto.core): file-backed MapDB under WEB-INF for simple persistent values. */
package com.calleto.core.mapdb;

import com.jfinal.kit.PathKit;
import com.jfinal.plugin.IPlugin;

import java.io.File;

import org.mapdb.DB;
import org.mapdb.DBMaker;

public class MapdbPlugin implements IPlugin {
	private DB db;

	/** WebAppConfig先自行启动，再交给JFinal启动，故重复启动时什么也不做 */
	@Override
	public synchronized boolean start() {
		if (db == null || db.isClosed()) {
			File dir = new File(PathKit.getWebRootPath(), "WEB-INF");
			dir.mkdirs();
			db = DBMaker.newFileDB(new File(dir, "mapdb.db")).closeOnJvmShutdown().make();
		}
		return true;
	}

	@Override
	public synchronized boolean stop() {
		if (db != null && !db.isClosed()) {
			db.close();
		}
		return true;
	}
}
