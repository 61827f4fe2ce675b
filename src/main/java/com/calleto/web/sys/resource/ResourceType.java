package com.calleto.web.sys.resource;

/**
 * The constant names are the strings stored in sys_resource.type and matched by Role queries, so
 * renaming one orphans existing rows.
 */
public enum ResourceType {
	// 菜单
	menu,
	// 操作
	opt,
	// 外链
	url,
}
