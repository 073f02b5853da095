/*
 * Describes one business task category for display. It holds the category's identity and display
 * strings, its start, end and load time strings, per-category counters, message and sync
 * timestamps, a type that picks the project-selection flow, and a current-task flag. The ID_
 * constants identify categories, and canAddPrj and canAddTb decide their result only by comparing
 * id with ID_YBRW. All state is plain mutable fields set by callers.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

public class TaskBiz extends BizRoot {
    private String id;//主键
    private String name;//名称
    private String img;//图标名
    private String remark;
    private String starttime;//开始时间
    private String endtime;//结束时间
    private String loadtime;//加载时间
    private String ori;
    /**
     * The counters are independent ints filled in by callers, and nothing here keeps numAll
     * consistent with the others.
     */
    private int numAll;//全部数目
    private int numWdc;//未调查数目
    private int numXf;//下发数目
    private int numWttz;//问题条目
    private int numsubmit;//提交数目
    private int numMyCreate;//我新增的
    private int numMyTask;//我下发的
    private int numJflzFw;//我负责的敏感点
    private int numJflzTb;//我负责的图斑

    /**
     * Both timestamps are stored exactly as given; this class never compares or formats them.
     */
    private long lastMsgTime;//最新消息时间
    private long syncTime;//最新同步时间

    /**
     * Meant to hold one of the TYPE_ constants, but setType accepts any int. An unset type is 0,
     * which equals TYPE_WITHOUT_PRJ.
     */
    private int type;
    /**
     * Exposed through isCurrent() and setCurrent(), so JavaBeans-style tools see the property as
     * "current".
     */
    private boolean isCurrent;//是否当前任务

    public static final int TYPE_WITHOUT_PRJ = 0;//不需要弹出新增项目的
    public static final int TYPE_WITH_PRJ = 1;//需要弹出先选择项目的
    public static final int TYPE_CONFIG_TASK = 2;//配置任务

    /**
     * Ids are compared as strings, so ID_LZGD "-7" and ID_JFLZ "7" are different categories.
     */
    public static final String ID_YBRW = "1";
    public static final String ID_WJBS = "2";
    public static final String ID_RCXC = "3";//日常巡查
    public static final String ID_XMJG = "4";//项目进管
    public static final String ID_XFJB = "5";
    public static final String ID_DCZF = "6";//督察执法
    public static final String ID_JFLZ = "7";
    public static final String ID_LZGD = "-7";

    public String getEndtime() {
        return endtime;
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public long getLastMsgTime() {
        return lastMsgTime;
    }

    public String getLoadtime() {
        return loadtime;
    }

    public String getName() {
        return name;
    }

    public int getNumAll() {

        return numAll;
    }

    public int getNumJflzFw() {
        return numJflzFw;
    }

    public int getNumJflzTb() {
        return numJflzTb;
    }

    public int getNumMyCreate() {
        return numMyCreate;
    }

    public int getNumMyTask() {
        return numMyTask;
    }

    public int getNumWdc() {
        return numWdc;
    }

    public int getNumWttz() {
        return numWttz;
    }

    public int getNumXf() {
        return numXf;
    }

    public int getNumsubmit() {
        return numsubmit;
    }

    public String getOri() {
        return ori;
    }

    public String getRemark() {
        return remark;
    }

    public String getStarttime() {
        return starttime;
    }

    public long getSyncTime() {
        return syncTime;
    }

    public int getType() {
        return type;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    public void setCurrent(boolean current) {
        isCurrent = current;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setLastMsgTime(long lastMsgTime) {
        this.lastMsgTime = lastMsgTime;
    }

    public void setLoadtime(String loadtime) {
        this.loadtime = loadtime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumAll(int numAll) {
        this.numAll = numAll;
    }

    public void setNumJflzFw(int numJflzFw) {
        this.numJflzFw = numJflzFw;
    }

    public void setNumJflzTb(int numJflzTb) {
        this.numJflzTb = numJflzTb;
    }

    public void setNumMyCreate(int numMyCreate) {
        this.numMyCreate = numMyCreate;
    }

    public void setNumMyTask(int numMyTask) {
        this.numMyTask = numMyTask;
    }

    public void setNumWdc(int numWdc) {
        this.numWdc = numWdc;
    }

    public void setNumWttz(int numWttz) {
        this.numWttz = numWttz;
    }

    public void setNumXf(int numXf) {
        this.numXf = numXf;
    }

    public void setNumsubmit(int numsubmit) {
        this.numsubmit = numsubmit;
    }

    public void setOri(String ori) {
        this.ori = ori;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns false when id is null or equals ID_YBRW "1", and true for every other id, including
     * unlisted ones such as "99".
     */
    public boolean canAddPrj(){
        return id != null && !id.equals(ID_YBRW);
    }

    /**
     * Uses the same test as canAddPrj, so the two always agree; changing only one would split
     * them.
     */
    public boolean canAddTb(){
        return id != null && !id.equals(ID_YBRW);
    }

}
