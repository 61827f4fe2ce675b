/*
 * Model for dictionary types stored in sys_dict_type, with DAO as the shared query instance.
 * findByCode returns the first type whose code matches, or null, and DictController uses it to
 * show a type's name. Equality and hashing both use only id and name, so the two stay consistent.
 * The optlog string wraps the name for operation logs.
 */
package com.calleto.web.sys.dicttype;

import com.calleto.core.annotation.Table;
import com.calleto.core.model.BaseModel;
import com.calleto.core.optlog.Optlogable;
import com.calleto.core.search.Search;

import java.util.Map;
import java.util.Objects;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * 字典类型
 */
@Table(value = "sys_dict_type", id = "id")
public class DictType extends BaseModel<DictType> implements Optlogable {

    private static final long serialVersionUID = 7517311852852160323L;
    public static final DictType DAO = new DictType();

    public DictType() {
        setSupportAutoModify(true);
    }

    /**
     * The map is ignored, so no attributes are set through this method.
     */
    public void safeSetAttrs(Map<String, Object> map) {

    }

    @CheckForNull
    public DictType findByCode(@Nonnull String code) {
        Search search = new Search("code", "=", code);
        return DAO.findFirst(search);
    }

    /**
     * 重写equals方法, id和名字都相同时相等
     */
    @Override
    public boolean equals(Object o) {
        if(o == null)
            return false;
        if(!(o instanceof DictType))
            return false;
        DictType other = (DictType) o;
        if(Objects.equals(this.getId(), other.getId())
                && Objects.equals(this.getStr("name"), other.getStr("name")))
            return true;
        else
            return false;
    }

    /**
     * 重写hashCode方法, 由id和名字计算
     */
    public int hashCode() {
        // A null id or name each contributes 0, so a type with neither hashes to 17 × 37 × 37 =
        // 23273.
        int result = 17;
        result = 37 * result + Objects.hashCode(this.getId());
        result = 37 * result + Objects.hashCode(this.getStr("name"));
        return result;
    }

    @Override
    public String getModelOptlogStr() {
        return new StringBuilder("字典类型【").append(getStr("name"))
            .append("】").toString();
    }
}
