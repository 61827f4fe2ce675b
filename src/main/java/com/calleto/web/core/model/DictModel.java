/*
 * Base model that turns a dictionary code held in one attribute into its label in another, using
 * Dict.DAO lookups by type code and key. A blank or "0" code is not looked up and becomes the
 * catch-all label "全部".
 */
package com.calleto.web.core.model;

import com.jfinal.kit.StrKit;
import com.calleto.core.model.BaseModel;
import com.calleto.web.sys.dict.Dict;

/**
 * 基础 Model
 * 
 * @param <M>		Model本身的类型
 */
public abstract class DictModel<M extends DictModel<M>> extends BaseModel<M> {
	private static final long serialVersionUID = -2243325385909056844L;

	public String getDictValue(String typeCode, String key){
		return Dict.DAO.getDictValueByTypeCodeAndKey(typeCode, key);
	}

	/**
	 * Example: a source value "3" puts the label for key "3" of typeCode under targetKey, while
	 * null, "" or "0" put "全部"; associateSetWithDict does the same through set instead of put.
	 */
	public void associatePutWithDict(String typeCode,String sourceKey,String targetKey){
		String key = this.getStr(sourceKey);
		if(StrKit.notBlank(key)&&!key.equals("0")){
			this.put(targetKey, Dict.DAO.getDictValueByTypeCodeAndKey(typeCode, key));
		}else{
			this.put(targetKey, "全部");
		}
	}

	public void associateSetWithDict(String typeCode,String sourceKey,String targetKey){
		String key = this.getStr(sourceKey);
		if(StrKit.notBlank(key)&&!key.equals("0")){
			this.set(targetKey, Dict.DAO.getDictValueByTypeCodeAndKey(typeCode, key));
		}else{
			this.set(targetKey, "全部");
		}
	}
}
