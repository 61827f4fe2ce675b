/* Stand-in for the maker's core framework (com.calleto.core): type argument of a generic superclass. */
package com.calleto.core.kit;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class GenericsKit {
	private GenericsKit() {
	}

	public static <T> Class<T> getGenericClass(Class<?> cls) {
		return getGenericClass(cls, 0);
	}

	/** 最近的带类型参数的父类的第index个类型参数，不是具体类时返回null */
	@SuppressWarnings("unchecked")
	public static <T> Class<T> getGenericClass(Class<?> cls, int index) {
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			Type type = c.getGenericSuperclass();
			if (type instanceof ParameterizedType) {
				Type[] args = ((ParameterizedType) type).getActualTypeArguments();
				if (index < args.length && args[index] instanceof Class) {
					return (Class<T>) args[index];
				}
				return null;
			}
		}
		return null;
	}
}
