/* Stand-in for the maker's core framework (com.calleto.core): plugin owning a scheduled thread pool. */
package com.calleto.core.timeoutmanager;

import com.jfinal.plugin.IPlugin;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class TimeoutManager implements IPlugin {
	private final int poolSize;
	private ScheduledExecutorService scheduler;

	public TimeoutManager(int poolSize) {
		this.poolSize = poolSize;
	}

	@Override
	public synchronized boolean start() {
		if (scheduler == null || scheduler.isShutdown()) {
			scheduler = Executors.newScheduledThreadPool(poolSize);
		}
		return true;
	}

	@Override
	public synchronized boolean stop() {
		if (scheduler != null) {
			scheduler.shutdownNow();
		}
		return true;
	}
}
