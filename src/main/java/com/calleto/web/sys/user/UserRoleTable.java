/*
 * Query-builder definition of sys_user_role with typed user_id and role_id columns. me() hands out
 * one shared unaliased instance, and as() builds a new aliased one for joins.
 */
package com.calleto.web.sys.user;

import com.jfinal.plugin.sqlbuilder.column.Column;
import com.jfinal.plugin.sqlbuilder.table.TableDefine;

public class UserRoleTable extends TableDefine<UserRole> {

	public static final String TABLE_NAME = "sys_user_role";
	
	private final static UserRoleTable me = new UserRoleTable();

	public final static UserRoleTable me() {
		return me;
	}

	public final static UserRoleTable as(String asName) {
		return new UserRoleTable(asName);
	}

	public final Column<UserRole, Long> USER_ID = createColumn("user_id", this);

	public final Column<UserRole, Long> ROLE_ID = createColumn("role_id", this);


	public UserRoleTable() {
		super(null);
	}

	public UserRoleTable(String asName) {
		super(asName);
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

}
