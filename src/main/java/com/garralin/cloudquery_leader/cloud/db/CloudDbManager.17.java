package com.garralin.cloudquery_leader.cloud.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.log.LogUtils2;

/**
 * Reads cloud query records from the Basic table into bean objects. m_DbCloud is static and
 * shared, so it must be open before any method here runs, and mContext must be set. The two root
 * loaders cast its application context to SurveyApp. Every method reports failure through its
 * return value and the StringBuffer rather than by throwing.
 */
public class CloudDbManager {
    public static SQLiteDatabase m_DbCloud;

    private Context mContext;

    /**
     * 由查询ID获取查询
     */
    public boolean getRootCloudQueryFromDbByRequestId(CloudServiceRoot cloudServiceRoot, StringBuffer strResult) {
        // Builds one root from the latest row of each distinct tag of the request, leaving out
        // rows with f_mark 1. strResult must not be null. Returns false on any exception, and the
        // root then keeps whatever services were attached before it.
        boolean result = true;
        Cursor cursor = null;
        Cursor cursor2 = null;
        if (cloudServiceRoot == null) {
            // This message is appended before the buffer is cleared, so any earlier contents stay
            // in front of it.
            strResult.append("getRootCloudQueryFromDbByRequestId error: cloudServiceRoot cannot be null");
            return false;
        }

        strResult.setLength(0);
        if (cloudServiceRoot.getCloudServices() != null) {
            cloudServiceRoot.getCloudServices().clear();// 无论是哪种方式都先清一次再添加
        }
        try {
            String sqlCmd = String.format(
                    Locale.getDefault(),
                    "select distinct(tag) from %s where requestId = ? and f_mark != %d", "Basic",
                    1);
            cursor = m_DbCloud.rawQuery(sqlCmd, new String[]{String.valueOf(cloudServiceRoot.getRequestId())});
            while (cursor.moveToNext()) {
                String strTag = StringUtil.getString(cursor.getString(0), "null", "");
                // An empty tag would be contained in every node tag and so match everything, so it
                // is skipped.
                if (TextUtils.isEmpty(strTag)) {
                    continue;
                }
                sqlCmd = String.format(
                        Locale.getDefault(),
                        "select * from %s where requestId = ? and tag = ? and f_mark != %d order by requestTime desc limit 1",
                        "Basic", 1);
                cursor2 = m_DbCloud.rawQuery(sqlCmd, new String[]{String.valueOf(cloudServiceRoot.getRequestId()), strTag});
                while (cursor2.moveToNext()) {
                    CloudService cloudService = new CloudService();
                    cloudService.id = StringUtil.getString(cursor2.getString(cursor2.getColumnIndex("id")), "null", "");
                    cloudService.nodeId = StringUtil.getString(cursor2.getString(cursor2.getColumnIndex("nodeId")), "null", "");
                    cloudService.requestId = StringUtil.getString(cursor2.getString(cursor2.getColumnIndex("requestId")), "null", "");
                    cloudService.tag = StringUtil.getString(cursor2.getString(cursor2.getColumnIndex("tag")), "null", "");
                    cloudService.state = cursor2.getInt(cursor2.getColumnIndex("analyze_state"));
                    cloudService.bh = StringUtil.getString(cursor2.getString(cursor2.getColumnIndex("bh")), "null", "");
                    cloudService.requestTime = StringUtil.getString(cursor2.getString(cursor2.getColumnIndex("requestTime")), "null", "");
                    cloudService.isLongPolygon = cursor2.getInt(cursor2.getColumnIndex("long_ploygon")) == 1;
                    cloudService.typeMark = cursor2.getInt(cursor2.getColumnIndex("f_mark"));

                    SurveyApp context = (SurveyApp) mContext.getApplicationContext();
                    List<CloudTag> listCloudTags;
                    // The row's own mark picks the node list. Mark 1 is checked against the
                    // analyse nodes, and any other mark against the cloud nodes.
                    if (cloudService.typeMark == 1) {
                        listCloudTags = CloudUtil.getCloudTagsFromNodes(context.getAnalyseNodeList());
                    } else {
                        listCloudTags = CloudUtil.getCloudTagsFromNodes(context.getCloudNodeList());
                    }
                    if (CollectionUtil.isEmpty(listCloudTags)) {
                        continue;
                    }
                    // Tags match when either one contains the other, so a row tag "ab" matches
                    // node tags "a" and "abc". The break below attaches each service at most once,
                    // even when several node tags match.
                    for (CloudTag tmpTag : listCloudTags) {
                        // filter!!!
                        if (tmpTag.getTag().contains(cloudService.tag) || cloudService.tag.contains(tmpTag.getTag())) {
                            //去重
                            Iterator<CloudService> iterator = cloudServiceRoot.getCloudServices().iterator();
                            while (iterator.hasNext()) {
                                CloudService timeCloudService = iterator.next();
                                if (timeCloudService.tag.contains(cloudService.tag) || cloudService.tag.contains(timeCloudService.tag)) {
                                    //说明就是这个服务,当前的要大才去掉,不然不去掉
                                    if (cloudService.resultTime.compareTo(timeCloudService.requestTime) >= 0) {
                                        iterator.remove();
                                    }
                                    break;
                                }
                            }
                            // Root fields are overwritten by every matched service, so the last
                            // one processed wins. The favorite flag is only ever set, never
                            // cleared.
                            if (!TextUtils.isEmpty(cloudService.bh)) {
                                cloudServiceRoot.setName(cloudService.bh);
                            }
                            String strLoc = StringUtil.getString(cursor2.getString(cursor2.getColumnIndex("requestTime")), "null", "");
                            if (!TextUtils.isEmpty(strLoc)) {
                                cloudServiceRoot.setTime(strLoc);
                            }
                            strLoc = StringUtil.getString(cursor2.getString(cursor2.getColumnIndex("locationName")), "null", "");
                            if (!TextUtils.isEmpty(strLoc)) {
                                cloudServiceRoot.setAddress(strLoc);
                            }
                            strLoc = StringUtil.getString(cursor2.getString(cursor2.getColumnIndex("fromId")), "null", "");
                            if (!TextUtils.isEmpty(strLoc)) {
                                cloudServiceRoot.setFromId(strLoc);
                            }
                            int fav = cursor2.getInt(cursor2.getColumnIndex("isFavorite"));
                            if (fav == 1) {
                                cloudServiceRoot.setFavorite(true);
                            }
                            cloudServiceRoot.setTypeMark(cloudService.typeMark);

                            cloudServiceRoot.getCloudServices().add(cloudService);
                            break;
                        }
                    }
                }
            }
            setCloudServiceRootName(cloudServiceRoot);
        } catch (Exception e) {
            strResult.append("getRootCloudQueryFromDbByRequestId error: ");
            strResult.append(e.toString());
            LogUtils2.writeCrashLog(mContext, "getRootCloudQuerysFromDb error: " + e.getMessage());
            result = false;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            if (cursor2 != null) {
                cursor2.close();
                cursor2 = null;
            }
        }
        return result;
    }

    /**
     * Fills cloudServiceRoots with one root per request that is in normal mod and is not a
     * preview, each taken at its latest requestTime. isPrivate 1 keeps rows without fromId, 2
     * keeps rows with one, and any other value adds no filter. type 1 loads tags with f_mark 1
     * against the analyse nodes, and any other value loads the rest against the cloud nodes.
     * strResult must not be null.
     */
    public boolean getRootCloudQuerysFromDb(List<CloudServiceRoot> cloudServiceRoots, int isPrivate, boolean isFavorited, String key, SortType sortType
            , int type
            , int cPageIndex, int cPageSize, StringBuffer strResult) {
        boolean result = true;
        Cursor cursor = null;
        if (cloudServiceRoots == null) {
            strResult.append("getRootCloudQuerysFromDb error: cloudServiceRoots cannot be null");
            return false;
        }

        strResult.setLength(0);
        cloudServiceRoots.clear();

        try {
            // The correlated subquery keeps only the row whose requestTime is the maximum for that
            // requestId. SQLite table names ignore case, so "basic" here is the same table.
            String sqlCmdBase = String.format(
                    Locale.getDefault(),
                    "select distinct(requestId) as k, requestTime from %s where mod = %d and isPreview != 1 and requestTime = (select max(requestTime) from basic where requestId = k ) ",
                    "Basic", CloudMod.Normal.getValue());

            // Clauses are appended in SQL order: filters first, then order by, then limit, since
            // each must follow the one before it.
            StringBuilder sqlCmdSelecter = new StringBuilder();
            String[] selectionArgs = null;
            {
                //Key
                if (!TextUtils.isEmpty(key)) {
                    // the search key is bound as an argument instead of being pasted into the SQL
                    sqlCmdSelecter.append(" and ( bh like ?  or locationName like ? ) ");
                    // Both placeholders get the same pattern. With no key the arguments stay null
                    // and the SQL has no placeholders, so the counts always agree.
                    selectionArgs = new String[]{"%" + key + "%", "%" + key + "%"};
                }
                //IsPrivate
                if (isPrivate == 1) {
                    sqlCmdSelecter.append(" and (fromId is null or fromId == '') ");
                } else if (isPrivate == 2) {
                    sqlCmdSelecter.append(" and (fromId is not null and fromId <> '') ");
                }
                //IsFavorited
                if (isFavorited) {
                    sqlCmdSelecter.append(" and isFavorite == 1 ");
                }
                //SortType
                if (sortType == SortType.Desc) {
                    sqlCmdSelecter.append(" order by requestTime desc ");
                } else if (sortType == SortType.Asc) {
                    sqlCmdSelecter.append(" order by requestTime asc ");
                }
                //PageIndex,PageSize
                if (cPageIndex >= 0) {
                    sqlCmdSelecter.append("  Limit " + String.valueOf(cPageSize) + " Offset " + String.valueOf(cPageIndex * cPageSize));
                }
            }

            String sqlCmd = sqlCmdBase + sqlCmdSelecter.toString();
            cursor = m_DbCloud.rawQuery(sqlCmd, selectionArgs);
            while (cursor.moveToNext()) {
                CloudServiceRoot cloudServiceRoot = new CloudServiceRoot();
                cloudServiceRoot.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("k")), "null", ""));
                cloudServiceRoot.setTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestTime")), "null", ""));
                if (type != 1) {
                    sqlCmd = String.format(
                            Locale.getDefault(),
                            "select distinct(tag) from %s where requestId = ? and f_mark != %d ", "Basic",
                            1);
                } else {
                    sqlCmd = String.format(
                            Locale.getDefault(),
                            "select distinct(tag) from %s where requestId = ? and f_mark == %d ", "Basic",
                            1);
                }
                Cursor cursor2 = m_DbCloud.rawQuery(sqlCmd, new String[]{String.valueOf(cloudServiceRoot.getRequestId())});
                while (cursor2.moveToNext()) {
                    String strTag = StringUtil.getString(cursor2.getString(0), "null", "");
                    if (TextUtils.isEmpty(strTag)) {
                        continue;
                    }
                    sqlCmd = String.format(
                            Locale.getDefault(),
                            "select * from %s where requestId = ? and tag = ? order by requestTime desc limit 1",
                            "Basic");
                    // Unlike the tag query above, this lookup does not filter on f_mark, so it
                    // takes the latest row for the tag whatever its mark.
                    Cursor cursor3 = m_DbCloud.rawQuery(sqlCmd, new String[]{String.valueOf(cloudServiceRoot.getRequestId()), strTag});
                    while (cursor3.moveToNext()) {
                        CloudService cloudService = new CloudService();
                        cloudService.id = StringUtil.getString(cursor3.getString(cursor3.getColumnIndex("id")), "null", "");
                        cloudService.nodeId = StringUtil.getString(cursor3.getString(cursor3.getColumnIndex("nodeId")), "null", "");
                        cloudService.requestId = StringUtil.getString(cursor3.getString(cursor3.getColumnIndex("requestId")), "null", "");
                        cloudService.tag = StringUtil.getString(cursor3.getString(cursor3.getColumnIndex("tag")), "null", "");
                        cloudService.state = cursor3.getInt(cursor3.getColumnIndex("analyze_state"));
                        cloudService.bh = StringUtil.getString(cursor3.getString(cursor3.getColumnIndex("bh")), "null", "");
                        cloudService.requestTime = StringUtil.getString(cursor3.getString(cursor3.getColumnIndex("requestTime")), "null", "");
                        cloudService.resultTime = StringUtil.getString(cursor3.getString(cursor3.getColumnIndex("resultTime")), "null", "");
                        cloudService.isLongPolygon = cursor3.getInt(cursor3.getColumnIndex("long_ploygon")) == 1;

                        SurveyApp context = (SurveyApp) mContext.getApplicationContext();
                        List<CloudTag> listCloudTags;
                        if (type != 1) {
                            listCloudTags = CloudUtil.getCloudTagsFromNodes(context.getCloudNodeList());
                        } else {
                            listCloudTags = CloudUtil.getCloudTagsFromNodes(context.getAnalyseNodeList());
                        }
                        if (CollectionUtil.isEmpty(listCloudTags)) {
                            continue;
                        }
                        // k对应的服务
                        for (CloudTag tmpTag : listCloudTags) {
                            // filter!!!
                            if (tmpTag.getTag().contains(cloudService.tag) || cloudService.tag.contains(tmpTag.getTag())) {
                                //去重
                                Iterator<CloudService> iterator = cloudServiceRoot.getCloudServices().iterator();
                                // Only the first existing service whose tag overlaps is examined.
                                // Times are compared as strings, so the order is lexical, which
                                // follows time order only for fixed-width time text. Either way,
                                // the new service is still added below.
                                while (iterator.hasNext()) {
                                    CloudService timeCloudService = iterator.next();
                                    if (timeCloudService.tag.contains(cloudService.tag) || cloudService.tag.contains(timeCloudService.tag)) {
                                        //说明就是这个服务,当前的要大才去掉,不然不去掉
                                        if (cloudService.resultTime.compareTo(timeCloudService.requestTime) >= 0) {
                                            iterator.remove();
                                        }
                                        break;
                                    }
                                }
                                // Unlike the single-root loader, only the first non-empty value is
                                // kept for each field. The time was already set from the request
                                // row, so it is filled here only when that was empty.
                                if (!TextUtils.isEmpty(cloudService.bh) && TextUtils.isEmpty(cloudServiceRoot.getName())) {
                                    cloudServiceRoot.setName(cloudService.bh);
                                }
                                String strLoc = StringUtil.getString(cursor3.getString(cursor3.getColumnIndex("requestTime")), "null", "");
                                if (!TextUtils.isEmpty(strLoc) && TextUtils.isEmpty(cloudServiceRoot.getTime())) {
                                    cloudServiceRoot.setTime(strLoc);
                                }
                                strLoc = StringUtil.getString(cursor3.getString(cursor3.getColumnIndex("locationName")), "null", "");
                                if (!TextUtils.isEmpty(strLoc) && TextUtils.isEmpty(cloudServiceRoot.getAddress())) {
                                    cloudServiceRoot.setAddress(strLoc);
                                }
                                strLoc = StringUtil.getString(cursor3.getString(cursor3.getColumnIndex("fromId")), "null", "");
                                if (!TextUtils.isEmpty(strLoc) && TextUtils.isEmpty(cloudServiceRoot.getFromId())) {
                                    cloudServiceRoot.setFromId(strLoc);
                                }
                                int fav = cursor3.getInt(cursor3.getColumnIndex("isFavorite"));
                                if (fav == 1) {
                                    cloudServiceRoot.setFavorite(true);
                                }

                                List<CloudService> shixuServices = CloudUtil.splitShixuCloudService(cloudService, context.getCloudNodeList());
                                if (CollectionUtil.isNotEmpty(shixuServices)) {
                                    for (CloudService service : shixuServices) {
                                        // A service already in the root is not added again, so the
                                        // same service reached through two tags appears once.
                                        if (!CloudUtil.containCloudService(cloudServiceRoot.getCloudServices(), service)) {
                                            cloudServiceRoot.getCloudServices().add(service);
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                    // Each per-tag cursor is closed before the next query opens.
                    cursor3.close();
                }
                cursor2.close();

                // The root's mark is the requested type, not the mark of any row.
                cloudServiceRoot.setTypeMark(type);
                setCloudServiceRootName(cloudServiceRoot);
                // Roots with no matched services are dropped, so a page can hold fewer than
                // cPageSize roots even when more requests exist.
                if (cloudServiceRoot.getCloudServices().size() > 0) {
                    cloudServiceRoots.add(cloudServiceRoot);
                }
            }
        } catch (Exception e) {
            strResult.append("getRootCloudQuerysFromDb error: ");
            strResult.append(e.toString());
            LogUtils2.writeCrashLog(mContext, "getRootCloudQuerysFromDb error: " + e.getMessage());
            result = false;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }

    /**
     * Lists the child records of parentId in ascending requestTime order. strResult may be null.
     * An empty parentId or a null list counts as success and returns before the list is cleared,
     * so its old contents stay.
     */
    public boolean getVipCloudQuerysFromDb(String parentId, List<BaseCloudService> cloudServiceRoots, StringBuffer strResult) {
        boolean result = true;
        Cursor cursor = null;

        if (strResult != null) {
            strResult.setLength(0);
        }
        if (TextUtils.isEmpty(parentId) || cloudServiceRoots == null) {
            return true;//成功
        }


        cloudServiceRoots.clear();
        try {
            String sqlCmd = String.format(
                    Locale.getDefault(),
                    "select * from %s where parentId = ? order by requestTime asc", "Basic");
            cursor = m_DbCloud.rawQuery(sqlCmd, new String[]{parentId});

            while (cursor.moveToNext()) {
                BaseCloudService cloudService = new BaseCloudService();
                cloudService.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                cloudService.parentId = parentId;
                cloudService.state = cursor.getInt(cursor.getColumnIndex("analyze_state"));
                cloudService.analyzeType_exchange = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyzeType")), "null", "");
                // removeDuplicate runs after the exchange type is read and before the display type
                // may be derived from it below.
                cloudService.removeDuplicate();
                cloudService.analyzeType_choose = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyzeType_choose")), "null", "");
                // The display type falls back to one derived from the exchange type only when the
                // stored choice is empty.
                if (TextUtils.isEmpty(cloudService.analyzeType_choose)) {
                    cloudService.analyzeType_choose = getDisplayAnalyzeTypeFromExchange(cloudService.analyzeType_exchange);
                }
                cloudService.resultTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("resultTime")), "null", "");
                cloudService.requestTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestTime")), "null", "");

                cloudServiceRoots.add(cloudService);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (strResult != null) {
                strResult.append("getVipCloudQuerysFromDb error: " + e.getMessage());
            }
            LogUtils2.writeCrashLog(mContext, "getVipCloudQuerysFromDb error: " + e.getMessage());
            result = false;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }

    /**
     * 判断是否存在查询分析中的查询
     */
    public boolean hasAnalysingCloud(StringBuffer strResult) {
        // True when any row has analyze_state 0, which the method doc counts as still analysing.
        // strResult must not be null. On an exception this returns false, the same as finding
        // none, so only the message in strResult tells them apart.
        boolean result = false;
        Cursor cursor = null;

        strResult.setLength(0);
        try {
            String sqlCmd = String.format(
                    Locale.getDefault(),
                    "select * from %s where analyze_state = %d", "Basic",
                    0);
            cursor = m_DbCloud.rawQuery(sqlCmd, null);
            if (cursor.moveToNext()) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            strResult.append("hasAnalysingCloud error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }

}
