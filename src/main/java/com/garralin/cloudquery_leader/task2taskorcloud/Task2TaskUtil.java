/*
 * Converts survey records between the app's task forms and copies their media attachments to the
 * converted record. The forms are cloud query results (CloudServiceRoot), plain galleries, several
 * kinds of daily-task project/tuban pairs, and configurable tasks described by TaskField lists.
 * Each converter builds fresh objects with random UUIDs, asks TaskDao.buildUniqueName for a name
 * and falls back to the source name when that returns false. It stamps the result with a TYPE_*
 * source code and the source record's id. Pair converters return an Object[] of {project, tuban}
 * that share one prjid and one creation time. Every method is static and reads the SurveyApp
 * stored by initApp; converters return objects without calling any save method, while the
 * copyAndSave methods copy files and insert media rows.
 */
package com.garralin.cloudquery_leader.task2taskorcloud;

import android.text.TextUtils;

import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.dailytask.bean.DczfLevelDef;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import app.db2.TaskDao;
import app.db2.RegionDb;

import app.util.FileUtil2;

/**
 * 任务之间互转类
 */
public class Task2TaskUtil {
    /**
     * Application instance shared by every static method. It supplies the user id, preferences and
     * toasts, and it is the context handed to TaskDao, RegionDb and the config-task data managers.
     * It stays null until initApp runs, and methods such as gallery2TaskDczf call mApp.getUserID()
     * on it directly.
     */
    private static SurveyApp mApp;
    //任务转化来源类型
    public static final int TYPE_TASK_CLOUD = -19;
    /*-18 配置任务*/
    public static final int TYPE_TASK_CONFIG = -18;
    public static final int TYPE_GALLERY = -11;
    public static final int TYPE_TASK_DCZF = -12;
    public static final int TYPE_TASK_XFJB = -13;
    public static final int TYPE_TASK_XCJG = -14;
    /**
     * Only taskXcjg2Gallery uses this code, choosing it instead of TYPE_TASK_XCJG when the tuban's
     * bizid is "3".
     */
    public static final int TYPE_TASK_RCXC = -15;
    public static final int TYPE_TASK_WJBS = -16;
    public static final int TYPE_TASK_YBRW = -17;

    public Task2TaskUtil() {
    }

    /**
     * Ensures the attachment folder GALLERY_DIR_PATH/<projectId> exists, creating missing parent
     * folders, then passes it to FileUtil2.prepareDir. Converters call it right after assigning a
     * new id, so the id must be set first. A failed mkdirs is not reported to the caller.
     */
    private static void creatPrjDir(String projectId) {
        File dir = new File(SurveyApp.GALLERY_DIR_PATH);
        File prjDir = new File(dir.getAbsolutePath() + File.separator + projectId);
        if (!prjDir.exists()) {
            prjDir.mkdirs();
        }
        FileUtil2.prepareDir(prjDir.getAbsolutePath());
    }

    /**
     * Stores the application for all later calls and must run before any conversion or copy,
     * because the other methods read mApp without a null check. Calling it again replaces the
     * instance for every caller, since the field is static.
     */
    public static void initApp(SurveyApp mApp) {
        Task2TaskUtil.mApp = mApp;
    }

    /**
     * CloudServiceRoot-->Gallery
     * @param root
     */
    public static Gallery cloudServiceRoot2Gallery(CloudServiceRoot root,StringBuffer errorMsg) {
        // A null root is reported with a toast rather than through errorMsg, so the caller sees
        // only the null return and errorMsg stays unchanged.
        if(root==null){
            ToastUtil.showMsg(mApp, "云查询数据为NULL,无法转成任务!");
            return null;
        }
        Gallery gallery = new Gallery();
        StringBuffer newName=new StringBuffer();
        // Called with an empty biz id and no project id. On true, newName holds the name to use.
        // On false, the root name is used unchanged and whatever buildUniqueName appended stays in
        // errorMsg.
        boolean result = TaskDao.getInstance(mApp).buildUniqueName(newName,root.getName(), "",  null, errorMsg);
        gallery.setGalleryName(result ? newName.toString() : root.getName());
        List<CloudService> cloudServices = root.getCloudServices();
        // Only the first cloud service supplies the shape and the area, with mj turned into text
        // by string concatenation. With a null or empty service list, both stay unset on the
        // gallery.
        if(cloudServices!=null&&cloudServices.size()>0){
            BaseCloudService service = cloudServices.get(0);
            gallery.setShape(service.wkt);
            gallery.setMj(""+service.mj);
        }
        gallery.setName(root.getAddress());//地址
        // Creation and last-modified times come from two separate currentTimeMillis calls, so they
        // can differ by a millisecond.
        gallery.setCreatTime(""+System.currentTimeMillis());
        gallery.setLastModifyTime(""+System.currentTimeMillis());
        gallery.setId(UUID.randomUUID().toString());
        gallery.setMyCreate(true);
        // The request id is copied only when typeMark is 0. task2Taskorgid below always receives
        // the request id, so the link back to the cloud query survives for other type marks too.
        if(root.getTypeMark()==0){
            gallery.setRequestId(root.getRequestId());
        }
        gallery.setTask2TaskfromType(Task2TaskUtil.TYPE_TASK_CLOUD);
        gallery.setTask2Taskorgid(root.getRequestId());
        // Gallery type 909 is also set by taskYbrw2Gallery, the daily-task-to-gallery converters,
        // configTask2Gallery and cloudServiceRoot2TaskYbrw. gallery2TaskYbrw and taskXmjg2TaskYbrw
        // leave it unset.
        gallery.setGalleryType(909);
        return gallery;
    }

    /**
     * CloudServiceRoot-->TaskXmjg
     * @param root
     */
    public static Object[] cloudServiceRoot2TaskXmjg(CloudServiceRoot root,StringBuffer errorMsg) {
        // A null root shows a toast and returns null. Otherwise the method builds one project and
        // one tuban linked by prjid and returns {TaskDczfPrj, TaskDczfTb}, which callers cast in
        // that order.
        if(root==null){
            ToastUtil.showMsg(mApp, "云查询数据为NULL,无法转成任务!");
            return null;
        }
        // The project setup matches gallery2TaskDczf and configTask2TaskDczf: biz id "6", the
        // current user and source type 1. The level is computed by DczfLevelDef from the "roleids"
        // string kept in the "user" preferences, or from an empty string when that key is absent.
        TaskDczfPrj prjdczf=new TaskDczfPrj();
        prjdczf.setId(UUID.randomUUID().toString());
        prjdczf.setBizId("6");
        prjdczf.setUserid(mApp.getUserID());
        prjdczf.setSourceType(1);
        prjdczf.setLevel(DczfLevelDef.getFromRoleIds((String)SharedPrefrencesUtil.getData(mApp, "user", "roleids", "")));
        // The attachment folder is named after the new project id, so setId must come before this
        // call.
        creatPrjDir(prjdczf.getId());
        // A single timestamp t is used for both the project createTime and the tuban creatTime, so
        // the pair carries identical creation times.
        long t = System.currentTimeMillis();
        prjdczf.setCreateTime(String.valueOf(t));
        StringBuffer newName=new StringBuffer();
        // Uniqueness is requested for biz id "6" with no project id. If that fails, the root name
        // is used as the project name.
        boolean result = TaskDao.getInstance(mApp).buildUniqueName(newName,root.getName(), "6",  null, errorMsg);
        prjdczf.setPrjName(result ? newName.toString() : root.getName());

        TaskDczfTb tbdczf=new TaskDczfTb();
        tbdczf.setId(UUID.randomUUID().toString());
        tbdczf.setPrjid(prjdczf.getId());
        tbdczf.setBizid("6");
        tbdczf.setCreatTime(String.valueOf(t));
        List<CloudService> cloudServices = root.getCloudServices();
        // The first service's area goes to both the project area and the tuban mj, so the two
        // agree. With no services, both stay unset.
        if(cloudServices!=null&&cloudServices.size()>0){
            BaseCloudService service = cloudServices.get(0);
            tbdczf.setShape(service.wkt);
            prjdczf.setArea(""+service.mj);
            tbdczf.setMj(""+service.mj);
        }
        prjdczf.setAddress(root.getAddress());
        prjdczf.setMyTask(true);
        tbdczf.setMyCreate(true);
        tbdczf.setUserid(mApp.getUserID());
        tbdczf.setStatu(0);
        // The tuban name is the raw root name. The project name above may be the adjusted unique
        // name, so the two can differ.
        tbdczf.setName(root.getName());
        // The same typeMark rule as in cloudServiceRoot2Gallery applies: the request id is stored
        // only for typeMark 0, while task2Taskorgid always receives it.
        if(root.getTypeMark()==0){
            tbdczf.setRequestId(root.getRequestId());
        }
        tbdczf.setTask2TaskfromType(Task2TaskUtil.TYPE_TASK_CLOUD);
        tbdczf.setTask2Taskorgid(root.getRequestId());
        return new Object[]{prjdczf,tbdczf};
    }

    /**
     * CloudServiceRoot-->TaskYbrw
     * @param prjPrj
     * @param root
     */
    public static Gallery cloudServiceRoot2TaskYbrw(TaskPrj prjPrj,CloudServiceRoot root,StringBuffer errorMsg) {
        // The result is a gallery bound to the given TaskPrj through prjid, with bizid "1". prjPrj
        // must be non-null because its id is read right after the root check.
        if(root==null){
            ToastUtil.showMsg(mApp, "云查询数据为NULL,无法转成任务!");
            return null;
        }
        Gallery ybrwGallery = new Gallery();
        ybrwGallery.setPrjid(prjPrj.getId());
        ybrwGallery.setBizid("1");
        StringBuffer newName=new StringBuffer();
        // The unique-name request uses biz "1" without a project id. The result becomes the tbbh
        // (tuban number) rather than a gallery name, so this form keeps its display name in tbbh.
        boolean result = TaskDao.getInstance(mApp).buildUniqueName(newName,root.getName(), "1",  null, errorMsg);
        ybrwGallery.setTbbh(result ? newName.toString() : root.getName());//图斑编号
        ybrwGallery.setCreatTime(""+System.currentTimeMillis());
        List<CloudService> cloudServices = root.getCloudServices();
        if(cloudServices!=null&&cloudServices.size()>0){
            BaseCloudService service = cloudServices.get(0);
            ybrwGallery.setShape(service.wkt);
            ybrwGallery.setMj(""+service.mj);
        }
        ybrwGallery.setId(UUID.randomUUID().toString());
        ybrwGallery.setMyCreate(true);
        if(root.getTypeMark()==0){
            ybrwGallery.setRequestId(root.getRequestId());
        }
        ybrwGallery.setTask2TaskfromType(Task2TaskUtil.TYPE_TASK_CLOUD);
        ybrwGallery.setTask2Taskorgid(root.getRequestId());
        ybrwGallery.setGalleryType(909);
        return ybrwGallery;
    }


    /**
     * Gallery--TaskYbrw 一本任务
     * @param prjPrj
     * @param gallery
     */
    public static Gallery gallery2TaskYbrw(TaskPrj prjPrj,Gallery gallery,StringBuffer errorMsg) {
        // Both prjPrj and gallery must be non-null, since they are read without checks. The result
        // joins the given project with bizid "1" and records TYPE_GALLERY plus the source gallery
        // id as its origin.
        Gallery ybrwGallery = new Gallery();
        ybrwGallery.setPrjid(prjPrj.getId());
        ybrwGallery.setBizid("1");
        StringBuffer newName=new StringBuffer();
        // The target project id is passed to buildUniqueName together with biz "1". If that fails,
        // the source gallery name is used as the tbbh.
        boolean result = TaskDao.getInstance(mApp).buildUniqueName(newName,gallery.getGalleryName(), "1",  prjPrj.getId(), errorMsg);
        String galleryName = result ? newName.toString() : gallery.getGalleryName();
        ybrwGallery.setTbbh(galleryName);//图斑编号
        // mj is recomputed from the shape rather than copied: the MapUtil area is divided by
        // 666.66 and rounded half-up to two decimals. For example, an area of 1000 gives
        // 1.500015…, which becomes "1.50".
        BigDecimal bd = new BigDecimal(MapUtil.getArea(gallery.getShape())/666.66);
        ybrwGallery.setMj(bd.setScale(2,BigDecimal.ROUND_HALF_UP)+"");
        ybrwGallery.setTblx(gallery.getTblx());
        ybrwGallery.setShape(gallery.getShape());
        ybrwGallery.setShape1(gallery.getShape1());
        // The source gallery name is written both as the address-style name and as xzqmc. tbmj is
        // copied as stored, independent of the recomputed mj.
        ybrwGallery.setName(gallery.getName());//地址
        ybrwGallery.setTbmj(gallery.getTbmj());
        ybrwGallery.setId(UUID.randomUUID().toString());
        ybrwGallery.setMyCreate(true);
        ybrwGallery.setXzqmc(gallery.getName());//行政区名称
        ybrwGallery.setXzqdm(gallery.getXzqdm());
        ybrwGallery.setDesc(gallery.getDesc());
        // The request id is copied without the typeMark condition that the cloud-root converters
        // apply.
        ybrwGallery.setRequestId(gallery.getRequestId());
        ybrwGallery.setTask2TaskfromType(Task2TaskUtil.TYPE_GALLERY);
        ybrwGallery.setTask2Taskorgid(gallery.getId());
        return ybrwGallery;
    }

    /**
     * TaskYbrw-->TaskXmjg
     * @param prjPrj
     * @param gallery
     */
    public static  Object[] taskYbrw2TaskXmjg(TaskPrj prjPrj, Gallery gallery,StringBuffer errorMsg) {
        // A null gallery is reported through errorMsg and returns null. Otherwise the result is
        // {TaskDczfPrj, TaskDczfTb} built from a ybrw gallery, with TYPE_TASK_YBRW and the gallery
        // id as its origin.
        if(gallery==null){
            errorMsg.append("需要转化的云调查为NULL");
            return null;
        }
        TaskDczfPrj prjXfjb=new TaskDczfPrj();
        prjXfjb.setId(UUID.randomUUID().toString());
        prjXfjb.setBizId("6");
        prjXfjb.setUserid(mApp.getUserID());
        prjXfjb.setSourceType(1);
        prjXfjb.setLevel(DczfLevelDef.getFromRoleIds((String)SharedPrefrencesUtil.getData(mApp, "user", "roleids", "")));
        creatPrjDir(prjXfjb.getId());
        long t = System.currentTimeMillis();
        prjXfjb.setCreateTime(String.valueOf(t));
        // bd is the shape area divided by 666.66 and rounded to two places. getArea is called
        // again below for the zero test, so the shape is measured twice.
        BigDecimal bd = new BigDecimal(MapUtil.getArea(gallery.getShape())/666.66).setScale(2,BigDecimal.ROUND_HALF_UP);
        // A zero area leaves the project area and address null instead of "0.00". The tuban mj
        // below still receives "0.00" in that case.
        if(MapUtil.getArea(gallery.getShape())==0){
            prjXfjb.setArea(null);
            prjXfjb.setAddress(null);
        }else{
            prjXfjb.setArea(bd+"");
            prjXfjb.setAddress(gallery.getName());
        }
        prjXfjb.setMyTask(true);
        StringBuffer newName=new StringBuffer();
        // The project name comes from the tbbh, which is where ybrw galleries keep their name (see
        // gallery2TaskYbrw). It is made unique for biz "6".
        boolean result = TaskDao.getInstance(mApp).buildUniqueName(newName,gallery.getTbbh(), "6",  null, errorMsg);
        String prjNameStr = result ? newName.toString() : gallery.getTbbh();
        prjXfjb.setPrjName(prjNameStr);

        TaskDczfTb tbXfjb=new TaskDczfTb();
        tbXfjb.setId(UUID.randomUUID().toString());
        tbXfjb.setPrjid(prjXfjb.getId());
        tbXfjb.setBizid("6");
        tbXfjb.setCreatTime(String.valueOf(t));
        tbXfjb.setMyCreate(true);
        tbXfjb.setUserid(mApp.getUserID());
        // Shapes, cloud ids, status and request id are copied as they are. The gallery desc
        // becomes the tuban's field-work conclusion (outresult).
        tbXfjb.setShape1(gallery.getShape1());
        tbXfjb.setShape(gallery.getShape());
        // bd is already scaled to two places, so this second setScale(2) leaves the value
        // unchanged.
        tbXfjb.setMj(bd.setScale(2,BigDecimal.ROUND_HALF_UP)+"");
        tbXfjb.setVipCloudId(gallery.getVipCloudId());
        tbXfjb.setCloudId(gallery.getCloudId());
        tbXfjb.setWebCloudId(gallery.getWebCloudId());
        tbXfjb.setStatu(gallery.getStatu());
        tbXfjb.setName(gallery.getName());
        tbXfjb.setOutresult(gallery.getDesc());//外业结论
        tbXfjb.setRequestId(gallery.getRequestId());
        tbXfjb.setTask2TaskfromType(Task2TaskUtil.TYPE_TASK_YBRW);
        tbXfjb.setTask2Taskorgid(gallery.getId());
        return new Object[]{prjXfjb,tbXfjb};
    }


    /**
     * TaskYbrw  Gallery
     * @param ybrw
     */
    public static Gallery taskYbrw2Gallery(Gallery ybrw,StringBuffer errorMsg) {
        // This is the reverse of gallery2TaskYbrw. The ybrw tbbh becomes the gallery name, made
        // unique with an empty biz id, and the area is recomputed from the shape as in the other
        // gallery converters. The origin is recorded as TYPE_TASK_YBRW with the ybrw id, and ybrw
        // must be non-null.
        Gallery gallery = new Gallery();
        StringBuffer newName=new StringBuffer();
        boolean result = TaskDao.getInstance(mApp).buildUniqueName(newName,ybrw.getTbbh(), "",  null, errorMsg);
        String galleryName = result ? newName.toString() : ybrw.getTbbh();
        gallery.setGalleryName(galleryName);
        // As elsewhere, the area is divided by 666.66 and rounded half-up. For example, an area of
        // 333.33 gives 0.5 exactly, which is stored as "0.50".
        BigDecimal bd = new BigDecimal(MapUtil.getArea(ybrw.getShape())/666.66);
        gallery.setMj(bd.setScale(2,BigDecimal.ROUND_HALF_UP)+"");
        gallery.setTblx(ybrw.getTblx());
        gallery.setShape(ybrw.getShape());
        gallery.setShape1(ybrw.getShape1());
        gallery.setName(ybrw.getName());//地址
        gallery.setTbmj(ybrw.getTbmj());
        gallery.setId(UUID.randomUUID().toString());
        gallery.setMyCreate(true);
        gallery.setXzqmc(ybrw.getName());//行政区名称
        gallery.setXzqdm(ybrw.getXzqdm());
        gallery.setDesc(ybrw.getDesc());
        gallery.setCreatTime(""+System.currentTimeMillis());
        gallery.setRequestId(ybrw.getRequestId());
        gallery.setTask2TaskfromType(Task2TaskUtil.TYPE_TASK_YBRW);
        gallery.setTask2Taskorgid(ybrw.getId());
        gallery.setGalleryType(909);
        return gallery;
    }


    /**
     *   TaskDczf -->Gallery
     *
     * @param prj   TaskDczfPrj
     * @param tb    TaskDczfTb
     * @return
     */
    public static Gallery taskDczf2Gallery(TaskDczfPrj prj,TaskDczfTb tb,StringBuffer errorMsg) {
        // Both prj and tb are required: the project supplies address, name and area, and the tuban
        // supplies geometry, position and cloud ids. Either one being null is reported through
        // errorMsg and returns null.
        if(prj==null||tb==null) {
            errorMsg.append("需要转化的任务信息为NULL");
            return null;
        }
        Gallery gallery = new Gallery();
        // The id is assigned first because creatPrjDir names the attachment folder after it.
        gallery.setId(UUID.randomUUID().toString());

        //创建附件目录
        Task2TaskUtil.creatPrjDir(gallery.getId());
        gallery.setName(prj.getAddress());//地址
        StringBuffer newName=new StringBuffer();
        boolean result = TaskDao.getInstance(mApp).buildUniqueName(newName,prj.getPrjName(), "",  null, errorMsg);
        String galleryName = result ? newName.toString() : prj.getPrjName();
        gallery.setGalleryName(galleryName);//图斑名称
        gallery.setCreatTime(String.valueOf(System.currentTimeMillis()));
        // shape1 is used when it is not empty, and shape otherwise. Only one geometry reaches the
        // gallery's shape, and the gallery's shape1 stays unset.
        gallery.setShape(TextUtils.isEmpty(tb.getShape1())?tb.getShape():tb.getShape1());
        // The project area is used when present, and the tuban mj otherwise.
        gallery.setMj(TextUtils.isEmpty(prj.getArea())?tb.getMj():prj.getArea());
        double lon=0;
        double lat=0;
        // A zero lon or lat counts as missing. The centre point of the chosen shape then supplies
        // both values, converted from micro-degrees, e.g. 116397128 / 1E6 = 116.397128. With no
        // shape or no centre point, both stay 0.
        if(tb.getLon()==0||tb.getLat()==0){
            if(!TextUtils.isEmpty(gallery.getShape())){
                GeoPoint point = MapUtil.getCenterPoint(gallery.getShape());
                if(point!=null){
                    lon = point.getLongitudeE6() / 1E6;
                    lat = point.getLatitudeE6() / 1E6;
                }
            }
        }else{
            lon=tb.getLon();
            lat=tb.getLat();
        }
        gallery.setLon(lon);
        gallery.setLat(lat);
        gallery.setVipCloudId(tb.getVipCloudId());
        gallery.setCloudId(tb.getCloudId());
        gallery.setRequestId(tb.getRequestId());
        gallery.setWebCloudId(tb.getWebCloudId());
        // Status is reset to 0 whatever the tuban's status was.
        gallery.setStatu(0);
        gallery.setLastModifyTime(""+System.currentTimeMillis());
        // The name is set again to the project address, the same value it received before the
        // unique-name call.
        gallery.setName(prj.getAddress());
        gallery.setDesc(tb.getDesc());
        gallery.setGalleryType(909);
        gallery.setTask2TaskfromType(Task2TaskUtil.TYPE_TASK_DCZF);
        gallery.setTask2Taskorgid(tb.getId());
        return gallery;
    }

    /**
     *   TaskWjbs -->Gallery
     * @param prj  TaskWjbsPrj
     * @param tb   TaskWjbsTb
     * @return
     */
    public static  Gallery taskWjbs2Gallery(TaskWjbsPrj prj, TaskWjbsTb tb,StringBuffer errorMsg) {
        // Both geometries are copied separately, the area comes from the project and the name from
        // the tuban. A null prj or tb is reported through errorMsg and returns null.
        if(prj==null||tb==null){
            errorMsg.append("需要转化的任务信息为NULL");
            return null;
        }
        Gallery gallery=new Gallery();
        gallery.setId(UUID.randomUUID().toString());

        //创建附件目录
        Task2TaskUtil.creatPrjDir(gallery.getId());
        StringBuffer newName=new StringBuffer();
        boolean result = TaskDao.getInstance(mApp).buildUniqueName(newName,prj.getPrjName(), "",  null, errorMsg);
        String galleryName = result ? newName.toString() : prj.getPrjName();
        gallery.setGalleryName(galleryName);//图斑名称
        gallery.setCreatTime(String.valueOf(System.currentTimeMillis()));
        gallery.setShape(tb.getShape());
        gallery.setShape1(tb.getShape1());
        // The project area is copied as stored, without the recompute from the shape used in the
        // gallery-to-task direction.
        gallery.setMj(prj.getArea());
        gallery.setVipCloudId(tb.getVipCloudId());
        gallery.setCloudId(tb.getCloudId());
        gallery.setRequestId(tb.getRequestId());
        gallery.setWebCloudId(tb.getWebCloudId());
        gallery.setStatu(0);
        gallery.setName(tb.getName());
        gallery.setDesc(tb.getDesc());
        gallery.setTask2TaskfromType(Task2TaskUtil.TYPE_TASK_WJBS);
        gallery.setTask2Taskorgid(tb.getId());
        gallery.setGalleryType(909);
        return gallery;
    }

    /**
     *   TaskXfjb --Gallery
     * @param prj TaskXfjbPrj
     * @param tb  TaskXfjbTb
     * @return
     */
    public static  Gallery taskXfjb2Gallery(TaskXfjbPrj prj, TaskXfjbTb tb,StringBuffer errorMsg) {
        // The name is first set to the project address and then overwritten with the tuban name
        // further down, so the gallery ends up with the tuban name.
        if(prj==null||tb==null){
            errorMsg.append("需要转化的任务信息为NULL");
            return null;
        }
        Gallery gallery=new Gallery();
        gallery.setId(UUID.randomUUID().toString());

        //创建附件目录
        Task2TaskUtil.creatPrjDir(gallery.getId());
        gallery.setName(prj.getAddress());//地址
        StringBuffer newName=new StringBuffer();
        boolean result = TaskDao.getInstance(mApp).buildUniqueName(newName,prj.getPrjName(), "",  null, errorMsg);
        String galleryName = result ? newName.toString() : prj.getPrjName();
        gallery.setGalleryName(galleryName);//图斑名称
        gallery.setCreatTime(String.valueOf(System.currentTimeMillis()));
        gallery.setShape(tb.getShape());
        gallery.setShape1(tb.getShape1());
        gallery.setMj(prj.getArea());
        gallery.setVipCloudId(tb.getVipCloudId());
        gallery.setCloudId(tb.getCloudId());
        gallery.setRequestId(tb.getRequestId());
        gallery.setWebCloudId(tb.getWebCloudId());
        gallery.setStatu(0);
        gallery.setName(tb.getName());
        gallery.setDesc(tb.getDesc());
        gallery.setTask2TaskfromType(Task2TaskUtil.TYPE_TASK_XFJB);
        gallery.setTask2Taskorgid(tb.getId());
        gallery.setGalleryType(909);
        return gallery;
    }

    /**
     * TaskXcJg--Gallery
     * @param prj   TaskXcJgPrj
     * @param tb    TaskXcJgTb
     * @return
     */
    public static Gallery taskXcjg2Gallery(TaskXcJgPrj prj, TaskXcJgTb tb,StringBuffer errorMsg) {
        // The mapping is the same as taskWjbs2Gallery. Only the origin code differs, and it
        // depends on the tuban's bizid.
        if(prj==null||tb==null){
            errorMsg.append("需要转化的任务信息为NULL");
            return null;
        }
        Gallery gallery=new Gallery();
        gallery.setId(UUID.randomUUID().toString());
        //创建附件目录
        Task2TaskUtil.creatPrjDir(gallery.getId());
        StringBuffer newName=new StringBuffer();
        boolean result = TaskDao.getInstance(mApp).buildUniqueName(newName,prj.getPrjName(), "",  null, errorMsg);
        String galleryName = result ? newName.toString() : prj.getPrjName();
        gallery.setGalleryName(galleryName);//图斑名称
        gallery.setCreatTime(String.valueOf(System.currentTimeMillis()));
        gallery.setShape(tb.getShape());
        gallery.setShape1(tb.getShape1());
        gallery.setMj(prj.getArea());
        gallery.setVipCloudId(tb.getVipCloudId());
        gallery.setCloudId(tb.getCloudId());
        gallery.setRequestId(tb.getRequestId());
        gallery.setWebCloudId(tb.getWebCloudId());
        gallery.setStatu(0);
        gallery.setName(tb.getName());
        gallery.setDesc(tb.getDesc());
        // A tuban bizid of "3" selects TYPE_TASK_RCXC and any other value selects TYPE_TASK_XCJG.
        // equals is called on getBizid, so the tuban must carry a non-null bizid.
        gallery.setTask2TaskfromType(tb.getBizid().equals("3")?Task2TaskUtil.TYPE_TASK_RCXC:Task2TaskUtil.TYPE_TASK_XCJG);
        gallery.setTask2Taskorgid(tb.getId());
        gallery.setGalleryType(909);
        return gallery;
    }

    /**
     *  Gallery-->TaskDczf
     * @param gallery
     * @return
     */
    public static Object[] gallery2TaskDczf(Gallery gallery,StringBuffer errorMsg) {
        // The result is {TaskDczfPrj, TaskDczfTb}. The tuban copies the gallery's geometry and
        // cloud ids, its desc becomes the outresult, and the origin is TYPE_GALLERY with the
        // gallery id.
        if(gallery==null){
            errorMsg.append("需要转化的云调查为NULL");
            return null;
        }
        TaskDczfPrj prjdczf=new TaskDczfPrj();
        prjdczf.setId(UUID.randomUUID().toString());
        prjdczf.setBizId("6");
        prjdczf.setUserid(mApp.getUserID());
        prjdczf.setSourceType(1);
        prjdczf.setLevel(DczfLevelDef.getFromRoleIds((String)SharedPrefrencesUtil.getData(mApp, "user", "roleids", "")));
        creatPrjDir(prjdczf.getId());
        long t = System.currentTimeMillis();
        prjdczf.setCreateTime(String.valueOf(t));
        // The area is in the units MapUtil.getArea returns, divided by 666.66 and rounded half-up
        // to two places. For example, 2000 gives 3.000030…, which becomes "3.00".
        BigDecimal bd = new BigDecimal(MapUtil.getArea(gallery.getShape())/666.66).setScale(2,BigDecimal.ROUND_HALF_UP);
        // A zero area leaves the project area and address null. The tuban mj below is still set to
        // "0.00".
        if(MapUtil.getArea(gallery.getShape())==0){
            prjdczf.setArea(null);
            prjdczf.setAddress(null);
        }else{
            prjdczf.setArea(bd+"");
            prjdczf.setAddress(gallery.getName());
        }
        prjdczf.setMyTask(true);
        StringBuffer newName=new StringBuffer();
        // The project name is the gallery name, made unique for biz "6"; if that fails, the
        // gallery name is kept.
        boolean result = TaskDao.getInstance(mApp).buildUniqueName(newName,gallery.getGalleryName(), "6",  null, errorMsg);
        String prjnameStr = result ? newName.toString() : gallery.getGalleryName();
        prjdczf.setPrjName(prjnameStr);

        TaskDczfTb tbdczf=new TaskDczfTb();
        tbdczf.setId(UUID.randomUUID().toString());
        tbdczf.setPrjid(prjdczf.getId());
        tbdczf.setBizid("6");
        tbdczf.setCreatTime(String.valueOf(t));
        tbdczf.setMyCreate(true);
        tbdczf.setUserid(mApp.getUserID());
        tbdczf.setShape1(gallery.getShape1());
        tbdczf.setShape(gallery.getShape());
        tbdczf.setMj(bd.setScale(2,BigDecimal.ROUND_HALF_UP)+"");
        tbdczf.setVipCloudId(gallery.getVipCloudId());
        tbdczf.setCloudId(gallery.getCloudId());
        tbdczf.setWebCloudId(gallery.getWebCloudId());
        // The tuban takes the gallery's status as is, unlike the gallery converters, which reset
        // it to 0.
        tbdczf.setStatu(gallery.getStatu());
        tbdczf.setName(gallery.getName());
        tbdczf.setOutresult(gallery.getDesc());//外业结论
        tbdczf.setRequestId(gallery.getRequestId());
        tbdczf.setTask2TaskfromType(Task2TaskUtil.TYPE_GALLERY);
        tbdczf.setTask2Taskorgid(gallery.getId());
        return new Object[]{prjdczf,tbdczf};
    }

    /**
     *  Gallery-->TaskXcJg
     * @param gallery
     * @param bizId
     * @return
     */
    public static Object[] gallery2TaskXcjg(Gallery gallery,String bizId,StringBuffer errorMsg) {
        // The caller-supplied bizId is written to both project and tuban and is also passed to
        // buildUniqueName. The result is {TaskXcJgPrj, TaskXcJgTb}.
        if(gallery==null){
            errorMsg.append("需要转化的云调查为NULL");
            return null;
        }
        TaskXcJgPrj prjXcjg=new TaskXcJgPrj();
        prjXcjg.setId(UUID.randomUUID().toString());
        prjXcjg.setBizId(bizId);
        prjXcjg.setUserid(mApp.getUserID());
        creatPrjDir(prjXcjg.getId());
        long t = System.currentTimeMillis();
        prjXcjg.setCreateTime(String.valueOf(t));
        StringBuffer newName=new StringBuffer();
        boolean result = TaskDao.getInstance(mApp).buildUniqueName(newName,gallery.getGalleryName(), bizId,  null, errorMsg);
        String prjnameStr = result ? newName.toString() : gallery.getGalleryName();
        prjXcjg.setPrjName(prjnameStr);
        BigDecimal bd = new BigDecimal(MapUtil.getArea(gallery.getShape())/666.66).setScale(2,BigDecimal.ROUND_HALF_UP);
        // A zero area clears the project area and zone. The tuban mj below follows the same zero
        // rule, so none of the three values is set to "0.00".
        if(MapUtil.getArea(gallery.getShape())==0){
            prjXcjg.setArea(null);
            prjXcjg.setZone(null);
        }else{
            prjXcjg.setArea(bd+"");
            prjXcjg.setZone(gallery.getName());
        }

        TaskXcJgTb tbXcjg=new TaskXcJgTb();
        tbXcjg.setId(UUID.randomUUID().toString());
        tbXcjg.setPrjid(prjXcjg.getId());
        tbXcjg.setBizid(bizId);
        tbXcjg.setCreatTime(String.valueOf(t));
        tbXcjg.setMyCreate(true);
        tbXcjg.setShape1(gallery.getShape1());
        tbXcjg.setShape(gallery.getShape());
        if(MapUtil.getArea(gallery.getShape())==0){
            tbXcjg.setMj(null);
        }else{
            tbXcjg.setMj(bd+"");
        }
        tbXcjg.setVipCloudId(gallery.getVipCloudId());
        tbXcjg.setCloudId(gallery.getCloudId());
        tbXcjg.setWebCloudId(gallery.getWebCloudId());
        tbXcjg.setStatu(gallery.getStatu());
        tbXcjg.setName(gallery.getName());
        // The gallery desc goes into the tuban's wyjl field.
        tbXcjg.setWyjl(gallery.getDesc());
        tbXcjg.setRequestId(gallery.getRequestId());
        tbXcjg.setTask2TaskfromType(Task2TaskUtil.TYPE_GALLERY);
        tbXcjg.setTask2Taskorgid(gallery.getId());
        return new Object[]{prjXcjg,tbXcjg};
    }
    /**
     *  Gallery-->TaskXfjb
     * @param gallery
     * @return
     */
    public static Object[] gallery2TaskXfjb(Gallery gallery,StringBuffer errorMsg) {
        // Area and address are always set, even when the shape measures zero, which gives an area
        // of "0.00". The biz id is "5", and the project is marked myCreate rather than myTask.
        if(gallery==null){
            errorMsg.append("需要转化的云调查为NULL");
            return null;
        }
        TaskXfjbPrj prjdczf=new TaskXfjbPrj();
        prjdczf.setId(UUID.randomUUID().toString());
        prjdczf.setBizId("5");
        creatPrjDir(prjdczf.getId());
        long t = System.currentTimeMillis();
        prjdczf.setCreateTime(String.valueOf(t));
        prjdczf.setUserid(mApp.getUserID());
        prjdczf.setMyCreate(true);
        BigDecimal bd = new BigDecimal(MapUtil.getArea(gallery.getShape())/666.66).setScale(2,BigDecimal.ROUND_HALF_UP);
        prjdczf.setArea(bd+"");
        prjdczf.setAddress(gallery.getName());
        StringBuffer newName=new StringBuffer();
        boolean result = TaskDao.getInstance(mApp).buildUniqueName(newName,gallery.getGalleryName(), "5",  null, errorMsg);
        String prjnameStr = result ? newName.toString() : gallery.getGalleryName();
        prjdczf.setPrjName(prjnameStr);

        TaskXfjbTb tbdczf=new TaskXfjbTb();
        tbdczf.setId(UUID.randomUUID().toString());
        tbdczf.setPrjid(prjdczf.getId());
        tbdczf.setBizid("5");
        tbdczf.setCreatTime(String.valueOf(t));
        tbdczf.setMyCreate(true);
        tbdczf.setUserid(mApp.getUserID());
        tbdczf.setShape1(gallery.getShape1());
        tbdczf.setShape(gallery.getShape());
        tbdczf.setMj(bd+"");
        tbdczf.setVipCloudId(gallery.getVipCloudId());
        tbdczf.setCloudId(gallery.getCloudId());
        tbdczf.setWebCloudId(gallery.getWebCloudId());
        tbdczf.setStatu(gallery.getStatu());
        tbdczf.setName(gallery.getName());
        tbdczf.setDesc(gallery.getDesc());
        tbdczf.setRequestId(gallery.getRequestId());
        tbdczf.setTask2TaskfromType(Task2TaskUtil.TYPE_GALLERY);
        tbdczf.setTask2Taskorgid(gallery.getId());
        return new Object[]{prjdczf,tbdczf};
    }
    /**
     *  Gallery-->TaskWjbs
     * @param gallery
     * @return
     */
    public static Object[] gallery2TaskWjbs(Gallery gallery,StringBuffer errorMsg) {
        if(gallery==null){
            errorMsg.append("需要转化的云调查为NULL");
            return null;
        }
        // The project's xfjbPrjId is taken from the gallery's prjid and its zl from the gallery
        // name. The biz id "2" is set on the project only.
        TaskWjbsPrj project=new TaskWjbsPrj();
        project.setId(UUID.randomUUID().toString());
        project.setBizId("2");
        creatPrjDir(project.getId());
        long t = System.currentTimeMillis();
        project.setCreateTime(String.valueOf(t));
        project.setUserid(mApp.getUserID());
        project.setXfjbPrjId(gallery.getPrjid());
        project.setZl(gallery.getName());
        BigDecimal bd = new BigDecimal(MapUtil.getArea(gallery.getShape())/666.66).setScale(2,BigDecimal.ROUND_HALF_UP);
        if(MapUtil.getArea(gallery.getShape())==0){
            project.setArea(null);
        }else{
            project.setArea(bd+"");
        }
        StringBuffer newName=new StringBuffer();
        boolean result = TaskDao.getInstance(mApp).buildUniqueName(newName,gallery.getGalleryName(), "2",  null, errorMsg);
        String prjnameStr = result ? newName.toString() : gallery.getGalleryName();
        project.setPrjName(prjnameStr);
        TaskWjbsTb tb=new TaskWjbsTb();
        tb.setId(UUID.randomUUID().toString());
        tb.setPrjid(project.getId());
        tb.setCreatTime(String.valueOf(t));
        tb.setMyCreate(true);
        // The same zero rule as for the project area applies: a non-zero area gives the rounded
        // text, and zero gives null.
        tb.setMj(MapUtil.getArea(gallery.getShape())!=0?bd+"":null);
        tb.setVipCloudId(gallery.getVipCloudId());
        tb.setCloudId(gallery.getCloudId());
        tb.setWebCloudId(gallery.getWebCloudId());
        tb.setStatu(gallery.getStatu());
        tb.setShape(gallery.getShape());
        tb.setShape1(gallery.getShape1());
        tb.setName(gallery.getName());
        tb.setDesc(gallery.getDesc());
        // taskState is 0 when both shape and shape1 are empty and 1 when either one is present.
        if(TextUtils.isEmpty(gallery.getShape())&&
           TextUtils.isEmpty(gallery.getShape1())){
            tb.setTaskState(0);
        }else{
            tb.setTaskState(1);//图斑任务状态 1：已领取
        }
        tb.setRequestId(gallery.getRequestId());
        tb.setTask2TaskfromType(Task2TaskUtil.TYPE_GALLERY);
        tb.setTask2Taskorgid(gallery.getId());
        return new Object[]{project,tb};
    }
    /**
     * TaskXmjg -->TaskYbrw
     * @param prjdczf
     * @param dczfTb
     * @return
     */
    public static Gallery taskXmjg2TaskYbrw(TaskPrj prjPrj, TaskDczfPrj prjdczf, TaskDczfTb dczfTb,StringBuffer errorMsg) {
        // Only dczfTb is null-checked, so prjPrj and prjdczf must be non-null. The ybrw tbbh comes
        // from the dczf project name, made unique for biz "1" within prjPrj's id.
        if(dczfTb==null){
            errorMsg.append("需要转化的云调查为NULL");
            return null;
        }
        Gallery gallery = new Gallery();
        gallery.setPrjid(prjPrj.getId());
        gallery.setBizid("1");
        StringBuffer newName=new StringBuffer();
        boolean result = TaskDao.getInstance(mApp).buildUniqueName(newName,prjdczf.getPrjName(), "1",  prjPrj.getId(), errorMsg);
        String galleryName = result ? newName.toString() : prjdczf.getPrjName();
        gallery.setTbbh(galleryName);
        // The area is recomputed from the tuban's shape only; shape1 does not count toward mj.
        BigDecimal bd = new BigDecimal(MapUtil.getArea(dczfTb.getShape())/666.66);
        gallery.setMj(bd.setScale(2,BigDecimal.ROUND_HALF_UP)+"");
        gallery.setTblx(dczfTb.getTblx());
        gallery.setShape(dczfTb.getShape());
        gallery.setShape1(dczfTb.getShape1());
        gallery.setName(dczfTb.getName());//地址
        gallery.setTbmj(dczfTb.getTbmj());
        gallery.setId(UUID.randomUUID().toString());
        gallery.setMyCreate(true);
        gallery.setXzqmc(dczfTb.getName());//行政区名称
        gallery.setXzqdm(dczfTb.getXzqdm());
        gallery.setDesc(dczfTb.getDesc());
        gallery.setRequestId(dczfTb.getRequestId());
        // The origin code is TYPE_TASK_DCZF, the same code that taskDczf2Gallery writes.
        gallery.setTask2TaskfromType(Task2TaskUtil.TYPE_TASK_DCZF);
        gallery.setTask2Taskorgid(dczfTb.getId());
        return gallery;
    }


    /**
     * 配置任务-->配置任务
     * @param tuban
     * @param lowerConfigInfo
     */
    public static ConfigTaskTuban configTask2ConfigTask(ConfigTaskTuban tuban,LownerConfigInfo lowerConfigInfo,StringBuffer errorMsg) {
        // Copies a config tuban into the field layout of another config task. A null tuban is
        // reported and returns null. lowerConfigInfo must be non-null because its database path is
        // read directly.
        if(tuban==null){
            errorMsg.append("需要转化的图斑为空");
            return null;
        }
        String dbPath=lowerConfigInfo.locaDbpath;
        // getConfigInfos maps task definitions to their field lists for dbPath. The loop below
        // keeps the entry the iteration ends on, so with several definitions, the last one
        // iterated supplies table, remark and fields.
        Map<ConfigTaskInfo, List<TaskField>> configInfos = ParserConfigTaskManager.getInstance().getConfigInfos(dbPath);

        ConfigTaskInfo info = null;
        String tableName=null;
        List<TaskField> taskFields=null;
        Iterator<ConfigTaskInfo> iterator = configInfos.keySet().iterator();
        while (iterator.hasNext()){
            info = iterator.next();
            taskFields =configInfos.get(info);
            tableName=info.f_tablename;
        }
        // An empty map leaves taskFields and tableName null, and the method returns null without
        // adding to errorMsg.
        if(taskFields==null||tableName==null){
            return null;
        }
        // Target fields are filled in place, and that same list object is given to the new tuban.
        // The source fields are only read.
        List<TaskField> fromFields = tuban.getTaskFields();
        ConfigTaskTuban configTaskTuban=new ConfigTaskTuban();
        // For each target field, the matching source field is the one with the same name and the
        // same type. Target fields with no match keep whatever value they already held.
        for (TaskField f : taskFields) {
            for (TaskField fromField : fromFields) {
                if(!f.f_fieldname.equals(fromField.f_fieldname)||!f.f_fieldtype.equals(fromField.f_fieldtype)){
                    continue;
                }
                // The source value is copied first. Each branch below then either replaces it
                // through val or breaks out of the inner loop, which keeps the copied value.
                f.setValue(fromField.getValue());
                Object val;
                // f_id, f_ismycreate and f_createtime are always regenerated: a new UUID, the
                // integer 1, and the current time as text.
                if(f.f_fieldname.equals("f_id")){
                    val=UUID.randomUUID().toString();
                }else if(f.f_fieldname.equals("f_ismycreate")){
                    val=1;//我的任务
                }else if(f.f_fieldname.equals("f_createtime")){
                    val=System.currentTimeMillis() + "";
                }else if(f.f_fieldname.equals("f_status")){
                    // Only a source status of 4 or 5 becomes 3. Any other status keeps the copied
                    // source value. The value must be an Integer, or the cast throws.
                    int status=(Integer) fromField.getValue();
                    if(status!=4&&status!=5){
                        break;
                    }
                    val=3;
                }else if(f.f_fieldname.equals("f_tbmc")){
                    // The name is made unique within the target table by counting rows whose
                    // f_tbmc contains it and appending that count plus one. For example, "Plot"
                    // with two matching rows becomes "Plot-3". With no match, the name is stored
                    // unchanged.
                    String name=(String) fromField.getValue();
                    List list = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mApp, dbPath, tableName, taskFields)
                            .selectDatas("f_tbmc like ? ", new String[]{"%" + name + "%"}, null, null, errorMsg);
                    if(CollectionUtil.isEmpty(list)){
                        f.setValue(name);
                        break;
                    }
                    val=name+"-"+(list.size()+1);
                }else{
                    //dcwy、zjd 类任务的图斑编号置空
                    if(f.f_fieldname.equals("f_tbbh")&&("dcwy".equals(info.f_remark)||"zjd".equals(info.f_remark))){
                        f.setValue("");
                    }
                    break;
                }
                f.setValue(val);
                break;
            }
        }
        // In the second pass, a non-nullable text, varchar or geometry field that is still null
        // gets an empty string. Non-nullable fields of other types are left null.
        for (TaskField f : taskFields) {
            if(f.f_nullable==0&&f.getValue()==null){
                switch (f.f_fieldtype) {
                    case "text":
                    case "varchar":
                    case "geometry":
                        f.setValue("");
                        break;
                    default:
                        break;
                }
            }
        }
        configTaskTuban.setTaskFields(taskFields);
        return configTaskTuban;
    }


    /**
     * 普通图斑
     * @param gallery
     */
    public static ConfigTaskTuban gallery2ConfigTask(Gallery gallery,LownerConfigInfo lowerConfigInfo,StringBuffer errorMsg) {
        ConfigTaskTuban configTaskTuban=null;
        // A null lowerConfigInfo is reported and returns null right away. A null gallery is
        // reported at the end and also returns null.
        if(lowerConfigInfo==null){
            errorMsg.append("需要转化的任务获取失败");
            return configTaskTuban;
        }
        if(gallery!=null){
            String dbPath=lowerConfigInfo.locaDbpath;
            Map<ConfigTaskInfo, List<TaskField>> configInfos = ParserConfigTaskManager.getInstance().getConfigInfos(dbPath);

            ConfigTaskInfo info = null;
            String tableName=null;
            List<TaskField> taskFields=null;
            // As in configTask2ConfigTask, the last entry iterated supplies the table name, field
            // list and remark (info).
            Set<ConfigTaskInfo> keySet = configInfos.keySet();
            Iterator<ConfigTaskInfo> iterator = keySet.iterator();
            while (iterator.hasNext()){
                ConfigTaskInfo next = iterator.next();
                taskFields =configInfos.get(next);
                tableName=next.f_tablename;
                info=next;
            }
            if(taskFields==null||tableName==null){
                return configTaskTuban;
            }
            configTaskTuban=new ConfigTaskTuban();
            // Each target field gets a value derived from the gallery or a type default. A field
            // skipped with continue keeps the value already stored in its TaskField object.
            for (TaskField f : taskFields) {
                Object val=null;
                if(f.f_fieldname.equals("f_id")){
                    val=UUID.randomUUID().toString();
                }else if(f.f_fieldname.equals("f_ismycreate")){
                    val=1;//我的任务
                }else if(f.f_fieldname.equals("f_createtime")){
                    val=System.currentTimeMillis() + "";
                }else if(f.f_fieldname.equals("f_tbmc")){
                    List list = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mApp, dbPath, tableName, taskFields)
                            .selectDatas("f_tbmc like ? ", new String[]{"%" + gallery.getGalleryName() + "%"}, null, null, errorMsg);
                    if(CollectionUtil.isEmpty(list)){
                        val=gallery.getGalleryName();
                    }else{
                        val=gallery.getGalleryName()+"-"+(list.size()+1);
                    }

                }else if(f.f_fieldname.equals("f_tbbh")){
                    //dcwy、zjd 类任务的图斑编号不转化
                    if("dcwy".equals(info.f_remark)||"zjd".equals(info.f_remark)){
                        continue;
                    }
                    // Task kinds other than "dcwy" and "zjd" get a fresh UUID as tbbh.
                    val=UUID.randomUUID().toString();

                }
                else if(f.f_fieldname.equals("f_tbmj")){
                    // With no shape, the gallery's mj text is parsed (an empty mj gives 0.0), and
                    // non-numeric text throws NumberFormatException. Otherwise the area is
                    // recomputed, divided by 666.66 and rounded, e.g. 2000 → 3.0 as a double.
                    if(TextUtils.isEmpty(gallery.getShape())){
                        val=TextUtils.isEmpty(gallery.getMj())?0D:Double.parseDouble(gallery.getMj());
                    }else{
                        BigDecimal bd = new BigDecimal(MapUtil.getArea(gallery.getShape())/666.66);
                        val=bd.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
                    }
                }else if(f.f_fieldname.equals("f_xzqdm")){
                    // A stored region code is used when present. Otherwise RegionDb is asked for
                    // codes at the gallery's current lon/lat and the first code is taken. Whether
                    // f_lon and f_lat have already filled those coordinates from the shape depends
                    // on where they sit in the field list.
                    if(!TextUtils.isEmpty(gallery.getXzqdm())){
                        val=gallery.getXzqdm()==null?"":gallery.getXzqdm();
                    }else{
                        List<String> areaCodes=new ArrayList<>();
                        boolean result = RegionDb.getInstance(mApp).getRegionCodesByLocation(gallery.getLon(),gallery.getLat(), areaCodes, errorMsg);
                        if(result&& CollectionUtil.isNotEmpty(areaCodes)){
                            val=areaCodes.get(0);//取第一个
                        }else {
                            val=gallery.getXzqdm()==null?"":gallery.getXzqdm();
                        }
                    }
                }else if(f.f_fieldname.equals("f_userid")){
                    val=mApp.getUserID();
                }else if(f.f_fieldname.equals("f_sign")){
                    val=gallery.getSign()!=null?gallery.getSign():"";
                }else if(f.f_fieldname.equals("f_lon")){
                    // A zero longitude is replaced by the longitude of the first vertex of the
                    // shape, not its centre, e.g. 113264385 micro-degrees → 113.264385. With no
                    // shape or no points, the field is skipped.
                    double lon=gallery.getLon();
                    if(lon==0){
                        String shape = gallery.getShape();
                        if(TextUtils.isEmpty(shape)){continue;}
                        List<GeoPoint> listPoints = MapUtil.getListPoints(shape);
                        if(CollectionUtil.isNotEmpty(listPoints)){
                            lon=listPoints.get(0).getLongitudeE6()*1.0/1000000;
                            // The derived longitude is written back to the caller's gallery, so
                            // fields handled later and the caller both see it.
                            gallery.setLon(lon);
                        }else{continue;}
                    }
                    val=lon;
                }else if(f.f_fieldname.equals("f_lat")){
                    // Latitude follows the same rule as longitude: the first vertex is used when
                    // the gallery's lat is 0, and the value is written back to the gallery.
                    double lat=gallery.getLat();
                    if(lat==0){
                        String shape = gallery.getShape();
                        if(TextUtils.isEmpty(shape)){continue;}
                        List<GeoPoint> listPoints = MapUtil.getListPoints(shape);
                        if(CollectionUtil.isNotEmpty(listPoints)){
                            lat = listPoints.get(0).getLatitudeE6()*1.0/1000000;
                            gallery.setLat(lat);
                        }else{continue;}
                    }
                    val=lat;
                }else if(f.f_fieldname.equals("f_requestid")){
                    // A null request id is stored as an empty string so the column is never left
                    // null by this converter.
                    val=gallery.getRequestId()!=null?gallery.getRequestId():"";
                }else if(f.f_fieldname.equals("f_shape")){
                    val=gallery.getShape()==null?"":gallery.getShape();
                }else if(f.f_fieldname.equals("f_shape1")){
                    // shape1 falls back to shape, and then to an empty string.
                    val=!TextUtils.isEmpty(gallery.getShape1())?gallery.getShape1():(gallery.getShape()==null?"":gallery.getShape());
                }else if(f.f_fieldname.equals("f_status")){
                    // Status 2 is written for any gallery source.
                    val=2;
                } else{
                    // For fields not named above, nullable ones keep their current value.
                    // Non-nullable int, double, decimal and int4 fields get 0, varchar and text
                    // get "", and other types are left alone.
                    if(f.f_nullable!=0){
                        continue;
                    }
                    switch (f.f_fieldtype) {
                        case "int":
                        case "double":
                        case "decimal":
                        case "int4":
                            val=0;
                            break;
                        case "varchar":
                        case "text":
                            val="";
                            break;
                        default:
                            continue;
                    }
                }
                f.setValue(val);
            }
            configTaskTuban.setTaskFields(taskFields);
        }else{
            errorMsg.append("需要转化的任务信息为NULL");
        }
        return configTaskTuban;
    }

    /**
     * TaskDczf-->配置任务
     * @param prj
     * @param tb
     * @param lowerConfigInfo
     */
    public static ConfigTaskTuban taskDczf2ConfigTask(TaskDczfPrj prj,TaskDczfTb tb,LownerConfigInfo lowerConfigInfo,StringBuffer errorMsg) {
        // lowerConfigInfo is checked before the pair, and each failure adds a different message to
        // errorMsg and returns null. The field handling follows gallery2ConfigTask, but values
        // come from the dczf project and tuban.
        if(lowerConfigInfo==null){
            errorMsg.append("需要转化的任务获取失败");
            return null;
        }
        if(prj==null||tb==null){
            errorMsg.append("需要转化的任务信息为NULL");
            return null;
        }
        String dbPath=lowerConfigInfo.locaDbpath;
        Map<ConfigTaskInfo, List<TaskField>> configInfos = ParserConfigTaskManager.getInstance().getConfigInfos(dbPath);

        ConfigTaskInfo info = null;
        String tableName=null;
        List<TaskField> taskFields=null;
        Iterator<ConfigTaskInfo> iterator = configInfos.keySet().iterator();
        while (iterator.hasNext()){
            info = iterator.next();
            taskFields =configInfos.get(info);
            tableName=info.f_tablename;
        }
        if(taskFields==null||tableName==null){
            return null;
        }
        ConfigTaskTuban configTaskTuban=new ConfigTaskTuban();
        //由图形中心点算出的经纬度
        double lon=0;
        double lat=0;
        // Fields are filled in list order in one pass. A second pass below retries f_xzqdm using
        // the centre point stored in lon and lat.
        for (TaskField f : taskFields) {
            Object val=null;
            if(f.f_fieldname.equals("f_id")){
                val=UUID.randomUUID().toString();
            }else if(f.f_fieldname.equals("f_ismycreate")){
                val=1;//我的任务
            }else if(f.f_fieldname.equals("f_createtime")){
                val=System.currentTimeMillis() + "";
            }else if(f.f_fieldname.equals("f_tbmc")){
                // The name is the project name, or the address when the name is empty, made unique
                // in the table with the same count-plus-one suffix as the other config converters.
                String name=TextUtils.isEmpty(prj.getPrjName())?prj.getAddress():prj.getPrjName();
                List list = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mApp, dbPath, tableName, taskFields)
                        .selectDatas("f_tbmc like ? ", new String[]{"%" + name + "%"}, null, null, errorMsg);
                if(CollectionUtil.isEmpty(list)){
                    // With no match, the plain name (or "" if it is null) is stored directly and
                    // the common setValue at the end of the loop is skipped.
                    f.setValue(name==null?"":name);
                    continue;
                }
                val=name+"-"+(list.size()+1);
            }else if(f.f_fieldname.equals("f_tbbh")){
                if("dcwy".equals(info.f_remark)||"zjd".equals(info.f_remark)){
                    continue;
                }
                val=UUID.randomUUID().toString();
            }else if(f.f_fieldname.equals("f_tbmj")){
                // The tuban mj text is parsed as a double, and an empty mj gives 0.0. Non-numeric
                // text throws NumberFormatException.
                val=TextUtils.isEmpty(tb.getMj())?0D:Double.parseDouble(tb.getMj());
            }else if(f.f_fieldname.equals("f_xzqdm")){
                if(!TextUtils.isEmpty(tb.getXzqdm())){
                    val=tb.getXzqdm()!=null?tb.getXzqdm():"";
                }else{
                    List<String> areaCodes=new ArrayList<>();
                    boolean result = RegionDb.getInstance(mApp).getRegionCodesByLocation(tb.getLon(),tb.getLat(), areaCodes, errorMsg);
                    if(result&& CollectionUtil.isNotEmpty(areaCodes)){
                        val=areaCodes.get(0);//取第一个
                    }else {
                        val=tb.getXzqdm()==null?"":tb.getXzqdm();
                    }
                }
            }else if(f.f_fieldname.equals("f_userid")){
                val=mApp.getUserID();
            }else if(f.f_fieldname.equals("f_sign")){
                val=tb.getSign()!=null?tb.getSign():"";
            }else if(f.f_fieldname.equals("f_lon")){
                // If the tuban has no longitude, the centre of shape (or of shape1 when shape is
                // empty) supplies it, and the value is also kept in lon for the region retry. With
                // no centre point, the field is skipped.
                String tbShape=TextUtils.isEmpty(tb.getShape())?tb.getShape1():tb.getShape();
                if(tb.getLon()==0&&!TextUtils.isEmpty(tbShape)){
                    GeoPoint point = MapUtil.getCenterPoint(tbShape);
                    if(point==null){
                        continue;
                    }
                    lon=point.getLongitudeE6()/1E6;
                    val=lon;
                }else{
                    val=tb.getLon();
                }
            }else if(f.f_fieldname.equals("f_lat")){
                // Latitude uses the same centre-point rule but sets the field itself and
                // continues. When the tuban already has a latitude, tb.getLat() is used instead.
                String tbShape=TextUtils.isEmpty(tb.getShape())?tb.getShape1():tb.getShape();
                if(tb.getLat()==0&&!TextUtils.isEmpty(tbShape)){
                    GeoPoint point = MapUtil.getCenterPoint(tbShape);
                    if(point!=null){
                        lat=point.getLatitudeE6()/1E6;
                        f.setValue(lat);
                    }
                    continue;
                }
                val=tb.getLat();
            }else if(f.f_fieldname.equals("f_requestid")){
                // The request id is copied as is, so a null tuban request id leaves the field
                // null, unlike gallery2ConfigTask, which substitutes "".
                val=tb.getRequestId();
            }else if(f.f_fieldname.equals("f_shape")){
                val=TextUtils.isEmpty(tb.getShape())?tb.getShape1():tb.getShape();
            }else if(f.f_fieldname.equals("f_shape1")){
                val=!TextUtils.isEmpty(tb.getShape1())?tb.getShape1():tb.getShape();
            }else if(f.f_fieldname.equals("f_status")){
                // Tuban status maps to config status as follows: 1, 2, 3 or 4 become 3, and 0
                // becomes 2. Any other status leaves the field untouched.
                int statu=tb.getStatu();
                if(statu==2||statu==3||statu==1||statu==4){
                    val=3;
                }else if(statu==0){
                    val=2;
                }else{
                    continue;
                }
            }else{
                // Fallback for unrecognised fields: nullable ones are skipped, and non-nullable
                // numeric and text types get 0 or "".
                if(f.f_nullable!=0){
                    continue;
                }
                switch (f.f_fieldtype) {
                    case "double":
                    case "int":
                    case "int4":
                    case "decimal":
                        val=0;
                        break;
                    case "text":
                    case "varchar":
                        val="";
                        break;
                    default:
                        continue;
                }
            }
            f.setValue(val);
        }
        //行政区代码仍为空时用中心点经纬度再查一次
        for (TaskField f : taskFields) {
            if(!f.f_fieldname.equals("f_xzqdm")){
                continue;
            }
            // An empty code triggers a second RegionDb lookup with the stored centre coordinates.
            // These stay 0 when the tuban already had a lon or lat, and then the lookup runs at
            // 0,0. If the lookup fails, the tuban's code, or "", is stored.
            if(TextUtils.isEmpty((String) f.getValue())){
                List<String> areaCodes=new ArrayList<>();
                boolean result = RegionDb.getInstance(mApp).getRegionCodesByLocation(lon, lat, areaCodes, errorMsg);
                if(result&& CollectionUtil.isNotEmpty(areaCodes)){
                    f.setValue(areaCodes.get(0));
                }else {
                    f.setValue(tb.getXzqdm()==null?"":tb.getXzqdm());
                }
            }
            // Only the first f_xzqdm field is examined.
            break;
        }
        configTaskTuban.setTaskFields(taskFields);
        return configTaskTuban;
    }

    /**
     * Reads a config tuban's fields into a new {TaskDczfPrj, TaskDczfTb} pair; info or configTuban
     * being null is reported and returns null. Unlike the other pair converters, no attachment
     * folder is created here.
     */
    public static Object[] configTask2TaskDczf(ConfigTaskInfo info,ConfigTaskTuban configTuban,StringBuffer errorMsg){
        if(info==null||configTuban==null){
            errorMsg.append("需要转化的配置任务为NULL");
            return null;
        }


        TaskDczfPrj prjdczf=new TaskDczfPrj();
        prjdczf.setId(UUID.randomUUID().toString());
        prjdczf.setBizId("6");
        prjdczf.setUserid(mApp.getUserID());//用户ID
        prjdczf.setSourceType(1);
        // The level is derived from the stored role ids exactly as in gallery2TaskDczf.
        prjdczf.setLevel(DczfLevelDef.getFromRoleIds((String)SharedPrefrencesUtil.getData(mApp, "user", "roleids", "")));
        long t = System.currentTimeMillis();
        prjdczf.setCreateTime(String.valueOf(t));


        TaskDczfTb tdczf=new TaskDczfTb();
        tdczf.setId(UUID.randomUUID().toString());
        tdczf.setPrjid(prjdczf.getId());
        tdczf.setBizid("6");
        tdczf.setCreatTime(String.valueOf(t));
        tdczf.setMyCreate(true);
        tdczf.setUserid(mApp.getUserID());
        List<TaskField> taskFields = configTuban.getTaskFields();
        TaskField f;
        Object val;
        // Fields are matched by name, and names not listed are ignored. f_ismycreate and
        // f_createtime are skipped because the pair already received its own values above.
        for (int i = 0; i < taskFields.size(); i++) {
            f = taskFields.get(i);
            if(f.f_fieldname.equals("f_id")){
                val=f.getValue();
                // The config tuban's f_id becomes task2Taskorgid, which links the dczf tuban back
                // to its source.
                tdczf.setTask2Taskorgid((String)val);
            }else if(f.f_fieldname.equals("f_ismycreate")){
                continue;
            }else if(f.f_fieldname.equals("f_createtime")){
                continue;
            }else if(f.f_fieldname.equals("f_tbmc")){

                val=f.getValue();
                StringBuffer newName=new StringBuffer();
                // The name is made unique for biz "6". The result, or the raw value on failure,
                // names both the project and the tuban.
                boolean result = TaskDao.getInstance(mApp).buildUniqueName(newName, (String)val, "6",  null,errorMsg);
                if(result){
                    prjdczf.setPrjName(newName.toString());
                    val=newName.toString();
                }else{
                    prjdczf.setPrjName((String)val);
                }
                tdczf.setName((String)val);
                continue;
            }else if(f.f_fieldname.equals("f_tbmj")){
                val=f.getValue();
                // f_tbmj goes to both the project area and the tuban mj as text through
                // concatenation, so a null value becomes the string "null".
                prjdczf.setArea(val+"");
                tdczf.setMj(val+"");
            }else if(f.f_fieldname.equals("f_xzqdm")){
                tdczf.setXzqdm((String)f.getValue());
                continue;
            }else if(f.f_fieldname.equals("f_sign")){
                tdczf.setSign((String)f.getValue());
                continue;
            }else if(f.f_fieldname.equals("f_lon")){
                // f_lon and f_lat are cast to double, so they must hold Double values; a null or
                // any other type throws.
                tdczf.setLon((double)f.getValue());
                continue;
            }else if(f.f_fieldname.equals("f_lat")){
                tdczf.setLat((double)f.getValue());
                continue;
            }else if(f.f_fieldname.equals("f_requestid")){
                tdczf.setRequestId((String)f.getValue());
                continue;
            }else if(f.f_fieldname.equals("f_shape")){
                tdczf.setShape(f.getValue()==null?"":(String)f.getValue());
                continue;
            }else if(f.f_fieldname.equals("f_shape1")){
                tdczf.setShape1(f.getValue()==null?"":(String)f.getValue());
                continue;
            }else if(f.f_fieldname.equals("f_status")){
                tdczf.setStatu(0);
                continue;
            }
        }
        // The project address is the first region name found at the tuban's lon/lat, or null when
        // the lookup fails or finds nothing. Lon/lat stay 0 when the config has no such fields.
        double lon=tdczf.getLon();
        double lat=tdczf.getLat();
        List<String> addressNamesList=new ArrayList<>();
        boolean result = RegionDb.getInstance(mApp).getRegionNamesByLocation(lon, lat, addressNamesList, errorMsg);
        if(result&&CollectionUtil.isNotEmpty(addressNamesList)){
            prjdczf.setAddress(addressNamesList.get(0));
        }else {
            prjdczf.setAddress(null);
        }
        prjdczf.setMyTask(true);

        tdczf.setTask2TaskfromType(Task2TaskUtil.TYPE_TASK_CONFIG);
        return new Object[]{prjdczf,tdczf};
    }
    /**
     * configTask-->gallery普通图斑
     * @param tuban
     */
    public static Gallery configTask2Gallery(ConfigTaskTuban tuban,StringBuffer errorMsg) {
        // Builds a plain gallery from a config tuban, stamped with TYPE_TASK_CONFIG and gallery
        // type 909. A null tuban is reported and returns null.
        if(tuban==null){
            errorMsg.append("转化的图斑为空");
            return null;
        }
        Gallery gallery=new Gallery();
        long t = System.currentTimeMillis();
        gallery.setCreatTime(String.valueOf(t));
        gallery.setLastModifyTime(String.valueOf(t));
        gallery.setGalleryType(909);
        gallery.setTask2TaskfromType(Task2TaskUtil.TYPE_TASK_CONFIG);
        List<TaskField> taskFields = tuban.getTaskFields();
        TaskField f;
        Object val;
        for(int i=0;i<taskFields.size();i++){
            f=taskFields.get(i);
            // The config f_id becomes task2Taskorgid, and the gallery gets a fresh UUID.
            if(f.f_fieldname.equals("f_id")){
                val=f.getValue();
                gallery.setTask2Taskorgid((String)val);
                val=UUID.randomUUID().toString();
                gallery.setId((String)val);
            }else if(f.f_fieldname.equals("f_ismycreate")){
                val=f.getValue();
                // myCreate is set to true whatever the config value was.
                gallery.setMyCreate(true);
            }else if(f.f_fieldname.equals("f_createtime")){
                val=f.getValue();
                // The creation time is reset to now, overriding the config's f_createtime. It may
                // differ slightly from the t set above.
                gallery.setCreatTime(System.currentTimeMillis()+"");
            }else if(f.f_fieldname.equals("f_tbmc")){

                val=f.getValue();
                StringBuffer newName=new StringBuffer();
                // The gallery name is made unique with an empty biz id, and the raw f_tbmc is used
                // on failure.
                boolean result = TaskDao.getInstance(mApp).buildUniqueName(newName, (String)val, "",  null,errorMsg);
                if(result){
                    gallery.setGalleryName(newName.toString());
                }else{
                    gallery.setGalleryName((String)val);
                }

            }else if(f.f_fieldname.equals("f_tbmj")){
                val=f.getValue();
                // f_tbmj fills tbmj as text, and the gallery's mj stays unset.
                gallery.setTbmj(val+"");
            }else if(f.f_fieldname.equals("f_xzqdm")){
                gallery.setXzqdm((String)f.getValue());
            }else if(f.f_fieldname.equals("f_sign")){
                gallery.setSign((String)f.getValue());
            }else if(f.f_fieldname.equals("f_lon")){
                // The same Double requirement as in configTask2TaskDczf applies to f_lon and
                // f_lat.
                gallery.setLon((double)f.getValue());
            }else if(f.f_fieldname.equals("f_lat")){
                gallery.setLat((double)f.getValue());
            }else if(f.f_fieldname.equals("f_requestid")){
                gallery.setRequestId((String)f.getValue());
            }else if(f.f_fieldname.equals("f_shape")){
                gallery.setShape(f.getValue()==null?"":(String)f.getValue());
            }else if(f.f_fieldname.equals("f_status")){
                // Status is reset to 0 for any config status.
                gallery.setStatu(0);
            }
        }

        // The gallery's name (address) comes from the first region name at its lon/lat, or null
        // when the lookup fails or finds nothing.
        double lon=gallery.getLon();
        double lat=gallery.getLat();
        List<String> addressNamesList=new ArrayList<>();
        boolean result = RegionDb.getInstance(mApp).getRegionNamesByLocation(lon, lat, addressNamesList, errorMsg);
        if(result&&CollectionUtil.isNotEmpty(addressNamesList)){
            gallery.setName(addressNamesList.get(0));
        }else {
            gallery.setName(null);
        }
        return gallery;
    }

    /**
     * 拷贝附件并保存
     * @param orgGalleryid
     * @param galleryOrTask 任务附件类型
     * @param errorMsg
     * @return
     */
    public static boolean copyAndSaveMedias(String orgGalleryid, Gallery galleryOrTask,boolean isWriteDb,StringBuffer errorMsg){
        List<Media> medias=new ArrayList<>();
        // Media of the source gallery are loaded into the list. A failed load returns false before
        // any copy.
        boolean result = TaskDao.getInstance(mApp).loadMediaListByGalleryId(orgGalleryid, medias, errorMsg);
        if(result){
            if(medias.size()!=0) {
                for (Media mediaa : medias) {
                    // Each media gets a new id and the target as its owner before any file work,
                    // so the loaded objects are changed whatever happens next.
                    mediaa.setId(UUID.randomUUID().toString());
                    mediaa.setGalleryOrDailyTaskId(galleryOrTask.getId());
                    // Types 4 and 5 are handled without a file copy. Every other type needs its
                    // local file.
                    if(mediaa.getType()!=5&&mediaa.getType()!=4){
                        String localPath = mediaa.getLocalPath();
                        File file = new File(localPath);
                        // A missing source file skips that media entirely: it is neither copied
                        // nor saved.
                        if(!file.exists()){
                            continue;
                        }
                        File filesDir = new File(SurveyApp.GALLERY_DIR_PATH);
                        File dir = new File(filesDir.getAbsolutePath() + File.separator + galleryOrTask.getId());
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        // The copy keeps the original file name inside GALLERY_DIR_PATH/<target
                        // id>, so two media with the same name share one destination path.
                        File desFile = new File(dir.getAbsolutePath(), file.getName());
                        result = FileUtil.copyFile(localPath, desFile.getAbsolutePath());
                        // A failed copy or save stops the loop and returns false. Media saved
                        // earlier stay saved.
                        if(!result){
                            return false;
                        }
                        // When the target is a TaskDczfTb, typeType is set to 101 before saving.
                        if(galleryOrTask instanceof TaskDczfTb){
                            mediaa.setTypeType(101);
                        }
                        // The local path now points at the copy. The server path below follows the
                        // pattern in the comment, e.g. user u1, target g2, time t, type 3 and file
                        // a.jpg give "media/u1/g2/t/3/a.jpg".
                        mediaa.setLocalPath(desFile.getAbsolutePath());
                        //media/uid/tid/00/type/filename
                        mediaa.setServerpath("media/" + mApp.getUserID() + "/" + galleryOrTask.getId() + "/" + mediaa.getTime() + "/" + mediaa.getType() + "/" + desFile.getName());
                        mediaa.setApplied(false);
                        result=TaskDao.getInstance(mApp).saveMediaToDb(mediaa, galleryOrTask, true, errorMsg);
                        if(!result){
                            return false;
                        }
                    }else{
                        // Types 4 and 5 are saved only when isWriteDb is true. Otherwise they do
                        // not reach the target.
                        if(isWriteDb) {
                            result = TaskDao.getInstance(mApp).saveMediaToDb(mediaa, galleryOrTask, true, errorMsg);
                            if(!result){
                                return false;
                            }
                        }
                    }
                }
            }
        }else{
            return false;
        }
        return true;
    }

    /**
     * 拷贝m媒体文件并保存到配置任务中
     * @param fromConfigInfo
     * @param fromTuban
     * @param toConfigInfo
     * @param toTuban
     * @param isWriteDb
     * @param errorMsg
     * @return  true 拷贝附件成功并保存到数据库成功
     */
    public static boolean copyAndSaveMediasforConfig(ConfigTaskInfo fromConfigInfo,ConfigTaskTuban fromTuban,
                                                     ConfigTaskInfo toConfigInfo,ConfigTaskTuban toTuban
            ,boolean isWriteDb,StringBuffer errorMsg){
        // Any null argument returns false without touching errorMsg.
        if(fromConfigInfo==null||fromTuban==null||toTuban==null||toConfigInfo==null){
            return false;
        }
        // Media belong to a record through its f_id. The source id selects the media, and the
        // target id becomes their new owner and the folder name. A tuban with no f_id leaves its
        // id null.
        String fromGalleryId=null,toGalleryId=null;//附件Id
        List<TaskField> setFields = fromTuban.getTaskFields();
        for (TaskField f : setFields) {
            if (f.f_fieldname.equals("f_id")) {
                fromGalleryId = (String) f.getValue();
                break;
            }
        }
        List<TaskField> setFields2 = toTuban.getTaskFields();
        for (TaskField f : setFields2) {
            if (f.f_fieldname.equals("f_id")) {
                toGalleryId = (String) f.getValue();
                break;
            }
        }
        // Source media are read from the database of the source biz's lower config task. They are
        // written to CONFIG_TASK_PATH/<target table>.db.
        LownerConfigInfo lowerConfigTask = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(fromConfigInfo.f_bizid);
        List<Media> medias=ConfigTaskDataManagerFactory.getConfigTaskDataManager(mApp, lowerConfigTask.locaDbpath, fromConfigInfo.f_tablename,
                fromTuban.getTaskFields()).selectMedias(" f_galleryid = ?",new String[]{fromGalleryId},null,null,errorMsg);
        // A null result counts as a failed read and returns false. An empty list has nothing to
        // copy and returns true.
        if(medias==null){
            return false;
        }
        if(CollectionUtil.isEmpty(medias)){
            return true;
        }
        boolean result;
        if(medias.size()!=0) {
            for (Media media : medias) {
                media.setId(UUID.randomUUID().toString());
                media.setGalleryOrDailyTaskId(toGalleryId);
                if(media.getType()!=5&&media.getType()!=4){
                    String localPath = media.getLocalPath();
                    File file = new File(localPath);
                    if(!file.exists()){
                        continue;
                    }
                    File filesDir = new File(SurveyApp.GALLERY_DIR_PATH);
                    // Copied files go under GALLERY_DIR_PATH, named by the target f_id, even
                    // though the target is a config task.
                    File dir = new File(filesDir.getAbsolutePath() + File.separator + toGalleryId);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    File desFile = new File(dir.getAbsolutePath(), file.getName());
                    result = FileUtil.copyFile(localPath, desFile.getAbsolutePath());
                    if(!result){
                        return false;
                    }
                    media.setLocalPath(desFile.getAbsolutePath());
                    //media/uid/tid/00/type/filename
                    media.setServerpath("media/" + mApp.getUserID() + "/" + toGalleryId + "/" + media.getTime() + "/" + media.getType() + "/" + desFile.getName());
                    media.setApplied(false);
                    // The data manager for the target table is obtained again for every insert; a
                    // failed insert returns false, and earlier inserts stay.
                    result=ConfigTaskDataManagerFactory.getConfigTaskDataManager(mApp
                            ,SurveyApp.CONFIG_TASK_PATH + File.separator + toConfigInfo.f_tablename + ".db",
                            toConfigInfo.f_tablename,toTuban.getTaskFields()
                    ).insertMedia(media,errorMsg);
                    if(!result){
                        return false;
                    }
                }else{
                    if(isWriteDb) {
                        result = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mApp
                                ,SurveyApp.CONFIG_TASK_PATH + File.separator + toConfigInfo.f_tablename + ".db",
                                toConfigInfo.f_tablename,toTuban.getTaskFields()
                        ).insertMedia(media,errorMsg);
                        if(!result){
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * 拷贝配置任务媒体文件到gallery
     * @param gallery
     * @param configInfo
     * @param tuban
     * @param isWriteDb
     * @param errorMsg
     * @return
     */
    public static boolean copyAndSaveMediasfromConfig2Gallery(Gallery gallery,ConfigTaskInfo configInfo,ConfigTaskTuban tuban
            ,boolean isWriteDb,StringBuffer errorMsg){
        // A null gallery, configInfo or tuban returns false without a message.
        if(gallery==null||configInfo==null||tuban==null){
            return false;
        }
        String configTaskId=null;//附件Id
        List<TaskField> setFields = tuban.getTaskFields();
        for (TaskField f : setFields) {
            if (f.f_fieldname.equals("f_id")) {
                configTaskId = (String) f.getValue();
                break;
            }
        }
        // Media are read from CONFIG_TASK_PATH/<table>.db by the tuban's f_id. A null result is
        // reported and returns false, while an empty list returns true.
        List<Media> medias=ConfigTaskDataManagerFactory.getConfigTaskDataManager(mApp
                , SurveyApp.CONFIG_TASK_PATH + File.separator + configInfo.f_tablename + ".db",
                configInfo.f_tablename, tuban.getTaskFields()).selectMedias("f_galleryid = ?",new String[]{configTaskId},null,null,errorMsg);
        if(medias==null){
            errorMsg.append("获取图片信息失败!");
            return false;
        }
        boolean result;
        if(medias.size()!=0) {
            for (Media media : medias) {
                media.setId(UUID.randomUUID().toString());
                media.setGalleryOrDailyTaskId(gallery.getId());
                // typeType is reset to 0 for every media. Only copied file types are raised to 101
                // later when the gallery is a TaskDczfTb.
                media.setTypeType(0);
                if(media.getType()!=5&&media.getType()!=4){
                    String localPath = media.getLocalPath();
                    File file = new File(localPath);
                    if(!file.exists()){
                        continue;
                    }
                    File filesDir = new File(SurveyApp.GALLERY_DIR_PATH);
                    File dir = new File(filesDir.getAbsolutePath() + File.separator + gallery.getId());
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    File desFile = new File(dir.getAbsolutePath(), file.getName());
                    result = FileUtil.copyFile(localPath, desFile.getAbsolutePath());
                    if(!result){
                        return false;
                    }
                    media.setLocalPath(desFile.getAbsolutePath());
                    //media/uid/tid/00/type/filename
                    media.setServerpath("media/" + mApp.getUserID() + "/" + gallery.getId() + "/" + media.getTime() + "/" + media.getType() + "/" + desFile.getName());
                    media.setApplied(false);
                    if(gallery instanceof TaskDczfTb){
                        media.setTypeType(101);
                    }
                    result=TaskDao.getInstance(mApp).saveMediaToDb(media,gallery,true,errorMsg);
                    if(!result){
                        // A failed save calls deleteMediaByGalleryId for the target gallery before
                        // returning false. A failed file copy returns false without that call.
                        TaskDao.getInstance(mApp).deleteMediaByGalleryId(gallery.getId(),errorMsg);
                        return false;
                    }
                }else{
                    if(isWriteDb) {
                        result=TaskDao.getInstance(mApp).saveMediaToDb(media,gallery,true,errorMsg);
                        if(!result){
                            TaskDao.getInstance(mApp).deleteMediaByGalleryId(gallery.getId(),errorMsg);
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * 拷贝gallery 媒体文件到配置任务
     * @param orgGalleryid
     * @param configInfo
     * @param tuban
     * @param isWriteDb
     * @param errorMsg
     * @return
     */
    public static boolean copyAndSaveMediasfromGallery2Config(String orgGalleryid,ConfigTaskInfo configInfo,ConfigTaskTuban tuban
            ,boolean isWriteDb,StringBuffer errorMsg){
        // A null source id, tuban or configInfo returns false without a message.
        if(orgGalleryid==null||tuban==null||configInfo==null){
            return false;
        }
        String configTaskId=null;//附件Id
        List<TaskField> setFields = tuban.getTaskFields();
        for (TaskField f : setFields) {
            if (f.f_fieldname.equals("f_id")) {
                configTaskId = (String) f.getValue();
                break;
            }
        }
        List<Media> medias=new ArrayList<>();
        boolean result = TaskDao.getInstance(mApp).loadMediaListByGalleryId(orgGalleryid, medias, errorMsg);
        if(result){
            // An empty media list returns false here, as does a failed load.
            if(CollectionUtil.isEmpty(medias)){
                return false;
            }
            if(medias.size()!=0) {
                for (Media mediaOriginal : medias) {
                    mediaOriginal.setId(UUID.randomUUID().toString());
                    mediaOriginal.setGalleryOrDailyTaskId(configTaskId);
                    mediaOriginal.setTypeType(0);
                    if(mediaOriginal.getType()!=5&&mediaOriginal.getType()!=4){
                        String localPath = mediaOriginal.getLocalPath();
                        File file = new File(localPath);
                        if(!file.exists()){
                            continue;
                        }
                        File filesDir = new File(SurveyApp.GALLERY_DIR_PATH);
                        // Copied files go to GALLERY_DIR_PATH/<config f_id>. With no f_id on the
                        // tuban, the id is null and becomes part of the folder and server path.
                        File dir = new File(filesDir.getAbsolutePath() + File.separator + configTaskId);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        File desFile = new File(dir.getAbsolutePath(), file.getName());
                        result = FileUtil.copyFile(localPath, desFile.getAbsolutePath());
                        if(!result){
                            return false;
                        }
                        mediaOriginal.setLocalPath(desFile.getAbsolutePath());
                        //media/uid/tid/00/type/filename
                        mediaOriginal.setServerpath("media/" + mApp.getUserID() + "/" + configTaskId + "/" + mediaOriginal.getTime() + "/" + mediaOriginal.getType() + "/" + desFile.getName());
                        mediaOriginal.setApplied(false);
                        // Inserts go to the target's CONFIG_TASK_PATH/<table>.db through a data
                        // manager built from the tuban's fields. A failure returns false, and
                        // earlier inserts stay.
                        result = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mApp
                                ,SurveyApp.CONFIG_TASK_PATH + File.separator + configInfo.f_tablename + ".db",configInfo.f_tablename
                        ,tuban.getTaskFields()
                        ).insertMedia(mediaOriginal, errorMsg);
                        if(!result){
                            return false;
                        }
                    }else{
                        if(isWriteDb) {
                            result = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mApp
                                    ,SurveyApp.CONFIG_TASK_PATH + File.separator + configInfo.f_tablename + ".db",configInfo.f_tablename
                                    ,tuban.getTaskFields()).insertMedia(mediaOriginal, errorMsg);
                            if(!result){
                                return false;
                            }
                        }
                    }
                }
            }
        }else{
            return false;
        }
        return true;
    }
}
