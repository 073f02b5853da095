/*
 * Groups two nested types: an exception that carries an errorcode, 500 by default, and a generic
 * Result with a code, a message and data.
 */
package com.mitavan.zxjg.common.base;

import java.io.Serializable;

public class BaseJsEntity implements Serializable {
    public static class CodeException extends Exception {
        public int errorcode = 500;
    }

    public static class Result<T> implements Serializable {
        public int code;// 返回代码
        public String message;//信息

        public T data;//返回数据

    }
}
