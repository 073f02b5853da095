/*
 * Holds the screen state for one selectable analysis function. It keeps the row's View, its check
 * ImageView, an integer analysis mode, an exchange name, and flags for online, enabled, selected
 * and single-choice. When needTemporal is set, temporalDatas holds the temporal options and
 * selTemporals holds the chosen ones. successOrAnalyzingTemporals is a separate list of plain
 * strings.
 */
package com.garralin.cloudquery_leader.cloud.bean;

import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class CloudVipFuncViewEntity {

    /*
     * 是否在线
     * */
    public boolean isOnline = true;
    //是否可用
    public boolean isEnabled = true;
    //是否选中
    public boolean isSel = false;
    /*
     * 是否是单选模式 默认是为单选
     * */
    public boolean isSingle = true;
    //是否需要时相选择
    public boolean needTemporal = false;
    /*
    * 时相选择是否是单选模式
    * */
    public boolean isTemporalSingle = true;
    //成功或者正在分析的时相数据
    public List<String> successOrAnalyzingTemporals = new ArrayList<>();
    //时相数据源
    public List<AnalyzeTypeTemporal> temporalDatas = new ArrayList<>();

    //选中的数据
    public List<AnalyzeTypeTemporal> selTemporals = new ArrayList<>();
    public View view;
    public ImageView iv_check;

    public int analyzeMode;
    public String exchangeName;

    /**
     * isEnabled and isSel are set explicitly to their field defaults. isSingle is not a parameter,
     * so every new entity starts in single-choice mode.
     */
    public CloudVipFuncViewEntity(View view, ImageView iv_check, int analyzeMode, boolean isOnline,
                                  boolean needTemporal, boolean isTemporalSingle, String exchangeName) {
        this.view = view;
        this.iv_check = iv_check;
        this.analyzeMode = analyzeMode;
        this.isOnline = isOnline;
        this.needTemporal = needTemporal;
        this.isTemporalSingle = isTemporalSingle;
        this.exchangeName = exchangeName;
        this.isEnabled = true;
        this.isSel = false;

    }
}
