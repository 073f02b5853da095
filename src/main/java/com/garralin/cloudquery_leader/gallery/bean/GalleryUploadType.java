/*
 * Int codes 1 to 3 for the three upload targets; Gallery's default uploadType of -999 matches none
 * of them.
 */
package com.garralin.cloudquery_leader.gallery.bean;

public class GalleryUploadType {
    public static final int TYPE_MY = 1;  // 上传到我的
    public static final int TYPE_ORGAN = 2;   // 上传到组织
    public static final int TYPE_WORKGROUP = 3;   // 上传到工作组

}
