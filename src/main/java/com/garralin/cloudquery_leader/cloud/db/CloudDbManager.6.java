package com.garralin.cloudquery_leader.cloud.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.app.GwJSONObject;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.cloud.bean.AggregateEntity;
import com.garralin.cloudquery_leader.cloud.bean.AggregateImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_leader.cloud.bean.CloudNode;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.CqJsydgyEntity;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.List;
import java.util.Locale;

import app.log.LogUtils2;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads cloud analysis results from two SQLite databases. m_DbCloud is shared by all instances and
 * is filtered by cloudId. m_DbCloudDownload belongs to this instance, its tables are read whole,
 * and the cloudId of each row is derived from the database path. Each method returns true on
 * success or when there is nothing to load, and false after an exception, with the message in sb.
 */
public class CloudDbManager {
    public static SQLiteDatabase m_DbCloud;
    public SQLiteDatabase m_DbCloudDownload = null;
    private Context mContext;

    /**
     * Fills one entity from the Aggregate_Analyze rows for cloudId and analyze_name, and parses
     * their content into contentDetails using userSort.
     */
    public boolean getCloudAggregateFromCloud(String cloudId, String analyze_name,
                                              AggregateEntity entity, SortType userSort, StringBuffer sb){
        if(sb != null){
            sb.setLength(0);
        }
        if(TextUtils.isEmpty(cloudId)
                || TextUtils.isEmpty(analyze_name)
                || entity == null){
            // Missing input counts as nothing to load rather than an error. The entity is left
            // untouched.
            return true;
        }

        Cursor cursor = null;
        try{
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where cloudId = ? and analyze_name = ?",
                    "Aggregate_Analyze");
            cursor = m_DbCloud.rawQuery(sql, new String[]{cloudId, analyze_name});
            // If several rows match, the entity ends up holding the last row's fields.
            // contentDetails is cleared only when a row has content, so a later row with empty
            // content leaves the earlier row's details in place. A parse failure returns false at
            // once and leaves the entity partly filled.
            while(cursor.moveToNext()){
                entity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")),
                        "null", "");
                entity.cloudId = cloudId;
                entity.analyzeName = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyze_name")),
                        "null", "");
                entity.content = StringUtil.getString(cursor.getString(cursor.getColumnIndex("content")),
                        "null", "");
                if(!TextUtils.isEmpty(entity.content)) {
                    entity.contentDetails.clear();
                    if(!parseAggregateContentJson(entity.content, entity.contentDetails, userSort, sb)){
                        return false;
                    }
                }
            }
            return true;
        }catch(Exception e){
            e.printStackTrace();
            sb.append("getCloudAggregateFromCloud error: " + e.toString());
            LogUtils2.writeCrashLog(mContext, "getCloudAggregateFromCloud error: " + e.getMessage());
            return false;
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
    }
    /**
     * Rebuilds the list from every Aggregate_Analyze row in the downloaded database. The content
     * is kept raw and is not parsed here.
     */
    public boolean getCloudAggregateFromDownCloudNew(List<AggregateEntity> aggregate,  StringBuffer sb){
        // This returns before sb is cleared, so a null list leaves sb with its previous text.
        if(aggregate == null){
            return true;
        }
        sb.setLength(0);
        aggregate.clear();
        Cursor cursor = null;
        try{
            String sql = String.format(Locale.getDefault(), "select * from %s",
                    "Aggregate_Analyze");
            cursor = m_DbCloudDownload.rawQuery(sql, null);
            while(cursor.moveToNext()){
                AggregateEntity entity = new AggregateEntity();
                // The table is read without a cloudId filter, so every row gets the same id,
                // derived from the open database's path.
                entity.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                entity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")),
                        "null", "");
                entity.analyzeName = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyze_name")),
                        "null", "");
                entity.content = StringUtil.getString(cursor.getString(cursor.getColumnIndex("content")),
                        "null", "");
                aggregate.add(entity);
            }
            return true;
        }catch(Exception e){
            e.printStackTrace();
            sb.append("getCloudAggregateFromDownCloudNew error: " + e.toString());
            LogUtils2.writeCrashLog(mContext, "getCloudImageFromDownCloudNew error: " + e.toString());
            return false;
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
    }
    /**
     * Loads the image rows for one cloud and analysis. Here the blob is read for every row,
     * whether or not it has a path.
     */
    public boolean getCloudAggregateImageFromCloud(String cloudId, String analyze_name, List<ImageEntity> images, StringBuffer sb){
        if(TextUtils.isEmpty(cloudId)
                || TextUtils.isEmpty(analyze_name)
                || images == null){
            // This returns before sb and images are cleared, so both keep their previous contents.
            return true;
        }
        sb.setLength(0);
        images.clear();

        Cursor cursor = null;
        try{
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where cloudId = ? and analyze_name = ?",
                    "Aggregate_Analyze_Image");
            cursor = m_DbCloud.rawQuery(sql, new String[]{cloudId, analyze_name});
            while(cursor.moveToNext()){
                ImageEntity entity = new ImageEntity();
                entity.cloudId = cloudId;
                entity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")),
                        "null", "");
                entity.layerPic = cursor.getBlob(cursor.getColumnIndex("layer_pic"));
                entity.imgPath = StringUtil.getString(cursor.getString(cursor.getColumnIndex("image_path")),
                        "null", "");
                // imageType on this entity is taken from the image_subtype column.
                entity.imageType = cursor.getInt(cursor.getColumnIndex("image_subtype"));
                
                images.add(entity);
            }
            return true;
        }catch(Exception e){
            e.printStackTrace();
            sb.append("getCloudAggregateImageFromCloud error: " + e.toString());
            LogUtils2.writeCrashLog(mContext, "getCloudAggregateImageFromCloud error: " + e.toString());
            return false;
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
    }
    /**
     * Rebuilds the list from every image row in the downloaded database.
     */
    public boolean getCloudAggregateImageFromDownCloudNew(List<AggregateImageEntity> images,  StringBuffer sb){
        if(images == null){
            return true;
        }
        sb.setLength(0);
        images.clear();
        Cursor cursor = null;
        try{
            String sql = "";
            boolean hasSubType = false;

            // The downloaded table may lack the image_subtype column, and naming a missing column
            // would fail the whole query. The column list therefore follows what the table
            // actually has, and imageSubType is only set when the column exists.
            hasSubType = DbUtil.checkColumnExists2(m_DbCloudDownload, "Aggregate_Analyze_Image", "image_subtype", sb);

            if(!hasSubType) {
                sql = String.format(Locale.getDefault(), "select id, analyze_name, image_type, image_path from %s",
                        "Aggregate_Analyze_Image");
            }else{
                sql = String.format(Locale.getDefault(), "select id, analyze_name, image_type, image_path, image_subtype from %s",
                        "Aggregate_Analyze_Image");
            }
            cursor = m_DbCloudDownload.rawQuery(sql, null);
            while(cursor.moveToNext()){
                AggregateImageEntity entity = new AggregateImageEntity();
                entity.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                entity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")),
                        "null", "");
                entity.analyzeName =
                        StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyze_name")),
                                "null", "");
                entity.imageType =
                        StringUtil.getString(cursor.getString(cursor.getColumnIndex("image_type")),
                        "null", "");
                entity.imgPath = StringUtil.getString(cursor.getString(cursor.getColumnIndex("image_path")),
                        "null", "");
                if (hasSubType) {
                    entity.imageSubType = cursor.getInt(cursor.getColumnIndex("image_subtype"));
                }

                // Images without a path keep their picture as a blob in the table
                if (TextUtils.isEmpty(entity.imgPath)) {
                    // The main select leaves out layer_pic, so blobs are loaded only for rows
                    // without a path, one lookup per row by id. If several rows share that id, the
                    // last one's blob is kept.
                    String sql2 = String.format(Locale.getDefault(), "select layer_pic from %s where id = ?",
                            "Aggregate_Analyze_Image");
                    Cursor cursor2 = m_DbCloudDownload.rawQuery(sql2, new String[]{entity.id});
                    while (cursor2.moveToNext()) {
                        entity.layerPic = cursor2.getBlob(cursor2.getColumnIndex("layer_pic"));
                    }
                    cursor2.close();
                }
                images.add(entity);
            }
            cursor.moveToNext();
            return true;
        }catch(Exception e){
            e.printStackTrace();
            sb.append("getCloudAggregateImageFromDownCloudNew error: " + e.toString());
            LogUtils2.writeCrashLog(mContext, "getCloudAggregateImageFromDownCloudNew error: " + e.toString());
            return false;
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
    }
    /**
     * Builds the analysis entities for modes 1 to 4 from analyzeJson, then sets their states from
     * the Summary rows of this cloud. cloudName is passed on to getCloudModeAnalyze.
     */
    public boolean getCloudAnalyzeStateFromDb(String cloudId, int fromType, String analyzeJson,
                                              List<CloudAnalyseEntity> cloudAnalyze, String cloudName, List<CloudNode> allNodes, StringBuffer sb){
        if(sb != null){
            sb.setLength(0);
        }
        if(TextUtils.isEmpty(cloudId) || cloudAnalyze == null){
            return true;
        }
        cloudAnalyze.clear();
        // With no analyzeJson the list stays empty. The Summary query still runs, but it can set
        // no state, and the method returns true.
        if(!TextUtils.isEmpty(analyzeJson)){
            try {
                JSONObject object = new JSONObject(analyzeJson);
                GwJSONObject gwObj = new GwJSONObject(object);
                // Each mode's entry is looked up under its name as given by CloudAnalyzeMode for
                // this context. The results are appended in mode order 1 to 4, and that order
                // decides which entity is matched first below.
                String item1 = gwObj.getString(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 1), "null", "");
                String item2 = gwObj.getString(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 2), "null", "");
                String item3 = gwObj.getString(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 3), "null", "");
                String item4 = gwObj.getString(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 4), "null", "");
                cloudAnalyze.addAll(getCloudModeAnalyze(cloudId, fromType, item1, 1, cloudName, allNodes));
                cloudAnalyze.addAll(getCloudModeAnalyze(cloudId, fromType, item2, 2, cloudName, allNodes));
                cloudAnalyze.addAll(getCloudModeAnalyze(cloudId, fromType, item3, 3, cloudName, allNodes));
                cloudAnalyze.addAll(getCloudModeAnalyze(cloudId, fromType, item4, 4, cloudName, allNodes));
            } catch (JSONException e) {
                e.printStackTrace();
                if(sb != null){
                    sb.append("getCloudAnalyzeStateFromDb error: " + e.getMessage());
                }
                LogUtils2.writeCrashLog(mContext, "getCloudAnalyzeStateFromDb error: " + e.getMessage());
                // Bad JSON returns before Summary is read. Entities from modes that were already
                // added stay in the list.
                return false;
            }
        }

        Cursor cursor = null;
        try{
            String sql = String.format(Locale.getDefault(), "select * from %s where id = ?",
                    "Summary");
            cursor = m_DbCloud.rawQuery(sql, new String[]{cloudId});
            while(cursor.moveToNext()){

                String analyze = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyze_type")),
                        "null", "");

                int isSuccess = cursor.getInt(cursor.getColumnIndex("isSuccess"));
                int state = 0;
                // Only isSuccess values 0, 1 and 2 are carried over. Any other value leaves the
                // state at 0.
                switch (isSuccess){
                    case 0:
                        state = 0;
                        break;
                    case 1:
                        state = 1;
                        break;
                    case 2:
                        state = 2;
                        break;
                    default:
                        break;
                }

                // A Summary row sets the state of only the first entity whose name matches, and a
                // row that matches nothing is ignored. When two rows carry the same name, the
                // later row's state wins.
                for(CloudAnalyseEntity entity : cloudAnalyze){
                    if(entity.mode == 4){
                        // For mode 4 only the text before the first '|' is compared, so "abc|def"
                        // matches a Summary row whose analyze_type is "abc". Other modes compare
                        // the whole analyseName.
                        String tmps[] = entity.analyseName.split("\\|");
                        String nameCompare = entity.showAnalyseName;
                        if(tmps != null && tmps.length > 0){
                            nameCompare = tmps[0];
                        }
                        if(nameCompare.equals(analyze)){
                            entity.state = state;
                            break;
                        }
                    }else {
                        if (entity.analyseName.equals(analyze)) {
                            entity.state = state;
                            break;
                        }
                    }
                }
            }
            return true;
        }catch(Exception e){
            e.printStackTrace();
            if(sb != null){
                sb.append("getCloudAnalyzeStateFromDb error: " + e.getMessage());
            }
            LogUtils2.writeCrashLog(mContext, "getCloudAnalyzeStateFromDb error: " + e.getMessage());
            return false;
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
    }
    /**
     * Same as the overload above, but without a cloud name for getCloudModeAnalyze.
     */
    public boolean getCloudAnalyzeStateFromDb(String cloudId, int fromType, String analyzeJson,
                                              List<CloudAnalyseEntity> cloudAnalyze, List<CloudNode> allNodes, StringBuffer sb){
        if(sb != null){
            sb.setLength(0);
        }
        if(TextUtils.isEmpty(cloudId) || cloudAnalyze == null){
            return true;
        }
        cloudAnalyze.clear();
        if(!TextUtils.isEmpty(analyzeJson)){
            try {
                JSONObject object = new JSONObject(analyzeJson);
                GwJSONObject gwObj = new GwJSONObject(object);
                String item1 = gwObj.getString(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 1), "null", "");
                String item2 = gwObj.getString(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 2), "null", "");
                String item3 = gwObj.getString(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 3), "null", "");
                String item4 = gwObj.getString(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 4), "null", "");
                cloudAnalyze.addAll(getCloudModeAnalyze(cloudId, fromType, item1, 1, allNodes));
                cloudAnalyze.addAll(getCloudModeAnalyze(cloudId, fromType, item2, 2, allNodes));
                cloudAnalyze.addAll(getCloudModeAnalyze(cloudId, fromType, item3, 3, allNodes));
                cloudAnalyze.addAll(getCloudModeAnalyze(cloudId, fromType, item4, 4, allNodes));
            } catch (JSONException e) {
                e.printStackTrace();
                if(sb != null){
                    sb.append("getCloudAnalyzeStateFromDb error: " + e.getMessage());
                }
                LogUtils2.writeCrashLog(mContext, "getCloudAnalyzeStateFromDb error: " + e.getMessage());
                return false;
            }
        }

        Cursor cursor = null;
        try{
            String sql = String.format(Locale.getDefault(), "select * from %s where id = ?",
                    "Summary");
            cursor = m_DbCloud.rawQuery(sql, new String[]{cloudId});
            while(cursor.moveToNext()){

                String analyze = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyze_type")),
                        "null", "");

                int isSuccess = cursor.getInt(cursor.getColumnIndex("isSuccess"));
                int state = 0;
                switch (isSuccess){
                    case 0:
                        state = 0;
                        break;
                    case 1:
                        state = 1;
                        break;
                    case 2:
                        state = 2;
                        break;
                    default:
                        break;
                }

                for(CloudAnalyseEntity entity : cloudAnalyze){
                    if(entity.mode == 4){
                        String tmps[] = entity.analyseName.split("\\|");
                        String nameCompare = entity.showAnalyseName;
                        if(tmps != null && tmps.length > 0){
                            nameCompare = tmps[0];
                        }
                        if(nameCompare.equals(analyze)){
                            entity.state = state;
                            break;
                        }
                    }else {
                        if (entity.analyseName.equals(analyze)) {
                            entity.state = state;
                            break;
                        }
                    }
                }
            }
            return true;
        }catch(Exception e){
            e.printStackTrace();
            if(sb != null){
                sb.append("getCloudAnalyzeStateFromDb error: " + e.getMessage());
            }
            LogUtils2.writeCrashLog(mContext, "getCloudAnalyzeStateFromDb error: " + e.getMessage());
            return false;
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * Rebuilds the list from every CqJsydgy_Analyze row in the downloaded database.
     */
    public boolean getCloudCqJsydgyFromDownCloud(List<CqJsydgyEntity> items, StringBuffer sb){
        // Here sb is cleared before the null check, so sb must not be null even when items is
        // null.
        sb.setLength(0);
        if(items == null){
            return true;
        }
        items.clear();

        Cursor cursor = null;
        try{
            String sql = String.format(Locale.getDefault(), "select * from %s",
                    "CqJsydgy_Analyze");
            cursor = m_DbCloudDownload.rawQuery(sql, null);
            while(cursor.moveToNext()){
                CqJsydgyEntity entity = new CqJsydgyEntity();
                entity.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                entity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")),
                        "null", "");
                entity.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")),
                        "null", "");
                entity.xmmc = StringUtil.getString(cursor.getString(cursor.getColumnIndex("xmmc")),
                        "null", "");
                entity.pzwh = StringUtil.getString(cursor.getString(cursor.getColumnIndex("pzwh")),
                        "null", "");
                entity.tdyt = StringUtil.getString(cursor.getString(cursor.getColumnIndex("tdyt")),
                        "null", "");
                entity.year = StringUtil.getString(cursor.getString(cursor.getColumnIndex("year")),
                        "null", "");
                entity.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
                entity.zmj = cursor.getDouble(cursor.getColumnIndex("zmj"));
                entity.percent = cursor.getFloat(cursor.getColumnIndex("percent"));

                items.add(entity);
            }
            return true;
        }catch(Exception e){
            e.printStackTrace();
            sb.append("getCloudCqJsydgyFromDownCloud error: " + e.getMessage());
            // The crash log gets the same text that sb now holds.
            LogUtils2.writeCrashLog(mContext, sb.toString());
            return false;
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * Table names cannot be bound as ? parameters, so the name from downItem is formatted into the
     * statement, and only cloudId is bound. cloudId is checked for null only, so an empty id still
     * runs the query.
     */
    public boolean getCloudCqJsydgyValueDetailFromCloud(CloudQueryItem downItem, String cloudId, List<CqJsydgyEntity> items, StringBuffer sb){
        // A missing table name or list counts as nothing to load, and sb and items keep their
        // previous contents.
        if(downItem == null || TextUtils.isEmpty(downItem.getTablename())
                || cloudId == null || items == null){
            return true;
        }
        sb.setLength(0);
        items.clear();
        Cursor cursor = null;
        try{
            String sql = String.format(Locale.getDefault(), "select * from %s where cloudId = ?",
                    downItem.getTablename());
            cursor = m_DbCloud.rawQuery(sql, new String[]{cloudId});
            while(cursor.moveToNext()){
                CqJsydgyEntity entity = new CqJsydgyEntity();
                // Unlike the downloaded tables, this table holds cloudId as a column, so it is
                // read from the row.
                entity.cloudId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("cloudId")),
                        "null", "");
                entity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")),
                        "null", "");
                entity.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")),
                        "null", "");
                entity.xmmc = StringUtil.getString(cursor.getString(cursor.getColumnIndex("xmmc")),
                        "null", "");
                entity.pzwh = StringUtil.getString(cursor.getString(cursor.getColumnIndex("pzwh")),
                        "null", "");
                entity.tdyt = StringUtil.getString(cursor.getString(cursor.getColumnIndex("tdyt")),
                        "null", "");
                entity.year = StringUtil.getString(cursor.getString(cursor.getColumnIndex("year")),
                        "null", "");
                entity.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
                entity.zmj = cursor.getDouble(cursor.getColumnIndex("zmj"));
                // Entries whose displayed area rounds to zero are skipped
                if(Constant.DF_CLOUD_RESULT_DISPLAY.format(entity.mj).equals("0.0")){
                    continue;
                }
                // percent is read only for rows that pass the area check above.
                entity.percent = cursor.getFloat(cursor.getColumnIndex("percent"));

                items.add(entity);
            }
            return true;
        }catch(Exception e){
            sb.append("getCloudCqJsydgyValueDetailFromCloud error: " + e.getMessage());
            LogUtils2.writeCrashLog(mContext, sb.toString());
            return false;
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
    }
}
