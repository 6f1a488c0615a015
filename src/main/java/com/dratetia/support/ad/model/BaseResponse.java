/*
 * Holds a response's code and msg; with no setters or constructor, they are filled only by
 * reflective deserialization and stay null otherwise.
 */
package com.dratetia.support.ad.model;

public class BaseResponse {
    private Integer code;
    private String msg;

    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
