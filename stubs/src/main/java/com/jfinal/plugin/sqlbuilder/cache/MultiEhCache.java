/* Stand-in for the maker's JFinal fork (2.2-java8-v6), sqlbuilder: the ActiveRecord cache of every data source, over EhCache's CacheKit. */
package com.jfinal.plugin.sqlbuilder.cache;

import com.jfinal.plugin.activerecord.cache.ICache;
import com.jfinal.plugin.ehcache.CacheKit;

public class MultiEhCache implements ICache {

	@Override
	@SuppressWarnings("unchecked")
	public <T> T get(String cacheName, Object key) {
		return (T) CacheKit.get(cacheName, key);
	}

	@Override
	public void put(String cacheName, Object key, Object value) {
		CacheKit.put(cacheName, key, value);
	}

	@Override
	public void remove(String cacheName, Object key) {
		CacheKit.remove(cacheName, key);
	}

	@Override
	public void removeAll(String cacheName) {
		CacheKit.removeAll(cacheName);
	}
}
