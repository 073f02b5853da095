/*
 * Marks a method to be run by reflection when a runtime permission request with the matching
 * request code is refused.
 */
package com.garralin.cloudquery_leader.video.online.team;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.METHOD})
public @interface PermissionDenied2 {
	/**
	 * 标记动态请求权限被拒绝时调用的方法，值为请求代码
	 */
	int value();

}
