/*
 * Declares a method annotation carrying one string, retained at run time so reflection can read
 * it.
 */
package com.iqiyi.passportsdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
/**
 * 为函数添加字符串标签
 */
public @interface MethodStringTag {
    String value();
}
