/*
 * Event named "Setting" that carries an action and a Setting; SettingController sends "update"
 * events.
 */
package com.calleto.web.sys.setting;

import com.jfinal.plugin.zbus.event.AppEvent;

/**
 * 消息定义
 */
public class SettingEvent extends AppEvent<Setting> {
    public SettingEvent() {
        super("Setting");
    }

    public SettingEvent(String action, Setting data) {
        super("Setting", action, data);
    }
}
