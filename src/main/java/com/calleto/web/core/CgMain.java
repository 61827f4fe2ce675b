/*
 * Command-line entry point that opens a Druid connection pool from database.properties, runs the
 * code generator for the dict target, and then stops the pool. The pool is started before the
 * generator uses it and is stopped after generate returns.
 */
package com.calleto.web.core;

import com.jfinal.kit.Prop;
import com.jfinal.kit.PropKit;
import com.jfinal.plugin.activerecord.dialect.PostgreSqlDialect;
import com.jfinal.plugin.druid.DruidPlugin;
import com.calleto.core.cg.CodeGeneraterManager;
import com.calleto.core.cg.CodeGeneraterType;

public class CgMain {

	private CgMain() {
	}

	public static void main(String[] args) throws Exception {
		Prop db = PropKit.use("database.properties");
		// This prefix builds the connection keys, so the keys read are oracle.dataSource.url,
		// .username, .password and .driverClass.
		String poolType = "oracle";
		DruidPlugin druid = new DruidPlugin(
				db.get(poolType + ".dataSource.url"),
				db.get(poolType + ".dataSource.username"),
				db.get(poolType + ".dataSource.password"),
				db.get(poolType + ".dataSource.driverClass")
		);
		druid.start();

		String[] skipTables = {"sys_dict", "sys_dict_type", "sys_optlog", "sys_resource", "sys_role_resource", "sys_role", "sys_user_role", "sys_version", "sys_setting", "sys_file", "sys_org", "sys_message", "sys_user", "sys_tag", "sys_tag_obj"};
		String packageUrl = "com.calleto.web";
		String company = "Example Corp";
		CodeGeneraterManager cgm = new CodeGeneraterManager(CodeGeneraterType.SEARCH, druid, new PostgreSqlDialect(), packageUrl);
		cgm.setCompany(company);
		cgm.addExcludedTable(skipTables); //数据库表过滤
		cgm.setAllowTableNamePrefixes(new String[]{""}); //数据库表名前缀过滤
		cgm.generate("dict");
		druid.stop();
	}
}
