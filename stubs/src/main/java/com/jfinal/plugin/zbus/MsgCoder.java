/* Stand-in for the maker's jfinal zbus plugin (com.jfinal.plugin.zbus) over org.zbus 7.2.2. */
package com.jfinal.plugin.zbus;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.util.TypeUtils;
import com.jfinal.plugin.activerecord.Model;
import com.jfinal.plugin.zbus.event.AppEvent;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 消息的JSON编码：Model只传属性(不调用getter，getter会查询数据库)，非字符串属性的Java类型放在"@types"中；
 * 事件为{"name","action","data"}；其他对象按fastjson默认方式。
 */
public final class MsgCoder {
	private static final String TYPES = "@types";
	private static final Class<?>[] TYPE_LIST = { Integer.class, Long.class, Short.class, Byte.class, Double.class,
			Float.class, java.math.BigDecimal.class, java.math.BigInteger.class, java.util.Date.class,
			java.sql.Date.class, java.sql.Time.class, java.sql.Timestamp.class };

	private MsgCoder() {
	}

	public static byte[] encode(Object msg) {
		return JSON.toJSONString(toJson(msg), SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
	}

	/** eventData为true时消息体是事件，只取其data按type还原 */
	public static Object decode(byte[] body, Type type, boolean eventData) throws Exception {
		Object json = JSON.parse(new String(body, StandardCharsets.UTF_8));
		if (eventData && json instanceof JSONObject) {
			json = ((JSONObject) json).get("data");
		}
		return fromJson(json, type);
	}

	private static Object toJson(Object o) {
		if (o instanceof Model) {
			Map<String, Object> attrs = new LinkedHashMap<String, Object>();
			Map<String, String> types = new LinkedHashMap<String, String>();
			for (Map.Entry<String, Object> e : ((Model<?>) o)._getAttrsEntrySet()) {
				Object v = e.getValue();
				attrs.put(e.getKey(), v);
				if (v != null && !(v instanceof String) && !(v instanceof Boolean)) {
					types.put(e.getKey(), v.getClass().getName());
				}
			}
			if (!types.isEmpty()) {
				attrs.put(TYPES, types);
			}
			return attrs;
		}
		if (o instanceof AppEvent) {
			AppEvent<?> e = (AppEvent<?>) o;
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("name", e.getName());
			m.put("action", e.getAction());
			m.put("data", toJson(e.getData()));
			return m;
		}
		return o;
	}

	@SuppressWarnings("unchecked")
	private static Object fromJson(Object json, Type type) throws Exception {
		Class<?> cls = rawClass(type);
		if (json instanceof JSONObject && Model.class.isAssignableFrom(cls)) {
			JSONObject attrs = (JSONObject) json;
			JSONObject types = (JSONObject) attrs.remove(TYPES);
			Model<?> m = (Model<?>) cls.newInstance();
			for (Map.Entry<String, Object> e : attrs.entrySet()) {
				m.put(e.getKey(), cast(e.getValue(), types == null ? null : types.getString(e.getKey())));
			}
			return m;
		}
		if (json instanceof JSONObject && AppEvent.class.isAssignableFrom(cls)) {
			JSONObject o = (JSONObject) json;
			AppEvent<Object> e = (AppEvent<Object>) cls.newInstance();
			e.setAction(o.getString("action"));
			e.setData(fromJson(o.get("data"), typeArg(cls, AppEvent.class)));
			return e;
		}
		return json == null ? null : TypeUtils.cast(json, type, ParserConfig.getGlobalInstance());
	}

	private static Object cast(Object v, String typeName) {
		if (v != null && typeName != null) {
			for (Class<?> c : TYPE_LIST) {
				if (c.getName().equals(typeName)) {
					return TypeUtils.cast(v, c, ParserConfig.getGlobalInstance());
				}
			}
		}
		return v;
	}

	/** cls继承generic时给出的第一个类型参数，找不到时为Object */
	public static Type typeArg(Class<?> cls, Class<?> generic) {
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			Type t = c.getGenericSuperclass();
			if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == generic) {
				Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
				return arg instanceof Class || arg instanceof ParameterizedType ? arg : Object.class;
			}
		}
		return Object.class;
	}

	public static Class<?> rawClass(Type type) {
		if (type instanceof ParameterizedType) {
			return (Class<?>) ((ParameterizedType) type).getRawType();
		}
		return type instanceof Class ? (Class<?>) type : Object.class;
	}
}
