package com.calleto.web;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calleto.web.sys.optlog.Optlog;
import com.calleto.web.sys.test.OptLogEvent;
import com.jfinal.plugin.zbus.ZbusPlugin;
import com.jfinal.plugin.zbus.sender.EventSender;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.zbus.mq.Producer;
import org.zbus.mq.Protocol.MqMode;
import org.zbus.net.http.Message;

/** zbus：OptlogMsgHandler收到其MQ、主题和事件的消息（它打印type=、msg=） */
public class ZbusTest extends WebTestBase {

	@Test
	public void optlogHandlerGetsItsMqTopicAndEventMessages() throws Exception {
		String tag = "zb" + System.nanoTime();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			send(new Producer(ZbusPlugin.getBroker(), "mq"), null, tag + "-mq");
			send(new Producer(ZbusPlugin.getBroker(), "log", MqMode.PubSub), "test", tag + "-topic");
			Optlog log = new Optlog().put("type", "APP").put("log", tag + "-event");
			new EventSender<OptLogEvent>().sendAsync(new OptLogEvent("create", log));
			long end = System.currentTimeMillis() + 10000;
			for (String s : new String[] { "-mq", "-topic", "-event" }) {
				while (!buf.toString("UTF-8").contains("msg=" + tag + s)) {
					if (System.currentTimeMillis() > end) {
						fail("未收到 " + tag + s);
					}
					Thread.sleep(50);
				}
			}
			assertTrue(buf.toString("UTF-8").contains("type=APP"));
		} finally {
			System.setOut(out);
		}
	}

	private static void send(Producer p, String topic, String log) throws Exception {
		Message m = new Message();
		if (topic != null) {
			m.setTopic(topic);
		}
		m.setBody("{\"type\":\"APP\",\"log\":\"" + log + "\"}");
		assertTrue(p.sendSync(m, 3000).isStatus200());
	}
}
