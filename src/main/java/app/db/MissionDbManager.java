/*
 * Keeps a local SQLite file, UPTMP.db under SurveyApp.WYJZ_DB_DIR_PATH, in which missions and
 * their media are stored and later read back. initDb opens that file, or first replaces it with a
 * fresh copy from the app assets, and it must succeed before any other method because they all use
 * the shared db field. saveMission inserts the Mission row and then one Media row for each media
 * item that MissionDbManager2 returns for that mission. The read methods list missions and media,
 * and the IsSuccess column tracks each media row's state. Failures are reported as a false or
 * default return, with text appended to the caller's StringBuffer, which most methods clear first.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.UtilsAssetsFile;
import com.garralin.cloudquery_leader.wyjz.bean.Mission;
import com.garralin.cloudquery_leader.wyjz.bean.MissionMedia;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MissionDbManager {
    /**
     * Stays null until initDb opens the file. Each later call passes through a try block, so using
     * it earlier ends in that method's catch with a NullPointerException message.
     */
    public SQLiteDatabase db = null;
    /**
     * Only the Context from the first getInstance call is kept. It is used for asset export and
     * for MissionDbManager2 lookups.
     */
    private Context context;
    private static MissionDbManager instance;

    private MissionDbManager(Context c){
        context = c;
    }

    /**
     * Creates the single instance lazily. The Context passed on later calls is ignored.
     */
    public static MissionDbManager getInstance(Context c){
        if(instance == null){
            instance = new MissionDbManager(c);
        }
        return instance;
    }

    /**
     * db still points at the closed database afterwards, so initDb has to run again before further
     * queries. errMsg is appended to, not cleared.
     */
    public boolean closeDb( StringBuffer errMsg) {
        try {
            if (db != null) {
                db.close();
            }
        } catch (Exception exp) {
            errMsg.append("closeUPTMPDb error: ");
            errMsg.append(exp.toString());
            return false;
        }
        return true;
    }

    /**
     * The mission row is written before its media and there is no transaction around them. If a
     * media insert fails, the Mission row and any earlier Media rows stay in the file.
     */
    public boolean saveMission(Mission dtMission, String unitCode,String layerType, StringBuffer errMsg){
        if(!this.writeMission(dtMission,errMsg)){
            return false;
        }

        //导入媒体
        if(!this.writeMediaList(dtMission, unitCode, layerType, errMsg)){
            return false;
        }
        return true;
    }

    /**
     * Returns the IsSuccess value of the last matching row. It returns 0 both when no row matches
     * and on error, so only a non-empty errMsg tells an error apart.
     */
    public int getMediaIsSuccess(String id, StringBuffer errMsg) {
        errMsg.setLength(0);
        Cursor cursor = null;
        int IsSuccess = 0;
        try {
            //查询语句
            String sql = String.format(Locale.getDefault(), "select IsSuccess from %s where ID = ?", "Media");
            // String.valueOf on a null id binds the text "null", which then matches only a row
            // whose ID is literally that string.
            cursor = db.rawQuery(sql, new String[]{String.valueOf(id)});
            while (cursor.moveToNext()) {
                IsSuccess = cursor.getInt(0);
            }
            return IsSuccess;
        } catch (Exception exp) {
            errMsg.append("getMediaIsSuccess error: ");
            errMsg.append(exp.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return IsSuccess;
    }

    /**
     * Appends every Media row to the caller's list without clearing it. If an exception occurs
     * part-way, the rows already added stay in the list.
     */
    public boolean getUploadMedia(List<MissionMedia> medias, String shapeFileDir,StringBuffer errMsg) {
        errMsg.setLength(0);
        Cursor cursor = null;
        try {
            String sql = String.format("select ID, PhotoPath,IsSuccess from %s", "Media");
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                MissionMedia media = new MissionMedia();
                media.id = cursor.getString(0);
                media.photoPath = cursor.getString(1);
                media.IsSuccess = cursor.getInt(2);
                // Each row is filled in by MissionDbManager2.loadMediaData using shapeFileDir and
                // the same errMsg. Its return value is not checked, so the method can return true
                // while errMsg holds text.
                MissionDbManager2.getInstance(this.context).loadMediaData(media, shapeFileDir, errMsg);
                medias.add(media);
            }
        } catch (Exception exp) {
            errMsg.append("getUploadMedia error: ");
            errMsg.append(exp.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * Only the id, read from f_id, is filled on each Mission. Rows are appended to the caller's
     * list.
     */
    public boolean getUploadMission(List<Mission> missions,  StringBuffer errMsg){
        errMsg.setLength(0);
        Cursor cursor = null;
        try {
            String sql = String.format("select f_id from Mission");
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                Mission mission = new Mission();
                mission.id = cursor.getString(0);
                missions.add(mission);
            }
        } catch (Exception exp) {
            errMsg.append("getUploadMission error: ");
            errMsg.append(exp.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }


    /**
     * With bOverWrite false, the existing file is opened and the method returns; a missing file
     * fails here. With true, the file is rebuilt from the asset copy, then opened and probed.
     */
    public boolean initDb(Boolean bOverWrite, StringBuffer errMsg) {
        errMsg.setLength(0);

        String dbPath = SurveyApp.WYJZ_DB_DIR_PATH + File.separator + "UPTMP.db";
        if(!bOverWrite){
            try {
                db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
                return true;
            } catch (Exception exp) {
                errMsg.append("init UPTMP.db error: ");
                errMsg.append(exp.toString());
                return false;
            }
        }else{
            File dbFile = new File(dbPath);
            if(dbFile.exists()){
                // Deleting first means the asset copy replaces all old content. If the delete
                // fails, the exists check below skips the export and the old file is opened
                // instead.
                dbFile.delete();
            }
            if(!dbFile.exists()){
                UtilsAssetsFile.exportAssetFile(context, "UPTMP.db",dbPath, true);
            }
        }
        Cursor c = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            // This query is used only for its column metadata. A missing mission table throws here
            // and makes initDb return false.
            c = db.rawQuery("select * from mission", null);
            boolean colums = c.getColumnIndex("f_jkbsm") != -1;
            // The result of the f_jkbsm column check is only logged and does not change the return
            // value.
            Log.i("test", "initUptmpDb: "+colums );

        } catch (Exception exp) {
            errMsg.append("init UPTMP.db error: ");
            errMsg.append(exp.toString());
            return false;
        }finally {
            if(c != null){
                c.close();
            }
        }
        return true;
    }

    public boolean updateMediaIsSuccess(String id, int isSuccess, StringBuffer errMsg) {
        errMsg.setLength(0);
        try {
            // isSuccess is an int formatted with %d, so only digits reach the SQL text, while the
            // id is bound as a parameter.
            String sql = String.format(Locale.getDefault(), "update %s set IsSuccess = %d where ID = ?", "Media", isSuccess);
            db.execSQL(sql, new Object[]{String.valueOf(id)});
        } catch (Exception exp) {
            errMsg.append("updateMediaIsSuccess error: ");
            errMsg.append(exp.toString());
            return false;
        }
        return true;
    }

    //写入Media表
    public boolean writeMediaToDb(MissionMedia media, String unitCode, String layerType, StringBuffer errMsg){

        // The timestamp is taken once per call and becomes one segment of the stored path. The
        // method also overwrites media.photoPath on the caller's object.
        Long currentTime = System.currentTimeMillis();
        errMsg.setLength(0);

        // Example: type 1, areaCode "110101", layerType "T", jcbh "J1", unitCode "U", time 1000,
        // subType 3, index 2 gives "media/110101/T/J1/U/1000/1/3/2.jpg".
        if(media.type == 1){
            media.photoPath = "media/"+media.areaCode+"/" +layerType+"/"+media.jcbh+"/"+unitCode+"/"+currentTime+"/"+media.type+"/"+media.subType+"/"+media.index+".jpg";
        }else if(media.type == 2){
            media.photoPath = "media/"+media.areaCode+"/" +layerType+"/"+media.jcbh+"/"+unitCode+"/"+currentTime+"/"+media.type+"/"+media.type+"/"+media.index +".jpg";
        }else {
            // Every other type gets an .mp4 name with one segment fewer, for example
            // ".../1000/3/5.mp4".
            media.photoPath = "media/"+media.areaCode+"/" +layerType+"/"+media.jcbh+"/"+unitCode+"/"+currentTime+"/"+media.type+"/"+media.index+".mp4";
        }

        String videoInfo = StringUtil.getString(media.videoInfo, "null", "");



        try {

             String sql = "insert into Media(" +
                                "ID, " +
                           "Jcbh," +
                          "Jctbid," +
                            "Type," +
                      "UpdateTime," +
                           "Angle," +
                             "Lon," +
                             "Lat," +
                        "AreaCode," +
                         "SubType," +
                      "MediaIndex," +
                       "PhotoPath," +
                       "IsSuccess," +
                       "layerType," +
                       "checkcode," +
                       "VideoInfo)" +

                    "values(?, " +
                            "?," +
                            "?," +
                             "?," +
                             "?," +
                             "?," +
                             "?," +
                             "?," +
                             "?," +
                             "?," +
                             "?," +
                             "?," +
                             "?," +
                             "?," +
                             "?," +
                             "?)";

            // The values must stay in the same order as the column list above. IsSuccess always
            // starts at 0 until updateMediaIsSuccess changes it. String.valueOf stores a null
            // field as the text "null", and a null media.pos throws and makes the method return
            // false.
            Object[] args = {
                String.valueOf(media.id),
                String.valueOf(media.jcbh),
                String.valueOf(media.jctbid),
                media.type,
                String.valueOf(media.updateTime),
                media.angle,
                media.pos.dLon,
                media.pos.dLat,
                String.valueOf(media.areaCode),
                media.subType,
                media.index,
                String.valueOf(media.photoPath),
                0,
                String.valueOf(layerType),
                String.valueOf(media.checkCode),
                String.valueOf(videoInfo)
            };

            db.execSQL(sql, args);
        } catch (Exception exp) {
            errMsg.append("writeMediaToDbExport error: ");
            errMsg.append(exp.toString());
            return false;
        }
        return true;
    }

    //导入媒体
    public  boolean writeMediaList(Mission mission, String unitCode, String layerType, StringBuffer errMsg){

        List<MissionMedia> arrMediaPDA = new ArrayList<>();
        // The return of getMissionMediasByMissionId is not checked. A lookup that adds nothing
        // leaves the list empty, and the method then returns true.
        MissionDbManager2.getInstance(this.context).getMissionMediasByMissionId(mission.id, arrMediaPDA, layerType, errMsg);
        for (int i = 0; i < arrMediaPDA.size(); i++) {
            MissionMedia mediaDtLocal = arrMediaPDA.get(i);
            // mission.taskCode, not the layerType parameter, becomes the layerType path segment
            // and column value. The loop stops at the first failing media, and rows written before
            // it stay.
            if(!this.writeMediaToDb(mediaDtLocal,unitCode, mission.taskCode, errMsg)){
                return false;
            }
        }

        return true;
    }

    public boolean writeMission(Mission mission, StringBuffer errMsg) {
        errMsg.setLength(0);
        // When isMyCreate is true, f_tbbh gets ylTbbh and f_jkbsm gets tbbh; otherwise f_tbbh gets
        // tbbh and f_jkbsm is empty. Example: true, tbbh "A", ylTbbh "B" stores f_tbbh "B" and
        // f_jkbsm "A".
        int isMyCreate = mission.isMyCreate ? 1 : 0;
        String tbbh = mission.isMyCreate ? mission.ylTbbh : mission.tbbh;
        String ylTbbh = mission.isMyCreate ? mission.tbbh : "";
        try {
            String sql = "insert into Mission(f_id," +
                            "f_xzqdm," +
                            "f_xzqmc," +
                            "f_xzb," +
                            "f_yzb," +
                            "f_tbmj, " +
                            "f_tbbh, " +
                            "f_jkbsm, " +
                            "f_layerType_code," +
                            "f_isMyCreate, " +
                            "f_wyjl, " +
                            "f_wyjg," +
                            "f_wylx,f_shape)" +
                            "values(?,"+
                            "?," +
                            "?,"+
                            "?,"+
                            "?, "+

                            "?," +
                            "?," +

                            "?," +
                            "?," +
                            "?," +

                             "?," +
                             "?," +
                             "?,?)";
            // The WKT shape is converted to WKB bytes for f_shape. Parsing happens before execSQL,
            // so a malformed or null shape fails the method without inserting a row.
            Geometry geom = new WKTReader().read(mission.shape);
            byte[] bytes = (new WKBWriter()).write(geom);
            // The order matches the column list, and f_layerType_code receives mission.taskCode.
            Object[] args = {
                    String.valueOf(mission.id),
                    String.valueOf(mission.xzqdm),
                    String.valueOf(mission.xzqmc),
                    mission.center.dLon,
                    mission.center.dLat,

                    mission.tbmj,
                    String.valueOf(tbbh),

                    String.valueOf(StringUtil.getString(ylTbbh, "")),
                    String.valueOf(mission.taskCode),
                    isMyCreate,

                    String.valueOf(mission.wyjl),
                    mission.wyjg,
                    String.valueOf(mission.wylx),
                    bytes
            };
            db.execSQL(sql, args);

        } catch (Exception exp) {
            errMsg.append("writeMissionToDbExport error: ");
            errMsg.append(exp.toString());
            return false;
        }
        return true;
    }

}
