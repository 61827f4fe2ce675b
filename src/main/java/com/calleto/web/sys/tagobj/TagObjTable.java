/*
 * Column definitions of sys_tag_obj for the SQL builder. me() returns one shared instance with no
 * alias, while as(name) builds a new aliased instance whose columns are bound to that alias.
 */
package com.calleto.web.sys.tagobj;

import com.jfinal.plugin.sqlbuilder.column.Column;
import com.jfinal.plugin.sqlbuilder.table.TableDefine;

public class TagObjTable extends TableDefine<TagObj>{

	public static final String TABLE_NAME = "sys_tag_obj";
	private static final TagObjTable me = new TagObjTable();
	
	public static final TagObjTable me(){
		return me;
	}
	
	public static final TagObjTable as( String asName){
		return new TagObjTable(asName);
	}
	
	/**
	 * Instance fields, so each table instance, aliased or not, creates its own columns tied to
	 * itself through createColumn(…, this).
	 */
	public final Column<TagObj , Long> ID = createColumn("id", this);
	public final Column<TagObj , Long> OBJ_ID = createColumn("obj_id", this);
	public final Column<TagObj , Long> TAG_ID = createColumn("tag_id", this);
	
	public TagObjTable(){
		super(null);
	}
	
	public TagObjTable(String asName){
		super(asName);
	}
	
	public String getTableName(){
		return TABLE_NAME;
	}
}
