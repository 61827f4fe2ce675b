/*
 * Stores tags (rows of sys_tag) and the links between a tag and object ids, which are kept as
 * TagObj rows. The static helpers read a tag's linked ids through getObjIdList, then either
 * replace the link set (creating and deleting rows) or merge into it (creating only). The same
 * model renders itself as a combo entry or a flat tree node. It also lists the tags a user owns,
 * alone or together with tags shared by the user's parent orgs.
 */
package com.calleto.web.sys.tag;

import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.sqlbuilder.buidler.SelectBuilder;
import com.calleto.core.annotation.Table;
import com.calleto.core.model.SimpleUser;
import com.calleto.core.optlog.Optlogable;
import com.calleto.core.search.Search;
import com.calleto.core.search.Sort;
import com.calleto.web.core.ui.combo.Combo;
import com.calleto.web.core.ui.combo.Comboable;
import com.calleto.web.core.ui.tree.TreeNode;
import com.calleto.web.core.ui.tree.Treeable;
import com.calleto.web.sys.tagobj.TagObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Table(value="sys_tag",id="id")
public class Tag extends TagBase<Tag> implements Optlogable,Treeable,Comboable {
	private static final long serialVersionUID = 8179707902911323595L;
	/**
	 * The column definitions used to build the SQL in getTagListByCodeAndUserIdWithShare.
	 */
	private static final TagTable TAG = TagTable.me();

	/**
	 * The query entry point for the static finders here and for TagController.
	 */
	public static final Tag DAO=new Tag();

	{
		// An instance initializer, so these settings apply to every Tag, DAO included, whichever
		// constructor runs.
		super.setSupportAutoModify(true);
		super.setSupportLogicRemove(false);
		super.setSupportOptimisticLock(false);
	}

	@Override
	public String getTableName() {
		return "sys_tag";
	}

	@Override
	public String getModelOptlogStr() {
		// A leading space, then the name in brackets; for example, name VIP gives "
		// 标签／群组／分组【VIP】".
		return new StringBuilder(" 标签／群组／分组【").append(getName()).append("】").toString();
	}

	/**
	 * Uses this row's id, so the id must already be set.
	 */
	public List<Long> getObjIdList(){
		return getObjIdList(getId());
	}

	/**
	 * Loads every TagObj row whose tag_id matches and returns their obj ids in query order; with
	 * no links it returns an empty list.
	 */
	public static List<Long> getObjIdList(Long tagId){
		Search search= new Search("tag_id","=",tagId);
		List<TagObj> tagObjList= TagObj.DAO.find(search);
		List<Long> retList= new ArrayList<Long>();
		for(TagObj obj:tagObjList){
			retList.add(obj.getObjId());
		}
		return retList;
	}

	/**
	 * Blank, non-numeric and zero pieces are skipped, so "3,,x,0,5" becomes [3,5]. If nothing
	 * survives, the method returns before touching existing links, so a blank string can never
	 * clear a tag.
	 */
	public static void replaceObjIdList(Long tagId,String objIds) {
		if(StrKit.isBlank(objIds)){
			return;
		}
		List<Long> objIdList= new ArrayList<Long>();
		for(String objIdStr:objIds.split(",")) {
			if(StrKit.notBlank(objIdStr)){
				try{
					long objId= Long.parseLong(objIdStr);
					if(objId!=0) {
						objIdList.add(objId);
					}
				}catch(Exception e) {
					//不添加
				}
			}
		}
		if(objIdList.isEmpty()) {
			return;
		}
		replaceObjIdList(tagId,objIdList);;
	}
	
	public static void replaceObjIdList(Long tagId,List<Long> objIdList) {
		replaceObjIdList(tagId,objIdList.toArray(new Long[]{}));
	}
	
	/**
	 * Makes the stored links match objIdArray; when the tag has no links yet, every id is created
	 * without diffing.
	 */
	public static void replaceObjIdList(Long tagId,Long[] objIdArray) {
		List<Long> oldObjIdList= getObjIdList(tagId);
		if(oldObjIdList.isEmpty()) {
			TagObj.batchCreate(tagId, objIdArray);
			return;
		}
		// Used as a set of the currently linked ids.
		Map<Long,Boolean> oldObjIdMap= new HashMap<Long,Boolean>();
		for(Long objId:oldObjIdList) {
			oldObjIdMap.put(objId,Boolean.TRUE);
		}
		List<Long> needAddIdList= new ArrayList<Long>();
		for(Long objId:objIdArray) {
			if(oldObjIdMap.containsKey(objId)) {
				
			}else {
				needAddIdList.add(objId);
			}
			// Every incoming id is removed whether it was found or not, so the map ends up holding
			// only old ids missing from the new array, and those get deleted. Example: old
			// [1,2,3], new [2,4] creates [4] and deletes {1,3}.
			oldObjIdMap.remove(objId);
		}
		TagObj.batchCreate(tagId, needAddIdList);
		TagObj.batchDelete(tagId, oldObjIdMap.keySet());
	}
	
	public void mergeObjIdList(List<Long> objIdList) {
		mergeObjIdList(getId(),objIdList);
	}
	
	public void mergeObjIdList(Long... objIdArray) {
		mergeObjIdList(getId(),objIdArray);
	}
	
	public void mergeObjIdList(String objIds){
		mergeObjIdList(getId(), objIds);
	}
	
	/**
	 * Parses the string as the replace form does; "7, 0,abc" keeps only [7] before merging.
	 */
	public static void mergeObjIdList(Long tagId,String objIds) {
		if(StrKit.isBlank(objIds)) {
			return;
		}
		List<Long> objIdList= new ArrayList<Long>();
		for(String objIdStr:objIds.split(",")) {
			if(StrKit.notBlank(objIdStr)){
				try{
					long objId= Long.parseLong(objIdStr);
					if(objId!=0) {
						objIdList.add(objId);
					}
				}catch(Exception e) {
					//不添加
				}
			}
		}
		if(objIdList.isEmpty()) {
			return;
		}
		mergeObjIdList(tagId,objIdList);;
	}
	
	public static void mergeObjIdList(Long tagId,List<Long> objIdList) {
		mergeObjIdList(tagId,objIdList.toArray(new Long[] {}));
	}
	/**
	 * Only adds links and never deletes any; old [1,2] merged with [2,3] creates just [3].
	 */
	public static void mergeObjIdList(Long tagId,Long[] objIdArray) {
		List<Long> oldObjIdList= getObjIdList(tagId);
		if(oldObjIdList.isEmpty()) {
			TagObj.batchCreate(tagId, objIdArray);
			return;
		}
		Map<Long,Boolean> oldObjIdMap= new HashMap<Long,Boolean>();
		for(Long objId:oldObjIdList) {
			oldObjIdMap.put(objId, Boolean.TRUE);
		}		
		List<Long> needAddIdList= new ArrayList<Long>();
		for(Long objId:objIdArray) {
			if(oldObjIdMap.containsKey(objId)) {
				
			}else {
				needAddIdList.add(objId);
			}
		}
		TagObj.batchCreate(tagId, needAddIdList);
	}
	
	@Override
	public Combo toCombo(boolean valueWithId) {
		// The value is the id as a string and the label is the name; valueWithId is not consulted.
		return new Combo(getId().toString(),getName());
	}

	@Override
	public TreeNode toTreeNode(boolean idWithPrefix) {
		TreeNode node = new TreeNode();
		// Code "tag" and id 12 give "tag:12", with parent "tag:0", so all tags of one code share a
		// single parent id. idWithPrefix is not consulted.
		node.setId(getCode()+":"+getId().toString());
		node.setValue(getName());
		node.setParentId(getCode()+":0");
		node.setOpen(true);
		node.addAttr("name", getName());
		node.addAttr("owner_id", getOwnerId());
		node.addAttr("code", getCode());
		// show_order carries the id, so ordering by it follows id order.
		node.addAttr("show_order", getId());
		node.addAttr("parent_id", getCode()+":0");
		node.addAttr("type", getCode());
		node.addAttr("typeName",getCode());
		// The pinyin initials of the name, followed by the name itself.
		node.addAttr("short_pinyin", PinyinHelper.getShortPinyin(getName())+getName());
		return node;
	}

	@Override
	public <T extends Treeable> List<T> getChildren() {
		// Returns null rather than an empty list, so callers must check for null.
		return null;
	}



	/**
	 * Despite the name, ownerId is matched against owner_id; results are sorted by ascending id.
	 */
	public static List<Tag> getTagListByCodeAndUserId(
			String code, Long ownerId) {
		Search search= new Search();
		search.and("code","=",code);
		search.and("owner_id","=",ownerId);
		search.sort(Sort.asc("id"));
		return DAO.find(search);
	}
	
	public static List<Tag> getTagListByCodeAndUserIdWithShare(String code,SimpleUser user){
		//自己的标签，或上级机构共享的标签
		SelectBuilder sql = new SelectBuilder();
		// The user's parent org id list feeds the IN test; rows are sorted by org_path, then id.
		sql.select().from(TAG).where(TAG.CODE.eq(code)).or(
				TAG.OWNER_ID.eq(user.getId())
				, TAG.SHARE_FLAG.eq(1).and(TAG.ORG_ID.in(user.getParentOrgIdList()))
				).orderBy(TAG.ORG_PATH, TAG.ID);
		List<Tag> tagList= DAO.find(sql.getSql(),sql.getParams());
		for(Tag tag:tagList) {
			// A shared tag owned by someone else gets its org appended in memory only: "VIP" from
			// org East reads "VIP(East)". Nothing is saved.
			if(tag.getShareFlag()==1 && !user.getId().equals(tag.getOwnerId())) {
				tag.setName(tag.getName()+"("+tag.getOrgName()+")");
			}
		}
		return tagList;
	}
}
