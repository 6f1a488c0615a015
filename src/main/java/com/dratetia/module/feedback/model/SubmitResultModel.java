package com.dratetia.module.feedback.model;

/** Answer of feedBack/submit; code 0 means the report was taken. */
public class SubmitResultModel {
    public int code;
    public String msg;
}
