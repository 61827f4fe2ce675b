/* Stand-in for the maker's core framework (com.calleto.core): builds a Map from a list of Mapable. */
package com.calleto.core.map;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MapBuilder<K, V> {

	public Map<K, V> build(List<? extends Mapable<K, V>> list, boolean valueAsKey) {
		return build(list, valueAsKey, null);
	}

	/** keyPrefix, when given, is put before every key */
	@SuppressWarnings("unchecked")
	public Map<K, V> build(List<? extends Mapable<K, V>> list, boolean valueAsKey, String keyPrefix) {
		Map<K, V> map = new LinkedHashMap<K, V>();
		if (list == null) {
			return map;
		}
		for (Mapable<K, V> m : list) {
			KeyValuePair<K, V> kv = m.toKeyValuePair(valueAsKey);
			K key = keyPrefix == null ? kv.getKey() : (K) (keyPrefix + kv.getKey());
			map.put(key, kv.getValue());
		}
		return map;
	}
}
