/* Stand-in for the maker's core framework (com.calleto.core): the maker's licence verification cannot be had, so this one always refuses. */
package com.calleto.core.license;

import com.calleto.core.exception.InitSystemException;
import com.jfinal.log.Log;

public final class LicenseManager {
	private static final Log LOG = Log.getLog(LicenseManager.class);

	private LicenseManager() {
	}

	public static void licenseCheck() {
		String msg = "许可证校验失败：没有有效的许可证，系统无法启动";
		LOG.error(msg);
		throw new InitSystemException(msg);
	}
}
