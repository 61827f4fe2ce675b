package com.calleto.web.sys.message;

import com.calleto.core.annotation.Table;
import com.calleto.core.model.SimpleUser;
import com.calleto.core.search.Search;
import com.calleto.web.sys.user.User;

import java.util.List;

@Table(value = "sys_message", id = "id")
@SuppressWarnings("serial")
public class Message extends MessageBase<Message> {
	/**
	 * @Fields serialVersionUID : UID
	 */
	private static final long serialVersionUID = 1L;
	/*
	 * 已读标记 1:已读 0:未读
	 */
	public static final String READED_ON = "1";
	public static final String READED_OFF = "0";
	
	/**
	 * Shared instance used only to run queries; messages that carry data are created with new.
	 */
	public static final Message DAO = new Message();
	
	public Message() {
		setSupportAutoModify(false);
		setSupportLogicRemove(false);
		setSupportOptimisticLock(false);
	}
	/**
	 * notifyMsgTo:(消息通知). <br/>
	 *
	 * @param fromUser 发送人
	 * @param toUserList 接收人列表
	 * @param textMsg 消息内容
	 */
	public static void notifyMsgTo(SimpleUser fromUser, List<User> toUserList, String textMsg){
		// Stores an empty string as the action, not null, when none is given.
		notifyMsgToWithAction(fromUser, toUserList, textMsg, "");
	}
	
	/**
	 * notifyMsgToWithAction:(消息通知+自执行动作). <br/>
	 *
	 * @param fromUser 发送人
	 * @param toUserList 接收人列表
	 * @param textMsg 消息内容
	 * @param action 自执行动作
	 */
	public static void notifyMsgToWithAction(SimpleUser fromUser, List<User> toUserList, String textMsg, String action){
		Message msg;
		
		// Saves one row per recipient, each on its own; an empty list saves nothing.
		for (User toUser : toUserList) {
			msg=new Message();
			msg.setFromOrgName(fromUser.getOrgName());
			msg.setFromUserName(fromUser.getUsername());
			msg.setToOrgId(toUser.getOrgId());
			msg.setToUserId(toUser.getId());
			msg.setMsg(textMsg);
			msg.setReaded(Message.READED_OFF);
			msg.setAction(action);
			msg.save();
		}
	}
	/**
	 * 
	 * notifySysMsgToAll:( 系统通知所有人).
	 *
	 * @param textMsg 消息内容
	 */
	public static void notifySysMsgToAll(String textMsg){
		notifySysMsgToAllWithAction(textMsg,"");
	}
	
	/**
	 * 
	 * notifySysMsgToAllWithAction:( 系统通知所有人+自执行动作).
	 *
	 * @param textMsg 消息内容
	 * @param action 自执行动作
	 */
	public static void notifySysMsgToAllWithAction(String textMsg, String action){
		// System notices always use a fixed sender with id 1 and the org name "系统".
		SimpleUser fromUser=new SimpleUser(1L, "系统", "sys", "admin");
		fromUser.setOrgName("系统");
		// Every user returned by findAll gets a separate message row.
		List<User> userList=User.DAO.findAll();
		
		notifyMsgToWithAction(fromUser, userList, textMsg,action);
	}

	/**
	 * 批量设置消息列表为已读
	 * @Title: batchRead 
	 * @param msgList
	 */
	public static void batchRead(List<Message> msgList) {
		// Each message is updated one at a time; an empty list does nothing.
		for (Message msg : msgList) {
			msg.setReaded(READED_ON);
			msg.update();
		}
	}
	/**
	 * 拉取当前用户所有的未读消息
	 * @Title: fetchAllMessage 
	 * @return
	 */
	public static List<Message> fetchAllMessage(SimpleUser user){
		Search search=new Search(KEY_TO_ORG_ID,"=",user.getOrgId());
		search.and(KEY_TO_USER_ID, "=", user.getId());
		search.and(KEY_READED, "=", Message.READED_OFF);
		
		// The returned messages are marked read before they are returned. A second call therefore
		// finds only messages that arrived in between.
		List<Message> msgList=DAO.find(search);
		batchRead(msgList);
		return msgList;
	}
}
