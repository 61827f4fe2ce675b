/* Stand-in for the maker's jfinal zbus plugin (com.jfinal.plugin.zbus) over org.zbus 7.2.2. */
package com.jfinal.plugin.zbus;

import com.jfinal.log.Log;
import com.jfinal.plugin.IPlugin;
import com.jfinal.plugin.zbus.annotation.Event;
import com.jfinal.plugin.zbus.annotation.EventHandler;
import com.jfinal.plugin.zbus.annotation.Handler;
import com.jfinal.plugin.zbus.annotation.MqHandler;
import com.jfinal.plugin.zbus.annotation.TopicHandler;
import com.jfinal.plugin.zbus.event.AppEvent;
import com.jfinal.plugin.zbus.handler.TMsgHandler;
import org.reflections.Reflections;
import org.zbus.broker.Broker;
import org.zbus.broker.ZbusBroker;
import org.zbus.mq.Consumer;
import org.zbus.mq.MqAdmin;
import org.zbus.mq.MqConfig;
import org.zbus.mq.Protocol.MqMode;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 连接zbus服务器并注册扫描到的TMsgHandler：
 * 事件(@Event/@Handler/@EventHandler)：MQ EVENT_MQ(发布订阅)，主题为事件名称(T不是事件时为T的类名，处理其data)；
 * @MqHandler("mq")：该MQ；@TopicHandler(mq, topic)：该MQ(发布订阅)的该主题。
 * 服务器无法连接时只记录警告，EventSender发送时抛出IOException。
 */
public class ZbusPlugin implements IPlugin {
	private static final Log LOG = Log.getLog(ZbusPlugin.class);
	public static final String EVENT_MQ = "AppEvent";
	private static volatile Broker broker;

	private final String brokerAddress;
	private final String scanPackages;
	private final List<Consumer> consumers = new ArrayList<Consumer>();

	public ZbusPlugin(String brokerAddress, String scanPackages) {
		this.brokerAddress = brokerAddress;
		this.scanPackages = scanPackages;
	}

	public static Broker getBroker() {
		return broker;
	}

	@Override
	public boolean start() {
		Broker b = null;
		try {
			b = new ZbusBroker(brokerAddress);
			if (!new MqAdmin(b, EVENT_MQ, MqMode.PubSub).createMQ()) {
				throw new IOException("创建MQ失败: " + EVENT_MQ);
			}
		} catch (Exception e) {
			LOG.warn("无法连接zbus服务器(" + brokerAddress + ")，zbus消息不可用: " + e.getMessage());
			close(b);
			return true;
		}
		broker = b;
		Reflections reflections = new Reflections((Object[]) scanPackages.trim().split("\\s*,\\s*"));
		for (Class<?> c : reflections.getSubTypesOf(TMsgHandler.class)) {
			if (!Modifier.isAbstract(c.getModifiers())) {
				try {
					register(c);
				} catch (Exception e) {
					LOG.error("注册zbus消息处理器失败: " + c.getName(), e);
				}
			}
		}
		LOG.info("zbus已连接(" + brokerAddress + ")，消息处理器消费者数: " + consumers.size());
		return true;
	}

	@SuppressWarnings("unchecked")
	private void register(Class<?> c) throws Exception {
		TMsgHandler<Object> handler = (TMsgHandler<Object>) c.newInstance();
		Type type = MsgCoder.typeArg(c, TMsgHandler.class);
		Class<?> cls = MsgCoder.rawClass(type);
		if (c.isAnnotationPresent(Event.class) || c.isAnnotationPresent(Handler.class)
				|| c.isAnnotationPresent(EventHandler.class)) {
			boolean isEvent = AppEvent.class.isAssignableFrom(cls);
			String topic = isEvent ? ((AppEvent<?>) cls.newInstance()).getName() : cls.getSimpleName();
			consume(EVENT_MQ, topic, handler, type, !isEvent);
		}
		MqHandler mq = c.getAnnotation(MqHandler.class);
		if (mq != null) {
			consume(mq.value(), null, handler, type, false);
		}
		TopicHandler th = c.getAnnotation(TopicHandler.class);
		if (th != null) {
			consume(th.mq(), th.topic(), handler, type, false);
		}
	}

	private void consume(final String mq, final String topic, final TMsgHandler<Object> handler, final Type type,
			final boolean eventData) throws IOException {
		MqConfig config = new MqConfig();
		config.setBroker(broker);
		config.setMq(mq);
		if (topic != null) {
			config.setMode(MqMode.PubSub);
			config.setTopic(topic);
		}
		Consumer consumer = new Consumer(config);
		consumer.start((msg, c) -> {
			try {
				handler.handle(MsgCoder.decode(msg.getBody(), type, eventData));
			} catch (Exception e) {
				LOG.error("zbus消息处理失败(mq=" + mq + ", topic=" + topic + ", handler="
						+ handler.getClass().getName() + ")", e);
			}
		});
		consumers.add(consumer);
		LOG.info("注册zbus消息处理器" + handler.getClass().getName() + "(mq=" + mq + ", topic=" + topic + ")");
	}

	@Override
	public boolean stop() {
		for (Consumer c : consumers) {
			try {
				c.close();
			} catch (IOException e) {
				LOG.warn(e.getMessage());
			}
		}
		consumers.clear();
		Broker b = broker;
		broker = null;
		close(b);
		return true;
	}

	private static void close(Broker b) {
		if (b != null) {
			try {
				b.close();
			} catch (IOException e) {
				LOG.warn(e.getMessage());
			}
		}
	}
}
