/*
 * Tells the photo fragment which module opened it: snap, task or cloud.
 */
package com.garralin.cloudquery_gansu.dailytask.bean;

/**
 * 
 *说明：标识调查照片分量是从哪个模块启动的
 */
public enum PhotoFragFromTag {
	FROM_SNAP,
	FROM_TASK,
	FROM_CLOUD,
}
