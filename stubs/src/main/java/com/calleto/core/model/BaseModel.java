/* Stand-in for the maker's core framework (com.calleto.core): base of the models: Search queries, cache, auto-modify fields, logic remove. */
package com.calleto.core.model;

import com.calleto.core.annotation.Table;
import com.calleto.core.search.Cnd;
import com.calleto.core.search.Pager;
import com.calleto.core.search.Search;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Config;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.DbKit;
import com.jfinal.plugin.activerecord.Model;
import com.jfinal.plugin.activerecord.Page;
import com.jfinal.plugin.activerecord.TableMapping;
import com.jfinal.plugin.activerecord.cache.ICache;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseModel<M extends BaseModel<M>> extends Model<M> {

	private static final long serialVersionUID = 1L;

	public static final String KEY_CREATE_BY = "create_by";
	public static final String KEY_CREATE_AT = "create_at";
	public static final String KEY_UPDATE_BY = "update_by";
	public static final String KEY_UPDATE_AT = "update_at";
	public static final String KEY_RECORD_STATUS = "record_status";

	/** 新增时填写create_by/create_at，新增、更新时填写update_by/update_at */
	private boolean supportAutoModify = false;
	/** 删除时置record_status为1，按Search查询时只查record_status为0的记录 */
	private boolean supportLogicRemove = false;
	private boolean supportOptimisticLock = false;
	private String cacheName = null;
	private SimpleUser optUser = null;

	public abstract void safeSetAttrs(Map<String, Object> map);

	/** 标题到字段名的映射（Excel导入用） */
	public Map<String, String> getTitleMap() {
		return new HashMap<String, String>();
	}

	public Long getId() {
		return getLong(getPrimaryKey());
	}

	public M setId(Long id) {
		return set(getPrimaryKey(), id);
	}

	public String getPrimaryKey() {
		com.jfinal.plugin.activerecord.Table table = mappedTable();
		if (table != null) {
			return table.getPrimaryKey()[0];
		}
		Table ann = modelClass().getAnnotation(Table.class);
		return ann != null ? ann.id() : "id";
	}

	public String getTableName() {
		Table ann = modelClass().getAnnotation(Table.class);
		if (ann != null) {
			return ann.value();
		}
		com.jfinal.plugin.activerecord.Table table = mappedTable();
		return table != null ? table.getName() : null;
	}

	public Config getConfig() {
		return DbKit.getConfig(modelClass());
	}

	public boolean containsAttr(String attr) {
		return getAttrs().containsKey(attr);
	}

	public void setOptUser(SimpleUser optUser) {
		this.optUser = optUser;
	}

	public boolean isSupportAutoModify() {
		return supportAutoModify;
	}

	protected void setSupportAutoModify(boolean supportAutoModify) {
		this.supportAutoModify = supportAutoModify;
	}

	public boolean isSupportLogicRemove() {
		return supportLogicRemove;
	}

	protected void setSupportLogicRemove(boolean supportLogicRemove) {
		this.supportLogicRemove = supportLogicRemove;
	}

	public boolean isSupportOptimisticLock() {
		return supportOptimisticLock;
	}

	protected void setSupportOptimisticLock(boolean supportOptimisticLock) {
		this.supportOptimisticLock = supportOptimisticLock;
	}

	/** 启用缓存：findByCache使用，新增、更新、删除时清空 */
	protected void enableCache(String cacheName) {
		this.cacheName = cacheName;
	}

	public List<M> find(Search search) {
		List<Object> paras = new ArrayList<Object>();
		String sql = select(search) + sqlExceptSelect(search, paras);
		return find(sql, paras.toArray());
	}

	public M findFirst(Search search) {
		List<M> list = find(search);
		return list.isEmpty() ? null : list.get(0);
	}

	public List<M> findAll() {
		return find(new Search());
	}

	/** pageSize = count，pageNumber = start / count + 1 */
	public Page<M> paginate(Search search) {
		Pager pager = search.getPager() != null ? search.getPager() : new Pager();
		List<Object> paras = new ArrayList<Object>();
		String sqlExceptSelect = sqlExceptSelect(search, paras);
		return paginate(pager.getPageNumber(), pager.getPageSize(), select(search), sqlExceptSelect, paras.toArray());
	}

	public List<M> findByCache(String key, Search search) {
		if (cacheName == null) {
			return find(search);
		}
		// 与同一缓存中其它直接存放的值区分开
		String cacheKey = "_search_" + key;
		ICache cache = getConfig().getCache();
		List<M> list = cache.get(cacheName, cacheKey);
		if (list == null) {
			list = find(search);
			cache.put(cacheName, cacheKey, list);
		}
		return list;
	}

	/** 按条件删除（支持逻辑删除时置record_status为1），返回记录数 */
	public int delete(Search search) {
		List<Object> paras = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder();
		if (supportLogicRemove) {
			sql.append("update ").append(getTableName()).append(" set ").append(KEY_RECORD_STATUS).append(" = ?");
			paras.add(RecordStatus.DELETED.value());
		} else {
			sql.append("delete from ").append(getTableName());
		}
		appendWhere(sql, search, paras);
		int count = Db.use(getConfig().getName()).update(sql.toString(), paras.toArray());
		clearCache();
		return count;
	}

	@Override
	public boolean save() {
		if (supportAutoModify) {
			Timestamp now = new Timestamp(System.currentTimeMillis());
			if (optUser != null) {
				setIfColumn(KEY_CREATE_BY, optUser.getUsername());
				setIfColumn(KEY_UPDATE_BY, optUser.getUsername());
			}
			setIfColumn(KEY_CREATE_AT, now);
			setIfColumn(KEY_UPDATE_AT, now);
		}
		boolean ok = super.save();
		if (ok) {
			clearCache();
		}
		return ok;
	}

	@Override
	public boolean update() {
		if (supportAutoModify) {
			if (optUser != null) {
				setIfColumn(KEY_UPDATE_BY, optUser.getUsername());
			}
			setIfColumn(KEY_UPDATE_AT, new Timestamp(System.currentTimeMillis()));
		}
		boolean ok = super.update();
		if (ok) {
			clearCache();
		}
		return ok;
	}

	@Override
	public boolean delete() {
		boolean ok;
		if (supportLogicRemove) {
			set(KEY_RECORD_STATUS, RecordStatus.DELETED.value());
			ok = update();
		} else {
			ok = super.delete();
		}
		if (ok) {
			clearCache();
		}
		return ok;
	}

	private String select(Search search) {
		String fields = search.getSelectFields();
		return "select " + (StrKit.isBlank(fields) ? "*" : fields);
	}

	private String sqlExceptSelect(Search search, List<Object> paras) {
		StringBuilder sql = new StringBuilder(" from ").append(getTableName());
		appendWhere(sql, search, paras);
		String orderBy = search.getOrderBySql();
		if (!orderBy.isEmpty()) {
			sql.append(" order by ").append(orderBy);
		}
		return sql.toString();
	}

	private void appendWhere(StringBuilder sql, Search search, List<Object> paras) {
		String sep = " where ";
		for (Cnd cnd : search.getCnds()) {
			sql.append(sep);
			cnd.toSql(sql, paras);
			sep = " and ";
		}
		if (supportLogicRemove) {
			sql.append(sep).append(KEY_RECORD_STATUS).append(" = ?");
			paras.add(RecordStatus.VALID.value());
		}
	}

	private void setIfColumn(String column, Object value) {
		com.jfinal.plugin.activerecord.Table table = mappedTable();
		if (table == null || table.hasColumnLabel(column)) {
			set(column, value);
		}
	}

	private void clearCache() {
		Config config = getConfig();
		if (cacheName != null && config != null) {
			config.getCache().removeAll(cacheName);
		}
	}

	private com.jfinal.plugin.activerecord.Table mappedTable() {
		return TableMapping.me().getTable(modelClass());
	}

	@SuppressWarnings("unchecked")
	private Class<? extends Model<?>> modelClass() {
		return (Class<? extends Model<?>>) DbKit.getUsefulClass(getClass());
	}
}
