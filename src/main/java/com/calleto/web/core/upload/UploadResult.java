/*
 * Carries the outcome of an upload as a chainable value object: ok and status are fixed at
 * construction through the two factories, while size, code, message, URL and extra data are filled
 * in afterwards with setters that return the same instance.
 */
package com.calleto.web.core.upload;

/**
 * 上传结果
 */
public class UploadResult {

    private final boolean ok;

    private final String status;

    /**
     * Stays 0 until setSize is called.
     */
    private long size;

    private int code;
    private String msg;
    private String url;
    private Object extData;

    private UploadResult(boolean ok, String status) {
        super();
        this.ok = ok;
        this.status = status;
    }

    public static UploadResult makeOk() {
        // Success results start with status "server" and code 200, and error results below start
        // with "error" and 500; either code can still be overwritten by setCode.
        return new UploadResult(Boolean.TRUE, "server").setCode(200);
    }

    public static UploadResult makeError() {
        return new UploadResult(Boolean.FALSE, "error").setCode(500);
    }

    public final String getStatus() {
        return status;
    }

    public final long getSize() {
        return size;
    }

    public final UploadResult setSize(long size) {
        this.size = size;
        return this;
    }

    public final String getMsg() {
        return msg;
    }

    public final UploadResult setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public final boolean isOk() {
        return ok;
    }

    public final String getUrl() {
        return url;
    }

    public final UploadResult setUrl(String url) {
        this.url = url;
        return this;
    }

    public final Object getExtData() {
        return extData;
    }

    public final UploadResult setExtData(Object extData) {
        this.extData = extData;
        return this;
    }

    public final int getCode() {
        return code;
    }

    public final UploadResult setCode(int code) {
        this.code = code;
        return this;
    }

}
