package com.garralin.cloudquery_leader.video.online.team;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the method PermissionRequest2 calls by reflection when a permission of a request is
 * refused for good ("never ask again"); the value is the request code.
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.METHOD})
public @interface MethodTagAnnotation {
	int value();
}
