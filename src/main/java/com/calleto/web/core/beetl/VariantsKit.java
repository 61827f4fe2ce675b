/*
 * Classifies a request as phone, tablet or PC from substrings in its User-Agent header, returning
 * the matching suffix from Consts.
 */
package com.calleto.web.core.beetl;

import javax.servlet.http.HttpServletRequest;

public class VariantsKit 
{

	/**
	 * Checked in order, and the first match wins; matching is case-sensitive, as is the tablet
	 * list below.
	 */
	private static String[] mobileUserAgents = new String[] {
		"Android","iPhone","MicroMessenger",
		"iPod","UCWEB","IEMobile","SymbianOS","BlackBerry","Nokia"
	};
	private static String[] padUserAgents = new String[] {
		"iPad", "kindle", "tablet", "playbook", "Xoom"
	};
	
	private VariantsKit() {}
	
	public static String getDeviceType(HttpServletRequest request) {
		String device = Consts.VARIANTS_DEVICE_TYPE_PC;
		String userAgent = request.getHeader("user-agent");
		if (userAgent != null && !userAgent.isEmpty()) {
			// 判断出手机类型
			for (int i = 0; i < mobileUserAgents.length; i++) {
				if (userAgent.contains(mobileUserAgents[i])) {
					device = mobileUserAgents[i];
					break;
				}
			}
			// A non-empty device means a phone token matched; PC is the empty string.
			if(!device.isEmpty()) {
				if("Android".equals(device)) {
					// Android without "Mobile" counts as a tablet: a header with "Android" but no
					// "Mobile" yields ".tablet".
					if(userAgent.contains("Mobile")) {
						return Consts.VARIANTS_DEVICE_TYPE_PHONE;
					} else {
						return Consts.VARIANTS_DEVICE_TYPE_TABLET;
					}
				} else {
					// 其它手机都当做phone
					return Consts.VARIANTS_DEVICE_TYPE_PHONE;
				}
			} else {
				for (int i = 0; i < padUserAgents.length; i++) {
					if (userAgent.contains(padUserAgents[i])) {
						return Consts.VARIANTS_DEVICE_TYPE_TABLET;
					}
				}
			}
		} 
		// Reached with the empty PC value when the header is missing, empty or matches no token.
		return device;
	}
}
