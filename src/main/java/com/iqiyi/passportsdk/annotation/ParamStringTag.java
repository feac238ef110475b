/*
 * Declares a parameter annotation carrying one string; runtime retention lets reflection read it
 * from method parameters.
 */
package com.iqiyi.passportsdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
/**
 * 为函数参数添加字符串标签
 */
public @interface ParamStringTag {
    String value();
}
