/*
 * Stand-in for ActiveAndroid's @Table (ActiveAndroid is served by no registry): names the SQLite
 * table that Model keeps a class's rows in.
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    String name();
}
