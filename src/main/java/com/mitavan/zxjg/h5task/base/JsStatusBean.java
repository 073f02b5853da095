package com.mitavan.zxjg.h5task.base;

/**
 * The page's answer to initCompleted: code 200 when the page is ready, otherwise the message says why not.
 */
public class JsStatusBean {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
