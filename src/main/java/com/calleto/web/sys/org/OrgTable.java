/*
 * Describes sys_org for the sqlbuilder plugin, exposing each column as a typed Column that
 * builders such as UpdateBuilder use in set and where clauses.
 */
package com.calleto.web.sys.org;

import com.jfinal.plugin.sqlbuilder.column.Column;
import com.jfinal.plugin.sqlbuilder.table.TableDefine;

@SuppressWarnings({"serial" })
public class OrgTable extends TableDefine<Org> {
    
    public static final String TABLE_NAME = "sys_org";

    // me() returns this shared instance without an alias. as(name) instead builds a new instance
    // that carries the alias.
    private static final OrgTable me = new OrgTable();

    public static final OrgTable me() {
        return me;
    }

    public static final OrgTable as(String asName) {
        return new OrgTable(asName);
    }

    // Columns are instance fields bound to this, so each aliased instance gets its own set.
    public final Column<Org, Long> ID = createColumn("id", this);
    public final Column<Org, Long> PARENT_ID = createColumn("parent_id", this);
    public final Column<Org, String> PATH = createColumn("path", this);
    public final Column<Org, String> NAME = createColumn("name", this);
    public final Column<Org, String> CODE = createColumn("code", this);
    public final Column<Org, Integer> SHOW_ORDER = createColumn("show_order", this);
    public final Column<Org, String> READONLY = createColumn("readonly", this);
    public final Column<Org, Integer> RECORD_STATUS = createColumn("record_status", this);

    public OrgTable() {
        super(null);
    }

    public OrgTable(String asName) {
        super(asName);
    }

    public String getTableName() {
        return TABLE_NAME;
    }

}
