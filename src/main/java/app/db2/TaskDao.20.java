package app.db2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.Locale;

/**
 * Every instance shares the one static db, so all queries here run on whichever database was last
 * assigned to it.
 */
public class TaskDao {
    private Media3DTable helper;
    private static SQLiteDatabase db;
    private Context context;
    private String colorColumn ="f_color";




    
    /**
     * Returns the newest task_load_record row for the bizId, or null. Null can mean an empty id,
     * no matching row or a query error; only an error leaves text in sb.
     */
    public TaskLoadRecord getBizLastLoadRecord(String id,StringBuffer sb)
    {
        sb.setLength(0);
        if (TextUtils.isEmpty(id)){
            return null;
        }
        Cursor cursor = null;
        try{

            // Sorting by time descending means the first row read is the newest; later rows are
            // ignored.
            String sql = String.format(Locale.getDefault(),"select * from %s where bizId = ? order by time desc","task_load_record");
            cursor = db.rawQuery(sql, new String[]{id});
            if (cursor.moveToNext()) {
                TaskLoadRecord bean = new TaskLoadRecord();
                // The columns are looked up by name. If one is missing, getColumnIndex gives -1,
                // the read throws, and the catch turns that into a null result with a message.
                bean.setBizId(          StringUtil.getString(       cursor.getString (cursor.getColumnIndex("bizId")),"null",""));
                bean.setStartTime(          StringUtil.getLong(       cursor.getString (cursor.getColumnIndex("startTime")),0));
                bean.setEndTime(          StringUtil.getLong(       cursor.getString (cursor.getColumnIndex("endTime")),0));
                bean.setTime(          StringUtil.getLong(       cursor.getString (cursor.getColumnIndex("time")),0));
                return bean;
            }
        }catch (Exception e){
            e.printStackTrace();
            sb.append("getBizLastLoadRecord error: "+e.getMessage());
            LogUtils2.writeCrashLog(context,sb.toString());
        } finally {
            if (cursor!=null) {
                cursor.close();
            }

        }
        return null;
    }

    /**
     * Copies the tb_app_task_lzgd_zd row with the given f_id into the caller's bean. It returns
     * false only on a null argument or a query error. An empty id is still queried.
     */
    public boolean fillLzgdTbById(String id, TaskLzgdTb taskDczfTb,StringBuffer sb) {
        sb.setLength(0);
        if (id==null) {
            sb.append("getLzgdTbById id cannot be null");
            return false;
        }
        if (taskDczfTb==null) {
            sb.append("getLzgdTbById taskDczfTb cannot be null");
            return false;
        }
        Cursor cursor = null;
        try{

            String sql = String.format(Locale.getDefault(), "select * from %s where f_id = ?", "tb_app_task_lzgd_zd");
            cursor = db.rawQuery(sql, new String[]{id});
            if (cursor.moveToNext()) {

                taskDczfTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")),"null",""));
                // Bizid is always forced to "-7" and is not read from the row.
                taskDczfTb.setBizid("-7");
                taskDczfTb.setPrjid(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_prjid")),"null",""));
                taskDczfTb.setTbbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbbh")),"null",""));
                taskDczfTb.setTbmj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbmj")),"null",""));
                // f_tbmj1 and f_needhc are read only when the table has them, so a table without
                // them still loads. Any other missing column throws and makes the call return
                // false.
                if (cursor.getColumnIndex("f_tbmj1")!=-1){
                    taskDczfTb.setTbmj1(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbmj1")),"null",""));
                }

                taskDczfTb.setDesc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_wyjl")),"null",""));
                taskDczfTb.setSign(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sign")),"null",""));
                taskDczfTb.setShape(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape")),"null",""));




                taskDczfTb.setJslx(cursor.getInt(cursor.getColumnIndex("f_jslx")));
                // These flags count as true only when the stored value is 2. Any other value,
                // including 1, reads as false.
                taskDczfTb.setSfjyfw(cursor.getInt(cursor.getColumnIndex("f_sfjyfw"))==2);
                taskDczfTb.setFwlb(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwlb")),"null",""));
                taskDczfTb.setTdly(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tdly")),"null",""));
                taskDczfTb.setJfyy(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jfyy")),"null",""));
                taskDczfTb.setFwjzmj(cursor.getDouble(cursor.getColumnIndex("f_fwjzmj")));
                taskDczfTb.setCs(cursor.getInt(cursor.getColumnIndex("f_cs")));
                taskDczfTb.setJszk(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszk")),"null",""));
                taskDczfTb.setKgsj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_kgsj")),"null",""));
                taskDczfTb.setJgsj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jgsj")),"null",""));
                taskDczfTb.setFwsyqk(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwsyqk")),"null",""));
                taskDczfTb.setFwjtyt(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwjtyt")),"null",""));
                taskDczfTb.setWysm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_wysm")),"null",""));


                taskDczfTb.setJszt(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt")),"null",""));
                taskDczfTb.setJszt_syzt_sfyz(cursor.getInt(cursor.getColumnIndex("f_jszt_syzt_sfyz"))==2);
                taskDczfTb.setJszt_sfbccm(cursor.getInt(cursor.getColumnIndex("f_jszt_sfbccm"))==2);
                taskDczfTb.setJszt_sfzh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_sfzh")),"null",""));
                taskDczfTb.setJszt_mz(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_mz")),"null",""));
                taskDczfTb.setJszt_zy(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_zy")),"null",""));
                taskDczfTb.setJszt_sjh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_sjh")),"null",""));
                taskDczfTb.setJszt_zzmm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_zzmm")),"null",""));


                taskDczfTb.setSyzt(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt")),"null",""));
                taskDczfTb.setSyzt_bccm(cursor.getInt(cursor.getColumnIndex("f_syzt_bccm"))==2);
                taskDczfTb.setSyzt_sfzh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_sfzh")),"null",""));
                taskDczfTb.setSyzt_mz(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_mz")),"null",""));
                taskDczfTb.setSyzt_zy(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_zy")),"null",""));
                taskDczfTb.setSyzt_sjh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_sjh")),"null",""));
                taskDczfTb.setSyzt_zzmm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_zzmm")),"null",""));
                taskDczfTb.setSyzt_qdfwfs(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_qdfwfs")),"null",""));
                taskDczfTb.setSyzt_jszt_gx(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_jszt_gx")),"null",""));

                taskDczfTb.setFwjsyj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwjsyj")),"null",""));
                taskDczfTb.setXmjszgbm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xmjszgbm")),"null",""));
                taskDczfTb.setJszt_xz(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_xz")),"null",""));
                taskDczfTb.setJszt_tyshxydm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_tyshxydm")),"null",""));
                taskDczfTb.setJszt_jszjly(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_jszjly")),"null",""));
                taskDczfTb.setJszt_frdb(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_frdb")),"null",""));
                taskDczfTb.setJszt_frdbsfzh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_frdbsfzh")),"null",""));
                taskDczfTb.setCreatTime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_createtime")),"null",""));
                taskDczfTb.setRequestId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_requestid")),"null",""));


                // Unlike the flags above, f_ismain and f_needhc count as true when the value is 1.
                taskDczfTb.setIsmain(cursor.getInt(cursor.getColumnIndex("f_ismain"))==1);
                taskDczfTb.setShape1(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape1")),"null",""));
                taskDczfTb.setShapeG(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape_g")),"null",""));
                taskDczfTb.setShapeB(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape_b")),"null",""));
                taskDczfTb.setLon(cursor.getDouble(cursor.getColumnIndex("f_lon")));
                taskDczfTb.setLat(cursor.getDouble(cursor.getColumnIndex("f_lat")));
                if (cursor.getColumnIndex("f_needhc")!=-1){
                    taskDczfTb.setNeedhc(cursor.getInt(cursor.getColumnIndex("f_needhc"))==1);
                }

            }
            // succeeds even when no row matches; only a query error reports failure
            return true;
        }catch (Exception e){
            // Fields set before the failing column keep their values, so the bean can be left
            // partly filled when false is returned.
            e.printStackTrace();
            sb.append("getLzgdTbById error: ");
            sb.append(e.getMessage());
            LogUtils2.writeCrashLog(context,"getLzgdTbById error: "+e.getMessage());
        } finally {
            if (cursor!=null) {
                cursor.close();
            }

        }
        return false;
    }

    
    /**
     * Counts tb_task_wjbs_prj rows whose f_bizid is '2'. A count(*) query with no GROUP BY always
     * yields one row, so -1 in practice signals an error, never an empty table.
     */
    public int getWjbsPrjSize(StringBuffer sb){
        sb.setLength(0);

        // The bizid is a fixed literal formatted into the SQL. Only constants should go here,
        // because the value is not bound as an argument.
        String sql = String.format(Locale.getDefault(),"select count(*) as result  from %s where f_bizid = '%s'", "tb_task_wjbs_prj","2");
        Cursor cursor = null;
        try{
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                int result = cursor.getInt(0);
                
                return result;
            }

        }catch (Exception e){
            sb.append(e.getMessage());
            LogUtils2.writeCrashLog(context,"getWjbsPrjSize error: "+e.getMessage());
            return -1;
        } finally {
            if(cursor!=null)
            {
                cursor.close();
            }

        }
        return -1;
    }
    
    /**
     * Stores lastLoadTime as its decimal string in f_loadtime. It returns true even when no row
     * has this f_id. A null id matches no row, so nothing changes.
     */
    public boolean updateBizLoadTime(String id,long lastLoadTime,StringBuffer sb){
        sb.setLength(0);
        try{
            String sql = String.format(Locale.getDefault(),"update %s set f_loadtime = ? where f_id = ?","task_biz");
            db.execSQL(sql, new Object[]{String.valueOf(lastLoadTime), id});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            sb.append("updateBizLoadTime error: "+e.getMessage());
            LogUtils2.writeCrashLog(context,sb.toString());
            return false;
        }
    }
    
    /**
     * Like getBizLastLoadRecord, but it only considers records whose startTime and endTime are
     * both '0', and returns the newest of those. Null again covers an empty id, no match or an
     * error.
     */
    public TaskLoadRecord getBizLastSyncRecord(String id,StringBuffer sb)
    {
        sb.setLength(0);
        if (TextUtils.isEmpty(id)){
            return null;
        }
        Cursor cursor = null;
        try{

            // The zero checks compare against the text '0', which matches how the times are read
            // back here, as strings.
            String sql = String.format(Locale.getDefault(),"select * from %s where bizId = ? and startTime = '0' and endTime = '0' order by time desc","task_load_record");
            cursor = db.rawQuery(sql, new String[]{id});
            if (cursor.moveToNext()) {
                TaskLoadRecord bean = new TaskLoadRecord();
                bean.setBizId(          StringUtil.getString(       cursor.getString (cursor.getColumnIndex("bizId")),"null",""));
                bean.setStartTime(          StringUtil.getLong(       cursor.getString (cursor.getColumnIndex("startTime")),0));
                bean.setEndTime(          StringUtil.getLong(       cursor.getString (cursor.getColumnIndex("endTime")),0));
                bean.setTime(          StringUtil.getLong(       cursor.getString (cursor.getColumnIndex("time")),0));
                return bean;

            }
        }catch (Exception e){
            e.printStackTrace();
            sb.append("getBizLastSyncRecord error: "+e.getMessage());
            LogUtils2.writeCrashLog(context,sb.toString());
        } finally {
            if (cursor!=null) {
                cursor.close();
            }

        }


        return null;
    }

    
}
