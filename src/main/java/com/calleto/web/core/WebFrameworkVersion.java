/*
 * Constants that the launcher prints at startup as the web framework's version, release date and
 * release note; the class is never instantiated.
 */
package com.calleto.web.core;

public class WebFrameworkVersion {
    /**
     * 默认的版本
     */
    public static final String VERSION = "9.11.3";
    /**
     * 发布的日期 yyyy-MM-dd
     */
    public static final String RELEASE_AT = "2016-07-29";
    /**
     * 发布的版本改进说明
     */
    public static final String RELEASE_NOTE = "去掉操作日志导出功能，修正用户锁定状态显示问题";

    private WebFrameworkVersion() {
    }
}
