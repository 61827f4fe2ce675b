/*
 * Holds the command-line flags that JCommander binds. Each value stays null when its flag is
 * absent, which lets WebAppLauncher fall back to app.properties.
 */
package com.calleto.web.core;

import com.beust.jcommander.Parameter;

class WebArgsConfig {
    /**
     * help = true lets JCommander accept -help without enforcing its other parameter checks.
     */
    @Parameter(names = "-help", help = true)
    private boolean help;
    @Parameter(names = "-port", description = " 运行端口(例如：8080,8888)")
    private Integer port = null;
    @Parameter(names = "-context", description = "运行上下文(例如：/demo, /)")
    private String context = null;
    @Parameter(names = "-runMode", description = "运行模式(dev|pro|auto)")
    private String runMode = null;

    public final boolean isHelp() {
        return help;
    }

    public final Integer getPort() {
        return port;
    }

    public final String getContext() {
        return context;
    }

    public final String getRunMode() {
        return runMode;
    }
}
