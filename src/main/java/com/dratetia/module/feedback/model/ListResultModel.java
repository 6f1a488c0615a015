package com.dratetia.module.feedback.model;

import java.util.List;

/** A list answer: code 0 and the items in data. */
public class ListResultModel<T> {
    public int code;
    public String msg;
    public List<T> data;
}
