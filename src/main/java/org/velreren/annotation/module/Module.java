/*
 * Tags a type with a required value and an optional process list, api class and v2 flag; CLASS
 * retention keeps it out of runtime reflection.
 */
package org.velreren.annotation.module;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention( RetentionPolicy.CLASS )
@Target(ElementType.TYPE)
public @interface Module {
    String value();
    String[] process() default {};
    Class<?> api() default void.class;
    boolean v2() default false;
}
