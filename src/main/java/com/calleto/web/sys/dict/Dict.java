/*
 * Active-record model for sys_dict rows, grouped by dict_type_code and linked into trees by
 * parent_id. Lookups by key or by value, combo JSON and tree JSON use a cache-aside pattern on the
 * CACHE_DICT region. Each reads the cache first, queries through a Search or the shared DAO on a
 * miss, and then stores the result under a key derived from its arguments. Rows also convert into
 * tree nodes, combo entries and key/value pairs, sort by show_order, and are equal when both id
 * and key match.
 */
package com.calleto.web.sys.dict;

import com.alibaba.fastjson.JSONArray;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.cache.ICache;
import com.calleto.core.annotation.Table;
import com.calleto.core.map.KeyValuePair;
import com.calleto.core.map.MapBuilder;
import com.calleto.core.map.Mapable;
import com.calleto.core.optlog.Optlogable;
import com.calleto.core.search.Cnd;
import com.calleto.core.search.Search;
import com.calleto.core.search.Sort;
import com.calleto.web.core.ui.combo.Combo;
import com.calleto.web.core.ui.combo.ComboBuilder;
import com.calleto.web.core.ui.combo.Comboable;
import com.calleto.web.core.ui.tree.TreeBuilder;
import com.calleto.web.core.ui.tree.TreeNode;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * 
 * 用于存储字典数据，表格就是一棵树
 * 支持缓存，去掉了时间戳，去掉了乐观锁
 *
 */
@Table(value = "sys_dict", id = "id")
public class Dict extends DictBase<Dict> implements Comboable,Mapable<String,String>,Optlogable{

	private static final long serialVersionUID = -2906879436889331240L;
	
	/**
	 * Cache region name, used by enableCache in the constructor and by the direct ICache reads and
	 * writes below.
	 */
	private static final String CACHE_DICT = "_sys_dict_"; 
	
	/**
	 * Shared instance for queries; the static helpers and the combo and tree builders go through
	 * it.
	 */
	public final static Dict DAO = new Dict();

	/**
	 * Every instance, DAO included, switches off the three support flags and enables caching on
	 * CACHE_DICT.
	 */
	public Dict(){
		setSupportAutoModify(false);
		setSupportLogicRemove(false);
		setSupportOptimisticLock(false);
		enableCache(CACHE_DICT);
	}

    @Override
	public String getTableName() {
		return "sys_dict";
	}
    
    @Nonnull
    public List<Dict> findByDictTypeCode(String dictTypeCode){
    	// Rows of one type sorted ascending by show_order, fetched through findByCache with the
    	// type code as key.
    	Search search = new Search(DictBase.KEY_DICT_TYPE_CODE,"=",dictTypeCode).sort(Sort.asc("show_order"));   	
    	return findByCache(dictTypeCode, search);
    }
    
    
	/**
	 * 通过字典类型编号以及key，获取字典值。
	 * 
	 * @param dictTypeCode
	 *            字典类型编号
	 * @param key
	 *            键
	 * @return 键所对应的值
	 */
    @CheckForNull
    public String getDictValueByTypeCodeAndKey(String dictTypeCode,String key){

    	// Gives a cache key such as sex_key_1 for type sex and key 1; the _key_ infix keeps it
    	// apart from the reverse lookup's _value_ keys.
    	String cacheKey =  dictTypeCode + "_key_" + key;
        ICache cache = getConfig().getCache();
        String value = cache.get(CACHE_DICT,cacheKey);
    	if (value != null){
    		return value;
    	}
    	
	 	Search search = new Search(DictBase.KEY_DICT_TYPE_CODE,"=",dictTypeCode);
	 	search.and(DictBase.KEY_KEY,"=",key);

	 	Dict dict = this.findFirst(search);
	 	
	 	// A miss in both cache and table returns null without caching anything, so each later call
	 	// for an absent key queries the table again.
	 	if (dict == null){
	 		return null;
	 	}
	 	
	 	value = dict.getStr(DictBase.KEY_VALUE);
	 	
		cache.put(CACHE_DICT, cacheKey, value);
	 	
	 	return value; 	
    }

	/**
	 * 通过字典类型编号以及value，获取字典key。
	 * 
	 * @param dictTypeCode
	 *            字典类型编号
	 * @param value
	 *            值
	 * @return 值所对应的键
	 */
	@CheckForNull
	public String getDictKeyByTypeCodeAndValue(String dictTypeCode,String value){
	 
		// Mirror of the key-to-value lookup with the two columns swapped; absent values are
		// likewise not cached.
		String cacheKey =  dictTypeCode + "_value_" + value;
        ICache cache = getConfig().getCache();
        String key = cache.get(CACHE_DICT,cacheKey);
    	if (key != null){
    		return key;
    	}

	 	Search search = new Search(DictBase.KEY_DICT_TYPE_CODE,"=",dictTypeCode);
	 	search.and(DictBase.KEY_VALUE,"=",value);
	 	
	 	Dict dict = this.findFirst(search);
	 	
	 	if (dict == null){
	 		return null;
	 	}
	 	
	 	key = dict.getStr(DictBase.KEY_KEY);
	 	
		cache.put(CACHE_DICT, cacheKey, key);
	 	
	 	return key;		
	}

	/**
	 * 返回最大的key
	 * @param dictTypeCode
	 * @return
	 */
	@Nonnull
    public Integer findMaxKeyByDictTypeCode(@Nonnull String dictTypeCode){
    
		// Keys are stored as strings, so the maximum is taken in Java: keys 3, 10 and 7 give 10,
		// whereas a string maximum would give 7.
		String sql = "select sys_dict.key from sys_dict where dict_type_code = ?";
		
		// Starting at 0 means no rows, or only negative keys, yield 0; any non-numeric key makes
		// parseInt throw.
		int maxKey = 0;
		for (String strKey : Db.<String>query(sql, dictTypeCode)){
			maxKey = Math.max(maxKey, Integer.parseInt(strKey));
		}
		return maxKey;
    }
    
	/**
	 * 返回最大的show_order
	 * @param dictTypeCode
	 * @return
	 */
	@Nonnull
    public Integer findMaxShowOrderByDictTypeCode(@Nonnull String dictTypeCode){
    
		String sql = "select max(sys_dict.show_order) from sys_dict where dict_type_code = ?";
		
		Integer maxShowOrder = Db.queryInt(sql, dictTypeCode);
    
		// max over no rows is SQL NULL, which is mapped to 0 here.
		return maxShowOrder == null? 0 : maxShowOrder;
    }
    
    
    /**
     * 获取某一字典类型下的下拉框对象JSON串
     * 
     * @param dictTypeCode
     * @return
     */
    @Nonnull
    public String getJsonOfCombo(@Nonnull String dictTypeCode){
    	
		ICache cache = getConfig().getCache();
		// Cached under the bare type code; the true flag passed below makes each label read
		// key-value.
		String combos = cache.get(CACHE_DICT,dictTypeCode);
    	if (combos != null){
    		return combos;
    	}
    	
    	List<Dict> dicts = DAO.findByDictTypeCode(dictTypeCode);
    	
    	combos = ComboBuilder.builderComboListJSONString(dicts,true);
    	
		cache.put(CACHE_DICT, dictTypeCode, combos);
    	
    	return combos;
    	
    }
    
    /**
     * 获取某一字典类型下的下拉框对象JSON串，并且显示特定keys的值
     * 
     * @param dictTypeCode
     * @param keys 格式：1,2
     * @return
     */
    @Nonnull
    public String getJsonOfCombo(@Nonnull String dictTypeCode,String keys){
    	
		ICache cache = getConfig().getCache();
		// The cache key holds keys exactly as given, so 1,2 and 2,1 are cached separately even
		// though they select the same rows.
		String combos = cache.get(CACHE_DICT,dictTypeCode +"_" + keys);
    	if (combos != null){
    		return combos;
    	}
    	
		Search search = new Search(DictBase.KEY_DICT_TYPE_CODE,"=",dictTypeCode);

		// keys 1,2 becomes key in (1,2); keys must be non-null because it is split here.
		search.and(Cnd.in("key", keys.split(",")));
		
		//按子节点的序号排定
		search.sort(Sort.asc("show_order"));	
		
		List<Dict> dicts = DAO.find(search);	
    	
    	combos = ComboBuilder.builderComboListJSONString(dicts,true);
    	
		cache.put(CACHE_DICT, dictTypeCode +"_" + keys, combos);
    	
    	return combos;
    	
    }
    
    @Nonnull
	public String getJsonOfTree(@Nonnull String dictTypeCode){
		
    	ICache cache = getConfig().getCache();
    	
		// The _tree_ prefix keeps tree JSON apart from the combo JSON cached under the bare type
		// code.
		String tree = cache.get(CACHE_DICT,"_tree_" + dictTypeCode);
    	if (tree != null){
    		return tree;
    	}
		
    	List<Dict> dicts = Dict.DAO.findByDictTypeCode(dictTypeCode);
    	
    	// A null list is cached and returned as an empty JSON array.
    	if (dicts != null){
    		JSONArray array = TreeBuilder.buildTopLeafOfTree(dicts,true);
    		tree = array.toJSONString();
    	}else{
    		tree = "[]";
    	}
    	
		cache.put(CACHE_DICT, "_tree_" + dictTypeCode, tree);
		
		return tree;
	}
	

	@Override
	public boolean equals(Object o) {
		if (o == null){
			return false;
		}
		
		if (!(o instanceof Dict)){
			return false;
		}
		
		Dict other = (Dict)o;
		
		if (Objects.equals(this.getId(), other.getId()) &&
				Objects.equals(this.getStr("key"), other.getStr("key"))){

			return true;
		}
		
		return false;
	}

	@Override
	public int hashCode() {
		int result = 17;
		result = 37 * result + Objects.hashCode(this.getId()); 
		result = 37 * result + Objects.hashCode(this.getStr("key")); 
		return result;
	}

	@Override
	public TreeNode toTreeNode(boolean valueWithId) {
		TreeNode node = new TreeNode();
		// id, parent_id and show_order must be non-null here, since each one is turned into a
		// string with toString.
		node.setId(this.getLong("id").toString());
		
		String value = getStr("value");
		
		if (valueWithId){
			// With valueWithId, key 1 and value A give the label (1)A.
			value = "(" + this.getStr("key") + ")" + value;
		}
		node.setValue(value);
		node.setOpen(true);
		node.addAttr("key", this.getKey());
		// Joins pinyin, value and memo into one string, so a text filter on search_text matches
		// any of the three.
		node.addAttr("search_text", this.getValuePinyin() + this.getValue() + this.getMemo());
		node.addAttr("memo", this.getMemo());
		node.addAttr("parent_id", this.getLong("parent_id").toString());
		node.addAttr("dict_type_code", this.getStr("dict_type_code"));
		node.addAttr("show_order", this.getInt(this.getShowOrderKey()).toString());
		node.setParentId(this.getLong(this.getParentIdKey()).toString());
		return node;
	}

	@Override
	public Combo toCombo(boolean valueWithId) {
		Combo combo = new Combo();
		
		// The combo id is the key, not the row id; with valueWithId, key 1 and value A give the
		// label 1-A.
		combo.setId(this.getStr("key"));
		String value = getStr("value");
		if (valueWithId){			
			value = this.getStr("key") +"-"+ value;
		}
		combo.setValue(value);
		
		return combo;
	}

	@Override
	public int compareTo(Dict o) {
		
		Integer thisShowOrder = this.getInt(this.getShowOrderKey());
		Integer otherShowOrder = o.getInt(this.getShowOrderKey());

		// Ascending by show_order with null counted as 0, so orders 3 and 5 compare as -2.
		return (thisShowOrder == null ? 0 : thisShowOrder) - (otherShowOrder == null ? 0 : otherShowOrder);
	}

	@Override
	public KeyValuePair<String, String> toKeyValuePair(boolean valueAsKey) {
		// valueAsKey swaps the pair so that the value becomes the key.
		if (valueAsKey){
			return new KeyValuePair<String, String>(this.getStr(DictBase.KEY_VALUE), this.getStr(DictBase.KEY_KEY));
		}
		return new KeyValuePair<String, String>(this.getStr(DictBase.KEY_KEY), this.getStr(DictBase.KEY_VALUE));
	}
	
	@Nonnull
	public static Map<String, String> getKeyValueMap(@Nonnull String dictTypeCode){
		
		List<Dict> dicts = DAO.findByDictTypeCode(dictTypeCode);

		// The only difference from getValueKeyMap is this flag: false here, true there.
		return new MapBuilder().build(dicts, false);		
		
	}
	
	/**
	 * 
	 * @param dictTypeCode
	 * @param keys 格式：0,1,2
	 * @return
	 */
	public static String getValuesStringBy(String dictTypeCode, String keys){
	
		// Blank keys return an empty string without any query.
		if (StrKit.isBlank(keys))
			return "";
		
		Map<String, String> keyValueMap = getKeyValueMap(dictTypeCode);
		
		StringBuilder sb = new StringBuilder();
		
		String[] keyArray = keys.split(",");
		boolean isFirst = true;
		// Keys without a non-blank value are dropped, and isFirst keeps commas only between the
		// values kept: keys 0,1,2 with no value for 1 give v0,v2.
		for (String key : keyArray){
			String value = keyValueMap.get(key);
			if (StrKit.notBlank(value)){
				if (isFirst){
					isFirst = false;
					sb.append(value);
				}else{
					sb.append(",").append(value);
				}
			}
		}
		return sb.toString();
	}
	
	@Nonnull
	public static Map<String, String> getValueKeyMap(@Nonnull String dictTypeCode){
		
		List<Dict> dicts = DAO.findByDictTypeCode(dictTypeCode);
		return new MapBuilder().build(dicts, true);		
		
	}

	@Override
	public String getModelOptlogStr() {
		// Operation-log label built from the value column.
		return "字典属性【" + this.getStr("value") + "】";
	}

}
