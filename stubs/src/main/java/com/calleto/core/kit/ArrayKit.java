/* Stand-in for the maker's core framework (com.calleto.core): emptiness of collections and arrays. */
package com.calleto.core.kit;

import java.util.Collection;

public final class ArrayKit {
	private ArrayKit() {
	}

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	public static boolean isNotEmpty(Collection<?> c) {
		return !isEmpty(c);
	}

	public static boolean isEmpty(Object[] array) {
		return array == null || array.length == 0;
	}

	public static boolean isNotEmpty(Object[] array) {
		return !isEmpty(array);
	}
}
