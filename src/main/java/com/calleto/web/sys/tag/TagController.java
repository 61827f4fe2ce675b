/*
 * Serves the tag CRUD actions under /sys/tag to authenticated users holding sys:tag, using the
 * hooks of BaseCrudController. Create stamps owner and org from the operating user. Update and
 * delete are refused unless that user owns the tag, and a delete also removes the tag's TagObj
 * links. Listing is narrowed to the user's own tags of one code, and mergeTagObj adds object links
 * to an owned tag.
 */
package com.calleto.web.sys.tag;

import com.jfinal.core.TypeConverter;
import com.jfinal.kit.StrKit;
import com.jfinal.log.Log;
import com.calleto.core.ajax.Ajax;
import com.calleto.core.ajax.AjaxReturn;
import com.calleto.core.annotation.MappingTo;
import com.calleto.core.model.SimpleUser;
import com.calleto.core.search.Search;
import com.calleto.web.core.controller.BaseCrudController;
import com.calleto.web.sys.tagobj.TagObj;

import java.util.ArrayList;
import java.util.List;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;

@RequiresAuthentication
@RequiresPermissions("sys:tag")
@MappingTo("/sys/tag")
public class TagController extends BaseCrudController<Tag> {
	private static final Log LOG= Log.getLog(TagController.class);
	public TagController(){
		// Turns on automatic operation logging and paged listing in the base controller.
		super.setSupportAutoAddOptlog(true);
		super.setSupportPager(true);
	}
	
	@Override
	protected AjaxReturn beforeCreate(Tag m) {
		SimpleUser user= getOptUser();
		// Owner and org fields always come from the operating user, overwriting any values sent by
		// the client.
		m.setOwnerId(user.getId());
		m.setOrgId(user.getOrgId());
		m.setOrgName(user.getOrgName());
		m.setOrgPath(user.getOrgPath());
		return super.beforeCreate(m);
	}
	
	@Override
	protected AjaxReturn beforeUpdate(Tag m) {
		SimpleUser user= getOptUser();
		// Compares the user with the owner_id held by the incoming model; on success the org
		// fields are refreshed from the current user.
		if(!user.getId().equals(m.getOwnerId())) {
			return Ajax.fail("仅有创建者可以更新");
		}
		m.setOrgId(user.getOrgId());
		m.setOrgName(user.getOrgName());
		m.setOrgPath(user.getOrgPath());
		return super.beforeUpdate(m);
	}
	

	
	@Override
	protected AjaxReturn beforeDelete(Tag m) {
		SimpleUser sUser= getOptUser();
		if(!sUser.getId().equals(m.getOwnerId())) {
			return Ajax.fail("仅有创建者可以删除");
		}
		return super.beforeDelete(m);
	}
	
	@Override
	protected void afterDelete(Tag m) {
		// Runs after the row is gone and clears every link of the deleted tag before the base
		// hook.
		TagObj.batchDeleteAll(m.getId());
		super.afterDelete(m);
	}
	
	@Override
	protected Tag getDaoModel() {
		return Tag.DAO;
	}
	
	@Override
	public void index(){
		// Defaults: code "tag", showShare false, showName "标签".
		String code= getPara("code","tag");
		boolean showShare= getParaToBoolean("showShare",false);
		String showName= getPara("showName","标签");
		setAttr("code", code);
		setAttr("showShare", showShare);
		setAttr("showName", showName);
		render("/com/calleto/web/sys/tag/tpl/index.btl");
	}
	
	@Override
	protected Search beforeList(Search search){
		SimpleUser sUser= getOptUser();
		String keyword= getPara("keyword");
		LOG.info("keyword="+keyword);
		if(StrKit.notBlank(keyword)){
			// Wrapped in % signs, so the keyword matches anywhere in the name.
			search.and("name","like","%"+keyword+"%");
		}
		String code= getPara("code","tag");
		// Lists only tags of this code that the user owns; shared tags do not appear here.
		search.and("code","=",code);
		search.and("owner_id","=",sUser.getId());
		return search;
	}
	
	/**
	 * Every piece must convert, or the whole request fails: "3,x" answers 参数错误 before any link is
	 * written. Zero is accepted here, unlike in Tag.mergeObjIdList(String).
	 */
	public void mergeTagObj(Long tagId,String tagObjIds) {
		if((tagId==null) || StrKit.isBlank(tagObjIds)) {
			this.renderAjaxFail("参数不全");
			return;
		}
		Tag tag= Tag.DAO.findById(tagId);
		// A missing tag and a tag owned by someone else get the same reply.
		if(tag==null || !getOptUser().getId().equals(tag.getOwnerId())) {
			this.renderAjaxFail("仅有创建者可以更新");
			return;
		}
		String[] tagObjIdArray= tagObjIds.split(",");
		List<Long> objIdList= new ArrayList<Long>(tagObjIdArray.length);
		for(String tagObjId:tagObjIdArray) {
			Long objId= TypeConverter.safeConvert(Long.class, tagObjId.trim());
			if(objId==null) {
				this.renderAjaxFail("参数错误");
				return;
			}
			objIdList.add(objId);
		}
		Tag.mergeObjIdList(tagId,objIdList);
		this.renderAjaxOk();
		return;
	}
	
	
}
