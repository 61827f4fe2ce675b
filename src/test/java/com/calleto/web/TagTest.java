/*
 * Covers tags over HTTP (owner-only update and delete, merging object ids) and through Tag's
 * static methods (replacing and merging object lists, and the shared-tag query with org paths).
 * The objs helper sorts ids so that comparisons ignore storage order. Rows created directly are
 * deleted at the end of each test.
 */
package com.calleto.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calleto.core.model.SimpleUser;
import com.calleto.web.sys.tag.Tag;
import com.calleto.web.sys.tagobj.TagObj;
import com.jfinal.plugin.activerecord.Db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** 标签及其对象 */
public class TagTest extends WebTestBase {

	/**
	 * Sorts a copy of the object id list.
	 */
	private static List<Long> objs(long tagId) {
		List<Long> l = new ArrayList<Long>(Tag.getObjIdList(tagId));
		Collections.sort(l);
		return l;
	}

	@Test
	public void ownTagsCrudWithOwnerChecksAndMerge() throws Exception {
		Client s = sys();
		Client a = admin();
		String code = "c" + System.nanoTime();
		// Both users create a tag with the same code, but the sys list shows only its own tag, 甲.
		String mine = s.post("/sys/tag/create.do", "code", code, "name", "甲").json().getString("data");
		a.post("/sys/tag/create.do", "code", code, "name", "乙");
		String list = s.get("/sys/tag/list.do", "code", code, "count", "50", "start", "0").body;
		assertTrue(list.contains("甲"));
		assertFalse(list.contains("乙"));
		// The showName parameter appears in the tag page.
		assertTrue(a.get("/sys/tag.do", "showName", "群组").body.contains("群组"));

		// A non-owner is refused both update and delete with an owner-only message.
		assertEquals("仅有创建者可以更新", a.post("/sys/tag/update.do", "id", mine, "name", "丙").json().getString("msg"));
		assertEquals("仅有创建者可以删除", a.post("/sys/tag/delete.do", "id", mine).json().getString("msg"));
		assertTrue(s.post("/sys/tag/update.do", "id", mine, "name", "丁", "owner_id", "2").json().getBooleanValue("ok"));
		assertEquals("丁", Tag.DAO.findById(Long.valueOf(mine)).getName());

		// Merges add to the existing set: 5,6 then 6,7 gives 5,6,7. A missing tagObjIds gives
		// "参数不全", and a non-owner is refused.
		assertTrue(s.post("/sys/tag/mergeTagObj.do", "tagId", mine, "tagObjIds", "5,6").json().getBooleanValue("ok"));
		assertTrue(s.post("/sys/tag/mergeTagObj.do", "tagId", mine, "tagObjIds", "6,7").json().getBooleanValue("ok"));
		assertEquals("参数不全", s.post("/sys/tag/mergeTagObj.do", "tagId", mine).json().getString("msg"));
		assertEquals("仅有创建者可以更新", a.post("/sys/tag/mergeTagObj.do", "tagId", mine, "tagObjIds", "8").json().getString("msg"));
		long id = Long.parseLong(mine);
		assertEquals(Arrays.asList(5L, 6L, 7L), objs(id));

		assertTrue(s.post("/sys/tag/delete.do", "id", mine).json().getBooleanValue("ok"));
		// Deleting the tag also removes its sys_tag_obj rows.
		assertEquals(0L, Db.queryLong("select count(*) from sys_tag_obj where tag_id = ?", id).longValue());
	}

	@Test
	public void replaceAndMergeObjectsAndSharedTagQuery() throws Exception {
		String code = "c" + System.nanoTime();
		// The tag belongs to user 2 in org 1 and is not shared.
		Tag t = new Tag().setCode(code).setName("t").setOwnerId(2L).setOrgId(1L).setOrgName("根机构").setOrgPath("1").setShareFlag(0);
		t.save();
		// A replace discards the earlier ids, and the entries "x" and 0 are skipped, leaving 4 and
		// 5.
		Tag.replaceObjIdList(t.getId(), "3,4");
		Tag.replaceObjIdList(t.getId(), "4,x,0,5");
		assertEquals(Arrays.asList(4L, 5L), objs(t.getId()));
		// Merging adds only 6, and an empty string changes nothing.
		t.mergeObjIdList("5,6");
		t.mergeObjIdList("");
		assertEquals(Arrays.asList(4L, 5L, 6L), objs(t.getId()));
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("obj_id", "5");
		// The leading space in " 6" is tolerated, and both ids become Long.
		m.put("tag_id", " 6");
		TagObj o = new TagObj();
		o.safeSetAttrs(m);
		assertEquals(Arrays.asList(5L, 6L), Arrays.asList(o.getObjId(), o.getTagId()));

		Tag shared = new Tag().setCode(code).setName("共").setOwnerId(1L).setOrgId(1L).setOrgName("根机构").setOrgPath("1").setShareFlag(1);
		shared.save();
		new Tag().setCode(code).setName("私").setOwnerId(1L).setOrgId(1L).setOrgName("根机构").setOrgPath("1").setShareFlag(0).save();
		// 自己的标签和上级机构共享的标签，共享的名称后加机构名
		SimpleUser u = new SimpleUser(2L, "sys", "", "ADMIN");
		u.setOrgPath("1-9");
		List<Tag> l = Tag.getTagListByCodeAndUserIdWithShare(code, u);
		assertEquals(2, l.size());
		assertEquals("t", l.get(0).getName());
		assertEquals("共(根机构)", l.get(1).getName());
		// With path "9", which is outside org 1, only the user's own tag remains.
		u.setOrgPath("9");
		assertEquals(1, Tag.getTagListByCodeAndUserIdWithShare(code, u).size());
		Db.update("delete from sys_tag_obj where tag_id = ?", t.getId());
		Db.update("delete from sys_tag where code = ?", code);
	}
}
