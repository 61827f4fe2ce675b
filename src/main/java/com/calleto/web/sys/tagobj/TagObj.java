/*
 * Links one tag id to many object ids as rows of sys_tag_obj, one row per pair. Links are created
 * one instance and one save per object id. They are removed by building a Search on tag_id,
 * optionally narrowed by obj_id, and passing it to the shared DAO.
 */
package com.calleto.web.sys.tagobj;

import com.calleto.core.annotation.Table;
import com.calleto.core.search.Cnd;
import com.calleto.core.search.Search;

import java.util.Collection;

/**
 * Sys_tagobj
 */
@Table(value=TagObjTable.TABLE_NAME,id="id")
public class TagObj extends TagObjBase<TagObj> {

	private static final long serialVersionUID = -7095822487454325496L;
	/**
	 * Shared instance used only as the entry point for delete queries; batch creation builds new
	 * instances instead of reusing it.
	 */
	public static final TagObj DAO = new TagObj();
	public TagObj(){
		this.setSupportAutoModify(false);
		this.setSupportLogicRemove(false);
		this.setSupportOptimisticLock(false);
	}
	
	public String getTableName(){
		return TagObjTable.TABLE_NAME;
	}
	
	/**
	 * Issues one save per id, so n ids cost n inserts; duplicates in the collection are saved
	 * again, and a null collection fails at the loop.
	 */
	public static void batchCreate(Long tagId, Collection<Long> objIdList){
		
		for(Long objId : objIdList){
			TagObj to = new TagObj();
			to.setObjId(objId);
			to.setTagId(tagId);
			to.save();
		}
	}
	
	/**
	 * Same per-id save as the collection overload, for callers holding an array.
	 */
	public static void batchCreate(Long tagId, Long[] objIdArray){
		
		for(Long objId : objIdArray){
			TagObj to = new TagObj();
			to.setObjId(objId);
			to.setTagId(tagId);
			to.save();
		}
	}
	
	public static void batchDelete(Long tagId, Collection<Long> objIdList){
		// Null or empty input returns before any query is built, so no delete is issued at all.
		if(objIdList == null || objIdList.isEmpty()){
			return;
		}
		
		Search search = new Search(KEY_TAG_ID, "=", tagId);
		search.and(Cnd.in(KEY_OBJ_ID, objIdList));
		
		DAO.delete(search);
	}
	
	/**
	 * Both conditions are ANDed, so only the pair (tagId, objId) is targeted and other objects
	 * under the tag stay.
	 */
	public static void delete(Long tagId, Long objId){
		Search search = new Search(KEY_TAG_ID, "=", tagId);
		search.and(KEY_OBJ_ID, "=", objId);
		
		DAO.delete(search);
	}
	
	/**
	 * Matches on tag_id alone, so every object linked to this tag is removed.
	 */
	public static void batchDeleteAll(Long tagId){
		Search search = new Search(KEY_TAG_ID, "=", tagId);
		DAO.delete(search);
	}
}
