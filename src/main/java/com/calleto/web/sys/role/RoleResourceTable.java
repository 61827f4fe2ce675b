/*
 * Column definitions of sys_role_resource for the SQL builder. me() shares one unaliased instance,
 * and as() creates a new aliased instance on each call.
 */
package com.calleto.web.sys.role;

import com.jfinal.plugin.sqlbuilder.column.Column;
import com.jfinal.plugin.sqlbuilder.table.TableDefine;

public class RoleResourceTable extends TableDefine<RoleResource> {

	public final static String TABLE_NAME = "sys_role_resource";
	private static final RoleResourceTable me = new RoleResourceTable();

	public static final RoleResourceTable me() {
		return me;
	}

	public static final RoleResourceTable as(String asName) {
		return new RoleResourceTable(asName);
	}

	/**
	 * Columns are instance fields created with this, so each aliased table gets columns bound to
	 * itself.
	 */
	public final Column<RoleResource, Long> RESOURCE_ID = createColumn("resource_id", this);
	public final Column<RoleResource, Long> ROLE_ID = createColumn("role_id", this);

	public RoleResourceTable() {
		super(null);
	}

	public RoleResourceTable(String asName) {
		super(asName);
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

}
