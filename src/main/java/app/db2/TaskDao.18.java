package app.db2;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TaskDao {
    private Context        context;
    private Media3DTable   helper;
    private Media2DTable   taskHelper;

    /**
     * 从外部db文件中导入lzgd任务项目及宗地数据
     * @param dbpath   外部db文件路径
     * @param excludeprjs  需要排除的ID列表
     * @param retPrjIDs    导入的项目ID列表
     * @param retTbIDs     导入的地块ID列表
     * @param lzgdTbs   导入的lzgd地块
     * @param msg          生成的提示消息
     * @return 是否导入成功
     */
    public boolean importLzgdData(String dbpath,List<String> excludeprjs,List<String> retPrjIDs,List<String> retTbIDs,List<Gallery> lzgdTbs,StringBuffer msg){
        // The message buffer is cleared first, so it only ever holds text from this call. A true
        // return can still leave text in it.
        msg.setLength(0);
        if(TextUtils.isEmpty(dbpath)){
            msg.append("任务db路径为空！");
            return false;
        }
        // A null result list is replaced by a local one. The IDs are then collected but never
        // reach the caller.
        if(retPrjIDs!=null){
            retPrjIDs.clear();
        }else {
            retPrjIDs=new ArrayList<>();
        }

        if(retTbIDs!=null){
            retTbIDs.clear();
        }else {
            retTbIDs=new ArrayList<>();
        }

        SQLiteDatabase database=null;
        Cursor cursor=null;
        Cursor cursor1=null;
        try {
            // The flag carries no OPEN_READONLY or CREATE_IF_NECESSARY bit. The file is opened
            // read-write and must already exist, or the open throws and the method returns false.
            database= SQLiteDatabase.openDatabase(dbpath,null,SQLiteDatabase.NO_LOCALIZED_COLLATORS);

            //***导入其中的项目
            if (DbUtil.sqlTableIsExist(database,"tb_app_task_lzgd_prj",msg)) {
                TaskLzgdPrj prj=null;
                List<TaskLzgdPrj> prjs=new ArrayList<>();
                String sql=String.format(Locale.getDefault(),"select * from %s","tb_app_task_lzgd_prj");
                cursor =  database.rawQuery(sql,null);
                while (cursor.moveToNext()){
                    prj=new TaskLzgdPrj();
                    // Columns read without a getColumnIndex check are required. If one is missing,
                    // the index is -1, the read throws, and the whole import ends in the catch
                    // with false.
                    prj.setId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_id")),"null",""));
                    if(CollectionUtil.isNotEmpty(excludeprjs)){
                        // Projects whose f_id is in the exclusion list are skipped before any
                        // other field is read.
                        if(excludeprjs.contains(prj.getId())){
                            continue;
                        }
                    }
                    // Every imported project gets the fixed business id "-7". Parcels get the same
                    // value, so keep the two in step.
                    prj.setBizId("-7");
                    prj.setTbbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbbh")),"null",""));
                    prj.setXzqdm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqdm")),"null",""));
                    // f_xzqmc is optional. Without it, the name is looked up from f_xzqdm through
                    // RegionDb.
                    if(cursor.getColumnIndex("f_xzqmc")!=-1) {
                        prj.setXzqmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqmc")),"null",""));
                    }else {
                        prj.setXzqmc(RegionDb.getInstance(context).getRegionInfoByCode(prj.getXzqdm(),new StringBuffer()));
                    }
                    prj.setFwzl(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwzl")),"null",""));
                    prj.setXzqdmsys(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqdmsys")),"null",""));
                    // getDouble returns 0.0 for a NULL column, so a missing area becomes "0.0"
                    // rather than an empty string.
                    prj.setArea(StringUtil.getStringIgnoreCase(String.valueOf(cursor.getDouble(cursor.getColumnIndex("f_tbmj"))),"null",""));
                    // A NULL integer column reads as 0.
                    prj.setSffz(cursor.getInt(cursor.getColumnIndex("f_sffz")));
                    prj.setSjpc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sjpc")),"null",""));
                    // Imported projects always start with state 0, submit state 0, and not created
                    // by this user.
                    prj.setState(0);
                    prj.setTjState(0);
                    prj.setIsmycreate(false);
                    prj.setCreateTime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_createtime")),"null",""));
                    prj.setYhlevel(cursor.getInt(cursor.getColumnIndex("f_yhlevel")));
                    prj.setYhxzqdm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_yhxzqdm")),"null",""));
                    if(cursor.getColumnIndex("f_type")!=-1) {
                        prj.setType(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_type")),"null",""));
                    }
                    if(cursor.getColumnIndex("f_mpjg")!=-1) {
                        prj.setMpjg(cursor.getInt(cursor.getColumnIndex("f_mpjg")));
                    }
                    if(cursor.getColumnIndex("f_result")!=-1) {
                        prj.setResult(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_result")),"null",""));
                    }
                    prjs.add(prj);
                    // IDs are collected before the save. On a false return the list may already
                    // hold IDs that were not stored.
                    retPrjIDs.add(prj.getId());
                }
                //导入项目
                if(CollectionUtil.isNotEmpty(prjs)){
                    // If the project save fails, the method stops before any parcel is read.
                    if(!saveTaskPrjs(prjs,false,msg)){
                        if(!cursor.isClosed()){
                            cursor.close();
                        }
                        database.close();
                        // database is set to null so the finally block does not close it again.
                        database=null;
                        return false;
                    }
                }
            }

            //****导入其中的lzgd宗地
            TaskLzgdTb lzgdTb=null;
            // Parcels are imported even when the project table is absent. Projects saved above
            // stay saved if the parcel insert fails.
            List<TaskLzgdTb> newzds=new ArrayList<>();
            if (DbUtil.sqlTableIsExist(database,"tb_app_task_lzgd_zd",msg)) {
                String sql=String.format(Locale.getDefault(),"select * from %s","tb_app_task_lzgd_zd");
                cursor1 =  database.rawQuery(sql,null);
                while (cursor1.moveToNext()){
                    String tbId=StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_id")),"null","");
                    // Rows with an empty f_id are skipped. Project rows get no such check.
                    if(TextUtils.isEmpty(tbId)){
                        //ID为空，跳过
                        continue;
                    }
                    if(CollectionUtil.isNotEmpty(excludeprjs)){
                        // The same exclusion list is matched against the parcel's own f_id, not
                        // its f_prjid.
                        if(excludeprjs.contains(tbId)){
                            continue;
                        }
                    }

                    lzgdTb=new TaskLzgdTb();
                    lzgdTb.setId(tbId);
                    lzgdTb.setBizid("-7");
                    lzgdTb.setPrjid(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_prjid")),"null",""));
                    lzgdTb.setTbbh(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_tbbh")),"null",""));
                    lzgdTb.setTbmj(StringUtil.getStringIgnoreCase(String.valueOf(cursor1.getDouble(cursor1.getColumnIndex("f_tbmj"))),"null",""));
                    if(cursor1.getColumnIndex("f_tbmj1")!=-1) {
                        lzgdTb.setTbmj1(StringUtil.getStringIgnoreCase(String.valueOf(cursor1.getDouble(cursor1.getColumnIndex("f_tbmj1"))),"null",""));
                    }
                    lzgdTb.setDesc(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_wyjl")),"null",""));
                    lzgdTb.setSign(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_sign")),"null",""));
                    lzgdTb.setShape(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_shape")),"null",""));
                    lzgdTb.setJslx(cursor1.getInt(cursor1.getColumnIndex("f_jslx")));
                    // f_sfjyfw and the jszt/syzt flags below count as true only for the value 2.
                    // f_ismain and f_needhc use 1.
                    lzgdTb.setSfjyfw(cursor1.getInt(cursor1.getColumnIndex("f_sfjyfw"))==2);
                    lzgdTb.setFwlb(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_fwlb")),"null",""));
                    lzgdTb.setTdly(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_tdly")),"null",""));
                    lzgdTb.setJfyy(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_jfyy")),"null",""));
                    lzgdTb.setFwjzmj(cursor1.getDouble(cursor1.getColumnIndex("f_fwjzmj")));
                    lzgdTb.setCs(cursor1.getInt(cursor1.getColumnIndex("f_cs")));
                    lzgdTb.setJszk(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_jszk")),"null",""));
                    lzgdTb.setKgsj(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_kgsj")),"null",""));
                    lzgdTb.setJgsj(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_jgsj")),"null",""));
                    lzgdTb.setFwsyqk(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_fwsyqk")),"null",""));
                    lzgdTb.setFwjtyt(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_fwjtyt")),"null",""));
                    lzgdTb.setWysm(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_wysm")),"null",""));
                    lzgdTb.setJszt(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_jszt")),"null",""));
                    lzgdTb.setJszt_syzt_sfyz(cursor1.getInt(cursor1.getColumnIndex("f_jszt_syzt_sfyz"))==2);
                    lzgdTb.setJszt_sfbccm(cursor1.getInt(cursor1.getColumnIndex("f_jszt_sfbccm"))==2);
                    lzgdTb.setJszt_sfzh(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_jszt_sfzh")),"null",""));
                    lzgdTb.setJszt_mz(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_jszt_mz")),"null",""));
                    lzgdTb.setJszt_zy(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_jszt_zy")),"null",""));
                    lzgdTb.setJszt_sjh(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_jszt_sjh")),"null",""));
                    lzgdTb.setJszt_zzmm(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_jszt_zzmm")),"null",""));
                    lzgdTb.setSyzt(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_syzt")),"null",""));
                    lzgdTb.setSyzt_bccm(cursor1.getInt(cursor1.getColumnIndex("f_syzt_bccm"))==2);
                    lzgdTb.setSyzt_sfzh(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_syzt_sfzh")),"null",""));
                    lzgdTb.setSyzt_mz(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_syzt_mz")),"null",""));
                    lzgdTb.setSyzt_zy(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_syzt_zy")),"null",""));
                    lzgdTb.setSyzt_sjh(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_syzt_sjh")),"null",""));
                    lzgdTb.setSyzt_zzmm(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_syzt_zzmm")),"null",""));
                    lzgdTb.setSyzt_qdfwfs(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_syzt_qdfwfs")),"null",""));
                    lzgdTb.setSyzt_jszt_gx(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_syzt_jszt_gx")),"null",""));
                    lzgdTb.setFwjsyj(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_fwjsyj")),"null",""));
                    lzgdTb.setXmjszgbm(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_xmjszgbm")),"null",""));
                    lzgdTb.setJszt_xz(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_jszt_xz")),"null",""));
                    lzgdTb.setJszt_tyshxydm(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_jszt_tyshxydm")),"null",""));
                    lzgdTb.setJszt_jszjly(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_jszt_jszjly")),"null",""));
                    lzgdTb.setJszt_frdb(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_jszt_frdb")),"null",""));
                    lzgdTb.setJszt_frdbsfzh(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_jszt_frdbsfzh")),"null",""));
                    lzgdTb.setCreatTime(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_createtime")),"null",""));
                    lzgdTb.setRequestId(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_requestid")),"null",""));
                    lzgdTb.setIsmain(cursor1.getInt(cursor1.getColumnIndex("f_ismain"))==1);
                    lzgdTb.setShape1(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_shape1")),"null",""));
                    lzgdTb.setShapeG(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_shape_g")),"null",""));
                    lzgdTb.setShapeB(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_shape_b")),"null",""));
                    // Missing coordinates read as 0.0, not as absent.
                    lzgdTb.setLon(cursor1.getDouble(cursor1.getColumnIndex("f_lon")));
                    lzgdTb.setLat(cursor1.getDouble(cursor1.getColumnIndex("f_lat")));
                    // Without an f_needhc column, needhc keeps the value set by the TaskLzgdTb
                    // constructor.
                    if(cursor1.getColumnIndex("f_needhc")!=-1) {
                        lzgdTb.setNeedhc(cursor1.getInt(cursor1.getColumnIndex("f_needhc")) == 1);
                    }
                    newzds.add(lzgdTb);
                    retTbIDs.add(lzgdTb.getId());
                }
                //导入
                if(CollectionUtil.isNotEmpty(newzds)){
                    if(!insertLzgdTbs(newzds,true,msg)){
                        // cursor is null here when the file has no project table.
                        if(cursor!=null && !cursor.isClosed()){
                            cursor.close();
                        }
                        if(!cursor1.isClosed()){
                            cursor1.close();
                        }
                        database.close();
                        database=null;
                        return false;
                    }
                }
                // Parcels are appended to lzgdTbs, and the list is not cleared first. A null
                // lzgdTbs throws after the insert has already succeeded, and the method then
                // reports failure.
                lzgdTbs.addAll(newzds);
            }
        }catch (Exception e){
            e.printStackTrace();
            msg.append("importLzgdask error: ").append(e.getMessage());
            // The error text is written to the crash log as well as left in msg.
            LogUtils2.writeCrashLog(context,msg.toString());
            return false;
        }finally {
            if(cursor!=null && !cursor.isClosed()){
                cursor.close();
            }
            if(cursor1!=null && !cursor1.isClosed()){
                cursor1.close();
            }
            if(database!=null){
                database.close();
            }

        }
        // The method also returns true when neither table exists in the file.
        return true;
    }



    /**
     * 更新二维附件
     * @param media
     */

    public void handleMedia(Media media) {

        taskHelper.update2DMedia(media);
    }

}
