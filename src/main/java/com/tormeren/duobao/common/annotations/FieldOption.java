/*
 * Runtime-retained annotation for fields, carrying a priority (default 0) and a required flag
 * (default false) that reflection can read.
 */
package com.tormeren.duobao.common.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldOption {
    int priority() default 0;

    boolean required() default false;
}
