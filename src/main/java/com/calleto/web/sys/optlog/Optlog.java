/*
 * Model for sys_optlog rows, queried through the shared DAO instance. findByType filters the type
 * column by the name of an OptlogType constant.
 */
package com.calleto.web.sys.optlog;

import com.calleto.core.annotation.Table;
import com.calleto.core.model.BaseModel;
import com.calleto.core.optlog.OptlogType;
import com.calleto.core.search.Search;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

@Table(value = "sys_optlog", id = "id")
@SuppressWarnings("serial")
public class Optlog extends BaseModel<Optlog> {

    private static final long serialVersionUID = -2432968963792859417L;

    public static final Optlog DAO = new Optlog();

    /**
     * findByType:( 根据类型查询 ). <br/>
     *
     * @param type 操作日志类型
     * @return
     */
    @Nonnull
    public List<Optlog> findByType(OptlogType type) {
        // Matches the stored type against the constant's exact name() text. A null type throws
        // NullPointerException.
        return DAO.find(new Search("type", "=", type.name()));
    }

    @Override
    public void safeSetAttrs(Map<String, Object> map) {
    }

}
