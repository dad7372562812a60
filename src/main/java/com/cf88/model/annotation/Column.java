package com.cf88.model.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field as a column of the Excel export built by DownloadService. An empty string means
 * "not set" for convertKey, formatMethod and dateFormat; they are tried in that order.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

	/** Header label of the column. */
	String value() default "";

	/** Position of the column; lower first, equal indexes keep declaration order. */
	int index() default 0;

	/** KeyValueUtils dictionary key; the cell shows KeyValueUtils.getLabel(key, value). */
	String convertKey() default "";

	/** Name of a static KeyValueUtils method taking (Object) that formats the value. */
	String formatMethod() default "";

	/** Date pattern applied to Date and Long (ms) values. */
	String dateFormat() default "";
}
