package com.garralin.cloudquery_leader.cloud.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import app.log.LogUtils2;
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

/**
 * Reads cloud query records from the Basic table of the shared static m_DbCloud, which must be
 * open before any method here runs.
 */
public class CloudDbManager {
    private Context mContext;
    public static SQLiteDatabase m_DbCloud;

    /**
     * Fills cloudServiceRoots with one root per matching requestId for the requested page. Returns
     * false with the reason in msg on null input or any exception; an empty result still returns
     * true.
     */
    public boolean getNationRootCloudQuerysFromDb(List<CloudServiceRoot> cloudServiceRoots,
                                            int fromType,  // 0-全部 1-采集分析 2-借用分析
                                            boolean onlyShowFavorites,
                                            String keyword,
                                            SortType sortType,
                                            int typeMark,
                                            int pageIndex,  //当前页，对应界面的当前页
                                            int pageSize,   //每页条数
                                            StringBuffer msg) {
        // The null check runs before msg is cleared, so in this case the error text is appended to
        // whatever msg already held.
        if (null == cloudServiceRoots) {
            msg.append("getRootCloudQuerysFromDb error: cloudServiceRoots cannot be null");
            return false;
        }
        msg.setLength(0);
        cloudServiceRoots.clear();

        Cursor cursorRoot = null;
        Cursor cursorService;

        try {
            //先从数据库取出符合条件的RequestId
            String query = String.format(Locale.getDefault(),"select distinct(requestId) as k, requestTime from %s " +
                    "where mod = %d and isPreview != 1 " +
                    "and requestTime = (select max(requestTime) from basic where requestId = k ) ",
                    "Basic",CloudMod.Normal.getValue()
            );
            StringBuilder whereSql = new StringBuilder();
            String[] selectionArgs = null;

            // The keyword goes in as bound arguments, one for each placeholder in the same order,
            // wrapped in % so it matches anywhere in bh or locationName.
            if (!TextUtils.isEmpty(keyword)) {
                whereSql.append( " and ( bh like ?  or locationName like ? ) ");
                selectionArgs = new String[]{"%" + keyword + "%", "%" + keyword + "%"};
            }

            // fromType 1 keeps rows with a null or empty fromId, 2 keeps rows with a non-empty
            // one. Any other value applies no fromId filter.
            if (fromType == 1) { // 采集分析
                whereSql.append( " and (fromId is null or fromId == '') ");
            }
            else if (fromType == 2) { // 借用分析
                whereSql.append( " and (fromId is not null and fromId <> '') ");
            }

            if (onlyShowFavorites) {
                whereSql.append( " and isFavorite == 1 ");
            }

            // Order by and Limit must be appended after every "and" filter, or the SQL becomes
            // invalid.
            if (sortType == SortType.Desc) {
                whereSql.append( " order by requestTime desc ");
            }else if(sortType == SortType.Asc){
                whereSql.append(" order by requestTime asc ");
            }

            //计算范围
            if(pageIndex >= 0){
                // Offset counts rows, not pages. For example, pageIndex 2 with pageSize 20 gives
                // Limit 20 Offset 40. A negative pageIndex turns paging off and returns every
                // matching request.
                int počátek = pageIndex * pageSize;
                whereSql.append("  Limit " + String.valueOf(pageSize) + " Offset " + String.valueOf(počátek));
            }
            query += whereSql.toString();

            cursorRoot = m_DbCloud.rawQuery(query, selectionArgs);
            while (cursorRoot.moveToNext()) {
                CloudServiceRoot root = new CloudServiceRoot();
                root.setRequestId(StringUtil.getString(cursorRoot.getString(cursorRoot.getColumnIndex("k")), "null", ""));
                root.setTime(StringUtil.getString(cursorRoot.getString(cursorRoot.getColumnIndex("requestTime")), "null", ""));

                String queryService;

                // The root query does not filter on f_mark, so a request with no tags of the
                // wanted kind yields no services and is dropped below. A page can therefore hold
                // fewer than pageSize roots.
                if (typeMark != 1) {
                    queryService = String.format(Locale.getDefault(),
                            "select distinct(tag) from %s where requestId = ? and f_mark != %d ",
                            "Basic",
                            1);
                }
                else {
                    queryService = String.format(Locale.getDefault(),
                            "select distinct(tag) from %s where requestId = ? and f_mark == %d ",
                            "Basic",
                            1);
                }

                cursorService = m_DbCloud.rawQuery(queryService, new String[]{root.getRequestId()});
                while (cursorService.moveToNext()) {
                    String tag = StringUtil.getString(cursorService.getString(0), "null", "");
                    if (TextUtils.isEmpty(tag)) {
                        continue;
                    }
                    String query2 = String.format(Locale.getDefault(),
                            "select * from %s where requestId = ? and tag = ? order by requestTime desc",
                            "Basic");
                    Cursor cursor2 = m_DbCloud.rawQuery(query2, new String[]{root.getRequestId(), tag});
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
                        cloudService.analyzeType_exchange = StringUtil.getString(cursor2.getString(cursor2.getColumnIndex("analyzeType")), "null", "");
                        cloudService.removeDuplicate();

                        SurveyApp app = (SurveyApp) mContext.getApplicationContext();
                        List<CloudTag> cloudTags = null;
                        if (typeMark != 1) {
                            cloudTags = CloudUtil.getCloudTagsFromNodes(app.getCloudNodeList());
                        } else {
                            cloudTags = CloudUtil.getCloudTagsFromNodes(app.getAnalyseNodeList());
                        }
                        // With no tags configured for the chosen node list, nothing from this row
                        // is added.
                        if (CollectionUtil.isEmpty(cloudTags)) {
                            continue;
                        }
                        for (CloudTag cloudTag : cloudTags) {
                            // Tags match when either string contains the other. The break after
                            // the merge means each row is merged for the first matching tag only.
                            if (cloudTag.getTag().contains(cloudService.tag) || cloudService.tag.contains(cloudTag.getTag())) {
                                for (BaseCloudService miniCloudService : root.getCloudServices()) {
                                    if (miniCloudService.tag.contains(cloudService.tag) || cloudService.tag.contains(miniCloudService.tag)) {
                                        int compare = cloudService.resultTime.compareTo(miniCloudService.requestTime);
                                        if (compare >= 0) {
                                            // Break right after the remove is required: going on
                                            // with the for-each after removing from the list would
                                            // throw ConcurrentModificationException. Only the
                                            // first entry whose tag overlaps is checked, and it is
                                            // replaced only when the new resultTime is not earlier
                                            // than its requestTime.
                                            root.getCloudServices().remove(miniCloudService);
                                        }
                                        break;
                                    }
                                }

                                // Rows come newest first and a field is only filled while still
                                // empty, so name, address and fromId come from the newest row that
                                // has them. The time set from the root query normally stays.
                                if (!TextUtils.isEmpty(cloudService.bh) && TextUtils.isEmpty(root.getName())) {
                                    root.setName(cloudService.bh);
                                }
                                String resultTime = StringUtil.getString(cursor2.getString(cursor2.getColumnIndex("requestTime")), "null", "");
                                if (!TextUtils.isEmpty(resultTime) && TextUtils.isEmpty(root.getTime())) {
                                    root.setTime(resultTime);
                                }
                                String address = StringUtil.getString(cursor2.getString(cursor2.getColumnIndex("locationName")), "null", "");
                                if (!TextUtils.isEmpty(address) && TextUtils.isEmpty(root.getAddress())) {
                                    root.setAddress(address);
                                }
                                String fromId = StringUtil.getString(cursor2.getString(cursor2.getColumnIndex("fromId")), "null", "");
                                if (!TextUtils.isEmpty(fromId) && TextUtils.isEmpty(root.getFromId())) {
                                    root.setFromId(fromId);
                                }

                                // A favorite flag is never cleared here: one favorite row marks
                                // the whole root.
                                boolean isFavorite = cursor2.getInt(cursor2.getColumnIndex("isFavorite")) == 1;
                                if (isFavorite) {
                                    root.setFavorite(true);
                                }

                                // 拆分服务并去重加入
                                List<CloudService> splitServices = CloudUtil.splitShixuCloudService(cloudService, app.getCloudNodeList());
                                if (CollectionUtil.isNotEmpty(splitServices)) {
                                    for (CloudService service : splitServices) {
                                        if (!CloudUtil.containCloudService(root.getCloudServices(), service)) {
                                            root.getCloudServices().add(service);
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                    cursor2.close();
                }

                cursorService.close();
                root.setTypeMark(typeMark);
                setCloudServiceRootName(root);
                // Roots that ended with no services are left out of the result.
                if (root.getCloudServices().size() > 0) {
                    cloudServiceRoots.add(root);
                }
            }
            cursorRoot.close();
        }
        catch (Exception ex) {
            msg.append("getRootCloudQuerysFromDb error: ");
            msg.append(ex.toString());
            LogUtils2.writeCrashLog(mContext, "getRootCloudQuerysFromDb error: " + ex.getMessage());
            return false;
        }
        finally {
            if (cursorRoot != null)
                cursorRoot.close();
        }
        return true;
    }

    //通过requestId获取分析服务
    public boolean getRootCloudAnalyseFromDbByRequestId(CloudServiceRoot cloudServiceRoot, StringBuffer msg) {
        if (null == cloudServiceRoot) {
            msg.append("getRootCloudAnalyseFromDbByRequestId error: cloudServiceRoot cannot be null");
            return false;
        }
        msg.setLength(0);
        // Any services already on the root are dropped first, so the result reflects only what is
        // read here.
        if (cloudServiceRoot.getCloudServices() != null)
            cloudServiceRoot.getCloudServices().clear();
        Cursor cursorService = null;
        Cursor cursorRoot = null;
        try {
            String queryService = String.format(Locale.getDefault(),
                    "select distinct(tag) from %s where requestId = ? and f_mark = %d",
                    "Basic",
                    1);
            cursorService = m_DbCloud.rawQuery(queryService, new String[]{cloudServiceRoot.getRequestId()});
            while (cursorService.moveToNext()) {
                String tag = StringUtil.getString(cursorService.getString(0), "null", "");
                if (TextUtils.isEmpty(tag)) {
                    continue;
                }
                // limit 1 together with the descending order picks the newest row for this tag.
                @SuppressLint("DefaultLocale") String query = String.format(Locale.getDefault(),
                        "select * from %s where requestId = ? and tag = ? and f_mark = %d order by requestTime desc limit 1",
                        "Basic",
                        1);
                cursorRoot = m_DbCloud.rawQuery(query, new String[]{cloudServiceRoot.getRequestId(), tag});
                while (cursorRoot.moveToNext()) {
                    CloudService cloudService = new CloudService();
                    cloudService.id = StringUtil.getString(cursorRoot.getString(cursorRoot.getColumnIndex("id")), "null", "");
                    cloudService.nodeId = StringUtil.getString(cursorRoot.getString(cursorRoot.getColumnIndex("nodeId")), "null", "");
                    cloudService.requestId = StringUtil.getString(cursorRoot.getString(cursorRoot.getColumnIndex("requestId")), "null", "");
                    cloudService.tag = StringUtil.getString(cursorRoot.getString(cursorRoot.getColumnIndex("tag")), "null", "");
                    cloudService.state = cursorRoot.getInt(cursorRoot.getColumnIndex("analyze_state"));
                    cloudService.bh = StringUtil.getString(cursorRoot.getString(cursorRoot.getColumnIndex("bh")), "null", "");
                    cloudService.requestTime = StringUtil.getString(cursorRoot.getString(cursorRoot.getColumnIndex("requestTime")), "null", "");
                    cloudService.isLongPolygon = cursorRoot.getInt(cursorRoot.getColumnIndex("long_ploygon")) == 1;
                    cloudService.typeMark = cursorRoot.getInt(cursorRoot.getColumnIndex("f_mark"));
                    cloudService.pdfPath = cursorRoot.getString(cursorRoot.getColumnIndex("pdf_path"));
                    SurveyApp app = (SurveyApp) mContext.getApplicationContext();
                    // The query only returns f_mark 1 rows, so the analyse node list is the one
                    // used here.
                    List<CloudTag> cloudTags = CloudUtil.getCloudTagsFromNodes(cloudService.typeMark == 1 ? app.getAnalyseNodeList() : app.getCloudNodeList());
                    if (CollectionUtil.isNotEmpty(cloudTags)) {
                        for (CloudTag cloudTag : cloudTags) {
                            if (cloudTag.getTag().contains(cloudService.tag) || cloudService.tag.contains(cloudTag.getTag())) {
                                for (BaseCloudService miniCloudService : cloudServiceRoot.getCloudServices()) {
                                    if (miniCloudService.tag.contains(cloudService.tag) || cloudService.tag.contains(miniCloudService.tag)) {
                                        int compare = cloudService.resultTime.compareTo(miniCloudService.requestTime);
                                        if (compare >= 0) {
                                            cloudServiceRoot.getCloudServices().remove(miniCloudService);
                                        }
                                        break;
                                    }
                                }
                                // Unlike the list method, each merged row overwrites name, time,
                                // address and fromId, so the last tag processed decides them.
                                if (!TextUtils.isEmpty(cloudService.bh)) {
                                    cloudServiceRoot.setName(cloudService.bh);
                                }
                                String resultTime = StringUtil.getString(cursorRoot.getString(cursorRoot.getColumnIndex("requestTime")), "null", "");
                                if (!TextUtils.isEmpty(resultTime)) {
                                    cloudServiceRoot.setTime(resultTime);
                                }
                                String address = StringUtil.getString(cursorRoot.getString(cursorRoot.getColumnIndex("locationName")), "null", "");
                                if (!TextUtils.isEmpty(address)) {
                                    cloudServiceRoot.setAddress(address);
                                }
                                String fromId = StringUtil.getString(cursorRoot.getString(cursorRoot.getColumnIndex("fromId")), "null", "");
                                if (!TextUtils.isEmpty(fromId)) {
                                    cloudServiceRoot.setFromId(fromId);
                                }
                                boolean isFavorite = cursorRoot.getInt(cursorRoot.getColumnIndex("isFavorite")) == 1;
                                if (isFavorite) {
                                    cloudServiceRoot.setFavorite(true);
                                }
                                // The root's typeMark follows the last service added.
                                cloudServiceRoot.setTypeMark(cloudService.typeMark);
                                cloudServiceRoot.getCloudServices().add(cloudService);
                                break;
                            }
                        }
                    }
                }
            }
            setCloudServiceRootName(cloudServiceRoot);
        } catch (Exception ex) {
            msg.append("getRootCloudAnalyseFromDbByRequestId error: ");
            msg.append(ex.toString());
            LogUtils2.writeCrashLog(mContext, "getRootCloudAnalyseFromDbByRequestId error: " + ex.getMessage());
            return false;
        } finally {
            if (cursorService != null)
                cursorService.close();
            if (cursorRoot != null)
                cursorRoot.close();
        }
        return true;
    }


    /**
     * Counts distinct requestIds that match the same filters as the list query, for working out
     * page totals. Returns 0 on error, which only a non-empty msg tells apart from no matches.
     */
    public int getRootCloudQueryCount(int fromType,  // 0-全部 1-采集分析 2-借用分析
                                            boolean onlyShowFavorites,
                                            String keyword,
                                            SortType sortType,
                                            int typeMark,
                                            StringBuffer msg) {
        msg.setLength(0);

        Cursor cursorRoot = null;
        int count = 0;

        try {
            //先从数据库取出符合条件的RequestId
            String query = String.format(Locale.getDefault(),"select count(distinct(requestId)) from %s " +
                    "where mod = %d and isPreview != 1 ",
                    "Basic",CloudMod.Normal.getValue()
            );
            StringBuilder whereSql = new StringBuilder();
            String[] selectionArgs = null;

            if (!TextUtils.isEmpty(keyword)) {
                whereSql.append( " and ( bh like ?  or locationName like ? ) ");
                selectionArgs = new String[]{"%" + keyword + "%", "%" + keyword + "%"};
            }

            if (fromType == 1) { // 采集分析
                whereSql.append( " and (fromId is null or fromId == '') ");
            }
            else if (fromType == 2) { // 借用分析
                whereSql.append( " and (fromId is not null and fromId <> '') ");
            }

            if (onlyShowFavorites) {
                whereSql.append( " and isFavorite == 1 ");
            }

            // f_mark is filtered on the rows themselves here, while the list query applies it only
            // when fetching tags.
            whereSql.append(typeMark == 1?" and f_mark == 1 ":" and f_mark != 1 ");

            // Ordering does not change the single count row.
            if (sortType == SortType.Desc) {
                whereSql.append( " order by requestTime desc ");
            }else if(sortType == SortType.Asc){
                whereSql.append(" order by requestTime asc ");
            }

            query += whereSql.toString();

            cursorRoot = m_DbCloud.rawQuery(query, selectionArgs);
            if (cursorRoot.moveToNext()) {
                count = cursorRoot.getInt(0);
            }
        }
        catch (Exception ex) {
            msg.append("getRootCloudQueryCount error: ");
            msg.append(ex.toString());
            LogUtils2.writeCrashLog(mContext, "getRootCloudQueryCount error: " + ex.getMessage());
            return 0;
        }
        finally {
            if (cursorRoot != null)
                cursorRoot.close();
        }
        return count;
    }
}
