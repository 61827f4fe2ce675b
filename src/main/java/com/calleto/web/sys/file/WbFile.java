/*
 * Model for uploaded files in sys_file, stored under WEB-INF/uploads inside the web root. upload
 * copies an incoming file into a sourceType subfolder under a random name, deletes the temporary
 * file, and saves a row with the relative path, original name, extension and a separate random
 * file code. Lookups run the other way: findWbFileByFileCode finds the row by code, and getFile
 * resolves its stored path against the web root, returning null when the file is gone from disk.
 */
package com.calleto.web.sys.file;

import com.google.common.io.Files;
import com.jfinal.kit.PathKit;
import com.jfinal.kit.StrKit;
import com.jfinal.upload.UploadFile;
import com.calleto.core.annotation.Table;
import com.calleto.core.exception.AppException;
import com.calleto.core.kit.UuidKit;
import com.calleto.core.model.SimpleUser;
import com.calleto.core.optlog.Optlogable;
import com.calleto.core.search.Search;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 *             文件
 **/
@Table(value = "sys_file", id = "id")
public class WbFile extends WbFileBase<WbFile> implements Optlogable {

    private static final long serialVersionUID = 1L;
    private static final String WEB_ROOT_PATH = PathKit.getWebRootPath();// web根目录
    /**
     * The path starts with a separator, so web root + BASE_PATH, and web root + a stored file
     * path, join without a missing slash.
     */
    private static final String BASE_PATH = new StringBuilder(
        String.valueOf(File.separator)).append("WEB-INF").append(File.separator)
        .append("uploads").toString();

    static {
        // Runs once when the class loads. mkdir creates only the last folder, so it succeeds only
        // if WEB-INF already exists.
        File myPath = new File(new StringBuilder(String.valueOf(WEB_ROOT_PATH))
            .append(BASE_PATH).toString());
        if(!myPath.exists()) {
            myPath.mkdir();
        }
    }

    public static final WbFile DAO = new WbFile();

    public WbFile() {
        setSupportAutoModify(true);
        setSupportLogicRemove(false);
        setSupportOptimisticLock(false);
    }

    public void safeSetAttrs(Map<String, Object> map) {

    }

    @Override
    public String getModelOptlogStr() {
        return new StringBuilder(" 文件【").append(getOriginalName()).append("】")
            .toString();
    }

    /**
     * 通过文件编码查找文件
     */
    public static WbFile findWbFileByFileCode(String fileCode) {
        // A null code returns null without a query.
        if(fileCode == null)
            return null;
        Search search = new Search(KEY_FILE_CODE, "=", fileCode);
        return DAO.findFirst(search);
    }

    /**
     * 通过文件编码获取文件
     */
    public static File getFileByFileCode(String fileCode) {
        WbFile wbFile = findWbFileByFileCode(fileCode);
        if(wbFile == null) {
            return null;
        }
        return wbFile.getFile();
    }

    /**
     * 获取文件
     */
    public File getFile() {
        // file_path is stored relative and begins with a separator, so it is appended straight to
        // the web root.
        String realPath = new StringBuilder(String.valueOf(WEB_ROOT_PATH))
            .append(getFilePath()).toString();
        File file = new File(realPath);
        if(!file.exists()) {
            return null;
        }

        return file;
    }

    /**
     * 保存文件
     */
    public static WbFile upload(UploadFile uploadFile, String sourceType,
            SimpleUser optUser) {
        WbFile wbFile = null;
        if(uploadFile == null)
            return null;
        // 来源类型会拼入保存路径，拒绝路径穿越
        if(sourceType != null && sourceType.contains(".."))
            return null;
        String originalName = uploadFile.getOriginalFileName();
        File file = uploadFile.getFile();
        // The extension comes from the client's original name. A name without one yields an empty
        // string, and the stored file then has no dot suffix.
        String extName = Files.getFileExtension(originalName);
        // For sourceType image and extension png, the path on a Unix-style separator is
        // /WEB-INF/uploads/image/ followed by a random id and .png.
        String filePath = new StringBuilder(String.valueOf(BASE_PATH))
            .append(File.separator).append(sourceType).append(File.separator)
            .append(UuidKit.generateUuid()).toString();
        if(StrKit.notBlank(extName)) {
            filePath = new StringBuilder(String.valueOf(filePath)).append(".")
                .append(extName).toString();
        }
        try {
            // Parent folders are created first, because the sourceType subfolder may not exist
            // yet.
            Files.createParentDirs(new File(WEB_ROOT_PATH + filePath));
            Files.copy(file, new File(new StringBuilder(
                String.valueOf(WEB_ROOT_PATH)).append(filePath).toString()));
            file.delete();
            wbFile = new WbFile();
            wbFile.setOriginalName(originalName);
            wbFile.setExtName(extName);
            wbFile.setFilePath(filePath);
            wbFile.setSource(sourceType);
            // The file code is a second random id, separate from the one in the path; downloads
            // look the row up by this code.
            wbFile.setFileCode(UuidKit.generateUuid());
            wbFile.setOptUser(optUser);
            wbFile.save();
            return wbFile;
        } catch(IOException e) {
            // IO failures become an AppException, and the row is saved only after the copy
            // succeeds.
            throw new AppException(e.getMessage(), e);
        }

    }
}
