/*
 * Serves /sys/file for authenticated users. The index, list and detail views also need the
 * sys:file permission. get streams a stored file by its code, and upload stores a new one through
 * WbFile.upload. nicedit is a separate image-upload path: it writes straight under upload/images
 * in the web root, checks that the file decodes as an image, and answers with JSON giving the link
 * and the pixel size.
 */
package com.calleto.web.sys.file;

import com.google.common.io.Files;
import com.jfinal.core.param.Param;
import com.jfinal.kit.PathKit;
import com.jfinal.kit.StrKit;
import com.jfinal.log.Log;
import com.jfinal.upload.UploadFile;
import com.calleto.core.annotation.MappingTo;
import com.calleto.web.core.controller.BaseReadOnlyController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;

@MappingTo("/sys/file")
@RequiresAuthentication
public class WbFileController extends BaseReadOnlyController<WbFile> {

    private static final Log LOG = Log.getLog(WbFileController.class);

    @Override
    protected WbFile getDaoModel() {
        return WbFile.DAO;
    }

    @Override
    @RequiresPermissions("sys:file")
    public void index() {
        render("/com/calleto/web/sys/file/tpl/index.btl");
    }

    /**
     * Overridden only to add the sys:file permission to the inherited action.
     */
    @Override
    @RequiresPermissions("sys:file")
    public void list() {
        super.list();
    }

    @Override
    @RequiresPermissions("sys:file")
    public void detail() {
        super.detail();
    }

    // 获取文件
    public void get(String fileCode, String newName) {
        // A missing row and a missing file on disk both give the same plain-text reply.
        WbFile wbFile = WbFile.findWbFileByFileCode(fileCode);
        if(wbFile == null) {
            renderText("文件不存在！");
            return;
        }
        File file = wbFile.getFile();
        if(file == null) {
            renderText("文件不存在！");
            return;
        }
        // With newName, the download is renamed and keeps the stored extension: newName report
        // with extension pdf is sent as report.pdf.
        if(StrKit.isBlank(newName)) {
            renderFile(file);
        } else {
            renderFile(file, new StringBuilder(String.valueOf(newName))
                .append(".").append(wbFile.getExtName()).toString());
        }
    }

    public void upload(UploadFile uploadFile,
            @Param(value = "sourceType", defaultValue = "file") String sourceType) {

        // A null result comes from a missing file or a sourceType containing .., and it maps to
        // the failure reply; IO errors surface as an exception instead.
        WbFile wbFile = WbFile.upload(uploadFile, sourceType, getOptUser());
        if(wbFile != null) {
            renderAjaxOk(wbFile);
        } else {
            renderAjaxFail("文件上传失败");
        }
    }

    //web上传文件路径
    private static final String UPLOADDIR = new StringBuilder(PathKit.getWebRootPath()).append(File.separator).append("upload")
            .append(File.separator).append("images")
            .append(File.separator).toString();

    /**
     * URL prefix matching the folder of UPLOADDIR, so a file saved there is linked as context path
     * + this prefix + file name.
     */
    private static final String WEBDIR = "/upload/images/";

    public void nicedit(UploadFile image) {

        // The current time in milliseconds is put before the client's file name: a time of 1234
        // and cat.png give 1234cat.png, both on disk and in the link.
        long savePicName = new Date().getTime();
        String fileSrc = new StringBuilder(UPLOADDIR).append(savePicName)
                .append(image.getFileName()).toString();
        String webFilePath = new StringBuilder(WEBDIR).append(savePicName)
                .append(image.getFileName()).toString();

        try {
            Files.createParentDirs(new File(fileSrc));
            Files.copy(image.getFile(), new File(fileSrc));
            image.getFile().delete();
            // Decoding runs on the copy already saved, so the check applies to the stored file
            // itself.
            BufferedImage bufferedImage = ImageIO.read(new File(fileSrc));
            // 不是可识别的图片
            if(bufferedImage == null) {
                new File(fileSrc).delete();
                renderAjaxFail("上传失败");
                return;
            }
            int width = bufferedImage.getWidth();
            int height = bufferedImage.getHeight();
            Map<String, Integer> imageMap = new HashMap<String, Integer>();
            imageMap.put("width", width);
            imageMap.put("height", height);
            Map<String, String> linksMap = new HashMap<String, String>();
            // The link includes the request's context path ahead of the web folder.
            linksMap.put("original",
                    new StringBuilder(getRequest().getContextPath()).append(
                            webFilePath).toString());
            Map<String, Map> uploadMap = new HashMap<String, Map>();
            uploadMap.put("links", linksMap);
            uploadMap.put("image", imageMap);
            // The reply nests as upload, holding links with original, and image with width and
            // height.
            Map<String, Map> retMap = new HashMap<String, Map>();
            retMap.put("upload", uploadMap);
            renderJson(retMap);
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
            // On an IO failure, the partly written file is removed before the failure reply.
            new File(fileSrc).delete();
            renderAjaxFail("上传失败");
        }
    }


}
