package com.garralin.cloudquery_leader.configtask.db.bean;

public class ConfigTbStatusDef {

    //未调查
    public static final int STATUS_WDC = 2 ;
    //已调查
    public static final int STATUS_YDC = 3 ;

    //已提交
    public static final int STATUS_YTJ = 4 ;

    //部分调查
    public static final int STATUS_BCDC = 5 ;

    //未完成
    public static final int STATUS_WWC = 6 ;
    //   0已导出
    //1待遥感分析
    //2未调查
    //3已调查
    //4已提交
    //5部分调查
    //6未完成
    //7预审回退
    //8已回退
	public static final int STATUS_DH = 7;
	/**
	 * Codes 0 and 1 from the list above have no constant here; 7 and 8 close the range.
	 */
	public static final int STATUS_YTB = 8;

}
