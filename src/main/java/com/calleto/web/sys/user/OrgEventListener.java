/*
 * Handles broadcast OrgEvent messages. On an update action it copies the organization's new name
 * into org_name of every user whose org_id matches, keeping the users' stored name copy in step.
 * Other actions are only logged.
 */
package com.calleto.web.sys.user;

import com.jfinal.log.Log;
import com.jfinal.plugin.sqlbuilder.buidler.UpdateBuilder;
import com.jfinal.plugin.zbus.annotation.Event;
import com.jfinal.plugin.zbus.annotation.Handler;
import com.jfinal.plugin.zbus.handler.TMsgHandler;
import com.calleto.web.sys.org.OrgEvent;

@Event
@Handler
public class OrgEventListener extends TMsgHandler<OrgEvent> {
	private static final Log LOG = Log.getLog(OrgEventListener.class);
	private static final UserTable USER = UserTable.me();
	@Override
	public void handle(OrgEvent e) {
		// Reads e.getData() before checking the action, so every event reaching here needs
		// non-null data.
		LOG.info("接收到广播消息OrgEvent(action=" + e.getAction()
				+ ", orgName="+ e.getData().getName() + ")");
		if (e.isUpdate()) {
			//修改部门名称后更新所有该部门下的用户
			UpdateBuilder.update(USER).set(USER.ORG_NAME, e.getData().getName()).where(USER.ORG_ID.eq(e.getData().getId())).execute();
		}
	}

}
