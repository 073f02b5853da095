package com.garralin.cloudquery_leader.cloud.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.LogHelper;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.bean.CommonValue;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.log.LogUtils2;
import org.json.JSONObject;
import sort.IntegerComparator;

/**
 * Access to the cloud query database.
 */
public class CloudDbManager {

		private Context mContext;
		//云查询数据库
		public static SQLiteDatabase m_DbCloud;

		public boolean getFullCommonValueByCloudQueryItem(String id,
														  List<List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean>> fieldsBeans,
														  CloudQueryItem cloudQueryItem, StringBuffer message) {
				if (cloudQueryItem == null) {
						message.append("集合数据为null!");
						return false;
				}
				if (fieldsBeans == null) {
						message.append("集合数据为null!");
						return false;
				}

				CloudQueryItem.TableContentBean exchangeContent = cloudQueryItem.getTableContentApp();
				if (exchangeContent == null) {
						message.append("展示表格的字段为空!");
						return false;
				}
				if (exchangeContent.getVectorTable() == null) {
						message.append("展示表格的字段为空!");
						return false;
				}
				List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> fields = exchangeContent.getVectorTable().getFields();

				if (fields == null || fields.size() == 0) {
						message.append("展示表格的字段为空!");
						return false;
				}
				// The list is cleared only after the checks pass, so an early false return leaves
				// the caller's old contents in place.
				fieldsBeans.clear();
				String collectTable = cloudQueryItem.getTablename();
				StringBuffer field = new StringBuffer();

				Map<String, List<String>> orgValues = new HashMap<>();
				for (int i = 0; i < fields.size(); i++) {
						String tempvalue = fields.get(i).getName();
						List<String> fieldNames = new ArrayList<>();

						// A template name such as "${a}-${b.c}" splits on "}" into "${a" and
						// "-${b.c", and the text after each "${" gives the names [a, b.c]. A plain
						// name is used as it stands.
						if (tempvalue.contains("${") && tempvalue.contains("}")) {
								String[] values = tempvalue.split("\\}");
								for (String value : values) {
										int start = value.indexOf("${");
										if (start != -1) {
												String fieldname = value.substring(start + 2);
												fieldNames.add(fieldname);
										}
								}
						} else {
								fieldNames.add(tempvalue);
						}

						orgValues.put(tempvalue, fieldNames);
						for (String fieldName : fieldNames) {
								//是字典
								if (fieldName.contains(".")) {
										// Only the column part goes into the SELECT list. The same
										// column can appear more than once when several names
										// share it.
										String[] fieldInfo = fieldName.split("\\.");
										if (fieldInfo.length > 1) {
												if (!TextUtils.isEmpty(fieldInfo[0])) {
														fieldName = fieldInfo[0];
												}
										}
								}
								field.append(fieldName + ",");
						}
				}
				String fieldFull = null;
				if (field.toString().endsWith(",")) {
						fieldFull = field.substring(0, field.length() - 1);
				}

				if (fieldFull == null) {
						message.append("查询的字段为空");
						return false;
				}

				cloudQueryItem.setExchangetext();
				String id_name = Constant.getLocalIdFieldName(cloudQueryItem);
				String dateLabel = "date";
				String sql = null;
				String[] sqlArgs;
				// Rows are filtered by the item's formatted time only when the table has a date
				// column. Otherwise every row with this id is returned.
				if (DbUtil.checkColumnExists2(m_DbCloud, collectTable, dateLabel, message)) {
						sql = String.format("SELECT " + fieldFull + " from " + collectTable + " where " + id_name + " = ? and " + dateLabel + " = ?");
						sqlArgs = new String[]{String.valueOf(id), String.valueOf(cloudQueryItem.getFormatedTime())};
				} else {
						sql = String.format("SELECT " + fieldFull + " from " + collectTable + " where " + id_name + " = ?");
						sqlArgs = new String[]{String.valueOf(id)};
				}
				LogHelper.info("sql", "--->" + sql);
				Cursor cursor = null;
				try {
						cursor = m_DbCloud.rawQuery(sql, sqlArgs);
						while (cursor.moveToNext()) {
								CommonValue commonValue = new CommonValue(fields.size());
								List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> values = new ArrayList<>();
								for (int i = 0; i < fields.size(); i++) {
										String filedName = fields.get(i).getName();
										String type = fields.get(i).getType();
										CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean bean = new CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean();
										bean.setName(filedName);
										bean.setType(type);
										bean.setDisplay(fields.get(i).getDisplay());
										bean.setGroup(fields.get(i).isGroup());
										String value = "";

										List<String> realNames = orgValues.get(filedName);
										List<String> temp = new ArrayList<>();
										for (int k = 0; k < realNames.size(); k++) {
												String realName = realNames.get(k);
												String file2 = null;
												// A dotted name "col.key" reads column "col" and,
												// for varchar fields, the value under "key" in that
												// column's JSON text. The untouched dotted name
												// stays in realNames, so the placeholder "${b.c}" is
												// still matched at replacement time.
												if (realName.contains(".")) {
														String[] fieldInfo = realName.split("\\.");
														if (fieldInfo.length >= 2) {
																if (!TextUtils.isEmpty(fieldInfo[0])) {
																		realName = fieldInfo[0];
																}
																file2 = fieldInfo[1];
														}
												}

												switch (type) {
														case "varchar":
																String temp0 = cursor.getString(cursor.getColumnIndex(realName));
																// JSON that cannot be parsed, or a missing key,
																// yields an empty string instead of failing the row.
																if (!TextUtils.isEmpty(file2) && !TextUtils.isEmpty(temp0)) {
																		try {
																				JSONObject object = new JSONObject(temp0);
																				temp0 = object.getString(file2);
																		} catch (Exception ex) {
																				ex.printStackTrace();
																				temp0 = "";
																		}
																}
																temp.add(temp0);

																break;
														case "int":
																// A NULL int, double or float column comes back as 0
																// from the cursor, so it shows as "0" or "0.0"
																// rather than empty.
																temp0 = cursor.getInt(cursor.getColumnIndex(realName)) + "";
																temp.add(temp0);

																break;
														case "double":
																temp0 = cursor.getDouble(cursor.getColumnIndex(realName)) + "";
																temp.add(temp0);

																break;
														case "float":
																temp0 = cursor.getFloat(cursor.getColumnIndex(realName)) + "";
																temp.add(temp0);

																break;
														case "number":
																temp0 = cursor.getDouble(cursor.getColumnIndex(realName)) + "";
																temp.add(temp0);
																break;
														default:
																temp.add(cursor.getString(cursor.getColumnIndex(realName)));
																break;
												}
										}

										if (!CollectionUtil.isNotEmpty(realNames)) {
												value = "";
										} else {
												if (realNames.size() == 1) {
														if (temp.size() == 1) {
																value = temp.get(0);
														}
												} else {
														value = filedName;
														for (int k = 0; k < realNames.size(); k++) {
																// Each pass of the loop above adds exactly one entry
																// to temp, so temp.get(k) belongs to
																// realNames.get(k). Any placeholder left over keeps
																// its literal "${...}" text.
																value = value.replace("${" + realNames.get(k) + "}", temp.get(k));
														}
												}
										}
										bean.setValue(value);
										values.add(bean);
								}
								fieldsBeans.add(values);
						}
				} catch (Exception e) {
						// Rows read before the error stay in fieldsBeans, so a false result can
						// still leave a partly filled list.
						message.append(e.getMessage());
						return false;
				} finally {
						if (cursor != null && !cursor.isClosed())
								cursor.close();
				}
				return true;
		}

		public boolean getHasFinishedRootCloudQuerysFromDb(List<CloudServiceRoot> cloudServiceRoots, int type, boolean isFavorite, SortType sortType, int pageIndex, int pageSize, StringBuffer message) {
				if (cloudServiceRoots == null) {
						message.append("getHasFinishedRootCloudQuerysFromDb error: cloudServiceRoots cannot be null");
						return false;
				}
				// The message is cleared only after the null check, so that error is appended to
				// any earlier text.
				message.setLength(0);
				cloudServiceRoots.clear();
				Cursor c = null;
				Cursor cursor = null;
				try {
						//查询云的全部数据
						String sqlFormat = "select distinct(requestId) as k, requestTime from %s where mod = %d and isPreview != 1 and requestTime = (select max(requestTime) from basic where requestId = k ) ";
						sqlFormat = String.format(
								Locale.getDefault(), sqlFormat,
								"Basic",
								CloudMod.Normal.getValue());
						StringBuilder sb=new StringBuilder();
						// type 1 keeps rows with no fromId, type 2 keeps rows with one, and any
						// other value applies no filter.
						if (type ==1){
								sb.append(" and (fromId is null or fromId == '') ");
						}else if (type ==2){
								sb.append(" and (fromId is not null and fromId <> '') ");
						}
						if (isFavorite) {
						sb.append(" and isFavorite == 1 ");
						}

						if (sortType==SortType.Desc ){
								sb.append(" order by requestTime desc ");
						}else if (sortType==SortType.Asc ){
								sb.append(" order by requestTime asc ");
						}
						// A negative pageIndex turns paging off. For example, pageSize 20 and
						// pageIndex 2 give Limit 20 Offset 40.
						if (pageIndex>=0){
								sb.append("  Limit "+String.valueOf(pageSize)+" Offset "+String.valueOf(pageSize*pageIndex));
						}
				String		sqlEnd =sqlFormat+sb.toString();

						c = m_DbCloud.rawQuery(sqlEnd, null);
						while (c.moveToNext()) {
								CloudServiceRoot root = new CloudServiceRoot();
								root.setRequestId(StringUtil.getString(c.getString(c.getColumnIndex("k")), "null", ""));
								root.setTime(StringUtil.getString(c.getString(c.getColumnIndex("requestTime")), "null", ""));

								String sqlTags = String.format(Locale.getDefault(), "select distinct(tag) from %s where requestId = ?", "Basic");
								Cursor cTag = m_DbCloud.rawQuery(sqlTags, new String[]{String.valueOf(root.getRequestId())});
								while (cTag.moveToNext()) {
										String tag = StringUtil.getString(cTag.getString(0), "null", "");
										if (!TextUtils.isEmpty(tag)) {
												// Only the newest row for each tag is read, and it
												// becomes a service only when analyze_state is 1.
												String sql = String.format(Locale.getDefault(), "select * from %s where requestId = ? and tag = ? order by requestTime desc limit 1", "Basic");
												cursor = m_DbCloud.rawQuery(sql, new String[]{String.valueOf(root.getRequestId()), tag});
												while (cursor.moveToNext()) {
														int state = cursor.getInt(cursor.getColumnIndex("analyze_state"));
														if (1 == state) {
																CloudService service = new CloudService();
																service.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
																service.nodeId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("nodeId")), "null", "");
																service.requestId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestId")), "null", "");
																service.tag = StringUtil.getString(cursor.getString(cursor.getColumnIndex("tag")), "null", "");
																service.state = state;
																service.isLongPolygon = cursor.getInt(cursor.getColumnIndex("long_ploygon")) == 1;
																service.bh = StringUtil.getString(cursor.getString(cursor.getColumnIndex("bh")), "null", "");
																// The application context must be a SurveyApp, or
																// the cast throws and the whole call returns false.
																List<CloudTag> cloudTagList = CloudUtil.getCloudTagsFromNodes(((SurveyApp) mContext.getApplicationContext()).getCloudNodeList());
																// A service is kept only if its tag appears in the
																// app's cloud node list. The first kept service with
																// a non-empty value sets the root's name, time,
																// address and fromId.
																for (CloudTag t : cloudTagList) {
																		if (t.getTag().equals(service.tag)) {
																				if (!TextUtils.isEmpty(service.bh) && TextUtils.isEmpty(root.getName())) {
																						root.setName(service.bh);
																				}
																				String time = StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestTime")), "null", "");
																				if (!TextUtils.isEmpty(time) && TextUtils.isEmpty(root.getTime())) {
																						root.setTime(time);
																				}
																				String address = StringUtil.getString(cursor.getString(cursor.getColumnIndex("locationName")), "null", "");
																				if (!TextUtils.isEmpty(address) && TextUtils.isEmpty(root.getAddress())) {
																						root.setAddress(address);
																				}
																				String fromIds = StringUtil.getString(cursor.getString(cursor.getColumnIndex("fromId")), "null", "");
																				if (!TextUtils.isEmpty(fromIds) && TextUtils.isEmpty(root.getFromId())) {
																						root.setFromId(fromIds);
																				}
																				//有背被收藏的云查询
																				if (cursor.getInt(cursor.getColumnIndex("isFavorite")) == 1){
																						root.setFavorite(true);
																				}

																				root.getCloudServices().add(service);
																				break;
																		}
																}
														}
												}
												// Each per-tag cursor is closed here. The finally
												// block closes the last one again only if the loop
												// is left by an exception.
												cursor.close();
										}
								}
								cTag.close();
								// Roots with no kept service are dropped, so a page can hold fewer
								// than pageSize roots.
								if (root.getCloudServices() != null && root.getCloudServices().size() > 0) {
										setCloudServiceRootName(root);
										cloudServiceRoots.add(root);
								}
						}
				} catch (Exception e) {
						message.append("getHasFinishedRootCloudQuerysFromDb error: ");
						message.append(e.toString());
						LogUtils2.writeCrashLog(mContext, "getHasFinishedRootCloudQuerysFromDb error: " + e.getMessage());
						return false;
				} finally {
						if (c != null) {
								c.close();
						}
						if (cursor != null) {
								cursor.close();
						}
				}
				return true;
		}

		//获取上次的分析编号
		public int getLastAnalyseBh(StringBuffer batchNo) {
				batchNo.setLength(0);
				Cursor c = null;
				int bh = 0;
				List<Integer> list = new ArrayList<>();
				try {
						// Only top-level rows (parentId '-1') that are not previews and have
						// f_mark 1 count. Rows whose f_mark is NULL match neither this query nor
						// the one in getLastCloudBh.
						String sql = String.format(Locale.getDefault(), "select bh from %s where parentId = '-1' and isPreview != 1 and f_mark = 1", "Basic");
						c = m_DbCloud.rawQuery(sql, null);
						while (c.moveToNext()) {
								// Non-numeric bh values are skipped. The result is 0 when nothing
								// qualifies or when an error occurs, and the error text goes into
								// batchNo.
								if (StringUtil.isNumeric(c.getString(0))) {
										list.add(Integer.valueOf(c.getString(0)));
								}
						}
						if (list.size() > 0) {
								// The first element after sorting with this comparator is the
								// value returned.
								Collections.sort(list, new IntegerComparator(false));
								bh = list.get(0);
						}
				} catch (Exception e) {
						batchNo.append(e.toString());
						LogUtils2.writeCrashLog(mContext, "getLastAnalyseBh error: " + e.getMessage());
				} finally {
						if (c != null) {
								c.close();
						}
				}
				return bh;
		}

		//获取上次的查询编号
		public int getLastCloudBh(StringBuffer batchNo) {
				batchNo.setLength(0);
				Cursor c = null;
				int bh = 0;
				List<Integer> list = new ArrayList<>();
				try {
						// This is the counterpart of getLastAnalyseBh for Normal-mod rows whose
						// f_mark is not 1.
						String sql = String.format(Locale.getDefault(), "select bh from %s where mod = %d and parentId = '-1' and isPreview != 1 and f_mark != 1", "Basic", CloudMod.Normal.getValue());
						c = m_DbCloud.rawQuery(sql, null);
						while (c.moveToNext()) {
								if (StringUtil.isNumeric(c.getString(0))) {
										list.add(Integer.valueOf(c.getString(0)));
								}
						}
						if (list.size() > 0) {
								Collections.sort(list, new IntegerComparator(false));
								bh = list.get(0);
						}
				} catch (Exception e) {
						batchNo.append(e.toString());
						LogUtils2.writeCrashLog(mContext, "getLastCloudBh error: " + e.getMessage());
				} finally {
						if (c != null) {
								c.close();
						}
				}
				return bh;
		}

		//获取面积占比最大的qsdwmc
		public String getMaxAreaCloudOwnerNameFromCloud(String rootId, StringBuffer errorInfo) {
				errorInfo.setLength(0);
				String name = null;
				Cursor c = null;
				try {
						// Groups the rows for this id by owner and returns the owner with the
						// largest total mj.
						String sql = String.format(Locale.getDefault(), "select owner_dept_name from %s where id = ? group by owner_dept_name order by sum(mj) desc Limit 1", "Ownership_Analyze");
						c = m_DbCloud.rawQuery(sql, new String[]{String.valueOf(rootId)});
						if (c.moveToNext()) {
								name = StringUtil.getString(c.getString(0), "null", "");
						}
				} catch (Exception e) {
						errorInfo.append("getMaxAreaCloudOwnerNameFromCloud").append("   ").append(e.toString());
						LogUtils2.writeCrashLog(mContext, "getMaxAreaCloudOwnerNameFromCloud error: " + e.getMessage());
				} finally {
						if (c != null) {
								c.close();
						}
				}
				// This is null when there is no row or the query fails.
				return name;
		}

}
