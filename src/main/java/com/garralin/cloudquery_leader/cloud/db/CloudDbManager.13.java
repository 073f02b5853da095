package com.garralin.cloudquery_leader.cloud.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CommonValue;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.log.LogUtils2;

/**
 * Reads cloud query results from the shared static m_DbCloud, which must be open before any method
 * here is called.
 */
public class CloudDbManager {

	private Context mContext;
	public static SQLiteDatabase m_DbCloud;

	/**
	 * 根据云查询的空间id，查询表字段属性，
	 *
	 * @param id
	 *            云查询id
	 * @return 是否查询成功，有表字段值的集合放入commonValues
	 */
	public boolean getCommonValueByCloudQueryItem(String id, List<CommonValue> commonValues, CloudQueryItem cloudQueryItem, StringBuffer error) {
		if (cloudQueryItem != null && commonValues != null) {
			CloudQueryItem.TableContentBean appTable = cloudQueryItem.getTableContentApp();
			if (appTable != null) {
				if (appTable.getVectorTable() != null) {

					List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> appfields = appTable.getVectorTable().getFields();
					if (appfields != null && appfields.size() != 0) {
						// The caller's list is cleared only once the app table has fields. Earlier
						// failures leave it untouched.
						commonValues.clear();
						String tablename = cloudQueryItem.getTablename();
						//查询字段
						StringBuffer fields = new StringBuffer();

						// 字段名中可包含 ${列名} 形式的占位符
						Map<String, List<String>> fieldnameMap = new HashMap<>();
						// Each display field maps to the column names inside its ${...}
						// placeholders. "${a}-${b}" splits on "}" into "${a" and "-${b", giving
						// columns a and b. A name without placeholders is used whole as one
						// column.
						for (int i = 0, size = appfields.size(); i < size; i++) {
                            String fieldStr = appfields.get(i).getName();
                            List<String> filedNameList = new ArrayList<>();
							if(fieldStr.contains("${")&&fieldStr.contains("}")){
                                String[] items = fieldStr.split("\\}");
                                for(String item : items) {
                                    int index = item.indexOf("${");
                                    if(index!= -1) {
                                        index += "${".length();
                                        filedNameList.add(item.substring(index));
                                    }
                                }
                            }else{
                                filedNameList.add(fieldStr);
                            }
                            fieldnameMap.put(fieldStr,filedNameList);
                            for(String fieldName:filedNameList) {
                                fields.append(fieldName + ",");
                            }
						}

						String sqlFields = null;
						// The trailing comma is removed. If no column name was collected, the
						// query cannot be built and the call fails.
						if (fields.toString().endsWith(",")) {
							sqlFields = fields.substring(0, fields.length() - 1);
						}
						if (sqlFields == null) {
							error.append("查询的字段为空");
							return false;
						}

						cloudQueryItem.setExchangetext();

						String cclm = Constant.getLocalIdFieldName(cloudQueryItem);
						String sql;
						String[] sqlArgs;
						// When the table has a date column, rows are also filtered by the item's
						// formatted time.
						if(DbUtil.checkColumnExists2(m_DbCloud, tablename,"date",error)) {
                             // Field and table names are placed into the SQL text as they are.
                             // Only the id and date are bound parameters, so names must be valid
                             // column and table identifiers.
                             sql = String.format("SELECT " + sqlFields + " from " + tablename +
                                    " where " + cclm + " = ? and date = ?");
                             sqlArgs = new String[]{String.valueOf(id), String.valueOf(cloudQueryItem.getFormatedTime())};
                        }else{
                             sql = String.format("SELECT " + sqlFields + " from " + tablename +
                                    " where " + cclm + " = ?");
                             sqlArgs = new String[]{String.valueOf(id)};
                        }
						Log.i("sql", "--->" + sql);
						Cursor cursor = null;
						try {
							cursor = m_DbCloud.rawQuery(sql, sqlArgs);
							while (cursor.moveToNext()) {
								// Sized by the number of display fields.
								CommonValue value = new CommonValue(appfields.size());
								// The row is kept unless its last field reads as zero. Int
								// compares against "0", and the decimal types compare the
								// display-formatted value against "0.0". Varchar never drops a
								// row.
								boolean isAllNull = true;//最后一个字段不为0时才保留该条目
								for (int i = 0; i < appfields.size(); i++) {

									String fieldName = appfields.get(i).getName();
									String type = appfields.get(i).getType();
									CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean bean = new CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean();
									bean.setName(fieldName);
									bean.setType(type);
									bean.setDisplay(appfields.get(i).getDisplay());
                                    bean.setGroup(appfields.get(i).isGroup());

									List<String> filedNameList = fieldnameMap.get(fieldName);
									List<String> valueList = new ArrayList<>();

									// type must not be null: a null type throws inside the try,
									// and the method returns false. A type not listed here leaves
									// valueList empty, so a single-column field gets "".
									switch (type) {
										case "int":
											for (int j = 0; j < filedNameList.size(); j++) {
												valueList.add(cursor.getInt(cursor.getColumnIndex(filedNameList.get(j))) + "");
											}
											break;
										case "varchar":
											for (int j = 0; j < filedNameList.size(); j++) {
												valueList.add(cursor.getString(cursor.getColumnIndex(filedNameList.get(j))));
											}
											break;
										case "double":
											for (int j = 0; j < filedNameList.size(); j++) {
												valueList.add(cursor.getDouble(cursor.getColumnIndex(filedNameList.get(j))) + "");
											}
											break;
										case "float":
											for (int j = 0; j < filedNameList.size(); j++) {
												valueList.add(cursor.getFloat(cursor.getColumnIndex(filedNameList.get(j))) + "");
											}
											break;
										case "number":
											for (int j = 0; j < filedNameList.size(); j++) {
												valueList.add(cursor.getDouble(cursor.getColumnIndex(filedNameList.get(j))) + "");
											}
											break;
									}

									String usedvalue = "";
									if(CollectionUtil.isNotEmpty(filedNameList)){
                                        if(filedNameList.size() == 1){
                                            if(valueList.size() == 1) {
                                                usedvalue = valueList.get(0);
                                            }
                                        }else{
                                            // Each placeholder is replaced by its column value in
                                            // order. With a=3 and b=x, "${a}-${b}" becomes "3-x".
                                            // valueList must hold one entry per name here.
                                            for(int j=0;j<filedNameList.size();j++){
                                                fieldName = fieldName.replace("${"+filedNameList.get(j)+"}", valueList.get(j));
                                            }
                                            usedvalue = fieldName;
                                        }
                                    }
									bean.setValue(usedvalue);

									// The first three fields fill slots 1 to 3. Every later field
									// overwrites slot 4, so only the last of them remains.
									if (i == 0) {
										value.setFieldValue1(bean);
									} else if (i == 1) {
										value.setFieldValue2(bean);
									} else if (i == 2) {
										value.setFieldValue3(bean);
									} else {
										value.setFieldValue4(bean);
									}

									//只判断最后一个字段
									if (i == appfields.size() - 1) {
										switch (type) {
											case "int":
												if ("0".equals(usedvalue)) {
													isAllNull = false;
												}
												break;
											case "varchar":

												break;
											case "double":
											case "float":
											case "number":
												// Any value the display format renders as "0.0"
												// drops the row.
												if ("0.0".equals(Constant.DF_CLOUD_RESULT_DISPLAY.format(StringUtil.getDouble(usedvalue, 0d)))) {
													isAllNull = false;
												}
												break;
										}
									}
								}
								if (isAllNull) {
									commonValues.add(value);
								}
							}
						} catch (Exception e) {
							// On failure, commonValues may already hold the rows read before the
							// exception.
							error.append(e.getMessage());
							return false;
						} finally {
							if (cursor != null && !cursor.isClosed()) {
								cursor.close();
							}
						}

						//分组显示
						if(CollectionUtil.isNotEmpty(appfields) && CollectionUtil.isNotEmpty(commonValues)){
                            groupCommonValues(appfields,commonValues);
                        }

						return true;
					} else {
						error.append("展示表格的字段为空!");
						return false;
					}
				} else {
					error.append("展示表格的字段为空!");
					return false;
				}
			} else {
				error.append("展示表格的字段为空!");
				return false;
			}
		} else {
			error.append("集合数据为null!");
			return false;
		}
	}




	/**
	 * 将解析字段按类别拆分，转为用于显示的json
	 * @param exchanges 以“、”分隔的分析类型
	 */
	public String getDisplayAnalyzeTypeFromExchange(String exchanges) {
		if(TextUtils.isEmpty(exchanges)){
			return "";
		}
		String[] temps = exchanges.split("、");
		if(temps == null || temps.length == 0){
			return "";
		}
		List<String> avaiList = new ArrayList<>();
		List<String> occupyList = new ArrayList<>();
		List<String> rsList = new ArrayList<>();
		List<String> basicList = new ArrayList<>();
		StringBuilder avaiStringBuilder = new StringBuilder();
		StringBuilder occupyStringBuilder = new StringBuilder();
		StringBuilder rsStringBuilder = new StringBuilder();
		StringBuilder basicStringBuilder = new StringBuilder();
		for(int i=0;i<temps.length;i++){
			// Empty items come from consecutive or trailing separators and are skipped.
			if(TextUtils.isEmpty(temps[i])){
				continue;
			}
			// This check is separate from the chain below, so an exact "遥感影像分析" also lands in the
			// occupy list. Exact names such as "地类分析" without "_" go only to this list.
			if(temps[i].equals("地类分析") || temps[i].equals("权属分析") || temps[i].equals("基本农田分析")
					|| temps[i].equals("规划分析")){
				if(!avaiList.contains(temps[i])){
					avaiList.add(temps[i]);
				}
			}
			if(temps[i].contains("审批备案分析") || temps[i].contains("国情自然保护区分析") || temps[i].contains("自然保护区分析")
                    || temps[i].equals("遥感影像分析") || temps[i].contains("耕地等别分析")){
                if(!occupyList.contains(temps[i])){
                        occupyList.add(temps[i]);
                    }
			}else if(temps[i].contains("遥感影像分析")&& temps[i].contains("_")){
				if(rsList.contains(temps[i])){
					continue;
				}else {
					rsList.add(temps[i]);
				}
			}else if(temps[i].contains("地类分析")&& temps[i].contains("_")){
				if(rsList.contains(temps[i])){
					continue;
				}else {
					rsList.add(temps[i]);
				}
			}else if(temps[i].contains("规划分析")&& temps[i].contains("_")){
                if(rsList.contains(temps[i])){
                    continue;
                }else {
                    rsList.add(temps[i]);
                }
            }else if(temps[i].contains("基本农田分析")&& temps[i].contains("_")){
                if(rsList.contains(temps[i])){
                    continue;
                }else {
                    rsList.add(temps[i]);
                }
            }else if(temps[i].contains("违法用地分析") || temps[i].contains("基本农田保护")){
				if(basicList.contains(temps[i])){
					continue;
				}else{
					basicList.add(temps[i]);
				}
			}
		}
		// Each category is joined with "、" in first-seen order, and duplicates within a category
		// were already dropped.
		if(CollectionUtil.isNotEmpty(avaiList)){
			for(String value:avaiList){
				if(avaiStringBuilder.length() > 0){
					avaiStringBuilder.append("、");
				}
				avaiStringBuilder.append(value);
			}
		}
		if(CollectionUtil.isNotEmpty(occupyList)){
			for(String value:occupyList){
                if(occupyStringBuilder.length() > 0){
                    occupyStringBuilder.append("、");
                }
                occupyStringBuilder.append(value);
			}
		}
		if(CollectionUtil.isNotEmpty(rsList)){
			for(String value:rsList){
                if(rsStringBuilder.length() > 0){
                    rsStringBuilder.append("、");
                }
                rsStringBuilder.append(value);
			}
		}
		if(CollectionUtil.isNotEmpty(basicList)){
			for(String value:basicList){
                if(basicStringBuilder.length() > 0){
                    basicStringBuilder.append("、");
                }
                basicStringBuilder.append(value);
			}
		}
		String displayJson = CloudUtil.getDisplayAnalyzeTypeJson(mContext,avaiStringBuilder.toString(),occupyStringBuilder.toString(),rsStringBuilder.toString(),basicStringBuilder.toString());
		return displayJson;
	}

	/**
	 * 将解析字段按类别拆分，转为用于显示的json
	 * @param isLocalClick 为true时不拆分，整体作为第一类
	 */
	public String getDisplayAnalyzeTypeFromExchange(String exchange,boolean isLocalClick) {
		if(TextUtils.isEmpty(exchange)){
			return "";
		}
        // The local-click string is passed unsplit as the first category. The other three are
        // null.
        if (isLocalClick) {
            String displayJson = CloudUtil.getDisplayAnalyzeTypeJson(mContext,exchange,null,null,null);
			return  displayJson;
		} else {
			String[] temps = exchange.split("、");
			if(temps == null || temps.length == 0){
				return "";
			}

			StringBuilder avaiStringBuilder = new StringBuilder();
			StringBuilder rsStringBuilder = new StringBuilder();
			StringBuilder basicStringBuilder = new StringBuilder();
			for(int i=0;i<temps.length;i++){
				if(TextUtils.isEmpty(temps[i])){
					continue;
				}

				// These exact names fill the second category here, and the first argument stays
				// null.
				if(temps[i].equals("审批备案分析") || temps[i].equals("自然保护区分析") || temps[i].equals("遥感影像分析")){
					// Duplicates are detected by substring on the built text, so an item contained
					// in an earlier one is also skipped.
					if(!avaiStringBuilder.toString().contains(temps[i])){
						avaiStringBuilder.append(temps[i]);
						avaiStringBuilder.append("、");
					}
				}else if(temps[i].contains("遥感影像分析")&& temps[i].contains("_")){
					if(rsStringBuilder.toString().contains(temps[i])){
						continue;
					}else {
						rsStringBuilder.append(temps[i]);
						rsStringBuilder.append("、");
					}
				}else if(temps[i].contains("地类分析")&& temps[i].contains("_")){
					if(rsStringBuilder.toString().contains(temps[i])){
						continue;
					}else{
						rsStringBuilder.append(temps[i]);
						rsStringBuilder.append("、");
					}
				}else if(temps[i].contains("违法用地分析") || temps[i].contains("基本农田保护")){
					basicStringBuilder.append(temps[i]);
					basicStringBuilder.append("、");
				}
			}

			// Each builder ends with a separator after its last item, and it is removed here.
			if (avaiStringBuilder.length() > 0) {
				avaiStringBuilder.deleteCharAt(avaiStringBuilder.length() - 1);
			}
			if (rsStringBuilder.length() > 0) {
				rsStringBuilder.deleteCharAt(rsStringBuilder.length() - 1);
			}
			if (basicStringBuilder.length() > 0) {
				basicStringBuilder.deleteCharAt(basicStringBuilder.length() - 1);
			}
			String displayJson = CloudUtil.getDisplayAnalyzeTypeJson(mContext,null,avaiStringBuilder.toString(),rsStringBuilder.toString(),basicStringBuilder.toString());
			return displayJson;
		}
	}

	/**
	 * 加载已完成的基础任务
	 */
	public boolean getFinishedBasicCloudQuerysFromDb(List<CloudService> cloudQuerys, StringBuffer error) {
		// error and the output list are reset first, so stale results never mix with this load.
		error.setLength(0);
		cloudQuerys.clear();
		Cursor cursor = null;
		try {
			// Only normal-mode, top-level (parentId '-1'), non-preview tasks are loaded, ordered
			// by bh descending.
			String sql = String.format(Locale.getDefault(), "select * from %s where mod = %d and parentId = '-1' and isPreview != 1 order by bh desc", "Basic", CloudMod.Normal.getValue());
			cursor = m_DbCloud.rawQuery(sql, null);

			while (cursor.moveToNext()) {
				CloudService cloudQuery = new CloudService();
				cloudQuery.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
				cloudQuery.parentId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("parentId")), "null", "");
				cloudQuery.bh = StringUtil.getString(cursor.getString(cursor.getColumnIndex("bh")), "null", "");

				// Rows without a bh are skipped entirely.
				if(TextUtils.isEmpty(cloudQuery.bh)){
					continue;
				}

				cloudQuery.missionId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("missionId")), "null", "");
				cloudQuery.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
				cloudQuery.regionCode = StringUtil.getString(cursor.getString(cursor.getColumnIndex("areacode")), "null", "");
				cloudQuery.regionName = StringUtil.getString(cursor.getString(cursor.getColumnIndex("areaname")), "null", "");
				cloudQuery.locationName = StringUtil.getString(cursor.getString(cursor.getColumnIndex("locationName")), "null", "");
				cloudQuery.state = cursor.getInt(cursor.getColumnIndex("analyze_state"));

				//去重
				cloudQuery.analyzeType_exchange = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyzeType")), "null", "");
				cloudQuery.removeDuplicate();

				cloudQuery.analyzeType_choose = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyzeType_choose")), "null", "");
				// When no stored choice exists, the display JSON is derived from the deduplicated
				// exchange text.
				if(TextUtils.isEmpty(cloudQuery.analyzeType_choose)){
					cloudQuery.analyzeType_choose = getDisplayAnalyzeTypeFromExchange(cloudQuery.analyzeType_exchange);
				}
				cloudQuery.resultTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("resultTime")), "null", "");
				cloudQuery.requestTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestTime")), "null", "");
				cloudQuery.type = cursor.getInt(cursor.getColumnIndex("type"));

				cloudQuery.radius = cursor.getFloat(cursor.getColumnIndex("radius"));
				cloudQuery.shape = cursor.getBlob(cursor.getColumnIndex("shape"));

				int favorite = cursor.getInt(cursor.getColumnIndex("isFavorite"));
                // Only the value 1 marks a favorite. Any other value, including 0, means not a
                // favorite.
                if(favorite == 1){
                    cloudQuery.isFavorite = true;
                }else{
                    cloudQuery.isFavorite = false;
                }
				cloudQuery.picWidth = cursor.getInt(cursor.getColumnIndex("picWidth"));
				cloudQuery.picHeight = cursor.getInt(cursor.getColumnIndex("picHeight"));

				// These columns may be absent from the table. getColumnIndex then returns -1, and
				// the field keeps its default.
				if (cursor.getColumnIndex("centerLat")!=-1) {
					cloudQuery.centerLat = cursor.getDouble(cursor.getColumnIndex("centerLat"));
				}
				if (cursor.getColumnIndex("centerLon")!=-1) {
					cloudQuery.centerLon = cursor.getDouble(cursor.getColumnIndex("centerLon"));
				}

				if (cursor.getColumnIndex("isCoorTrans")!=-1) {
					cloudQuery.isCoorTrans = cursor.getInt(cursor.getColumnIndex("isCoorTrans"));
				}

				if (cursor.getColumnIndex("fromId")!=-1) {
					cloudQuery.fromId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("fromId")), "null", "");
				}
				if (cursor.getColumnIndex("mod")!=-1) {
					cloudQuery.mod = cursor.getInt(cursor.getColumnIndex("mod"));
				}
                if (cursor.getColumnIndex("nodeId")!=-1) {
                    cloudQuery.nodeId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("nodeId")), "null", "");
                }
                if (cursor.getColumnIndex("requestId")!=-1) {
                    cloudQuery.requestId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestId")), "null", "");
                }
				if (cursor.getColumnIndex("tag")!=-1) {
					cloudQuery.tag = StringUtil.getString(cursor.getString(cursor.getColumnIndex("tag")), "null", "");
				}
				// The column name is spelled "long_ploygon" in the table and must be kept that
				// way. A value of 1 means a long polygon.
				if (cursor.getColumnIndex("long_ploygon")!=-1) {
					cloudQuery.isLongPolygon = cursor.getInt(cursor.getColumnIndex("long_ploygon")) == 1;
				}

				cloudQuerys.add(cloudQuery);
			}
			return true;
		} catch (Exception e) {
			error.append(e.toString());
			LogUtils2.writeCrashLog(mContext, "getBasicCloudQuerysFromDb error: " + e.getMessage());
			return false;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}
}
