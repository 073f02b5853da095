/*
 * Couples one selectable option view and its check image with the state the option needs: whether
 * it is online, enabled, selected and single-choice, plus three lists of time phases. These are
 * the phases that succeeded or are analysing, the phases available, and the phases currently
 * selected.
 */
package com.garralin.cloudquery_leader.cloud.bean;

import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class CloudAdvFuncViewEntity {


    public boolean isOnline=true;//是否需要请求服务
    public boolean isEnabled=true;//默认可选
    public boolean isSel=false;
    public boolean isSingle=true;//默认单选
    public boolean needTemporal=false; //是否需要时相选择 ,默认不需要
    public boolean isTemporalSingle=true;//是否时相单选
    public List<String> successOrAnalyzingTemporals = new ArrayList<>(); //分析结果为成功或分析中的时相
    public List<AnalyzeTypeTemporal> temporalDatas = new ArrayList<>(); //当前有效的该分析类型数据的时相数据
    public List<AnalyzeTypeTemporal> selTemporals = new ArrayList<>(); //该项当前选中分析的时相数据
    public View view;
    public ImageView iv_check;
    public int analyzeMode;
    public String exchangeName;

    /**
     * isSingle is not a parameter and keeps its default of true. All three time-phase lists start
     * empty and must be filled by the caller.
     */
    public CloudAdvFuncViewEntity(View view, ImageView iv_check, int analyzeMode, boolean isOnline, boolean needTemporal, boolean isTemporalSingle, String exchangeName) {
        this.view = view;
        this.iv_check = iv_check;
        this.analyzeMode=analyzeMode;
        this.isOnline = isOnline;
        this.needTemporal = needTemporal;
        this.isTemporalSingle=isTemporalSingle;
        this.exchangeName=exchangeName;
        this.isEnabled=true;
        this.isSel=false;
    }
}
