/* Stand-in for the maker's core framework (com.calleto.core): an object that gives a KeyValuePair for MapBuilder. */
package com.calleto.core.map;

public interface Mapable<K, V> {
	/** valueAsKey: the pair is turned round (value, key) */
	KeyValuePair<K, V> toKeyValuePair(boolean valueAsKey);
}
