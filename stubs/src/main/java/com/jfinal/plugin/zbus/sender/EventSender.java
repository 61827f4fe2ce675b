/* Stand-in for the maker's jfinal zbus plugin (com.jfinal.plugin.zbus) over org.zbus 7.2.2. */
package com.jfinal.plugin.zbus.sender;

import com.jfinal.plugin.zbus.MsgCoder;
import com.jfinal.plugin.zbus.ZbusPlugin;
import com.jfinal.plugin.zbus.event.AppEvent;
import org.zbus.broker.Broker;
import org.zbus.mq.Producer;
import org.zbus.mq.Protocol.MqMode;
import org.zbus.net.http.Message;

import java.io.IOException;

/** 把事件发布到ZbusPlugin.EVENT_MQ，主题为事件名称；由各处理器在zbus消费线程中异步处理 */
public class EventSender<T extends AppEvent<?>> implements Sender<T> {
	private static final int TIMEOUT = 3000;

	@Override
	public void sendAsync(T event) throws IOException, InterruptedException {
		Broker broker = ZbusPlugin.getBroker();
		if (broker == null) {
			throw new IOException("zbus未启动或无法连接，事件未发送: " + event.getName());
		}
		Producer producer = new Producer(broker, ZbusPlugin.EVENT_MQ, MqMode.PubSub);
		Message msg = new Message();
		msg.setTopic(event.getName());
		msg.setBody(MsgCoder.encode(event));
		Message res = producer.sendSync(msg, TIMEOUT);
		if (res != null && res.isStatus404() && producer.createMQ()) {
			res = producer.sendSync(msg, TIMEOUT);
		}
		if (res == null || !res.isStatus200()) {
			throw new IOException("zbus事件发送失败: " + event.getName() + (res == null ? "，超时" : "，状态" + res.getStatus()));
		}
	}
}
