package com.garralin.cloudquery_leader.wyjz.bean;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.mobile.vectorelements.Marker;

/**
 * 描述：成果数据
 */
public class MissionMedia {
    // 媒体ID
    public String id = "";
    // 检查编号
    public String jcbh = "";
    // 图斑ID
    public String jctbid = "";
    // 行政区代码
    public String areaCode = "";
    /**
     * Text fields start as "" except videoPath and videoInfo, which start null. operateState
     * starts at 0, which is MediaOperateState.DEFAULT.
     */
    public String checkCode = "";
    // 检查图像
    public byte[] data;
    public float angle;
    // 坐标
    public PubDef.GwPoint pos = new PubDef.GwPoint();
    // 更新时间
    public String updateTime = "";
    // 视频路径
    public String videoPath;
    // 图像路径
    public String photoPath = "";
    // 图像覆盖物
    public Marker markerOverlay = null;
    // 缩略图
    public byte[] dataMini;
    // 结果标志
    public int IsSuccess;
    // 媒体类型
    public int type;
    // 子类型
    public int subType;
    // 视频标志
    public byte[] videoFlag;
    // 视频信息
    public String videoInfo;
    // 是否有媒体
    public boolean hasMedia = false;
    // 是否选中
    public boolean isSel = false;
    // 操作状态
    public int operateState;
    // 序号
    public int index;
}
