/*
 * Base for controllers that only read one model type: list() and detail() build a Search, let
 * subclass hooks adjust it, query through the DAO model from getDaoModel(), then render JSON.
 * list() pages by the count and start parameters unless paging is turned off or an export is
 * requested; in those cases it returns every match. Before rendering, attributes named by the
 * configured dictionary codes and user-id keys gain extra display fields looked up from the Dict
 * and User tables. Subclasses set those keys and the paging switch through the protected setters.
 */
package com.calleto.web.core.controller;

import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Page;
import com.jfinal.plugin.activerecord.Record;
import com.calleto.core.ajax.Ajax;
import com.calleto.core.kit.GenericsKit;
import com.calleto.core.map.MapBuilder;
import com.calleto.core.model.BaseModel;
import com.calleto.core.search.Pager;
import com.calleto.core.search.Search;
import com.calleto.web.core.webix.Datatable;
import com.calleto.web.sys.dict.Dict;
import com.calleto.web.sys.user.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class BaseReadOnlyController<M extends BaseModel<M>> extends BaseController {
	/**
	 * Suffix added to a dictionary code to name the attribute holding its display text, e.g.
	 * status becomes status_value.
	 */
	private final static String EXT_VALUE = "_value";
	protected final static MapBuilder<String, String> DICT_MAP_BUILDER = new MapBuilder<String, String>();
	/**
	 * Attribute names whose values are dictionary codes; null or an empty array turns dictionary
	 * filling off.
	 */
	private String[] autoSetDictCodes = null;
	/**
	 * Attribute names holding user ids; each present one gets _username and _desc companion fields
	 * when filled.
	 */
	private String[] autoSetUserIds = null;
	private boolean supportPager = true;
	protected final Class<M> modelClass;

	@SuppressWarnings("unchecked")
	public BaseReadOnlyController() {
		// The model class comes from the generic type argument; when that yields null, the runtime
		// class of the DAO model is used instead.
		Class<M> tempClass = GenericsKit.getGenericClass(getClass());
		if (tempClass == null) {
			tempClass = (Class<M>) getDaoModel().getClass();
		}
		this.modelClass = tempClass;
	}

	protected abstract M getDaoModel();

	protected Pager getPager() {
		// Paging applies only when both count and start are present; with either missing the
		// default Pager is used.
		Integer count = getParaToInt("count");
		Integer start = getParaToInt("start");
		if (count != null && start != null) {
			return new Pager(count, start);
		} else {
			return new Pager();
		}
	}

	public abstract void index();

	protected final void setAutoSetDictCodes(String[] dictCodes) {
		this.autoSetDictCodes = dictCodes;
	}

	protected final void setAutoSetUserIds(String[] userIds) {
		this.autoSetUserIds = userIds;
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
	 * 是否为导出请求
	 */
	protected boolean isListForExport() {
		// True only if the export parameter exists and parses as true, which makes list() skip
		// paging and return every matching row.
		if(isParaExists("export") && getParaToBoolean("export", false)) {
			return true;
		}
		return false;
	}

	/**
	 * 列表查询，查询条件可复写beforeList，通过
	 * search.and("key","op","value")传递
	 */
	public void list() {
		Search search = new Search();
		search = beforeList(search);
		
		if (isSupportPager() && !isListForExport()) {
			Pager pager = getPager();
			search.setPager(pager);
			Page<M> mPage = getDaoModel().paginate(search);

			// afterList runs before the dictionary and user fields are added, so an override does
			// not see them yet; the models are changed in place, so those fields still appear in
			// the output when the result holds the same models.
			Object result = afterList(mPage.getList());
			autoSetDict(mPage.getList());
			autoSetUserName(mPage.getList());

			// The table response carries the total row count and the requested start offset
			// alongside the result.
			Datatable dt = new Datatable(mPage.getTotalRow(), pager.getStart(),result);
			renderJson(dt);
		} else {
			// Without paging the whole match list is loaded in one query.
			List<M> mList = getDaoModel().find(search);
			Object result = afterList(mList);
			autoSetDict(mList);
			autoSetUserName(mList);
			renderJson(result);
		}
	}

	@Nonnull
	protected Search beforeList(@Nonnull Search search) {
		return search;
	}

	@Nullable
	protected Object afterList(@Nullable List<M> mList) {
		return mList;
	}

	/**
	 * 详细数据查询，默认查询的是ID 主键的方式进行的查询，可以复写beforeDetail 对查询条件进行修改
	 */
	public void detail() {
		Search search = new Search();
		search = beforeDetail(search);
		M m = getDaoModel().findFirst(search);
		if (m == null) {
			renderAjaxNotFound();
		} else {
			// Dictionary text is filled before afterDetail runs, so that hook can read the _value
			// fields.
			autoSetDict(m);
			afterDetail(m);
			Object extra = createExtraData(m);
			// 自定义的前缀
			String prefix = getPara("prefix");
			if (StrKit.notBlank(prefix)) {
				Map<String, Object> map = new HashMap<String, Object>();
				// Each attribute name gets the prefix, e.g. prefix a_ turns name into a_name, and
				// this renamed map is sent instead of the model.
				for (Map.Entry<String, Object> entry : m._getAttrsEntrySet()) {
					map.put(prefix + entry.getKey(), entry.getValue());
				}
				renderJson(Ajax.ok(map).setExtra(extra));
			} else {
				renderJson(Ajax.ok(m).setExtra(extra));
			}
		}
	}
	
	/**
	 * 子类可以复写额外的数据，统一放到extra，方便于前台处理
	 * @param m
	 * @return
	 */
	protected Object createExtraData(M m) {
		return null;
	}

	/**
	 * @param search
	 * @return Search 默认是根据primaryKey来查询的，如果需要检索多个条件就要复写他
	 */
	@Nonnull
	protected Search beforeDetail(@Nonnull Search search) {
		String idKey = getDaoModel().getPrimaryKey();
		Long idValue = getParaToLong(idKey);
		// A missing id is replaced by 0, so the query still carries a condition on the primary
		// key.
		if(idValue == null) {
			idValue = 0L;
		}
		return search.and(idKey, "=", idValue);
	}

	protected Object afterDetail(@Nullable M m) {
		return m;
	}

	/**
	 * 根据字典CODE集合查询字典，按各字段的值取出字典值，存入加上_value后缀的字段中
	 * 
	 * @param mList
	 */
	protected final void autoSetDict(List<? extends BaseModel<?>> mList) {
		if (mList.isEmpty() || autoSetDictCodes == null || autoSetDictCodes.length == 0) {
			return;
		}

		// Dictionaries for all configured codes are loaded once per call and merged into one map,
		// so the row loop below needs no further queries.
		Map<String, String> dictMap = new HashMap<String, String>();
		for (String code : autoSetDictCodes) {
			dictMap.putAll(DICT_MAP_BUILDER.build(Dict.DAO.findByDictTypeCode(code), false, code));
		}

		for (BaseModel<?> m : mList) {
			for (String code : autoSetDictCodes) {
				if (m.containsAttr(code)) {
					// A stored value of 0 is shown as 全部 instead of being looked up.
					String value = "全部";
					String codeValue = m.getStr(code);
					// A null value gets an empty _value field and skips the lookup.
					if(codeValue == null) {
						m.put(code + EXT_VALUE, "");
						continue;
					}
					if (!"0".equals(codeValue)) {
						// The lookup key is the code followed by the stored value, e.g. code sex
						// with value 1 gives sex1; a key not in the map yields an empty string.
						String key = code + codeValue;
						value = dictMap.get(key);
						if (value == null) {
							value = "";
						}
					}
					m.put(code + EXT_VALUE, value);
				}
			}
		}
	}
	
	
	/**
	 * 同autoSetDict，作用于Record列表
	 * @param mList
	 */
	protected final void autoSetRecordDict(List<Record> mList) {
		if (mList.isEmpty() || autoSetDictCodes == null || autoSetDictCodes.length == 0) {
			return;
		}

		Map<String, String> dictMap = new HashMap<String, String>();
		for (String code : autoSetDictCodes) {
			dictMap.putAll(DICT_MAP_BUILDER.build(Dict.DAO.findByDictTypeCode(code), false, code));
		}

		for (Record m : mList) {
			// Same rules as the model version, but presence is checked on the record's column map
			// and results are written with set.
			Map<String, Object> columns = m.getColumns();
			for (String code : autoSetDictCodes) {
				if (columns.containsKey(code)) {
					String value = "全部";
					String codeValue = m.getStr(code);
					if(codeValue == null) {
						m.set(code + EXT_VALUE, "");
						continue;
					}
					if (!"0".equals(codeValue)) {
						String key = code + codeValue;
						value = dictMap.get(key);
						if (value == null) {
							value = "";
						}
					}
					m.set(code + EXT_VALUE, value);
				}
			}
		}
	}

	protected final void autoSetDict(BaseModel<?> m) {
		if (m == null || autoSetDictCodes == null || autoSetDictCodes.length == 0) {
			return;
		}

		Map<String, String> dictMap = new HashMap<String, String>();
		for (String code : autoSetDictCodes) {
			dictMap.putAll(DICT_MAP_BUILDER.build(Dict.DAO.findByDictTypeCode(code), false, code));
		}

		for (String code : autoSetDictCodes) {
			if (m.containsAttr(code)) {
				String codeValue = m.getStr(code);
				String key = code + codeValue;
				// Gives the same results as the list version: 0 maps to 全部, while a null value or
				// an unknown key ends as an empty string.
				String value = "0".equals(codeValue) ? "全部" : dictMap.get(key);
				if (value == null || codeValue == null) {
					value = "";
				}
				m.put(code + EXT_VALUE, value);
			}
		}
	}

	protected final void autoSetUserName(List<? extends BaseModel<?>> mList) {
		if (mList.isEmpty() || autoSetUserIds == null || autoSetUserIds.length == 0) {
			return;
		}

		for (BaseModel<?> m : mList) {
			autoSetUserName(m);
		}
	}

	protected final void autoSetUserName(BaseModel<?> m) {
		if (m == null || autoSetUserIds == null || autoSetUserIds.length == 0) {
			return;
		}
		for (String userIdKey : autoSetUserIds) {
			if (m.containsAttr(userIdKey)) {
				Long userId = m.getLong(userIdKey);
				// One User lookup runs per model and per configured key, with nothing cached
				// across rows.
				User user = User.DAO.findById(userId);
				if (user != null) {
					m.put(userIdKey + "_username", user.getStr("username"));
					m.put(userIdKey + "_desc", user.getStr("description"));
				} else {
					// An unmatched id still gets both fields, as empty strings, so every row has
					// the same shape.
					m.put(userIdKey + "_username", "");
					m.put(userIdKey + "_desc", "");
				}
			}
		}
	}
}
