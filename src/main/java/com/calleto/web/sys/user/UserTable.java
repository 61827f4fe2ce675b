/*
 * Query-builder definition of the sys_user table, with one typed column per field the user code
 * reads or writes. me() returns a shared unaliased instance, and as() creates a new instance under
 * an alias so the table can appear twice in one query.
 */
package com.calleto.web.sys.user;

import com.jfinal.plugin.sqlbuilder.column.Column;
import com.jfinal.plugin.sqlbuilder.table.TableDefine;

public class UserTable extends TableDefine<User> {

	public static final String TABLE_NAME = "sys_user";
	
	private final static UserTable me = new UserTable();

	public final static UserTable me() {
		return me;
	}

	public final static UserTable as(String asName) {
		return new UserTable(asName);
	}

	/**
	 * Each column is bound to this instance, so its alias, if any, applies to the column.
	 */
	public final Column<User, Long> ID = createColumn("id", this);

	public final Column<User, Long> ORG_ID = createColumn("org_id", this);
	
	public final Column<User, String> ORG_NAME = createColumn("org_name", this);
	
	public final Column<User, String> ORG_PATH = createColumn("org_path", this);
	
	public final Column<User, String> TYPE = createColumn("type", this);

	public final Column<User, String> USERNAME = createColumn("username", this);

	public final Column<User, String> PASSWORD = createColumn("password", this);
	
	public final Column<User, String> MOBILE = createColumn("mobile", this);

	public final Column<User, String> DESCRIPTION = createColumn("description", this);

	/**
	 * Lock state is typed as a String here.
	 */
	public final Column<User, String> IS_LOCKED = createColumn("is_locked", this);

	public final Column<User, String> EMAIL = createColumn("email", this);

	/**
	 * record_status is the only Integer column besides the ids.
	 */
	public final Column<User, Integer> RECORD_STATUS = createColumn("record_status", this);

	public UserTable() {
		super(null);
	}

	public UserTable(String asName) {
		super(asName);
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

}
