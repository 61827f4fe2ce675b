/*
 * Declares the sys_tag columns as typed Column objects for SelectBuilder queries. me() returns one
 * shared unaliased instance; as() builds an aliased copy on each call for queries that name the
 * table differently.
 */
package com.calleto.web.sys.tag;

import com.jfinal.plugin.sqlbuilder.column.Column;
import com.jfinal.plugin.sqlbuilder.table.TableDefine;

public class TagTable  extends TableDefine<Tag> {
	public static final String TABLE_NAME= "sys_tag";
	private static final TagTable me= new TagTable();
	public static final TagTable me(){
		return me;
	}
	
	public static final TagTable as(String asName){
		return new TagTable(asName);
	}
	
	/**
	 * Each column is bound to this instance, so an aliased TagTable produces columns qualified by
	 * its alias.
	 */
	public final Column<Tag,Long> ID= createColumn("id",this);
	public final Column<Tag,String> CODE= createColumn("code",this);
	public final Column<Tag,String> NAME= createColumn("name",this);
	public final Column<Tag,Long> OWNER_ID= createColumn("owner_id",this);
	public final Column<Tag,Long> ORG_ID= createColumn("org_id",this);
	public final Column<Tag,String> ORG_NAME= createColumn("org_name",this);
	public final Column<Tag,String> ORG_PATH= createColumn("org_path",this);
	public final Column<Tag,Integer> SHARE_FLAG= createColumn("share_flag",this);
	public final Column<Tag,Integer> RECORD_STATUS= createColumn("record_status",this);

	public TagTable() {
		super(null);
	}
	
	public TagTable(String asName) {
		super(asName);
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
	
}
