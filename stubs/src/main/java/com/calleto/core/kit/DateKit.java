/* Stand-in for the maker's core framework (com.calleto.core): date helpers. */
package com.calleto.core.kit;

public final class DateKit {
	private DateKit() {
	}

	/** 运行时长，如"2天3小时4分5秒" */
	public static String getUptime(long ms) {
		long s = ms / 1000;
		long days = s / 86400;
		long hours = s % 86400 / 3600;
		long minutes = s % 3600 / 60;
		StringBuilder sb = new StringBuilder();
		if (days > 0) {
			sb.append(days).append("天");
		}
		if (days > 0 || hours > 0) {
			sb.append(hours).append("小时");
		}
		if (days > 0 || hours > 0 || minutes > 0) {
			sb.append(minutes).append("分");
		}
		return sb.append(s % 60).append("秒").toString();
	}
}
