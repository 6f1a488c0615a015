/*
 * Runtime-retained annotation for types that attaches a mandatory integer module code, readable by
 * reflection.
 */
package com.tormeren.duobao.common.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ModuleType {
    int moduleCode();
}
