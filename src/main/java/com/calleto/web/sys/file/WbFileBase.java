/*
 * Typed getters and setters over the sys_file columns, each reading or writing one named attribute
 * of the model. The type parameter M is the concrete model, so setters return that subclass type.
 */
package com.calleto.web.sys.file;

import com.calleto.core.model.BaseModel;

public abstract class WbFileBase<M extends WbFileBase<M>> extends BaseModel<M> {
    private static final long serialVersionUID = 1L;
    /**
     * Column-name constants are shared by the accessors and by queries such as the lookup by file
     * code.
     */
    public static final String KEY_FILE_CODE = "file_code";
    public static final String KEY_SOURCE = "source";
    public static final String KEY_EXT_NAME = "ext_name";
    public static final String KEY_ORIGINAL_NAME = "original_name";
    public static final String KEY_FILE_PATH = "file_path";

    public M setFileCode(String fileCode) {
        return set(KEY_FILE_CODE, fileCode);
    }

    public String getFileCode() {
        return getStr(KEY_FILE_CODE);
    }

    public M setSource(String source) {
        return set(KEY_SOURCE, source);
    }

    public String getSource() {
        return getStr(KEY_SOURCE);
    }

    public M setExtName(String extName) {
        return set(KEY_EXT_NAME, extName);
    }

    public String getExtName() {
        return getStr(KEY_EXT_NAME);
    }

    public M setOriginalName(String originalName) {
        return set(KEY_ORIGINAL_NAME, originalName);
    }

    public String getOriginalName() {
        return getStr(KEY_ORIGINAL_NAME);
    }

    public M setFilePath(String filePath) {
        return set(KEY_FILE_PATH, filePath);
    }

    public String getFilePath() {
        return getStr(KEY_FILE_PATH);
    }
}
