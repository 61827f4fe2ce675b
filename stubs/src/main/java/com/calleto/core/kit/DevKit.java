/* Stand-in for the maker's core framework (com.calleto.core): run mode and local addresses. */
package com.calleto.core.kit;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DevKit {
	private DevKit() {
	}

	/**
	 * @param runMode dev：开发模式；pro：生产模式；auto（及其他）：类不在jar包中运行即为开发模式
	 */
	public static boolean checkIsDevMode(String runMode) {
		if ("dev".equalsIgnoreCase(runMode)) {
			return true;
		}
		if ("pro".equalsIgnoreCase(runMode)) {
			return false;
		}
		URL url = DevKit.class.getResource("DevKit.class");
		return url != null && !"jar".equals(url.getProtocol());
	}

	/** 本机所有IPv4地址 */
	public static List<String> getAllIps() {
		List<String> ips = new ArrayList<String>();
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!ni.isUp()) {
					continue;
				}
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (address instanceof Inet4Address) {
						ips.add(address.getHostAddress());
					}
				}
			}
		} catch (SocketException e) {
			// 取不到网卡时返回已得到的地址
		}
		return ips;
	}
}
