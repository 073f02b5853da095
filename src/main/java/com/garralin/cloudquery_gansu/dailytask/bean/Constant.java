/*
 * Recomputes a collected record's (gallery) task state after its shape, project info or photos
 * change, and returns whether that state changed. Both overloads follow the same branches and
 * differ only in how photos are given: a count or a media list. Business "6" also checks the
 * submit state and the project address. Business "5" checks the project's xzqdm. Other businesses
 * check only shape and photos, and any business other than "6" turns states 2 and 3 into 3. Any
 * exception is caught and logged, so the method returns the flag instead of throwing.
 */
package com.garralin.cloudquery_gansu.dailytask.bean;

import android.text.TextUtils;
import android.util.Log;

import com.garralin.cloudquery_gansu.gallery.bean.Gallery;
import com.garralin.cloudquery_gansu.gallery.bean.Media;

import java.util.List;

public class Constant {
	
	//任务上传广播
	public static final String BROADCAST_TASK_UPLOADED = "task.uploaded";

	/**检测任务图斑状态
	 * 
	 * @param gallery 关联的采集记录
	 * @param prj 图斑所属的项目
	 * @param imgcount 照片数量
	 * @return true 图斑状态发生变化  false图斑状态未变化
	 */
	public static boolean checkTaskTbStateAfterInfoChange(Gallery gallery, TaskPrj prj, int imgcount) {
		// Set true only when the state written differs from the one read, or when a DCZF record
		// with nonzero tjState is reset.
		boolean bedited = false;
		try {
			// For business "6" (TaskBiz.ID_DCZF), prj must be a TaskDczfPrj, or the cast below
			// throws ClassCastException and the catch handles it.
			if(TaskBiz.ID_DCZF.equals(gallery.getBizid())) {
				// Completeness is re-evaluated only with tjState 0; any other tjState is cleared
				// and the task is forced to state 4.
				if(gallery.getTjState() == 0) {
					if(gallery.getTaskState() == 0
							|| gallery.getTaskState() == 1) {
						// State 0 when both shapes are empty, the address is empty, or there are
						// no photos and droneState is 0. A nonzero droneState lets a record
						// without photos reach state 1. Example: shape set, address set, imgcount
						// 0, droneState 0 gives state 0, and a prior state 1 makes the method
						// return true.
						if((TextUtils.isEmpty(gallery.getShape())
								&& TextUtils.isEmpty(gallery.getShape1())) || TextUtils.isEmpty(((TaskDczfPrj)prj).getAddress())
								|| (imgcount <= 0 && gallery.getDroneState() == 0)){
							if((gallery.getTaskState() != 0)){
								bedited = true;
							}
							gallery.setTaskState(0);
						}else{
							if((gallery.getTaskState() != 1)){
								bedited = true;
							}
							gallery.setTaskState(1);
						}
					}else if(gallery.getTaskState() == 4){
						// State 4 is kept and not counted as a change; states other than 0, 1 and
						// 4 are left untouched.
						gallery.setTaskState(4);
					}
				}else{
					// Always reported as a change, even if taskState was already 4.
					bedited = true;
					gallery.setTjState(0);
					gallery.setTaskState(4);
					bedited = true;
				}
			}else{
				// Outside business "6", states 2 and 3 both end as 3 without any look at shape or
				// photos; only a 2 counts as a change.
				if(gallery.getTaskState() == 2
						|| gallery.getTaskState() == 3){
					if(gallery.getTaskState() != 3){
						bedited = true;
					}
					gallery.setTaskState(3);
					
					
				} else if ("5".equals(gallery.getBizid())) {
					// 巡防举报业务
					if ((TextUtils.isEmpty(gallery.getShape()) && TextUtils.isEmpty(gallery.getShape1()))
							|| TextUtils.isEmpty(((TaskXfjbPrj) prj).getXzqdm())
							|| (imgcount <= 0 && gallery.getDroneState() == 0)) {
						// Reached when the shape is missing, the TaskXfjbPrj's xzqdm is empty, or
						// photos are missing with droneState 0; a prj of another type makes the
						// cast throw into the catch.
						if (gallery.getTaskState() != 0) {
							bedited = true;
						}
						gallery.setTaskState(0);
					} else {
						if ((gallery.getTaskState() != 1)) {
							bedited = true;
						}
						gallery.setTaskState(1);
					}
				}else{
					// && binds tighter than ||, so the photo test is imgcount <= 0 and droneState
					// == 0 together, as in the other branches.
					if((TextUtils.isEmpty(gallery.getShape())
							&& TextUtils.isEmpty(gallery.getShape1())) || imgcount <= 0 && gallery.getDroneState() == 0){
						if((gallery.getTaskState() != 0)){
							bedited = true;
						}
						gallery.setTaskState(0);
					}else{
						if((gallery.getTaskState() != 1)){
							bedited = true;
						}
						gallery.setTaskState(1);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("haha", "checkTaskTbStateAfterInfoChange error: " + e.getMessage());
		}
		return bedited;
	}
	
	/**
	 * Same rules as the imgcount overload, with a null or empty pics list taking the place of
	 * imgcount <= 0; the list's items are not inspected.
	 */
	public static boolean checkTaskTbStateAfterInfoChange(Gallery gallery, TaskPrj prj, List<Media> pics) {
		boolean bedited = false;
		try {
			if (TaskBiz.ID_DCZF.equals(gallery.getBizid())) {
				if(gallery.getTjState() == 0) {
					if(gallery.getTaskState() == 0
							|| gallery.getTaskState() == 1) {
						// A null pics counts as empty and is checked before size(), so it does not
						// throw here.
						if((TextUtils.isEmpty(gallery.getShape())
								&& TextUtils.isEmpty(gallery.getShape1())) || TextUtils.isEmpty(((TaskDczfPrj)prj).getAddress())
								|| (pics == null || pics.size() <= 0) && gallery.getDroneState() == 0){
							if((gallery.getTaskState() != 0)){
								bedited = true;
							}
							gallery.setTaskState(0);
						}else{
							if((gallery.getTaskState() != 1)){
								bedited = true;
							}
							gallery.setTaskState(1);
						}
					}else if(gallery.getTaskState() == 4){
						gallery.setTaskState(4);
					}
				}else{
					bedited = true;
					gallery.setTjState(0);
					gallery.setTaskState(4);
					bedited = true;
				}
			}else{
				if(gallery.getTaskState() == 2
						|| gallery.getTaskState() == 3){
					if(gallery.getTaskState() != 3){
						bedited = true;
					}
					gallery.setTaskState(3);
					
					
				} else if ("5".equals(gallery.getBizid())) {
					// 巡防举报业务
					if ((TextUtils.isEmpty(gallery.getShape()) && TextUtils.isEmpty(gallery.getShape1()))
							|| TextUtils.isEmpty(((TaskXfjbPrj) prj).getXzqdm())
							|| (pics == null || pics.size() <= 0) && gallery.getDroneState() == 0) {
						if ((gallery.getTaskState() != 0)) {
							bedited = true;
						}
						gallery.setTaskState(0);
					} else {
						if ((gallery.getTaskState() != 1)) {
							bedited = true;
						}
						gallery.setTaskState(1);
					}
				}else{
					if((TextUtils.isEmpty(gallery.getShape())
							&& TextUtils.isEmpty(gallery.getShape1())) || (pics == null || pics.size() <= 0) && gallery.getDroneState() == 0){
						if((gallery.getTaskState() != 0)){
							bedited = true;
						}
						gallery.setTaskState(0);
					}else{
						if((gallery.getTaskState() != 1)){
							bedited = true;
						}
						gallery.setTaskState(1);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("haha", "checkTaskTbStateAfterInfoChange error: " + e.getMessage());
		}
		return bedited;
	}
}
