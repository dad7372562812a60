package com.cf88.model.annotation;

import com.cf88.model.enums.LogOpsEnum;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a service method whose calls LoggingAspect writes to the operator log, with the
 * operation type to record.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LoggingType {

	LogOpsEnum opType();
}
