/*
 * Serializable data holder for one gallery record: its ids, times, shape strings, coordinates,
 * task and survey fields, upload and drone state, and a list of online media, almost all reached
 * through plain getters and setters. Three methods turn the record into JSON with different key
 * sets: getOperJsonString uses f_-prefixed keys, while getShareJson and getShareJsonString use
 * short keys and differ from each other by two fields. Static helpers convert between Chinese
 * status labels and the int state codes, and each direction keeps its own subset of codes.
 * isTaskOpered reads the survey fields first and only queries TaskDao for media when they are all
 * empty.
 */
package com.garralin.cloudquery_leader.gallery.bean;

import android.content.Context;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.db2.TaskDao;

public class Gallery implements Serializable {
    /**
     * galleryType holds one of these three codes; isTaskOpered only does work for
     * GALLERY_TYPE_TASK, and every other value makes it return false.
     */
    public static final int GALLERY_TYPE_SHARE = 907;// 共享相册
    public static final int GALLERY_TYPE_TASK = 908;// 任务相册
    public static final int GALLERY_TYPE_SNAP = 909;// 拍摄相册

    /**
     * A new instance counts as a snap gallery until setGalleryType is called; the value is written
     * as f_gallery_type by getOperJsonString and as ori by both share serializers.
     */
    private int galleryType = GALLERY_TYPE_SNAP;

    /**
     * -999 matches none of the GalleryUploadType codes (1 to 3), so an upload type that was never
     * set can be told apart from a real one.
     */
    private int uploadType = -999;
    /**
     * Starts as an empty, non-null list; setUploadTypeList stores the caller's list reference, so
     * later changes the caller makes to that list show up here.
     */
    private List<Integer> uploadTypeList = new ArrayList<>();

    /**
     * Drone approval codes run 0 to 2; droneState starts at 0 (unapproved) and droneTime at 0.
     */
    public static final int STATE_DRONE_WPZ = 0;//未批准
    public static final int STATE_DRONE_PZWTJ = 1;//批准未提交
    public static final int STATE_DRONE_PZYTJ = 2;//批准已提交

    private int droneState = STATE_DRONE_WPZ;
    private long droneTime = 0;

    //调查状态
    public static final int STATE_ALL = 9;
    /**
     * The same ints serve two vocabularies: survey state (0, 1, 3, 4) and submission state (0, 2,
     * 5); STATE_NOT_START and STATE_WTJ are both 0, so a 0 reads as 未调查 through getStrState and
     * getStrDcState but as 未提交 through getStrTjState, and STATE_ALL (9) is mapped by none of the
     * converters, which return "" for it.
     */
    public static final int STATE_COLLECTED = 1;//已调查
    public static final int STATE_APPLIED = 2;//已提交
    public static final int STATE_NOT_START = 0;//未调查
    public static final int STATE_WTJ = 0;//未提交
    public static final int STATE_BCDTJ = 3;//补充待提交
    public static final int STATE_BCDC = 4;//补充调查
    public static final int STATE_YTB = 5;//已提报

    /**
     * These labels are what the converters compare against: getTjStateCode and getStateCode need
     * an exact match, while getDcStateCode only needs the label to appear somewhere in the input.
     */
    public static final String STATE_COLLECTED_VALUE = "已调查";//已调查
    public static final String STATE_APPLIED_VALUE = "已提交";//已提交
    public static final String STATE_NOT_START_VALUE = "未调查";//未调查
    public static final String STATE_WTJ_VALUE = "未提交";//未提交
    public static final String STATE_BCDTJ_VALUE = "补充待提交";//补充待提交
    public static final String STATE_BCDC_VALUE = "补充调查";//补充调查
    public static final String STATE_YTB_VALUE = "已提报";//已提报

    public static final int SHARE_TYPE_PERSON = 1;
    public static final int SHARE_TYPE_WORKGROUP = 4;

    /**
     * Written by all three serializers as the int 1 or 0 under f_isMyCreate rather than as a JSON
     * boolean.
     */
    private boolean isMyCreate;// 是否我创建
    private boolean isApply;
    private boolean isCollect;
    /**
     * Most String fields start as "" rather than null; serverId, requestId, shapeB, shapeG,
     * lastPicPath and lastPhotoOrVideoTime start as null.
     */
    private String id = "";
    private String name = "";
    private String galleryName = "";
    private String creatTime = "";
    private String lastModifyTime = "";
    private String synTime = "";
    private String deleteTime = "";
    private String type = "";
    private String desc = "";
    private String shape = "";
    /**
     * serverId is not written by any of the JSON methods.
     */
    private String serverId;

    /**
     * Public field with no accessor, read and written directly; it starts true.
     */
    public boolean isChoice = true;
    private String cloudId = "";
    private String vipCloudId = "";
    private String webCloudId = "";
    private String requestId;

    private String shapeB;
    private String shapeG;
    private String lastPicPath;
    private String lastPhotoOrVideoTime;
    /**
     * Both drawing flags start true and each has its own setter, so turning one off leaves the
     * other unchanged.
     */
    private boolean isDrawShape = true;
    private boolean enableDrawShape = true;
    // 共享类型
    private int shareType;

    /**
     * lon and lat go into JSON as numbers; org.json rejects NaN or infinite doubles with
     * JSONException, so such a coordinate makes every serializer return null.
     */
    private double lon;
    private double lat;
    private boolean isSelected;
    /**
     * Null until setTaskCenterPoint is called, and not part of any JSON output.
     */
    private GeoPoint taskCenterPoint;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGalleryName() {
        return galleryName;
    }

    public void setGalleryName(String galleryName) {
        this.galleryName = galleryName;
    }

    public String getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(String creatTime) {
        this.creatTime = creatTime;
    }

    public String getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(String lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public String getSynTime() {
        return synTime;
    }

    public void setSynTime(String synTime) {
        this.synTime = synTime;
    }

    public String getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(String deleteTime) {
        this.deleteTime = deleteTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getShape() {
        return shape;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public String getShapeB() {
        return shapeB;
    }

    public void setShapeB(String shapeB) {
        this.shapeB = shapeB;
    }

    public String getShapeG() {
        return shapeG;
    }

    public void setShapeG(String shapeG) {
        this.shapeG = shapeG;
    }

    public boolean isApply() {
        return isApply;
    }

    public void setApply(boolean isApply) {
        this.isApply = isApply;
    }

    public boolean isCollect() {
        return isCollect;
    }

    public void setCollect(boolean isCollect) {
        this.isCollect = isCollect;
    }

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public String getVipCloudId() {
        return vipCloudId;
    }

    public void setVipCloudId(String vipCloudId) {
        this.vipCloudId = vipCloudId;
    }

    public String getWebCloudId() {
        return webCloudId;
    }

    public void setWebCloudId(String webCloudId) {
        this.webCloudId = webCloudId;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * Builds the f_-keyed form of the record and returns it as text, or null if any put throws
     * JSONException; shapeB, shapeG, shape1, the task fields other than mj, and all state fields
     * are left out.
     */
    public String getOperJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Each String field goes through StringUtil.getString with "" as the fallback
            // argument, as do the other string fields below.
            jsonObject.put("f_id", StringUtil.getString(id, ""));
            jsonObject.put("f_name", StringUtil.getString(name, ""));
            jsonObject.put("f_createtime", StringUtil.getString(creatTime, ""));
            jsonObject.put("f_lastmodifytime", StringUtil.getString(lastModifyTime, ""));
            jsonObject.put("f_type", StringUtil.getString(type, ""));
            jsonObject.put("f_desc", StringUtil.getString(desc, ""));
            jsonObject.put("f_shape", StringUtil.getString(shape, ""));
            jsonObject.put("f_cloudId", StringUtil.getString(cloudId, ""));
            jsonObject.put("f_vipCloudId", StringUtil.getString(vipCloudId, ""));
            jsonObject.put("f_webCloudId", StringUtil.getString(webCloudId, ""));
            jsonObject.put("f_requestid", StringUtil.getString(requestId, ""));

            jsonObject.put("f_GalleryName", StringUtil.getString(galleryName, ""));
            jsonObject.put("f_lon", lon);
            jsonObject.put("f_lat", lat);
            // mj is a String field, so f_mj is written as a JSON string, not a number.
            jsonObject.put("f_mj", mj);
            jsonObject.put("f_isMyCreate", isMyCreate ? 1 : 0);
            jsonObject.put("f_gallery_type", galleryType);
        } catch (JSONException e) {
            e.printStackTrace();
            // A failure returns null instead of a partly built object, so callers must check for
            // null before sending or parsing the result.
            return null;
        }
        return jsonObject.toString();
    }

    /**
     * Holds the same data as getOperJsonString under different keys: lastModifyTime becomes time,
     * webCloudId becomes myCloudId, galleryName becomes heading and galleryType becomes ori, while
     * f_isMyCreate keeps its prefix. It returns the JSONObject itself (or null on error) so
     * callers can add keys before serializing.
     */
    public JSONObject getShareJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", StringUtil.getString(id, ""));
            jsonObject.put("name", StringUtil.getString(name, ""));
            jsonObject.put("createtime", StringUtil.getString(creatTime, ""));
            jsonObject.put("time", StringUtil.getString(lastModifyTime, ""));
            jsonObject.put("type", StringUtil.getString(type, ""));
            jsonObject.put("desc", StringUtil.getString(desc, ""));
            jsonObject.put("shape", StringUtil.getString(shape, ""));
            jsonObject.put("cloudId", StringUtil.getString(cloudId, ""));
            jsonObject.put("vipCloudId", StringUtil.getString(vipCloudId, ""));
            jsonObject.put("myCloudId", StringUtil.getString(webCloudId, ""));
            // Unlike getShareJsonString, requestid here goes through
            // StringUtil.getStringIgnoreCase with "null" and "" as arguments instead of getString.
            jsonObject.put("requestid", StringUtil.getStringIgnoreCase(getRequestId(), "null", ""));
            jsonObject.put("heading", StringUtil.getString(galleryName, ""));
            jsonObject.put("lon", lon);
            jsonObject.put("lat", lat);
            // mj is written only by this share variant and by getOperJsonString;
            // getShareJsonString omits it.
            jsonObject.put("mj", mj);
            jsonObject.put("f_isMyCreate", isMyCreate ? 1 : 0);
            jsonObject.put("ori", galleryType);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return jsonObject;
    }

    /**
     * Produces the same keys as getShareJson except mj, with requestid through plain getString,
     * and returns the text or null on error. The two share methods are built separately, so a key
     * change in one does not reach the other.
     */
    public String getShareJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", StringUtil.getString(id, ""));
            jsonObject.put("name", StringUtil.getString(name, ""));
            jsonObject.put("createtime", StringUtil.getString(creatTime, ""));
            jsonObject.put("time", StringUtil.getString(lastModifyTime, ""));
            jsonObject.put("type", StringUtil.getString(type, ""));
            jsonObject.put("desc", StringUtil.getString(desc, ""));
            jsonObject.put("shape", StringUtil.getString(shape, ""));
            jsonObject.put("cloudId", StringUtil.getString(cloudId, ""));
            jsonObject.put("vipCloudId", StringUtil.getString(vipCloudId, ""));
            jsonObject.put("myCloudId", StringUtil.getString(webCloudId, ""));
            jsonObject.put("requestid", StringUtil.getString(requestId, ""));
            jsonObject.put("heading", StringUtil.getString(galleryName, ""));
            jsonObject.put("lon", lon);
            jsonObject.put("lat", lat);
            jsonObject.put("f_isMyCreate", isMyCreate ? 1 : 0);
            jsonObject.put("ori", galleryType);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return jsonObject.toString();
    }

    public boolean isEnableDrawShape() {
        return enableDrawShape;
    }

    public boolean isMyCreate() {
        return isMyCreate;
    }

    public void setMyCreate(boolean isMyCreate) {
        this.isMyCreate = isMyCreate;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public String getLastPicPath() {
        return lastPicPath;
    }

    public void setLastPicPath(String lastPicPath) {
        this.lastPicPath = lastPicPath;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isDrawShape() {
        return isDrawShape;
    }

    public void setDrawShape(boolean isDrawShape) {
        this.isDrawShape = isDrawShape;
    }

    public void setEnableDrawShape(boolean enableDrawShape) {
        this.enableDrawShape = enableDrawShape;
    }

    public String getLastPhotoOrVideoTime() {
        return lastPhotoOrVideoTime;
    }

    public void setLastPhotoOrVideoTime(String lastPhotoOrVideoTime) {
        this.lastPhotoOrVideoTime = lastPhotoOrVideoTime;
    }

    public int getTaskState() {
        return taskState;
    }

    public void setTaskState(int taskState) {
        this.taskState = taskState;
    }

    public int getChangeshape() {
        return changeshape;
    }

    public void setChangeshape(int changeshape) {
        this.changeshape = changeshape;
    }

    public int getStepIndex() {
        return stepIndex;
    }

    public void setStepIndex(int stepIndex) {
        this.stepIndex = stepIndex;
    }

    public String getXzqdm() {
        return xzqdm;
    }

    public void setXzqdm(String xzqdm) {
        this.xzqdm = xzqdm;
    }

    public String getXzqmc() {
        return xzqmc;
    }

    public void setXzqmc(String xzqmc) {
        this.xzqmc = xzqmc;
    }

    public String getAssigntime() {
        return assigntime;
    }

    public void setAssigntime(String assigntime) {
        this.assigntime = assigntime;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTblx() {
        return tblx;
    }

    public void setTblx(String tblx) {
        this.tblx = tblx;
    }

    public String getTbmj() {
        return tbmj;
    }

    public void setTbmj(String tbmj) {
        this.tbmj = tbmj;
    }

    public String getTbmj1() {
        return tbmj1;
    }

    public void setTbmj1(String tbmj1) {
        this.tbmj1 = tbmj1;
    }

    public String getOriType() {
        return oriType;
    }

    public void setOriType(String oriType) {
        this.oriType = oriType;
    }

    public String getOriId() {
        return oriId;
    }

    public void setOriId(String oriId) {
        this.oriId = oriId;
    }

    public String getBizid() {
        return bizid;
    }

    public void setBizid(String bizid) {
        this.bizid = bizid;
    }

    public String getPrjid() {
        return prjid;
    }

    public void setPrjid(String prjid) {
        this.prjid = prjid;
    }

    public GeoPoint getTaskCenterPoint() {
        return taskCenterPoint;
    }

    public void setTaskCenterPoint(GeoPoint taskCenterPoint) {
        this.taskCenterPoint = taskCenterPoint;
    }

    /**
     * None of the task fields below is serialized except mj; tbmj and tbmj1 start as null while
     * their neighbours start as "".
     */
    private String tbbh = "";
    private String xzqdm = "";
    private String xzqmc = "";
    private String assigntime = "";
    private String taskType = "";
    private String taskName = "";
    private String tblx = "";
    private String tbmj;
    private String tbmj1;
    private String oriType = "";
    private String oriId = "";
    private String bizid = "";
    private String prjid = "";
    private String mj = "";


    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    private String sign = "";
    private String shape1 = "";

    /**
     * These ints start at 0, which equals STATE_NOT_START and STATE_WTJ: an unset tjState shows as
     * 未提交 through getStrTjState, and an unset taskState shows as 未调查 through getStrState.
     */
    private int changeshape;
    private int statu;
    private boolean isDel;
    private int tjState;// 提交状态
    private int taskState;// 任务状态
    private boolean isSyn;
    private boolean isUploaded;
    /**
     * stepIndex starts at -1, a value outside the non-negative indexes.
     */
    private int stepIndex = -1;

    public String getMj() {
        return mj;
    }

    public void setMj(String mj) {
        this.mj = mj;
    }

    public String getTbbh() {
        return tbbh;
    }

    public void setTbbh(String tbbh) {
        this.tbbh = tbbh;
    }

    public String getShape1() {
        return shape1;
    }

    public void setShape1(String shape1) {
        this.shape1 = shape1;
    }

    public boolean isDel() {
        return isDel;
    }

    public int getStatu() {
        return statu;
    }

    public void setStatu(int statu) {
        this.statu = statu;
    }

    public void setDel(boolean isDel) {
        this.isDel = isDel;
    }

    public int getTjState() {
        return tjState;
    }

    public void setTjState(int tjState) {
        this.tjState = tjState;
    }

    public boolean isSyn() {
        return isSyn;
    }

    public void setSyn(boolean isSyn) {
        this.isSyn = isSyn;
    }

    /**
     * Maps a survey label to its code by substring match, testing 未调查, then 已调查, then 补充调查, and
     * the first hit wins. For example, "补充调查" contains neither earlier label and gives 4, "未调查"
     * gives 0, and null or an unmatched string gives -1.
     */
    public static int getDcStateCode(String state) {
        int ret = -1;
        if (state == null) return ret;
        // The order decides mixed input: "已调查/补充调查" contains 已调查, which is tested before 补充调查, so
        // it gives 1.
        if (state.contains(STATE_NOT_START_VALUE))// 未调查
            ret = STATE_NOT_START;
        else if (state.contains(STATE_COLLECTED_VALUE))// 已调查
            ret = STATE_COLLECTED;
        else if (state.contains(STATE_BCDC_VALUE))// 补充调查
            ret = STATE_BCDC;
        return ret;
    }

    /**
     * Reverses getDcStateCode for codes 0, 4 and 1 only; any other code, for example 2 or -1,
     * gives "".
     */
    public static String getStrDcState(int state) {
        String str = "";
        switch (state) {
            case STATE_NOT_START:
                str = STATE_NOT_START_VALUE;
                break;
            case STATE_BCDC:
                str = STATE_BCDC_VALUE;
                break;
            case STATE_COLLECTED:
                str = STATE_COLLECTED_VALUE;
                break;
        }
        return str;
    }

    /**
     * Exact-match lookup with a null guard: "已提交" gives 2, "未提交" gives 0 and "已提报" gives 5, while
     * anything else, including a label with extra spaces, gives -1.
     */
    public static int getTjStateCode(String state) {
        int ret = -1;
        if (state == null) return ret;
        switch (state) {
            case STATE_APPLIED_VALUE:// 已提交
                ret = STATE_APPLIED;
                break;
            case STATE_WTJ_VALUE:// 未提交
                ret = STATE_WTJ;
                break;
            case STATE_YTB_VALUE:// 已提报
                ret = STATE_YTB;
                break;
        }
        return ret;
    }

    /**
     * Exact-match lookup for codes 0, 1, 2 and 3; 补充调查 and 已提报 give -1 here. The null check used
     * by the other lookups is absent, and a Java switch on a null String throws
     * NullPointerException, so callers must pass a non-null label.
     */
    public static int getStateCode(String state) {
        int ret = -1;
        switch (state) {
            case STATE_NOT_START_VALUE:// 未调查
                ret = STATE_NOT_START;
                break;
            case STATE_COLLECTED_VALUE:// 已调查
                ret = STATE_COLLECTED;
                break;
            case STATE_APPLIED_VALUE:// 已提交
                ret = STATE_APPLIED;
                break;
            case STATE_BCDTJ_VALUE:// 补充待提交
                ret = STATE_BCDTJ;
                break;
        }
        return ret;
    }

    /**
     * Reverses getStateCode for codes 0, 3, 2 and 1; codes 4, 5 and 9 give "".
     */
    public static String getStrState(int state) {
        String str = "";
        switch (state) {
            case STATE_NOT_START:
                str = STATE_NOT_START_VALUE;
                break;
            case STATE_BCDTJ:
                str = STATE_BCDTJ_VALUE;
                break;
            case STATE_APPLIED:
                str = STATE_APPLIED_VALUE;
                break;
            case STATE_COLLECTED:
                str = STATE_COLLECTED_VALUE;
                break;
        }
        return str;
    }

    /**
     * Reverses getTjStateCode for 5, 2 and 0; code 0 gives 未提交 here even though getStrState turns
     * the same 0 into 未调查.
     */
    public static String getStrTjState(int state) {
        String str = "";
        switch (state) {
            case STATE_YTB:
                str = STATE_YTB_VALUE;
                break;
            case STATE_APPLIED:
                str = STATE_APPLIED_VALUE;
                break;
            case STATE_WTJ:
                str = STATE_WTJ_VALUE;
                break;
        }
        return str;
    }

    /**
     * 判断任务相册是否被处理过
     */
    public boolean isTaskOpered(Context context) {
        // The result stays false unless one of the two checks below finds evidence that the task
        // was handled.
        boolean ret = false;

        // Share, snap and any other gallery type return false here, before any field check or
        // database query.
        if (galleryType != GALLERY_TYPE_TASK) return false;

        // 有调查过，视为处理过
        if (!TextUtils.isEmpty(type)
                || !TextUtils.isEmpty(desc)
                || !TextUtils.isEmpty(cloudId)
                || !TextUtils.isEmpty(vipCloudId)) {
            // TextUtils.isEmpty treats both null and "" as empty, so any non-empty type, desc,
            // cloudId or vipCloudId marks the task as handled, even a desc of a single space.
            ret = true;
        }
        // 查询是否存在图片
        else {
            // With all four fields empty, TaskDao fills medias with the media stored under this
            // gallery's id; whereCon is passed in as an empty buffer.
            List<Media> medias = new ArrayList<Media>();
            StringBuffer whereCon = new StringBuffer();
            boolean res = TaskDao.getInstance(context).loadMediaListByGalleryId(id, medias, whereCon);
            // Both a successful load and a non-empty list are needed; a failed query counts the
            // same as having no media and leaves the result false.
            if (res && CollectionUtil.isNotEmpty(medias)) ret = true;
        }

        return ret;
    }

    public int getUploadType() {
        return uploadType;
    }

    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
    }

    public int getDroneState() {
        return droneState;
    }

    public void setDroneState(int droneState) {
        this.droneState = droneState;
    }

    public long getDroneTime() {
        return droneTime;
    }

    public void setDroneTime(long droneTime) {
        this.droneTime = droneTime;
    }

    public List<Integer> getUploadTypeList() {
        return uploadTypeList;
    }

    public void setUploadTypeList(List<Integer> uploadTypeList) {
        this.uploadTypeList = uploadTypeList;
    }

    public boolean isReset() {
        return reset;
    }

    public void setReset(boolean reset) {
        this.reset = reset;
    }

    /**
     * reset starts false.
     */
    private boolean reset;

    public int getTask2TaskfromType() {
        return task2TaskfromType;
    }

    public void setTask2TaskfromType(int task2TaskfromType) {
        this.task2TaskfromType = task2TaskfromType;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    /**
     * task2TaskfromType starts at 0, while fromId and task2Taskorgid start as null.
     */
    private int task2TaskfromType;
    private String fromId; //来源ID
    private String task2Taskorgid;

    public String getTask2Taskorgid() {
        return task2Taskorgid;
    }

    public void setTask2Taskorgid(String task2Taskorgid) {
        this.task2Taskorgid = task2Taskorgid;
    }

    public boolean isUploaded() {
        return isUploaded;
    }

    public void setUploaded(boolean uploaded) {
        isUploaded = uploaded;
    }

    public int getGalleryType() {
        return galleryType;
    }

    public void setGalleryType(int galleryType) {
        this.galleryType = galleryType;
    }

    /**
     * Stores the caller's list reference and does not copy it; passing null replaces the empty
     * list the field starts with.
     */
    public void setOnlineMediaList(List<Media> onlineMediaList) {
        this.onlineMediaList = onlineMediaList;
    }

    public List<Media> getOnlineMediaList() {
        return onlineMediaList;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /**
     * Initialized to an empty list, so getOnlineMediaList never returns null unless null is set
     * explicitly.
     */
    private List<Media> onlineMediaList = new ArrayList<>();
}
