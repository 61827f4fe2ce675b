/*
 * Eager singleton that reads app.properties once and exposes the acao.enable flag, which is false
 * when the key is absent.
 */
package com.calleto.web.core;

import com.jfinal.kit.Prop;
import com.jfinal.kit.PropKit;

public class AppSettings {
	private static AppSettings me = new AppSettings();
	private final Prop app = PropKit.use("app.properties");

	private final boolean acaoEnable = app.getBoolean("acao.enable", false);

	private AppSettings() {
	}

	public static AppSettings me() {
		return me;
	}

	public final boolean isAcaoEnable() {
		return acaoEnable;
	}

}
