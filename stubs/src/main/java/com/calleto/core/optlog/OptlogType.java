/* Stand-in for the maker's core framework (com.calleto.core): operation log type, stored by name in sys_optlog.type. */
package com.calleto.core.optlog;

public enum OptlogType {
	APP
}
