/*
 * Serves read-only list and detail JSON for one model type; subclasses supply the DAO model and
 * the index action. list builds a select on the DAO table and lets beforeList add conditions. It
 * then either pages the rows into a Datatable or, when paging is off or export is requested,
 * returns every match. detail selects one row by primary key. Both paths decorate models in place:
 * dictionary columns named through setAutoSetDictCodes get a label in a "<code>_value" attribute,
 * and user id columns named through setAutoSetUserIds get username and description attributes, so
 * those setters must run before list or detail.
 */
package com.calleto.web.core.controller;

import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Page;
import com.jfinal.plugin.activerecord.Record;
import com.jfinal.plugin.sqlbuilder.buidler.SelectBuilder;
import com.jfinal.plugin.sqlbuilder.sql.cnd.CndKit;
import com.jfinal.plugin.sqlbuilder.sql.pager.Pager;
import com.calleto.core.ajax.Ajax;
import com.calleto.core.kit.GenericsKit;
import com.calleto.core.map.MapBuilder;
import com.calleto.core.model.SqlBuilderBaseModel;
import com.calleto.web.core.webix.Datatable;
import com.calleto.web.sys.dict.Dict;
import com.calleto.web.sys.user.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class SqlBuilderBaseReadOnlyController<K, M extends SqlBuilderBaseModel<K, M>>
	extends
		BaseController {
	private static final String EXT_VALUE = "_value";
	protected static final MapBuilder<String, String> DICT_MAP_BUILDER = new MapBuilder<String, String>();

	/**
	 * Attribute names whose values are dictionary codes; null or empty turns dictionary labelling
	 * off.
	 */
	private String[] autoSetDictCodes = null;
	private String[] autoSetUserIds = null;
	/**
	 * When false, list skips paging and returns every matching row.
	 */
	private boolean supportPager = true;
	/**
	 * 模型类，优先取泛型参数，否则取DAO模型的类
	 */
	protected final Class<M> modelClass;
	@SuppressWarnings("unchecked")
	public SqlBuilderBaseReadOnlyController() {
		// Index 1 selects the second type parameter, M; if it cannot be resolved, the DAO model's
		// runtime class is used, so getDaoModel must already work during construction.
		Class<M> tempClass = GenericsKit.getGenericClass(getClass(), 1);
		if (tempClass != null) {
			this.modelClass = tempClass;
		} else {
			this.modelClass =  (Class<M>) getDaoModel().getClass();
		}
	}
	
	protected abstract M getDaoModel();
	
	public abstract void index();

	protected final void setAutoSetDictCodes(String[] autoSetDictCodes) {
		this.autoSetDictCodes = autoSetDictCodes;
	}
	protected final void setAutoSetUserIds(String[] autoSetUserIds) {
		this.autoSetUserIds = autoSetUserIds;
	}
	protected final boolean isSupportPager() {
		return supportPager;
	}
	protected final void setSupportPager(boolean supportPager) {
		this.supportPager = supportPager;
	}
	protected void goLogin() {
		redirect("/login.do");
	}
	/**
	 * 用于判断当前是否为获取清单数据，是否用于导出
	 * @return
	 */
	protected boolean isListForExport() {
		// An absent export parameter counts as not exporting.
		if (isParaExists("export") && getParaToBoolean("export") ) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Builds a Pager from the count and start parameters only when both parse; otherwise the
	 * default Pager applies.
	 */
	protected Pager getPager() {
		Integer count = getParaToInt("count");
		Integer start = getParaToInt("start");
		if (count != null && start != null) {
			return new Pager(count, start);
		} else {
			return new Pager();
		}
	}
	public void list() {
		SelectBuilder select = new SelectBuilder();
		select.select().from(getDaoModel().tableName());
		select = beforeList(select);
		
		if (isSupportPager() && !isListForExport()) {
			Pager pager = getPager();
			select.page(pager);
			Page<M> mPage = getDaoModel().paginate(select);
			// The decoration below mutates the models after afterList has run, so it reaches the
			// result only if that result still refers to the same model objects.
			Object result = afterList(mPage.getList());
			
			autoSetDict(mPage.getList());
			autoSetUserName(mPage.getList());
			
			// The Datatable pairs the total row count and the pager's start with the page of rows.
			Datatable dt = new Datatable(mPage.getTotalRow(), pager.getStart()
					, result);
			renderJson(dt);
		} else {
			List<M> mList = getDaoModel().find(select);
			Object result = afterList(mList);
			
			autoSetDict(mList);
			autoSetUserName(mList);
			
			renderJson(result);
		}
	}
	
	/**
	 * 准备查询条件
	 * @param select
	 * @return
	 */
	@Nonnull
	protected SelectBuilder beforeList(@Nonnull SelectBuilder select) {
		return select;
	}
	/**
	 * 返回查询结果
	 * @param mList
	 * @return
	 */
	@Nullable
	protected Object afterList(@Nullable List<M> mList) {
		return mList;
	}

	public void detail() {
		SelectBuilder select = new SelectBuilder();
		select = beforeDetail(select);
		M m = getDaoModel().findFirst(select);
		if (m == null) {
			renderAjaxNotFound();
			return;
		}
		autoSetDict(m);
		afterDetail(m);
		Object extra = createExtraData(m);
		// With prefix "f_", an attribute named id is rendered as f_id; without a prefix the model
		// is serialized as is.
		String prefix = getPara("prefix");
		if (StrKit.notBlank(prefix)) {
			Map<String, Object> map = new HashMap<String, Object>();
			for(Map.Entry<String, Object> entry : m._getAttrsEntrySet()) {
				map.put(prefix + entry.getKey(), entry.getValue());
			}
			renderJson(Ajax.ok(map).setExtra(extra));
		} else {
			renderJson(Ajax.ok(m).setExtra(extra));
		}
	}
	/**
	 * 获取扩展的数据，显示在detail方法中
	 * @param m
	 * @return
	 */
	protected  Object createExtraData(M m) {
		return null;
	}
	/**
	 * 准备查询条件
	 * @param select
	 * @return
	 */
	@Nonnull
	protected SelectBuilder beforeDetail(@Nonnull SelectBuilder select) {
		// A subclass overriding this must add its own conditions, since detail passes in an empty
		// builder.
		String idKey = getDaoModel().getPrimaryKey();
		Long idValue = getParaToLong(idKey);
		if (idValue == null) {
			idValue = 0L;//默认设为0，为了获得空的
		}
		return select.and(CndKit.kov(idKey, "=", idValue));
	}
	/**
	 * 返回查询结果
	 * @param m
	 * @return
	 */
	protected Object afterDetail(@Nullable M m) {
		return m; 
	}
	/**
	 * 自动设置字典的选项文本
	 * @param mList
	 */
	protected final void  autoSetDict(List<? extends SqlBuilderBaseModel<?, ?>> mList) {
		if (mList.isEmpty() || autoSetDictCodes == null
				|| autoSetDictCodes.length == 0) {
			return;
		}
		// Every configured dictionary is loaded and merged into one map before any row is
		// labelled, once per call rather than per row.
		Map<String, String> dictMap = new HashMap<String, String>();
		for (String code : autoSetDictCodes) {
			 dictMap.putAll(
					 DICT_MAP_BUILDER.build(
							Dict.DAO.findByDictTypeCode(code)
							, false
							, code));
		}
		
		for (SqlBuilderBaseModel<?, ?> m : mList) {
			for (String code : autoSetDictCodes) {
				if (m.containsAttr(code)) {
					String value = "全部";
					String codeValue = m.getStr(code);
					if (codeValue==null) {//null值赋值为空
						m.put(code+EXT_VALUE, "");
						continue;
					}
					//codeValue为0取全部
					if (!"0".equals(codeValue)) {
						// Example: code status with stored value 2 looks up key status2 and writes
						// the label to status_value; an unknown value gives an empty string.
						String key = code + codeValue;
						value = dictMap.get(key);
						if (value == null) {
							value = "";
						}
					}
					m.put(code+EXT_VALUE, value);
				}
			}
		}
	}
	/**
	 * 自动设置字典的选项文本,用于模型Record
	 * @param mList
	 */
	protected final void  autoSetRecordDict(List<Record> mList) {
		// Same labelling as the model-list version but for plain Records, testing the column map
		// and writing with set.
		if (mList.isEmpty() || autoSetDictCodes == null
				|| autoSetDictCodes.length == 0) {
			return;
		}
		Map<String, String> dictMap = new HashMap<String, String>();
		for (String code : autoSetDictCodes) {
			 dictMap.putAll(
					 DICT_MAP_BUILDER.build(
							Dict.DAO.findByDictTypeCode(code)
							, false
							, code));
		}
		
		for (Record m : mList) {
			Map<String, Object> columns = m.getColumns();
			for (String code : autoSetDictCodes) {
				if (columns.containsKey(code)) {
					String value = "全部"; //全部
					String codeValue = m.getStr(code);
					if (codeValue==null) {//null值赋值为空
						m.set(code+EXT_VALUE, "");
						continue;
					}
					//codeValue为0取全部
					if (!"0".equals(codeValue)) {
						String key = code + codeValue;
						value = dictMap.get(key);
						if (value == null) {
							value = "";
						}
					}
					m.set(code+EXT_VALUE, value);
				}
			}
		}
	}
	/**
	 * 自动设置字典的选项文本
	 * @param m
	 */
	protected final void  autoSetDict(SqlBuilderBaseModel<?, ?> m) {
		if (m == null || autoSetDictCodes == null
				|| autoSetDictCodes.length == 0) {
			return;
		}
		Map<String, String> dictMap = new HashMap<String, String>();
		for (String code : autoSetDictCodes) {
			 dictMap.putAll(
					 DICT_MAP_BUILDER.build(
							Dict.DAO.findByDictTypeCode(code)
							, false
							, code));
		}
		// Unlike the list versions, 0 gets no special label here, and a null value forms the key
		// code + "null", so the label is empty unless the dictionary holds that key.
		for (String code : autoSetDictCodes) {
			if (m.containsAttr(code)) {
				String key = code + m.getStr(code);
				String value = dictMap.get(key);
				if (value == null) {
					value = "";
				}
				m.put(code+EXT_VALUE, value);
			}
		}
	}

	/**
	 * 自动设置UserId对应的用户名称
	 * @param mList
	 */
	protected final void  autoSetUserName(List<? extends SqlBuilderBaseModel<?, ?>> mList) {
		if (mList.isEmpty() || autoSetUserIds == null
				|| autoSetUserIds.length == 0) {
			return;		}
		Map<String, String> dictMap = new HashMap<String, String>();
		if (autoSetDictCodes != null) {
			for (String code : autoSetDictCodes) {
				 dictMap.putAll(
						 DICT_MAP_BUILDER.build(
								Dict.DAO.findByDictTypeCode(code)
								, false
								, code));
			}
		}
		// Each model goes through the single-model overload, which does one user lookup per
		// configured column per row.
		for (SqlBuilderBaseModel<?, ?> m : mList) {
			autoSetUserName(m);
		}
	}
	/**
	 * 自动设置UserId对应的用户名称
	 * @param m
	 */
	protected final void  autoSetUserName(SqlBuilderBaseModel<?, ?> m) {
		if (m == null || autoSetUserIds == null
				|| autoSetUserIds.length == 0) {
			return;		}
		
		for (String userIdKey : autoSetUserIds) {
			if (m.containsAttr(userIdKey)) {
				Long userId = m.getLong(userIdKey);
				User user = User.DAO.findById(userId);
				// A missing user still writes both attributes as empty strings, so the keys are
				// present either way.
				if (user != null) {
					m.put(userIdKey+"_username", user.getStr("username"));
					m.put(userIdKey+"_desc", user.getStr("description"));
				} else {
					m.put(userIdKey+"_username", "");
					m.put(userIdKey+"_desc", "");
				}
			}
		}
	}

}
