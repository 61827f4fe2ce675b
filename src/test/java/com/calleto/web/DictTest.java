/*
 * Exercises dictionary types and dictionaries end to end over HTTP, using the sys, admin and
 * anonymous clients, then checks the tree builder on hand-made nodes. The first test creates a
 * type with a nanoTime-based code, adds three entries, and follows them through keys and pinyin,
 * tree and combo JSON, the public select endpoint, cached JSON, and autoSetDict lookups. It then
 * updates and deletes an entry, checks key numbering, and deletes the type.
 */
package com.calleto.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calleto.web.core.controller.BaseReadOnlyController;
import com.calleto.web.core.ui.combo.ComboBuilder;
import com.calleto.web.core.ui.tree.SimpleTreeNodeHolder;
import com.calleto.web.core.ui.tree.TreeBuilder;
import com.calleto.web.core.ui.tree.TreeNode;
import com.calleto.web.sys.dict.Dict;
import com.jfinal.plugin.activerecord.Db;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** 字典、字典类型、树的构建 */
public class DictTest extends WebTestBase {

	/** autoSetDict按code+key取字典值 */
	static class Auto extends BaseReadOnlyController<Dict> {
		protected Dict getDaoModel() {
			return Dict.DAO;
		}

		public void index() {
		}

		/**
		 * Sets the single code to resolve and wraps a Dict holding the key under that code. It
		 * runs autoSetDict and reads back the added column. For example, code t with key 01 yields
		 * column t_value.
		 */
		String value(String code, String key) {
			setAutoSetDictCodes(new String[] { code });
			List<Dict> l = Collections.singletonList(new Dict().put(code, key));
			autoSetDict(l);
			return l.get(0).getStr(code + "_value");
		}
	}

	@Test
	public void dictTypesAndDictsCrudSelectAndCache() throws Exception {
		Client s = sys();
		String t = "t" + System.nanoTime();
		// The admin client is sent to /login.do for the type list, so types are managed here
		// through the sys client.
		assertTrue(admin().get("/sys/dicttype/list.do").location().endsWith("/login.do"));
		String typeId = s.post("/sys/dicttype/create.do", "code", t, "name", "城市" + t).json().getString("data");
		assertTrue(s.post("/sys/dicttype/update.do", "id", typeId, "name", "地名" + t).json().getBooleanValue("ok"));
		assertTrue(s.get("/sys/dicttype/list.do", "count", "1000", "start", "0").body.contains("地名" + t));

		Client c = admin();
		assertTrue(c.get("/sys/dict.do", "code", t).body.contains("地名" + t));
		// Beijing gets show_order 2 and Shanghai gets 1, and Haidian is created as Beijing's
		// child.
		String bj = c.post("/sys/dict/create.do", "dict_type_code", t, "value", "北京", "show_order", "2").json().getString("data");
		String sh = c.post("/sys/dict/create.do", "dict_type_code", t, "value", "上海", "show_order", "1").json().getString("data");
		c.post("/sys/dict/create.do", "dict_type_code", t, "value", "海淀", "parent_id", bj, "show_order", "1");
		// Keys follow creation order as two-digit strings, not show_order: Beijing 01 and Shanghai
		// 02.
		assertEquals("02", Db.queryStr("select key from sys_dict where id = ?", Long.valueOf(sh)));
		// value_pinyin holds the pinyin initials of the value.
		assertEquals("bj", Db.queryStr("select value_pinyin from sys_dict where id = ?", Long.valueOf(bj)));

		JSONArray tree = c.get("/sys/dict/list.do", "code", t).array();
		// Top-level tree entries follow show_order, so Shanghai (order 1) comes before Beijing
		// (order 2). Haidian sits in Beijing's data array.
		assertEquals(sh, tree.getJSONObject(0).getString("id"));
		assertEquals("海淀", tree.getJSONObject(1).getJSONArray("data").getJSONObject(0).getString("value"));
		assertEquals("01", c.get("/sys/dict/list.do", "code", t, "type", "combo").array().getJSONObject(2).getString("id"));
		// 下拉框与树各自缓存
		List<Dict> dicts = Dict.DAO.findByDictTypeCode(t);
		// The cached JSON for a type must equal a fresh build from its entries, for combo and tree
		// separately.
		assertEquals(ComboBuilder.builderComboListJSONString(dicts, true), Dict.DAO.getJsonOfCombo(t));
		assertEquals(TreeBuilder.buildTopLeafOfTree(dicts, true).toJSONString(), Dict.DAO.getJsonOfTree(t));

		// 公开的下拉框：第一项为“全部”
		Client anon = new Client();
		JSONArray combo = anon.get("/sys/dict/getDictsForSelect.do", "code", t).array();
		assertEquals("0", combo.getJSONObject(0).getString("id"));
		assertEquals("全部", combo.getJSONObject(0).getString("value"));
		// allLabel replaces the label and valueWithId prefixes the value with a key, giving 00-任意.
		assertEquals("00-任意", anon.get("/sys/dict/getDictsForSelect.do", "code", t, "allLabel", "任意", "valueWithId", "true")
				.array().getJSONObject(0).getString("value"));
		// Without the all item, only the three entries remain.
		assertEquals(3, anon.get("/sys/dict/getDictsForSelect.do", "code", t, "withAll", "false").array().size());
		// The tree form wraps the entries in a root node whose data holds the two top-level
		// entries, Beijing and Shanghai.
		JSONObject root = anon.get("/sys/dict/getDictsForSelect.do", "code", t, "type", "tree").array().getJSONObject(0);
		assertEquals("root", root.getString("id"));
		assertEquals(2, root.getJSONArray("data").size());
		// Without a code, the endpoint returns an empty array.
		assertEquals("[]", anon.get("/sys/dict/getDictsForSelect.do").body);

		// 修改后缓存刷新
		Auto auto = new Auto();
		assertEquals("北京", Dict.DAO.getDictValueByTypeCodeAndKey(t, "01"));
		assertEquals("北京", auto.value(t, "01"));
		// Key 0 resolves to 全部, and an unknown key resolves to an empty string.
		assertEquals("全部", auto.value(t, "0"));
		assertEquals("", auto.value(t, "99"));
		// The rename must refresh the pinyin, the lookup caches and the public combo, which the
		// next lines read back.
		assertTrue(c.post("/sys/dict/update.do", "id", bj, "value", "南京", "parentId", "0").json().getBooleanValue("ok"));
		assertEquals("nj", Db.queryStr("select value_pinyin from sys_dict where id = ?", Long.valueOf(bj)));
		assertEquals("南京", Dict.DAO.getDictValueByTypeCodeAndKey(t, "01"));
		assertEquals("南京", auto.value(t, "01"));
		assertTrue(anon.get("/sys/dict/getDictsForSelect.do", "code", t).body.contains("南京"));

		assertTrue(c.post("/sys/dict/delete.do", "id", bj).json().getBooleanValue("ok"));
		// The key no longer resolves. Only one row is left for the type, Shanghai, so Haidian was
		// deleted along with its parent.
		assertNull(Dict.DAO.getDictValueByTypeCodeAndKey(t, "01"));
		assertEquals(1L, Db.queryLong("select count(*) from sys_dict where dict_type_code = ?", t).longValue());
		// 新的key按数值取最大值加一
		c.post("/sys/dict/create.do", "dict_type_code", t, "value", "九", "key", "9");
		c.post("/sys/dict/create.do", "dict_type_code", t, "value", "十", "key", "10");
		String next = c.post("/sys/dict/create.do", "dict_type_code", t, "value", "下一个").json().getString("data");
		assertEquals("11", Db.queryStr("select key from sys_dict where id = ?", Long.valueOf(next)));
		assertTrue(s.post("/sys/dicttype/delete.do", "id", typeId).json().getBooleanValue("ok"));
		assertFalse(s.get("/sys/dicttype/list.do", "count", "1000", "start", "0").body.contains("地名" + t));
	}

	/**
	 * Builds a holder for a node with the given id, parent id and show_order attribute.
	 */
	private static SimpleTreeNodeHolder node(String id, String parentId, int order) {
		TreeNode n = new TreeNode();
		n.setId(id);
		n.setParentId(parentId);
		n.addAttr("show_order", order);
		return new SimpleTreeNodeHolder(n);
	}

	@Test
	public void treeBuilderPlacesSortsAndStopsAtMaxDeep() {
		// Node 9's parent 8 is not in the list, and buildTopLeafOfTree below returns a single top
		// node, so node 9 is not placed at the top.
		List<SimpleTreeNodeHolder> l = Arrays.asList(node("3", "1", 2), node("4", "2", 1), node("2", "1", 1),
				node("1", "0", 1), node("9", "8", 1));
		// Under node 1, child 2 (order 1) comes before child 3 (order 2), although 3 is listed
		// first, and child 4 sits under 2.
		JSONObject one = TreeBuilder.buildTree(l, "根", false).getJSONArray("data").getJSONObject(0);
		JSONArray kids = one.getJSONArray("data");
		assertEquals("2", kids.getJSONObject(0).getString("id"));
		assertEquals("3", kids.getJSONObject(1).getString("id"));
		assertEquals("4", kids.getJSONObject(0).getJSONArray("data").getJSONObject(0).getString("id"));
		// With a maximum depth of 2, child 2 is reported with hasChildren false even though node 4
		// names it as parent.
		JSONObject cut = TreeBuilder.buildTree(l, "根", false, 2).getJSONArray("data").getJSONObject(0);
		assertFalse(cut.getJSONArray("data").getJSONObject(0).getBooleanValue("hasChildren"));
		assertEquals(1, TreeBuilder.buildTopLeafOfTree(l, false).size());
		// An empty list gives an empty top level.
		assertEquals(0, TreeBuilder.buildTopLeafOfTree(Collections.<SimpleTreeNodeHolder> emptyList(), false).size());
	}
}
