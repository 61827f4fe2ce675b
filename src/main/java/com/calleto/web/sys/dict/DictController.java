/*
 * Serves the /sys/dict page and JSON endpoints for dictionary entries, each of which belongs to a
 * dictionary type by its code. index builds page attributes from request parameters.
 * getDictsForSelect returns one type's entries as a combo list or as a single-rooted tree, and it
 * is marked @ClearShiro. The beforeList and afterList hooks of the inherited CRUD flow filter rows
 * by type code and reshape the result. The beforeCreate and beforeUpdate hooks run after the
 * base-class checks, fill the key, and store a short pinyin form of the value before the save.
 */
package com.calleto.web.sys.dict;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.jfinal.core.param.Param;
import com.jfinal.ext.plugin.shiro.ClearShiro;
import com.jfinal.kit.StrKit;
import com.jfinal.log.Log;
import com.calleto.core.ajax.Ajax;
import com.calleto.core.ajax.AjaxReturn;
import com.calleto.core.annotation.MappingTo;
import com.calleto.core.model.SimpleUser;
import com.calleto.core.search.Search;
import com.calleto.core.search.Sort;
import com.calleto.web.core.controller.BaseCrudTreeController;
import com.calleto.web.core.ui.combo.Combo;
import com.calleto.web.core.ui.combo.ComboBuilder;
import com.calleto.web.core.ui.tree.TreeBuilder;
import com.calleto.web.sys.dicttype.DictType;

import java.util.List;

import javax.annotation.Nullable;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;

@RequiresAuthentication
@RequiresPermissions("sys:dict")
@MappingTo("/sys/dict")
public class DictController extends BaseCrudTreeController<Dict> {

    private final static Log LOG = Log.getLog(DictController.class);

    private final static String PARAM_KEYEQUALSVALUE = "keyEqualsValue";
    private final static String PARAM_CODE = "code";
    private final static String PARAM_READONLY = "readonly";
    private final static String PARAM_SHOWKEY = "showKey";
    private final static String PARAM_TYPE = "type";

    /**
     * Turns on the base controller's automatic operation-log setting for the inherited CRUD
     * actions.
     */
    public DictController() {
        setSupportAutoAddOptlog(true);
    }

    @Override
    protected Dict getDaoModel() {
        return Dict.DAO;
    }

    @Override
    public void index() {
        String code = getPara(PARAM_CODE);
        String type = getPara(PARAM_TYPE, "combo");
        boolean readonly = getParaToBoolean(PARAM_READONLY, false);
        SimpleUser sUser = getSimpleUser();
        // The user named sys always gets an editable page, whatever readonly was passed.
        if(sUser.getUsername().equals("sys")) {
            readonly = false;
        }
        boolean showKey = getParaToBoolean(PARAM_SHOWKEY, false);
        boolean keyEqualsValue = getParaToBoolean(PARAM_KEYEQUALSVALUE, false);
        // This default title is kept when no code is given or no type has that code.
        String dictTypeName = "字典管理";
        if(LOG.isDebugEnabled()) {
            LOG.debug(new StringBuilder("code=").append(code).toString());
        }
        if(code != null) {
            DictType dt = DictType.DAO.findByCode(code);
            if(dt != null) {
                dictTypeName = dt.getStr("name");
            }
            // maxShowOrder and code are set on both branches; with no code they are 0 and an empty
            // string.
            setAttr("maxShowOrder",
                Dict.DAO.findMaxShowOrderByDictTypeCode(code));
            setAttr("code", code);
        } else {
            setAttr("maxShowOrder", 0);
            setAttr("code", "");
        }
        if(LOG.isDebugEnabled()) {
            LOG.debug(new StringBuilder("dictTypeName=")
                .append(dictTypeName).toString());
        }
        setAttr(PARAM_KEYEQUALSVALUE, keyEqualsValue);
        setAttr(PARAM_SHOWKEY, showKey);
        setAttr(PARAM_TYPE, type);
        setAttr(PARAM_READONLY, readonly);
        setAttr("dictTypeName", dictTypeName);
        render("/com/calleto/web/sys/dict/tpl/index.btl");
    }

    @ClearShiro
    public void getDictsForSelect(@Nullable @Param("code") String code,
            @Param(value = "type", defaultValue = "combo") String type,
            @Param(value = "valueWithId", defaultValue = "false") Boolean valueWithId,
            @Param(value = "withAll", defaultValue = "true") Boolean withAll,
            @Param(value = "allLabel", defaultValue = "全部") String allLabel) {
        // A blank or null code skips the query and answers with an empty JSON array string.
        if(StrKit.notBlank(code)) {
            List<Dict> mList = getDaoModel().findByDictTypeCode(code);
            // For type tree, the entries are built under one root labelled allLabel, its id is
            // forced to root, and that root is wrapped in a one-element array.
            if("tree".equals(type)) {
                JSONArray array = new JSONArray();
                JSONObject root = TreeBuilder.buildTree(mList, allLabel,
                    valueWithId.booleanValue());
                root.put("id", "root");
                array.add(root);
                renderJson(array);
            } else {
                List<Combo> combos = ComboBuilder.builderComboList(mList,
                    valueWithId);
                // The all option is prepended at index 0 with id 0. When values carry ids, its
                // value follows the same prefixed form: allLabel X gives 00-X.
                if(withAll) {
                    Combo all = new Combo();
                    all.setId("0");
                    if(valueWithId) {
                        all.setValue(new StringBuilder("00-").append(allLabel)
                            .toString());
                    } else {
                        all.setValue(allLabel);
                    }
                    combos.add(0, all);
                }
                renderJson(combos);
            }
        } else {
            renderJson("[]");
        }
    }

    @Override
    protected Search beforeList(Search search) {
        String code = getPara(PARAM_CODE);
        if(StrKit.notBlank(code)) {
            return search.and("dict_type_code", "=", code)
                .sort(Sort.asc("show_order"));
        } else {
            // With no code, the condition 1 = 2 matches no rows, so the list is empty rather than
            // holding every type's entries.
            return search.and("1", "=", "2").sort(Sort.asc("show_order"));
        }
    }

    @Override
    protected Object afterList(List<Dict> mList) {
        if(mList == null) {
            return new JSONArray();
        }
        // type defaults to tree here, while index defaults it to combo. Any value other than tree
        // or combo returns the raw models.
        String type = getPara(PARAM_TYPE);
        if(type == null) {
            type = "tree";
        }

        if("tree".equals(type)) {
            return TreeBuilder.buildTopLeafOfTree(mList, false);
        }
        if("combo".equals(type)) {
            // Combos built for the list never carry the id in their value.
            boolean valueWithId = false;
            return ComboBuilder.builderComboList(mList, valueWithId);
        }
        return mList;
    }

    @Override
    protected AjaxReturn beforeUpdate(Dict m) {
        // Base-class validation runs first, and its failure is returned unchanged.
        AjaxReturn ret = super.beforeUpdate(m);
        if(!ret.isOk()) {
            return ret;
        }
        boolean keyEqualsValue = false;
        // Only the exact string true enables this; any other value, or none, leaves the submitted
        // key as it is.
        if("true".equals(getPara(PARAM_KEYEQUALSVALUE))) {
            keyEqualsValue = true;
        }
        if(keyEqualsValue) {
            m.set("key", m.get("value"));
        }
        // 保存拼音
        m.setValuePinyin(PinyinHelper.getShortPinyin(m.getValue()));
        return Ajax.ok();
    }

    @Override
    protected AjaxReturn beforeCreate(Dict m) {
        AjaxReturn ret = super.beforeCreate(m);
        if(!ret.isOk()) {
            return ret;
        }
        // Top-level entries get parent_id 0 rather than null.
        if(m.getParentId() == null) {
            m.set("parent_id", 0L);
        }

        boolean keyEqualsValue = false;
        if("true".equals(getPara(PARAM_KEYEQUALSVALUE))) {
            keyEqualsValue = true;
        }
        // Key generation runs only when no key parameter is sent; an empty key string is kept as
        // given.
        String key = getPara("key");
        if(key == null) {
            if(keyEqualsValue) {
                m.set("key", m.get("value"));
            } else {
                // The next key is the type's current maximum key plus one, zero-padded to at least
                // two digits: max 7 gives 08, and max 99 gives 100.
                Integer maxKey = Dict.DAO.findMaxKeyByDictTypeCode(m
                    .getStr("dict_type_code"));
                maxKey += 1;
                key = String.format("%1$02d", maxKey);
                m.set("key", key);

            }
        }
        // 保存拼音
        m.setValuePinyin(PinyinHelper.getShortPinyin(m.getValue()));
        return Ajax.ok();
    }
}
