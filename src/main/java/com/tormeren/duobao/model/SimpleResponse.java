package com.tormeren.duobao.model;

/**
 * Server envelope without data: code 0 is success.
 */
public class SimpleResponse {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
