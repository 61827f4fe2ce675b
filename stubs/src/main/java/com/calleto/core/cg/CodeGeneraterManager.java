/* Stand-in for the maker's core framework (com.calleto.core): generates model, controller and page of each table. */
package com.calleto.core.cg;

import com.jfinal.kit.StrKit;
import com.jfinal.log.Log;
import com.jfinal.plugin.activerecord.dialect.Dialect;
import com.jfinal.plugin.druid.DruidPlugin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.lang.model.SourceVersion;

/**
 * 代码生成：对数据源中每个表生成 XBase、X、XController 和 tpl/index.btl（已存在的文件不覆盖）
 */
public class CodeGeneraterManager {
	private static final Log LOG = Log.getLog(CodeGeneraterManager.class);
	/** 由BaseModel维护的字段，不生成 */
	private static final Set<String> BASE_COLUMNS = new HashSet<String>(Arrays.asList("id", "record_status", "create_by", "create_at", "update_by", "update_at"));
	private static final Set<String> CONVERTIBLE = new HashSet<String>(Arrays.asList("Integer", "Long", "Double", "Float", "Boolean",
			"BigDecimal", "BigInteger", "java.sql.Date", "java.sql.Time", "java.sql.Timestamp"));
	/** 与Object、Model、BaseModel方法重名的属性，加Value后缀 */
	private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList("Class", "Attrs", "AttrNames", "AttrValues",
			"AttrsEntrySet", "Config", "TableName", "PrimaryKey", "TitleMap", "ModelOptlogStr", "OptUser"));

	private final CodeGeneraterType type;
	private final DruidPlugin druid;
	private final Dialect dialect;
	private final String packageUrl;
	private String company = "";
	private final Set<String> excludedTables = new HashSet<String>();
	private String[] allowTableNamePrefixes = {""};

	public CodeGeneraterManager(CodeGeneraterType type, DruidPlugin druid, Dialect dialect, String packageUrl) {
		this.type = type;
		this.druid = druid;
		this.dialect = dialect;
		this.packageUrl = packageUrl;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void addExcludedTable(String[] tables) {
		for (String t : tables) {
			excludedTables.add(t.toLowerCase());
		}
	}

	public void setAllowTableNamePrefixes(String[] prefixes) {
		this.allowTableNamePrefixes = prefixes;
	}

	private static class Col {
		String name, title, type, convType, prop, method;
	}

	public void generate(String module) throws Exception {
		LOG.info("开始生成代码(type=" + type + ", module=" + module + ")");
		try (Connection conn = druid.getDataSource().getConnection()) {
			DatabaseMetaData md = conn.getMetaData();
			String catalog = conn.getCatalog();
			String schema = conn.unwrap(Connection.class).getSchema();
			Map<String, String> tables = new LinkedHashMap<String, String>();
			try (ResultSet rs = md.getTables(catalog, schema, "%", new String[]{"TABLE"})) {
				while (rs.next()) {
					tables.put(rs.getString("TABLE_NAME"), rs.getString("REMARKS"));
				}
			}
			for (Map.Entry<String, String> e : tables.entrySet()) {
				String table = e.getKey();
				if (excludedTables.contains(table.toLowerCase()) || !allowed(table)) {
					LOG.info("跳过表：" + table);
					continue;
				}
				List<String> pks = new ArrayList<String>();
				try (ResultSet rs = md.getPrimaryKeys(catalog, schema, table)) {
					while (rs.next()) {
						pks.add(rs.getString("COLUMN_NAME"));
					}
				}
				Map<String, String> remarks = new HashMap<String, String>();
				try (ResultSet rs = md.getColumns(catalog, schema, table, "%")) {
					while (rs.next()) {
						if (table.equals(rs.getString("TABLE_NAME"))) {
							remarks.put(rs.getString("COLUMN_NAME"), rs.getString("REMARKS"));
						}
					}
				}
				List<Col> cols = new ArrayList<Col>();
				Set<String> names = new HashSet<String>();
				try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(dialect.forTableBuilderDoBuild(table))) {
					ResultSetMetaData rsmd = rs.getMetaData();
					for (int i = 1; i <= rsmd.getColumnCount(); i++) {
						Col c = new Col();
						c.name = rsmd.getColumnName(i);
						names.add(c.name.toLowerCase());
						if (BASE_COLUMNS.contains(c.name.toLowerCase())) {
							continue;
						}
						c.title = StrKit.notBlank(remarks.get(c.name)) ? remarks.get(c.name) : c.name;
						c.convType = javaType(rsmd.getColumnClassName(i));
						c.type = c.convType.startsWith("java.sql.") ? "Date" : c.convType;
						c.method = camel(c.name, true);
						if (RESERVED.contains(c.method)) {
							c.method = c.method + "Value";
						}
						c.prop = camel(c.name, false);
						if (SourceVersion.isKeyword(c.prop)) {
							c.prop = c.prop + "_";
						}
						cols.add(c);
					}
				}
				String title = StrKit.notBlank(e.getValue()) ? e.getValue() : table;
				writeTable(module, table, title, pks.isEmpty() ? "id" : StrKit.join(pks.toArray(new String[0]), ","), cols,
						names.containsAll(Arrays.asList("create_by", "create_at", "update_by", "update_at")), names.contains("record_status"));
			}
		}
		LOG.info("代码生成完成(module=" + module + ")");
	}

	private boolean allowed(String table) {
		for (String p : allowTableNamePrefixes) {
			if (table.toLowerCase().startsWith(p.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	private static String javaType(String className) {
		if (className == null || className.equals("[B")) {
			return className == null ? "Object" : "byte[]";
		}
		if (className.startsWith("java.lang.") || className.startsWith("java.math.")) {
			return className.substring(className.lastIndexOf('.') + 1);
		}
		if (className.startsWith("java.time.")) {
			return "java.sql.Timestamp";
		}
		return className.startsWith("java.") ? className : "Object";
	}

	private static String camel(String name, boolean upperFirst) {
		StringBuilder sb = new StringBuilder();
		for (String part : name.toLowerCase().split("_")) {
			if (part.isEmpty()) {
				continue;
			}
			boolean up = upperFirst || sb.length() > 0;
			sb.append(up ? Character.toUpperCase(part.charAt(0)) : part.charAt(0)).append(part.substring(1));
		}
		return sb.toString();
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "").replace("\n", "\\n") + "\"";
	}

	private String header(String title) {
		return "/*\n * " + title.replace("*/", "* /").replace("\n", " ") + "\n * Copyright (c) " + Calendar.getInstance().get(Calendar.YEAR)
				+ " " + company + ". All rights reserved.\n */\n";
	}

	private void writeTable(String module, String table, String title, String pk, List<Col> cols, boolean autoModify, boolean logicRemove)
			throws IOException {
		String entity = table.toLowerCase().replace("_", "");
		String cls = camel(table, true);
		String pkg = packageUrl + "." + module + "." + entity;
		String dir = pkg.replace('.', '/');
		String hasName = null;

		StringBuilder b = new StringBuilder(header(title));
		b.append("package ").append(pkg).append(";\n\n");
		Set<String> used = new HashSet<String>();
		for (Col c : cols) {
			used.add(c.type);
			used.add(CONVERTIBLE.contains(c.convType) ? "TypeConverter" : "");
		}
		b.append(used.contains("TypeConverter") ? "import com.jfinal.core.TypeConverter;\n" : "").append("import com.calleto.core.model.BaseModel;\n\n");
		b.append(used.contains("BigDecimal") ? "import java.math.BigDecimal;\n" : "").append(used.contains("BigInteger") ? "import java.math.BigInteger;\n" : "");
		b.append(used.contains("Date") ? "import java.util.Date;\n" : "").append("import java.util.HashMap;\nimport java.util.Map;\n\n");
		b.append("/**\n * ").append(title.replace("*/", "* /")).append("\n */\n");
		b.append("@SuppressWarnings(\"serial\")\n");
		b.append("public abstract class ").append(cls).append("Base<M extends ").append(cls).append("Base<M>> extends BaseModel<M> {\n");
		for (Col c : cols) {
			b.append("\tpublic static final String KEY_").append(c.name.toUpperCase()).append(" = ").append(quote(c.name)).append(";\n");
			if (c.name.equalsIgnoreCase("name") && c.type.equals("String")) {
				hasName = c.prop;
			}
		}
		for (Col c : cols) {
			String key = "KEY_" + c.name.toUpperCase(), method = c.method;
			b.append("\n\tpublic M set").append(method).append("(").append(c.type).append(" ").append(c.prop).append(") {\n");
			b.append("\t\treturn set(").append(key).append(", ").append(c.prop).append(");\n\t}\n\n");
			b.append("\tpublic ").append(c.type).append(" get").append(method).append("() {\n");
			b.append("\t\treturn get(").append(key).append(");\n\t}\n");
		}
		b.append("\n\t@Override\n\tpublic void safeSetAttrs(Map<String, Object> map) {\n\t\tObject value = null;\n");
		for (Col c : cols) {
			String key = "KEY_" + c.name.toUpperCase();
			b.append("\t\tvalue = map.get(").append(key).append(");\n");
			if (c.type.equals("String")) {
				b.append("\t\tif (value != null) {\n\t\t\tset(").append(key).append(", value.toString().trim());\n\t\t}\n");
				continue;
			}
			if (CONVERTIBLE.contains(c.convType)) {
				b.append("\t\tif (value != null) {\n\t\t\tvalue = TypeConverter.safeConvert(").append(c.convType)
						.append(".class, value.toString().trim());\n\t\t}\n");
			}
			b.append("\t\tif (value != null) {\n\t\t\tset(").append(key).append(", value);\n\t\t}\n");
		}
		b.append("\t}\n\n\t@Override\n\tpublic Map<String, String> getTitleMap() {\n");
		b.append("\t\tMap<String, String> titleMap = new HashMap<String, String>();\n");
		for (Col c : cols) {
			b.append("\t\ttitleMap.put(").append(quote(c.title)).append(", KEY_").append(c.name.toUpperCase()).append(");\n");
		}
		b.append("\t\treturn titleMap;\n\t}\n}\n");
		write("src/main/java/" + dir + "/" + cls + "Base.java", b);

		b = new StringBuilder(header(title));
		b.append("package ").append(pkg).append(";\n\n");
		b.append("import com.calleto.core.annotation.Table;\nimport com.calleto.core.optlog.Optlogable;\n\n");
		b.append("/**\n * ").append(title.replace("*/", "* /")).append("\n */\n");
		b.append("@Table(value = ").append(quote(table)).append(", id = ").append(quote(pk)).append(")\n");
		b.append("public class ").append(cls).append(" extends ").append(cls).append("Base<").append(cls).append("> implements Optlogable {\n\n");
		b.append("\tprivate static final long serialVersionUID = 1L;\n");
		b.append("\tpublic static final ").append(cls).append(" DAO = new ").append(cls).append("();\n\n");
		b.append("\tpublic ").append(cls).append("() {\n");
		b.append("\t\tsetSupportAutoModify(").append(autoModify).append(");\n");
		b.append("\t\tsetSupportLogicRemove(").append(logicRemove).append(");\n\t}\n\n");
		b.append("\t@Override\n\tpublic String getModelOptlogStr() {\n");
		b.append("\t\treturn new StringBuilder(").append(quote(title + "【")).append(").append(")
				.append(hasName != null ? "getName()" : "(Object) get(" + quote(pk.split(",")[0]) + ")").append(").append(\"】\").toString();\n\t}\n}\n");
		write("src/main/java/" + dir + "/" + cls + ".java", b);

		b = new StringBuilder(header(title));
		b.append("package ").append(pkg).append(";\n\n");
		b.append("import com.calleto.core.annotation.MappingTo;\nimport com.calleto.web.core.controller.BaseCrudController;\n\n");
		b.append("import org.apache.shiro.authz.annotation.RequiresAuthentication;\n\n");
		b.append("@RequiresAuthentication\n@MappingTo(").append(quote("/" + module + "/" + entity)).append(")\n");
		b.append("public class ").append(cls).append("Controller extends BaseCrudController<").append(cls).append("> {\n\n");
		b.append("\t@Override\n\tpublic void index() {\n\t\trender(").append(quote("/" + dir + "/tpl/index.btl")).append(");\n\t}\n\n");
		b.append("\t@Override\n\tprotected ").append(cls).append(" getDaoModel() {\n\t\treturn ").append(cls).append(".DAO;\n\t}\n}\n");
		write("src/main/java/" + dir + "/" + cls + "Controller.java", b);

		String t = title.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		b = new StringBuilder("<!DOCTYPE html>\n<!-- ").append(t).append(" - Copyright (c) ").append(Calendar.getInstance().get(Calendar.YEAR))
				.append(" ").append(company).append(". All rights reserved. -->\n");
		b.append("<html>\n<head>\n<meta charset=\"UTF-8\">\n<title>").append(t).append("</title>\n</head>\n<body>\n<h1>").append(t).append("</h1>\n</body>\n</html>\n");
		write("src/main/resources/" + dir + "/tpl/index.btl", b);
	}

	private static void write(String path, StringBuilder content) throws IOException {
		File file = new File(path);
		if (file.exists()) {
			LOG.warn("文件已存在，不覆盖：" + file.getPath());
			return;
		}
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.toString().getBytes(StandardCharsets.UTF_8));
		LOG.info("生成文件：" + file.getPath());
	}
}
