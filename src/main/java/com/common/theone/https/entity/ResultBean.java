/*
 * Generic reply envelope filled by Gson: a status code, a message and a typed data payload,
 * exposed through getters only.
 */
package com.common.theone.https.entity;

/**
 * 服务器统一返回：code 为 0 时成功
 */
public class ResultBean<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
