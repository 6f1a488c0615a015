package com.dratetia.module.feedback.model;

/** One issue category of feedBack/getCategories. */
public class FeedbackTypeModel {
    public String id;
    public String name;

    @Override
    public String toString() {
        return name;
    }
}
