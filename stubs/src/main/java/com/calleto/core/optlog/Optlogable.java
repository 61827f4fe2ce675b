/* Stand-in for the maker's core framework (com.calleto.core): a model that describes itself in the operation log. */
package com.calleto.core.optlog;

public interface Optlogable {
	String getModelOptlogStr();
}
