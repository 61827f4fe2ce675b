/* Stand-in for the maker's core framework (com.calleto.core): resources given as "classpath:x" or a file path. */
package com.calleto.core.kit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class ResourceKit {
	private static final String CLASSPATH_PREFIX = "classpath:";

	private ResourceKit() {
	}

	public static boolean resourceExists(String path) {
		if (path.startsWith(CLASSPATH_PREFIX)) {
			return getClassLoader().getResource(classpathName(path)) != null;
		}
		return new File(path).exists();
	}

	public static InputStream getInputStreamForResroucePath(String path) throws IOException {
		if (path.startsWith(CLASSPATH_PREFIX)) {
			URL url = getClassLoader().getResource(classpathName(path));
			if (url == null) {
				throw new FileNotFoundException(path);
			}
			return url.openStream();
		}
		return new FileInputStream(path);
	}

	private static String classpathName(String path) {
		String name = path.substring(CLASSPATH_PREFIX.length());
		return name.startsWith("/") ? name.substring(1) : name;
	}

	private static ClassLoader getClassLoader() {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		return cl != null ? cl : ResourceKit.class.getClassLoader();
	}
}
