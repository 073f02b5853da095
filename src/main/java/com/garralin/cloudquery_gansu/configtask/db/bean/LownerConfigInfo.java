/*
 * Record for one config task: six fields that AllConfigTaskInfoHelper stores in its base table,
 * three counts it fills in on read, and isSelected and loadtime, which it does not store.
 */
package com.garralin.cloudquery_gansu.configtask.db.bean;

import com.garralin.cloudquery_gansu.dailytask.bean.BizRoot;

public class LownerConfigInfo extends BizRoot {

    public String lowerId;//下发的配置任务Id
    public String configTaskName;
    public int tableVersion;//配置任务表结构的版本
    public int isShow;//在配置任务任务里面是不是被隐藏
    public int isNewMsg;//是否有新的消息
    public String locaDbpath;//本地缓存配置文件位置
    //是否被选中
    public boolean isSelected;
    public int totolTuben;
    public int updatedTuben;
    public int investigateDatasSize;
    public long loadtime;//下载的时间
}
