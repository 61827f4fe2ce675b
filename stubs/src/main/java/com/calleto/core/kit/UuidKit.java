/* Stand-in for the maker's core framework (com.calleto.core): uuid without dashes. */
package com.calleto.core.kit;

import java.util.UUID;

public final class UuidKit {
	private UuidKit() {
	}

	/** 32位十六进制字符 */
	public static String generateUuid() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
