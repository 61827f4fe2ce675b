/*
 * Column definitions of sys_role for the SQL builder; me() shares one unaliased instance, and as()
 * builds a new aliased one.
 */
package com.calleto.web.sys.role;

import com.jfinal.plugin.sqlbuilder.column.Column;
import com.jfinal.plugin.sqlbuilder.table.TableDefine;

public class RoleTable extends TableDefine<Role> {

	public static final String TABLE_NAME = "sys_role";
	private static final RoleTable me = new RoleTable();

	public static final RoleTable me() {
		return me;
	}

	public static final RoleTable as(String asName) {
		return new RoleTable(asName);
	}

	public final Column<Role, Long> ID = createColumn("id", this);
	/**
	 * The column names reuse the model's key constants, so the builder and the model use the same
	 * names.
	 */
	public final Column<Role, String> NAME = createColumn(Role.KEY_NAME, this);
	public final Column<Role, String> DESCRIPTION = createColumn(Role.KEY_DESCRIPTION, this);

	public RoleTable() {
		super(null);
	}

	public RoleTable(String asName) {
		super(asName);
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

}
