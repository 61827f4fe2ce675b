/* Stand-in for the maker's core framework (com.calleto.core): a key and its value. */
package com.calleto.core.map;

public class KeyValuePair<K, V> {
	private final K key;
	private final V value;

	public KeyValuePair(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}
}
