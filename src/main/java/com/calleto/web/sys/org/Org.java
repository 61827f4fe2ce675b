/*
 * Organization tree node whose path column lists its ancestry as hyphen-joined ids, e.g. "1-5-12"
 * for org 12 under org 5 under org 1. Subtree queries, parent-id lists and user checks all work
 * from this path. toTreeNode flattens one record into a TreeNode, and getModelOptlogStr labels the
 * record in operation logs using the configurable display name.
 */
package com.calleto.web.sys.org;

import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.jfinal.kit.StrKit;
import com.calleto.core.annotation.Table;
import com.calleto.core.kit.ArrayKit;
import com.calleto.core.model.RecordStatus;
import com.calleto.core.optlog.Optlogable;
import com.calleto.core.search.Cnd;
import com.calleto.core.search.Search;
import com.calleto.core.search.Sort;
import com.calleto.web.core.kit.SettingKit;
import com.calleto.web.core.ui.tree.TreeNode;
import com.calleto.web.sys.user.User;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

@Table(value = "sys_org", id = "id")
@SuppressWarnings("serial")
public class Org  extends OrgBase<Org> implements Optlogable {
	/**
	 * @Fields serialVersionUID : UID
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Values of the readonly column. OrgController refuses update and delete when the column
	 * equals READONLY_ON.
	 */
	public static final String READONLY_ON = "1";
	public static final String READONLY_OFF = "0";
	
	// 当前机构的操作日志动态显示名称
	private final String orgShowName = SettingKit.get("org_show_name", "组织机构");
	public static final Org DAO = new Org();
	
	public Org() {
		setSupportAutoModify(true);
		setSupportLogicRemove(false);
		setSupportOptimisticLock(false);
	}
	
	public String getTableName() {
		return "sys_org";
	}
	/** 
	 * @see com.calleto.core.optlog.Optlogable#getModelOptlogStr()
	 */
	@Override
	public String getModelOptlogStr() {
		// For example, display name "组织机构" and name "Sales" give "组织机构【Sales】".
		return new StringBuilder(String.valueOf(orgShowName)).append("【").append(this.getName()).append("】").toString();
	}

	
	/** 
	 * @Title: findOrgByPath 
	 * @param path
	 * @return 
	 */
	public static Org findOrgByPath(String path) {
		// Matches the full path string exactly and returns the first row or null.
		Search search=new Search(KEY_PATH, "=", path);
		
		return DAO.findFirst(search);
	}

	/**
	 * 
	 * toTreeNode:( 转为树节点).
	 *
	 * @return
	 */
	@Override
	public TreeNode toTreeNode(boolean idWithPrefix){
		TreeNode node=new TreeNode();
		// With the prefix, ids read "org:12" and parents read "org:5". Both branches call toString
		// on the parent id, so the parent id must be non-null.
		if(idWithPrefix){
			node.setId(new StringBuilder("org:").append(this.getId().toString()).toString());
		}else{
			node.setId(this.getId().toString());
		}
		node.setValue(this.getName());
		if(idWithPrefix){
			node.setParentId(new StringBuilder("org:").append(this.getParentId().toString()).toString());
		}else{
			node.setParentId(this.getParentId().toString());
		}
		node.setOpen(true);
		node.addAttr(KEY_READONLY, this.getReadonly());
		node.addAttr(KEY_NAME, this.getName());
		node.addAttr(KEY_SHOW_ORDER, this.getShowOrder());
		if(idWithPrefix){
			node.addAttr(KEY_PARENT_ID, new StringBuilder("org:").append(this.getParentId()).toString());
		}else{
			node.addAttr(KEY_PARENT_ID, new StringBuilder("").append(this.getParentId()).toString());
		}
		node.addAttr(KEY_PATH, this.getPath());
		node.addAttr("org_path", this.getPath());
		node.addAttr("type", "org");
		node.addAttr("code", this.get(KEY_CODE));
		node.addAttr("typeName", orgShowName);
		// Holds the name's pinyin initials from PinyinHelper followed by the name itself.
		node.addAttr("short_pinyin", new StringBuilder(String.valueOf(PinyinHelper.getShortPinyin(this.getName()))).append(this.getName()).toString());
		return node;
	}
	
	/**
	 * 
	 * hasUsers:( 当前机构下是否存在用户).
	 *
	 * @return
	 */
	public boolean hasUsers(){
		String path=this.getPath();
		// The matching rule lives in User.DAO.findByOrgPath. This method only reports whether the
		// list it returns is non-empty.
		List<User> users=User.DAO.findByOrgPath(path);
		return !ArrayKit.isEmpty(users);
	}
	
	/**
	 * 
	 * findUsersOfOrg:( 查找当前机构下的所有用户).
	 * @return
	 */
	public List<User> findUsersOfOrg(){
		Search search=new Search();
		// Matches org_id exactly and keeps only valid records, so users of child orgs are not
		// included.
		search.and(Cnd.kov("org_id", "=", this.getId()));
		search.and(Cnd.kov("record_status", "=", RecordStatus.VALID.value()));
		return User.DAO.find(search);
	}
	
	/**
	 * 
	 * getAllChildren:( 获取当前机构下所有子机构).
	 *
	 * @return 
	 */
	@Nonnull
	public List<Org> getAllChildren(){
		// The trailing hyphen in the pattern matters: for path "1-5", "1-5-%" matches "1-5-12" but
		// not "1-55" or the org itself. Sorting by path puts each parent before its descendants.
		Search search=new Search(OrgBase.KEY_PATH,"like",new StringBuilder(String.valueOf(this.getPath())).append("-%").toString());
		search.sort(Sort.asc(OrgBase.KEY_PATH));
		return Org.DAO.find(search);
	}
	
	/** 
	 * getParentOrgIdList:(获取组织机构的父级机构id列表). <br/> 
	 *  
	 */  
	public final List<Long> getParentOrgIdList() {
		List<Long> orgIdList = new ArrayList<>();
		String path=this.getPath();
		// The org's own id comes last, e.g. "1-5-12" yields [1, 5, 12]. A blank path gives an
		// empty list, and a non-numeric segment makes Long.parseLong throw NumberFormatException.
		if(StrKit.notBlank(path)){
			String[] orgIds=path.split("-");
			for (String strOrgId : orgIds) {
				orgIdList.add(Long.parseLong(strOrgId));
			}
			return orgIdList;
		}
		return orgIdList;
	}
}
