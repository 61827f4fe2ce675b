/*
 * Describes the sys_dict table as typed columns for the SQL builder, one column per field of Dict.
 * me() hands out one shared instance without an alias, while as(name) creates a new instance built
 * with that alias name.
 */
package com.calleto.web.sys.dict;

import com.jfinal.plugin.sqlbuilder.column.Column;
import com.jfinal.plugin.sqlbuilder.table.TableDefine;

/**
 * 数据字典表
 **/
public class DictTable extends TableDefine<Dict> {
    public static final String TABLE_NAME = "sys_dict";

    private static final DictTable me = new DictTable();

    public static final DictTable me() {
        return me;
    }

    public static final DictTable as(String asName) {
        return new DictTable(asName);
    }

    /**
     * Column fields are created per instance, so each aliased table gets its own set bound to it.
     */
    public final Column<Dict, Long> ID = createColumn("id", this);
    public final Column<Dict, String> DICT_TYPE_CODE = createColumn("dict_type_code", this);
    public final Column<Dict, Long> PARENT_ID = createColumn("parent_id", this);
    public final Column<Dict, String> KEY = createColumn("key", this);
    public final Column<Dict, String> VALUE = createColumn("value", this);
    public final Column<Dict, String> VALUE_PINYIN = createColumn("value_pinyin", this);
    public final Column<Dict, String> MEMO = createColumn("memo", this);
    public final Column<Dict, Integer> SHOW_ORDER = createColumn("show_order", this);

    public DictTable() {
        super(null);
    }

    public DictTable(final String asName) {
        super(asName);
    }

    public String getTableName() {
        return TABLE_NAME;
    }
}
