/*
 * Base record for one cloud query request, held as public fields for ids, shape data, analysis
 * types, region, times, request state and per-analysis results. removeDuplicate rewrites the
 * 、-joined analyzeType_exchange in place. isRequestFromApp classifies the request by searching
 * analyzeType_choose for the localized Basic and MultiTemporal mode names from CloudAnalyzeMode,
 * so that text must match the current string resources.
 */
package com.garralin.cloudquery_leader.cloud.bean;

import android.content.Context;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaseCloudService {
	public String id="";
	public String parentId="-1";
	public int type;
	public double mj;
	public float radius;
	public byte[] shape=null;
	public String wkt="";
	public String analyzeType_choose="";
	public String analyzeType_exchange="";
	public double centerLon;
	public double centerLat;
	public int picWidth = 530;
	public int picHeight = 426;
	public String resultTime="";//分析完成时间
	public String requestTime="";//开始时间
	public String regionCode="";
	public String regionName="";
	public String locationName="";
	public String url="";
	public int state = 4;//服务返回状态 0 分析中 1：完成 3：失败 4：未请求
	/**
	 * Starts as an empty list, so callers can iterate without a null check unless the field is
	 * reassigned.
	 */
	public List<CloudAnalyseEntity> analyseEntityList = new ArrayList<>();
	public String fromId="";//标绘id
	public String shareId = "";
	public boolean isPreview = false;
	public int mod;
	public int isDeleted = 0; //0 默认 1 已删除
	public String nodeId = "";
	public String requestId = "";
	public String tag="";
	public boolean isLongPolygon=false;
	public int typeMark;
	public String pdfPath;
	
	//去除重复的分析类型，分析类型之间以“、”进行连接
	public void removeDuplicate(){
		// TextUtils.isEmpty covers both null and "", so either leaves the field untouched.
		if (TextUtils.isEmpty(analyzeType_exchange)){
			return;
		}
		String str = analyzeType_exchange;
		String[] strArray = str.split("、");
		if (strArray.length == 0) {
			analyzeType_exchange = str;
		}
		// Keeps the first occurrence of each non-empty piece in original order; e.g. A、B、、A yields
		// [A, B]. Matching is exact, so " A" and "A" are both kept.
		List<String> list = new ArrayList<>();
		for (int i = 0; i < strArray.length; i++) {
			if(!TextUtils.isEmpty(strArray[i])&&!list.contains(strArray[i])) {
				list.add(strArray[i]);
			}
		}
		// If every piece was empty, e.g. 、、, which String.split reduces to an empty array because
		// trailing empty strings are dropped, the original string is kept as it was.
		if (CollectionUtil.isEmpty(list)){
			analyzeType_exchange = str;
			return;
		}
		// The separator goes only between items, so the result has no leading or trailing 、.
		StringBuilder exchangeType= new StringBuilder();
		for (String analyzeName : list) {
			if (exchangeType.length() > 0) {
				exchangeType.append("、");
			}
			exchangeType.append(analyzeName);
		}
		analyzeType_exchange = exchangeType.toString();
	}
	
	//未同时选择基础查询和多时相分析时视为app请求
	public boolean isRequestFromApp(Context context) {
		// Uses substring containment, so a null value, an empty string, or a choice holding only
		// the Basic name returns true. Only a value containing both localized names returns false.
		return analyzeType_choose==null||!analyzeType_choose.contains(CloudAnalyzeMode.getCloudAnalyzeModeName(context,CloudAnalyzeMode.Basic))||!analyzeType_choose.contains(CloudAnalyzeMode.getCloudAnalyzeModeName(context,CloudAnalyzeMode.MultiTemporal));
		
	}
	
	@Override
	public String toString() {
		// Prints every field; shape goes through Arrays.toString, giving null or every byte, so a
		// large shape makes the output very long.
		return "BaseCloudService{" +
				"id='" + id + '\'' +
				", parentId='" + parentId + '\'' +
				", type=" + type +
				", mj=" + mj +
				", radius=" + radius +
				", shape=" + Arrays.toString(shape) +
				", wkt='" + wkt + '\'' +
				", analyzeType_choose='" + analyzeType_choose + '\'' +
				", analyzeType_exchange='" + analyzeType_exchange + '\'' +
				", centerLon=" + centerLon +
				", centerLat=" + centerLat +
				", picWidth=" + picWidth +
				", picHeight=" + picHeight +
				", resultTime='" + resultTime + '\'' +
				", requestTime='" + requestTime + '\'' +
				", regionCode='" + regionCode + '\'' +
				", regionName='" + regionName + '\'' +
				", locationName='" + locationName + '\'' +
				", url='" + url + '\'' +
				", state=" + state +
				", analyseEntityList=" + analyseEntityList +
				", fromId='" + fromId + '\'' +
				", shareId='" + shareId + '\'' +
				", isPreview=" + isPreview +
				", mod=" + mod +
				", isDeleted=" + isDeleted +
				", nodeId='" + nodeId + '\'' +
				", requestId='" + requestId + '\'' +
				", tag='" + tag + '\'' +
				", isLongPolygon=" + isLongPolygon +
				", typeMark=" + typeMark +
				", pdfPath='" + pdfPath + '\'' +
				'}';
	}
}
