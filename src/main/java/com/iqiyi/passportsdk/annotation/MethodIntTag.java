/*
 * Declares a second method annotation of the same shape: one required integer that reflection can
 * read at run time.
 */
package com.iqiyi.passportsdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
/**
 * 为函数添加整型标签
 */
public @interface MethodIntTag {
    int value();
}
