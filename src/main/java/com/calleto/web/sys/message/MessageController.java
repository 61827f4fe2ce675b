/*
 * Serves /sys/message/fetchMessage, returning the current user's unread messages as JSON. It
 * answers unauthorized when there is no user and not-found when no unread messages are left.
 */
package com.calleto.web.sys.message;

import com.calleto.core.annotation.MappingTo;
import com.calleto.core.kit.ArrayKit;
import com.calleto.core.model.SimpleUser;
import com.calleto.web.core.controller.BaseController;

import java.util.List;

@MappingTo("/sys/message")
public class MessageController extends BaseController{

	/**
	 * 
	 * fetchMessage:( 拉取消息列表).
	 *
	 */
	public void fetchMessage(){
		SimpleUser user=getOptUser();
		// 检测如果用户未登录
		if (user==null) {
			renderAjaxUnauthorized();
			return;
		}
		// fetchAllMessage marks every returned message as read, so an immediate second call gets
		// not-found.
		List<Message> msgList=Message.fetchAllMessage(user);
		if (ArrayKit.isEmpty(msgList)) {
			renderAjaxNotFound();
		}else {
			renderAjaxOk(msgList);
		}
	}
}
