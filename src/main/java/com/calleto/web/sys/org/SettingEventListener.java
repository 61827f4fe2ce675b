/*
 * Listens for SettingEvent broadcasts and logs each one. Only an update of the setting named
 * root_org_name causes a write: the org with id 1 is renamed to the setting's new value. All other
 * events are only logged.
 */
package com.calleto.web.sys.org;

import com.jfinal.log.Log;
import com.jfinal.plugin.sqlbuilder.buidler.UpdateBuilder;
import com.jfinal.plugin.zbus.annotation.Event;
import com.jfinal.plugin.zbus.annotation.Handler;
import com.jfinal.plugin.zbus.handler.TMsgHandler;
import com.calleto.web.sys.setting.SettingEvent;

/**
 * 监听设置变更，根机构名称修改时同步更新 id 为 1 的机构名称.
 */
@Event
@Handler
public class SettingEventListener extends TMsgHandler<SettingEvent> {
	
	private static final Log LOG=Log.getLog(SettingEventListener.class);
	
	private static final OrgTable ORG=OrgTable.me();
	
	@Override
	public void handle(SettingEvent e) {
		LOG.info(new StringBuilder("接收到广播消息SettingEvent(action=")
				.append(e.getAction())
				.append(", orgName=")
				.append(e.getData().getName())
				.append(")").toString());
		if(e.isUpdate() && e.getData().getName().equals("root_org_name")){
			UpdateBuilder.update(ORG).set(ORG.NAME,e.getData().getValue()).where(ORG.ID.eq(1L)).execute();
		}
	}
}
