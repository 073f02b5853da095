/*
 * Describes one task business: id, name, image, order, time range, per-category counts, and sync
 * and message timestamps. The ID_ constants are the business ids that other code compares;
 * Constant's state check tests a gallery's bizid against ID_DCZF and the literal "5", which equals
 * ID_XFJB. canAddPrj and canAddTb refuse a missing id and ID_YBRW.
 */
package com.garralin.cloudquery_gansu.dailytask.bean;

public class TaskBiz extends BizRoot{
	
	/**
	 * Values meant for the type field through setType.
	 */
	public static final int TYPE_WITHOUT_PRJ = 0;		//无需配置项目
	public static final int TYPE_WITH_PRJ = 1;		//需要配置项目
	public static final int TYPE_CONFIG_TASK = 2;

	/**
	 * Business ids are kept as strings, so compare them with equals, as canAddPrj does, and never
	 * with ==.
	 */
	public static final String ID_YBRW = "1";
	public static final String ID_WJBS = "2";// 违建变识
	public static final String ID_RCXC = "3";// 监管 日常巡查
	public static final String ID_XMJG = "4";// 监管 项目监管
	public static final String ID_XFJB = "5";//巡防举报
	public static final String ID_DCZF = "6";//调查作废

	private String id;
	private String name;
	private String img;
	private String ori;// 原始排序
	private String loadtime;// 任务下载时间
	/**
	 * Read through isCurrent and written through setCurrent, following boolean bean naming.
	 */
	private boolean isCurrent;
	private String starttime;// 开始时间
	private String endtime;// 结束时间
	private int numXf;// 新发现
	private int numWdc;// 待调查
	private int numsubmit;// 待上传
	private int numAll;// 总数
	private int numMyCreate;//我的创建
	private int numMyTask;//我的任务
	private long syncTime;
	
	private String remark;
	private int numWttz;
	private long lastMsgTime;

	private int type;//类型
	
	
	/**
	 * False for a null id or ID_YBRW, true for every other id, including ids not listed among the
	 * constants.
	 */
	public boolean canAddPrj() {
		if (this.id == null || this.id.equals(ID_YBRW))
			return false;
		return true;
	}
	
	/**
	 * Uses the same test as canAddPrj, so the two answers always agree.
	 */
	public boolean canAddTb() {
		if (this.id == null || this.id.equals(ID_YBRW))
			return false;
		return true;
	}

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

	
	public void setCurrent(boolean isCurrent) {
		this.isCurrent = isCurrent;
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
	
	/**
	 * Accepts any int; nothing limits it to the TYPE_ constants.
	 */
	public void setType(int type) {
		this.type = type;
	}
}
