/*
 * Static helpers that turn cloud analysis configuration into request JSON, display strings and
 * grouped lookups for the cloud query screens. Configuration arrives as a list of CloudNode
 * objects, each holding CloudQueryItem entries. The helpers group those items into CloudTag
 * objects by their tag text and build CloudService requests from the groups. Several analysis
 * types are carried as one string joined by "、", and the lookup methods split such a string and
 * resolve each part back to an item by its exchange text. Each item lookup calls setExchangetext
 * before reading getExchangeText, and one overload also reads the global Common.CLOUD_TAG.
 */
package com.garralin.cloudquery_leader.cloud.util;

import android.content.Context;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.GwJSONObject;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_leader.cloud.bean.CloudAdvFuncViewEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_leader.cloud.bean.CloudNode;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.IntToSmallChineseNumber;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudUtil {
	/** 把云服务的请求参数转成JSON字符串 */
	public static String changeNotArrayDateToJson(CloudService service){
		// Fills the object in a fixed order; if put throws, the keys already written are still
		// returned, because the exception is only logged.
		JSONObject jb = new JSONObject();
		try {
			jb.put("id", service.id);
			if(!TextUtils.isEmpty(service.missionId)){
				jb.put("missionId", service.missionId);
			}
			// The chosen display modes and the exchange analysis types go under two separate keys.
			jb.put("anlysedisplay",service.analyzeType_choose);
			jb.put("analyzetype",service.analyzeType_exchange);
			jb.put("range", service.wkt);
			// The area is sent as a string, not as a number.
			jb.put("mj", String.valueOf(service.mj));
			jb.put("width", service.picWidth);
			jb.put("height", service.picHeight);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}
	
	/** 把云服务的请求参数转成JSON字符串，面积、范围、dataid、unique为空时不写入 */
	public static String changeNotArrayDateToJson(CloudService service, String dataId, String unique){
		JSONObject jb = new JSONObject();
		try {
			jb.put("id", service.id);
			if(!TextUtils.isEmpty(service.missionId)){
				jb.put("missionId", service.missionId);
			}
			jb.put("anlysedisplay",service.analyzeType_choose);
			jb.put("analyzetype",service.analyzeType_exchange);
			// Unlike the overload above, the area is left out when it is zero or negative, and the
			// range is left out when the WKT is empty.
			if(service.mj > 0) {
				jb.put("mj", String.valueOf(service.mj));
			}
			if(!TextUtils.isEmpty(service.wkt)) {
				jb.put("range", service.wkt);
			}
			if(!TextUtils.isEmpty(dataId)) {
				jb.put("dataid", dataId);
			}
			if(!TextUtils.isEmpty(unique)) {
				jb.put("unique", unique);
			}
			jb.put("width", service.picWidth);
			jb.put("height", service.picHeight);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}
	
	/**
	 * 是否云服务数组包含当前云服务
	 * @param cloudServices
	 * @param cloudService
	 * @return
	 */
	public static boolean containCloudService(List<CloudService> cloudServices, CloudService cloudService){
		// An empty or null list, or a null service, gives false without looking at any entry.
		if(CollectionUtil.isEmpty(cloudServices) || cloudService == null){
			return false;
		}
		for(CloudService tempS : cloudServices){
			// A match needs an equal nodeId, an equal tag and the same set of analysis types; list
			// entries whose nodeId or tag is null never match.
			if(tempS.nodeId != null && tempS.nodeId.equals(cloudService.nodeId)){
				if(tempS.tag != null && tempS.tag.equals(cloudService.tag)){
					if(isAnalyzeTypeEqual(tempS.analyzeType_exchange, cloudService.analyzeType_exchange)){
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/** 返回用于在界面显示的时序结果数据字符串 */
	public static String getAnalyzeTypeTemporalStr(String analyzeType, 
			List<AnalyzeTypeTemporal> analyzeTypeTemporals){
		// Builds "type_date" parts joined by "、". For example, two entries give "X_d1、X_d2", and
		// an empty list gives "". The list itself must not be null.
		StringBuffer temStr = new StringBuffer();
		String temDate = null;
		for(AnalyzeTypeTemporal t: analyzeTypeTemporals){
			try {
				// The server time is reformatted through the two shared formats; if parsing fails,
				// the raw time text is used instead.
				Date date = Constant.SDF_TEMPORAL_SERVER.parse(t.time);
				temDate = Constant.SDF_TEMPORAL_EXCHANGE.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
				temDate = t.time;
			}
			if(temStr.length() > 0){
				temStr.append("、");
			}
			temStr.append(analyzeType);
			temStr.append("_");
			temStr.append(temDate);
		}
		return temStr.toString();
	}
	
	/** CloudTag转出CloudService中的分析类型字符串，从tag中取 */
	public static String getCloudAnalyzeTypeStrFromTag(CloudTag tag){
		// Joins the exchange text of every item in the tag with "、", in the same way
		// getCloudServiceFromTag builds its analysis type.
		if(tag == null){
			return null;
		}
		StringBuffer analyzeTypeStr = new StringBuffer();
		for(CloudQueryItem item : tag.getItems()){
			item.setExchangetext();
			if(analyzeTypeStr.length() > 0){
				analyzeTypeStr.append("、");
			}
			analyzeTypeStr.append(item.getExchangeText());
		}
		return analyzeTypeStr.toString();
	}
	
	/** 根据分析类型string，以及所属tag，查找对应的item，不存在返回空 */
	public static CloudQueryItem getCloudQueryItemFromAnalyzeType(String analyzeType, 
			String curTag, List<CloudNode> nodes){
		// Returns the first item, in node order and then item order, whose exchange text equals
		// analyzeType; an empty curTag accepts any tag.
		if(CollectionUtil.isEmpty(nodes) || TextUtils.isEmpty(analyzeType)){
			return null;
		}
		CloudQueryItem ret = null;
		for(CloudNode node : nodes){
			if(node.getItems() == null){
				continue;
			}
			for(CloudQueryItem item : node.getItems()){
				// The exchange text is set on the item before it is read, so this loop also
				// changes every item it visits.
				item.setExchangetext();
				if(analyzeType.equals(item.getExchangeText())){
					if(TextUtils.isEmpty(curTag) || curTag.equals(item.getTag())){
						ret = item;
						break;
					}
				}
			}
			// Stops the outer node loop once the inner loop has found a match.
			if(ret != null){
				break;
			}
		}
		return ret;
	}
	
	/** 根据分析类型string查找对应的item，Common.CLOUD_TAG不为空时只在该tag下查找，不存在返回空 */
	public static CloudQueryItem getCloudQueryItemFromAnalyzeType(String analyzeType, List<CloudNode> nodes){
		// Same search as the overload above, but the tag filter comes from the shared
		// Common.CLOUD_TAG field rather than a parameter, so results depend on what that field
		// holds when this is called.
		if(CollectionUtil.isEmpty(nodes) || TextUtils.isEmpty(analyzeType)){
			return null;
		}
		CloudQueryItem ret = null;
		for(CloudNode node : nodes){
			if(node.getItems() == null){
				continue;
			}
			for(CloudQueryItem item : node.getItems()){
				item.setExchangetext();
				if(TextUtils.isEmpty(Common.CLOUD_TAG)) {
					if(analyzeType.equals(item.getExchangeText())){
						ret = item;
						break;
					}
				} else {
					if(Common.CLOUD_TAG.equals(item.getTag())  ){
						if(analyzeType.equals(item.getExchangeText())){
							ret = item;
							break;
						}
					}
				}
			}
			if(ret != null){
				break;
			}
		}
		return ret;
	}
	
	/** 通过tag找到节点下所有item列表 */
	public static List<CloudQueryItem> getCloudQueryItemsByTag(String curTag, List<CloudNode> nodes){
		// Tag resolution matches by containment (see getCloudTagFromNodes), so the returned group
		// can include items whose tags differ from curTag.
		CloudTag cloudTag = getCloudTagFromNodes(curTag, nodes);
		if(cloudTag == null){
			return null;
		}
		return cloudTag.getItems();
	}
	
	/** 根据分析类型string（分析类型之间由"、"分隔），返回属于该tag的item列表 */
	public static List<CloudQueryItem> getCloudQueryItemsFromAnalyzeTypes(String analyzeTypes, 
			String curTag, List<CloudNode> nodes) {
		// Without a tag, this falls back to the lookup driven by Common.CLOUD_TAG.
		if(TextUtils.isEmpty(curTag)) {
			return getCloudQueryItemsFromAnalyzeTypes(analyzeTypes, nodes);
		}
		if(CollectionUtil.isEmpty(nodes) || TextUtils.isEmpty(analyzeTypes)){
			return null;
		}
		CloudTag cloudTag = getCloudTagFromNodes(curTag, nodes);
		if(cloudTag == null){
			return null;
		}
		
		// Split can yield no parts; for example, "、".split("、") gives an empty array, so that
		// input returns null rather than an empty list.
		String[] types = analyzeTypes.split("、");
		if(types == null || types.length == 0){
			return null;
		}
		List<CloudQueryItem> items = new ArrayList<CloudQueryItem>();
		for(int i = 0; i < types.length; i++){
			// The lookup is limited to the resolved cloudTag's tag, which may differ from curTag
			// because resolution matches by containment. The result is then kept only if its tag
			// equals that tag.
			CloudQueryItem tempItem = getCloudQueryItemFromAnalyzeType(types[i], cloudTag.getTag(), nodes);
			if(tempItem != null && tempItem.getTag().equals(cloudTag.getTag())){
				items.add(tempItem);
			}
		}
		return items;
	}
	
	/** 根据分析类型string（分析类型之间由"、"分隔），返回对应的item列表 */
	public static List<CloudQueryItem> getCloudQueryItemsFromAnalyzeTypes(String analyzeTypes, 
			List<CloudNode> nodes){
		if(CollectionUtil.isEmpty(nodes) || TextUtils.isEmpty(analyzeTypes)){
			return null;
		}
		// Types that resolve to no item are dropped, so the result can be shorter than the number
		// of parts, or empty.
		String[] types = analyzeTypes.split("、");
		if(types == null || types.length == 0){
			return null;
		}
		List<CloudQueryItem> items = new ArrayList<CloudQueryItem>();
		for(int i = 0; i < types.length; i++){
			CloudQueryItem tempItem = CloudUtil.getCloudQueryItemFromAnalyzeType(types[i], nodes);
			if(tempItem != null){
				items.add(tempItem);
			}
		}
		return items;
	}
	
	/** 把CloudTag转成一个云服务，分析类型为各item的exchangeText以"、"连接 */
	public static CloudService getCloudServiceFromTag(CloudTag cloudTag){
		if(cloudTag == null){
			return null;
		}
		// Only nodeId, tag and analyzeType_exchange are filled in; every other field keeps the
		// default that CloudService gives it.
		CloudService service = new CloudService();
		service.nodeId = cloudTag.getNodeId();
		service.tag = cloudTag.getTag();
		StringBuffer analyzeTypeStr = new StringBuffer();
		for(CloudQueryItem item : cloudTag.getItems()){
			item.setExchangetext();
			if(analyzeTypeStr.length() > 0){
				analyzeTypeStr.append("、");
			}
			analyzeTypeStr.append(item.getExchangeText());
		}
		service.analyzeType_exchange = analyzeTypeStr.toString();
		return service;
	}
	
	public static List<CloudService> getCloudServicesFromNodes(List<CloudNode> nodes){
		// Builds one service per exact tag group, in the order in which the groups first appear
		// across the nodes.
		List<CloudTag> tags = getCloudTagsFromNodes(nodes);
		if(CollectionUtil.isEmpty(tags)){
			return null;
		}
		List<CloudService> services = new ArrayList<CloudService>();
		for(CloudTag tag : tags){
			CloudService service = getCloudServiceFromTag(tag);
			if(service != null){
				services.add(service);
			}
		}
		return services;
	}
	
	/** 通过tagName找到cloudTag，不存在返回空 */
	public static CloudTag getCloudTagByName(List<CloudTag> curTags, String tagName){
		if(CollectionUtil.isEmpty(curTags) || (TextUtils.isEmpty(tagName))){
			return null;
		}
		CloudTag ret = null;
		for(CloudTag tag : curTags){
			// Exact, case-sensitive match; the first tag with that name wins.
			if(tag.getTag().equals(tagName)){
				ret = tag;
				break;
			}
		}
		return ret;
	}
	
	/** 通过tag找到分组数据，不存在返回空 */
	public static CloudTag getCloudTagFromNodes(String curTag, List<CloudNode> nodes){
		if(TextUtils.isEmpty(curTag) || CollectionUtil.isEmpty(nodes)){
			return null;
		}
		CloudTag ret = null;
		for(CloudNode node : nodes){
			for(CloudQueryItem item : node.getItems()){
				String tag = item.getTag();
				// Matches in either direction by containment. For example, curTag "AB" accepts
				// items tagged "A", "AB" or "ABC", and all of them are put into a single group.
				if(!(tag.contains(curTag) || curTag.contains(tag))) {
					continue;
				}
				// The group takes its nodeId and tag text from the first matching item; later
				// matches are added under that tag even when their own tag is different.
				if(ret == null){
					ret = new CloudTag();
					ret.setNodeId(node.getId());
					ret.setTag(tag);
					if(ret.getItems() == null){
						ret.setItems(new ArrayList<CloudQueryItem>());
					}
				}
				ret.getItems().add(item);
			}
		}
		return ret;
	}
	
	/** 把CloudNode转成多个CloudTag */
	public static List<CloudTag> getCloudTagsFromNodes(List<CloudNode> nodes){
		if(CollectionUtil.isEmpty(nodes)){
			return null;
		}
		// Groups items by exact tag text across all nodes; a tag already seen in an earlier node
		// reuses that group, and the group keeps the first node's id.
		List<CloudTag> tags = new ArrayList<CloudTag>();
		for(CloudNode node : nodes){
			for(CloudQueryItem item : node.getItems()){
				String tag = item.getTag();
				CloudTag curTag = null;
				// Groups are unique by tag, since a new one is created only when none matches, so
				// at most one group is found here.
				for(CloudTag t : tags){
					if(tag.equals(t.getTag())){
						curTag = t;
					}
				}
				if(curTag == null){
					curTag = new CloudTag();
					curTag.setNodeId(node.getId());
					curTag.setTag(tag);
					if(curTag.getItems() == null){
						curTag.setItems(new ArrayList<CloudQueryItem>());
					}
					tags.add(curTag);
				}
				curTag.getItems().add(item);
			}
		}
		return tags;
	}
	
	/** 根据分析类型查找云一体化服务数据来源 */
	public static String getDataSourceStr(String analyzeType, List<CloudNode> nodes){
		// Uses the lookup driven by Common.CLOUD_TAG; a missing item or a missing data source
		// gives "".
		CloudQueryItem item = getCloudQueryItemFromAnalyzeType(analyzeType, nodes);
		if(item == null){
			return "";
		}
		String dataSource = StringUtil.getString(item.getDatasource(), "");
		return dataSource;
	}
	/**
	 * 返回checkbox的值，图表，报告，结果表格，结果文本
	 * @param context
	 * @param analyzePic
	 * @param analyzeReport
	 * @param analyzeTable
	 * @param analyzeText
	 * @return
	 */
	public static String getDisplayAnalyzeTypeJson(Context context, String analyzePic, String analyzeReport,
                                                   String analyzeTable, String analyzeText){
		// Each non-empty value is stored under the name that CloudAnalyzeMode gives for modes 1 to
		// 4 (chart, report, table, text); getModeAnalyzeTypeFromDisplay reads the value back with
		// the same key.
		JSONObject jb = new JSONObject();
		try {
			if(!TextUtils.isEmpty(analyzePic)) {
				jb.put(CloudAnalyzeMode.getCloudAnalyzeModeName(context, 1), analyzePic);
			}
			if(!TextUtils.isEmpty(analyzeReport)) {
				jb.put(CloudAnalyzeMode.getCloudAnalyzeModeName(context, 2), analyzeReport);
			}
			if(!TextUtils.isEmpty(analyzeTable)) {
				jb.put(CloudAnalyzeMode.getCloudAnalyzeModeName(context, 3), analyzeTable);
			}
			if(!TextUtils.isEmpty(analyzeText)) {
				jb.put(CloudAnalyzeMode.getCloudAnalyzeModeName(context, 4), analyzeText);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}
	
	//返回查询范围内无结果时的提示文本
	public static String getEmptyImgText(String analyzeType) {
		// Exact names are checked first in the switch; other names fall through to substring
		// checks, which run in the order written, so a name that holds several phrases gets the
		// message for the first phrase checked.
		if(TextUtils.isEmpty(analyzeType)){
			return null;
		}
		switch(analyzeType){
		case "审批备案分析":
			return "查询范围内无审批备案信息";
		case "权属分析":
			return "查询范围内无土地权属信息";
		case "耕地等别分析":
			return "查询范围内无耕地等别信息";
		case "基本农田分析":
			return "查询范围内不涉及永久基本农田";
		case "地类分析":
			return "查询范围内无土地分类信息";
		case "自然保护地(地方报备)分析":
			return "查询范围内无自然保护地(地方报备)信息";
		case "自然保护地_水(涉密)分析":
			return "查询范围内无自然保护地_水(涉密)信息";
		case "国情自然保护区分析":
			return "查询范围内无保护区(国情)信息";
		case "规划分析":
			return "查询范围内无土地规划信息";
		case "自然保护区分析":
			return "查询范围内不涉及自然保护地";
		default:
			if(analyzeType.contains("地灾隐患分析")){
				return "查询范围内无地灾隐患点信息";
			}
			if(analyzeType.contains("地灾风险等级分析")){
				return "查询范围内无地灾风险等级信息";
			}
			if(analyzeType.contains("生态红线分析")){
				return "查询范围内无生态红线信息";
			}
			if(analyzeType.contains("国家风景区分析")){
				return "查询范围内无国家风景区信息";
			}
			if(analyzeType.contains("国家公园分析")){
				return "查询范围内无国家公园信息";
			}
			if(analyzeType.contains("国家自然保护区分析")){
				return "查询范围内无国家自然保护区信息";
			}
			if(analyzeType.contains("国情自然保护区分析")){
				return "查询范围内无保护区(国情)信息";
			}
			if(analyzeType.contains("建设用地供应")){
				return "查询范围内无建设用地供应信息";
			}
			if(analyzeType.contains("建设用地批准")){
				return "查询范围内无建设用地批准信息";
			}
			if(analyzeType.contains("土地储备分析")){
				return "查询范围内无土地储备信息";
			}
			// Any other type gets a generic message built around the type name itself.
			return "查询范围内无"+analyzeType+"信息";
		}
	}
	
	/**
	 * 根据分析类型，组合分析类型字符string以、分隔，返回组合分析类型字符串，others中重复的数量写入analyzeTypeNum。
	 * @param sanjin
	 * @param fourType
	 * @return
	 */
	public static String getExchangeAnalyzeType(String sanjin, String fourType, String others
			, String changeTo, StringBuilder analyzeTypeNum){
		// analyzeTypeNum is cleared first and ends up holding only the count of skipped
		// duplicates, written as text.
		analyzeTypeNum.setLength(0);
		int num = 0;
		StringBuilder ret = new StringBuilder();
		if(!TextUtils.isEmpty(sanjin)){
			ret.append(sanjin);
			ret.append("、");
		}
		if(!TextUtils.isEmpty(fourType)){
			ret.append(fourType);
			ret.append("、");
			// Duplicates in others are looked for only when fourType is set; otherwise others is
			// appended whole without any check.
			if(!TextUtils.isEmpty(others)){
				String[] tempArrays = others.split("、");
				if(tempArrays != null && tempArrays.length > 0){
					for(int i = 0 ; i < tempArrays.length; i++){
						// This is an exact match against the entries built so far.
						// An entry already contained in sanjin, fourType or an earlier entry is
						// skipped and counted in num.
						if(!("、" + ret.toString()).contains("、" + tempArrays[i] + "、")){
							ret.append(tempArrays[i]);
							ret.append("、");
						}else{
							num++;
						}
					}
				}
			}
		}else{
			if(!TextUtils.isEmpty(others)){
				ret.append(others);
				ret.append("、");
			}
		}
		if(!TextUtils.isEmpty(changeTo)){
			ret.append(changeTo);
			ret.append("、");
		}
		if(ret.length() > 0){
			// Removes the trailing "、" left by the last append.
			ret.deleteCharAt(ret.length() - 1);
		}
		
		analyzeTypeNum.append(num);
		return ret.toString();
	}
	/**
	 * 根据时序类型，将yyyy-MM-dd格式的时序数据转为显示格式，如2016年第一季度，2016年，2016年1月1日
	 * @param analyzeTemporal
	 * @param temporalType
	 * @return
	 */
	public static String getFormatTemporal(String analyzeTemporal, String temporalType){
		if(TextUtils.isEmpty(analyzeTemporal) || TextUtils.isEmpty(temporalType)){
			return null;
		}
		// The input must have exactly three parts split on "-". All three must parse as integers,
		// even for the year-only format, or the exception is swallowed and null is returned.
		String[] times = analyzeTemporal.split("-");
		if(times == null || times.length != 3){
			return null;
		}
		String retStr = null;
		try{
			int year = Integer.parseInt(times[0]);
			int month = Integer.parseInt(times[1]);
			int day = Integer.parseInt(times[2]);
			if(temporalType.equals("YYYY-J")){
				// Maps months to quarters by integer division. For example, month 1 gives 3/3 = 1,
				// month 5 gives 7/3 = 2, and month 12 gives 14/3 = 4.
				int quarter = (month + 2) / 3;
				retStr = String.format(Locale.getDefault(), "%d年第%s季度", year,
						IntToSmallChineseNumber.ToCH(quarter));
			}else if(temporalType.equals("YYYY")){
				retStr = String.format(Locale.getDefault(), "%d年", year);
			}else if(temporalType.equals("YYYY-MM-DD")){
				retStr = String.format(Locale.getDefault(), "%d年%d月%d日", year, month, day);
			}
		}catch(Exception e){}
		return retStr;
	}

	/** 根据分析类型string查找对应的item，存在则返回图表tablename */
	public static String getImageTableName(String analyzeType, List<CloudNode> nodes){
		CloudQueryItem item = getCloudQueryItemFromAnalyzeType(analyzeType, nodes);
		// Each link in the chain is checked for null, so a missing table content or a missing
		// image table gives null.
		if(item != null && item.getTableContentApp() != null && item.getTableContentApp().getImageTable() != null){
			return item.getTableContentApp().getImageTable().getName();
		}
		return null;
	}

	public static String getImgTableName(CloudQueryItem cqi) {
		// Returns the table name unchanged if it already contains "Image"; otherwise "_Image" is
		// appended, so "landuse" becomes "landuse_Image". A null item or an empty name gives null.
		if(cqi != null && !TextUtils.isEmpty(cqi.getTablename())) {
			if (cqi.getTablename().contains("Image")) {
				return cqi.getTablename();
			}
			return cqi.getTablename() + "_Image";
		}
		return null;
	}

	public static String getModeAnalyzeTypeFromDisplay(Context context, String display, int mode){
		// Parses the JSON built by getDisplayAnalyzeTypeJson and reads the entry for the given
		// mode; empty input gives "", and malformed JSON also leaves "".
		if(TextUtils.isEmpty(display)){
			return "";
		}
		String ret = "";
		try{
			JSONObject jb = new JSONObject(display);
			GwJSONObject gjb = new GwJSONObject(jb);

			ret = gjb.getString(CloudAnalyzeMode.getCloudAnalyzeModeName(context, mode), "null", "");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public static CloudService getNationCloudServiceFromTag(CloudTag cloudTag){
		return getCloudServiceFromTag(cloudTag);
	}
	
	public static List<CloudService> getNationCloudServicesFromTags(List<CloudTag> tags){
		// Only tags marked as selected become services; the order of the input list is kept.
		if(CollectionUtil.isEmpty(tags)){
			return null;
		}
		List<CloudService> services = new ArrayList<CloudService>();
		for(CloudTag tag : tags){
			if(tag.isSel()){
				CloudService temp = getCloudServiceFromTag(tag);
				if(temp != null){
					services.add(temp);
				}
			}
		}
		return services;
	}
	
	public static CloudTag getNationCloudTagFromNodes(String tagName, List<CloudNode> nodes){
		// Searches the regrouped national tags by exact name, so the names built there, such as
		// "时序影像", can be found here.
		List<CloudTag> tags = getNationCloudTagsFromNodes(nodes);
		if(TextUtils.isEmpty(tagName) || CollectionUtil.isEmpty(tags)) {
			return null;
		}
		for(CloudTag ret : tags) {
			if(tagName.equals(ret.getTag())) {
				return ret;
			}
		}
		return null;
	}
	
	public static List<CloudTag> getNationCloudTagsFromNodes(List<CloudNode> nodes){
		List<CloudTag> tags = getCloudTagsFromNodes(nodes);
		if(tags == null){
			return null;
		}
		List<CloudTag> retTags = new ArrayList<CloudTag>();
		for(CloudTag tag : tags){
			// The "时序查询" group is split up: "多年现状" items go into a group with the same name,
			// "多年影像" items go into a "时序影像" group, and every other item in it is dropped.
			if("时序查询".equals(tag.getTag())){
				if(CollectionUtil.isEmpty(tag.getItems())){
					continue;
				}
				for(CloudQueryItem item : tag.getItems()){
					List<CloudQueryItem> tagItems = null;
					//多年现状、多年影像单独分组，其余时序查询项丢弃
					if("多年现状".equals(item.getDisplayname())){
						CloudTag szfwTag = getCloudTagByName(retTags, "多年现状");
						if(szfwTag == null){
							szfwTag = new CloudTag();
							szfwTag.setTag("多年现状");
							szfwTag.setNodeId(tag.getNodeId());
							szfwTag.setItems(new ArrayList<CloudQueryItem>());
							retTags.add(szfwTag);
						}
						tagItems = szfwTag.getItems();
					}else if("多年影像".equals(item.getDisplayname())){
						CloudTag szwwTag = getCloudTagByName(retTags, "时序影像");
						if(szwwTag == null){
							szwwTag = new CloudTag();
							szwwTag.setTag("时序影像");
							szwwTag.setNodeId(tag.getNodeId());
							szwwTag.setItems(new ArrayList<CloudQueryItem>());
							retTags.add(szwwTag);
						}
						tagItems = szwwTag.getItems();
					}else{
						continue;
					}
					tagItems.add(item);
				}
			}else{
				retTags.add(tag);
			}
		}
		// The "省级基础" and "省级时序" groups are removed through the iterator, which allows removal
		// while looping.
		if(CollectionUtil.isNotEmpty(retTags)){
			Iterator<CloudTag> iterators = retTags.iterator();
			while (iterators.hasNext()) {
				CloudTag tag = iterators.next();
				if(tag.getTag().equals("省级基础") || tag.getTag().equals("省级时序")){
					iterators.remove();
				}
			}
		}
		return retTags;
	}
	
	public static String getNodeIdByTag(String curTag, List<CloudNode> nodes){
		if(TextUtils.isEmpty(curTag) || CollectionUtil.isEmpty(nodes)){
			return null;
		}
		for(CloudNode node : nodes){
			if(CollectionUtil.isEmpty(node.getItems())){
				continue;
			}
			for(CloudQueryItem item : node.getItems()){
				String tag = item.getTag();
				// Unlike getCloudTagFromNodes, this checks containment one way only (the item's
				// tag contains curTag) and returns the item's own nodeId.
				if(tag.contains(curTag)) {
					return item.getNodeId();
				}
			}
		}
		return null;
	}

	public static int getOrder(String analyzeType, List<CloudNode> nodes) {
		// An analysis type with no matching item gets the order value 99.
		CloudQueryItem item = getCloudQueryItemFromAnalyzeType(analyzeType, nodes);
		if(item == null){
			return 99;
		} else {
			return item.getOrder();
		}
	}
	
	/**
	 * 将yyyy-MM-dd格式的时序数据转为季度显示格式，如2016年第一季度
	 * @param analyzeTemporal
	 * @return
	 */
	public static String getQuarterTemporal(String analyzeTemporal){
		if(TextUtils.isEmpty(analyzeTemporal)){
			return null;
		}
		String[] times = analyzeTemporal.split("-");
		if(times == null || times.length != 3){
			return null;
		}
		String retStr = null;
		try{
			int year = Integer.parseInt(times[0]);
			int month = Integer.parseInt(times[1]);
			// Same month-to-quarter division as in getFormatTemporal; the day part is not parsed
			// here, so only the year and month must be numeric.
			int quarter = (month + 2) / 3;
			retStr = String.format(Locale.getDefault(), "%d年第%s季度", year,
						IntToSmallChineseNumber.ToCH(quarter));
		}catch(Exception e){}
		return retStr;
	}
	
	public static int getQueryTime(int analyzeMode){
		// Mode 1 gives 15, modes 2 and 3 give 2, mode 4 gives 5, and any other mode gives 0.
		int ret = 0;
		if(analyzeMode == 1){
			ret = 15;
		}else if(analyzeMode == 2 || analyzeMode == 3){
			ret = 2;
		}else if(analyzeMode == 4){
			ret = 5;
		}
		return ret;
	}

	public static int getQueryTime(CloudAdvFuncViewEntity entity) {
		return getQueryTime(entity.analyzeMode);
	}

	public static String getShowAnalyseResultStr(String analyzeType, String curTag, List<CloudNode> nodes){
		// Tag-aware lookup; the overload below uses Common.CLOUD_TAG instead. A missing item or
		// missing display text gives "".
		CloudQueryItem item = getCloudQueryItemFromAnalyzeType(analyzeType, curTag, nodes);
		if(item == null){
			return "";
		}
		String displayText = StringUtil.getString(item.getDisplaytext(), "");
		return displayText;
	}
	
	public static String getShowAnalyseResultStr(String analyzeType, List<CloudNode> nodes){
		CloudQueryItem item = getCloudQueryItemFromAnalyzeType(analyzeType, nodes);
		if(item == null){
			return "";
		}
		String displayText = StringUtil.getString(item.getDisplaytext(), "");
		return displayText;
	}

	/** 根据分析类型返回云一体化分析类型中文显示名称 */
	public static String getShowAnalyseTypeStr(String analyzeType, List<CloudNode> nodes){
		// Returns the display name of the matching item, or "" when there is none.
		CloudQueryItem item = getCloudQueryItemFromAnalyzeType(analyzeType, nodes);
		if(item == null){
			return "";
		}
		String dataSource = StringUtil.getString(item.getDisplayname(), "");
		return dataSource;
	}
	
	/**
	 * 比较两组分析类型是否一致
	 * @param curAnalyzeType
	 * @param compareAnalyzeType
	 * @return
	 */
	public static boolean isAnalyzeTypeEqual(String curAnalyzeType, String compareAnalyzeType){
		// Two nulls count as equal; one null and one non-null do not.
		if(curAnalyzeType == null && compareAnalyzeType == null){
			return true;
		}
		if(curAnalyzeType == null || compareAnalyzeType == null){
			return false;
		}
		String[] curAnalyzeTypes = curAnalyzeType.split("、");
		String[] compareAnalyzeTypes = compareAnalyzeType.split("、");
		// Compares the parts as sets, ignoring order, after a length check. "A、B" equals "B、A",
		// and "A、A" does not equal "A、B" because B is missing from the first. Repeats are not
		// counted, though, so "A、A、B" equals "A、B、B".
		if(curAnalyzeTypes.length != compareAnalyzeTypes.length){
			return false;
		}
		for(int i = 0; i < curAnalyzeTypes.length; i++){
			boolean isSame = false;
			for(int j = 0; j < compareAnalyzeTypes.length; j++){
				if(compareAnalyzeTypes[j].equals(curAnalyzeTypes[i])){
					isSame = true;
					break;
				}
			}
			if(!isSame){
				return false;
			}
		}
		for(int i = 0; i < compareAnalyzeTypes.length; i++){
			boolean isSame = false;
			for(int j = 0; j < curAnalyzeTypes.length; j++){
				if(curAnalyzeTypes[j].equals(compareAnalyzeTypes[i])){
					isSame = true;
					break;
				}
			}
			if(!isSame){
				return false;
			}
		}
		return true;
	}
	
	/** 返回只包含该云服务的列表 */
	public static List<CloudService> splitShixuCloudService(CloudService service, List<CloudNode> nodes){
		if(service == null || CollectionUtil.isEmpty(nodes)){
			return null;
		}
		// Returns a new list holding only the given service; null service or empty nodes gives
		// null.
		List<CloudService> services = new ArrayList<CloudService>();
		if(TextUtils.isEmpty(service.tag) || TextUtils.isEmpty(service.analyzeType_exchange)) {
			services.add(service);
		} else {
			services.add(service);
		}
		return services;
	}

}
