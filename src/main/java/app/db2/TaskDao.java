package app.db2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import app.log.LogUtils2;
import android.content.ContentValues;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import android.app.ActivityManager;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import android.util.Log;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.util.MapUtil;
import garralin.tdtlibrary.util.GeoPoint;
import java.io.File;
import java.util.Iterator;
import java.util.Set;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.gallery.netbean.OperRecordListNetBean.OperRecordNetBean;
import com.garralin.cloudquery_leader.dailytask.upload.TaskUploadActivity;
import com.garralin.cloudquery_leader.dailytask.bean.XfjbBackEntitiy;
import com.garralin.cloudquery_leader.gallery.bean.GalleryLogBean;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import java.text.DecimalFormat;
import java.util.UUID;
import com.garralin.cloudquery_leader.dailytask.bean.Constant;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import java.util.Date;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import android.widget.Toast;
import com.garralin.cloudquery_leader.dailytask.bean.BatchFilterBean;
import com.garralin.cloudquery_leader.gallery.bean.SynGalleryNetBean;
import com.garralin.cloudquery_leader.gallery.bean.TaskNameBean;
import com.garralin.cloudquery_leader.gallery.bean.UploadRecordBean;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdBean;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskState;
import com.garralin.cloudquery_leader.util.TransUtil;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.dailytask.bean.DczfHsjgDef;
import com.garralin.cloudquery_leader.gallery.netbean.OperRecordListNetBean;
import com.garralin.cloudquery_leader.entity.TaskLayerConfig;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.dailytask.bean.DczfLevelDef;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzBean;

public class TaskDao {
    private static TaskDao instance;
    public SQLiteDatabase database = null;
    private static SQLiteDatabase db = null;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private String fieldBz = "f_bz";
    private String fieldXsxg = "f_xsxg";
    private String fieldColor = "f_color";
    private String fieldTaskId = "f_taskid";
    private String fieldTaskName = "f_taskname";
    private Context context;
    private Media3DTable helper;
    private Media2DTable taskHelper;

    private TaskDao(Context context)
    {
        this.context = context;
        StringBuffer outErrorInfo = new StringBuffer();
        if (!initDb(context, SurveyApp.GALLERY_DB_PATH, outErrorInfo))
        {
            instance = null;
        }
        else
        {
            helper = new Media3DTable(this.context, db);
            taskHelper = new Media2DTable(this.context, db);
            if (!ensureOperRecordTable(outErrorInfo))
                instance = null;
            if (!checkAndCreateRecordTable(outErrorInfo))
                instance = null;
            if (!ensureBasicColumns(outErrorInfo))
                instance = null;
            if (!checkAndCreateTables(outErrorInfo))
                instance = null;
            if (!ensureMediaColumns(outErrorInfo))
                instance = null;
            helper.add3DMediaFields(outErrorInfo);
            taskHelper.add2DMediaFields(outErrorInfo);
            if (db != null)
            {
                fixCreateTimes(outErrorInfo);
                ensureBasicDrawShapeColumn(outErrorInfo);
                handleOldDczfOwnState(outErrorInfo);
                updateDczfLevel(outErrorInfo);
                handleOldDczfXztb(outErrorInfo);
                updateJflzFwCenterPoint(outErrorInfo);
                handleJflzSfbccm(outErrorInfo);
            }
            if (db != null)
            {
                ensureTaskLayerTable(outErrorInfo);
                ensureTaskLoadRecordTable(outErrorInfo);
            }
        }
    }

	//经纬度为空时 取f_shape中的第一个坐标作为经纬度
	private boolean updateJflzFwCenterPoint(StringBuffer outErrorInfo)
	{
		outErrorInfo.setLength(0);		
		try {
			// Takes the first coordinate pair of f_shape as lon/lat. Example: 'POLYGON((116.5
			// 39.9,116.6 39.9,...))' has '((1' at 8, so the pair starts at 10 with length
			// 20-8-2=10, giving '116.5 39.9'. lon is the text before the space ('116.5') and lat
			// the text after it ('39.9'). Only shapes where '((' is directly followed by the digit
			// 1 are touched. The first comma in f_shape must end that pair.
			String sql = String.format(Locale.getDefault(), "update %s set f_lon = " +
							"SUBSTR(SUBSTR(f_shape, instr(f_shape,'((1') + 2, instr(f_shape,',') - instr(f_shape,'((1') - 2), 1, "
							+ "instr(SUBSTR(f_shape, instr(f_shape,'((1') + 2, instr(f_shape,',') - instr(f_shape,'((1') - 2),' ') -1 ), "
							+ "f_lat = SUBSTR(SUBSTR(f_shape, instr(f_shape,'((1') + 2, instr(f_shape,',') - instr(f_shape,'((1') - 2), "
							+ "instr(SUBSTR(f_shape, instr(f_shape,'((1') + 2, instr(f_shape,',') - instr(f_shape,'((1') - 2),' ') + 1) where instr(f_shape,'((1') > 0 and "
							+ "(f_lon = 0 or f_lat = 0 or f_lon ='' or f_lat = '' or f_lon is null or f_lat is null)",
					"tb_app_task_lzgd_zd");
			db.execSQL(sql);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			outErrorInfo.append("updateJflzFwCenterPoint error: ");
			outErrorInfo.append(e.getMessage());
			LogUtils2.writeCrashLog(context, "updateJflzFwCenterPoint error: " + e.getMessage());
		}
		return false;
	}

	//f_sfbccm 值为5的更新为4
	private boolean handleJflzSfbccm(StringBuffer outErrorInfo)
	{
		outErrorInfo.setLength(0);		
		try {
			// The update is idempotent, so it can run on every start.
			String sql = String.format(Locale.getDefault(), "update %s set f_sfbccm = 4 where f_sfbccm = 5", "tb_app_task_lzgd_zd");
			db.execSQL(sql);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			outErrorInfo.append("handleJflzSfbccm error: ");
			outErrorInfo.append(e.getMessage());
			LogUtils2.writeCrashLog(context, "handleJflzSfbccm error: " + e.getMessage());
		}
		return false;
	}

	//requestid为空时 用cloudid或webcloudid补上
	private boolean updateTaskRequestId(String table, StringBuffer outErrorInfo)
	{
		outErrorInfo.setLength(0);
		Cursor cursor = null;
		try {
			String sql = String.format(Locale.getDefault(), "select count(*) from %s where ((f_cloudid is not null and f_cloudid <> '') or (f_webcloudid is not null and f_webcloudid <> '')) " +
							"and (f_requestid is null or f_requestid = '')", table);
			cursor = db.rawQuery(sql, null);
			if (cursor.moveToNext())
			{
				int number = cursor.getInt(0);
				// The count only avoids the two updates when no row needs them. Running the
				// updates anyway would give the same result.
				if (number > 0)
				{
					// The cloudid update runs first, so rows that have both ids get f_cloudid. The
					// webcloudid update then fills only rows still empty. Rows where both ids are
					// blank stay blank.
					sql = String.format(Locale.getDefault(), "update %s set f_requestid = f_cloudid where (f_cloudid is not null and f_cloudid <> '') and (f_requestid is null or f_requestid = '')", table);
					db.execSQL(sql);
					sql = String.format(Locale.getDefault(), "update %s set f_requestid = f_webcloudid where (f_webcloudid is not null and f_webcloudid <> '' ) and (f_requestid is null or f_requestid = '')", table);
					db.execSQL(sql);
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			outErrorInfo.append("updateTaskRequestId error: " + e.getMessage());
			LogUtils2.writeCrashLog(context, outErrorInfo.toString());
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		return false;
	}

	//自建的数据 将对应项目标记为我的任务
	private boolean handleOldDczfOwnState(StringBuffer outErrorInfo)
	{
		outErrorInfo.setLength(0);
		Cursor cursor = null;
		try
		{
			List<String> prjIds = new ArrayList<>();
			// Every project with at least one self-created record gets f_ismytask = 1. The code
			// never resets the flag to 0.
			String sql = String.format(Locale.getDefault(), "select f_prjid from %s where f_ismycreate = 1", "tb_task_dczf");
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext())
			{
				String prjid = cursor.getString(cursor.getColumnIndex("f_prjid"));
				if (!TextUtils.isEmpty(prjid))
				{
					prjIds.add(prjid);
				}
			}
			// A project id seen several times is updated several times to the same value, which is
			// harmless.
			if (prjIds.size() > 0)
			{
				for (String prjid : prjIds)
				{
					sql = String.format(Locale.getDefault(), "update %s set f_ismytask = 1 where f_id = ?", "tb_task_dczf_prj");
					db.execSQL(sql, new Object[]{prjid});
				}
			}
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			outErrorInfo.append("handleOldDczfOwnState error: ");
			outErrorInfo.append(e.getMessage());
			LogUtils2.writeCrashLog(context, "handleOldDczfOwnState error: " + e.getMessage());
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		return false;
	}

	//根据项目id去重 将重复存储的数据进行合并
	private boolean handleOldDczfXztb(StringBuffer outErrorInfo)
	{
		outErrorInfo.setLength(0);
		Cursor cursor = null;
		try
		{
			List<String> prjIds = new ArrayList<>();
			// Only project ids stored more than once are merged. Blank ids are skipped.
			String sql = String.format(Locale.getDefault(), "select f_prjid from %s GROUP BY f_prjid HAVING count(*) > 1", "tb_task_dczf");
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext())
			{
				String tmp = StringUtil.getString(cursor.getString(0), "null", "");
				if (!TextUtils.isEmpty(tmp))
				{
					prjIds.add(tmp);
				}
			}
			if (CollectionUtil.isNotEmpty(prjIds))
			{
				for (String _prjid : prjIds)
				{
					TaskDczfTb tb = new TaskDczfTb();
					// The row loaded by project id is re-inserted under the id of another row that
					// shares the project id. The row keyed by the project id is deleted only if
					// that insert succeeds. Project ids whose load fails or yields no id are left
					// as they are.
					if (loadDczfTbById(_prjid, tb, outErrorInfo))//先拿全
					{
						if (TextUtils.isEmpty(tb.getId()))
							continue;
						// Only the first row whose f_id differs from f_prjid is used. If every
						// duplicate has f_id equal to f_prjid, nothing is merged.
						sql = String.format(Locale.getDefault(), "select f_id from %s where f_prjid = ? and  f_id <> f_prjid", "tb_task_dczf");
						Cursor cursorT = db.rawQuery(sql, new String[]{_prjid});
						String id = null;
						while (cursorT.moveToNext())//然后再将单次就业数据id对应上
						{
							id = StringUtil.getString(cursorT.getString(0), "null", "");
							break;
						}
						cursorT.close();
						if (!TextUtils.isEmpty(id))
						{
							tb.setId(id);
							if (insertDczfTb(tb, false, outErrorInfo))//重新插入后删除原记录
								delTbById(_prjid, "6", outErrorInfo);
						}
					}
				}
			}
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			outErrorInfo.append("handleOldDczfXztb error: " + e.getMessage());
			LogUtils2.writeCrashLog(context, outErrorInfo.toString());
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		return false;
	}

    private boolean updateTaskTbUploaded(String table, StringBuffer outErrorInfo)
	{
		outErrorInfo.setLength(0);
		try {
			// Rows with f_task_state 2 are flagged as uploaded. Other states are not cleared.
			String sql = String.format(Locale.getDefault(), "update %s set f_isuploaded = 1 where f_task_state = %d", table, 2);
			db.execSQL(sql);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			outErrorInfo.append("updateTaskTbUploaded " + table + " error: " + e.getMessage());
			LogUtils2.writeCrashLog(context, "updateTaskTbUploaded error: " + e.getMessage());
		}
		return false;
	}

    Map<String, String> cache = new HashMap<>();

    private void fillJflzFw(TaskJflzFw tb, Cursor cursor, StringBuffer outErrorInfo)
    {
        // Maps tb_app_task_lzgd_zd-style columns onto a TaskJflzFw. Several names differ, for
        // example f_tbid goes to prjid, f_fwbh to tbbh and f_grsf to zzmm. Columns read without a
        // -1 check must be present in the cursor.
        tb.setId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));

        // The bizid is always "7" for this type, whatever the row holds.
        tb.setBizid("7");
        tb.setPrjid(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbid")), "null", ""));
        tb.setTbbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwbh")), "null", ""));
        tb.setFwmj(cursor.getDouble(cursor.getColumnIndex("f_fwmj")));
        tb.setSign(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
        tb.setJslx(cursor.getInt(cursor.getColumnIndex("f_jslx")));
        tb.setFwxs(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwlx")), "null", ""));
        tb.setTdqdfs(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tdly")), "null", ""));

        tb.setJfyy(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jfyy")), "null", ""));
        tb.setKgsj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_kgsj")), "null", ""));

        // f_fwyt, f_shape1 and f_needhc are optional. When a column is absent, the field keeps
        // whatever tb already held.
        if (cursor.getColumnIndex("f_fwyt") != -1)
        {
            tb.setFwlb(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwyt")), "null", ""));
        }

        tb.setJszt_sfbccm(cursor.getInt(cursor.getColumnIndex("f_sfbccm")));
        tb.setJszt_zzmm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_grsf")), "null", ""));
        tb.setJszt_xz(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_xz")), "null", ""));


        tb.setSffhyhyzzc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sffhyhyz")), "null", ""));
        tb.setSfcz(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwsfcs")), "null", ""));
        tb.setQztdmj(cursor.getDouble(cursor.getColumnIndex("f_fwzdmj")));
        tb.setZygdmj(cursor.getDouble(cursor.getColumnIndex("f_zygdmj")));
        tb.setCgbdqfddzjdmj(cursor.getDouble(cursor.getColumnIndex("f_ccbdqzjdmzmj")));
        tb.setFhcxghqk(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sffhcxgh")), "null", ""));
        tb.setFhtdlyztghqk(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sffhtdlyztghqk")), "null", ""));

        tb.setSfbxzcf(cursor.getInt(cursor.getColumnIndex("f_sfzcxzcf")));
        tb.setSfss(cursor.getInt(cursor.getColumnIndex("f_sfsqfyqzzx")));
        tb.setBcsm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_bcsm")), "null", ""));
        tb.setSffpxm(cursor.getInt(cursor.getColumnIndex("f_sffpxm")));

        tb.setDcrymc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_dcrymc")), "null", ""));
        tb.setDcsj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_dcsj")), "null", ""));

        tb.setCreatTime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
        tb.setUpdatetime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_updatetime")), "null", ""));
        tb.setSubmittime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_submittime")), "null", ""));
        tb.setRequestId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));

        // Only the value 1 counts as main. By contrast, f_reset treats any nonzero value as true.
        tb.setIsmain(cursor.getInt(cursor.getColumnIndex("f_ismain")) == 1);

        if (cursor.getColumnIndex("f_shape1") != -1)
        {
            tb.setShape1(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
        }
        tb.setShape(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
        tb.setShapeG(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape_g")), "null", ""));
        tb.setLon(cursor.getDouble(cursor.getColumnIndex("f_lon")));
        tb.setLat(cursor.getDouble(cursor.getColumnIndex("f_lat")));

        if (cursor.getColumnIndex("f_needhc") != -1)
        {
            tb.setNeedhc(cursor.getInt(cursor.getColumnIndex("f_needhc")) == 1);
        }
        tb.setXmmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xmmc")), "null", ""));
        tb.setBmmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_bmmc")), "null", ""));

        tb.setZyyjjbntmj(cursor.getDouble(cursor.getColumnIndex("f_zyyjjbntmj")));
        tb.setYhdzyy(cursor.getInt(cursor.getColumnIndex("f_yhdzyy")));
        tb.setZygdlx(cursor.getInt(cursor.getColumnIndex("f_zygdlx")));


        tb.setYdsxqk(cursor.getInt(cursor.getColumnIndex("f_ydsxqk")));
        tb.setMyhfhgydsxyy(cursor.getInt(cursor.getColumnIndex("f_myhfhgydsxyy")));

        tb.setFysfsl(cursor.getInt(cursor.getColumnIndex("f_fysfsl")));
        tb.setSfsjbmymqyq(cursor.getInt(cursor.getColumnIndex("f_sfsjbmymqyq")));
        tb.setLyqk(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_lyqk")), "null", ""));

        tb.setYbcncpdscxg(cursor.getInt(cursor.getColumnIndex("f_ybcncpdscxg")));
        tb.setHsjg(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_hsjg")), "null", ""));

        tb.setSjbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sjbh")), "null", ""));
        tb.setSjpc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sjpc")), "null", ""));
        tb.setStatus(cursor.getInt(cursor.getColumnIndex("f_status")));

        tb.setFwzl(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwzl")), "null", ""));
        tb.setGrxm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_grxm")), "null", ""));
        tb.setDwmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_dwmc")), "null", ""));
        tb.setJsztmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jsztmc")), "null", ""));
        tb.setGrsfzh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_idcard")), "null", ""));

        tb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_taskState")));
        tb.setTjState(cursor.getInt(cursor.getColumnIndex("f_tjState")));

        tb.setChangeshape(cursor.getInt(cursor.getColumnIndex("f_changeshape")));
        tb.setReset(cursor.getInt(cursor.getColumnIndex("f_reset")) != 0);
    }

    private String colorColumn = "f_color";

	/**
	 * Returns null for a null record. Column names do not follow getter names (f_tbid comes from
	 * getPrjid), so keep each pair together when renaming.
	 */
	private ContentValues toContentValues(TaskJflzFw fw){
		if (fw == null) return null;
		ContentValues cv = new ContentValues();
		cv.put("f_id", fw.getId());
		cv.put("f_tbid", fw.getPrjid());
		cv.put("f_fwbh", fw.getTbbh());
		cv.put("f_jslx", fw.getJslx());
		cv.put("f_fwyt", fw.getFwlb());
		cv.put("f_fwlx", fw.getFwxs());
		cv.put("f_tdly", fw.getTdqdfs());
		cv.put("f_jfyy", fw.getJfyy());
		cv.put("f_fwmj", fw.getFwmj());
		cv.put("f_kgsj", fw.getKgsj());
		cv.put("f_sfbccm", fw.getJszt_sfbccm());
		cv.put("f_grsf", fw.getJszt_zzmm());
		cv.put("f_jszt_xz", fw.getJszt_xz());
		cv.put("f_sffhyhyz", fw.getSffhyhyzzc());
		cv.put("f_fwsfcs", fw.getSfcz());
		cv.put("f_fwzdmj", fw.getQztdmj());
		cv.put("f_zygdmj", fw.getZygdmj());
		cv.put("f_ccbdqzjdmzmj", fw.getCgbdqfddzjdmj());
		cv.put("f_sffhcxgh", fw.getFhcxghqk());
		cv.put("f_sffhtdlyztghqk", fw.getFhtdlyztghqk());
		cv.put("f_sfzcxzcf", fw.getSfbxzcf());
		cv.put("f_sfsqfyqzzx", fw.getSfss());
		cv.put("f_bcsm", fw.getBcsm());
		cv.put("f_sffpxm", fw.getSffpxm());
		cv.put("f_requestid", fw.getRequestId());
		cv.put("f_createtime", fw.getCreatTime());
		cv.put("f_updatetime", fw.getUpdatetime());
		cv.put("f_submittime", fw.getSubmittime());
		cv.put("f_ismain", fw.ismain());
		cv.put("f_shape1", fw.getShape1());
		cv.put("f_lon", fw.getLon());
		cv.put("f_lat", fw.getLat());
		cv.put("f_shape_b", fw.getShapeB());
		cv.put("f_shape_g", fw.getShapeG());
		cv.put("f_sign", fw.getSign());
		cv.put("f_shape", fw.getShape());
		cv.put("f_dcrymc", fw.getDcrymc());
		cv.put("f_dcsj", fw.getDcsj());
		//无人机模块的状态
		cv.put("f_drone_state", fw.getDroneState());
		cv.put("f_drone_time", fw.getDroneTime());
		cv.put("f_task_to_task_from_type", fw.getTask2TaskfromType());
		cv.put("f_task_to_task_orgid", fw.getTask2Taskorgid());
		cv.put("f_needhc", fw.isNeedhc());
		cv.put("f_xmmc", fw.getXmmc());
		cv.put("f_bmmc", fw.getBmmc());
		cv.put("f_zyyjjbntmj", fw.getZyyjjbntmj());
		cv.put("f_yhdzyy", fw.getYhdzyy());
		cv.put("f_zygdlx", fw.getZygdlx());
		cv.put("f_ydsxqk", fw.getYdsxqk());
		cv.put("f_myhfhgydsxyy", fw.getMyhfhgydsxyy());
		cv.put("f_fysfsl", fw.getFysfsl());
		cv.put("f_sfsjbmymqyq", fw.getSfsjbmymqyq());
		cv.put("f_lyqk", fw.getLyqk());
		cv.put("f_ybcncpdscxg", fw.getYbcncpdscxg());
		cv.put("f_hsjg", fw.getHsjg());
		cv.put("f_sjbh", fw.getSjbh());
		cv.put("f_sjpc", fw.getSjpc());
		cv.put("f_status", fw.getStatus());
		cv.put("f_fwzl", fw.getFwzl());
		cv.put("f_grxm", fw.getGrxm());
		cv.put("f_dwmc", fw.getDwmc());
		cv.put("f_jsztmc", fw.getJsztmc());
		cv.put("f_idcard", fw.getGrsfzh());
		cv.put("f_taskState", fw.getTaskState());
		cv.put("f_tjState", fw.getTjState());
		cv.put("f_changeshape", fw.getChangeshape());
		return cv;
	}
	/**
	 * Reads from the passed-in database, which hides the static db field; the fixed table names in
	 * the queries below are what is read. Projects are saved before task rows are read, and a
	 * failed project save returns false without touching the task table. msg is cleared first and
	 * holds the error text whenever false is returned.
	 */
	private boolean importDczfTasks(SQLiteDatabase db, String tb_dczf_prj, String tb_dczf_tb, 
			List<String> prjIds, List<String> tbIds, List<String> tbRequestIds, List<String> bizids, List<Gallery> taskDczfTbs, StringBuffer msg){
		msg.setLength(0);
		if (db == null) {
			return false;
		}
		
		Cursor cursor = null;
		Cursor cursor1 = null;
		try {
			if (DbUtil.sqlTableIsExist(db, "tb_task_dczf_prj", msg)) {
				List<TaskDczfPrj> prjs = new ArrayList<>();
				// 查询
				cursor = db.rawQuery(String.format(Locale.getDefault(), "select * from %s", "tb_task_dczf_prj"), null);
				while(cursor.moveToNext()) {
					TaskDczfPrj prj = new TaskDczfPrj();
					String id = StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_id")), "null", "");
					prj.setId(id);
					prj.setBizId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
					prj.setXzqdm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqdm")), "null", ""));
					prj.setXzqmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqmc")), "null", ""));
					prj.setPrjName(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_name")), "null", ""));
					prj.setCode(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_code")), "null", ""));
					prj.setAddress(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_address")), "null", ""));
					prj.setDesc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_desc")), "null", ""));
					prj.setKgjs(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_kgsj")), "null", ""));
					prj.setKgdl(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_kgdl")), "null", ""));
					prj.setInnerresult(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_innerresult")), "null", ""));
					prj.setArea(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
					// The text time is parsed with dateFormat ("yyyy-MM-dd HH:mm:ss") before being
					// stored as a stamp.
					String createTime = cursor.getString(cursor.getColumnIndex("f_createtime"));
					String millTime = TimeUtil.dateToStamp(createTime, dateFormat);
					prj.setCreateTime(StringUtil.getStringIgnoreCase(millTime, "null", ""));
					prj.setUserid(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));
					prj.setSourceType(2);//外部导入项目
					// Optional columns are checked first because getColumnIndex returns -1 for a
					// missing column. Required columns are read without a check, so a source table
					// without one throws here and the import returns false.
					if (cursor.getColumnIndex("f_level") != -1) {//难度等级
						prj.setLevel(StringUtil.getInt(cursor.getString(cursor.getColumnIndex("f_level")), 0));
					}
					//项目划分批次
					if(cursor.getColumnIndex("f_batch") != -1) {
						prj.setBatch(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_batch")), "null", ""));
					}
					prjs.add(prj);
				}
				if(CollectionUtil.isNotEmpty(prjs)) {
					if (!saveDczfPrjs(prjs, false, msg)) {
						return false;
					}
				}
			}
			
			if (DbUtil.sqlTableIsExist(db, "tb_task_dczf", msg)) {
				// 查询
				List<TaskDczfTb> tbs = new ArrayList<>();
				cursor1 = db.rawQuery(String.format(Locale.getDefault(), "select * from %s", "tb_task_dczf"), null);
				while(cursor1.moveToNext()) {
					String id = StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_id")), "null", "");
					// Task rows with an empty id are skipped, while project rows are kept whatever
					// their id.
					if (TextUtils.isEmpty(id)) continue;
					TaskDczfTb tb = new TaskDczfTb();
					tb.setId(id);
					// Every imported task gets bizid "6", the same value collected into bizids
					// below.
					tb.setBizid("6");//导入
					tb.setPrjid(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_prjid")), "null", ""));
					tb.setMj(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_mj")), "null", ""));
					tb.setShape(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_shape")), "null", ""));
					String createTime = cursor1.getString(cursor1.getColumnIndex("f_createtime"));
					String millTime = TimeUtil.dateToStamp(createTime, dateFormat);
					tb.setCreatTime(StringUtil.getStringIgnoreCase(millTime, "null", ""));
					tb.setUserid(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_userid")), "null", ""));
					if (cursor1.getColumnIndex("f_requestid") != -1) {
						tb.setRequestId(StringUtil.getString(cursor1.getString(cursor1.getColumnIndex("f_requestid")), "null", ""));
					}
					if (cursor1.getColumnIndex("f_ms_zzq") != -1){
						tb.setOutDescBefore(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_ms_zzq")), "null", ""));
					}
					if(cursor1.getColumnIndex("f_time_zzq") != -1){
						tb.setOutDateBefore(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_time_zzq")), "null", ""));
					}
					if(cursor1.getColumnIndex("f_ms_zzh") != -1){
						tb.setOutDescAfter(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_ms_zzh")), "null", ""));
					}
					if(cursor1.getColumnIndex("f_time_zzh") != -1){
						tb.setOutDateAfter(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_time_zzh")), "null", ""));
					}
					//任务的几何对象
					if(cursor1.getColumnIndex("f_shape_g") != -1){
						tb.setShapeG(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_shape_g")), "null", ""));
					}
					//任务的几何对象
					if(cursor1.getColumnIndex("f_shape_b") != -1){
						tb.setShapeB(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_shape_b")), "null", ""));
					}
					tb.setTaskState(0);
					tb.setMyCreate(false);
					tb.setUploaded(false);
					tbs.add(tb);
				
					// tbIds and bizids are filled while reading, so they keep these entries even
					// if checkTbList then fails.
					if (tbIds != null) {
						tbIds.add(id);
					}
					// The contains check keeps "6" in bizids at most once, however many rows are
					// imported.
					if (bizids != null && !bizids.contains("6")) {
						bizids.add("6");
					}
				}
				if(CollectionUtil.isNotEmpty(tbs)) {
					if (!checkTbList(tbs, false, msg)) {
						return false;
					}
				}
				// Rows reach taskDczfTbs only after checkTbList succeeds, so a failed check leaves
				// the caller's list unchanged. The list must not be null when the task table
				// exists.
				taskDczfTbs.addAll(tbs);
			}
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			msg.append(e.getMessage());
			LogUtils2.writeCrashLog(context, "importDczfTask error: " + e.getMessage());
		} finally {
			// Both cursors are closed here, on success, on early return and on exception.
			if (cursor != null) {
				cursor.close();
			}
			if (cursor1 != null) {
				cursor1.close();
			}
		}
		return false;
	}
	
	/**
	 * Uses the static db field, not a parameter. A null gallery or db throws inside the try, so it
	 * returns false with msg filled.
	 */
	private boolean loadLastPicPath(Gallery gallery, StringBuffer msg) {
		msg.setLength(0);
		// Only media of type 1 or 2 in this gallery, newest f_time first; the loop keeps just the
		// first row.
		String sql =String.format("select f_localpath ,f_serverpath from %s where f_galleryid=? and (f_type =%s or f_type =%s )order by f_time desc ", "media", "1","2");
		Cursor cursor = null;
		try {
			//排序当前文件夹下的现场照
			cursor = db.rawQuery(sql, new String[]{String.valueOf(gallery.getId())});
			while(cursor.moveToNext()){
				//有本地路径，优先本地路径，没有再用服务端路径
				String lastLocalPicPath = cursor.getString(cursor.getColumnIndex("f_localpath"));
				String lastServerPicPath = cursor.getString(cursor.getColumnIndex("f_serverpath"));
				// The server path is used only when the local path is null or empty and the server
				// path is not; otherwise the local path is set, even when it is null or empty.
				if((lastLocalPicPath == null || lastLocalPicPath.equals("")) && (lastServerPicPath != null && !lastServerPicPath.equals(""))){
					gallery.setLastPicPath(lastServerPicPath);
				}else {
					gallery.setLastPicPath(lastLocalPicPath);
				}
				break;
			}
			// With no matching rows the gallery's last picture path is left as it was and true is
			// returned.
			cursor.close();
			return true;
		} catch (Exception e) {
			if(cursor != null){
				cursor.close();
			}
			msg.append("getLastPicPath error: ");
			msg.append(e.toString());
			LogUtils2.writeCrashLog(context, "getLastPicPath error: " + e.getMessage());
			return false;
		}
	}
 // 颜色值字段

    // 将图库基本信息写入basic表，已存在则更新
    private boolean importGalleryBasic(StringBuffer sb, Gallery gallery) {
        // sb is a shared buffer. It is cleared so that a logged message holds only this call's
        // error.
        sb.setLength(0);
        try {
            String strSql = "select f_id from basic where f_id = ?";
            // The id is matched as text. An existing row switches the statement to an update.
            Cursor cursor = db.rawQuery(strSql, new String[]{String.valueOf(gallery.getId())});
            String strGalleryName = "", sqlStr = "";
            Object[] bindArgs;

            if (!cursor.moveToNext()) {
                // Type 908 takes its name from tbbh and task type instead of the gallery name. The
                // update branch repeats this rule, so keep both in step.
                if (gallery.getGalleryType() == 908) {
                    strGalleryName = StringUtil.getString(gallery.getTbbh(), "") + "-" + StringUtil.getString(gallery.getTaskType(), "");
                } else {
                    strGalleryName = StringUtil.getString(gallery.getGalleryName(), "");
                }
                // The 22 columns here must stay in the same order as bindArgs below.
                sqlStr = "insert into basic(f_id, f_name, f_createtime, f_type, f_desc,"
                                        + " f_shape,f_cloudId,f_vipCloudId, f_webCloudId, f_iscollect,"
                                        + "f_GalleryName,f_isMyCreate,f_lon ,f_lat,f_gallery_type,f_fromId ,oriType,oriId,"
                                        + " f_tbbh, f_tbmj, f_requestid, f_mj)"
                                        + "values (?,?, ?, ?, ?, ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?, ?)  ";
                bindArgs = new Object[]{
                                String.valueOf(gallery.getId()), String.valueOf(gallery.getName()),
                                String.valueOf(gallery.getCreatTime()), String.valueOf(gallery.getType()),
                                String.valueOf(gallery.getDesc()), String.valueOf(gallery.getShape()),
                                StringUtil.getString(gallery.getCloudId(), ""),
                                StringUtil.getString(gallery.getVipCloudId(), ""),
                                StringUtil.getString(gallery.getWebCloudId(), ""),
                                gallery.isCollect() ? 1 : 0, strGalleryName,
                                gallery.isMyCreate() ? 1 : 0, gallery.getLon(),
                                gallery.getLat(), gallery.getGalleryType() + "",
                                StringUtil.getString(gallery.getFromId(), ""),
                                StringUtil.getString(gallery.getOriType(), ""),
                                StringUtil.getString(gallery.getOriId(), ""),
                                StringUtil.getString(gallery.getTbbh(), ""),
                                StringUtil.getString(gallery.getTbmj(), ""),
                                StringUtil.getString(gallery.getRequestId(), ""),
                                StringUtil.getString(gallery.getMj(), "")
                                };
            } else {
                if (gallery.getGalleryType() == 908) {
                    strGalleryName = StringUtil.getString(gallery.getTbbh(), "") + "-" + StringUtil.getString(gallery.getTaskType(), "");
                } else {
                    strGalleryName = StringUtil.getString(gallery.getGalleryName(), "");
                }

                // f_id is rewritten with the same id that the where clause matches, so the row key
                // does not change.
                sqlStr = "update basic set f_id = ?, f_name = ? , f_createtime = ?, f_type = ?, "
                                + "f_desc = ?, f_shape = ?,f_cloudId = ?,f_vipCloudId = ?, f_webCloudId = ?, "
                                + "f_iscollect = ?,f_GalleryName = ?,f_isMyCreate = ?,f_lon =? ,f_lat=?,"
                                + "f_gallery_type= ?,f_fromId= ? ,oriType= ?,oriId= ?, "
                                + "f_tbbh= ?, f_tbmj= ?, f_requestid= ?, f_mj= ?  where f_id= ? ";
                bindArgs = new Object[]{
                        String.valueOf(gallery.getId()), String.valueOf(gallery.getName()),
                        String.valueOf(gallery.getCreatTime()), String.valueOf(gallery.getType()),
                        String.valueOf(gallery.getDesc()), String.valueOf(gallery.getShape()),
                        StringUtil.getString(gallery.getCloudId(), ""),
                        StringUtil.getString(gallery.getVipCloudId(), ""),
                        StringUtil.getString(gallery.getWebCloudId(), ""),
                        gallery.isCollect() ? 1 : 0, strGalleryName,
                        gallery.isMyCreate() ? 1 : 0, gallery.getLon(),
                        gallery.getLat(), gallery.getGalleryType() + "",
                        StringUtil.getString(gallery.getFromId(), ""),
                        StringUtil.getString(gallery.getOriType(), ""),
                        StringUtil.getString(gallery.getOriId(), ""),
                        StringUtil.getString(gallery.getTbbh(), ""),
                        StringUtil.getString(gallery.getTbmj(), ""),
                        StringUtil.getString(gallery.getRequestId(), ""),
                        StringUtil.getString(gallery.getMj(), ""),
                        String.valueOf(gallery.getId())};
            }

            // One statement serves both branches, so bindArgs must match its placeholders one for
            // one: 22 for the insert, and 23 for the update because the id is bound a second time
            // for the where clause.
            db.execSQL(sqlStr, bindArgs);
        } catch (Exception ex) {
            sb.append("importGalleryBasicToUptmpDb error: ");
            sb.append(ex.getMessage());
            LogUtils2.writeCrashLog(context, sb.toString());
            return false;
        }

        return true;
    }

    // 将媒体信息写入media表，已存在则更新
    private boolean importGalleryMedia(StringBuffer sb, Media media) {
        sb.setLength(0);
        Cursor cursor = null;
        try {
            String strSql = "select f_id from media where f_id = ?";
            cursor = db.rawQuery(strSql, new String[]{String.valueOf(media.getId())});
            String sqlStr = "";
            Object[] bindArgs;

            if (!cursor.moveToNext()) {
                // 15 columns and 15 placeholders. The order must follow bindArgs.
                sqlStr = "insert into media(f_id, f_galleryid, f_type, f_time, "
                                        + " f_lon, f_lat, f_azimuth, f_pitch, f_shape, f_videorecord,"
                                        + "f_serverpath, f_mediatimelength, f_mediasize, f_mark, f_type_type)"
                                        + "values (?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"
                                        + "?, ?, ?, ?) ";
                bindArgs = new Object[]{
                                String.valueOf(media.getId()),
                                String.valueOf(media.getGalleryOrDailyTaskId()), media.getType(),
                                String.valueOf(media.getTime()), media.getLon(), media.getLat(),
                                String.valueOf(media.getAzimuth()), String.valueOf(media.getPitch()),
                                String.valueOf(media.getShape()), String.valueOf(media.getVideorecord()),
                                String.valueOf(media.getServerpath()), media.getTimeLength(),
                                media.getMediaSize(), media.isMark() ? 1 : 0,
                                media.getTypeType()};
            } else {

                // 14 set values plus the id for the where clause make 15 arguments. The id must
                // stay last.
                sqlStr = "update media set f_galleryid = ?, f_type = ?, f_time = ?, "
                                        + "f_lon = ?, f_lat = ?, f_azimuth = ?, f_pitch = ?, f_shape = ?, f_videorecord = ?,"
                                        + "f_serverpath = ?,f_mediatimelength = ?, f_mediasize = ?, f_mark = ?, f_type_type = ? "
                                        + "where f_id = ?";
                bindArgs = new Object[]{
                                String.valueOf(media.getGalleryOrDailyTaskId()),
                                media.getType(), String.valueOf(media.getTime()), media.getLon(),
                                media.getLat(), String.valueOf(media.getAzimuth()),
                                String.valueOf(media.getPitch()), String.valueOf(media.getShape()),
                                String.valueOf(media.getVideorecord()), String.valueOf(media.getServerpath()),
                                media.getTimeLength(), media.getMediaSize(),
                                media.isMark() ? 1 : 0, media.getTypeType(),
                                String.valueOf(media.getId())};
            }

            db.execSQL(sqlStr, bindArgs);
        } catch (Exception ex) {
            sb.append("importGalleryMediaToUptmpDb error: ");
            sb.append(ex.getMessage());
            LogUtils2.writeCrashLog(context, sb.toString());
            return false;
        } finally {
            // The cursor is closed even when the query or the write throws.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return true;
    }

    // 导入全部图库及其媒体数据
    private boolean importAllGalleries(StringBuffer sb) {
        List<Gallery> galleries = new ArrayList<Gallery>();

        // On failure only the instance field database is closed. The static db used by the import
        // helpers stays open.
        if (!getGalleryList(galleries, sb)) {
            if (null != this.database) {
                this.database.close();
                this.database = null;
            }
            return false;
        }

        for (Gallery gallery : galleries) {
            List<Media> medias = new ArrayList<Media>();

            if (!TaskDao.getInstance(this.context).getMediaListByGalleryIdFromDb(gallery.getId(), medias, sb)) {
                return false;
            }

            // The result of each media import is not checked. A failed row is only logged, and the
            // loop goes on to the next media and then the gallery itself.
            for (int i = 0; i < medias.size(); ++i) {
                importGalleryMedia(sb, medias.get(i));
            }

            // The first media in list order supplies the last picture path. With no media, the
            // gallery keeps whatever path it already had.
            if (medias.size() >= 1) {
                gallery.setLastPicPath(medias.get(0).getServerpath());
            }

            // The gallery is written after its media so that the last picture path set above is
            // stored with it.
            importGalleryBasic(sb, gallery);
        }

        // Only the instance database is closed here. The static db stays open for later calls.
        if (null != this.database) {
            this.database.close();
            this.database = null;
        }

        return true;
    }

    // 分页读取房屋数据并保存，返回本页保存的条数，失败或内存过低时返回-1
    private int loadTaskPage(SQLiteDatabase db, int pageIndex, int pageSize,
                             TaskJflzFw fw, StringBuffer errorMsg) {
        // errorMsg is cleared so that it holds only this page's message.
        errorMsg.setLength(0);
        // Memory state is read only once, before the query. The lowMemory check inside the loop
        // therefore sees this snapshot and never a refreshed value.
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        Cursor cursor = null;
        int ret = 0;
        try {
            String sql;

            // Pages are zero-based. With pageIndex 2 and pageSize 100 this reads Limit 100 Offset
            // 200, which is rows 201 to 300.
            sql = String.format(Locale.getDefault(),
                    "select * from %s Limit %d Offset %d",
                    "tb_app_task_lzgd_zd", pageSize, pageIndex * pageSize);

            cursor = db.rawQuery(sql, null);
            // A row with an empty id, or one reading "null", is skipped and not counted. A page
            // can therefore return fewer than pageSize even when more rows follow.
            while (cursor.moveToNext()) {
                String id = StringUtil
                        .getStringIgnoreCase(
                                cursor.getString(cursor.getColumnIndex("f_id")),
                                "null", "");
                if (!TextUtils.isEmpty(id)) {
                    // The same fw object is refilled for every row and handed to saveLzgdTb each
                    // time. Any field not set for a row keeps the value from the previous row.
                    fw.setId(id);
                    // Every row read here is saved with bizid "7".
                    fw.setBizid("7");
                    fw.setPrjid(StringUtil
                            .getStringIgnoreCase(cursor.getString(cursor
                                    .getColumnIndex("f_tbid")), "null", ""));
                    fw.setTbbh(StringUtil
                            .getStringIgnoreCase(cursor.getString(cursor
                                    .getColumnIndex("f_fwbh")), "null", ""));
                    fw.setFwmj(cursor.getDouble(cursor.getColumnIndex("f_fwmj")));
                    fw.setSign(StringUtil
                            .getStringIgnoreCase(cursor.getString(cursor
                                    .getColumnIndex("f_sign")), "null", ""));
                    fw.setJslx(cursor.getInt(cursor.getColumnIndex("f_jslx")));
                    // f_fwlx is read as an int and then turned into text. A NULL column becomes
                    // "0", never an empty string.
                    fw.setFwxs(StringUtil
                            .getStringIgnoreCase(
                                    String.valueOf(cursor.getInt(cursor
                                            .getColumnIndex("f_fwlx"))),
                                    "null", ""));
                    fw.setTdqdfs(StringUtil
                            .getStringIgnoreCase(cursor.getString(cursor
                                    .getColumnIndex("f_tdly")), "null", ""));
                    fw.setJfyy(StringUtil
                            .getStringIgnoreCase(cursor.getString(cursor
                                    .getColumnIndex("f_jfyy")), "null", ""));
                    fw.setKgsj(StringUtil
                            .getStringIgnoreCase(cursor.getString(cursor
                                    .getColumnIndex("f_kgsj")), "null", ""));
                    // f_fwyt is optional. When the table lacks it, fwlb is left untouched, so it
                    // can keep the previous row's value.
                    int column = cursor.getColumnIndex("f_fwyt");
                    if (column != -1) {
                        fw.setFwlb(StringUtil
                                .getStringIgnoreCase(cursor.getString(cursor
                                        .getColumnIndex("f_fwyt")), "null", ""));
                    }
                    fw.setJszt_sfbccm(cursor.getInt(cursor
                            .getColumnIndex("f_sfbccm")));

                    fw.setJszt_zzmm(StringUtil
                            .getStringIgnoreCase(cursor.getString(cursor
                                    .getColumnIndex("f_grsf")), "null", ""));
                    fw.setJszt_xz(StringUtil
                            .getStringIgnoreCase(cursor.getString(cursor
                                    .getColumnIndex("f_jszt_xz")), "null", ""));
                    fw.setSffhyhyzzc(StringUtil
                            .getStringIgnoreCase(cursor.getString(cursor
                                    .getColumnIndex("f_sffhyhyz")), "null", ""));
                    fw.setSfcz(StringUtil
                            .getStringIgnoreCase(cursor.getString(cursor
                                    .getColumnIndex("f_fwsfcs")), "null", ""));
                    fw.setQztdmj(cursor.getDouble(cursor
                            .getColumnIndex("f_fwzdmj")));
                    fw.setZygdmj(cursor.getDouble(cursor
                            .getColumnIndex("f_zygdmj")));
                    fw.setCgbdqfddzjdmj(cursor.getDouble(cursor
                            .getColumnIndex("f_ccbdqzjdmzmj")));
                    fw.setFhcxghqk(StringUtil
                            .getStringIgnoreCase(cursor.getString(cursor
                                    .getColumnIndex("f_sffhcxgh")), "null", ""));
                    fw.setFhtdlyztghqk(StringUtil
                            .getStringIgnoreCase(cursor.getString(cursor
                                    .getColumnIndex("f_sffhtdlyztghqk")), "null", ""));
                    fw.setSfbxzcf(cursor.getInt(cursor
                            .getColumnIndex("f_sfzcxzcf")));
                    fw.setSfss(cursor.getInt(cursor
                            .getColumnIndex("f_sfsqfyqzzx")));

                    fw.setBcsm(StringUtil
                            .getStringIgnoreCase(cursor.getString(cursor
                                    .getColumnIndex("f_bcsm")), "null", ""));
                    fw.setSffpxm(cursor.getInt(cursor
                            .getColumnIndex("f_sffpxm")));
                    fw.setDcrymc(StringUtil
                            .getStringIgnoreCase(cursor.getString(cursor
                                    .getColumnIndex("f_dcrymc")), "null", ""));
                    fw.setDcsj(StringUtil.getStringIgnoreCase(cursor.getString(cursor
                            .getColumnIndex("f_dcsj")), "null", ""));
                    fw.setCreatTime(StringUtil.getStringIgnoreCase(cursor.getString(cursor
                            .getColumnIndex("f_createtime")), "null", ""));
                    fw.setUpdatetime(StringUtil.getStringIgnoreCase(cursor.getString(cursor
                            .getColumnIndex("f_updatetime")), "null", ""));
                    fw.setSubmittime(StringUtil.getStringIgnoreCase(cursor.getString(cursor
                            .getColumnIndex("f_submittime")), "null", ""));
                    fw.setRequestId(StringUtil.getStringIgnoreCase(cursor.getString(cursor
                            .getColumnIndex("f_requestid")), "null", ""));
                    // ismain is true only when the column holds exactly 1. NULL reads as 0 and
                    // gives false.
                    fw.setIsmain(cursor.getInt(cursor
                            .getColumnIndex("f_ismain")) == 1);

                    // f_shape1 is optional in the same way as f_fwyt. When it is absent, shape1
                    // carries over from the last row.
                    column = cursor.getColumnIndex("f_shape1");
                    if (column != -1) {
                        fw.setShape1(StringUtil.getStringIgnoreCase(cursor.getString(cursor
                                .getColumnIndex("f_shape1")), "null", ""));
                    }
                    fw.setShape(StringUtil.getStringIgnoreCase(cursor.getString(cursor
                            .getColumnIndex("f_shape")), "null", ""));
                    fw.setShapeG(StringUtil.getStringIgnoreCase(cursor.getString(cursor
                            .getColumnIndex("f_shape_g")), "null", ""));
                    fw.setLon(cursor.getDouble(cursor.getColumnIndex("f_lon")));
                    fw.setLat(cursor.getDouble(cursor.getColumnIndex("f_lat")));
                    // f_needhc is optional. When it is absent, needhc is not reset for this row.
                    column = cursor.getColumnIndex("f_needhc");
                    if (column != -1) {

                        fw.setNeedhc(cursor.getInt(cursor
                                .getColumnIndex("f_needhc")) == 1);
                    }
                    fw.setXmmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor
                            .getColumnIndex("f_xmmc")), "null", ""));
                    fw.setBmmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor
                            .getColumnIndex("f_bmmc")), "null", ""));
                    fw.setZyyjjbntmj(cursor.getDouble(cursor
                            .getColumnIndex("f_zyyjjbntmj")));
                    fw.setYhdzyy(cursor.getInt(cursor.getColumnIndex("f_yhdzyy")));
                    fw.setZygdlx(cursor.getInt(cursor.getColumnIndex("f_zygdlx")));
                    fw.setYdsxqk(cursor.getInt(cursor.getColumnIndex("f_ydsxqk")));
                    fw.setMyhfhgydsxyy(cursor.getInt(cursor.getColumnIndex("f_myhfhgydsxyy")));
                    fw.setFysfsl(cursor.getInt(cursor.getColumnIndex("f_fysfsl")));
                    fw.setSfsjbmymqyq(cursor.getInt(cursor.getColumnIndex("f_sfsjbmymqyq")));
                    fw.setLyqk(StringUtil.getStringIgnoreCase(cursor.getString(cursor
                            .getColumnIndex("f_lyqk")), "null", ""));
                    fw.setYbcncpdscxg(cursor.getInt(cursor.getColumnIndex("f_ybcncpdscxg")));
                    fw.setHsjg(StringUtil.getStringIgnoreCase(cursor.getString(cursor
                            .getColumnIndex("f_hsjg")), "null", ""));
                    fw.setSjbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor
                            .getColumnIndex("f_sjbh")), "null", ""));
                    fw.setSjpc(StringUtil.getStringIgnoreCase(cursor.getString(cursor
                            .getColumnIndex("f_sjpc")), "null", ""));
                    fw.setStatus(cursor.getInt(cursor.getColumnIndex("f_status")));

                    fw.setFwzl(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwzl")
                    ), "null", ""));
                    fw.setGrxm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_grxm")
                    ), "null", ""));
                    fw.setDwmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_dwmc")
                    ), "null", ""));
                    fw.setJsztmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jsztmc")
                    ), "null", ""));
                    // f_idcard is optional. When it is absent, grsfzh keeps whatever the reused
                    // object already held.
                    column = cursor.getColumnIndex("f_idcard");
                    if (column != -1) {
                        fw.setGrsfzh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_idcard")
                        ), "null", ""));
                    }
                    // changeshape is set to 1 for every row loaded this way.
                    fw.setChangeshape(1);

                    // A failed save stops the page at once. The count of rows already saved is
                    // replaced by -1.
                    if (!saveLzgdTb(fw, true, errorMsg)) {
                        ret = -1;
                        break;
                    }
                    // The count is raised before the memory check, but a low-memory stop still
                    // returns -1. In that case the current row has already been saved.
                    ++ret;

                    // The stop happens after the current row has been saved.
                    if (info.lowMemory) {
                        errorMsg.append("内存过低，停止加载数据");
                        ret = -1;
                        break;
                    }

                }

            }
        } catch (Exception ex) {
            // Any exception gives -1. This includes a required column missing from the table,
            // where getColumnIndex gives -1.
            errorMsg.append(ex.getMessage());
            ret = -1;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // Returns the number of rows saved on this page, or -1. A result of 0 means no usable rows
        // were read.
        return ret;
    }

    private boolean resetGalleryTypeDefault() {
        try {
            // 将gallery_type设置为默认值
            db.execSQL("update basic set f_gallery_type = '909'");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils2.writeCrashLog(context, "updataGralleryTypeDefaultValus error: " + e.getMessage());
            return false;
        }
    }

    /**
     * Copies one page of project rows into the caller's entity and saves each row. Returns the
     * number saved, or -1 on the first failed save or exception, with the reason in errMsg. Rows
     * saved before a failure stay saved.
     */
    private int importLzgdProjects(SQLiteDatabase srcDb, int pageIndex, int pagesize, TaskJflzPrj entity, StringBuffer errMsg) {
        // Cleared first so errMsg only ever describes this call.
        errMsg.setLength(0);
        Cursor cursor = null;
        try {
            String prjTbName = "tb_app_task_lzgd_prj";
            int totalCount = 0;
            // The offset counts rows, not pages: pageIndex 2 with pagesize 100 gives Offset 200,
            // so rows 201 to 300 are read. An empty page returns 0.
            String querySql = String.format(Locale.getDefault(),
                    "select * from %s Limit %d Offset %d",
                    prjTbName, pagesize, pageIndex * pagesize);
            cursor = srcDb.rawQuery(querySql, null);
            // The same entity is filled and saved for every row. A field set only when its column
            // exists keeps the value from the previous row when that column is missing.
            while (cursor.moveToNext()) {
                entity.setId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                entity.setBizId("7");//图斑bizId
                entity.setTbbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbbh")), "null", ""));
                entity.setXzqdm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqdm")), "null", ""));
                // 区名为空或无该字段时，按区划代码查询区名
                if (cursor.getColumnIndex("f_xzqmc") != -1) {
                    entity.setXzqmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqmc")), "null", ""));
                    // The region lookup runs only when the name is blank and a code exists. Lookup
                    // errors are dropped, so the name can stay empty.
                    if (TextUtils.isEmpty(entity.getXzqmc()) && !TextUtils.isEmpty(entity.getXzqdm()))
                    {
                        StringBuffer error = new StringBuffer();
                        entity.setXzqmc(RegionDb.getInstance(context).getRegionNameOrEmpty(entity.getXzqdm(), error));
                    }
                } else {
                    // Without the name column, the lookup runs even when the code is empty.
                    entity.setXzqmc(RegionDb.getInstance(context).getRegionNameOrEmpty(entity.getXzqdm(), new StringBuffer()));
                }

                entity.setFwzl(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwzl")), "null", ""));
                entity.setXzqdmsys(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqdmsys")), "null", ""));
                if (cursor.getColumnIndex("f_zu") != -1) {
                    entity.setZu(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_zu")), "null", ""));
                }
                if (cursor.getColumnIndex("f_mph") != -1) {
                    entity.setMph(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_mph")), "null", ""));
                }
                // The area is read as a number and stored as its text form, so 12.5 becomes
                // "12.5".
                entity.setArea(StringUtil.getStringIgnoreCase(String.valueOf(cursor.getDouble(cursor.getColumnIndex("f_tbmj"))), "null", ""));
                entity.setSffz(cursor.getInt(cursor.getColumnIndex("f_sffz")));
                if (cursor.getColumnIndex("f_sjpc") != -1) {
                    entity.setSjpc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sjpc")), "null", ""));
                }
                if (cursor.getColumnIndex("f_sjbh") != -1) {
                    entity.setSjbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sjbh")), "null", ""));
                }
                entity.setState(0);
                entity.setTjState(0);
                entity.setIsmycreate(false);
                entity.setCreateTime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                entity.setUpdatetime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_updatetime")), "null", ""));
                entity.setShape(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                entity.setRequestid(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                if (cursor.getColumnIndex("f_type") != -1) {
                    entity.setType(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_type")), "null", ""));
                }

                if (cursor.getColumnIndex("f_mpjg") != -1) {
                    entity.setMpjg(cursor.getInt(cursor.getColumnIndex("f_mpjg")));
                }

                if (cursor.getColumnIndex("f_bzqczzfwyy") != -1) {
                    entity.setResult(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_bzqczzfwyy")), "null", ""));
                }

                if (cursor.getColumnIndex("f_shape_g") != -1) {
                    entity.setShapeG(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape_g")), "null", ""));
                }

                entity.setChangeshape(1);

                // A save failure stops the page at once rather than skipping that row.
                if (saveJflzPrj(entity, false, errMsg)) {
                    totalCount++;
                } else {
                    return -1;
                }
            }
            return totalCount;
        } catch (Exception ex) {
            errMsg.append(ex.getMessage());
        } finally {
            // The finally block also runs on the early -1 return inside the loop, so the cursor is
            // closed on every path.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return -1;
    }

    //region 升级检测更新影像分享字段
    private boolean updateGalleryShareType() {
        try {
            // Rows with a NULL id, an empty id, or the literal text 'null' are left unchanged.
            String sql = "update basic set f_gallery_type = '907' where f_fromId is NOT NULL and f_fromId != '' and f_fromId != 'null'";
            db.execSQL(sql);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils2.writeCrashLog(context, "updataShareGralleryType error: " + e.getMessage());
            return false;
        }
    }
    //endregion

    //region 从老版的信访举报库中迁移数据
    private boolean importComplaintTasks(SQLiteDatabase srcDb,
                                         String uid, String userid,
                                         List<String> prjIds, List<String> taskIds,
                                         List<String> requestIds, List<String> bizids,
                                         List<Gallery> galleryList,
                                         StringBuffer errMsg) {
        // Cleared first. A null source then returns false with errMsg still empty.
        errMsg.setLength(0);

        if (null == srcDb)
            return false;

        Cursor xfjbCursor = null;
        Cursor xfjbPrjCursor = null;

        String complaintPrjTbName = "tb_task_complaint_prj";
        String complaintTbName = "tb_task_complaint";

        try {
            //信访举报项目表数据导入
            if (DbUtil.sqlTableIsExist(srcDb, complaintPrjTbName, errMsg)) {
                List<TaskXfjbPrj> srcPrjList = new ArrayList<>();

                String complaintPrjSql = String.format(Locale.getDefault(), "select * from %s", complaintPrjTbName);

                xfjbPrjCursor = srcDb.rawQuery(complaintPrjSql, null);

                while (xfjbPrjCursor.moveToNext()) {
                    TaskXfjbPrj prj = new TaskXfjbPrj();

                    prj.setId(StringUtil.getStringIgnoreCase(xfjbPrjCursor.getString(xfjbPrjCursor.getColumnIndex("f_id")), "null", ""));
                    if (xfjbPrjCursor.getColumnIndex("f_name") != -1) {
                        prj.setPrjName(StringUtil.getStringIgnoreCase(xfjbPrjCursor.getString(xfjbPrjCursor.getColumnIndex("f_name")), "null", ""));
                    }
                    prj.setCode(StringUtil.getStringIgnoreCase(xfjbPrjCursor.getString(xfjbPrjCursor.getColumnIndex("f_code")), "null", ""));
                    prj.setXzqdm(StringUtil.getStringIgnoreCase(xfjbPrjCursor.getString(xfjbPrjCursor.getColumnIndex("f_xzqdm")), "null", ""));
                    prj.setAddress(StringUtil.getStringIgnoreCase(xfjbPrjCursor.getString(xfjbPrjCursor.getColumnIndex("f_address")), "null", ""));
                    prj.setSource(xfjbPrjCursor.getInt(xfjbPrjCursor.getColumnIndex("f_source")));
                    prj.setDesc(StringUtil.getStringIgnoreCase(xfjbPrjCursor.getString(xfjbPrjCursor.getColumnIndex("f_desc")), "null", ""));
                    prj.setArea(StringUtil.getStringIgnoreCase(xfjbPrjCursor.getString(xfjbPrjCursor.getColumnIndex("f_mj")), "null", ""));
                    prj.setBizId(StringUtil.getStringIgnoreCase(xfjbPrjCursor.getString(xfjbPrjCursor.getColumnIndex("f_bizid")), "null", ""));

                    // Source times are text in the dateFormat pattern and are stored as stamps
                    // converted by TimeUtil.
                    prj.setCreateTime(StringUtil.getStringIgnoreCase(TimeUtil.dateToStamp(xfjbPrjCursor.getString(xfjbPrjCursor.getColumnIndex("f_createtime")), dateFormat), "null", ""));
                    prj.setUserid(StringUtil.getStringIgnoreCase(xfjbPrjCursor.getString(xfjbPrjCursor.getColumnIndex("f_userid")), "null", ""));

                    srcPrjList.add(prj);
                }

                if (CollectionUtil.isNotEmpty(srcPrjList)) {
                    if (!insertXfjbPrjList(srcPrjList, errMsg))
                        return false;
                }
            }

            //信访举报任务数据导入

            if (DbUtil.sqlTableIsExist(srcDb, complaintTbName, errMsg)) {
                List<TaskXfjbTb> srcTaskList = new ArrayList<>();
                String xfjbSql = String.format(Locale.getDefault(), "select * from %s", complaintTbName);
                xfjbCursor = srcDb.rawQuery(xfjbSql, null);

                String strId = "";

                while (xfjbCursor.moveToNext()) {
                    strId = StringUtil.getString(xfjbCursor.getString(xfjbCursor.getColumnIndex("f_id")), "null", "");
                    // Rows with an empty id are skipped and are not added to taskIds.
                    if (TextUtils.isEmpty(strId))
                        continue;
                    TaskXfjbTb tb = new TaskXfjbTb();

                    tb.setId(strId);/*本地数据判断*/
                    tb.setBizid("5");/*本地数据判断*/

                    tb.setPrjid(StringUtil.getString(xfjbCursor.getString(xfjbCursor.getColumnIndex("f_prjid")), "null", ""));

                    tb.setShape(StringUtil.getString(xfjbCursor.getString(xfjbCursor.getColumnIndex("f_shape")), "null", ""));
                    tb.setMj(StringUtil.getString(xfjbCursor.getString(xfjbCursor.getColumnIndex("f_mj")), "null", ""));
                    tb.setJudgeResultImage(StringUtil.getString(xfjbCursor.getString(xfjbCursor.getColumnIndex("f_jugeresult_image")), "null", ""));
                    tb.setJudgeResultInside(StringUtil.getString(xfjbCursor.getString(xfjbCursor.getColumnIndex("f_jugeresult_inside")), "null", ""));
                    tb.setJudgeResultOutside(StringUtil.getString(xfjbCursor.getString(xfjbCursor.getColumnIndex("f_jugeresult_outside")), "null", ""));
                    tb.setJudgeDescInside(StringUtil.getString(xfjbCursor.getString(xfjbCursor.getColumnIndex("f_jugedesc_inside")), "null", ""));
                    tb.setJudgeDescOutside(StringUtil.getString(xfjbCursor.getString(xfjbCursor.getColumnIndex("f_jugedesc_outside")), "null", ""));
                    tb.setBuildtime(StringUtil.getString(xfjbCursor.getString(xfjbCursor.getColumnIndex("f_buildtime")), "null", ""));

                    tb.setAssigntime(StringUtil.getStringIgnoreCase(TimeUtil.dateToStamp(xfjbCursor.getString(xfjbCursor.getColumnIndex("f_assigntime")), dateFormat), "null", ""));
                    tb.setCreatTime(StringUtil.getStringIgnoreCase(TimeUtil.dateToStamp(xfjbCursor.getString(xfjbCursor.getColumnIndex("f_createtime")), dateFormat), "null", ""));
                    tb.setUserid(StringUtil.getString(xfjbCursor.getString(xfjbCursor.getColumnIndex("f_userid")), "null", ""));

                    if (xfjbCursor.getColumnIndex("f_requestid") != -1) {
                        tb.setRequestId(StringUtil.getString(xfjbCursor.getString(xfjbCursor.getColumnIndex("f_requestid")), "null", ""));
                    }

                    tb.setTaskState(0);/*本地数据判断*/
                    tb.setMyCreate(false);/*本地数据判断*/
                    tb.setUploaded(false);
                    srcTaskList.add(tb);

                    // Ids are collected before saveTaskList runs, so taskIds keeps them even if
                    // the save then fails.
                    if (taskIds != null)
                        taskIds.add(strId);

                    // "5" is added at most once, however many rows are read.
                    if (bizids != null && !bizids.contains("5"))
                        bizids.add("5");
                }

                if (CollectionUtil.isNotEmpty(srcTaskList)) {
                    if (!saveTaskList(srcTaskList, errMsg))
                        return false;

                    // galleryList must be non-null once any task exists. Otherwise the exception
                    // makes the method return false after the tasks are already saved.
                    galleryList.addAll(srcTaskList);
                }
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            errMsg.append(ex.getMessage());
            LogUtils2.writeCrashLog(context, "importXfjbTask error: " + ex.getMessage());
        } finally {
            // The project cursor stays open while the task query runs and is closed only here, on
            // every exit path.
            if (null != xfjbPrjCursor) {
                xfjbPrjCursor.close();
            }

            if (null != xfjbCursor) {
                xfjbCursor.close();
            }
        }

        return false;
    }

    private String flagField = "f_xsxg";


    /**
     * Copies rows of tb_app_task and tb_app_task_prj from torecode into this database. Either
     * table may be absent; with both absent it returns true and nothing is added. Saved galleries
     * go to saveTasks. Their f_id and non-empty prjid are appended to importids and importprjs
     * when those are non-null. buffer is cleared first and holds the error text after a false
     * return.
     */
    private boolean importYbrwTask(SQLiteDatabase torecode, String oriType, String ypid, List<String> notimport,
                                   List<String> importids
            , List<String> importprjs, List<String> importflags, List<Gallery> saveTasks, StringBuffer buffer) {
        buffer.setLength(0);
        if (torecode == null) {
            return false;
        }

        Cursor cursor = null;
        Cursor cursor_prj = null;

        try {
            if (DbUtil.sqlTableIsExist(torecode, "tb_app_task", buffer)) {
                String sql = String.format(Locale.getDefault(), "select * from %s",
                        "tb_app_task");
                cursor = torecode.rawQuery(sql, null);

                while (cursor.moveToNext()) {
                    String record = cursor.getString(cursor.getColumnIndex("f_id"));
                    // Rows whose f_id is listed in notimport are skipped entirely and appear in
                    // none of the output lists.
                    if (notimport != null) {
                        if (notimport.contains(record)) {
                            continue;
                        }
                    }

                    //显示编号
                    String tbbh = cursor.getString(cursor.getColumnIndex(
                            "f_tbbh"));

                    tbbh = StringUtil.getString(tbbh, "null", "");

                    double tbmj = cursor.getDouble(cursor.getColumnIndex(
                            "f_tbmj"));

                    String xzqdm = cursor.getString(cursor.getColumnIndex(
                            "f_xzqdm"));
                    xzqdm = StringUtil.getString(xzqdm, "null", "");

                    String xzqmc = cursor.getString(cursor.getColumnIndex("f_xzqmc"));
                    xzqmc = StringUtil.getString(xzqmc, "null", "");

                    String oldbiz = "";
                    // Optional columns are read only when getColumnIndex finds them, so source
                    // files without them import with empty values. Columns read without this
                    // check, such as f_tbbh, must exist. A missing one ends the import through the
                    // catch.
                    if (cursor.getColumnIndex("f_tasktype") != -1) {
                        oldbiz = cursor.getString(cursor.getColumnIndex("f_tasktype"));
                        oldbiz = StringUtil.getString(oldbiz, "null", "");
                    }

                    String create_time = cursor.getString(cursor
                            .getColumnIndex("f_createtime"));
                    // Dates are parsed with the pattern yyyy-MM-dd HH:mm:ss before being stored as
                    // timestamps.
                    create_time = StringUtil.getString(TimeUtil.dateToStamp(create_time, dateFormat), "null", "");

                    String assign_time = cursor.getString(cursor
                            .getColumnIndex("f_assigntime"));
                    assign_time = StringUtil.getString(TimeUtil.dateToStamp(assign_time, dateFormat), "null", "");

                    String state = cursor.getString(cursor
                            .getColumnIndex("f_state"));
                    state = StringUtil.getString(state, "null", "");

                    String shape = cursor.getString(cursor
                            .getColumnIndex("f_shape"));
                    shape = StringUtil.getString(shape, "null", "");

                    String galleryName = cursor.getString(cursor
                            .getColumnIndex("f_name"));
                    galleryName = StringUtil.getString(galleryName, "null", "");

                    String tblx = cursor.getString(cursor
                            .getColumnIndex("f_tblx"));
                    tblx = StringUtil.getString(tblx, "null", "");
                    String bizid = "";
                    if (cursor.getColumnIndex("f_bizid") != -1) {
                        bizid = cursor.getString(cursor.getColumnIndex("f_bizid"));
                        bizid = StringUtil.getString(bizid, "null", "");
                    }
                    String prjid = "";
                    if (cursor.getColumnIndex("f_prjid") != -1) {
                        prjid = cursor.getString(cursor.getColumnIndex("f_prjid"));
                        prjid = StringUtil.getString(prjid, "null", "");
                        // A task with a project id but no biz id is treated as biz "1".
                        if (TextUtils.isEmpty(bizid) && !TextUtils.isEmpty(prjid)) {
                            bizid = "1";
                        }
                    }
                    // Only when neither id is present is the project looked up by the f_tasktype
                    // name. If that lookup yields an id, the task gets biz "1" and that project.
                    if (TextUtils.isEmpty(bizid) && TextUtils.isEmpty(prjid) && !TextUtils.isEmpty(oldbiz)) {
                        TaskPrj temp = new TaskPrj();
                        if (loadPrjByOldName(oldbiz, temp, buffer)) {
                            if (!TextUtils.isEmpty(temp.getId())) {
                                bizid = "1";
                                prjid = temp.getId();
                            }
                        }
                    }
                    Gallery gallery = new Gallery();
                    gallery.setGalleryType(908);
                    gallery.setId(record);
                    gallery.setGalleryName(galleryName);
                    gallery.setName(xzqmc);
                    gallery.setTbbh(tbbh);
                    // Stored as text. A NULL f_tbmj reads as 0.0 and becomes "0.0".
                    gallery.setMj(tbmj + "");
                    gallery.setXzqdm(xzqdm);
                    gallery.setXzqmc(xzqmc);
                    gallery.setTaskType(oldbiz);
                    gallery.setCreatTime(create_time);
                    gallery.setAssigntime(assign_time);

                    //State
                    if (state == null || state.equals("")) {
                        gallery.setStatu(0);
                    } else {
                        // A non-numeric f_state throws here. The catch below then turns it into a
                        // false return for the whole import.
                        gallery.setStatu(Integer.valueOf(state));
                    }
                    gallery.setShape(shape);
                    GeoPoint pt = MapUtil.getCenterPoint(gallery);
                    if (pt != null) {
                        // E6 coordinates are integer microdegrees, for example 116397000 becomes
                        // 116.397. Without a shape center, lon and lat stay unset.
                        gallery.setLon(pt.getLongitudeE6() * 1.0 / 1e6);
                        gallery.setLat(pt.getLatitudeE6() * 1.0 / 1e6);
                    }
                    gallery.setTaskName(galleryName);
                    gallery.setTblx(tblx);
                    gallery.setOriType(oriType);
                    gallery.setOriId(ypid);
                    gallery.setBizid(bizid);
                    gallery.setPrjid(prjid);
                    if (cursor.getColumnIndex("f_requestid") != -1) {
                        gallery.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                    }
                    if (saveAppTask(gallery, buffer)) {
                        saveTasks.add(gallery);
                        if (importids != null) {
                            importids.add(record);
                        }
                        if (importprjs != null) {
                            if (!TextUtils.isEmpty(prjid)) {
                                importprjs.add(prjid);
                            }
                        }
                        if (importflags != null) {
                            // At most one "1" is added to importflags, however many tasks are
                            // saved.
                            if (!importflags.contains("1")) {
                                importflags.add("1");
                            }
                        }
                    } else {
                        // The first record that fails to save stops the import. Records saved
                        // before it stay saved, tb_app_task_prj is not read, and the source
                        // database is closed only on this path.
                        cursor.close();
                        torecode.close();
                        return false;
                    }
                }
            }

            if (DbUtil.sqlTableIsExist(torecode, "tb_app_task_prj",
                    buffer)) {
                // All projects are collected first, then written in a single insertPrjListToDb
                // call. An empty table writes nothing.
                List<TaskPrj> prjs = new ArrayList<TaskPrj>();
                String sql = String.format(Locale.getDefault(), "select * from %s",
                        "tb_app_task_prj");
                cursor_prj = torecode.rawQuery(sql, null);
                while (cursor_prj.moveToNext()) {
                    TaskPrj prj = new TaskPrj();
                    prj.setId(StringUtil.getString(cursor_prj.getString(cursor_prj
                            .getColumnIndex("f_id")), "null", ""));
                    prj.setPrjName(StringUtil.getString(cursor_prj.getString(cursor_prj
                            .getColumnIndex("f_prjname")), "null", ""));
                    prj.setCreateTime(StringUtil.getString(TimeUtil.dateToStamp(cursor_prj.getString(cursor_prj
                            .getColumnIndex("f_createtime")), dateFormat), "null", ""));
                    prj.setAssignTime(StringUtil.getString(TimeUtil.dateToStamp(cursor_prj.getString(cursor_prj
                            .getColumnIndex("f_assigntime")), dateFormat), "null", ""));
                    prj.setBizId(StringUtil.getString(cursor_prj.getString(cursor_prj.getColumnIndex("f_bizid")), "null", ""));
                    prj.setPrjNum(StringUtil.getStringIgnoreCase(cursor_prj.getString(cursor_prj.getColumnIndex("f_prjnum")), "null", ""));
                    if (cursor_prj.getColumnIndex("f_ori") != -1) {
                        prj.setOri(StringUtil.getInt(cursor_prj.getString(cursor_prj.getColumnIndex("f_ori")), 0));
                    }
                    prjs.add(prj);
                }
                if (CollectionUtil.isNotEmpty(prjs)) {
                    if (!insertPrjListToDb(prjs, buffer)) {
                        cursor_prj.close();
                        if (cursor != null) {
                            cursor.close();
                        }
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            buffer.append("importYbrwTask error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, buffer.toString());
            return false;
        } finally {
            if (cursor_prj != null) {
                cursor_prj.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * db is static, so the first successful open is shared by every TaskDao and later calls ignore
     * db_path. If the file is missing, gallery.db is copied from assets into
     * SurveyApp.GALLERY_DB_DIR_PATH. The existence check is repeated, so a db_path outside that
     * directory still returns false.
     */
    private boolean initDb(Context context, String db_path, StringBuffer buffer) {
        buffer.setLength(0);
        if (db == null) {
            if (db_path == null) {
                return false;
            }
            File file = new File(db_path);
            if (!file.exists()) {
                PubDef.exportAssetFile(context, SurveyApp.GALLERY_DB_DIR_PATH, "gallery.db");
            }
            if (!file.exists()) {
                return false;
            }
            try {
                db = SQLiteDatabase.openDatabase(db_path, null,
                        SQLiteDatabase.OPEN_READWRITE);
            } catch (Exception e) {
                buffer.append("initDb: " + e.getMessage());
                LogUtils2.writeCrashLog(context, "initDb: " + e.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * Adds every column listed in cache to table basic when it is missing. Entries come out in
     * HashMap order. The first failure returns false and leaves the columns added before it in
     * place.
     */
    private boolean ensureBasicColumns(StringBuffer buffer) {
        //自定义增加的字段
        cache.put("f_fromId", "NVARCHAR2");              //唯一标识对象GUID
        cache.put("f_GalleryName", "NVARCHAR2");         //对象名称
        cache.put("f_isMyCreate", "INT");              //是否是当前用户创建
        cache.put("f_lon", "DOUBLE");    		         //经度
        cache.put("f_lat", "DOUBLE");    		         //纬度
        cache.put("f_webCloudId", "NVARCHAR2");              //云端ID
        cache.put("f_syntime_new", "NVARCHAR2");          //同步时间
        cache.put("f_mj", "NVARCHAR2");                    //面积

        // Captured before the loop below adds f_gallery_type. False means the column was absent,
        // so the reset and share-type updates at the end run only on the pass that first adds it.
        // Moving this check after the loop would skip them for good.
        boolean checkNewColumn = DbUtil.checkColumnExists2(db, "basic", "f_gallery_type", buffer);

        cache.put("f_gallery_type", "NVARCHAR2");          //对象类型
        cache.put("f_tbbh", "NVARCHAR2");                    //图斑编号
        cache.put("f_tbmj", "NVARCHAR2");                    //图斑面积
        cache.put("f_xzqdm", "NVARCHAR2");                    //行政区代码
        cache.put("f_xzqmc", "NVARCHAR2");                    //行政区名称
        cache.put("f_tasktype", "NVARCHAR2");          //任务类型
        cache.put("f_assigntime", "NVARCHAR2");                    //派发时间
        cache.put("f_state", "INT");                    //状态
        cache.put("f_taskname", "NVARCHAR2");                    //任务名称
        cache.put("f_tblx", "NVARCHAR2");                    //图斑类型
        cache.put("oriType", "NVARCHAR2");                    //来源类型
        cache.put("oriId", "NVARCHAR2");                    //最终来源ID
        cache.put("f_requestid", "NVARCHAR2");                    //配号
        cache.put("f_drone_state", "INT");                      //无人机状态
        cache.put("f_drone_time", "NVARCHAR2");                      //无人机飞行时间
        cache.put("f_task_to_task_from_type", "INT");
        cache .put("f_task_to_task_orgid", "NVARCHAR2");
        cache.put("f_step_index", "INT");
        Set<Map.Entry<String, String>> set = cache.entrySet();

        Iterator<Map.Entry<String, String>> it = set.iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String key = entry.getKey();
            String value = entry.getValue();
            if (!addBasicTableColumn(key, value, buffer)) {
                return false;
            }
        }
        if (!checkNewColumn) {
            resetGalleryTypeDefault();
            updateGalleryShareType();
        }
        DbUtil.checkColumnExists2(db, "basic", "f_task_state", buffer);
        return true;
    }

    private boolean updateDczfPrjMj(String taskid, String mj, StringBuffer buffer) {
        buffer.setLength(0);
        String sql = "";
        try {
            sql = String.format(Locale.getDefault(), "update %s set f_mj = ? where f_id = ?", "tb_task_dczf_prj");
            db.execSQL(sql, new Object[]{StringUtil.getString(mj, ""), StringUtil.getString(taskid, "")});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            buffer.append("updateDczfPrjMj error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, buffer.toString());
            return false;
        }
    }

    /**
     * The opened handle goes to the public field database, separate from the static db used by the
     * other methods.
     */
    private boolean openGalleryDownloadDb(String url, StringBuffer buffer) {
        Log.i("haha", "InitDbGalleryDownload: " + url);
        buffer.setLength(0);
        try {
            database = SQLiteDatabase.openDatabase(url, null,
                    SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception e) {
            e.printStackTrace();
            buffer.append("InitDbGalleryDownload path: " + url + "  error: " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Checking first keeps the ALTER from failing on a column that already exists, so repeated
     * calls are harmless. Table and column names are formatted into the SQL text because SQLite
     * cannot bind identifiers.
     */
    private boolean addBasicTableColumn(String columnname, String columntype, StringBuffer buffer) {
        buffer.setLength(0);
        String sql = "";
        if (DbUtil.checkColumnExists2(db, "basic", columnname,
                buffer)) {
            return true;
        }
        try {
            sql = String.format(Locale.getDefault(),
                    "ALTER TABLE %s ADD COLUMN %s %s ",
                    "basic", columnname, columntype);
            db.execSQL(sql);
            return true;
        } catch (Exception e) {
            buffer.append("addBasicTableColumn error: ");
            buffer.append(e.toString());
            LogUtils2.writeCrashLog(context, "addBasicTableColumn error: " + e.getMessage());
            return false;
        }

    }


    /**
     * id is a project id. It matches f_prjid on tb_task_dczf and f_id on tb_task_dczf_prj. The two
     * statements run separately, so a failure in the second leaves the first applied. clearCode
     * also empties f_code on the project.
     */
    private boolean changeDczfTaskToMyCreate(String id, boolean clearCode, StringBuffer buffer) {
        buffer.setLength(0);
        String sql = "";
        try {
            sql = String.format(Locale.getDefault(), "update %s set f_ismycreate = 1, f_isuploaded = 0, f_task_state_tj = 0 where f_prjid = ?", "tb_task_dczf");
            db.execSQL(sql, new Object[]{id});

            if (!clearCode) {
                sql = String.format(Locale.getDefault(), "update %s set f_ismytask = 1, f_sourcetype = %d where f_id = ?", "tb_task_dczf_prj",
                        1);
                db.execSQL(sql, new Object[]{id});
            } else {
                sql = String.format(Locale.getDefault(), "update %s set f_ismytask = 1, f_code = '', f_sourcetype = %d where f_id = ?", "tb_task_dczf_prj",
                        1);
                db.execSQL(sql, new Object[]{id});
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            buffer.append("changeDczfTaskToMyCreate error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, buffer.toString());
            return false;
        }
    }

    /**
     * Creates uploadrecord only when it is absent, so the call can run on every start.
     */
    private boolean checkAndCreateRecordTable(StringBuffer buffer) {
        buffer.setLength(0);
        String sql = "";
        if (!DbUtil.sqlTableIsExist(db, "uploadrecord",
                buffer)) {
            try {
                sql = "create table uploadrecord (f_id varchar,f_type integer,f_uploadtime varchar,f_cloudid varchar)";
                db.execSQL(sql);
            } catch (Exception e) {
                buffer.append(e.getMessage());
                LogUtils2.writeCrashLog(context, "checkAndCreateRecordTable error: " + e.getMessage());
                return false;
            }
        }
        return true;
    }

	/**
	 * Brings each task table up to the schema this class works with. A missing table is created
	 * with its full column list; an existing one only gets the columns tested in its else branch.
	 * Every step checks before it acts, so the method can run on every start, and a call after a
	 * false return skips finished steps and carries on from the failed one. Returns true only when
	 * every step passes; on false, errorInfo holds the reason and it has also gone to the crash
	 * log.
	 */
	private boolean checkAndCreateTables(StringBuffer errorInfo) {

		// Clears text from any earlier call so that, on false, the buffer describes this call. The
		// existence and column checks below receive the same buffer.
		errorInfo.setLength(0);

		// bExist picks create or upgrade. A freshly created task_biz already holds f_loadtime, so
		// the column check runs only on an existing table.
		boolean bExist = DbUtil.sqlTableIsExist(db, "task_biz", errorInfo);
		if (!bExist) {
			try {
				// f_id is NOT NULL but carries no key, so rows with the same id are both kept.
				// Locale.getDefault() has no effect on %s; the format only splices in the table
				// name.
				String sql = String.format(Locale.getDefault(),
						"create table %s (f_id varchar not null, f_name varchar, f_ori varchar, f_remark varchar, f_starttime varchar, f_endtime varchar, f_img varchar, f_type integer, f_iscurrent integer default 0, f_loadtime varchar)",
						"task_biz");
				db.execSQL(sql);
			} catch (Exception e) {
				// Every failure handler below follows this pattern: print the trace, append to
				// errorInfo, write a crash log and return false at once. Tables and columns after
				// the failed step are not looked at in this call.
				e.printStackTrace();
				errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
				return false;
			}
		} else {
			// Existing task_biz tables get f_loadtime; with no default, their rows hold NULL in
			// it.
			if (!DbUtil.checkColumnExists2(db, "task_biz", "f_loadtime", errorInfo)) {
				try {
					// ADD COLUMN appends the column at the end of the table, and with no default
					// the rows already present hold NULL in it. Column positions in an upgraded
					// table can therefore differ from a fresh one, so read columns by name.
					String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_loadtime varchar ", "task_biz");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
		}

		// This table has no upgrade branch: an existing copy is left with whatever columns it has.
		if (!DbUtil.sqlTableIsExist(db, "tb_app_task_prj", errorInfo)) {
			try {
				String sql = String.format(Locale.getDefault(),
						"create table %s (f_id VARCHAR PRIMARY KEY, f_bizid VARCHAR, f_name VARCHAR, f_num VARCHAR, f_mj VARCHAR, f_createtime VARCHAR, f_assigntime, f_userid VARCHAR)",
						"tb_app_task_prj");
				db.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
				errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
				return false;
			}
		}

		if (!DbUtil.sqlTableIsExist(db, "tb_task_wjbs_prj", errorInfo)) {
			try {
				String sql = String.format(
						Locale.getDefault(),
						"create table %s (f_id VARCHAR PRIMARY KEY, f_bizid VARCHAR, f_name VARCHAR, f_num VARCHAR, f_zl VARCHAR, f_mj VARCHAR, f_stqlx VARCHAR, f_createtime VARCHAR, f_userid VARCHAR)",
						"tb_task_wjbs_prj");
				db.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
				errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
				return false;
			}
		} else {
			// f_comprjid is added only on upgrade; with no default, existing rows hold NULL in it.
			if (!DbUtil.checkColumnExists2(db, "tb_task_wjbs_prj", "f_comprjid", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_comprjid VARCHAR ", "tb_task_wjbs_prj");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
		}

		// No upgrade branch; an existing table keeps its current columns.
		if (!DbUtil.sqlTableIsExist(db, "tb_task_rcxc_prj", errorInfo)) {
			try {
				String sql = String.format(Locale.getDefault(),
						"create table %s (" + "[f_id] VARCHAR PRIMARY KEY, " + "[f_bizid] VARCHAR, " + "[f_name] VARCHAR,     "
								+ "[f_num] VARCHAR, " + "[f_zone] VARCHAR, " + "[f_xclx] VARCHAR, " + "[f_mj] VARCHAR,     "
								+ "[f_bz] VARCHAR, " + "[f_createtime] VARCHAR, " + "[f_userid] VARCHAR)", "tb_task_rcxc_prj");
				db.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
				errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
				return false;
			}
		}

		// Same column list as tb_task_rcxc_prj and, like it, no upgrade branch.
		if (!DbUtil.sqlTableIsExist(db, "tb_task_xmjg_prj", errorInfo)) {
			try {
				String sql = String.format(Locale.getDefault(),
						"create table %s (" + "[f_id] VARCHAR PRIMARY KEY, " + "[f_bizid] VARCHAR, " + "[f_name] VARCHAR,     "
								+ "[f_num] VARCHAR, " + "[f_zone] VARCHAR, " + "[f_xclx] VARCHAR, " + "[f_mj] VARCHAR,     "
								+ "[f_bz] VARCHAR, " + "[f_createtime] VARCHAR, " + "[f_userid] VARCHAR)", "tb_task_xmjg_prj");
				db.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
				errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
				return false;
			}
		}

		if (!DbUtil.sqlTableIsExist(db, "tb_task_complaint_prj", errorInfo)) {
			try {
				String sql = String.format(
						Locale.getDefault(),
						"create table %s ("
								+ "[f_id] VARCHAR PRIMARY KEY, "
								+ "[f_code] VARCHAR, "
                                + "[f_name] VARCHAR, "
								+ "[f_xzqdm] VARCHAR,     "
								+ "[f_address] VARCHAR, "
								+ "[f_source] INTEGER, "
								+ "[f_desc] TEXT, "
								+ "[f_mj] VARCHAR,     "
								+ "[f_bizid] VARCHAR, "
								+ "[f_createtime] VARCHAR, "
								+ "[f_userid] VARCHAR, "
								+ "[f_ismycreate] INTEGER(4) DEFAULT 0)", "tb_task_complaint_prj");
				db.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
				errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
				return false;
			}
		} else {
			// An existing tb_task_complaint_prj gets f_ismycreate with default 0 and f_name with
			// no default, in that order; a failure on the first stops the second until the next
			// call.
			if (!DbUtil.checkColumnExists2(db, "tb_task_complaint_prj", "f_ismycreate",
					errorInfo)) {
				// SQLite accepts ADD COLUMN with a constant default, and every row already in the
				// table reads that 0 afterwards.
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_ismycreate INTEGER(4) DEFAULT 0",
							"tb_task_complaint_prj");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_complaint_prj", "f_name",
					errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_name VARCHAR ",
							"tb_task_complaint_prj");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
		}

		if (!DbUtil.sqlTableIsExist(db, "tb_task_dczf_prj", errorInfo)) {
			try {
				String sql = String
						.format(Locale.getDefault(),
								"create table %s ("
										+ "[f_id] VARCHAR PRIMARY KEY, "
										+ "[f_bizid] VARCHAR, "
										+ "[f_xzqdm] VARCHAR, "
										+ "[f_xzqmc] VARCHAR, "
										+ "[f_code] VARCHAR, "
										+ "[f_address] VARCHAR, "
										+ "[f_tbaddress] VARCHAR, "
										+ "[f_desc] TEXT, "
										+ "[f_kgsj] VARCHAR, "
										+ "[f_kgdl] VARCHAR, "
										+ "[f_innerresult] VARCHAR, "
										+ "[f_mj] VARCHAR, "
										+ "[f_createtime] VARCHAR, "
										+ "[f_userid] VARCHAR, "
										+ "[f_sourcetype] INTEGER(4), "
										+ "[f_addredit] INTEGER(4), "
										+ "[f_name] VARCHAR, "
										+ "[f_ismytask] INTEGER(4), "
										+ "[f_level] INTEGER(4) DEFAULT 0, "
										+ "[f_fromid] VARCHAR)",
								"tb_task_dczf_prj");
				db.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
				errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
				return false;
			}
		} else {
			// Each column of tb_task_dczf_prj is checked and added on its own, so a table missing
			// several of them gets all of them in one call unless one ALTER fails.
			if (!DbUtil.checkColumnExists2(db, "tb_task_dczf_prj", "f_addredit",
					errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_addredit INTEGER(4) DEFAULT 0",
							"tb_task_dczf_prj");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			// No default, so rows already in the table hold NULL in f_tbaddress.
			if (!DbUtil.checkColumnExists2(db, "tb_task_dczf_prj", "f_tbaddress", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_tbaddress VARCHAR",
							"tb_task_dczf_prj");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_dczf_prj", "f_name",
					errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_name VARCHAR",
							"tb_task_dczf_prj");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_dczf_prj", "f_ismytask",
					errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_ismytask INTEGER(4) DEFAULT 0",
							"tb_task_dczf_prj");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_dczf_prj", "f_level",
					errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_level INTEGER(4) DEFAULT 0",
							"tb_task_dczf_prj");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_dczf_prj", "f_fromid", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_fromid VARCHAR",
							"tb_task_dczf_prj");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
            if (!DbUtil.checkColumnExists2(db, "tb_task_dczf_prj", "f_batch", errorInfo)) {
                try {
                    String sql = String.format(Locale.getDefault(),
                            "ALTER TABLE %s ADD COLUMN f_batch VARCHAR",
                            "tb_task_dczf_prj");
                    db.execSQL(sql);
                } catch (Exception e) {
                    e.printStackTrace();
                    errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
                    return false;
                }
            }
		}


		// A table that lacks f_bzqczzfwyy is dropped rather than altered, so every row in it is
		// lost and the existence test below then builds it again with the full column list. This
		// check has to stay ahead of that test so the table is recreated in the same call instead
		// of on the next one.
		if (DbUtil.sqlTableIsExist(db, "tb_app_task_lzgd_prj", errorInfo)) {
			if (!DbUtil.checkColumnExists2(db, "tb_app_task_lzgd_prj", "f_bzqczzfwyy", errorInfo)) {
				String sql = String.format("DROP TABLE " + "%s", "tb_app_task_lzgd_prj");
				db.execSQL(sql);//删除表重新创建
			}
		}
		// After the drop above, this test is false again and the table is created fresh. Only a
		// table that already had f_bzqczzfwyy reaches the else branch, which adds any of the later
		// columns it lacks.
		if (!DbUtil.sqlTableIsExist(db, "tb_app_task_lzgd_prj", errorInfo)) {
			try {
				// Keep f_bzqczzfwyy in this column list. The check above drops any
				// tb_app_task_lzgd_prj that lacks it, so a create without it would make every
				// later call drop and rebuild the table, losing its rows each time.
				String sql = String.format(Locale.getDefault(),
						"create table %s (" + "[f_id] VARCHAR PRIMARY KEY, " + "[f_bizid] VARCHAR, " + "[f_tbbh] VARCHAR, "
								+ "[f_xzqdm] VARCHAR, " + "[f_xzqmc] VARCHAR, " + "[f_fwzl] VARCHAR, " + "[f_xzqdmsys] VARCHAR, "
								+ "[f_tbmj] VARCHAR, " + "[f_sffz] INTEGER(2), " + "[f_sjpc] VARCHAR, "
								+ "[f_sjbh] VARCHAR, " +"[f_status] INTEGER(2), " + "[f_ismycreate] INTEGER(2), " + "[f_createtime] VARCHAR,"
								+"[f_task_state_tj] INTEGER(4) DEFAULT 0, "
								+ "[f_fromid] VARCHAR, " + "[f_type] VARCHAR, "
								+"[f_mpjg] INTEGER(2), " + "[f_bzqczzfwyy] VARCHAR,"
								+  "[f_shape] VARCHAR, " + "[f_requestid] VARCHAR, "+ "[f_updatetime] VARCHAR,"
								+ "[f_zu] VARCHAR, " + "[f_mph] VARCHAR, " +"[f_shape_g] VARCHAR, "+ "[f_changeshape] INTEGER(4) DEFAULT 1)",
						"tb_app_task_lzgd_prj");
				db.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
				errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
				return false;
			}
		} else {
			// These ALTERs run only on a table that kept f_bzqczzfwyy; each checked column is
			// added only if it is absent, in the order written.
			if (!DbUtil.checkColumnExists2(db, "tb_app_task_lzgd_prj", "f_sjbh", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_sjbh VARCHAR",
							"tb_app_task_lzgd_prj");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_app_task_lzgd_prj", "f_zu", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_zu VARCHAR",
							"tb_app_task_lzgd_prj");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_app_task_lzgd_prj", "f_mph", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_mph VARCHAR",
							"tb_app_task_lzgd_prj");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_app_task_lzgd_prj", "f_shape_g", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_shape_g VARCHAR",
							"tb_app_task_lzgd_prj");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			// f_changeshape defaults to 1, unlike the 0 used by the other flags. The ALTER gives
			// the rows already in the table 1 as well, the same value a fresh table gives rows
			// that omit it.
			if (!DbUtil.checkColumnExists2(db, "tb_app_task_lzgd_prj", "f_changeshape", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_changeshape INTEGER(4) DEFAULT 1",
							"tb_app_task_lzgd_prj");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
		}


		// A fresh tb_app_task gets f_isuploaded and f_requestid here without any backfill; the
		// update calls in the else branch apply only to tables that had neither column.
		if (!DbUtil.sqlTableIsExist(db, "tb_app_task", errorInfo)) {
			try {
				String sql = String.format(
						Locale.getDefault(),
						"create table %s ("
								+ "[f_id] VARCHAR PRIMARY KEY, "
								+ "[f_bizid] VARCHAR, "
								+ "[f_prjid] VARCHAR,     "
								+ "[f_tbbh] VARCHAR, "
								+ "[f_xzqdm] VARCHAR, "
								+ "[f_xzqmc] VARCHAR, "
								+ "[f_createtime] VARCHAR,     "
								+ "[f_assigntime] VARCHAR, "
								+ "[f_type] VARCHAR, "
								+ "[f_desc] VARCHAR, "
								+ "[f_shape] TEXT,     "
								+ "[f_shape1] TEXT, "
								+ "[f_mj] VARCHAR, "
								+ "[f_sign] TEXT, "
								+ "[f_cloudid] VARCHAR,     "
								+ "[f_vipcloudid] VARCHAR, "
								+ "[f_webcloudid] VARCHAR, "
								+ "[f_task_state] INTEGER(4) DEFAULT 0 ,"
                                +"f_ismycreate INTEGER(4) DEFAULT 0,     "
								+ "[f_lastmodifytime] VARCHAR, "
                                +"f_isuploaded INTEGER(4) DEFAULT 0, "
                                + "f_requestid VARCHAR,     "
                                + "f_drone_state INTEGER(4) DEFAULT 0, "
                                +"f_drone_time VARCHAR,    "
                                + "f_task_to_task_from_type INTEGER(4) DEFAULT 0, "
								+ "f_task_to_task_orgid VARCHAR)", "tb_app_task");
				db.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
				errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
				return false;
			}
		} else {
			// Each column of an existing tb_app_task is checked separately, so partial upgrades
			// from earlier failed calls are completed one column at a time.
			if (!DbUtil.checkColumnExists2(db, "tb_app_task", "f_ismycreate", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_ismycreate INTEGER(4) DEFAULT 0",
							"tb_app_task");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}

			// "INTEGER default 0" here and "INTEGER(4) DEFAULT 0" in the create both give the
			// column INTEGER affinity, since SQLite ignores the size. Upgraded and fresh tables
			// store it alike, and rows already present read 0.
			if (!DbUtil.checkColumnExists2(db, "tb_app_task", "f_task_to_task_from_type", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_task_to_task_from_type INTEGER default 0",
							"tb_app_task");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			// Added as TEXT while the create uses VARCHAR; SQLite gives both TEXT affinity, so
			// stored values behave the same.
			if (!DbUtil.checkColumnExists2(db, "tb_app_task", "f_task_to_task_orgid", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_task_to_task_orgid TEXT",
							"tb_app_task");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_app_task", "f_lastmodifytime", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_lastmodifytime VARCHAR ",
							"tb_app_task");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_app_task", "f_isuploaded", errorInfo)) {
                try {
                    String sql = String.format(Locale.getDefault(),
                            "ALTER TABLE %s ADD COLUMN f_isuploaded INTEGER(4) DEFAULT 0 ",
                            "tb_app_task");
                    db.execSQL(sql);

                    // The backfill runs only in the pass that adds f_isuploaded. A table created
                    // fresh above already has the column and never reaches this call, and once the
                    // column exists later calls skip the block, so the backfill runs at most once
                    // per table. On a false result this method appends nothing; errorInfo holds
                    // only what the call wrote.
                    boolean bOk = updateTaskTbUploaded("tb_app_task", errorInfo);
                    if(!bOk) return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    // Logs the whole buffer instead of only the exception message, so the entry
                    // also carries any text already in errorInfo at this point.
                    LogUtils2.writeCrashLog(context, errorInfo.toString());
                    return false;
                }
			}
            if (!DbUtil.checkColumnExists2(db, "tb_app_task", "f_requestid", errorInfo)) {
                try {
                    String sql = String.format(Locale.getDefault(),
                            "ALTER TABLE %s ADD COLUMN f_requestid VARCHAR ",
                            "tb_app_task");
                    db.execSQL(sql);
                    // Like the f_isuploaded backfill, this runs only on the call that adds
                    // f_requestid to an existing table. A fresh table gets the column from the
                    // create and is never passed to updateTaskRequestId.
                    boolean bOk = updateTaskRequestId("tb_app_task", errorInfo);
                    if(!bOk) return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, errorInfo.toString());
                    return false;
                }
            }
            // The drone columns default to 0 and NULL on existing rows, since only f_drone_state
            // has a default.
            if (!DbUtil.checkColumnExists2(db, "tb_app_task", "f_drone_state", errorInfo)) {
                try {
                    String sql = String.format(Locale.getDefault(),
                            "ALTER TABLE %s ADD COLUMN f_drone_state INTEGER(4) DEFAULT 0",
                            "tb_app_task");
                    db.execSQL(sql);
                } catch (Exception e) {
                    e.printStackTrace();
                    errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
                    return false;
                }
            }
            if (!DbUtil.checkColumnExists2(db, "tb_app_task", "f_drone_time", errorInfo)) {
                try {
                    String sql = String.format(Locale.getDefault(),
                            "ALTER TABLE %s ADD COLUMN f_drone_time VARCHAR ",
                            "tb_app_task");
                    db.execSQL(sql);
                } catch (Exception e) {
                    e.printStackTrace();
                    errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
                    return false;
                }
            }
		}

		// Same upgrade steps as tb_app_task apart from the two drone columns, including the
		// one-time backfills after f_isuploaded and f_requestid.
		if (!DbUtil.sqlTableIsExist(db, "tb_task_wjbs", errorInfo)) {
			try {
				String sql = String.format(
						Locale.getDefault(),
						"create table %s ("
								+ "[f_id] VARCHAR PRIMARY KEY, "
								+ "[f_bizid] VARCHAR, "
								+ "[f_prjid] VARCHAR,     "
								+ "[f_bslx] VARCHAR, "
								+ "[f_xmyt] TEXT, "
								+ "[f_wyhcjl] TEXT, "
								+ "[f_sign] TEXT,  "
								+ "[f_createtime] VARCHAR,     "
								+ "[f_assigntime] VARCHAR, "
								+ "[f_shape] TEXT, "
								+ "[f_shape1] TEXT, "
								+ "[f_task_state] INTEGER(4) DEFAULT 0,     "
								+ "[f_mj] VARCHAR, "
								+ "[f_js_mj] VARCHAR, "
								+ "[f_js_sl] VARCHAR, "
								+ "[f_ys_jzmj] VARCHAR,     "
								+ "[f_ys_sl] VARCHAR, "
								+ "[f_rz_jzmj] VARCHAR, "
								+ "[f_rz_sl] VARCHAR,     "
								+ "[f_cloudid] VARCHAR, "
								+ "[f_vipcloudid] VARCHAR, "
								+ "[f_webcloudid] VARCHAR,"
								+"f_ismycreate INTEGER(4) DEFAULT 0,     "
								+ "[f_lastmodifytime] VARCHAR, "
                                +"f_isuploaded INTEGER(4) DEFAULT 0, "
                                + "f_requestid VARCHAR,    "
                                + "f_task_to_task_from_type INTEGER(4) DEFAULT 0, "
								+ "f_task_to_task_orgid VARCHAR)", "tb_task_wjbs");
				db.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
				errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
				LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
				return false;
			}
		} else {
			if (!DbUtil.checkColumnExists2(db, "tb_task_wjbs", "f_ismycreate",
					errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_ismycreate INTEGER(4) DEFAULT 0",
							"tb_task_wjbs");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_wjbs", "f_task_to_task_from_type", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_task_to_task_from_type INTEGER default 0",
							"tb_task_wjbs");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_wjbs", "f_task_to_task_orgid", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_task_to_task_orgid TEXT",
							"tb_task_wjbs");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_wjbs", "f_lastmodifytime",
					errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_lastmodifytime VARCHAR ",
							"tb_task_wjbs");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_wjbs", "f_isuploaded", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_isuploaded INTEGER(4) DEFAULT 0 ",
							"tb_task_wjbs");
					db.execSQL(sql);

					// Runs only on the call that adds f_isuploaded to an existing tb_task_wjbs; a
					// false result returns at once with errorInfo as the call left it.
					boolean bOk = updateTaskTbUploaded("tb_task_wjbs", errorInfo);
					if(!bOk) return false;
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_wjbs", "f_requestid", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_requestid VARCHAR ",
							"tb_task_wjbs");
					db.execSQL(sql);
					boolean bOk = updateTaskRequestId("tb_task_wjbs", errorInfo);
					if(!bOk) return false;
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, errorInfo.toString());
					return false;
				}
			}

		}

		// Same column list and upgrade steps as tb_task_xmjg.
		if (!DbUtil.sqlTableIsExist(db, "tb_task_rcxc", errorInfo)) {
			try {
				String sql = String.format(Locale.getDefault(),
						"create table %s (" + "[f_id] VARCHAR PRIMARY KEY, " + "[f_bizid] VARCHAR, " + "[f_prjid] VARCHAR,     "
								+ "[f_wyjg] TEXT, " + "[f_wylx] TEXT, " + "[f_wyjl] TEXT, " + "[f_sign] TEXT, " + "[f_mj] VARCHAR,     "
								+ "[f_createtime] VARCHAR, " + "[f_assigntime] VARCHAR, " + "[f_shape] TEXT,     " + "[f_shape1] TEXT, "
								+ "[f_cloudid] VARCHAR, " + "[f_vipcloudid] VARCHAR,     " + "[f_webcloudid] VARCHAR,  "
								+ "[f_task_state] INTEGER(4) DEFAULT 0,"+
								"f_ismycreate INTEGER(4) DEFAULT 0 ,     "
								+ "[f_lastmodifytime] VARCHAR, "
                                +"f_isuploaded INTEGER(4) DEFAULT 0, "
                                + "f_requestid VARCHAR,    "
                                + "f_task_to_task_from_type INTEGER(4) DEFAULT 0, "
								+ "f_task_to_task_orgid VARCHAR)", "tb_task_rcxc");
				db.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
				errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
				return false;
			}
		} else {
			if (!DbUtil.checkColumnExists2(db, "tb_task_rcxc", "f_ismycreate",
					errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_ismycreate INTEGER(4) DEFAULT 0",
							"tb_task_rcxc");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_rcxc", "f_task_to_task_from_type", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_task_to_task_from_type INTEGER default 0",
							"tb_task_rcxc");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_rcxc", "f_task_to_task_orgid", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_task_to_task_orgid TEXT",
							"tb_task_rcxc");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_rcxc", "f_lastmodifytime",
					errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_lastmodifytime VARCHAR ",
							"tb_task_rcxc");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_rcxc", "f_isuploaded", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_isuploaded INTEGER(4) DEFAULT 0 ",
							"tb_task_rcxc");
					db.execSQL(sql);

					boolean bOk = updateTaskTbUploaded("tb_task_rcxc", errorInfo);
					if(!bOk) return false;
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_rcxc", "f_requestid", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_requestid VARCHAR ",
							"tb_task_rcxc");
					db.execSQL(sql);

					// One-time backfill for existing tb_task_rcxc rows, reached only right after
					// f_requestid was added.
					boolean bOk = updateTaskRequestId("tb_task_rcxc", errorInfo);
					if(!bOk) return false;
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, errorInfo.toString());
					return false;
				}
			}
		}

		// Same column list and upgrade steps as tb_task_rcxc.
		if (!DbUtil.sqlTableIsExist(db, "tb_task_xmjg", errorInfo)) {
			try {
				String sql = String.format(Locale.getDefault(),
						"create table %s (" + "[f_id] VARCHAR PRIMARY KEY, " + "[f_bizid] VARCHAR, " + "[f_prjid] VARCHAR,     "
								+ "[f_wyjg] TEXT, " + "[f_wylx] TEXT, " + "[f_wyjl] TEXT, " + "[f_sign] TEXT, " + "[f_mj] VARCHAR,     "
								+ "[f_createtime] VARCHAR, " + "[f_assigntime] VARCHAR, " + "[f_shape] TEXT,     " + "[f_shape1] TEXT, "
								+ "[f_cloudid] VARCHAR, " + "[f_vipcloudid] VARCHAR,     " + "[f_webcloudid] VARCHAR, "
								+ "[f_task_state] INTEGER(4) DEFAULT 0,"+
								"f_ismycreate INTEGER(4) DEFAULT 0,     "
								+ "[f_lastmodifytime] VARCHAR, "
                                +"f_isuploaded INTEGER(4) DEFAULT 0, "
                                + "f_requestid VARCHAR,    "
                                + "f_task_to_task_from_type INTEGER(4) DEFAULT 0, "
								+ "f_task_to_task_orgid VARCHAR)", "tb_task_xmjg");
				db.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
				errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
				return false;
			}
		} else {
			if (!DbUtil.checkColumnExists2(db, "tb_task_xmjg", "f_ismycreate",
					errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_ismycreate INTEGER(4) DEFAULT 0",
							"tb_task_xmjg");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_xmjg", "f_task_to_task_from_type", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_task_to_task_from_type INTEGER default 0",
							"tb_task_xmjg");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_xmjg", "f_task_to_task_orgid", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_task_to_task_orgid TEXT",
							"tb_task_xmjg");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_xmjg", "f_lastmodifytime",
					errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_lastmodifytime VARCHAR ",
							"tb_task_xmjg");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_xmjg", "f_isuploaded", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_isuploaded INTEGER(4) DEFAULT 0 ",
							"tb_task_xmjg");
					db.execSQL(sql);

					boolean bOk = updateTaskTbUploaded("tb_task_xmjg", errorInfo);
					if(!bOk) return false;
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_xmjg", "f_requestid", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_requestid VARCHAR ",
							"tb_task_xmjg");
					db.execSQL(sql);

					boolean bOk = updateTaskRequestId("tb_task_xmjg", errorInfo);
					if(!bOk) return false;
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, errorInfo.toString());
					return false;
				}
			}
		}

		// On an existing table only the five columns below are checked, and f_requestid is the
		// only one followed by a backfill.
		if (!DbUtil.sqlTableIsExist(db, "tb_task_complaint", errorInfo)) {
			try {
				String sql = String.format(Locale.getDefault(),
						"create table %s ("
								+ "[f_id] VARCHAR PRIMARY KEY, "
								+ "[f_prjid] VARCHAR, "
								+ "[f_shape] TEXT,     "
								+ "[f_cloudid] VARCHAR, "
								+ "[f_vipcloudid] VARCHAR, "
								+ "[f_webcloudid] VARCHAR,     "
								+ "[f_mj] VARCHAR, "
								+ "[f_judgeresult_image] VARCHAR, "
								+ "[f_judgeresult_inside] VARCHAR,     "
								+ "[f_judgeresult_outside] VARCHAR, "
								+ "[f_judgedesc_inside] TEXT, "
								+ "[f_judgedesc_outside] TEXT,     "
								+ "[f_buildtime] VARCHAR, "
								+ "[f_assigner_id] VARCHAR, "
								+ "[f_assigntime] VARCHAR,     "
								+ "[f_createtime] VARCHAR, "
								+ "[f_userid] VARCHAR, "
								+ "[f_task_state] INTEGER(4) DEFAULT 0,     "
								+"[f_ismycreate] INTEGER(4) DEFAULT 0, "
								+ "[f_lastmodifytime] VARCHAR, "
								+ "[f_isuploaded] INTEGER(4) DEFAULT 0,     "
								+ "[f_shape1] TEXT, "
								+ "[f_sign] TEXT, "
								+ "f_requestid VARCHAR ,    "
								+ "f_task_to_task_from_type INTEGER(4) DEFAULT 0, "
								+ "f_task_to_task_orgid VARCHAR)", "tb_task_complaint");
				db.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
				errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
				LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
				return false;
			}
		} else {
			if (!DbUtil.checkColumnExists2(db, "tb_task_complaint", "f_shape1",
					errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_shape1 TEXT ", "tb_task_complaint");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_complaint", "f_task_to_task_from_type",
					errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_task_to_task_from_type INTEGER default 0",
							"tb_task_complaint");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_complaint", "f_task_to_task_orgid", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_task_to_task_orgid TEXT",
							"tb_task_complaint");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_complaint", "f_sign",
					errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_sign TEXT ", "tb_task_complaint");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_complaint", "f_requestid",
					errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_requestid VARCHAR ", "tb_task_complaint");
					db.execSQL(sql);
					// Reached only right after f_requestid was added, so the backfill happens once
					// per existing table.
					boolean bOk = updateTaskRequestId("tb_task_complaint", errorInfo);
					if(!bOk) return false;
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, errorInfo.toString());
					return false;
				}
			}
		}

		// The create already lists f_task_state_tj, f_requestid and the drone columns, so a fresh
		// table skips both the state reset and the request id backfill in the else branch.
		if (!DbUtil.sqlTableIsExist(db, "tb_task_dczf", errorInfo)) {
			try {
				String sql = String
						.format(Locale.getDefault(),
						"create table %s ([f_id] VARCHAR PRIMARY KEY, [f_prjid] VARCHAR, [f_mj] VARCHAR, [f_shape] TEXT,     [f_shape1] TEXT, [f_sign] TEXT, [f_cloudid] VARCHAR, [f_vipcloudid] VARCHAR, [f_webcloudid] VARCHAR,     [f_yjc_ds] VARCHAR, [f_yjc_ts] VARBINARY, [f_yjc_mj] VARCHAR,     [f_zj_ds] VARCHAR, [f_zj_ts] VARCHAR, [f_zj_mj] VARCHAR,     [f_outresult] VARCHAR, [f_result] VARCHAR, [f_wtlx] VARCHAR,     [f_task_state] INTEGER(4) DEFAULT 0, [f_userid] VARCHAR, [f_createtime] VARCHAR,     [f_assigntime] VARCHAR, [f_lastmodifytime] VARCHAR,     [f_isuploaded] INTEGER(4) DEFAULT 0, [f_ismycreate] INTEGER(4) DEFAULT 0,     [f_descbefore] TEXT, [f_descafter] TEXT, [f_datebefore] VARCHAR, [f_dateafter] VARCHAR,     [f_task_state_tj] INTEGER(4) DEFAULT 0, f_requestid VARCHAR,     f_drone_state INTEGER(4) DEFAULT 0, f_drone_time VARCHAR ,    "
								+ "f_task_to_task_from_type INTEGER(4) DEFAULT 0, f_task_to_task_orgid VARCHAR)",

								"tb_task_dczf");
				db.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
				errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
				LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
				return false;
			}
		} else {
			// Existing tb_task_dczf tables get each listed column on its own; TEXT columns added
			// here without a default hold NULL on old rows.
			if (!DbUtil.checkColumnExists2(db, "tb_task_dczf", "f_descbefore",
					errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_descbefore TEXT",
							"tb_task_dczf");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_dczf", "f_task_to_task_from_type", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_task_to_task_from_type INTEGER default 0",
							"tb_task_dczf");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_dczf", "f_task_to_task_orgid", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_task_to_task_orgid TEXT",
							"tb_task_dczf");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_dczf", "f_descafter",
					errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_descafter TEXT", "tb_task_dczf");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			// TEXT here and VARCHAR in the create both carry TEXT affinity in SQLite.
			if (!DbUtil.checkColumnExists2(db, "tb_task_dczf", "f_datebefore",
					errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_datebefore TEXT", "tb_task_dczf");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_dczf", "f_dateafter",
					errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_dateafter TEXT", "tb_task_dczf");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			// The state reset below belongs with this ALTER: it runs only in the pass where
			// f_task_state_tj is added.
			if (!DbUtil.checkColumnExists2(db, "tb_task_dczf", "f_task_state_tj",
					errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_task_state_tj INTEGER(4) DEFAULT 0",
							"tb_task_dczf");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}

				//重置状态
				boolean bOk = resetDczfState(errorInfo);
				if(!bOk) return false;
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_dczf", "f_requestid", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_requestid VARCHAR ",
							"tb_task_dczf");
					db.execSQL(sql);

					boolean bOk = updateTaskRequestId("tb_task_dczf", errorInfo);
					if(!bOk) return false;
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, errorInfo.toString());
					return false;
				}
			}
			// Existing rows read 0 in f_drone_state and NULL in f_drone_time.
			if (!DbUtil.checkColumnExists2(db, "tb_task_dczf", "f_drone_state", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_drone_state INTEGER(4) DEFAULT 0",
							"tb_task_dczf");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_dczf", "f_drone_time", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_drone_time VARCHAR ",
							"tb_task_dczf");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_dczf", "f_shape_g", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_shape_g TEXT ",
							"tb_task_dczf");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_dczf", "f_shape_b", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_shape_b TEXT ",
							"tb_task_dczf");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
		}


		//缺少 f_grxm 列的旧表删除后重新创建
		if (DbUtil.sqlTableIsExist(db, "tb_app_task_lzgd_zd", errorInfo)) {
			// Same drop-and-recreate rule as tb_app_task_lzgd_prj: existing rows are thrown away,
			// and the create below must run after this drop in the same call. Because the create
			// includes f_grxm, the drop does not fire again on later calls.
			if (!DbUtil.checkColumnExists2(db, "tb_app_task_lzgd_zd", "f_grxm", errorInfo)) {
				// IF EXISTS lets the drop go through without error even when the table is already
				// gone.
				db.execSQL("DROP TABLE IF EXISTS " + "tb_app_task_lzgd_zd");
			}
		}

		if (!DbUtil.sqlTableIsExist(db, "tb_app_task_lzgd_zd", errorInfo)) {
			try {
				// f_grxm must stay in this list, since the check above treats its absence as a
				// reason to drop the whole table.
				String sql = String.format(Locale.getDefault(),
						"create table %s (" + "[f_id] VARCHAR PRIMARY KEY, " + "[f_tbid] VARCHAR, " + "[f_fwbh] VARCHAR,     "
								+ "[f_jslx] INTEGER(2), " + "[f_fwmj] DOUBLE, " + "[f_fwlx] INTEGER(2),     "
								+ "[f_xmmc] VARCHAR   , " + "[f_grxm] VARCHAR, " + "[f_grsf] VARCHAR,     "
								+ "[f_sfbccm] INTEGER(2), " + "[f_dwmc] VARCHAR, " + "[f_tdly] VARCHAR,     "
								+ "[f_jfyy] VARCHAR,  " + "[f_kgsj] VARCHAR, " + "[f_fwsfcs] VARCHAR,     "
								+ "[f_sffhyhyz] VARCHAR, "   + "[f_yhdzyy] INTEGER(2), "  + "[f_fwzdmj] DOUBLE,     "
								+ "[f_zygdmj] DOUBLE, "  + "[f_zyyjjbntmj] DOUBLE, "  + "[f_ccbdqzjdmzmj] DOUBLE,    "
								+ "[f_zygdlx] INTEGER(2), "  + "[f_sffhcxgh] VARCHAR, "  + "[f_sffhtdlyztghqk] VARCHAR,    "
								+ "[f_ydsxqk] INTEGER(2), "  + "[f_myhfhgydsxyy] INTEGER, " + "[f_sfzcxzcf] INTEGER,    "
								+ "[f_sfsqfyqzzx] INTEGER, " + "[f_fysfsl] INTEGER, "+ "[f_fwyt] VARCHAR   ,    "
								+ "[f_jsztmc] VARCHAR, " + "[f_jszt_xz] VARCHAR, " + "[f_sffpxm] INTEGER,    "
								+ "[f_sfsjbmymqyq] INTEGER(2), " + "[f_bmmc] VARCHAR, " + "[f_lyqk] VARCHAR,    "
								+ "[f_ybcncpdscxg] INTEGER(2), " + "[f_hsjg] VARCHAR, " + "[f_bcsm] TEXT,    "
								+ "[f_sjbh] VARCHAR, " + "[f_sjpc] VARCHAR, "  + "[f_fwzl] VARCHAR,    "
								+ "[f_createtime] VARCHAR, " + "[f_updatetime] VARCHAR, " + "[f_submittime] VARCHAR,    "
								+ "[f_ismain] INTEGER(2), "    + "[f_shape1] TEXT, " + "[f_lon] DOUBLE,    "
								+ "[f_lat] DOUBLE, " + "[f_shape_b] TEXT, "    + "[f_lon_b] DOUBLE,    "
								+ "[f_lat_b] DOUBLE, " + "[f_shape_g] TEXT, " + "[f_lon_g] DOUBLE,    "
								+ "[f_lat_g] DOUBLE, " + "[f_sign] TEXT, " + "[f_shape] TEXT,     "
								+ "[f_dcrymc] VARCHAR, "  + "[f_dcsj] VARCHAR, " + "[f_requestid] VARCHAR,    "
								+ "[f_drone_state] INTEGER(4) DEFAULT 0, " + "[f_drone_time] VARCHAR,    "
								+ "[f_task_to_task_from_type] INTEGER(4) DEFAULT 0, " + "[f_task_to_task_orgid] VARCHAR,    "
								+ "[f_status] INTEGER, "+"[f_needhc] INTEGER(2),    "
								+ "[f_tjState] INTEGER(4) DEFAULT 0, " + "[f_taskState] INTEGER(4) DEFAULT 0,    "+
								"[f_changeshape] INTEGER(4) DEFAULT 1, "+

								"[f_idcard] VARCHAR, "
                                + "[f_reset] INTEGER(4) DEFAULT 0)",
								"tb_app_task_lzgd_zd");
				db.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
				errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
				LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
				return false;
			}
		} else {
			// The failures in this table's upgrade branch use a different prefix in errorInfo and
			// the crash log than the rest of the method, so a search of the log needs both
			// prefixes.
			if (!DbUtil.checkColumnExists2(db, "tb_app_task_lzgd_zd", "f_taskState", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_taskState INTEGER(4) DEFAULT 0",
							"tb_app_task_lzgd_zd");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateTable_Task_Tb_Jflz error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateTable_Task_Tb_Jflz error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_app_task_lzgd_zd", "f_tjState", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_tjState INTEGER(4) DEFAULT 0",
							"tb_app_task_lzgd_zd");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateTable_Task_Tb_Jflz error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateTable_Task_Tb_Jflz error: "+e.getMessage());
					return false;
				}
			}
			// Default 1 to match the create statement; rows that exist before the ALTER read 1.
			if (!DbUtil.checkColumnExists2(db, "tb_app_task_lzgd_zd", "f_changeshape", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_changeshape INTEGER(4) DEFAULT 1",
							"tb_app_task_lzgd_zd");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateTable_Task_Tb_Jflz error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateTable_Task_Tb_Jflz error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_app_task_lzgd_zd", "f_idcard", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_idcard VARCHAR",
							"tb_app_task_lzgd_zd");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateTable_Task_Tb_Jflz error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateTable_Task_Tb_Jflz error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_app_task_lzgd_zd", "f_reset", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_reset INTEGER(4) DEFAULT 0",
							"tb_app_task_lzgd_zd");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateTable_Task_Tb_Jflz error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateTable_Task_Tb_Jflz error: "+e.getMessage());
					return false;
				}
			}
		}

			// Reached only when every table existed or was created and every checked column is
			// present.
			return true;
	}

    public static TaskDao getInstance(Context context){
		// A new instance is built whenever either the instance or the shared static db is null, so
		// clearing db forces the next caller onto a fresh TaskDao.
		if(instance == null || db == null){
			instance = new TaskDao(context);
		}
		return instance;
	}

    /**
     * 功    能: 检查media表中的字段
     * 返    回: true 检查成功
     */
	private boolean ensureMediaColumns(StringBuffer stringBuffer){
		// Each column is checked and added on its own, and columns already present are skipped, so
		// a rerun adds only what is still missing. The first failed ALTER returns false at once,
		// and the columns after it are left unadded. The buffer is never cleared here, so messages
		// add to whatever the caller left in it.
		boolean mark = DbUtil.checkColumnExists2(db, "media","f_mark",stringBuffer);
		if(!mark) {
			try{
				String sql = String.format(Locale.getDefault(),"ALTER TABLE %s ADD COLUMN f_mark INTEGER(4) DEFAULT 0 ","media");;
				db.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
				stringBuffer.append("checkMediaTable error: "+e.getMessage());
				LogUtils2.writeCrashLog(context,"checkMediaTable error: "+e.getMessage());
				return false;
			}
		}
		boolean type_type = DbUtil.checkColumnExists2(db, "media","f_type_type",stringBuffer);
		if(!type_type) {
			try{
				String sql = String.format(Locale.getDefault(),"ALTER TABLE %s ADD COLUMN f_type_type INTEGER(4) DEFAULT 0 ","media");;
				db.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
				stringBuffer.append("checkMediaTable error: "+e.getMessage());
				LogUtils2.writeCrashLog(context,"checkMediaTable error: "+e.getMessage());
				return false;
			}
		}
		boolean isApply = DbUtil.checkColumnExists2(db, "media","f_isApply",stringBuffer);
		if(!isApply) {
			try{
				String sql = String.format(Locale.getDefault(),"ALTER TABLE %s ADD COLUMN f_isApply INTEGER(4) DEFAULT 0 ","media");;
				db.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
				stringBuffer.append("checkMediaTable error: "+e.getMessage());
				LogUtils2.writeCrashLog(context,"checkMediaTable error: "+e.getMessage());
				return false;
			}
		}
		boolean rName = DbUtil.checkColumnExists2(db, "media","f_rname",stringBuffer);
		if(!rName) {
			try{
				String sql = String.format(Locale.getDefault(),"ALTER TABLE %s ADD COLUMN f_rname VARCHAR ","media");;
				db.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
				stringBuffer.append("checkMediaTable error: "+e.getMessage());
				LogUtils2.writeCrashLog(context,"checkMediaTable error: "+e.getMessage());
				return false;
			}
		}
		boolean altitude = DbUtil.checkColumnExists2(db, "media","f_altitude",stringBuffer);
		if(!altitude) {
			try{
				String sql = String.format(Locale.getDefault(),"ALTER TABLE %s ADD COLUMN f_altitude DOUBLE ","media");;
				db.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
				stringBuffer.append("checkMediaTable error: "+e.getMessage());
				LogUtils2.writeCrashLog(context,"checkMediaTable error: "+e.getMessage());
				return false;
			}
		}
		boolean yuntai = DbUtil.checkColumnExists2(db, "media","f_yuntai",stringBuffer);
		if(!yuntai) {
			try{
				String sql = String.format(Locale.getDefault(),"ALTER TABLE %s ADD COLUMN f_yuntai DOUBLE ","media");;
				db.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
				stringBuffer.append("checkMediaTable error: "+e.getMessage());
				LogUtils2.writeCrashLog(context,"checkMediaTable error: "+e.getMessage());
				return false;
			}
		}
		boolean jym = DbUtil.checkColumnExists2(db, "media","f_jym",stringBuffer);
		if(!jym) {
			try{
				String sql = String.format(Locale.getDefault(),"ALTER TABLE %s ADD COLUMN f_jym TEXT ","media");;
				db.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
				stringBuffer.append("checkMediaTable error: "+e.getMessage());
				LogUtils2.writeCrashLog(context,"checkMediaTable error: "+e.getMessage());
				return false;
			}
		}
		boolean sm3 = DbUtil.checkColumnExists2(db, "media","f_sm3",stringBuffer);
		if(!sm3) {
			try{
				String sql = String.format(Locale.getDefault(),"ALTER TABLE %s ADD COLUMN f_sm3 NVARCHAR2 ","media");;
				db.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
				stringBuffer.append("checkMediaTable error: "+e.getMessage());
				LogUtils2.writeCrashLog(context,"checkMediaTable error: "+e.getMessage());
				return false;
			}
		}
		boolean psfyj = DbUtil.checkColumnExists2(db, "media","f_psfyj",stringBuffer);
		if(!psfyj) {
			try{
				String sql = String.format(Locale.getDefault(),"ALTER TABLE %s ADD COLUMN f_psfyj NVARCHAR2 ","media");;
				db.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
				stringBuffer.append("checkMediaTable error: "+e.getMessage());
				LogUtils2.writeCrashLog(context,"checkMediaTable error: "+e.getMessage());
				return false;
			}
		}
		boolean psry = DbUtil.checkColumnExists2(db, "media","f_psry",stringBuffer);
		if(!psry) {
			try{
				String sql = String.format(Locale.getDefault(),"ALTER TABLE %s ADD COLUMN f_psry NVARCHAR2 ","media");;
				db.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
				stringBuffer.append("checkMediaTable error: "+e.getMessage());
				LogUtils2.writeCrashLog(context,"checkMediaTable error: "+e.getMessage());
				return false;
			}
		}
		boolean dimwidth = DbUtil.checkColumnExists2(db, "media","f_dimwidth",stringBuffer);
		if(!dimwidth) {
			try{
				String sql = String.format(Locale.getDefault(),"ALTER TABLE %s ADD COLUMN f_dimwidth INTEGER ","media");;
				db.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
				stringBuffer.append("checkMediaTable error: "+e.getMessage());
				LogUtils2.writeCrashLog(context,"checkMediaTable error: "+e.getMessage());
				return false;
			}
		}
		boolean dimheight = DbUtil.checkColumnExists2(db, "media","f_dimheight",stringBuffer);
		if(!dimheight) {
			try{
				String sql = String.format(Locale.getDefault(),"ALTER TABLE %s ADD COLUMN f_dimheight INTEGER ","media");;
				db.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
				stringBuffer.append("checkMediaTable error: "+e.getMessage());
				LogUtils2.writeCrashLog(context,"checkMediaTable error: "+e.getMessage());
				return false;
			}
		}
		boolean mmfocal = DbUtil.checkColumnExists2(db, "media","f_35mmfocal",stringBuffer);
		if(!mmfocal) {
			try{
				String sql = String.format(Locale.getDefault(),"ALTER TABLE %s ADD COLUMN f_35mmfocal DOUBLE ","media");;
				db.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
				stringBuffer.append("checkMediaTable error: "+e.getMessage());
				LogUtils2.writeCrashLog(context,"checkMediaTable error: "+e.getMessage());
				return false;
			}
		}
		boolean zsdm = DbUtil.checkColumnExists2(db, "media","f_zsdm",stringBuffer);
		if(!zsdm) {
			try{
				String sql = String.format(Locale.getDefault(),"ALTER TABLE %s ADD COLUMN f_zsdm NVARCHAR2 ","media");;
				db.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
				stringBuffer.append("checkMediaTable error: "+e.getMessage());
				LogUtils2.writeCrashLog(context,"checkMediaTable error: "+e.getMessage());
				return false;
			}
		}
		boolean psgd = DbUtil.checkColumnExists2(db, "media","f_psgd",stringBuffer);
		if(!psgd) {
			try{
				String sql = String.format(Locale.getDefault(),"ALTER TABLE %s ADD COLUMN f_psgd NVARCHAR2 ","media");;
				db.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
				stringBuffer.append("checkMediaTable error: "+e.getMessage());
				LogUtils2.writeCrashLog(context,"checkMediaTable error: "+e.getMessage());
				return false;
			}
		}
		boolean roll = DbUtil.checkColumnExists2(db, "media","f_roll",stringBuffer);
		if(!roll) {
			try{
				String sql = String.format(Locale.getDefault(),"ALTER TABLE %s ADD COLUMN f_roll NVARCHAR2 ","media");;
				db.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
				stringBuffer.append("checkMediaTable error: "+e.getMessage());
				LogUtils2.writeCrashLog(context,"checkMediaTable error: "+e.getMessage());
				return false;
			}
		}
		boolean jdgd = DbUtil.checkColumnExists2(db, "media","f_jdgd",stringBuffer);
		if(!jdgd) {
			try{
				String sql = String.format(Locale.getDefault(),"ALTER TABLE %s ADD COLUMN f_jdgd DOUBLE ","media");;
				db.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
				stringBuffer.append("checkMediaTable error: "+e.getMessage());
				LogUtils2.writeCrashLog(context,"checkMediaTable error: "+e.getMessage());
				return false;
			}
		}
		return true;
	}

    /**
     * 功    能: 检查操作记录表
     * 返    回: true 成功
     */
	private boolean ensureOperRecordTable(StringBuffer errorMessage){
		// Cleared first so the existence check below writes into an empty buffer. A failed CREATE
		// appends only the exception message.
		errorMessage.setLength(0);
		boolean isExist = DbUtil.sqlTableIsExist(db,"operrecord",errorMessage);
		if(!isExist){
			try{
				String sql = String.format(Locale.getDefault(),"create table %s (f_id varchar, f_objtype integer, f_objid varchar, f_parentobjid varchar, f_opttime varchar, f_optuserid varchar, f_optori integer, f_opttype integer, f_data varchar)",
						"operrecord");
				db.execSQL(sql);
			}
			catch (Exception e){
				errorMessage.append(e.getMessage());
				LogUtils2.writeCrashLog(context,"checkOperRecordTable error: "+e.getMessage());
				return false;
			}
		}
		return true;
	}

    private boolean ensureTaskLoadRecordTable(StringBuffer stringBuffer){
        // Both the existence check and the CREATE share one try block. A failure in either appends
        // a message and returns false.
        stringBuffer.setLength(0);
		try{
            boolean isTableExists = DbUtil.sqlTableIsExist(db, "task_load_record", stringBuffer);
			if(!isTableExists) {
			    String sqlStr = String.format(Locale.getDefault(), "CREATE TABLE %s (time NVARCHAR2, bizId NVARCHAR2, startTime NVARCHAR2, endTime NVARCHAR2)", "task_load_record");
				db.execSQL(sqlStr);
			}
			return true;
		}catch (Exception e){
			e.printStackTrace();
			stringBuffer.append("checkTaskLoadRecordTable error: "+e.getMessage());
			LogUtils2.writeCrashLog(context,stringBuffer.toString());
		}
		return false;
	}

	/**
	 * 检查任务图层表是否存在,不存在则创建
	 * @param stringBuffer 错误信息
	 * @return true -成功
	 */
	private boolean ensureTaskLayerTable(StringBuffer stringBuffer){
		// Always returns true. A failing CREATE throws instead of returning false, and an existing
		// table is kept whatever columns it has.
		boolean isExist = DbUtil.sqlTableIsExist(db,"task_layer",stringBuffer);
		if(!isExist){
			String sql = "create table task_layer(f_taskid varchar ,f_taskname varchar, f_bz integer, f_xsxg integer,f_color integer)";
			db.execSQL(sql);
		}
		return true;
	}

    /**
     * 功    能: 检查basic表中表绘的字段
     * 返    回: true 成功
     */
	private boolean ensureBasicDrawShapeColumn(StringBuffer stringBuffer){
		stringBuffer.setLength(0);
		// Runs only when the column is missing, so existing rows are migrated exactly once. The
		// column is added with default 1, then rows with f_isDrawShape = 0 are set to 0. The
		// update must follow the ALTER, because the column does not exist before it. Rows inserted
		// later get 1 unless set. An SQL failure here is thrown to the caller rather than returned
		// as false.
		boolean b = DbUtil.checkColumnExists2(db, "basic","f_enableDrawShape",stringBuffer);
		if(!b) {
			//增加f_enableDrawShape字段
			String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_enableDrawShape INT(4) default 1", "basic");
			db.execSQL(sql);
			//字段值修改
			String updateSql = String.format(Locale.getDefault(), "update %s set f_enableDrawShape = 0 where f_isDrawShape = 0", "basic");
			db.execSQL(updateSql);
		}

		return true;
	}

    public boolean deleteOperRecord(String f_id,StringBuffer errorMessage){
		errorMessage.setLength(0);
		// A null id means nothing to delete and counts as success, with no SQL run.
		if(f_id == null)
			return true;

		try{
			String sql = String.format(Locale.getDefault(),"delete from %s where f_id = ?","operrecord");
			db.execSQL(sql,new Object[]{StringUtil.getString(f_id, "")});
			return true;
		}
		catch (Exception e){
			e.printStackTrace();
			errorMessage.append("delOperRecordFromDb error: "+e.getMessage());
			LogUtils2.writeCrashLog(context,"delOperRecordFromDb error: "+e.getMessage());
		}
		return false;
	}

    public boolean loadJflzFwMainByPrjId(String prjId, TaskJflzFw taskJflzFw, StringBuffer errorMessage){
		errorMessage.setLength(0);

		if(prjId == null){
			errorMessage.append("getJflzFwMainByPrjIdFromDb prjId cannot be null");
			return false;
		}
		if(taskJflzFw != null){
			Cursor cursor = null;
			try{
				// f_ismain = '1' with descending f_createtime selects the newest main record for
				// the project.
				String sql = String.format(Locale.getDefault(),"select * from %s where f_tbid = ? and f_ismain = '1' order by f_createtime desc Limit 1","tb_app_task_lzgd_zd");
				cursor = db.rawQuery(sql,new String[]{prjId});
				if (cursor.moveToNext()){
					fillJflzFw(taskJflzFw,cursor,errorMessage);
				}
				// Returns true even when no row matched. In that case taskJflzFw is left exactly
				// as passed in.
				return  true;

			}
			catch (Exception e){
				e.printStackTrace();
				errorMessage.append("getLzgdTbMainByPrjIdFromDb error: ");
				errorMessage.append(e.getMessage());
				LogUtils2.writeCrashLog(context,"getLzgdTbMainByPrjIdFromDb error: "+e.getMessage());
			}
			finally {
				if (cursor != null){
					cursor.close();
				}
			}
		}
		else{
			errorMessage.append("getJflzFwMainByPrjIdFromDb taskDczfTb cannot be null");
		}
		return false;
	}

    public Gallery getTaskByType(String taskType, String bizId, StringBuffer errorMessage){
		errorMessage.setLength(0);
		// Type codes map to loaders: 1 gallery, 2 wjbs, 3 rcxc, 4 xmjg, 5 xfjb, 6 dczf, 7 jflz. An
		// unknown code, or a loader returning false, gives null. Callers must check errorMessage
		// to tell these apart.
		if("2".equals(taskType)){
			TaskWjbsTb taskWjbsTb = new TaskWjbsTb();
			if(getWjbsTbById(bizId,taskWjbsTb,errorMessage))
				return taskWjbsTb;
		}
		else if("3".equals(taskType)){
			TaskXcJgTb taskXcJgTb = new TaskXcJgTb();
			if(loadRcxcTb(bizId,taskXcJgTb,errorMessage))
				return taskXcJgTb;
		}
		else if("4".equals(taskType)){
			TaskXcJgTb taskXcJgTb = new TaskXcJgTb();
			if(loadXmjgTbById(bizId,taskXcJgTb,errorMessage))
				return taskXcJgTb;
		}
		else if("5".equals(taskType)){
			TaskXfjbTb taskXfjbTb = new TaskXfjbTb();
			if(loadXfjbTbById(bizId,taskXfjbTb,errorMessage))
				return taskXfjbTb;
		}
		else if("6".equals(taskType)){
			TaskDczfTb taskDczfTb = new TaskDczfTb();
			if(loadDczfTbById(bizId,taskDczfTb,errorMessage))
				return taskDczfTb;
		}
		else if("1".equals(taskType)){
			Gallery gallery = new Gallery();
			if(loadGallery(bizId,gallery,errorMessage))
				return gallery;
		}
		else if("7".equals(taskType)){
			TaskJflzFw taskJflzFw = new TaskJflzFw();
			if(getJflzById(bizId,taskJflzFw,errorMessage))
				return taskJflzFw;
		}
		return null;
	}

	/**
	 * @param layerId 图层id
	 * @param bizId 数据id
	 * @param errorMessage 错误消息
	 * @return 始终为 false
	 */
	public boolean validateTask(String layerId, String bizId, StringBuffer errorMessage)
	{
		// Clears the buffer and reports failure for every input. No query is run.
		errorMessage.setLength(0);
		return false;
	}

    public boolean updateSyntime(String syntime_new,String f_id,StringBuffer errorMessage){
		errorMessage.setLength(0);
		try{

			String sql = String.format(Locale.getDefault(),"update %s set f_syntime_new = ? where f_id = ?","basic");
			// String.valueOf on a null f_id yields the text "null", so the update then matches
			// only a row whose id is that text.
			db.execSQL(sql,new Object[]{StringUtil.getString(syntime_new,"null",""),String.valueOf(f_id)});
			return true;
		}
		catch (Exception e){
			e.printStackTrace();
			errorMessage.append("updateSyntime error: "+e.getMessage());
			LogUtils2.writeCrashLog(context,"updateSyntime error: "+e.getMessage());
		}
		return false;
	}

    /**
     * 功    能: 根据任务外键ID删除项目和对应的 任务
     * 参    数: fromId 外键ID
     * 参    数: layerId 业务类型ID
     * 参    数: errMsg 错误信息
	 * 返    回: true 成功 false 失败
     */
	public boolean deletePrjAndTbByFromId(String fromId,String layerId,StringBuffer errMsg){
		errMsg.setLength(0);
		String prjTableName = "";
		String tableName = "";
		//调查执法
		if("6".equals(layerId)){
			prjTableName = "tb_task_dczf_prj";
			tableName = "tb_task_dczf";
		}
		else if("5".equals(layerId)){
			prjTableName = "tb_task_complaint_prj";
			tableName = "tb_task_complaint";
		}
		else if("4".equals(layerId)){
			prjTableName = "tb_task_xmjg_prj";
			tableName = "tb_task_xmjg";
		}
		else if("3".equals(layerId)){
			prjTableName = "tb_task_rcxc_prj";
			tableName = "tb_task_rcxc";
		}
		else if("2".equals(layerId)){
			prjTableName = "tb_task_wjbs_prj";
			tableName = "tb_task_wjbs";
		}


		Cursor prjIdCursor = null;
		Cursor cursor = null;
		try {
			// When layerId is not 2 through 6, both table names stay empty, so this SQL is
			// malformed. The resulting exception sends the method to the catch block, which
			// returns false.
			String sql = String.format("select f_id from %s where f_fromid = ?",prjTableName);
			prjIdCursor = db.rawQuery(sql,new String[]{String.valueOf(fromId)});
			while (prjIdCursor.moveToNext()){
				String prjId = StringUtil.getString(prjIdCursor.getString(prjIdCursor.getColumnIndex("f_id")),"null","");
				sql = String.format("select f_id from %s where f_prjid = ?",tableName);
				cursor = db.rawQuery(sql,new String[]{String.valueOf(prjId)});
				String bizId = "";
				// Only the last task id of the project survives this loop, so media are deleted
				// for that one task only. A project with no tasks passes an empty id.
				while (cursor.moveToNext()){
					bizId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")),"null","");
				}
				String sql2 = String.format("delete from %s where f_id = ?",prjTableName);
				String sql3 = String.format("delete from %s where f_prjid = ?",tableName);
				// The project row goes first, then all its tasks by f_prjid. The media delete
				// after them does not affect the return value.
				db.execSQL(sql2,new Object[]{prjId});
				db.execSQL(sql3,new Object[]{prjId});

				//删除照片
				deleteMediaByGalleryId(bizId,errMsg);
			}
			return true;
		}
		catch (Exception e){
			errMsg.append("delPrjAndTbByFromId error: ");
			errMsg.append(e.toString());
			LogUtils2.writeCrashLog(context,"delPrjAndTbByFromId error: "+e.getMessage());
		}
		finally {
			if(prjIdCursor != null)
				prjIdCursor.close();
			if(cursor != null)
				cursor.close();
		}
		return false;
	}

    public int getJflzFwSize(StringBuffer stringBuffer){
		stringBuffer.setLength(0);
		Cursor cursor = null;
		try {
			// count(*) always yields exactly one row. The loop therefore returns the count on its
			// first step, and -1 means the query failed.
			String sql = String.format(Locale.getDefault(),"select count(*) as result  from %s","tb_app_task_lzgd_zd");
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				return cursor.getInt(0);
			}
		}
		catch (Exception e){
			stringBuffer.append(e.getMessage());
			LogUtils2.writeCrashLog(context,"getJflzFwSize error: "+e.getMessage());
		}
		finally {
			if (cursor!=null)
				cursor.close();
		}
		return -1;
	}

    private static final String TB_NAME_APP_TASK = "tb_app_task";

    private static final String TB_NAME_APP_TASK_PRJ = "tb_app_task_prj";

    private static final String TB_NAME_APP_TASK_LZGD_ZD = "tb_app_task_lzgd_zd";

    private static final String TB_NAME_APP_TASK_LZGD_PRJ = "tb_app_task_lzgd_prj";

    private static final String TB_NAME_WJBS = "tb_task_wjbs";

    private static final String TB_NAME_CPC = "tb_task_rcxc";

    private static final String TB_NAME_XMJG = "tb_task_xmjg";

    private static final String TB_NAME_COMPLAINT = "tb_task_complaint";

    private static final String TB_NAME_DCZF = "tb_task_dczf";

    private static final String TB_NAME_DCZF_PRJ = "tb_task_dczf_prj";


    /**
     * Maps biz ids "1" to "6" to their task tables. Ids "7" and "-7", empty and any other value
     * give null.
     */
    public String getTableName(String bizId){
        if (TextUtils.isEmpty(bizId)){
            return null;
        }

        if (bizId.equals("1")) {
            return TB_NAME_APP_TASK;
        } else if (bizId.equals("2")) {
            return TB_NAME_WJBS;
        } else if (bizId.equals("3")) {
            return TB_NAME_CPC;
        } else if (bizId.equals("4")) {
            return TB_NAME_XMJG;
        } else if (bizId.equals("5")) {
            return TB_NAME_COMPLAINT;
        }else if(bizId.equals("6")){
            return TB_NAME_DCZF;
        }
        return null;
    }

    /**
     * Always clears the message and returns false, whatever arguments it gets.
     */
    public boolean resetAndFail( String prjId, String result,StringBuffer message) {
        message.setLength(0);
        return false;
    }

    /**
     * 根据项目Id 删除taskReocrd以及对应的Prj
     *
     * @param prjId
     * @param result
     * @return
     */
    public boolean deletePrjAndTb( String prjId, String result,StringBuffer message) {
        // Deletes the project row, its task rows, the media of every child task and then the
        // project's own media. Each statement runs on its own, with no transaction around them. An
        // unmatched result leaves both table names empty, so the first statement throws and the
        // method returns false.
        message.setLength(0);
        Cursor cursor= null;
        try {
            String prjTableName = "", tbTableName = "";
            if ("2".equals(result)) {
                prjTableName = "tb_task_wjbs_prj";
                tbTableName = "tb_task_wjbs";
            } else if ("3".equals(result)) {
                prjTableName = "tb_task_rcxc_prj";
                tbTableName = "tb_task_rcxc";
            } else if ("4".equals(result)) {
                prjTableName = "tb_task_xmjg_prj";
                tbTableName = "tb_task_xmjg";
            } else if ("5".equals(result)) {
                prjTableName = "tb_task_complaint_prj";
                tbTableName = "tb_task_complaint";
            }else if("6".equals(result)){
                prjTableName = "tb_task_dczf_prj";
                tbTableName = "tb_task_dczf";
            }else if("-7".equals(result)
                    || "7".equals(result)){
                prjTableName = "tb_app_task_lzgd_prj";
                tbTableName = "tb_app_task_lzgd_zd";
            }

            List<String> childIds=new ArrayList<String>();

            String col="f_prjid";
            // For result "7", task rows point at their owner through f_tbid rather than f_prjid.
            // The same column drives both the select and the delete.
            if("7".equals(result)) {
                col="f_tbid";
            }

            // Child ids are read before any delete, because once the rows are gone their media can
            // no longer be found.
            String sql_sel = String.format("select f_id from %s where %s = ?",tbTableName,col);
            cursor = db.rawQuery(sql_sel,new String[]{String.valueOf(prjId)});
            if(cursor!=null)
            {
                while(cursor.moveToNext())
                {
                    String fid=cursor.getString(cursor.getColumnIndex("f_id"));
                    fid = StringUtil.getString(fid,"null","");
                    if(!TextUtils.isEmpty(fid))
                    {
                        childIds.add(fid);
                    }
                }
            }
            String sql_del_prj = String.format("delete from %s where f_id = ?", prjTableName);
            String sql_del_tb = String.format("delete from %s where %s = ?", tbTableName,col);
            db.execSQL(sql_del_prj, new Object[]{String.valueOf(prjId)});
            db.execSQL(sql_del_tb, new Object[]{String.valueOf(prjId)});

            if(childIds!=null && childIds.size()>0)
            {
                for(String item: childIds)
                {
                    // The shared message buffer is passed along and the return value is ignored,
                    // so a failing media delete does not change the result of this method.
                    deleteMediaByGalleryId(item,message);
                }
            }

            deleteMediaByGalleryId(prjId,message);
            return true;
        }catch(Exception err){
            message.append("delPrjAndTbById error: ");
            message.append(err.toString());
            LogUtils2.writeCrashLog(context, "delPrjAndTbById error: " + err.getMessage());
        }finally {
            if(cursor!=null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 根据项目ID获取调查范围
     *
     * @param prj_id
     * @return
     */
    public boolean loadJflzFwsByPrjId(String prj_id, List<TaskJflzFw>jflzTbLst, StringBuffer message) {
        message.setLength(0);
        if (prj_id == null) {
            message.append("getJflzFwsByPrjIdFromDb prjId cannot be null");
            return false;
        }

        // A null list is replaced by a local one, which the caller never receives. A list that is
        // passed in is cleared and then refilled.
        if (jflzTbLst==null) {
            jflzTbLst = new ArrayList<>();
        } else {
            jflzTbLst.clear();
        }

        Cursor cursor =null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_tbid = ? order by f_createtime desc",TB_NAME_APP_TASK_LZGD_ZD);
            cursor = db.rawQuery(sql, new String[]{prj_id});
            while(cursor.moveToNext()) {
                TaskJflzFw tb = new TaskJflzFw();
                fillJflzFw(tb,cursor,message);
                jflzTbLst.add(tb);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            message.append("getJflzFwsByPrjIdFromDb error: ");
            message.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "getJflzFwsByPrjIdFromDb error: " + e.getMessage());
        }finally {
            if(cursor!=null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 查询任务对应的tb 的数量
     *
     * @param  bizId
     */
    public boolean loadTbNums(TaskBiz bizId, StringBuffer message) {
        message.setLength(0);
        if (bizId == null) {
            message.append("getTbNumFromDb biz cannot be null");
            return false;
        }
        // Biz "7" is answered entirely by countJflzTb, once for each kind, and never reaches the
        // summary query below.
        if("7".equals(bizId.getId()))
        {
            int numTb = countJflzTb(bizId, "图斑", message);
            int numFw = countJflzTb(bizId, "房屋", message);
            bizId.setNumJflzTb(numTb);
            bizId.setNumJflzFw(numFw);
            return true;
        }

        Cursor cursor=null;
        Cursor cursor_tb=null;
        try {
            String sql = "";
            String prjTableName = "", tbTableName = "";

            if ("2".equals(bizId.getId()))
            {
                tbTableName = TB_NAME_WJBS;
            } else if ("3".equals(bizId.getId()))
            {
                tbTableName = TB_NAME_CPC;
            } else if ("4".equals(bizId.getId()))
            {
                tbTableName = TB_NAME_XMJG;
            } else if ("1".equals(bizId.getId()))
            {
                prjTableName = TB_NAME_APP_TASK_PRJ;
                tbTableName = TB_NAME_APP_TASK;
            } else if ("5".equals(bizId.getId()))
            {
                tbTableName = TB_NAME_COMPLAINT;
            }else if("6".equals(bizId.getId()))
            {
                prjTableName = TB_NAME_DCZF_PRJ;
                tbTableName = TB_NAME_DCZF;
            }else if("-7".equals(bizId.getId()))
            {
                prjTableName = TB_NAME_APP_TASK_LZGD_PRJ;
                tbTableName = TB_NAME_APP_TASK_LZGD_ZD;
            }

            if ("1".equals(bizId.getId())) {
                // Biz "1" counts only projects that still own at least one task row, and this
                // query yields no num_submit column, so the submitted count is worked out per
                // project further down.
                sql = String.format("select (select count(*) as result from %s where f_id in (select distinct f_prjid from %s )) as num_all", prjTableName, tbTableName);
            }  else if ("6".equals(bizId.getId())) {
                // For biz "6", num_wttz, num_wdc, num_new and num_submit count rows of the task
                // table, while num_mytask counts rows of the project table with f_ismytask = 1.
                sql = String.format("select (select count(*) as result from %s) as num_all, " +
                                "(select count(*) as result from %s where f_result = '%s') as num_wttz, " +
                                "(select count(*) as result from %s where f_task_state = %s) as num_wdc, " +
                                "(select count(*) as result from %s where f_ismycreate = 1) as num_new, " +
                                "(select count(*) as result from %s where f_ismytask = 1) as num_mytask, " +
                                "count(*) as num_submit from %s where f_task_state = %s", tbTableName, tbTableName, "3",
                        tbTableName, 0, tbTableName,prjTableName,
                        tbTableName, 2);
            } else if ("-7".equals(bizId.getId())) {
                // For biz "-7" every count comes from the project table: num_wdc is f_status = 0,
                // num_mytask is f_status other than 0 or created locally, and num_submit is
                // f_task_state_tj = 2.
                sql = String.format("select (select count(*) as result from %s) as num_all, " +
                                "(select count(*) as result from %s where f_status = %s) as num_wdc, " +
                                "(select count(*) as result from %s where f_status <> %s or f_ismycreate = 1) as num_mytask, " +
                                "count(*) as num_submit from %s where f_task_state_tj = %s",
                        prjTableName, prjTableName, 0,
                        prjTableName, 0,
                        prjTableName,
                        2);
            } else {
                sql = String.format("select (select count(*) as result from %s) as num_all, (select count(*) as result from %s where f_task_state = %s) as num_wdc, count(*) as num_submit from %s where f_task_state = %s", tbTableName, tbTableName, 0, tbTableName, 2);
            }

            cursor = db.rawQuery(sql, null);
            // Each aggregate query returns exactly one row, so this loop body runs once.
            while(cursor.moveToNext()) {
                int numAll = StringUtil.getInt(cursor.getString(cursor.getColumnIndex("num_all")),0);
                bizId.setNumAll(numAll);
                // The column set differs per biz, so each count is read only if its alias exists.
                // A counter whose column is missing keeps its previous value on bizId.
                if (cursor.getColumnIndex("num_submit") != -1) {
                    int numSubmit = StringUtil.getInt(cursor.getString(cursor.getColumnIndex("num_submit")),0);
                    bizId.setNumsubmit(numSubmit);
                } else if ("1".equals(bizId.getId())) {
                    String sql_prj = String.format(Locale.getDefault(), "select * from %s where f_id in (select distinct f_prjid from %s)", TB_NAME_APP_TASK_PRJ, TB_NAME_APP_TASK);
                    cursor_tb = db.rawQuery(sql_prj, null);
                    int numSubmit = 0;
                    if(cursor_tb!=null) {
                        while (cursor_tb.moveToNext()) {
                            TaskPrj prj = new TaskPrj();
                            prj.setId(StringUtil.getString(cursor_tb.getString(cursor_tb.getColumnIndex("f_id")),"null",""));
                            prj.setBizId(StringUtil.getString(cursor_tb.getString(cursor_tb.getColumnIndex("f_bizid")),"null",""));
                            loadTbState(prj ,message);
                            if (prj.getState() == 2) {
                                numSubmit++;
                            }
                        }
                    }
                    bizId.setNumsubmit(numSubmit);
                }

                if (cursor.getColumnIndex("num_wttz") != -1) {
                    int numWttz = StringUtil.getInt(cursor.getString(cursor.getColumnIndex("num_wttz")),0);
                    bizId.setNumWttz(numWttz);
                }
                if (cursor.getColumnIndex("num_wdc") != -1) {
                    int numWdc = StringUtil.getInt(cursor.getString(cursor.getColumnIndex("num_wdc")),0);
                    bizId.setNumWdc(numWdc);
                }
                if (cursor.getColumnIndex("num_new") != -1) {
                    int numNew = StringUtil.getInt(cursor.getString(cursor.getColumnIndex("num_new")),0);
                    bizId.setNumMyCreate(numNew);
                }
                if (cursor.getColumnIndex("num_mytask") != -1) {
                    int numMyTask = StringUtil.getInt(cursor.getString(cursor.getColumnIndex("num_mytask")),0);
                    bizId.setNumMyTask(numMyTask);
                }
            }
            if("6".equals(bizId.getId())){
                // Biz "6" also stores the project count from getDczfPrjSize. A failure there does
                // not change the result of this method.
                int numXf = getDczfPrjSize(message);
                bizId.setNumXf(numXf);
            }
            return true;
        } catch (Exception e) {
            message.append("getTbNumFromDb: ");
            message.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "getTbNumFromDb error: " + e.getMessage());
        }finally {
            if(cursor!=null)
            {
                cursor.close();
            }
            if(cursor_tb != null){
                cursor_tb.close();
            }
        }
        return false;
    }

    public boolean isUploadPending(List<Gallery> galleryList){
        Cursor cursor = null;
        try {
            int count = 0;
            // Returns true as soon as any gallery has no media rows with f_type other than 3. An
            // empty list, or one where every gallery has such media, gives false. So does any
            // exception.
            for (int i = 0; i < galleryList.size(); i++) {

                String sql = String.format("select count(*)  from %s where f_galleryid  = ? and f_type!=3",
                        "media");
                cursor = db.rawQuery(sql, new String[]{String.valueOf(galleryList.get(i).getId())});
                cursor.moveToFirst();
                count = cursor.getInt(0);
                // The cursor is closed inside each pass because the next pass reassigns it.
                cursor.close();

                if(count==0)
                    return true;
            }
        }catch (Exception e){
            LogUtils2.writeCrashLog(context, "isUploadTips error: " + e.getMessage());
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 更新任务的状态
     *
     * @param state
     * @param taskId
     * @param bizId
     */
    public boolean updateTaskTbState(int state, String taskId, String bizId,StringBuffer message) {
        message.setLength(0);
        try {
            String tableName = getTableName(bizId);
            // An unknown biz id updates nothing but still returns true.
            if(!TextUtils.isEmpty(tableName)){
                // The state is formatted into the SQL with %d, while the task id stays a bound
                // argument.
                String sql = String.format(Locale.getDefault(), "update %s set f_task_state = %d where f_id = ?", tableName, state);
                db.execSQL(sql, new Object[]{String.valueOf(taskId)});
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            message.append("updateTaskTbState error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "updateTaskTbState error: " + e.getMessage());
        }
        return false;
    }

    /**
     * 根据tbid删除taskrecord
     *
     * @param tbId
     * @param result
     * @return
     */
    public boolean delTbById( String tbId, String result,StringBuffer message) {
        message.setLength(0);
        try {
            // Results "7" and "-7" both map to the lzgd table. Any other unmatched result leaves
            // the name empty, so the delete throws and the method returns false.
            String tableName = "";
            if ("2".equals(result)) {
                tableName = TB_NAME_WJBS;
            } else if ("3".equals(result)) {
                tableName = TB_NAME_CPC;
            } else if ("4".equals(result)) {
                tableName = TB_NAME_XMJG;
            } else if ("5".equals(result)) {
                tableName = TB_NAME_COMPLAINT;
            }else if ("6".equals(result)) {
                tableName = TB_NAME_DCZF;
            }
            else if("-7".equals(result)
                    || "7".equals(result))
            {
                tableName = TB_NAME_APP_TASK_LZGD_ZD;
            }

            String sql = String.format("delete from %s where f_id = ?", tableName);
            db.execSQL(sql, new Object[]{String.valueOf(tbId)});
            // Media is removed only after the row delete succeeds, and it is keyed by the same id.
            deleteMediaByGalleryId(tbId,message);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            message.append("delTbById error: ");
            message.append(e.toString());
            LogUtils2.writeCrashLog(context, message.toString());
        }
        return false;
    }

    /**
     * 查询项目下非主调查范围
     *
     * @param prj_id
     * @return
     */
    public boolean loadLzgdTbsNotMain(String prj_id,List<TaskJflzFw>jflzTbLst, StringBuffer message) {
        message.setLength(0);
        if (prj_id == null) {
            message.append("getLzgdTbsNotMainByPrjIdFromDb prjId cannot be null");
            return false;
        }
        // A null list is replaced by a local one, which the caller never receives. A list that is
        // passed in is cleared and then refilled.
        if (jflzTbLst==null) {
            jflzTbLst = new ArrayList<>();
        } else {
            jflzTbLst.clear();
        }
        Cursor cursor=null;
        try {
            // Rows with NULL f_ismain are excluded here as well as the main row, because "<> 1" is
            // not true for NULL. Results are ordered newest first by f_createtime.
            String sql = String.format(Locale.getDefault(), "select * from %s where f_tbid = ? and f_ismain <> 1 order by f_createtime desc",TB_NAME_APP_TASK_LZGD_ZD);
            cursor = db.rawQuery(sql, new String[]{prj_id});
            while(cursor.moveToNext()) {
                TaskJflzFw tb = new TaskJflzFw();
                fillJflzFw(tb,cursor,message);
                jflzTbLst.add(tb);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            message.append("getLzgdTbsNotMainByPrjIdFromDb error: ");
            message.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "getLzgdTbsNotMainByPrjIdFromDb error: " + e.getMessage());
        }finally {
            if(cursor!=null)
            {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 查询当前记录的上传状态
     */
    public boolean loadTbState(TaskPrj prj,StringBuffer message) {
        message.setLength(0);
        if (prj == null) {
            message.append("getTbStateFromDb biz cannot be null");
            return false;
        }
        Cursor cursor=null;
        try {
            String sql = "";
            String tableName = getTableName(prj.getBizId());

            if("1".equals(prj.getBizId())){
                sql = String.format("select distinct f_task_state from %s where f_prjid = ?", tableName);
            }
            else if ("6".equals(prj.getBizId()))
            {
                sql = String.format("select distinct f_task_state, f_task_state_tj, f_ismycreate, f_isuploaded, f_id, f_drone_state, f_drone_time from %s where f_prjid = ?", tableName);
            }
            else {
                sql = String.format("select distinct f_task_state, f_ismycreate, f_isuploaded, f_id, f_drone_state, f_drone_time from %s where f_prjid = ?", tableName);
            }

            cursor = db.rawQuery(sql, new String[]{String.valueOf(prj.getId())});
            if ("1".equals(prj.getBizId())) {
                List<Integer> stateList = new ArrayList<Integer>();
                while(cursor.moveToNext()) {
                    int state = StringUtil.getInt(cursor.getString(cursor.getColumnIndex("f_task_state")), 0);
                    if (!stateList.contains(state)) {
                        stateList.add(state);
                    }
                }

                // Biz "1" folds the distinct task states into one project state: only 0 gives 0,
                // only 2 gives 2, and anything else gives 1. For example {0, 2} gives 1, and so
                // does a project with no task rows.
                if (stateList.size() == 1 && stateList.get(0) == 0) {
                    prj.setState(0);
                } else if (stateList.size() == 1 && stateList.get(0) == 2) {
                    prj.setState(2);
                } else {
                    prj.setState(1);
                }
            } else {
                // Other bizes copy their fields from each row in turn, so when a project has
                // several rows the last row wins.
                while(cursor.moveToNext()) {
                    prj.setGalleryId(cursor.getString(cursor.getColumnIndex("f_id")));

                    int f_drone_state = StringUtil.getInt(cursor.getString(cursor.getColumnIndex("f_drone_state")), 0);
                    prj.setDroneState(f_drone_state);

                    long f_drone_time = StringUtil.getLong(cursor.getString(cursor.getColumnIndex("f_drone_time")), 0L);
                    prj.setDroneTime(f_drone_time);

                    int state = StringUtil.getInt(cursor.getString(cursor.getColumnIndex("f_task_state")), 0);
                    prj.setState(state);
                    // Deletable only when created on this device and not yet uploaded. Biz "6"
                    // then overrides this to always deletable.
                    boolean bWdc = cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1 && cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 0;
                    prj.setCanDelete(bWdc);

                    if("6".equals(prj.getBizId())){
                        int tjState = StringUtil.getInt(cursor.getString(cursor.getColumnIndex("f_task_state_tj")), 0);
                        prj.setTjState(tjState);
                        prj.setCanDelete(true);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            message.append("getTbStateFromDb: ");
            message.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "getTbStateFromDb error: " + e.getMessage());
        }finally {
            if(cursor!=null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 将操作记录中的图层保存到数据库
     *
     * @param record 操作历史记录的实体
     */
    public boolean applyGalleryRecord(OperRecordNetBean record,String updateUserId, StringBuffer message) {
        message.setLength(0);
        if (record == null)
            return false;
        Gallery g = record.getGallery();
        if (g == null)
            return false;

        // The gallery is stored as applied, synced and no longer editable, and its sync time is
        // set to the current time in milliseconds.
        g.setApply(true);
        g.setDrawShape(false);
        g.setEnableDrawShape(false);
        g.setSyn(true);
        g.setSynTime(System.currentTimeMillis()+"");

        boolean bSuc = false;
        // Saving the gallery and clearing the operation records commit together. If either one
        // returns false, the transaction ends without being marked successful and both are rolled
        // back.
        db.beginTransaction();
        if(saveOrUpdateGallery(g,false,message))
        {
            if(deleteOperRecord(updateUserId,message))
            {
                db.setTransactionSuccessful();
                bSuc =true;
            }
        }
        db.endTransaction();
        return bSuc;
    }

    /**
     * 清除指定任务的三维媒体信息
     *
     * @param taskId 任务ID
     */
    public void flushTask(String taskId,StringBuffer message){
        // Delegates to the helper, which receives the same message buffer.
        helper.delete3DMediaInfos(taskId,message);
    }


    /**
     * Returns the number of non-main rows for the project. A null id or an error gives 0, which
     * looks the same as an empty result.
     */
    public int countJflzFwsNotMain(String prjId,StringBuffer message) {
        message.setLength(0);
        if (prjId == null) {
            message.append("getJflzFwsNotMainSizeByPrjId prjId cannot be null");
            return 0;
        }

        Cursor cursor =null;
        try {
            // SQL "<> 1" is not true for a NULL f_ismain, so rows with NULL in that column are
            // left out along with the main row.
            String sql = String.format(Locale.getDefault(), "select count(*) from %s where f_tbid = ? and f_ismain <> 1",TB_NAME_APP_TASK_LZGD_ZD);
            cursor = db.rawQuery(sql, new String[]{prjId});
            while(cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            message.append("getJflzFwsNotMainSizeByPrjId error: ");
            message.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "getJflzFwsNotMainSizeByPrjId error: " + e.getMessage());
        }finally {
            if(cursor!=null) {
                cursor.close();
            }
        }
        return 0;
    }



    /**
     * 根据gallery的Id 检测媒体影像数量Size
     */
    public int countMediaByType(String galleryId,int mediaType,StringBuffer message) {
        message.setLength(0);
        Cursor cursor=null ;
        String sql = String.format(Locale.getDefault(), "select count(*) as num from %s where f_galleryid=? and f_type = %d", "media",mediaType);
        try {
            cursor = db.rawQuery(sql, new String[]{String.valueOf(galleryId)});
            while(cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {

            message.append("getMediaListSizeByGalleryIdFromDb error: ");
            message.append(e.toString());
            LogUtils2.writeCrashLog(context, "getMediaListSizeByGalleryIdFromDb error: " + e.getMessage());
        }finally {
            if(cursor!=null) {
                cursor.close();
            }
        }
        return 0;
    }
    // 处理老代码升级的图集
    public boolean handleOldTaskGallery(StringBuffer sb) {
        boolean success = false;
        sb.setLength(0);
        try {
            if (isExistOldTaskGallery(sb)) {
                List<String> oldPrjNames = new ArrayList<>();
                if (getOldGalleryPrjNames(oldPrjNames, sb)) {
                    for (String prjName : oldPrjNames) {
                        // 获取对应项目
                        TaskPrj prj = new TaskPrj();
                        if (loadPrjByOldName(prjName, prj, sb)) {
                            // A name that loads no project leaves the id empty. It is skipped
                            // rather than treated as a failure.
                            if (!TextUtils.isEmpty(prj.getId())) {
                                // 获取老项目图集
                                List<Gallery> galleryList = new ArrayList<>();
                                if (getOldPrjGallerys(prj, galleryList, sb)) {
                                    for (Gallery gallery : galleryList) {
                                        // 转存成新任务图集
                                        db.beginTransaction();
                                        // setTransactionSuccessful is reached only when both steps
                                        // succeed. Otherwise endTransaction below rolls back the
                                        // saved copy, so no gallery ends up both saved and
                                        // undeleted.
                                        if (saveAppTask(gallery, sb)) {
                                            // 删除老图集
                                            if (deleteGallery(gallery.getId(), sb)) {
                                                db.setTransactionSuccessful();
                                            }
                                        }
                                        db.endTransaction();
                                    }
                                }
                                else {
                                    return false;
                                }
                            }

                        }
                        else {
                            return false;
                        }
                    }
                    success = true;
                }
                else {
                    return false;
                }
            }
            else {
                success = true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            sb.append("handleOldTaskGallery error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "handleOldTaskGallery error: " + e.getMessage());
        }
        return success;
    }
    /**
     * Sets the uploaded flag, 1 or 0, on one row of the table chosen by bizId. A bizId that maps
     * to no table updates nothing and still returns true.
     */
    public boolean updateTaskTbUploaded(boolean uploaded, String tbId, String bizId, StringBuffer sb) {
        boolean success = false;
        sb.setLength(0);
        try
        {
            String tableName = getTableName(bizId);
            if(!TextUtils.isEmpty(tableName)) {
                // The table name cannot be a bound parameter, so it is formatted into the SQL.
                // Only the id is bound.
                String strSql = String.format(Locale.getDefault(), "update %s set f_isuploaded = %d where f_id = ?",
                        tableName, uploaded ? 1 : 0);
                // String.valueOf turns a null tbId into the text "null", which is then bound as
                // the id.
                db.execSQL(strSql, new Object[]{String.valueOf(tbId)});
            }
            success = true;
        }
        catch (Exception e)
        {
            success = false;
            e.printStackTrace();
            sb.append("updateTaskTbUploaded error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "updateTaskTbUploaded error: " + e.getMessage());
        }
        return  success;
    }

    public void clearTaskData(String taskno, StringBuffer sb)
    {
        taskHelper.delete2DMediaInfos(taskno, sb);
    }
   

    /**
     * Loads the project with bizid 7 and the given id into jflzPrj. When several rows match, the
     * last one wins. When no row matches, jflzPrj is left as it was and true is still returned.
     */
    public boolean getJflzPrjByPrjid(String prjId, TaskJflzPrj jflzPrj, StringBuffer sb) {
        boolean success = false;
        Cursor cursor = null;
        sb.setLength(0);
        try {
            String strSql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and f_id = ?", "tb_app_task_lzgd_prj",
                    "7");
            cursor = db.rawQuery(strSql, new String[]{String.valueOf(prjId)});
            while (cursor.moveToNext()) {
                jflzPrj.setId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                jflzPrj.setBizId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                jflzPrj.setTbbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbbh")), "null", ""));
                jflzPrj.setXzqdm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqdm")), "null", ""));
                jflzPrj.setXzqmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqmc")), "null", ""));
                jflzPrj.setFwzl(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwzl")), "null", ""));
                jflzPrj.setXzqdmsys(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqdmsys")), "null", ""));
                jflzPrj.setZu(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_zu")), "null", ""));
                jflzPrj.setMph(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_mph")), "null", ""));
                jflzPrj.setArea(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbmj")), "null", ""));
                jflzPrj.setSffz(cursor.getInt(cursor.getColumnIndex("f_sffz")));
                jflzPrj.setSjpc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sjpc")), "null", ""));
                jflzPrj.setSjbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sjbh")), "null", ""));
                jflzPrj.setState(cursor.getInt(cursor.getColumnIndex("f_status")));
                jflzPrj.setIsmycreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
                jflzPrj.setTjState(cursor.getInt(cursor.getColumnIndex("f_task_state_tj")));
                jflzPrj.setCreateTime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                jflzPrj.setUpdatetime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_updatetime")), "null", ""));
                
                jflzPrj.setFromId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fromid")), "null", ""));
                jflzPrj.setShape(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                
                jflzPrj.setRequestid(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                
                // These three columns are read only when the table has them, so tables without
                // them still load. All other columns are read unconditionally.
                if(cursor.getColumnIndex("f_type")!= -1) {
                    jflzPrj.setType(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_type")), "null", ""));
                }
                if(cursor.getColumnIndex("f_mpjg")!= -1) {
                    jflzPrj.setMpjg(cursor.getInt(cursor.getColumnIndex("f_mpjg")));
                }
                if(cursor.getColumnIndex("f_bzqczzfwyy")!= -1) {
                    jflzPrj.setResult(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_bzqczzfwyy")), "null", ""));
                }
                jflzPrj.setShapeG(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape_g")), "null", ""));
                jflzPrj.setChangeshape(cursor.getInt(cursor.getColumnIndex("f_changeshape")));
            }
            success = true;
        }
        catch (Exception e) {
            e.printStackTrace();
            sb.append("getJflzPrjByPrjid error: ");
            sb.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "getJflzPrjByPrjid error: " + e.getMessage());
        }
        finally {
            if(cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }
        return success;
    }

    /**
     * Fills dczfPrjList with the distinct projects that own the matching tb_task_dczf rows. The
     * list is cleared first, and null is rejected. Any type other than WEI_UPLOAD selects rows
     * with f_task_state_tj = 2. WEI_UPLOAD selects rows with f_task_state_tj = 0 and a nonzero
     * f_task_state.
     */
    public boolean getUploadDczfPrjsFromDb(int type, List<TaskDczfPrj> dczfPrjList, StringBuffer sb) {
        boolean success = false;
        Cursor cursor = null;
        List<TaskDczfTb> dczfTbList = new ArrayList<>();
        sb.setLength(0);
        if(dczfPrjList == null) {
            sb.append("getUploadDczfPrjsFromDb dczfPrjList cannot be null");
            return false;
        }
        dczfPrjList.clear();
        try {
            String strSql = "";
            if(type != TaskUploadActivity.WEI_UPLOAD)
            {
                strSql = String.format(Locale.getDefault(), "select * from %s where f_task_state_tj = %d", "tb_task_dczf", 2);
            }
            else
            {
                strSql = String.format(Locale.getDefault(), "select * from %s where f_task_state_tj = %d and f_task_state != %d",
                        "tb_task_dczf", 0, 0);
            }

            cursor = db.rawQuery(strSql, null);
            while (cursor.moveToNext()) {
                TaskDczfTb task = new TaskDczfTb();
                task.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                // Rows from this table always get bizid "6"; it is not read from the row.
                task.setBizid("6");
                task.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                task.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                task.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                task.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                task.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                task.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                task.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                task.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                task.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                task.setYjcds(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_yjc_ds")), "null", ""));
                task.setYjcts(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_yjc_ts")), "null", ""));
                task.setYjcmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_yjc_mj")), "null", ""));
                task.setZjds(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zj_ds")), "null", ""));
                task.setZjts(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zj_ts")), "null", ""));
                task.setZjmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zj_mj")), "null", ""));
                task.setOutresult(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_outresult")), "null", ""));
                task.setResult(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_result")), "null", ""));
                task.setWtlx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wtlx")), "null", ""));
                task.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                task.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));
                task.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                task.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                task.setLastModifyTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_lastmodifytime")), "null", ""));
                task.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                // 是否是我发起的变更
                task.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
                task.setOutDescBefore(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_descbefore")), "null", ""));
                task.setOutDateBefore(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_datebefore")), "null", ""));
                task.setOutDescAfter(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_descafter")), "null", ""));
                task.setOutDateAfter(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_dateafter")), "null", ""));

                if(cursor.getColumnIndex("f_shape_g")!= -1){
                    task.setShapeG(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape_g")), "null", ""));
                }
                if(cursor.getColumnIndex("f_shape_b")!= -1) {
                    task.setShapeB(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape_b")), "null", ""));
                }

                dczfTbList.add(task);
            }

        }
        catch (Exception e) {
            e.printStackTrace();
            sb.append("getUploadDczfPrjsFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getUploadDczfPrjsFromDb error: " + e.getMessage());
            return true;
        }
        finally {
            if(cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        // Loads each project only once. For example, rows with project ids A, A, B give two loads
        // and a list of A, B. If a load fails, the method returns false and keeps the projects
        // added so far. A project that loads with an empty id is left out.
        for(TaskDczfTb dczfTb:dczfTbList) {
            boolean had = false;
            for(TaskDczfPrj prj:dczfPrjList) {
                if(prj.getId().equals(dczfTb.getPrjid())) {
                    had = true;
                }
            }
            if(!had) {
                TaskDczfPrj dczfPrj = new TaskDczfPrj();
                success = loadPrjById(dczfTb.getPrjid(), dczfPrj, sb);
                if(!success) {
                    return false;
                }
                if(!TextUtils.isEmpty(dczfPrj.getId())) {
                    dczfPrjList.add(dczfPrj);
                }
            }
        }

        return true;
    }

    /**
     * Reports whether table basic has a row with this id. A failed query also returns false, with
     * the message in sb.
     */
    public boolean hasGalleryInDb(String nGalleryId, StringBuffer sb){
        boolean success = false;
        Cursor cursor = null;
        boolean bFind = false;
        sb.setLength(0);
        try
        {
            String strSql = String.format(Locale.getDefault(),"select * from %s where f_id = ?", "basic");
            cursor = db.rawQuery(strSql, new String[]{String.valueOf(nGalleryId)});
            if (cursor.moveToNext()) {
                bFind = true;
            }
            success = true;
        } catch (Exception e) {
            bFind = false;
            success = false;
            e.printStackTrace();
            sb.append("hasGalleryInDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "hasGalleryInDb error: " + e.getMessage());
        }finally {
            if(cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return bFind;
    }

    /**
     * Resets the lzgd project and the lzgd_zd rows tied to prjTbId. The lzgd_zd rows are matched
     * both by their own id and by f_tbid, and all of them are marked f_reset = 1. Then the project
     * named by that row's f_tbid is reset as well.
     */
    public boolean resetJflzStates(String prjTbId, StringBuffer sb) {
        boolean success = false;
        String tbid = null;
        sb.setLength(0);
        Cursor cursor = null;
        try {
            Object[] idArgs = new Object[]{String.valueOf(prjTbId)};
            String sql_jflzprj = String.format(Locale.getDefault(), "update %s set f_status = 0, f_task_state_tj = 0 where f_id = ?",
                    "tb_app_task_lzgd_prj");
            String sql_jflztb = String.format(Locale.getDefault(), "update %s set f_taskState = 0, f_tjState = 0 where f_id = ?",
                    "tb_app_task_lzgd_zd");

            String sql_jflztb_bybhid = String.format(Locale.getDefault(), "update %s set f_taskState = 0, f_tjState = 0 where f_tbid = ?",
                    "tb_app_task_lzgd_zd");

            String sql_jflztb_reset = String.format(Locale.getDefault(), "update %s set f_reset = 1 where f_id = ?",
                    "tb_app_task_lzgd_zd");

            String sql_jflztb_reset_bybhid = String.format(Locale.getDefault(), "update %s set f_reset = 1 where f_tbid = ?",
                    "tb_app_task_lzgd_zd");

            // All five statements bind the same prjTbId. The lookup below reads f_tbid, which none
            // of these updates change, so running it afterwards sees the same value.
            db.execSQL(sql_jflzprj, idArgs);
            db.execSQL(sql_jflztb, idArgs);
            db.execSQL(sql_jflztb_bybhid, idArgs);
            db.execSQL(sql_jflztb_reset, idArgs);
            db.execSQL(sql_jflztb_reset_bybhid, idArgs);

            // 查询关联的图斑id
            String sql_jflzprj2 = String.format(Locale.getDefault(), "select f_tbid from %s where f_id = ?",
                    "tb_app_task_lzgd_zd");
            cursor = db.rawQuery(sql_jflzprj2, new String[]{String.valueOf(prjTbId)});
            if(cursor.moveToNext()) {
                tbid = StringUtil.getString(cursor.getString(0), "null", "");
            }
            // 有关联图斑时同样重置其状态
            if(!TextUtils.isEmpty(tbid)) {
                String sql_jflzprj3 = String.format(Locale.getDefault(), "update %s set f_status = 0, f_task_state_tj = 0 where f_id = ?",
                        "tb_app_task_lzgd_prj");
                db.execSQL(sql_jflzprj3, new Object[]{tbid});
            }
            success = true;
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
            sb.append("resetJflzStates error: ");
            sb.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "resetJflzStates error: " + e.getMessage());
        } finally {
            if(cursor != null && !cursor.isClosed())
            {
                cursor.close();
                cursor = null;
            }
        }
        return  success;
    }

    /**
     * A null prjid returns true without touching the database. A null projCode is stored as an
     * empty string.
     */
    public boolean updateXfjbPrjCode(String prjid, String projCode, StringBuffer sb){
        boolean success = false;
        sb.setLength(0);
        if(prjid == null) {
            return true;
        }
        try {
            String strSql_prj = String.format(Locale.getDefault(), "update %s set f_code = ? where f_id = ?",
                    "tb_task_complaint_prj");
            success = true;
            db.execSQL(strSql_prj, new Object[]{StringUtil.getString(projCode, ""), prjid});

        } catch (Exception e) {
            success = false;
            e.printStackTrace();
            sb.append("updateXfjbPrjCode error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "updateXfjbPrjCode error: " + e.getMessage());
        }
        return success;
    }

    /**
     * Deletes the gallery and its operation records in one transaction. Returns true only when
     * both deletes succeed. If either fails, both are rolled back.
     */
    public boolean processInTransaction(String id, StringBuffer sb) {
        boolean success = false;
        sb.setLength(0);
        db.beginTransaction();
        if (deleteGalleryByID(id, sb)) {
            if(deleteGalleryOperRecords(id, sb)) {
                // 提交事务
                db.setTransactionSuccessful();
                success = true;
            }
        }
        db.endTransaction();
        return success;
    }

    private static final String TABLE_WORK_LZGD_ZD = "tb_app_task_lzgd_zd";

    private static final String TABLE_WORK_LZGD_PRJ = "tb_app_task_lzgd_prj";

    private static final String TABLE_BASIC = "basic";


    /**
         * 非居民地落宗：按类型（图斑或房屋）统计本地数量
         *
         * @return 数量
         */
        public int countJflzTb(TaskBiz taskBiz, String type, StringBuffer msg) {
            // msg is cleared first so it holds only this call's error. 0 is also returned on every
            // error, so only msg tells an empty count from a failure.
            msg.setLength(0);
            if (taskBiz == null) {
                msg.append("getJflzTbNumFromDb biz cannot be null");
                return 0;
            }
            if (TextUtils.isEmpty(type)) {
                msg.append("getJflzTbNumFromDb strType cannot be null");
                return 0;
            }
            Cursor query = null;
            try {
                int tbNum = 0, strType = 0;
                // "图斑" is checked before "房屋", so a type containing both counts patches. A type
                // with neither word leaves strType at 0 and is counted by the patch query below
                // rather than rejected.
                if (type.contains("图斑"))
                    strType = 1;
                else if (type.contains("房屋"))
                    strType = 2;

                String sql;
                // Houses are ZD rows whose PRJ row is of type FW, plus non-main ZD rows (f_ismain
                // = 0) under a non-FW PRJ with f_sffz = 1. ZD rows with no PRJ match fail both
                // conditions and are not counted.
                if (strType == 2) {
                    sql = String.format(Locale.getDefault(),
                            "select count(1) as num from %s b left join %s a on b.f_tbid = a.f_id where " +
                                    "( a.f_type = 'FW' or (a.f_type <> 'FW' and b.f_ismain = 0 and a.f_sffz = 1) )",
                            TABLE_WORK_LZGD_ZD, TABLE_WORK_LZGD_PRJ);
                } else {
                    // Only non-FW PRJ rows that have a ZD row with f_ismain = 1 are counted,
                    // because the WHERE filter on b drops PRJ rows with no ZD match.
                    sql = String.format(Locale.getDefault(),
                            "select count(1) as num  from %s a left join %s b on a.f_id = b.f_tbid " +
                                    "where b.f_ismain = 1 and a.f_type <> 'FW' ",
                            TABLE_WORK_LZGD_PRJ, TABLE_WORK_LZGD_ZD);
                }
                // count(1) always yields one row, so tbNum stays 0 only if reading it fails.
                query = db.rawQuery(sql, null);
                if (query.moveToNext()) {
                    tbNum = query.getInt(query.getColumnIndex("num"));
                }

                return tbNum;
            } catch (Exception e) {
                msg.append("getJflzTbNumFromDb: ").append(e.getMessage());
                LogUtils2.writeCrashLog(context, "getJflzTbNumFromDb error: "+e.getMessage());
                return 0;
            }finally {
                if(query!=null)
                    query.close();
            }
        }




    //非居民地落宗：获取待上传或已上传的房屋数据
    public boolean loadUploadJflzFws(int type, List<TaskJflzFw> fwList, StringBuffer msg) {
        msg.setLength(0);
        if (fwList == null) {
            msg.append("getUploadJflzFwsFromDb fwList cannot be null");
            return false;
        }
        // The list is cleared before querying. If reading fails part way, the rows added before
        // the failure stay in the list and false is returned.
        fwList.clear();
        Cursor query = null;
        try {
            String sql;
            // Only WEI_UPLOAD selects pending rows: f_tjState 0, f_taskState not 0, and a
            // non-empty f_xzqdm on the project. Every other type value selects rows with f_tjState
            // 2.
            if (type == TaskUploadActivity.WEI_UPLOAD) {
                // The project's f_tbbh and f_createtime are aliased a_tbbh and a_createtime so
                // they do not clash with b.f_createtime and can be read as fallbacks below. This
                // WHERE also takes main ZD rows under a non-FW PRJ whose f_sffz is not 1, which
                // the house count in countJflzTb leaves out.
                sql = String.format(Locale.getDefault(),
                        "select a.f_tbbh as a_tbbh, a.f_createtime as a_createtime, " +
                                "    b.f_id , b.f_tbid, b.f_fwbh ,     b.f_jslx, b.f_fwmj, b.f_fwlx, " +
                                "    b.f_xmmc, b.f_grxm, b.f_grsf, " +
                                "    b.f_sfbccm, b.f_dwmc, b.f_tdly, " +
                                "    b.f_jfyy,  b.f_kgsj, b.f_fwsfcs, " +
                                "    b.f_sffhyhyz, b.f_yhdzyy, b.f_fwzdmj, " +
                                "    b.f_zygdmj, b.f_zyyjjbntmj, b.f_ccbdqzjdmzmj," +
                                "    b.f_zygdlx, b.f_sffhcxgh, b.f_sffhtdlyztghqk," +
                                "    b.f_ydsxqk, b.f_myhfhgydsxyy, b.f_sfzcxzcf," +
                                "    b.f_sfsqfyqzzx, b.f_fysfsl, b.f_fwyt," +
                                "    b.f_jsztmc, b.f_jszt_xz, b.f_sffpxm," +
                                "    b.f_sfsjbmymqyq, b.f_bmmc, b.f_lyqk," +
                                "    b.f_ybcncpdscxg, b.f_hsjg, b.f_bcsm," +
                                "    b.f_sjbh, b.f_sjpc, b.f_fwzl," +
                                "    b.f_createtime, b.f_updatetime, b.f_submittime," +
                                "    b.f_ismain, b.f_shape1, b.f_lon," +
                                "    b.f_lat, b.f_shape_b, b.f_lon_b," +
                                "    b.f_lat_b, b.f_shape_g, b.f_lon_g," +
                                "    b.f_lat_g, b.f_sign, b.f_shape, " +
                                "    b.f_dcrymc, b.f_dcsj, b.f_requestid," +
                                "    b.f_drone_state, b.f_drone_time," +
                                "    b.f_task_to_task_from_type, b.f_task_to_task_orgid," +
                                "    b.f_status, b.f_needhc," +
                                "    b.f_tjState, b.f_taskState, b.f_changeshape, b.f_idcard, b.f_reset  "+
                                "from %s b left join %s a on b.f_tbid = a.f_id where  ( a.f_type = 'FW' or (a.f_type <> 'FW' and b.f_ismain = 0 and a.f_sffz = 1) " +
                                " or (a.f_type <> 'FW' and b.f_ismain = 1 and a.f_sffz <> 1)" +
                                ") and b.f_tjState = %d and b.f_taskState != %d and a.f_xzqdm <> '' and a.f_xzqdm is not null",
                        TABLE_WORK_LZGD_ZD, TABLE_WORK_LZGD_PRJ,
                        0,
                        0);
            }else {
                sql = String.format(Locale.getDefault(),
                        "select a.f_tbbh as a_tbbh, a.f_createtime as a_createtime, " +
                                "    b.f_id , b.f_tbid, b.f_fwbh ,     b.f_jslx, b.f_fwmj, b.f_fwlx, " +
                                "    b.f_xmmc, b.f_grxm, b.f_grsf, " +
                                "    b.f_sfbccm, b.f_dwmc, b.f_tdly, " +
                                "    b.f_jfyy,  b.f_kgsj, b.f_fwsfcs, " +
                                "    b.f_sffhyhyz, b.f_yhdzyy, b.f_fwzdmj, " +
                                "    b.f_zygdmj, b.f_zyyjjbntmj, b.f_ccbdqzjdmzmj," +
                                "    b.f_zygdlx, b.f_sffhcxgh, b.f_sffhtdlyztghqk," +
                                "    b.f_ydsxqk, b.f_myhfhgydsxyy, b.f_sfzcxzcf," +
                                "    b.f_sfsqfyqzzx, b.f_fysfsl, b.f_fwyt," +
                                "    b.f_jsztmc, b.f_jszt_xz, b.f_sffpxm," +
                                "    b.f_sfsjbmymqyq, b.f_bmmc, b.f_lyqk," +
                                "    b.f_ybcncpdscxg, b.f_hsjg, b.f_bcsm," +
                                "    b.f_sjbh, b.f_sjpc, b.f_fwzl," +
                                "    b.f_createtime, b.f_updatetime, b.f_submittime," +
                                "    b.f_ismain, b.f_shape1, b.f_lon," +
                                "    b.f_lat, b.f_shape_b, b.f_lon_b," +
                                "    b.f_lat_b, b.f_shape_g, b.f_lon_g," +
                                "    b.f_lat_g, b.f_sign, b.f_shape, " +
                                "    b.f_dcrymc, b.f_dcsj, b.f_requestid," +
                                "    b.f_drone_state, b.f_drone_time," +
                                "    b.f_task_to_task_from_type, b.f_task_to_task_orgid," +
                                "    b.f_status, b.f_needhc," +
                                "    b.f_tjState, b.f_taskState, b.f_changeshape, b.f_idcard, b.f_reset  "+
                                "from %s b left join %s a on b.f_tbid = a.f_id where  ( a.f_type = 'FW' or (a.f_type <> 'FW' and b.f_ismain = 0 and a.f_sffz = 1) " +
                                " or (a.f_type <> 'FW' and b.f_ismain = 1 and a.f_sffz <> 1)" +
                                ") and b.f_tjState = %d",
                        TABLE_WORK_LZGD_ZD, TABLE_WORK_LZGD_PRJ,
                        2);

            }
            query = db.rawQuery(sql, null);

            while (query.moveToNext()) {
                TaskJflzFw item = new TaskJflzFw();
                fillJflzFw(item, query, msg);
                // 任务开始时间、图斑编号，用项目图斑的备用一下
                if (TextUtils.isEmpty(item.getCreatTime())) {
                    item.setCreatTime(
                             StringUtil.getStringIgnoreCase(query.getString(query.getColumnIndex("a_createtime")), "null", ""));
                }
                if (TextUtils.isEmpty(item.getTbbh())) {
                    item.setTbbh(
                            StringUtil.getStringIgnoreCase(query.getString(query.getColumnIndex("a_tbbh")), "null", ""));
                }
                fwList.add(item);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            msg.append("getUploadJflzFwsFromDb error: ");
            msg.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "getUploadJflzFwsFromDb error: "+e.getMessage());
            return false;
        } finally {
            if(query!=null)
                query.close();
        }
    }





    /**
     * 导入任务：打开任务数据库，依次导入各类任务数据
     */
    public boolean importDailyTask(String dbPath,String prjCode, String prjname, List<String> infoList,
                                   List<String> prjCodeList, List<String> tbCodeList,
                                   List<String> uploadTypeList, List<Gallery> taskFootprintList, StringBuffer msg) {
        // Non-null output lists are emptied before the path check, so a rejected call also leaves
        // them empty.
        msg.setLength(0);
        if (prjCodeList != null)
            prjCodeList.clear();
        if (tbCodeList != null)
            tbCodeList.clear();
        if (uploadTypeList != null)
            uploadTypeList.clear();

        if (dbPath == null || dbPath.equals("")) {
            msg.append("任务db路径为空！");
            return false;
        }

        boolean res = false;
        SQLiteDatabase importDb = null;
        try {
            importDb = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            // The imports run in this order and stop at the first that returns false; later ones
            // are not run and msg keeps what the failing step wrote. The finally block still
            // closes importDb on these early returns.
            if(!importYbrwTask(importDb, prjCode, prjname, infoList, prjCodeList, tbCodeList, uploadTypeList, taskFootprintList, msg))
                return false;

            if(!importComplaintTasks(importDb, prjCode, prjname, infoList, prjCodeList, tbCodeList, uploadTypeList, taskFootprintList, msg))
                return false;

            if(!importDczfTasks(importDb, prjCode, prjname, infoList, prjCodeList, tbCodeList, uploadTypeList, taskFootprintList, msg))
                return false;

            res = true;

        } catch (Exception e) {
            // Any exception leaves res false, so the method returns false with the error in msg.
            msg.append("importDailyTask error: "+e.getMessage());
            LogUtils2.writeCrashLog(context, msg.toString());
        }
        finally  {
            if (importDb != null && importDb.isOpen())
                importDb.close();
        }

        return res;
    }

    /**
     * 保存或更新云调查记录，并按需更新操作记录
     */
    public boolean saveOrUpdateGallery(Gallery gallery, boolean updateRecords, StringBuffer msg) {
        msg.setLength(0);

        // A null gallery skips this block and then fails on getId below, ending in the catch block
        // with false.
        if(gallery!=null &&
                TextUtils.isEmpty(gallery.getMj()) && !TextUtils.isEmpty(gallery.getShape())){
            //若面积为空，则根据图形重新计算面积
            DecimalFormat df = new DecimalFormat("##0.0");
            // Area from the shape is divided by 666.66 and formatted to one decimal with the
            // default HALF_EVEN rounding, e.g. 1000 / 666.66 = 1.50002 gives "1.5" and 2000 gives
            // "3.0". The separator follows the default locale, so some locales write "1,5".
            String newMj = String.valueOf(df.format(MapUtil.getArea(gallery.getShape())/666.66));
            gallery.setMj(newMj);
        }

        Cursor query = null;
        try {
            // This lookup decides between insert and update here, and the operation type of a new
            // record further down.
            String sql = String.format("select * from %s where f_id = ?", TABLE_BASIC);
            query = db.rawQuery(sql, new String[]{String.valueOf(gallery.getId())});
            boolean isExist = query.moveToNext();
            query.close(); //每次使用完，立刻释放
            final int isEnableDrawShape = gallery.isEnableDrawShape() ? 1 : 0;

            if(!isExist) {
                sql = String.format(Locale.getDefault(),
                            "insert into %s(" +
                                    "f_id, " +
                                    "f_name, " +
                                    "f_createtime, " +
                                    "f_syntime," +
                                    "f_deletetime, " +
                                    "f_type, " +
                                    "f_desc, " +
                                    "f_shape, " +
                                    "f_issyned, " +
                                    "f_isdeled," +
                                    "f_iscollect," +
                                    "f_cloudId," +
                                    "f_vipCloudId, " +
                                    "f_webCloudId," +
                                    "f_GalleryName," +
                                    "f_isMyCreate ," +
                                    "f_lon ," +
                                    "f_lat," +
                                    "f_fromId, " +
                                    "f_enableDrawShape," +
                                    "f_gallery_type, " +
                                    "f_tbbh, " +
                                    "f_tbmj, " +
                                    "f_xzqdm, " +
                                    "f_xzqmc, " +
                                    "f_tasktype, " +
                                    "f_assigntime," +
                                    "f_state, " +
                                    "f_taskname, " +
                                    "f_tblx, " +
                                    "oriType, " +
                                    "oriId, " +
                                    "f_requestid," +
                                    "f_task_to_task_from_type , " +
                                    "f_task_to_task_orgid, " +
                                    "f_mj " +

                    ")values (?,?, ?, ?, ?,  " +
                                    "?, ?, ?,?, ?, ? ," +
                                    "?, ?, ?, ?,?,?,?,?, ?," +
                                    "?,?,?,?,?," +
                                    "?,?,?,?,?,?,?," +
                                    "?," +

                                    "?," +
                                    "?, " +
                                    "?" +
                                    ") ",
                            TABLE_BASIC);
                // Values must stay in the same order as the 36 columns above. String.valueOf turns
                // a null into the text "null", so those columns hold "null" rather than an empty
                // string.
                Object[] insertArgs = new Object[]{
                            String.valueOf(gallery.getId()),
                            String.valueOf(gallery.getName()),
                            String.valueOf(gallery.getCreatTime()),
                            String.valueOf(gallery.getSynTime()),
                            String.valueOf(gallery.getDeleteTime()),
                            String.valueOf(gallery.getType()),
                            String.valueOf(gallery.getDesc()),
                            String.valueOf(gallery.getShape()),
                            gallery.isSyn() ? 1 : 0,
                            gallery.isDel() ? 1 : 0,
                            gallery.isCollect() ? 1 : 0,
                            StringUtil.getString(gallery.getCloudId(),""),
                            StringUtil.getString(gallery.getVipCloudId(),""),
                            StringUtil.getString(gallery.getWebCloudId(),""),
                            String.valueOf(gallery.getGalleryName()),
                            gallery.isMyCreate()?1:0,
                            gallery.getLon(),
                            gallery.getLat(),
                            StringUtil.getString(gallery.getFromId(),""),
                            isEnableDrawShape,
                            String.valueOf(gallery.getGalleryType()),
                            StringUtil.getString(gallery.getTbbh(),""),
                            StringUtil.getString(gallery.getTbmj(),""),
                            StringUtil.getString(gallery.getXzqdm(),""),
                            StringUtil.getString(gallery.getXzqmc(),""),
                            StringUtil.getString(gallery.getTaskType(),""),
                            StringUtil.getString(gallery.getAssigntime(),""),
                            gallery.getStatu(),
                            StringUtil.getString(gallery.getTaskName(),""),
                            StringUtil.getString(gallery.getTblx(),""),
                            StringUtil.getString(gallery.getOriType(),""),
                            StringUtil.getString(gallery.getOriId(),""),
                            StringUtil.getString(gallery.getRequestId(),""),
                            gallery.getTask2TaskfromType(),
                            StringUtil.getString(gallery.getTask2Taskorgid(),""),

                            StringUtil.getString(gallery.getMj(), "")

                            };

                db.execSQL(sql, insertArgs);
                // The log stores the SQL text with its ? placeholders, not the bound values.
                GalleryLogDb.getInstance(context).insertLog(
                        new GalleryLogBean(gallery.getId(), System.currentTimeMillis()+"", "保存云调查", sql), msg);


            } else {
                // f_createtime is not in this list, so an update keeps the creation time from the
                // first insert.
                sql = String.format(Locale.getDefault(),
                        "update %s set " +
                                " f_name=?, " +
                                "f_syntime=?," +
                                "f_deletetime=?, " +
                                "f_type=?, " +
                                "f_desc=?," +
                                "f_shape=?," +
                                "f_issyned=?," +
                                "f_isdeled=?, " +
                                "f_iscollect=?, " +
                                "f_cloudId=?, " +
                                "f_vipCloudId=?, " +
                                "f_webCloudId=?, " +
                                "f_GalleryName=?," +
                                "f_isMyCreate=? ," +
                                "f_lon =?," +
                                "f_lat =? ," +
                                "f_fromId=?," +
                                " f_enableDrawShape = ? ," +
                                "f_gallery_type=?," +
                                "f_tbbh=?," +
                                "f_tbmj=?," +
                                "f_xzqdm=?," +
                                "f_xzqmc=?," +
                                "f_tasktype=?," +
                                "f_assigntime=?," +
                                "f_state=?," +
                                "f_taskname=?," +
                                "f_tblx=?," +
                                "oriType=?," +
                                "oriId=?," +
                                " f_requestid=? ," +
                                "f_task_to_task_from_type = ? ," +
                                "f_task_to_task_orgid = ?, "+
                                "f_mj = ? "+
                                "where f_id = ?",
                        TABLE_BASIC);
                // Same order as the SET list, with the id last for the WHERE clause.
                Object[] updateArgs = new Object[]{
                        String.valueOf(gallery.getName()),
                        String.valueOf(gallery.getSynTime()),
                        String.valueOf(gallery.getDeleteTime()),
                        String.valueOf(gallery.getType()),
                        String.valueOf(gallery.getDesc()),
                        String.valueOf(gallery.getShape()),
                        gallery.isSyn() ? 1 : 0,
                        gallery.isDel() ? 1 : 0,
                        gallery.isCollect() ? 1 : 0,
                        StringUtil.getString(gallery.getCloudId(),""),
                        StringUtil.getString(gallery.getVipCloudId(),""),
                        StringUtil.getString(gallery.getWebCloudId(),""),
                        String.valueOf(gallery.getGalleryName()),
                        gallery.isMyCreate()?1:0,
                        gallery.getLon(),
                        gallery.getLat(),
                        StringUtil.getString(gallery.getFromId(),""),
                        isEnableDrawShape,
                        String.valueOf(gallery.getGalleryType()),
                        StringUtil.getString(gallery.getTbbh(),""),
                        StringUtil.getString(gallery.getTbmj(),""),
                        StringUtil.getString(gallery.getXzqdm(),""),
                        StringUtil.getString(gallery.getXzqmc(),""),
                        StringUtil.getString(gallery.getTaskType(),""),
                        StringUtil.getString(gallery.getAssigntime(),""),
                        gallery.getStatu(),
                        StringUtil.getString(gallery.getTaskName(),""),
                        StringUtil.getString(gallery.getTblx(),""),
                        StringUtil.getString(gallery.getOriType(),""),
                        StringUtil.getString(gallery.getOriId(),""),
                        StringUtil.getString(gallery.getRequestId(),""),
                        gallery.getTask2TaskfromType(),
                        StringUtil.getString(gallery.getTask2Taskorgid(),""),
                        StringUtil.getString(gallery.getMj(), ""),
                        String.valueOf(gallery.getId())};
                db.execSQL(sql, updateArgs);
                GalleryLogDb.getInstance(context).insertLog(
                        new GalleryLogBean(gallery.getId(), System.currentTimeMillis()+"", "更新云调查", sql), msg);

            }

            // The result of updateLastModifyTimeById is not checked; the method still returns true
            // if it fails.
            if (!TextUtils.isEmpty(gallery.getLastModifyTime())) {
                updateLastModifyTimeById(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), msg);
            }
            //更新操作记录
            if (updateRecords) {

                OperRecord operRecord = getGalleryOperRecord(gallery.getId(), msg);

                long currentTime = System.currentTimeMillis();
                // An existing record keeps its operation type, so one still marked 1 (新增) stays an
                // insert after later edits; only its time and data are refreshed.
                if (operRecord != null) {
                    operRecord.setOperTime(String.valueOf(currentTime));
                    if (operRecord.getOperType() == 1) {
                        operRecord.setOperType(1);
                    } else if (operRecord.getOperType() == 2) {
                        operRecord.setOperType(2);
                    }
                    operRecord.setData(StringUtil.getString(gallery.getOperJsonString(), ""));
                } else {
                    //新增操作
                    operRecord = new OperRecord();
                    operRecord.setId(UUID.randomUUID().toString());
                    operRecord.setObjType(1);
                    operRecord.setObjId(gallery.getId());
                    String userId = (String) SharedPrefrencesUtil.getData(context, "user", "userId", "");
                    operRecord.setOperUserid(userId);
                    operRecord.setOperTime(String.valueOf(currentTime));
                    operRecord.setOperOri(1);
                    // For a new record the type follows whether the basic row existed before this
                    // call.
                    if (!isExist) {
                        operRecord.setOperType(1); //新增
                    } else {
                        operRecord.setOperType(2); //修改
                    }
                    operRecord.setData(StringUtil.getString(gallery.getOperJsonString(), ""));
                }

                // A failed record write is only logged; the save still returns true.
                if (!insertOperRecordToDb(operRecord, msg)) {
                    Log.e("haha", "saveAndUpdateGalleryFromDb error: "+msg);
                }
            }

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            if(query!=null)
                query.close();
            msg.append("saveAndUpdateGalleryFromDb error: ");
            msg.append(e.toString());
            LogUtils2.writeCrashLog(context, "saveAndUpdateGalleryFromDb error: "+e.getMessage());
            return false;
        }
    }

    //信访举报提交返回数据处理
    public boolean saveXfjbBacks(List<XfjbBackEntitiy> data, StringBuffer msg) {
        msg.setLength(0);
        if(CollectionUtil.isEmpty(data))
            return true;
        boolean res = true;
        // Every item is tried even after a failure; the result is false if any update failed. An
        // empty list returns true with msg cleared.
        for(XfjbBackEntitiy item: data){
            if(!updateXfjbPrjCode(StringUtil.getString(item.getId(),"null",""),
                    StringUtil.getString(item.getCode(),"null",""), msg)){
                res = false;
            }
        }

        return res;
    }

    /**
     * 根据id删除云调查记录
     */
    public boolean deleteGallery(String id, StringBuffer msg) {
        msg.setLength(0);
        try {
            String sql = String.format("delete from %s where f_id = ?",
                    TABLE_BASIC);
            // A null id is bound as the text "null". The call returns true even when no row
            // matched.
            db.execSQL(sql, new Object[]{String.valueOf(id)});

            return true;
        } catch (Exception e) {
            msg.append("deleteGalleryByID error: ");
            msg.append(e.toString());
            LogUtils2.writeCrashLog(context, "deleteGalleryByID error: " + e.getMessage());
            return false;
        }
    }

	/**
	 * 获取需要上传的落宗工单的项目信息
	 *
	 * @param uploadType
	 *            WEI_UPLOAD/YI_UPLOAD
	 * @param lzgdPrjList
	 *            出参 保存查询结果
	 * @param errorMsg
	 *            出参 查询失败返回错误信息
	 * @return 查询是否成功
	 */
	public boolean getUploadLzgdPrjsFromDb(int uploadType, List<TaskLzgdPrj> lzgdPrjList, StringBuffer errorMsg) {
		errorMsg.setLength(0); // 清空字符串

		if (lzgdPrjList == null) {
			errorMsg.append("getUploadLzgdPrjsFromDb lzgdPrjList cannot be null");
			return false;
		}
		// Cleared so the result never mixes with what the caller passed in.
		lzgdPrjList.clear();
		Cursor cursor = null;
		try {
			String sql = "";
			if (uploadType == TaskUploadActivity.WEI_UPLOAD) {
				// The not-uploaded case filters on two state columns; the other case filters on
				// the submit state only.
				sql = String.format(Locale.getDefault(), "select * from %s where f_task_state_tj = %d and f_status != %d", "tb_app_task_lzgd_prj",
						0, 0);
			} else {
				sql = String.format(Locale.getDefault(), "select * from %s where f_task_state_tj = %d", "tb_app_task_lzgd_prj",
						2);
			}
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				TaskLzgdPrj prj = new TaskLzgdPrj();
				prj.setId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_id")), "null",
						""));
				prj.setBizId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_bizid")),
						"null", ""));
				prj.setTbbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbbh")), "null",
						""));
				prj.setXzqdm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqdm")),
						"null", ""));
				prj.setXzqmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqmc")),
						"null", ""));
				prj.setFwzl(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwzl")), "null",
						""));
				prj.setXzqdmsys(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqdmsys")),
						"null", ""));
				prj.setArea(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbmj")), "null",
						""));
				prj.setSffz(cursor.getInt(cursor.getColumnIndex("f_sffz")));
				prj.setSjpc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sjpc")), "null",
						""));
				prj.setState(cursor.getInt(cursor.getColumnIndex("f_status")));
				prj.setIsmycreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
				prj.setTjState(cursor.getInt(cursor.getColumnIndex("f_task_state_tj")));
				prj.setCreateTime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_createtime")), "null",
						""));
				prj.setFromId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_fromid")), "null", ""));
				prj.setYhlevel(cursor.getInt(cursor.getColumnIndex("f_yhlevel")));
				prj.setYhxzqdm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_yhxzqdm")),
						"null", ""));
				// These columns may be absent from the table; reading index -1 would throw and
				// fail the whole query.
				if (cursor.getColumnIndex("f_type") != -1)
					prj.setType(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_type")),
							"null", ""));
				if (cursor.getColumnIndex("f_mpjg") != -1)
					prj.setMpjg(cursor.getInt(cursor.getColumnIndex("f_mpjg")));
				if (cursor.getColumnIndex("f_result") != -1)
					prj.setResult(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_result")),
							"null", ""));
				lzgdPrjList.add(prj);
			}
		} catch (Exception e) {
			e.printStackTrace();
			errorMsg.append("getUploadLzgdPrjsFromDb error: ");
			errorMsg.append(e.getMessage());
			LogUtils2.writeCrashLog(context, "getUploadLzgdPrjsFromDb error: " + e.getMessage());
			// The list may already hold the rows read before the failure.
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return true;
	}

	/**
	 * 保存某条多媒体信息到数据库
	 *
	 * @param media
	 *            多媒体信息
	 * @param gallery
	 *            多媒体对应的图斑
	 * @param isUpload
	 *            为 true 时记录操作日志
	 * @param errorMsg
	 *            出参 保存失败返回错误信息
	 * @return 是否保存成功
	 */
	public boolean saveMediaToDb(Media media, Gallery gallery, boolean isUpload, StringBuffer errorMsg) {
		errorMsg.setLength(0); // 清空字符串

		try {
			// 获取并设置每个照片的大小(单位是KB)
			if (media.getMediaSize() == 0.00 && !TextUtils.isEmpty(media.getLocalPath())) {
				media.setMediaSize(FileUtil.getFileSize(media.getLocalPath()) / 1024);
			}

			// 删除该条多媒体的记录
			deleteMediaById(media.getId(), gallery, media.getGalleryOrDailyTaskId(), false, isUpload, errorMsg);

			// This string is only written to the gallery log at the end; the row itself is
			// inserted by the bound-argument statement below, so both must be kept in step when a
			// column is added.
			String sql = String.format(
					"insert into %s(f_id, f_galleryid, f_type, f_time, f_localpath,"
							+ "f_lon, f_lat, f_altitude, f_yuntai, f_azimuth, f_pitch, f_shape, f_videorecord,f_serverpath,"
							+ "f_mediatimelength,f_mediasize, f_mark, f_type_type, f_isApply, f_jym,f_sm3,f_roll,f_jdgd,f_35mmfocal,f_zsdm,f_psfyj,f_psry,f_psgd,f_dimwidth,f_dimheight)"
							+ "values ('%s','%s', %d, '%s', '%s', %f, %f, '%f' ," + "'%f', '%s', '%s', '%s', '%s', '%s',%d ,%f, %d ,%d, %d, '%s','%s','%s',%f ,%d"
							+ ",'%s','%s','%s','%s',%d,%d) ",
							"media", media.getId(), media.getGalleryOrDailyTaskId(), media.getType(), media.getTime(),
							media.getLocalPath(), media.getLon(), media.getLat(), media.getAltitude(), media.getYuntai(),
							media.getAzimuth(), media.getPitch(), media.getShape(), media.getVideorecord(), media.getServerpath(),
							media.getTimeLength(), media.getMediaSize(), media.isMark() ? 1 : 0, media.getTypeType(),
							media.isApplied() ? 1 : 0, StringUtil.getString(media.getCheckCode(), "null", ""), media.getHash_sm3(),
							media.getRoll(), media.getJdgd(), media.getFocusLength_35mm(), media.getZsdm(), media.getPsfyj(),
							media.getPsry(), media.getXdgd(), media.getDimWidth(), media.getDimHeight());
			String insertSql = "insert into media(f_id, f_galleryid, f_type, f_time, f_localpath,"
					+ "f_lon, f_lat, f_altitude, f_yuntai, f_azimuth, f_pitch, f_shape, f_videorecord,f_serverpath,"
					+ "f_mediatimelength,f_mediasize, f_mark, f_type_type, f_isApply, f_jym,f_sm3,f_roll,f_jdgd,f_35mmfocal,f_zsdm,f_psfyj,f_psry,f_psgd,f_dimwidth,f_dimheight)"
					+ "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
			// The 30 arguments must follow the column list order exactly; a shifted entry stores
			// values in the wrong columns without any error.
			db.execSQL(insertSql, new Object[] { String.valueOf(media.getId()),
					String.valueOf(media.getGalleryOrDailyTaskId()), media.getType(), String.valueOf(media.getTime()),
					String.valueOf(media.getLocalPath()), media.getLon(), media.getLat(),
					String.format("%f", media.getAltitude()), String.format("%f", media.getYuntai()),
					String.valueOf(media.getAzimuth()), String.valueOf(media.getPitch()),
					String.valueOf(media.getShape()), String.valueOf(media.getVideorecord()),
					String.valueOf(media.getServerpath()), media.getTimeLength(), media.getMediaSize(),
					media.isMark() ? 1 : 0, media.getTypeType(), media.isApplied() ? 1 : 0,
					String.valueOf(StringUtil.getString(media.getCheckCode(), "null", "")),
					String.valueOf(media.getHash_sm3()), String.valueOf(media.getRoll()), media.getJdgd(),
					media.getFocusLength_35mm(), String.valueOf(media.getZsdm()), String.valueOf(media.getPsfyj()),
					String.valueOf(media.getPsry()), String.valueOf(media.getXdgd()), media.getDimWidth(),
					media.getDimHeight() });

			//更新图斑或者任务xm的修改时间和单个照片拍摄的时间
			if(gallery != null){
				// Without a gallery an empty bizid is passed.
				updateLastModifyTimeById(gallery.getBizid(), media.getGalleryOrDailyTaskId(), media.getTime(), errorMsg);
			}else {
				updateLastModifyTimeById("", media.getGalleryOrDailyTaskId(), media.getTime(), errorMsg);
			}
			// 检查并更新所属图斑项目状态
			if (gallery != null && !TextUtils.isEmpty(gallery.getBizid())) {
				// Gallery, project and media list are reloaded from the database so the state
				// check sees the media just inserted.
				Gallery newGallery = getTaskByType(gallery.getBizid(), gallery.getId(), errorMsg);
				if (newGallery != null) {
					ArrayList<Media> mediaArrayList = new ArrayList<>();
					TaskPrj prj = loadPrjByType(newGallery.getBizid(), newGallery.getPrjid(), errorMsg);
					if (prj != null && loadMediaListByGalleryId(newGallery.getId(), mediaArrayList, errorMsg)
							&& Constant.checkTaskTbStateAfterInfoChange(newGallery, prj, mediaArrayList)) {
						updateTaskTbState(newGallery.getTaskState(), newGallery.getId(), newGallery.getBizid(),
								errorMsg);
						//根据业务类型更新提交状态
						if ("6".equals(newGallery.getBizid())) {
							updateDczfTjState(newGallery.getTjState(), newGallery.getId(), errorMsg);
						} else if ("-7".equals(newGallery.getBizid())) {
							// For this business type the project's submit state and id are used,
							// not the gallery's.
							updateLzgdTjState(prj.getTjState(), prj.getId(), errorMsg);
						}
					}
				}
			}
			// 记录操作日志
			if (isUpload) {
				OperRecord operRecord = new OperRecord();
				operRecord.setId(UUID.randomUUID().toString());
				operRecord.setObjType(3);
				operRecord.setObjId(media.getId());
				operRecord.setParentObjId(media.getGalleryOrDailyTaskId());
				operRecord.setOperTime(media.getTime());
				operRecord.setOperUserid((String) SharedPrefrencesUtil.getData(context, "user", "userId", ""));
				operRecord.setOperOri(1);
				operRecord.setOperType(1);
				operRecord.setData(StringUtil.getString(media.getOperJsonString(), ""));
				// A failed operation record is only logged and does not fail the save.
				if (!insertOperRecordToDb(operRecord, errorMsg)) {
					Log.e("haha", "saveMediaToDb: " + errorMsg);
				}
			}
			// 将此条数据库操作语句记入日志
			GalleryLogBean logBean = new GalleryLogBean(media.getGalleryOrDailyTaskId(), System.currentTimeMillis() + "", "添加媒体信息", sql);
			// The log insert result is not checked.
			GalleryLogDb.getInstance(context).insertLog(logBean, errorMsg);
		} catch (Exception e) {
			errorMsg.append("saveMediaToDb error: ");
			errorMsg.append(e.toString());
			LogUtils2.writeCrashLog(context, "saveMediaToDb error: " + e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * 根据图斑id删除图斑
	 * 
	 * @param id
	 *            图斑id
	 * @param errorMsg
	 *            出参 保存失败返回错误信息
	 * @return 是否成功 删除该图斑及其对应照片
	 */
	public boolean deleteGalleryByID(String id, StringBuffer errorMsg) {
		errorMsg.setLength(0); // 清空字符串
		try {
			String sql = String.format("delete from %s where f_id = ?", "basic");
			db.execSQL(sql, new Object[] { id });
			// Only an exception makes this return false; the result of deleting the media is not
			// checked.
			deleteMediaByGalleryId(id, errorMsg);
		} catch (Exception e) {
			errorMsg.append("deleteGalleryByID error: ");
			errorMsg.append(e.toString());
			LogUtils2.writeCrashLog(context, "deleteGalleryByID error: " + e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * 获取最新拍照或摄像的时间
	 *
	 * @param galleryId
	 *            图斑ID
	 * @param time
	 *            最新拍照或摄像的时间
	 * @param errorMsg
	 *            出参 保存失败返回错误信息
	 * @return 是否获取成功
	 */
	public boolean getLastPhotoOrVideosTime(String galleryId, StringBuffer time, StringBuffer errorMsg) {
		time.setLength(0);
		errorMsg.setLength(0);

		try {
			List<Media> mediaList = new ArrayList<>();
			if (getInstance(context).loadMediaListByGalleryId(galleryId, mediaList, errorMsg)) {
				List<Media> tempMediaList = new ArrayList<>();
				// Starts at "0" so any time string not sorting below it replaces it.
				String lastModifyTime = "0";
				for (Media media : mediaList) {
					if (media.getType() != 3) {
						tempMediaList.add(media);
						// Times are compared as strings, so they must share one fixed-width
						// format; "9" sorts after "20".
						if (lastModifyTime.compareTo(media.getTime()) < 0) {
							lastModifyTime = media.getTime();
						}
					}
				}
				// With no media other than type 3 the time stays empty, yet the method still
				// returns true.
				if (tempMediaList.size() != 0) {
					time.append(lastModifyTime);
				}
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			errorMsg.append(e.getMessage());
			LogUtils2.writeCrashLog(context, "getLastPhotoOrVideosTime error: " + e.getMessage());
			return false;
		}
	}

	/**
	 * 获取需要上传的日常巡查的项目信息
	 *
	 * @param uploadType
	 *            WEI_UPLOAD/YI_UPLOAD
	 * @param xcjgPrjList
	 *            出参 保存查询结果
	 * @param errorMsg
	 *            出参 查询失败返回错误信息
	 * @return 查询是否成功
	 */
	public boolean getUploadRcxcPrjsFromDb(int uploadType, List<TaskXcJgPrj> xcjgPrjList, StringBuffer errorMsg) {
		errorMsg.setLength(0); // 清空字符串

		if (xcjgPrjList == null) {
			errorMsg.append("getUploadRcxcPrjsFromDb xcjgPrjList cannot be null");
			return false;
		}
		xcjgPrjList.clear();

		List<TaskXcJgTb> xcjgTbList = new ArrayList<>();
		if (uploadType == TaskUploadActivity.WEI_UPLOAD) {
			List<Integer> upStates = new ArrayList<>();
			upStates.add(1);
			upStates.add(3);
			// Not-uploaded means parcels in state 1 or 3; otherwise state 2 is loaded.
			if (!loadRcxcTbsByState(null, upStates, xcjgTbList, errorMsg)) {
				return false;
			}
		} else {
			if (!loadRcxcTbs(null, 2, xcjgTbList, errorMsg)) {
				return false;
			}
		}
		// Each project is added once, however many parcels point to it; the check scans the whole
		// result list per parcel.
		for (TaskXcJgTb tb : xcjgTbList) {
			boolean isPrjIn = false;
			for (TaskXcJgPrj prj : xcjgPrjList) {
				if (prj.getId().equals(tb.getPrjid())) {
					isPrjIn = true;
				}
			}
			if (!isPrjIn) {
				TaskXcJgPrj xcjgPrj = new TaskXcJgPrj();
				// Any failed lookup stops the loop and returns false with the projects found so
				// far still in the list.
				if (!getRcxcPrjById(tb.getPrjid(), xcjgPrj, errorMsg)) {
					return false;
				}
				// A project whose lookup leaves the id empty is skipped, not treated as an error.
				if (!TextUtils.isEmpty(xcjgPrj.getId())) {
					xcjgPrjList.add(xcjgPrj);
				}
			}
		}
		return true;
	}

    /**
     * 导入调查制服——从任务数据库读取调查制服的项目和图斑，跳过已导入的记录后保存
     *
     * @param dbPath      任务数据库路径
     * @param prjTypeList 需跳过的已导入记录id
     * @param prjIdList   [out] 读取到的项目id
     * @param tbIdList    [out] 读取到的图斑id
     * @param resultList  [out] 保存成功的图斑
     * @param errorBuffer 错误信息
     * @return 是否成功
     */
    public boolean importDczfTask(String dbPath, List<String> prjTypeList, List<String> prjIdList, List<String> tbIdList, List<Gallery> resultList, StringBuffer errorBuffer) {
        // The error text is reset on each call, so after a failure it holds only this call's
        // message.
        errorBuffer.setLength(0);
        if (TextUtils.isEmpty(dbPath)) {
            errorBuffer.append("任务db路径为空！");
            return false;
        }
        // The id lists are cleared first, so after the call they hold only what this import read.
        if (prjIdList != null) {
            prjIdList.clear();
        }
        if (tbIdList != null) {
            tbIdList.clear();
        }
        boolean succeed = true;
        // 打开db
        int flag = SQLiteDatabase.NO_LOCALIZED_COLLATORS;
        SQLiteDatabase dbTemp = null;
        Cursor prjCursor = null;
        Cursor tbCursor = null;
        try {
            dbTemp = SQLiteDatabase.openDatabase(dbPath, null, flag);
            // 先判断数据库有无表
            if (!DbUtil.sqlTableIsExist(dbTemp, "tb_task_dczf_prj", errorBuffer)) {
                succeed = true;
            } else {
                // 遍历项目表流程，过滤已导入的项目
                List<TaskDczfPrj> prjList = new ArrayList<>();
                prjCursor = dbTemp.rawQuery(String.format(Locale.getDefault(), "select * from %s", "tb_task_dczf_prj"), null);
                while (prjCursor.moveToNext()) {
                    TaskDczfPrj prj = new TaskDczfPrj();
                    prj.setId(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_id")), "null", ""));
                    // prjTypeList holds ids that are already imported. It is checked against both
                    // project ids and plot ids, so one list must cover both kinds.
                    if (CollectionUtil.isNotEmpty(prjTypeList) && prjTypeList.contains(prj.getId())) {
                        continue;
                    }
                    prj.setBizId(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_bizid")), "null", ""));
                    prj.setXzqdm(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_xzqdm")), "null", ""));
                    prj.setXzqmc(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_xzqmc")), "null", ""));
                    prj.setPrjName(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_name")), "null", ""));
                    prj.setCode(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_code")), "null", ""));
                    prj.setAddress(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_address")), "null", ""));
                    prj.setDesc(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_desc")), "null", ""));
                    prj.setKgjs(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_kgsj")), "null", ""));
                    prj.setKgdl(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_kgdl")), "null", ""));
                    prj.setInnerresult(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_innerresult")), "null", ""));
                    prj.setArea(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_mj")), "null", ""));
                    prj.setCreateTime(StringUtil.getStringIgnoreCase(TimeUtil.dateToStamp(prjCursor.getString(prjCursor.getColumnIndex("f_createtime")), dateFormat), "null", ""));
                    prj.setUserid(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_userid")), "null", ""));
                    prj.setSourceType(2);
                    // Optional columns are read only when present. getColumnIndex returns -1 for a
                    // missing column, and reading index -1 would throw, so older task databases
                    // without them still import. Required columns like f_id are not checked: if
                    // one is missing, the import fails.
                    if (prjCursor.getColumnIndex("f_level") != -1) {
                        prj.setLevel(StringUtil.getInt(prjCursor.getString(prjCursor.getColumnIndex("f_level")), 0));
                    }
                    if (prjCursor.getColumnIndex("f_batch") != -1) {
                        prj.setBatch(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_batch")), "null", ""));
                    }
                    prjList.add(prj);
                    prjIdList.add(prj.getId());
                }
                if (CollectionUtil.isNotEmpty(prjList)) {
                    boolean saveRes = saveDczfPrjs(prjList, false, errorBuffer);
                    if (!saveRes) {
                        if (prjCursor != null) {
                            prjCursor.close();
                        }
                        dbTemp.close();
                        return false;
                    }
                }
            }

            // 遍历图斑表流程，过滤已导入的图斑
            if (!DbUtil.sqlTableIsExist(dbTemp, "tb_task_dczf", errorBuffer)) {
                succeed = true;
            } else {
                List<TaskDczfTb> tbList = new ArrayList<>();
                tbCursor = dbTemp.rawQuery(String.format(Locale.getDefault(), "select * from %s", "tb_task_dczf"), null);
                while (tbCursor.moveToNext()) {
                    TaskDczfTb tb = new TaskDczfTb();
                    String tbId = StringUtil.getStringIgnoreCase(tbCursor.getString(tbCursor.getColumnIndex("f_id")), "null", "");
                    // Plots with an empty id are dropped. Projects are not checked this way.
                    if (TextUtils.isEmpty(tbId)) {
                        continue;
                    }
                    if (CollectionUtil.isNotEmpty(prjTypeList) && prjTypeList.contains(tbId)) {
                        continue;
                    }
                    tb.setId(tbId);
                    // Every plot imported here gets bizid "6" and starts not uploaded and not
                    // created by this user, whatever the source row says.
                    tb.setBizid("6");
                    tb.setPrjid(StringUtil.getStringIgnoreCase(tbCursor.getString(tbCursor.getColumnIndex("f_prjid")), "null", ""));
                    tb.setMj(StringUtil.getStringIgnoreCase(tbCursor.getString(tbCursor.getColumnIndex("f_mj")), "null", ""));
                    tb.setShape(StringUtil.getStringIgnoreCase(tbCursor.getString(tbCursor.getColumnIndex("f_shape")), "null", ""));
                    tb.setCreatTime(StringUtil.getStringIgnoreCase(TimeUtil.dateToStamp(tbCursor.getString(tbCursor.getColumnIndex("f_createtime")), dateFormat), "null", ""));
                    tb.setUserid(StringUtil.getStringIgnoreCase(tbCursor.getString(tbCursor.getColumnIndex("f_userid")), "null", ""));

                    if (tbCursor.getColumnIndex("f_requestid") != -1) {
                        tb.setRequestId(StringUtil.getString(tbCursor.getString(tbCursor.getColumnIndex("f_requestid")), "null", ""));
                    }
                    if (tbCursor.getColumnIndex("f_ms_zzq") != -1) {
                        tb.setOutDescBefore(StringUtil.getStringIgnoreCase(tbCursor.getString(tbCursor.getColumnIndex("f_ms_zzq")), "null", ""));
                    }
                    if (tbCursor.getColumnIndex("f_time_zzq") != -1) {
                        tb.setOutDateBefore(StringUtil.getStringIgnoreCase(tbCursor.getString(tbCursor.getColumnIndex("f_time_zzq")), "null", ""));
                    }
                    if (tbCursor.getColumnIndex("f_ms_zzh") != -1) {
                        tb.setOutDescAfter(StringUtil.getStringIgnoreCase(tbCursor.getString(tbCursor.getColumnIndex("f_ms_zzh")), "null", ""));
                    }
                    if (tbCursor.getColumnIndex("f_time_zzh") != -1) {
                        tb.setOutDateAfter(StringUtil.getStringIgnoreCase(tbCursor.getString(tbCursor.getColumnIndex("f_time_zzh")), "null", ""));
                    }
                    if (tbCursor.getColumnIndex("f_shape_g") != -1) {
                        tb.setShapeG(StringUtil.getStringIgnoreCase(tbCursor.getString(tbCursor.getColumnIndex("f_shape_g")), "null", ""));
                    }
                    if (tbCursor.getColumnIndex("f_shape_b") != -1) {
                        tb.setShapeB(StringUtil.getStringIgnoreCase(tbCursor.getString(tbCursor.getColumnIndex("f_shape_b")), "null", ""));
                    }

                    tb.setTaskState(0);
                    tb.setMyCreate(false);
                    tb.setUploaded(false);
                    tbList.add(tb);
                    tbIdList.add(tb.getId());
                }

                // Plots reach resultList only after checkTbList succeeds. On failure, the method
                // returns false and resultList is left unchanged.
                if (CollectionUtil.isNotEmpty(tbList)) {
                    boolean saveRes = checkTbList(tbList, false, errorBuffer);
                    if (!saveRes) {
                        if (prjCursor != null) {
                            prjCursor.close();
                        }
                        tbCursor.close();
                        dbTemp.close();
                        return false;
                    }
                }
                resultList.addAll(tbList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorBuffer.append("importDczfTask error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, errorBuffer.toString());
            succeed = false;
        } finally {
            if (prjCursor != null) {
                prjCursor.close();
            }
            if (tbCursor != null) {
                tbCursor.close();
            }
            if (dbTemp != null) {
                dbTemp.close();
            }
        }
        return succeed;
    }

    /**
     * 插入任务加载记录到数据库
     * @param record      加载记录
     * @param errorBuffer 错误信息
     * @return 是否成功
     */
    public boolean saveTaskLoadRecord(TaskLoadRecord record, StringBuffer errorBuffer) {
        boolean succeed = true;
        errorBuffer.setLength(0);
        try {
            String insertSql = String.format(Locale.getDefault(), "insert into %s (time, bizId, startTime, endTime) values (?, ?, ?, ?)",
                    "task_load_record");
            // Values are passed as bind arguments. The three time values are stored as their
            // decimal text, for example 1700000000000 becomes "1700000000000".
            db.execSQL(insertSql, new Object[]{
                    String.valueOf(record.getTime()),
                    StringUtil.getString(record.getBizId(), ""),
                    String.valueOf(record.getStartTime()),
                    String.valueOf(record.getEndTime())});
        } catch (Exception e) {
            e.printStackTrace();
            errorBuffer.append("saveTaskLoadRecord error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, errorBuffer.toString());
            succeed = false;
        }
        return succeed;
    }

    /**
     * 在同一事务中依次执行两步处理，两步都成功才提交
     *
     * @param dbFilePath  数据库路径
     * @param bizId       业务id
     * @param errorBuffer 错误信息
     * @return 是否成功
     */
    public boolean importAll(String dbFilePath, String bizId, StringBuffer errorBuffer) {
        errorBuffer.setLength(0);

        boolean success = false;
        // Both steps run in one transaction. If either returns false, setTransactionSuccessful is
        // never called, and endTransaction rolls back the first step too.
        db.beginTransaction();
        if (deleteMediaById(dbFilePath, null, bizId, false, false, errorBuffer)) {
            if (delMediaOperRecordFromDb(dbFilePath, bizId, errorBuffer)) {
                success = true;
                db.setTransactionSuccessful();
            }
        }
        db.endTransaction();
        return success;
    }

    /**
     * @param list         list[out]
     * @param startTime    起始时间
     * @param endTime      结束时间
     * @param filter       类型过滤及排序条件
     * @param isCollect    是否只要收藏的记录
     * @param errorInfo    错误信息
     * @param bizId        是否查询 f_isapply=1 的记录
     * @param resultCount  分页参数，作为 limit 的起始位置
     * @param resultOffset 分页参数
     * @param clearList    是否先清空 list
     * @return 是否成功
     */
    public boolean loadGalleryList(List<Gallery> list, long startTime, long endTime, FilterBean filter, boolean isCollect,
                                   StringBuffer errorInfo, boolean bizId, int resultCount, int resultOffset, boolean clearList) {
        errorInfo.setLength(0);
        if (clearList) {
            list.clear();
        }
        String f_gallery_type = "f_gallery_type";
        // Both ends of the time range are excluded, because the tests are strict. startTime and
        // endTime are written into the text as plain numbers, not bound.
        String sql = String.format("select f_id, f_name, f_createtime, f_lastmodifytime, f_syntime, f_deletetime, f_type, f_desc, f_shape, f_issyned, f_isdeled, f_iscollect," +
                        "f_isapply ,f_cloudId,f_vipCloudId, f_webCloudId, f_isDrawShape, f_enableDrawShape, f_GalleryName" +
                        ",f_isMyCreate ,f_lon ,f_lat , f_fromId," + f_gallery_type + ",f_tbbh, f_tbmj" +
                        ",f_xzqdm ,f_xzqmc,f_tasktype,f_assigntime" +
                        ",f_state,f_taskname,f_tblx, " +
                        "oriType, oriId, f_requestid, f_mj  from %s where (f_createtime > %s and f_createtime < %s) ",
                "basic", startTime, endTime);
        StringBuffer whereBuffer = new StringBuffer();
        List<String> selectionArgs = new ArrayList<>();
        if (filter != null && filter.getFilters() != null && filter.getFilters().size() > 0) {
            whereBuffer.append(" and (");
            if (bizId) {
                whereBuffer.append(" f_isapply=1 ");
            } else {
                whereBuffer.append(" f_isapply=0 ");
            }
            for (int i = 0; i < filter.getFilters().size(); i++) {
                if (filter.getFilters().get(i).equals("其他")) {
                    if (filter.getFilters().size() > 1) {
                        whereBuffer.append(" (");
                    }
                    whereBuffer.append(" f_type != '" + "实地调研" + "' and  f_type != '" + "检查督导" + "' and f_type !='" + "农房审批" + "' and f_type !='" + "批后监管" + "'" +
                            " and f_type != '" + "耕地保护" + "' and f_type != '" + "整治项目跟踪" + "'" + "and f_type != '" + "土地违法巡查" + "'" + "and f_type != '" + "矿山违法巡查" + "'" + "and f_type != '" + "地质灾害隐患点巡查" + "'" +
                            "and f_type != '" + "测量标志点巡查" + "'");
                    if (filter.getFilters().size() > 1) {
                        whereBuffer.append(" )");
                    }
                } else {
                    whereBuffer.append(" f_type= ?");
                    selectionArgs.add(String.valueOf(filter.getFilters().get(i)));
                }

                if (i != filter.getFilters().size() - 1) {
                    whereBuffer.append(" or ");
                }
            }
            whereBuffer.append("  ) ");
            if (isCollect) {
                whereBuffer.append(" and f_iscollect=1 ");
            }
        } else {
            // With no type filters, asking for favourites replaces the f_isapply test. With type
            // filters, both the f_isapply test and f_iscollect=1 apply.
            if (isCollect) {
                whereBuffer.append(" and f_iscollect=1 ");
            } else {
                if (bizId) {
                    whereBuffer.append(" and f_isapply=1 ");
                } else {
                    whereBuffer.append(" and f_isapply=0 ");
                }
            }
        }
        // The select always contains "where", so this branch runs. It puts the f_gallery_type !=
        // '908' test ahead of the time range, so those rows are excluded under every filter.
        if (sql.contains("where")) {
            sql = sql.replace("where", " where " + f_gallery_type + " != '908' and ");
        } else if (sql.contains("basic")) {
            sql = sql.replace("basic", "basic" + " where " + f_gallery_type + " != '908'");
        }
        // The sort clause must follow the whole where clause and come before the limit. That is
        // why it is appended to whereBuffer only after all conditions.
        if (filter != null && filter.getSortField() != null) {
            if (filter.getSort() == FilterBean.SortInfo.ASC) {
                whereBuffer.append(" order by " + quoteIdentifier(filter.getSortField().name()));
            } else if (filter.getSort() == FilterBean.SortInfo.DESC) {
                whereBuffer.append(" order by " + quoteIdentifier(filter.getSortField().name()) + " desc ");
            }
        }
        sql += whereBuffer.append(" limit " + resultCount + "," + resultOffset).toString();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, selectionArgs.toArray(new String[0]));

            while (cursor.moveToNext()) {
                Gallery gallery = new Gallery();
                gallery.setId(cursor.getString(0));
                gallery.setName(cursor.getString(1));
                String createTime = cursor.getString(2);
                // A createTime that does not parse as a number is treated as "yyyy-MM-dd HH:mm:ss"
                // text in the device time zone. If that parse also fails, the fixed fallback value
                // is used.
                if (StringUtil.getLong(createTime, 0L) == 0) {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        Date date = sdf.parse(createTime);
                        createTime = String.valueOf(date.getTime());
                    } catch (Exception e) {
                        e.printStackTrace();
                        createTime = "1546142400000";
                    }
                }
                gallery.setCreatTime(createTime);
                gallery.setLastModifyTime(cursor.getString(3));
                gallery.setSynTime(cursor.getString(4));
                gallery.setDeleteTime(cursor.getString(5));
                gallery.setType(cursor.getString(6));
                gallery.setDesc(cursor.getString(7));
                gallery.setShape(cursor.getString(8));
                gallery.setSyn(cursor.getInt(9) == 1);
                gallery.setDel(cursor.getInt(10) == 1);
                gallery.setCollect(cursor.getInt(11) == 1);
                gallery.setApply(cursor.getInt(12) == 1);
                gallery.setCloudId(StringUtil.getString(cursor.getString(13), "null", ""));
                gallery.setVipCloudId(StringUtil.getString(cursor.getString(14), "null", ""));
                gallery.setWebCloudId(StringUtil.getString(cursor.getString(15), "null", ""));
                gallery.setDrawShape(cursor.getInt(16) == 1);
                gallery.setEnableDrawShape(cursor.getInt(17) == 1);
                gallery.setGalleryName(StringUtil.getString(cursor.getString(18), "null", ""));
                gallery.setMyCreate(cursor.getInt(19) == 1);
                gallery.setLon(cursor.getDouble(20));
                gallery.setLat(cursor.getDouble(21));
                gallery.setFromId(StringUtil.getString(cursor.getString(22), "null", ""));
                // Column numbers here follow the order of the select list above. A new column must
                // go at the end of that list, or every index after it shifts. A null or
                // non-numeric f_gallery_type throws here, and then the whole load returns false.
                gallery.setGalleryType(Integer.valueOf(cursor.getString(23)));
                // 获取并设置图斑号、图斑面积
                gallery.setTbbh(StringUtil.getString(cursor.getString(24), "null", ""));
                gallery.setTbmj(StringUtil.getString(cursor.getString(25), "null", ""));
                gallery.setXzqdm(StringUtil.getString(cursor.getString(26), "null", ""));
                gallery.setXzqmc(StringUtil.getString(cursor.getString(27), "null", ""));
                gallery.setTaskType(StringUtil.getString(cursor.getString(28), "null", ""));
                gallery.setAssigntime(StringUtil.getString(cursor.getString(29), "null", ""));
                gallery.setStatu(cursor.getInt(30));
                gallery.setTaskName(StringUtil.getString(cursor.getString(31), "null", ""));
                gallery.setTblx(StringUtil.getString(cursor.getString(32), "null", ""));
                gallery.setOriType(StringUtil.getString(cursor.getString(33), "null", ""));
                gallery.setOriId(StringUtil.getString(cursor.getString(34), "null", ""));
                gallery.setRequestId(StringUtil.getString(cursor.getString(35), "null", ""));
                gallery.setMj(StringUtil.getString(cursor.getString(36), "null", ""));

                list.add(gallery);
            }
            cursor.close();
        } catch (Exception e) {
            errorInfo.append("getUploadSnapGalleryListFromDb error: ");
            LogUtils2.writeCrashLog(context, "getUploadSnapGalleryListFromDb error: " + e.getMessage());
            errorInfo.append(e.toString());
            if (cursor != null) {
                cursor.close();
            }
            return false;
        }
        return true;
    }

    /**
     * Wraps a caller-supplied sort field so it is read as one identifier, and doubles any embedded
     * quote: a"b becomes "a""b". Surrounding spaces are trimmed first.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.trim().replace("\"", "\"\"") + "\"";
    }

    /**
     * 设置当前的bizId
     *
     * @param bizId       业务id
     * @param errorBuffer 错误信息
     * @return 是否成功
     */
    public boolean setCurrentBizId(String bizId, StringBuffer errorBuffer) {
        errorBuffer.setLength(0);
        // An empty bizId leaves the current marker as it is and still reports success.
        if (TextUtils.isEmpty(bizId)) {
            return true;
        }
        boolean succeed = false;
        // Both updates share one transaction, so readers never see the new record marked current
        // while another is still marked. If bizId matches no row, every row ends with f_iscurrent
        // = 0.
        db.beginTransaction();
        try {
            String sql = String.format(Locale.getDefault(), "update %s set f_iscurrent = 1 where f_id = ?", "task_biz");
            db.execSQL(sql, new Object[]{bizId});
            // 其余记录置为非当前
            String sql2 = String.format(Locale.getDefault(), "update %s set f_iscurrent = 0 where f_id != ?",
                    "task_biz");
            db.execSQL(sql2, new Object[]{bizId});
            db.setTransactionSuccessful();
            succeed = true;
        } catch (Exception e) {
            e.printStackTrace();
            errorBuffer.append("setCurrentBizId error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "setCurrentBizId error: " + e.getMessage());
            succeed = false;
        }
        db.endTransaction();
        return succeed;
    }

    public boolean deleteMediaByGalleryId(String galleryId, StringBuffer message) {
        message.setLength(0);
        Cursor cursorMedia = null, cursorCount = null;
        try {
            //获取 媒体文件全路径
            String filePath = null;
            String sql = String.format("select f_localpath from %s where  f_galleryid = ?", "media");
            cursorMedia = db.rawQuery(sql, new String[]{String.valueOf(galleryId)});

            // Only the path from the last row survives this loop, so a gallery whose media sit in
            // several folders has only one of them checked for cleanup.
            while (cursorMedia.moveToNext()) {
                filePath = StringUtil.getString(cursorMedia.getString(cursorMedia.getColumnIndex("f_localpath")), "null", "");
            }
            if (!TextUtils.isEmpty(filePath)) {
                //查询 该文件存在的数量
                sql = String.format(Locale.getDefault(), "select count(*) from %s where f_localpath = ?", "media");
                cursorCount = db.rawQuery(sql, new String[]{filePath});
                int resultCount = 0;
                // The count is taken before the rows are deleted, so 1 means this gallery's row is
                // the last one that uses the file. Compare deleteMediaById, which deletes first
                // and so tests for 0.
                while (cursorCount.moveToNext()) {
                    resultCount = cursorCount.getInt(0);
                }
                //数量为1   则说明只剩该项，直接删除
                if (resultCount == 1) {
                    // Deletes the whole folder that holds the file, not just the file, and only
                    // when the count above is exactly 1. A path with no "/" makes lastIndexOf
                    // return -1 and substring throw, so the method returns false before any row is
                    // deleted.
                    String dirPath = filePath.substring(0, filePath.lastIndexOf("/"));
                    FileUtil.deleteAllFilesOfDir(dirPath, true);
                }
            }
            sql = String.format("delete from %s where f_galleryid = ?", "media");
            db.execSQL(sql, new Object[]{String.valueOf(galleryId)});
            return true;
        } catch (Exception ex) {
            message.append("deleteMediaByGalleryId error: ");
            message.append(ex.toString());
            LogUtils2.writeCrashLog(context, "deleteMediaByGalleryId error: " + ex.getMessage());
            return false;
        } finally {
            if (cursorMedia != null) {
                cursorMedia.close();
            }
            if (cursorCount != null) {
                cursorCount.close();
            }
        }
    }

    public boolean getLastSynTime(StringBuffer lastSyncTime, String TABLE_NAME, StringBuffer message) {
        message.setLength(0);
        lastSyncTime.setLength(0);
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select f_syntime_new from %s where f_id = ?", "basic");
            // TABLE_NAME is used as the f_id key of a row in basic, not as a table name. If no row
            // matches, the method still returns true and lastSyncTime stays empty.
            cursor = db.rawQuery(sql, new String[]{String.valueOf(TABLE_NAME)});

            if (cursor.moveToNext()) {
                lastSyncTime.append(StringUtil.getString(cursor.getString(0), ""));
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            message.append("getLastSynTimeFromDb error: " + ex.toString());
            LogUtils2.writeCrashLog(context, "getLastSynTimeFromDb error: " + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Returns one page of galleries. currentPage and count go straight into the limit clause, and
     * clearList false appends to what galleries already holds.
     */
    public boolean loadGalleries(List<Gallery> galleries, FilterBean filter, boolean isCollect,
                                 StringBuffer message, boolean isUpload, int currentPage, int count, boolean clearList) {
        message.setLength(0);
        if (clearList) {
            galleries.clear();
        }
        Cursor cursor = null;
        String format = "select f_id, f_name, f_createtime, f_lastmodifytime, f_syntime, f_deletetime, f_type, f_desc, f_shape, f_issyned, f_isdeled, f_iscollect,f_isapply ,f_cloudId,f_vipCloudId, f_webCloudId, f_isDrawShape, f_enableDrawShape, f_GalleryName,f_isMyCreate ,f_lon ,f_lat , f_fromId,f_gallery_type,f_tbbh, f_tbmj,f_xzqdm ,f_xzqmc,f_tasktype,f_assigntime,f_state,f_taskname,f_tblx, oriType, oriId, f_requestid, f_mj  from %s";
        String sql = String.format(format, "basic");
        StringBuffer whereStr = new StringBuffer();
        List<String> whereArgs = new ArrayList<>();
        if (filter != null && filter.getFilters() != null && filter.getFilters().size() > 0) {
            whereStr.append(" where (");
            if (isUpload) {
                whereStr.append(" f_isapply=1 ");
            } else {
                whereStr.append(" f_isapply=0 ");
            }
            for (int i = 0; i < filter.getFilters().size(); i++) {
                // "其他" stands for every type outside the fixed list below. Brackets are added when
                // there is more than one filter, so the and-chain stays one operand of the
                // surrounding "or".
                if (filter.getFilters().get(i).equals("其他")) {
                    if (filter.getFilters().size() > 1) {
                        whereStr.append(" (");
                    }
                    //除了项目，其余类型
                    whereStr.append(" f_type != '" + "实地调研" + "' and " + " f_type != '" + "检查督导" + "' and" +
                            " f_type !='" + "农房审批" + "' and" +
                            " f_type !='" + "批后监管" + "' and f_type != '" + "耕地保护" + "' and f_type != '" +
                            "整治项目跟踪" + "'and f_type != '" +
                            "土地违法巡查" + "'and f_type != '" +
                            "矿山违法巡查" + "'and f_type != '" +
                            "地质灾害隐患点巡查" + "'and f_type != '" +
                            "测量标志点巡查" + "'");
                    if (filter.getFilters().size() > 1) {
                        whereStr.append(" )");
                    }
                } else {
                    // Ordinary type names are bound as arguments. Only the sort field further down
                    // is pasted into the SQL text.
                    whereStr.append(" f_type= ?");
                    whereArgs.add(filter.getFilters().get(i));
                }
                if (i != filter.getFilters().size() - 1) {
                    whereStr.append(" or ");
                }
            }
            whereStr.append("  ) ");
            if (isCollect) {
                whereStr.append(" and f_iscollect=1 ");
            }
        } else {
            if (isCollect) {
                whereStr.append(" where f_iscollect=1 ");
            } else if (isUpload) {
                whereStr.append(" and f_isapply=1 ");
            } else {
                whereStr.append(" and f_isapply=0 ");
            }
        }

        //去除临时任务   任务id
        if (whereStr.indexOf("where") >= 0) {
            whereStr.insert(whereStr.indexOf("where") + 5, " f_gallery_type != '908' and ");
        } else if (sql.contains("basic")) {
            sql = sql.replace("basic", "basic where f_gallery_type != '908'");
        }
        // 排序信息
        if (filter != null && filter.getSortField() != null) {
            if (filter.getSort() == FilterBean.SortInfo.ASC) {
                whereStr.append(" order by " + filter.getSortField());
            } else if (filter.getSort() == FilterBean.SortInfo.DESC) {
                whereStr.append(" order by " + filter.getSortField() + " desc ");
            }
        }
        sql = sql + whereStr.append(" limit " + currentPage + "," +
                count).toString();
        try {
            cursor = db.rawQuery(sql, whereArgs.toArray(new String[0]));
            while (cursor.moveToNext()) {
                Gallery gallery = new Gallery();
                // Column indexes follow the select list in format. Adding or reordering a column
                // there means renumbering every read below.
                gallery.setId(cursor.getString(0));
                gallery.setName(cursor.getString(1));
                String creatTime = cursor.getString(2);
                // f_createtime may hold epoch milliseconds or "yyyy-MM-dd HH:mm:ss" text. A value
                // that getLong turns into 0 is parsed as text, so "2019-01-01 08:00:00" becomes
                // its epoch-millisecond string in the device time zone. Unparseable text gets the
                // fixed fallback value.
                if (StringUtil.getLong(creatTime, 0) == 0) {
                    try {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        Date date = dateFormat.parse(creatTime);
                        creatTime = String.valueOf(date.getTime());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        creatTime = "1546142400000";
                    }
                }
                gallery.setCreatTime(creatTime);
                gallery.setLastModifyTime(cursor.getString(3));
                gallery.setSynTime(cursor.getString(4));
                gallery.setDeleteTime(cursor.getString(5));
                gallery.setType(cursor.getString(6));
                gallery.setDesc(cursor.getString(7));
                gallery.setShape(cursor.getString(8));
                gallery.setSyn(cursor.getInt(9) == 1);
                gallery.setDel(cursor.getInt(10) == 1);
                gallery.setCollect(cursor.getInt(11) == 1);
                gallery.setApply(cursor.getInt(12) == 1);
                gallery.setCloudId(StringUtil.getString(cursor.getString(13), "null", ""));
                gallery.setVipCloudId(StringUtil.getString(cursor.getString(14), "null", ""));
                gallery.setWebCloudId(StringUtil.getString(cursor.getString(15), "null", ""));
                gallery.setDrawShape(cursor.getInt(16) == 1);
                gallery.setEnableDrawShape(cursor.getInt(17) == 1);
                gallery.setGalleryName(StringUtil.getString(cursor.getString(18), "null", ""));
                gallery.setMyCreate(cursor.getInt(19) == 1);
                //取出数据库中存储时的坐标
                gallery.setLon(cursor.getDouble(20));
                gallery.setLat(cursor.getDouble(21));
                gallery.setFromId(StringUtil.getString(cursor.getString(22), "null", ""));
                // A null or non-numeric f_gallery_type throws here. The whole load then returns
                // false, and galleries keeps any rows added before it.
                gallery.setGalleryType(Integer.valueOf(cursor.getString(23)));
                gallery.setTbbh(StringUtil.getString(cursor.getString(24), "null", ""));
                gallery.setTbmj(StringUtil.getString(cursor.getString(25), "null", ""));
                gallery.setXzqdm(StringUtil.getString(cursor.getString(26), "null", ""));
                gallery.setXzqmc(StringUtil.getString(cursor.getString(27), "null", ""));
                gallery.setTaskType(StringUtil.getString(cursor.getString(28), "null", ""));
                gallery.setAssigntime(StringUtil.getString(cursor.getString(29), "null", ""));
                gallery.setStatu(cursor.getInt(30));
                gallery.setTaskName(StringUtil.getString(cursor.getString(31), "null", ""));
                gallery.setTblx(StringUtil.getString(cursor.getString(32), "null", ""));
                gallery.setOriType(StringUtil.getString(cursor.getString(33), "null", ""));
                gallery.setOriId(StringUtil.getString(cursor.getString(34), "null", ""));
                gallery.setRequestId(StringUtil.getString(cursor.getString(35), "null", ""));
                gallery.setMj(StringUtil.getString(cursor.getString(36), "null", ""));
                galleries.add(gallery);
            }
            return true;
        } catch (Exception ex) {
            message.append("getUploadSnapGalleryListFromDb error: ");
            LogUtils2.writeCrashLog(context, "getUploadSnapGalleryListFromDb error: " + ex.getMessage());
            message.append(ex.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public synchronized boolean commitGallery(String TABLE_NAME, StringBuffer message) {
        message.setLength(0);
        // If opening fails, database is not closed here. After an import, successful or not, it is
        // closed and cleared so the next call starts fresh. Being synchronized keeps two commits
        // from sharing the field.
        if (!openGalleryDownloadDb(TABLE_NAME, message)) {
            return false;
        }
        if (!importAllGalleries(message)) {
            if (database != null) {
                database.close();
                this.database = null;
            }
            return false;
        }
        if (database != null) {
            database.close();
            this.database = null;
        }
        return true;
    }

    public boolean setTbNumToPrj(TaskPrj taskPrj, StringBuffer message) {
        message.setLength(0);
        if (taskPrj == null) {
            message.append("setTbNumToPrj prj cannot be null");
            return false;
        }

        Cursor cursor = null;
        try {
            //查询任务数
            String tableName = getTableName(taskPrj.getBizId());
            String prjId = String.valueOf(taskPrj.getId());
            // One row comes back. tb_num counts all of the project's rows and num_wdc counts only
            // those with f_task_state 0. prjId is bound twice, once for the subquery and once for
            // the outer count.
            String sql = String.format("select (select count(*) as result from %s where f_prjid = ?) as tb_num, count(*) as num_wdc from %s where f_prjid = ? and f_task_state = %s", tableName, tableName, 0);
            cursor = db.rawQuery(sql, new String[]{prjId, prjId});
            while (cursor.moveToNext()) {
                int resultCount = StringUtil.getInt(cursor.getString(cursor.getColumnIndex("tb_num")), 0);
                taskPrj.setTbNum(resultCount);
                int countWDC = StringUtil.getInt(cursor.getString(cursor.getColumnIndex("num_wdc")), 0);
                taskPrj.setTbNumWdc(countWDC);
            }
            return true;
        } catch (Exception ex) {
            message.append("setTbNumToPrj error: ");
            message.append(ex.getMessage());
            LogUtils2.writeCrashLog(context, "setTbNumToPrj error: " + ex.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public boolean deleteMediaById(String imageId, Gallery gallery,
                                   String galleryid, boolean b, boolean isNewTask, StringBuffer message) {
        message.setLength(0);
        Cursor mediaCursor = null, cursorCount = null;
        try {
            //获取 媒体文件全路径
            String filePath = "";
            String sql = String.format(Locale.getDefault(), "select f_localpath from %s where f_id = ? and f_galleryid = ?", "media");
            mediaCursor = db.rawQuery(sql, new String[]{String.valueOf(imageId), String.valueOf(galleryid)});

            if (mediaCursor.moveToNext()) {
                filePath = StringUtil.getString(mediaCursor.getString(0), "null", "");
                //写入日志库的删除语句
                sql = String.format("delete from %s where f_id = '%s' and f_galleryid = '%s'", "media",
                        imageId, galleryid);
                // The row is deleted before the count below, so a count of 0 means no other media
                // row still points at the same file.
                db.execSQL(String.format("delete from %s where f_id = ? and f_galleryid = ?", "media"),
                        new Object[]{String.valueOf(imageId), String.valueOf(galleryid)});

                if (!TextUtils.isEmpty(filePath)) {
                    //查询 该文件存在的数量
                    String countSql = String.format(Locale.getDefault(), "select count(*) from %s where f_localpath = ?", "media");
                    cursorCount = db.rawQuery(countSql, new String[]{filePath});
                    int resultCount = 0;
                    while (cursorCount.moveToNext()) {
                        resultCount = cursorCount.getInt(0);
                    }
                    //数量为0   说明库中已经没有了，直接删除掉对应文件
                    if (resultCount == 0) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }

                //修改文件夹最后修改时间为当前时间
                long currentTimeMillis = System.currentTimeMillis();
                // The gallery's last-modify time is updated only when b is set. Any failure only
                // lands in message and does not change the result.
                if (b && gallery != null) {
                    updateLastModifyTimeById(gallery.getBizid(), galleryid, String.valueOf(currentTimeMillis), message);
                }

                //更新任务状态  检测是否完成
                if (gallery != null && !TextUtils.isEmpty(gallery.getBizid())) {
                    Gallery taskGallery = getTaskByType(gallery.getBizid(), gallery.getId(), message);
                    boolean isNeedUpdate = false;
                    if (taskGallery != null) {
                        List<Media> mediaList = new ArrayList<>();
                        TaskPrj prj = loadPrjByType(taskGallery.getBizid(), taskGallery.getPrjid(), message);
                        if (prj != null && loadMediaListByGalleryId(taskGallery.getId(), mediaList, message)) {
                            if (Constant.checkTaskTbStateAfterInfoChange(taskGallery, prj, mediaList)) {
                                isNeedUpdate = true;
                            }
                        }
                        // isNeedUpdate can only be true when prj was loaded, so prj is non-null in
                        // the "-7" branch.
                        if (isNeedUpdate) {
                            updateTaskTbState(taskGallery.getTaskState(), taskGallery.getId(), taskGallery.getBizid(), message);
                            if ("6".equals(taskGallery.getBizid())) {
                                updateDczfTjState(taskGallery.getTjState(), taskGallery.getId(), message);
                            } else if ("-7".equals(taskGallery.getBizid())) {
                                updateLzgdTjState(prj.getTjState(), prj.getId(), message);
                            }
                        }
                    }
                }

                //是否需要修改操作记录
                if (isNewTask) {
                    OperRecord record = getMediaOperRecord(imageId, message);
                    if (record == null) {
                        record = new OperRecord();
                        record.setId(UUID.randomUUID().toString());
                        record.setObjType(3);
                        record.setObjId(imageId);
                        record.setParentObjId(galleryid);
                        record.setOperTime(String.valueOf(currentTimeMillis));
                        record.setOperUserid((String) SharedPrefrencesUtil.getData(context, "user", "userId", ""));
                        record.setOperOri(1);
                        record.setOperType(3);
                        if (!insertOperRecordToDb(record, message)) {
                            Log.e("haha", "deleteMediaByID: " + message);
                        }
                    } else if (!deleteOperRecord(record, message)) {
                        Log.e("haha", "deleteMediaByID: " + message);
                    }
                }

                //插入删除信息到日志库
                GalleryLogBean logBean = new GalleryLogBean(galleryid, "" + System.currentTimeMillis(),
                        "删除媒体信息", sql);
                GalleryLogDb logDb = GalleryLogDb.getInstance(context);
                logDb.insertLog(logBean, message);
            }
            // Also returns true when no row matched, with nothing changed. message may still hold
            // errors from the helper calls above, because they share the buffer.
            return true;
        } catch (Exception ex) {
            message.append("deleteMediaByID error: ");
            message.append(ex.toString());
            LogUtils2.writeCrashLog(context, "deleteMediaByID error: " + ex.getMessage());
        } finally {
            if (mediaCursor != null) {
                mediaCursor.close();
            }
            if (cursorCount != null) {
                cursorCount.close();
            }
        }
        return false;
    }

    /**
     * 找到同步时间最早的时间，并收集每个任务的同步时间。
     *
     * @param timeBuffer  执行后包含最早的同步时间
     * @param syncDataMap 以任务Id为键，其同步时间为值
     * @param message     错误信息
     * @return 查询是否成功
     */
    public boolean loadSynTimes(StringBuffer timeBuffer, HashMap<String, String> syncDataMap, StringBuffer message) {
        message.setLength(0);
        timeBuffer.setLength(0);
        syncDataMap.clear();
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select f_syntime_new, f_id from %s where f_syntime_new is not null and f_syntime_new <> '' order by f_syntime_new asc", "basic");
            cursor = db.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                String time = StringUtil.getString(cursor.getString(0), "");
                String taskId = StringUtil.getString(cursor.getString(1), "");
                if (timeBuffer.length() == 0) {
                    timeBuffer.append(time);
                }
                // A repeated f_id keeps the time from the later row, which is the larger one in
                // this ordering.
                syncDataMap.put(taskId, time);
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            message.append("getLastSynTimeFromDb error: " + ex.toString());
            LogUtils2.writeCrashLog(context, "getLastSynTimeFromDb error: " + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 按上传状态加载任务项目
     *
     * @param wjbsPrjList 任务列表
     */
    public boolean loadUploadPrjs(int uploadType, List<TaskWjbsPrj> wjbsPrjList, StringBuffer message) {
        message.setLength(0);
        if (wjbsPrjList == null) {
            message.append("getUploadWjbsPrjsFromDb wjbsPrjList cannot be null");
            return false;
        }
        wjbsPrjList.clear();
        List<TaskWjbsTb> wjbsTbList = new ArrayList<>();

        //查找出所有上传失败或未上传的 任务

        if (uploadType == TaskUploadActivity.WEI_UPLOAD) {
            List<Integer> stateList = new ArrayList<>();
            stateList.add(1);
            stateList.add(3);
            if (!queryWjbsTbsByState(null, stateList, wjbsTbList, message)) {
                return false;
            }
        } else {
            if (!queryWjbsTbs(null, 2, wjbsTbList, message)) {
                return false;
            }
        }
        //遍历检测 工作项目是否已经记录
        for (TaskWjbsTb wjbsTb : wjbsTbList) {
            boolean hasExsit = false;
            for (TaskWjbsPrj wjbsPrj : wjbsPrjList) {
                if (wjbsPrj.getId().equals(wjbsTb.getPrjid())) {
                    hasExsit = true;
                }
            }
            if (!hasExsit) {
                TaskWjbsPrj wjbsPrj = new TaskWjbsPrj();
                // A failed project lookup aborts the whole call and leaves the projects already
                // added in wjbsPrjList.
                if (!getWjbsPrj(wjbsTb.getPrjid(), wjbsPrj, message)) {
                    return false;
                }
                // Projects that come back with an empty id are skipped. Every id kept in the list
                // is therefore non-empty, which the equals check above relies on.
                if (!TextUtils.isEmpty(wjbsPrj.getId())) {
                    wjbsPrjList.add(wjbsPrj);
                }
            }
        }
        return true;
    }

    /**
     * Copies one server gallery row into gallery, saves it, adds an upload record and reconciles
     * its media with the cloud list. Returns false only when the gallery or a media save fails.
     * tips holds the last message.
     */
    public boolean saveGalleryFromNet(SynGalleryNetBean.RowsBean rowsBean, Gallery gallery, StringBuffer tips) {
        tips.setLength(0);

        String galleryid = rowsBean.getId();

        gallery.setId(galleryid);
        gallery.setDesc(rowsBean.getDesc()); // descriptions
        gallery.setGalleryName(rowsBean.getHeading());
        gallery.setLat(rowsBean.getLat());
        gallery.setLon(rowsBean.getLon());
        gallery.setMj(rowsBean.getMj());
        gallery.setCloudId(StringUtil.getString(rowsBean.getCloudId(), "null", ""));
        gallery.setVipCloudId(StringUtil.getString(rowsBean.getVipCloudId(), "null", ""));

        gallery.setWebCloudId(StringUtil.getString(rowsBean.getMyCloudId(), "null", ""));
        gallery.setRequestId(StringUtil.getString(rowsBean.getRequestId(), "null", ""));
        // Request id fallback order is cloud id, then web cloud id. The VIP cloud id is never
        // used, and the value stays empty when all three are empty.
        if (TextUtils.isEmpty(gallery.getRequestId())) {
            if (!TextUtils.isEmpty(gallery.getCloudId())) {
                gallery.setRequestId(gallery.getCloudId());
            } else if (!TextUtils.isEmpty(gallery.getWebCloudId())) {
                gallery.setRequestId(gallery.getWebCloudId());
            }
        }
        gallery.setName(rowsBean.getName()); // name
        gallery.setShape(rowsBean.getShape());
        gallery.setApply(true);
        gallery.setDrawShape(false);
        gallery.setEnableDrawShape(false);
        gallery.setSyn(true);
        gallery.setType(rowsBean.getType());   // type
        gallery.setCreatTime(rowsBean.getCreatetime());
        // Sync time is the local clock in milliseconds as text, while last-modify time comes from
        // the server row.
        gallery.setSynTime(System.currentTimeMillis() + "");
        gallery.setLastModifyTime(rowsBean.getTime() + "");

        // The gallery row must exist before its upload record and media are written. A failure
        // here returns before either is touched.
        if (!saveAndUpdateGallery(gallery, tips)) {
            return false;
        }

        // 添加上传记录
        UploadRecordBean uploadRecordBean = new UploadRecordBean(gallery.getId(), 1, System.currentTimeMillis() + "", gallery.getId());
        // A failed upload record is reported by toast only and does not stop the sync.
        if (!TaskDao.getInstance(context).addUploadRecord(uploadRecordBean, tips)) {
            Toast.makeText(context, tips.toString(), Toast.LENGTH_SHORT).show();
        }


        //图片连同图集一起同步的逻辑
        List<Media> mediaListFromDb = new ArrayList<>();
        // If this query fails, res is false. Pruning is then skipped, the id check below is
        // skipped too, and every cloud media item is saved again.
        boolean res = loadMediaListByGalleryId(galleryid, mediaListFromDb, tips);

        List<SynGalleryNetBean.RowsBean.ListBean> mediaListFromCloud = rowsBean.getList();
        boolean isFind;

        // The pruning pass runs only when the query succeeded, there is local media, the cloud
        // list is non-null, and there are more local items than cloud items. With 5 local and 3
        // cloud items, every local item whose id is absent from the cloud list is deleted. With 3
        // local and 3 cloud items, nothing is deleted even if the ids all differ. A null cloud
        // list never prunes.
        if (res && mediaListFromDb.size() != 0 && mediaListFromCloud != null && mediaListFromDb.size() > mediaListFromCloud.size()) {
            for (Media mediaFromDb : mediaListFromDb) {
                isFind = false;
                // When the cloud list is empty but not null, the id check is skipped and every
                // local media item falls through to deletion.
                if (mediaListFromCloud.size() != 0) {
                    for (SynGalleryNetBean.RowsBean.ListBean MediaFromCloud : mediaListFromCloud) {
                        if (mediaFromDb.getId().equals(MediaFromCloud.getId())) {
                            isFind = true;
                            break;
                        }
                    }
                    if (isFind) {
                        continue;
                    }
                }

                deleteMediaById(mediaFromDb.getId(), null, mediaFromDb.getGalleryOrDailyTaskId(), false, false, tips);
            }
        }

        if (mediaListFromCloud == null || mediaListFromCloud.size() == 0)
            return true;

        for (SynGalleryNetBean.RowsBean.ListBean mediaFromCloud : mediaListFromCloud) {

            isFind = false;

            // Media already stored locally under the same id is skipped, so existing local rows
            // are never overwritten by cloud data here.
            if (res && mediaListFromDb.size() != 0) {
                for (Media MediaFromDb : mediaListFromDb) {
                    if (MediaFromDb.getId().equals(mediaFromCloud.getId())) {
                        isFind = true;
                        break;
                    }
                }
                if (isFind) {
                    continue;
                }
            }


            Media media = new Media();
            media.setType(mediaFromCloud.getType());
            // Media created here exists only on the server, so it has no local file yet.
            media.setLocalPath("");
            media.setLat(mediaFromCloud.getLat());
            media.setLon(mediaFromCloud.getLon());
            media.setTime(mediaFromCloud.getTime());
            media.setId(mediaFromCloud.getId());
            media.setGalleryOrDailyTaskId(mediaFromCloud.getGalleryid());
            media.setAzimuth(mediaFromCloud.getAzimuth());
            String ePath = StringUtil.getString(mediaFromCloud.getServerpath(), "");
            String url = StringUtil.getString(mediaFromCloud.getDownloadUrl(), "");
            // A non-empty download URL takes precedence over the server path.
            if (!TextUtils.isEmpty(url)) {
                media.setServerpath(url);
            } else {
                media.setServerpath(ePath);
            }
            media.setShape(mediaFromCloud.getShape());
            media.setTimeLength(mediaFromCloud.getMediatimelength());
            media.setPitch(mediaFromCloud.getPitch());
            media.setMediaSize(mediaFromCloud.getMediasize());
            media.setVideorecord(mediaFromCloud.getVideorecord());
            // The server sends mark as an int, and only 1 counts as marked.
            media.setMark(mediaFromCloud.getMark() == 1);

            // The first failed media save aborts with false. The gallery, the upload record and
            // any media saved before it stay written.
            if (!saveMedia(media, tips)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Resets load state on helper only. taskHelper is left as is.
     */
    public void release() {
        if (helper != null)
            helper.resetLoadStates();
    }

    /**
     * Clears mediaList and errTips on entry. On any exception it closes the cursor, fills errTips,
     * logs and returns false, and mediaList may then hold the rows read so far.
     */
    public boolean loadMediaListByGalleryId(String galleryId, List<Media> mediaList, StringBuffer errTips) {
        errTips.setLength(0);
        mediaList.clear();

        // Only rows with f_isApply = 0 are loaded, newest first by f_time. That makes setApplied
        // below always false for these rows.
        String sql = String.format("select * from %s where f_galleryid=? and f_isApply = 0 order by f_time desc", "media");
        Cursor cursor = null;
        try {
            // String.valueOf turns a null id into the text "null", which then matches only rows
            // stored with that text.
            cursor = db.rawQuery(sql, new String[]{String.valueOf(galleryId)});
            while (cursor.moveToNext()) {
                Media media = new Media();

                media.setId(cursor.getString(cursor.getColumnIndex("f_id")));
                // The gallery id is taken from the argument, not read back from the row.
                media.setGalleryOrDailyTaskId(galleryId);
                media.setType(cursor.getInt(cursor.getColumnIndex("f_type")));
                media.setTime(cursor.getString(cursor.getColumnIndex("f_time")));
                media.setLocalPath(cursor.getString(cursor.getColumnIndex("f_localpath")));
                media.setLon(cursor.getDouble(cursor.getColumnIndex("f_lon")));
                media.setLat(cursor.getDouble(cursor.getColumnIndex("f_lat")));
                media.setAzimuth(cursor.getString(cursor.getColumnIndex("f_azimuth")));
                media.setPitch(cursor.getString(cursor.getColumnIndex("f_pitch")));
                media.setShape(cursor.getString(cursor.getColumnIndex("f_shape")));
                media.setVideorecord(cursor.getString(cursor.getColumnIndex("f_videorecord")));
                media.setServerpath(cursor.getString(cursor.getColumnIndex("f_serverpath")));
                media.setTimeLength(cursor.getInt(cursor.getColumnIndex("f_mediatimelength")));
                media.setMediaSize(cursor.getInt(cursor.getColumnIndex("f_mediasize")));
                media.setMark(cursor.getInt(cursor.getColumnIndex("f_mark")) == 1);
                media.setTypeType(cursor.getInt(cursor.getColumnIndex("f_type_type")));
                media.setApplied(cursor.getInt(cursor.getColumnIndex("f_isApply")) == 1);

                // Each helper that is set adds its own columns from the same cursor row. Both
                // receive errTips.
                if (helper != null) {
                    helper.fillMediaFrom3DCursor(cursor, media, errTips);
                }
                if (taskHelper != null) {
                    taskHelper.fillMediaFrom2DCursor(cursor, media, errTips);
                }

                mediaList.add(media);
            }

            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }

            errTips.append("getMediaListByGalleryIdFromDb error: ");
            errTips.append(e.toString());
            LogUtils2.writeCrashLog(context, "getMediaListByGalleryIdFromDb error: " + e.getMessage());
            return false;
        }
        return true;
    }

    public boolean getAllTaskNames(List<TaskNameBean> nameList, StringBuffer errTips) {
        errTips.setLength(0);
        if (nameList == null) {
            errTips.append("名称集合为初始化！");
            return false;
        }
        nameList.clear();


        Cursor cursor = null;
        // Only task types of gallery type 908 are listed, each once.
        String sql = "select distinct f_tasktype from basic where f_gallery_type = '908'";
        try {
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("f_tasktype"));

                boolean choose = false;

                // Every name starts unselected.
                TaskNameBean nameBean = new TaskNameBean(choose, name);
                nameList.add(nameBean);
            }

            cursor.close();
        } catch (Exception e) {
            errTips.append("getAllTaskNames:" + e.getMessage());
            LogUtils2.writeCrashLog(context, "getAllTaskTypes error: " + e.getMessage());
            if (cursor != null) {
                cursor.close();
            }
            return false;
        }

        return true;
    }

    /**
     * 获取所有的批次
     *
     * @param batchList 获取到的集合
     * @param errTips   错误日志
     * @return 是否查询成功
     */
    public boolean getLzgdBatchList(List<BatchFilterBean> batchList, StringBuffer errTips) {
        errTips.setLength(0);
        if (batchList == null) {
            errTips.append("getLzgdBatchList error: getLzgdBatchList cannot be null");
            return false;
        }
        batchList.clear();

        // Only projects with f_bizid -7 are read.
        String sql = String.format(Locale.getDefault(), "select f_sjpc from %s where f_bizid = '%s'", "tb_app_task_lzgd_prj", "-7");

        Cursor cursor = null;

        try {
            cursor = db.rawQuery(sql, null);

            while (cursor.moveToNext()) {

                String batch = cursor.getString(0);
                batch = StringUtil.getStringIgnoreCase(batch, "null", "");

                BatchFilterBean batchBean;
                // Rows with an empty batch are grouped under "其他".
                if (!TextUtils.isEmpty(batch)) {
                    batchBean = new BatchFilterBean(batch, false);
                } else {
                    batchBean = new BatchFilterBean("其他", false);
                }

                // Linear de-duplication keeps the first-seen order of batches.
                boolean isFind = false;
                for (BatchFilterBean batchFilterBean : batchList) {
                    if (batchBean.getBatch().equals(batchFilterBean.getBatch())) {
                        isFind = true;
                        break;
                    }
                }
                if (!isFind) {
                    batchList.add(batchBean);
                }
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            errTips.append("getLzgdBatchList error: ");
            errTips.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "getLzgdBatchList error: " + e.getMessage());
            return false;
        }
        return true;
    }

    public boolean getUploadXcjgPrjs(int flag, List<TaskXcJgPrj> xcjgPrjList, StringBuffer errTips) {
        errTips.setLength(0);
        if (xcjgPrjList == null) {
            errTips.append("getUploadXmjgPrjsFromDb xcjgPrjList cannot be null");
            return false;
        }
        xcjgPrjList.clear();

        List<TaskXcJgTb> xfjbTbList = new ArrayList<>();
        // Not-yet-uploaded spots are those with status 1 or 3. Any other flag loads status 2.
        if (flag == TaskUploadActivity.WEI_UPLOAD) {
            List<Integer> statusList = new ArrayList<>();
            statusList.add(1);
            statusList.add(3);
            if (!getXmjgTbsFromDb(null, statusList, xfjbTbList, errTips)) {
                return false;
            }
        } else {
            if (!loadXmjgTbs(null, 2, xfjbTbList, errTips)) {
                return false;
            }
        }

        for (TaskXcJgTb xfjbTb : xfjbTbList) {
            boolean isFind = false;
            // Each project is looked up once, in the order its first spot appears.
            for (TaskXcJgPrj xfjbPrj : xcjgPrjList) {
                if (xfjbPrj.getId().equals(xfjbTb.getPrjid())) {
                    isFind = true;
                }
            }
            if (!isFind) {
                TaskXcJgPrj prj = new TaskXcJgPrj();
                // A failed lookup aborts with the list partly filled. A lookup that leaves the id
                // empty is skipped without error.
                if (!getXmjgPrjByPrjid(xfjbTb.getPrjid(), prj, errTips)) {
                    return false;
                }
                if (!TextUtils.isEmpty(prj.getId())) {
                    xcjgPrjList.add(prj);
                }
            }
        }
        return true;
    }

    public boolean getUploadXfjbPrjs(int flag, List<TaskXfjbPrj> xfjbPrjList, StringBuffer errTips) {
        errTips.setLength(0);
        if (xfjbPrjList == null) {
            errTips.append("getUploadXfjbPrjsFromDb xfjbPrjList cannot be null");
            return false;
        }
        xfjbPrjList.clear();

        List<TaskXfjbTb> xfjbTbList = new ArrayList<>();
        // Not-yet-uploaded maps to status 1. Any other flag maps to status 2.
        if (!loadXfjbTbs(null, flag == TaskUploadActivity.WEI_UPLOAD ? 1 : 2, xfjbTbList, errTips)) {
            return false;
        }

        for (TaskXfjbTb xfjbTb : xfjbTbList) {
            boolean isFind = false;
            for (TaskXfjbPrj xfjbPrj : xfjbPrjList) {
                if (xfjbPrj.getId().equals(xfjbTb.getPrjid())) {
                    isFind = true;
                }
            }
            if (!isFind) {
                TaskXfjbPrj prj = new TaskXfjbPrj();
                // A failed lookup aborts with the list partly filled. A project with an empty id
                // is skipped.
                if (!loadXfjbPrjById(xfjbTb.getPrjid(), prj, errTips)) {
                    return false;
                }
                if (!TextUtils.isEmpty(prj.getId())) {
                    xfjbPrjList.add(prj);
                }
            }
        }
        return true;
    }

    public boolean saveAndUpdateGallery(Gallery gallery, StringBuffer errTips) {
        errTips.setLength(0);

        String sql;
        Cursor cursor = null;
        boolean res;
        try {
            // Insert-or-update keyed on f_id. The cursor only answers whether a row exists and is
            // closed right after.
            sql = String.format("select * from %s where f_id = ?", "basic");
            cursor = db.rawQuery(sql, new String[]{String.valueOf(gallery.getId())});
            res = cursor.moveToNext();
            cursor.close();
            int isEnable = gallery.isEnableDrawShape() ? 1 : 0;
            if (!res) {
                // The 35 columns and the 35 placeholders must stay in the same order as the
                // argument array below. Booleans are stored as 1 or 0.
                sql = String.format(Locale.getDefault(), "insert into %s(f_id, f_name, f_createtime, f_lastmodifytime, f_syntime,"
                                + "f_deletetime, f_type, f_desc, f_shape, f_issyned, f_isdeled,f_iscollect,f_cloudId,f_vipCloudId, f_webCloudId,"
                                + "f_GalleryName,f_isMyCreate ,f_lon ,f_lat,f_fromId, f_isDrawShape,f_enableDrawShape,f_gallery_type"
                                + ",f_tbbh,f_tbmj,f_xzqdm,f_xzqmc,f_tasktype,f_assigntime,f_state,f_taskname,f_tblx,f_isapply, f_requestid, f_mj)"
                                + "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?"
                                + ", ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ",
                        "basic");
                // String.valueOf writes the text "null" for a null field. The other string columns
                // go through StringUtil.getString with an empty default.
                db.execSQL(sql, new Object[]{String.valueOf(gallery.getId()),
                        String.valueOf(gallery.getName()), String.valueOf(gallery.getCreatTime()), String.valueOf(gallery.getLastModifyTime()),
                        String.valueOf(gallery.getSynTime()), String.valueOf(gallery.getDeleteTime()), String.valueOf(gallery.getType()),
                        String.valueOf(gallery.getDesc()), String.valueOf(gallery.getShape()), gallery.isSyn() ? 1 : 0,
                        gallery.isDel() ? 1 : 0, gallery.isCollect() ? 1 : 0,
                        StringUtil.getString(gallery.getCloudId(), ""),
                        StringUtil.getString(gallery.getVipCloudId(), ""),
                        StringUtil.getString(gallery.getWebCloudId(), ""),
                        String.valueOf(gallery.getGalleryName()), gallery.isMyCreate() ? 1 : 0,
                        gallery.getLon(), gallery.getLat(),
                        StringUtil.getString(gallery.getFromId(), ""),
                        gallery.isDrawShape() ? 1 : 0, isEnable,
                        String.valueOf(gallery.getGalleryType()),
                        StringUtil.getString(gallery.getTbbh(), ""),
                        StringUtil.getString(gallery.getTbmj(), ""),
                        StringUtil.getString(gallery.getXzqdm(), ""),
                        StringUtil.getString(gallery.getXzqmc(), ""),
                        StringUtil.getString(gallery.getTaskType(), ""),
                        StringUtil.getString(gallery.getAssigntime(), ""),
                        gallery.getStatu(),
                        StringUtil.getString(gallery.getTaskName(), ""),
                        StringUtil.getString(gallery.getTblx(), ""),
                        gallery.isApply() ? 1 : 0,
                        StringUtil.getString(gallery.getRequestId(), ""),
                        StringUtil.getString(gallery.getMj(), "")});
                // Only the statement with its placeholders is logged, not the bound values.
                Log.i("haha", "synSaveAndUpdateGalleryFromDb: " + sql);
            } else {
                // Sets 34 columns. The id is the last argument because it binds the where clause.
                sql = String.format(Locale.getDefault(), "update %s set  f_name=?, f_createtime=?,f_lastmodifytime=?,f_syntime=?,"
                                + "f_deletetime=?, f_type=?, f_desc=?,f_shape=?,f_issyned=?,f_isdeled=?, f_iscollect=?,"
                                + " f_cloudId=?, f_vipCloudId=?, f_webCloudId=?,f_GalleryName=?,"
                                + "f_isMyCreate=? ,f_lon =?,f_lat =? ,f_fromId=?, "
                                + "f_isDrawShape = ?,f_enableDrawShape = ? ,f_gallery_type=?,"
                                + "f_tbbh=?,f_tbmj=?,f_xzqdm=?,f_xzqmc=?,"
                                + "f_tasktype=?,f_assigntime=?,f_state=?,f_taskname=?,f_tblx=?,f_isapply=?, f_requestid=?, f_mj=?  "
                                + " where f_id = ?",
                        "basic");
                db.execSQL(sql, new Object[]{
                        String.valueOf(gallery.getName()), String.valueOf(gallery.getCreatTime()), String.valueOf(gallery.getLastModifyTime()),
                        String.valueOf(gallery.getSynTime()),
                        String.valueOf(gallery.getDeleteTime()), String.valueOf(gallery.getType()), String.valueOf(gallery.getDesc()), String.valueOf(gallery.getShape()), gallery.isSyn() ? 1 : 0,
                        gallery.isDel() ? 1 : 0, gallery.isCollect() ? 1 : 0,
                        StringUtil.getString(gallery.getCloudId(), ""),
                        StringUtil.getString(gallery.getVipCloudId(), ""),
                        StringUtil.getString(gallery.getWebCloudId(), ""),
                        String.valueOf(gallery.getGalleryName()),
                        gallery.isMyCreate() ? 1 : 0, gallery.getLon(), gallery.getLat(), StringUtil.getString(gallery.getFromId(), ""), gallery.isDrawShape() ? 1 : 0, isEnable,
                        String.valueOf(gallery.getGalleryType()),
                        StringUtil.getString(gallery.getTbbh(), ""),
                        StringUtil.getString(gallery.getTbmj(), ""),
                        StringUtil.getString(gallery.getXzqdm(), ""),
                        StringUtil.getString(gallery.getXzqmc(), ""),
                        StringUtil.getString(gallery.getTaskType(), ""),
                        StringUtil.getString(gallery.getAssigntime(), ""),
                        gallery.getStatu(), StringUtil.getString(gallery.getTaskName(), ""),
                        StringUtil.getString(gallery.getTblx(), ""),
                        gallery.isApply() ? 1 : 0,
                        StringUtil.getString(gallery.getRequestId(), ""),
                        StringUtil.getString(gallery.getMj(), ""),
                        String.valueOf(gallery.getId())});
                Log.i("haha", "synSaveAndUpdateGalleryFromDb: " + sql);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            errTips.append("saveAndUpdateGalleryFromDb error: ");
            errTips.append(e.toString());
            LogUtils2.writeCrashLog(context, "saveAndUpdateGalleryFromDb error: " + e.getMessage());
            return false;
        }

        return true;
    }

    public boolean saveMedia(Media m, StringBuffer failReason) {
        // Cleared first, so after the call it holds only this call's reason, and stays empty on
        // success.
        failReason.setLength(0);
        try {
            // The size is only filled in when it is still zero and a local path is set; integer
            // division by 1024 truncates, so 5000 gives 4.
            if (m.getMediaSize() == 0 && m.getLocalPath() != null && !m.getLocalPath().equals("")) {
                m.setMediaSize(FileUtil.getFileSize(m.getLocalPath()) / 1024);
            }
            // Deleting any row with this f_id before inserting means repeated saves of the same
            // media leave a single row.
            String sql = "delete from media where f_id = ?";
            db.execSQL(sql, new Object[]{String.valueOf(m.getId())});
            // The column list and the value array below must stay in the same order and count (27
            // each), because values bind to placeholders by position.
            sql = String.format("insert into %s(f_id, f_galleryid, f_type, f_time, f_localpath,"
                            + "f_lon, f_lat, f_azimuth, f_pitch, f_shape, f_videorecord,f_serverpath,"
                            + "f_mediatimelength,f_mediasize, f_mark, f_type_type, f_jym,f_sm3,f_roll,f_jdgd,f_35mmfocal,"
                            + "f_zsdm,f_psfyj,f_psry,f_psgd,f_dimwidth,f_dimheight)"
                            + "values (?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,? ,"
                            + "?, ? ,?, ?,?,?,? ,?,?,?,?,?,?,?) ",
                    "media");
            db.execSQL(sql, new Object[]{
                    StringUtil.getString(m.getId(), ""),
                    StringUtil.getString(m.getGalleryOrDailyTaskId(), ""),
                    m.getType(),
                    StringUtil.getString(m.getTime(), ""),
                    StringUtil.getString(m.getLocalPath(), ""),
                    m.getLon(),
                    m.getLat(),
                    StringUtil.getString(m.getAzimuth(), ""),
                    StringUtil.getString(m.getPitch(), ""),
                    StringUtil.getString(m.getShape(), ""),
                    StringUtil.getString(m.getVideorecord(), ""),
                    StringUtil.getString(m.getServerpath(), ""),
                    m.getTimeLength(),
                    m.getMediaSize(),
                    m.isMark() ? 1 : 0,
                    m.getTypeType(),
                    StringUtil.getString(m.getCheckCode(), "null", ""),
                    String.valueOf(m.getHash_sm3()),
                    String.valueOf(m.getRoll()),
                    m.getJdgd(),
                    m.getFocusLength_35mm(),
                    String.valueOf(m.getZsdm()),
                    String.valueOf(m.getPsfyj()),
                    String.valueOf(m.getPsry()),
                    String.valueOf(m.getXdgd()),
                    m.getDimWidth(),
                    m.getDimHeight()
            });
        } catch (Exception e) {
            // Any exception from the size lookup, delete or insert ends here, and the caller gets
            // false.
            failReason.append("synSaveMediaToDb error: ");
            failReason.append(e.toString());
            LogUtils2.writeCrashLog(context, "synSaveMediaToDb error: " + e.getMessage());
            return false;
        }
        return true;
    }

    public TaskBiz getTaskBiz(String id, StringBuffer errInfo) {
        TaskBiz taskBiz = null;
        errInfo.setLength(0);
        String sql = String.format(Locale.getDefault(), "select * from %s where f_id = ?", "task_biz");
        Cursor c = null;
        try {
            // String.valueOf turns a null id into the text "null", which is then matched against
            // f_id.
            c = db.rawQuery(sql, new String[]{String.valueOf(id)});
            while (c.moveToNext()) {
                taskBiz = new TaskBiz();
                //0.id
                taskBiz.setId(StringUtil.getString(c.getString(c.getColumnIndex("f_id")), "null", ""));
                //1.name
                taskBiz.setName(StringUtil.getString(c.getString(c.getColumnIndex("f_name")), "null", ""));
                //2.ori
                taskBiz.setOri(StringUtil.getString(c.getString(c.getColumnIndex("f_ori")), "null", ""));
                //3.备注
                taskBiz.setRemark(StringUtil.getString(c.getString(c.getColumnIndex("f_remark")), "null", ""));
                //4.开始时间
                taskBiz.setStarttime(StringUtil.getString(c.getString(c.getColumnIndex("f_starttime")), "null", ""));
                //5.结束时间
                taskBiz.setEndtime(StringUtil.getString(c.getString(c.getColumnIndex("f_endtime")), "null", ""));
                //6.图片
                taskBiz.setImg(StringUtil.getString(c.getString(c.getColumnIndex("f_img")), "null", ""));
                //7.类型
                taskBiz.setType(c.getInt(c.getColumnIndex("f_type")));
                //8.下载时间
                taskBiz.setLoadtime(StringUtil.getString(c.getString(c.getColumnIndex("f_loadtime")), "null", ""));
                // Only the first matching row is read.
                break;
            }
        } catch (Exception e) {
            // Reset so a partly filled object is never returned; the result is null on error and
            // also when no row matches.
            taskBiz = null;
            e.printStackTrace();
            errInfo.append("getBizById error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getBizByBizId error: " + e.getMessage());
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (c != null) c.close();
        }
        return taskBiz;
    }

    /**
     * 按筛选条件分页查询
     * @param lzgdPrjList 查询结果
     * @param filterBean 筛选及排序条件
     * @param batchList 批次筛选
     * @param key 关键词
     * @param index 分页
     * @param errmsg 错误信息
     * @return 总数，出错时为 -1
     */
    public int getLzgdBeansFromDb(List<TaskLzgdBean> lzgdPrjList, FilterBean filterBean, List<BatchFilterBean> batchList, String key, int index, StringBuffer errmsg){
        // Returns the total of matching rows across all pages, 0 when nothing matches, and -1 on
        // any failure with the reason in errmsg.
        int totalCount = 0;
        Cursor cursor = null;
        Cursor cursorNum = null;
        errmsg.setLength(0);
        if(lzgdPrjList == null){
            errmsg.append("getLzgdBeansFromDb rzgdPrjList cannot be null");
            return -1;
        }
        // The list is cleared here but filled row by row below, so a failure part-way through can
        // leave some rows in it while -1 is returned.
        lzgdPrjList.clear();
        try {
            String querysql = "";
            String queryCountSql = "";
            int lzgdtype = 0;
            // The first filter that names 图斑 or 房屋 fixes the task type and later ones are ignored,
            // so when both are present the list order decides. With no match the type stays 0.
            Iterator<String> filtertypeit = filterBean.getFilters().iterator();
            while(filtertypeit.hasNext()){
                String filter = filtertypeit.next();
                if(filter.contains("图斑")){
                    lzgdtype = 1; //图斑任务
                    break;
                }
                if(filter.contains("房屋")){
                    lzgdtype = 2; //房屋任务
                    break;
                }
            }
            // House tasks start from the zd table. They keep FW projects plus every non-main zd
            // row that needs checking, and for those rows the a columns come back null when no
            // project matches.
            if(lzgdtype == 2){
                querysql = String.format(Locale.getDefault(),
                        "select a.f_id, a.f_bizid, a.f_tbbh, a.f_xzqdm, a.f_xzqmc, a.f_fwzl, a.f_xzqdmsys, a.f_tbmj, a.f_sffz, a.f_status," +
                                " a.f_task_state_tj, a.f_ismycreate, a.f_sjpc, a.f_createtime, a.f_fromid, a.f_yhlevel, a.f_yhxzqdm, a.f_type," +
                                " a.f_mpjg, a.f_result, b.f_id as tb_id, b.f_tbbh as tb_tbbh from %s b left join %s a on b.f_prjid = a.f_id where" +
                                " ( a.f_type = 'FW' or (b.f_ismain = 0 and b.f_needhc = 1) )",
                        "tb_app_task_lzgd_zd", "tb_app_task_lzgd_prj");
                queryCountSql = String.format(Locale.getDefault(), "select count(1) as num from %s b left join %s a on b.f_prjid = a.f_id where ( a.f_type = 'FW' or (b.f_ismain = 0 and b.f_needhc = 1) )",
                        "tb_app_task_lzgd_zd", "tb_app_task_lzgd_prj");
            }else {
                // The condition on b.f_ismain makes the left join act as an inner one. Projects
                // without a main zd row are dropped, and a project appears once per main row.
                querysql = String.format(Locale.getDefault(),
                        "select a.f_id, a.f_bizid, a.f_tbbh, a.f_xzqdm, a.f_xzqmc, a.f_fwzl, a.f_xzqdmsys, a.f_tbmj, a.f_sffz, a.f_status," +
                                " a.f_task_state_tj, a.f_ismycreate, a.f_sjpc, a.f_createtime, a.f_fromid, a.f_yhlevel, a.f_yhxzqdm, a.f_type, " +
                                "a.f_mpjg, a.f_result, b.f_id as tb_id, b.f_tbbh as tb_tbbh from %s a left join %s b on a.f_id = b.f_prjid where b.f_ismain = 1 ", "tb_app_task_lzgd_prj", "tb_app_task_lzgd_zd");
                queryCountSql =  String.format(Locale.getDefault(), "select count(1) as num  from %s a left join %s b on a.f_id = b.f_prjid where b.f_ismain = 1 ", "tb_app_task_lzgd_prj", "tb_app_task_lzgd_zd");
                if(lzgdtype == 1){
                    // <> also excludes rows whose f_type is null, not only FW.
                    querysql += " and a.f_type <> 'FW'";
                    queryCountSql += " and a.f_type <> 'FW'";
                }
            }

            // args is shared by both statements, and sb is appended to both. Values must therefore
            // be added here in the same order as their placeholders: keyword first, then batches.
            List<String> args = new ArrayList<>();
            if(!TextUtils.isEmpty(key)){
                // 关键词作为参数绑定，两条语句的占位符一致
                args.add("%" + key + "%");
                if(lzgdtype == 2) {
                    querysql += " and b.f_tbbh like ? ";
                    queryCountSql += " and b.f_tbbh like ? ";
                }else{
                    querysql += " and a.f_tbbh like ? ";
                    queryCountSql += " and a.f_tbbh like ? ";
                }
            }

            StringBuffer sb = new StringBuffer();
            if(batchList != null && batchList.size() > 0){
                List<BatchFilterBean> selectedList = new ArrayList<>();
                Iterator<BatchFilterBean> batchIt = batchList.iterator();
                while(batchIt.hasNext()){
                    BatchFilterBean batchFilterBean = batchIt.next();
                    if(batchFilterBean.isSelect()){
                        selectedList.add(batchFilterBean);
                    }
                }
                if(selectedList.size() > 0){
                    if(selectedList.size() == 1){
                        // "其他" selects projects with no batch, so it binds no argument.
                        if(selectedList.get(0).getBatch().equals("其他")){
                            sb.append(" and (a.f_sjpc = '' or a.f_sjpc is null) ");
                        }else{
                            sb.append(" and a.f_sjpc = ? ");
                            args.add(selectedList.get(0).getBatch());
                        }
                    }else{
                        // Every term ends with " or", and the three deleteCharAt calls strip the
                        // last one before the group is closed. For example, " a.f_sjpc = ?  or"
                        // becomes " a.f_sjpc = ? ".
                        sb.append(" and ( ");
                        Iterator<BatchFilterBean> selComIt = selectedList.iterator();
                        while(selComIt.hasNext()){
                            BatchFilterBean tmpFilterBean = selComIt.next();
                            if(tmpFilterBean.getBatch().equals("其他")){
                                sb.append(" a.f_sjpc = '' or a.f_sjpc is null or");
                            }else {
                                sb.append(" a.f_sjpc = ? ");
                                args.add(tmpFilterBean.getBatch());
                                sb.append(" or");
                            }
                        }
                        sb.deleteCharAt(sb.length() - 1).deleteCharAt(sb.length() - 1).deleteCharAt(sb.length() - 1);
                        sb.append(" ) ");
                    }
                }
            }


            if(filterBean.getFilters() != null){
                if(filterBean.getFilters().size() > 0){
                    if(filterBean.getFilters().contains("我的")){
                        // "我的" keeps tasks created here, or tasks whose status is no longer 0.
                        sb.append(" and ( a.f_ismycreate = 1 or a.f_status <> ");
                        sb.append(0);
                        sb.append(" ) ");
                    }

                    Iterator<String> filterIt = filterBean.getFilters().iterator();
                    boolean bexistdcfilter = false;
                    boolean bexistMyFilter = false;
                    boolean bexistTjFilter = false;
                    while(filterIt.hasNext()){
                        String filter = filterIt.next();
                        if(filter.contains("下发") || filter.contains("新增")){
                            bexistMyFilter = true;
                        }
                        int pstate = Gallery.getDcStateCode(filter);
                        if(pstate != -1){
                            bexistdcfilter = true;
                        }
                        int tjStateCode = Gallery.getTjStateCode(filter);
                        if(tjStateCode != -1){
                            bexistTjFilter = true;
                        }
                        if(filter.contains("图斑")){
                        }
                        if(filter.contains("房屋")){
                        }
                    }

                    // Each group opens only when the scan above found a matching filter, so there
                    // is at least one " or" to trim. Without that guard the trim would eat into
                    // the opening " ( ".
                    if(bexistdcfilter){
                        sb.append(" and ( ");
                        Iterator<String> tmpIt = filterBean.getFilters().iterator();
                        while(tmpIt.hasNext()){
                            String filter = tmpIt.next();
                            int pstate = Gallery.getDcStateCode(filter);
                            if(pstate != -1){
                                // State codes are ints from Gallery. They are inlined instead of
                                // bound and add nothing to args.
                                sb.append(" a.f_status = ");
                                sb.append(pstate);
                                sb.append(" or");
                            }
                        }
                        sb.deleteCharAt(sb.length()-1).deleteCharAt(sb.length()-1).deleteCharAt(sb.length()-1);
                        sb.append(")");
                    }

                    if(bexistTjFilter){
                        sb.append(" and ( ");
                        Iterator<String> tmpIt = filterBean.getFilters().iterator();
                        while(tmpIt.hasNext()){
                            String filter = tmpIt.next();
                            int tjCode = Gallery.getTjStateCode(filter);
                            if(tjCode != -1){
                                sb.append(" a.f_task_state_tj = ");
                                sb.append(tjCode);
                                sb.append(" or");
                            }
                        }
                        sb.deleteCharAt(sb.length() - 1).deleteCharAt(sb.length() - 1).deleteCharAt(sb.length() - 1);
                        sb.append(")");
                    }

                    if(bexistMyFilter){
                        sb.append(" and ( ");
                        Iterator<String> tmpIt = filterBean.getFilters().iterator();
                        while(tmpIt.hasNext()){
                            String filter = tmpIt.next();
                            if(filter.contains("下发")){
                                sb.append(" a.f_ismycreate <> 1");
                                sb.append(" or");
                            }
                            if(filter.contains("新增")){
                                sb.append(" a.f_ismycreate = 1");
                                sb.append(" or");
                            }
                        }
                        sb.deleteCharAt(sb.length() - 1).deleteCharAt(sb.length() - 1).deleteCharAt(sb.length() - 1);
                        sb.append(")");
                    }
                }
            }

            // Any non-null sort field sorts by creation time; only the direction comes from the
            // filter. If the direction is neither ASC nor DESC, no order by is added.
            if(filterBean.getSortField() != null) {
                if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                    sb.append(" order by a.f_createtime ");
                } else if (filterBean.getSort() == FilterBean.SortInfo.DESC) {
                    sb.append(" order by a.f_createtime desc ");
                }
            }

            // The count query takes the filters before the paging clause, so it counts every
            // match, not one page.
            queryCountSql += sb.toString();

            // Pages hold 20 rows, so index 2 gives Limit 20 Offset 40. A negative index returns
            // every row.
            if(index >= 0) {
                int LIMIT = 20;
                sb.append("  Limit " + String.valueOf(LIMIT) + " Offset " + String.valueOf(index * LIMIT));
            }

            querysql += sb.toString();

            // Both statements get the same array because their placeholders match. null is passed
            // when nothing is bound.
            String[] selectionArgs = args.isEmpty() ? null : args.toArray(new String[0]);
            cursor = db.rawQuery(querysql, selectionArgs);
            cursorNum = db.rawQuery(queryCountSql, selectionArgs);
            while(cursor.moveToNext()){
                TaskLzgdPrj prj = new TaskLzgdPrj();
                // getColumnIndex drops everything up to the last dot, so "a.f_id" resolves to the
                // f_id result column.
                prj.setId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("a.f_id")), "null", ""));
                prj.setBizId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("a.f_bizid")), "null", ""));
                prj.setTbbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("a.f_tbbh")),"null", ""));
                prj.setXzqdm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("a.f_xzqdm")),"null", ""));
                prj.setXzqmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("a.f_xzqmc")),"null", ""));
                prj.setFwzl(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("a.f_fwzl")),"null", ""));
                prj.setXzqdmsys(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("a.f_xzqdmsys")),"null", ""));
                prj.setArea(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("a.f_tbmj")),"null", ""));
                prj.setSffz(cursor.getInt(cursor.getColumnIndex("a.f_sffz")));
                prj.setSjpc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("a.f_sjpc")), "null", ""));
                prj.setState(cursor.getInt(cursor.getColumnIndex("a.f_status")));
                int ismycreate = cursor.getInt(cursor.getColumnIndex("a.f_ismycreate"));
                prj.setIsmycreate(ismycreate==1);
                prj.setTjState(cursor.getInt(cursor.getColumnIndex("a.f_task_state_tj")));
                prj.setCreateTime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("a.f_createtime")),"null", ""));
                prj.setFromId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("a.f_fromid")),"null", ""));
                prj.setYhlevel(cursor.getInt(cursor.getColumnIndex("a.f_yhlevel")));
                prj.setYhxzqdm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("a.f_yhxzqdm")),"null", ""));
                // When the lookup returns -1, the bean keeps its default instead of reading a
                // column that is absent.
                if(cursor.getColumnIndex("a.f_type") != -1) {
                    prj.setType(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("a.f_type")), "null", ""));
                }
                if(cursor.getColumnIndex("a.f_mpjg") != -1){
                    prj.setMpjg(cursor.getInt(cursor.getColumnIndex("a.f_mpjg")));
                }
                if(cursor.getColumnIndex("a.f_result") != -1){
                    prj.setResult(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("a.f_result")), "null", ""));
                }
                TaskLzgdTb tb = new TaskLzgdTb();
                // The zd columns are aliased because their plain names, f_id and f_tbbh, would
                // collide with the project's columns.
                tb.setId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("tb_id")), "null",""));
                tb.setTbbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("tb_tbbh")), "null",""));

                TaskLzgdBean lzgdBean = new TaskLzgdBean();
                lzgdBean.setPrj(prj);
                lzgdBean.setTb(tb);
                // Type is 0 (no type filter), 1 (图斑) or 2 (房屋), as chosen above.
                lzgdBean.setType(lzgdtype);

                lzgdPrjList.add(lzgdBean);
            }
            // If the count query returns no row, the total stays 0.
            if(cursorNum.moveToNext()){
                int count = cursorNum.getInt(cursorNum.getColumnIndex("num"));
                totalCount = count;
            }

            cursor.close();
            cursorNum.close();
            // The cursors are nulled after closing so the finally block does not close them again.
            // On an exception, the finally block closes whichever cursors were opened.
            cursor = null;
            cursorNum = null;

        }catch(Exception e){
            e.printStackTrace();
            errmsg.append("getLzgdBeansFromDb error: ");
            errmsg.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "getLzgdBeansFromDb error: " + e.getMessage());
            totalCount = -1;
        }finally {
            if(cursor != null){
                cursor.close();
            }
            if(cursorNum != null){
                cursorNum.close();
            }
        }
        return totalCount;
    }

    //获取待上传的图斑，根据prjid和需要的图斑类型
    // 未/已  --   1/3   2
    public boolean getUploadGalleries(String prjId, int uploadType,
                                      List<Gallery> galleryList, StringBuffer msg)
    {
        // Cleared first so the caller reads only this call's message, even on success.
        msg.setLength(0);
        if (galleryList == null)
        {
            msg.append("getUploadYbrwGalleryListFromDb galleryList cannot be null");
            return false;
        }
        // The list is emptied, not appended to, so a failed call leaves it empty or holding only
        // the rows read before the error.
        galleryList.clear();

        String sql = "";
        String[] sqlArgs = null;
        Cursor cursor = null;
        try
        {
            List<Integer> recStateList = new ArrayList<>();
            if (uploadType == TaskUploadActivity.WEI_UPLOAD)
            {
                recStateList.add(1);
                recStateList.add(3);
            }
            else
            {
                recStateList.add(2);
            }

            // Builds e.g. " f_task_state = 1 or  f_task_state = 3"; with a single state there is
            // no " or ".
            StringBuilder taskStateCondition = new StringBuilder();
            for (int recState: recStateList)
            {
                if (taskStateCondition.length() > 0)
                {
                    taskStateCondition.append(" or ");
                }
                taskStateCondition.append(" f_task_state = ");
                taskStateCondition.append(recState);
            }

            // With no prjId the condition is the whole WHERE clause, so it needs no parentheses
            // and sqlArgs stays null.
            if (TextUtils.isEmpty(prjId))
            {
                sql = String.format(Locale.getDefault(), "select * from %s where %s order by f_lastmodifytime desc",
                        "tb_app_task", taskStateCondition.toString());
            }
            else
            {
                // The parentheses keep "and f_prjid = ?" applying to every state; without them,
                // state-1 rows from any project would match. prjId is bound as a parameter, not
                // formatted in.
                sql = String.format(Locale.getDefault(), "select * from %s where (%s) and f_prjid = ?  order by f_lastmodifytime desc",
                        "tb_app_task", taskStateCondition.toString());
                sqlArgs = new String[]{prjId};
            }
            cursor = db.rawQuery(sql, sqlArgs);
            // Rows come newest first by f_lastmodifytime. No rows gives an empty list and true.
            while (cursor.moveToNext())
            {
                Gallery gallery = new Gallery();
                gallery.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                gallery.setTbbh(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_tbbh")), "null", ""));
                gallery.setXzqdm(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xzqdm")), "null", ""));
                gallery.setXzqmc(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xzqmc")), "null", ""));
                gallery.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                gallery.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                gallery.setLastModifyTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_lastmodifytime")), "null", ""));
                gallery.setType(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_type")), "null", ""));
                gallery.setDesc(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_desc")), "null", ""));
                gallery.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                gallery.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                gallery.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                gallery.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                gallery.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                gallery.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                gallery.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                gallery.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                gallery.setBizid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                gallery.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                gallery.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));

                galleryList.add(gallery);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            msg.append("getUploadYbrwGalleryListFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getUploadYbrwGalleryListFromDb error: " + e.getMessage());
            return false;
        }
        finally
        {
            // Runs on every exit, including the early return in catch, so the cursor is never left
            // open.
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * Imports two tables from an external task database at dbPath. Returns false on an empty path,
     * a page result of -1, or any exception.
     */
    public boolean importJflzTask(String dbPath, StringBuffer msg)
    {
        msg.setLength(0);

        if (TextUtils.isEmpty(dbPath))
        {
            msg.append("任务db路径为空！");
            return false;
        }

        SQLiteDatabase sourceDb = null;

        try
        {
            // No CREATE_IF_NECESSARY flag, so a missing file throws and is reported through the
            // catch. NO_LOCALIZED_COLLATORS opens it without setting up the LOCALIZED collator.
            sourceDb = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);

            //1、导入项目数据
            if (DbUtil.sqlTableIsExist(sourceDb, "tb_app_task_lzgd_prj", msg))
            {
                TaskJflzPrj taskJflzPrj = new TaskJflzPrj();
                int result = 0;
                int items = 0;
                // Paged read, 500 rows per call, with items going up by one per pass (0, 1, 2 …).
                // A return of exactly 500 is taken as a full page and asks for the next one.
                // Anything else ends the loop, e.g. 1234 rows gives 500, 500, 234.
                do
                {
                    result = importLzgdProjects(sourceDb, items, 500, taskJflzPrj, msg);

                    items++;
                } while (result == 500);

                // Only -1 aborts. Any other short count ends normally, and a failure here means
                // the task table below is never read.
                if (result == -1)
                {
                    return false;
                }
            }

            //2、导入任务数据
            if (DbUtil.sqlTableIsExist(sourceDb, "tb_app_task_lzgd_zd", msg))
            {
                TaskJflzFw taskJflzFw = new TaskJflzFw();
                int result = 0;
                int items = 0;
                // Same paging rule as the project import: continue while a call returns exactly
                // 500.
                do
                {
                    result = loadTaskPage(sourceDb, items, 500, taskJflzFw, msg);
                    items++;
                } while (result == 500);

                if (result == -1)
                {
                    return false;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            msg.append("importJflzTask error: ");
            msg.append(e.getMessage());
            LogUtils2.writeCrashLog(context, msg.toString());
            return false;
        }
        finally
        {
            // Closes the source database on every path, including the early false returns inside
            // the try.
            if (sourceDb != null)
            {
                sourceDb.close();
            }
        }

        return true;
    }

    /**
     * Looks up one record by oid in the table chosen by bizid. If bizid, mainflag or oid is empty,
     * or bizid is not "1" to "6", nothing is read and true is returned. mainflag is only checked
     * for emptiness.
     */
    public boolean getBizGallery(String bizid, String mainflag, String oid, Gallery gallery, StringBuffer msg)
    {
        msg.setLength(0);
        if (gallery == null)
        {
            msg.append("getBizGalleryFromDb galleryList cannot be null");
            return false;
        }

        if (!TextUtils.isEmpty(bizid) && !TextUtils.isEmpty(mainflag) && !TextUtils.isEmpty(oid))
        {
            // Only this branch writes into the caller's gallery.
            if ("1".equals(bizid))
            {
                if (!loadGallery(oid, gallery, msg))
                {
                    return false;
                }
            }
            else if ("3".equals(bizid))
            {
                TaskXcJgTb taskXcJgTb = new TaskXcJgTb();
                // Each remaining branch returns false when its loader fails for oid.
                if (!loadRcxcTb(oid, taskXcJgTb, msg))
                {
                    return false;
                }
            }
            else if ("2".equals(bizid))
            {
                TaskWjbsTb taskWjbsTb = new TaskWjbsTb();
                if (!getWjbsTbById(oid, taskWjbsTb, msg))
                {
                    return false;
                }
            }
            else if ("4".equals(bizid))
            {
                TaskXcJgTb taskXfjbTb = new TaskXcJgTb();
                if (!loadXmjgTbById(oid, taskXfjbTb, msg))
                {
                    return false;
                }
            }
            else if ("5".equals(bizid))
            {
                TaskXfjbTb taskXfjbTb = new TaskXfjbTb();
                if (!loadXfjbTbById(oid, taskXfjbTb, msg))
                {
                    return false;
                }
            }
            else if ("6".equals(bizid))
            {
                TaskDczfTb taskDczfTb = new TaskDczfTb();
                if (!loadDczfTbById(oid, taskDczfTb, msg))
                {
                    return false;
                }
            }
        }

        return true;

    }

    /**
     * Fills taskLzgdPrj from the row with f_id = prjid and fixed f_bizid "-7". With no match the
     * object is left unchanged and true is returned. With several matches the last row's values
     * remain.
     */
    public boolean getLzgdPrj(String prjid, TaskLzgdPrj taskLzgdPrj, StringBuffer msg)
    {
        msg.setLength(0);

        Cursor cursor = null;
        try
        {
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where f_bizid = '%s' and f_id = ?",
                    "tb_app_task_lzgd_prj", "-7");
            cursor = db.rawQuery(sql, new String[]{String.valueOf(prjid)});
            while (cursor.moveToNext()) {
                taskLzgdPrj.setId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                taskLzgdPrj.setBizId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                taskLzgdPrj.setTbbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbbh")), "null", ""));
                taskLzgdPrj.setXzqdm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqdm")), "null", ""));
                taskLzgdPrj.setXzqmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqmc")), "null", ""));
                taskLzgdPrj.setFwzl(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwzl")), "null", ""));
                taskLzgdPrj.setXzqdmsys(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqdmsys")), "null", ""));
                taskLzgdPrj.setArea(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbmj")), "null", ""));
                taskLzgdPrj.setSffz(cursor.getInt(cursor.getColumnIndex("f_sffz")));
                taskLzgdPrj.setSjpc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sjpc")), "null", ""));
                taskLzgdPrj.setState(cursor.getInt(cursor.getColumnIndex("f_status")));
                taskLzgdPrj.setIsmycreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
                taskLzgdPrj.setTjState(cursor.getInt(cursor.getColumnIndex("f_task_state_tj")));
                taskLzgdPrj.setCreateTime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                taskLzgdPrj.setFromId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_fromid")), "null", ""));

                taskLzgdPrj.setYhlevel(cursor.getInt(cursor.getColumnIndex("f_yhlevel")));
                taskLzgdPrj.setYhxzqdm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_yhxzqdm")), "null", ""));
                // getColumnIndex returns -1 for a column the table lacks. These three fields are
                // read only when present, so tables without them still load.
                if (cursor.getColumnIndex("f_type") != -1)
                {
                    taskLzgdPrj.setType(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_type")), "null", ""));
                }
                if (cursor.getColumnIndex("f_mpjg") != -1)
                {
                    taskLzgdPrj.setMpjg(cursor.getInt(cursor.getColumnIndex("f_mpjg")));
                }
                if (cursor.getColumnIndex("f_result") != -1)
                {
                    taskLzgdPrj.setResult(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_result")), "null", ""));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            msg.append("getLzgdPrjByPrjid error: ");
            msg.append(e.getMessage());
            // The logged text differs from the one put in msg.
            LogUtils2.writeCrashLog(context, "getXfjbPrjByPrjid error: " + e.getMessage());
            return false;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return true;
    }

    //获取待上传的项目
    public boolean getUploadPrjs(int uploadType, List<TaskPrj> prjList, StringBuffer msg)
    {
        msg.setLength(0);

        if (prjList == null)
        {
            msg.append("getUploadYbrwPrjListFromDb prjList cannot be null");
            return false;
        }
        // Cleared so the result replaces earlier contents; a failure leaves only the rows read
        // before the error.
        prjList.clear();

        String sql = "";
        Cursor cursor = null;
        try
        {
            List<Integer> recStateList = new ArrayList<>();
            if (uploadType == TaskUploadActivity.WEI_UPLOAD)
            {
                recStateList.add(1);
                recStateList.add(3);
            }
            else
            {
                recStateList.add(2);
            }

            StringBuilder taskStateCondition = new StringBuilder();
            for (int recState: recStateList)
            {
                if (taskStateCondition.length() > 0)
                {
                    taskStateCondition.append(" or ");
                }
                taskStateCondition.append(" f_task_state = ");
                taskStateCondition.append(recState);
            }

            // The IN subquery lists each project once, however many of its tasks match. The
            // condition is built only from integer states, so no arguments are bound.
            sql = String.format(Locale.getDefault(),"select * from %s where f_id in (select f_prjid from %s where (%s))",
                    "tb_app_task_prj", "tb_app_task", taskStateCondition.toString());
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext())
            {
                TaskPrj taskPrj = new TaskPrj();
                taskPrj.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                taskPrj.setBizId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                taskPrj.setPrjName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_name")), "null", ""));
                taskPrj.setPrjNum(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_num")), "null", ""));
                taskPrj.setArea(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                taskPrj.setCreateTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                taskPrj.setAssignTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                taskPrj.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));

                prjList.add(taskPrj);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            msg.append("getUploadYbrwPrjListFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getUploadYbrwPrjListFromDb error: " + e.getMessage());
            return false;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return true;
    }



    /**
     * A failed lookup returns 0, the same value as no matches; only msg tells them apart. The list
     * is built in full just to count it.
     */
    public int countBizGalleries(TaskBiz taskBiz, int pattern,
                                  StringBuffer msg)
    {
        msg.setLength(0);

        List<Gallery> galleryList = new ArrayList<>();
        if (!getBizGallerysFromDb(taskBiz, pattern, galleryList, msg))
        {
            return 0;
        }

        return galleryList.size();
    }

    /**
     * Counts projects with f_bizid "-7". Returns -1 on error.
     */
    public int countLzgdPrjs(StringBuffer msg)
    {
        msg.setLength(0);
        Cursor cursor = null;
        try
        {
            String sql = String.format(Locale.getDefault(),
                    "select count(*) as result  from %s where f_bizid = '%s'", "tb_app_task_lzgd_prj", "-7");
            cursor = db.rawQuery(sql, null);
            // count(*) always yields one row, so this returns on the first pass. The -1 after the
            // loop is reached only if no row comes back.
            while (cursor.moveToNext())
            {
                return cursor.getInt(0);
            }
        }
        catch (Exception e)
        {
            msg.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "getLzgdPrjSize error: " + e.getMessage());
            return -1;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Fills taskWjbsPrj from the row with f_id = prjid and fixed f_bizid "2". With no match the
     * object is left unchanged and true is returned. With several matches the last row wins.
     */
    public boolean getWjbsPrj(String prjid, TaskWjbsPrj taskWjbsPrj, StringBuffer msg)
    {
        msg.setLength(0);

        Cursor cursor = null;
        try
        {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and f_id = ?", "tb_task_wjbs_prj",
                    "2");
            cursor = db.rawQuery(sql, new String[]{String.valueOf(prjid)});
            while (cursor.moveToNext()) {
                taskWjbsPrj.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                taskWjbsPrj.setBizId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                taskWjbsPrj.setPrjName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_name")), "null", ""));
                taskWjbsPrj.setPrjNum(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_num")), "null", ""));
                taskWjbsPrj.setZl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zl")), "null", ""));
                taskWjbsPrj.setArea(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                taskWjbsPrj.setStqlx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_stqlx")), "null", ""));
                taskWjbsPrj.setCreateTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                taskWjbsPrj.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));
                // The f_comprjid column goes into the XfjbPrjId field.
                taskWjbsPrj.setXfjbPrjId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_comprjid")), "null", ""));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            msg.append("getWjbsPrjByPrjid error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getWjbsPrjByPrjid error: " + e.getMessage());
            return false;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return true;
    }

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
                        prj.setXzqmc(RegionDb.getInstance(context).getRegionNameOrEmpty(prj.getXzqdm(),new StringBuffer()));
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


    /**
     * Fills galleryList with the galleries of one business type and returns false only on failure,
     * with the reason in tipInfo. The list is cleared first. A null task, an empty id or an id
     * other than "1" to "6" returns true with an empty list.
     */
    public boolean getBizGallerysFromDb(TaskBiz task, int taskState, List<Gallery> galleryList, StringBuffer tipInfo) {
        tipInfo.setLength(0);

        //放回结果为空
        if (galleryList == null) {
            tipInfo.append("getBizGallerysFromDb galleryList cannot be null");
            return false;
        }
        else {
            galleryList.clear();
        }

        //业务类型为空
        if (task == null || TextUtils.isEmpty(task.getId())) {
            // A missing business type is not an error and leaves the list empty.
            return true;
        }

        int result = 0;

        if (task.getId().equals("1")) {

            TaskState ts = new TaskState();
            ts.setState(taskState);

            // Only this branch reports failure as -1. The other branches return false from their
            // loaders.
            result = queryGalleriesFromDb(null, null, ts, null, -1, galleryList, tipInfo);

            if (result == -1) {
                return false;
            }

        }
        else if (task.getId().equals("3")) {
            List<TaskXcJgTb> taskXcJgTbs = new ArrayList<>();

            boolean res = loadRcxcTbs(null, taskState, taskXcJgTbs, tipInfo);

            if (!res) {
                return false;
            }

            // Results are collected in a separate list and appended only after a successful load,
            // so a failed load leaves galleryList empty.
            List<Gallery> grallerys = new ArrayList<>();

            //转换成Galleries
            TransUtil.XcJgTbsToGrallerys(taskXcJgTbs, grallerys);

            galleryList.addAll(grallerys);

        }
        else if (task.getId().equals("2")) {
            List<TaskWjbsTb> taskWjbsTbs = new ArrayList<>();

            boolean res = queryWjbsTbs(null, taskState, taskWjbsTbs, tipInfo);

            if (!res) {
                return false;
            }

            List<Gallery> grallerys = new ArrayList<>();

            //转换成Galleries
            TransUtil.WjbsTbsToGrallerys(taskWjbsTbs, grallerys);

            galleryList.addAll(grallerys);

        }
        else if (task.getId().equals("4")) {
            List<TaskXcJgTb> taskXcJgTbs = new ArrayList<>();

            // Business "4" uses the same row type and converter as "3". Only the loader differs.
            boolean res = loadXmjgTbs(null, taskState, taskXcJgTbs, tipInfo);

            if (!res) {
                return false;
            }

            List<Gallery> grallerys = new ArrayList<>();

            //转换成Galleries
            TransUtil.XcJgTbsToGrallerys(taskXcJgTbs, grallerys);

            galleryList.addAll(grallerys);

        }
        else if (task.getId().equals("5")) {
            List<TaskXfjbTb> taskXfjbTbs = new ArrayList<>();

            boolean res = loadXfjbTbs(null, taskState, taskXfjbTbs, tipInfo);

            if (!res) {
                return false;
            }

            List<Gallery> grallerys = new ArrayList<>();

            //转换成Galleries
            TransUtil.XfjbTbsToGallerys(taskXfjbTbs, grallerys);

            galleryList.addAll(grallerys);
        }
        else if (task.getId().equals("6")) {
            List<TaskDczfTb> taskDczfTbs = new ArrayList<>();

            boolean res = queryDczfTbs(null, taskState, taskDczfTbs, tipInfo);

            if (!res) {
                return false;
            }

            List<Gallery> grallerys = new ArrayList<>();

            //转换成Galleries
            TransUtil.DczfTbsToGallerys(taskDczfTbs, grallerys);

            galleryList.addAll(grallerys);
        }

        return true;
    }

    //获取地图图斑列表信息
    public int getLzgdPrjs(List<TaskLzgdPrj> rzgdPrjList, FilterBean filterBean, List<BatchFilterBean> listData,
                           String tbbh, int page, StringBuffer tipInfo) {

        tipInfo.setLength(0);

        //放回结果为空
        if (rzgdPrjList == null) {
            tipInfo.append("getLzgdPrjsFromDb rzgdPrjList cannot be null");
            return -1;
        }
        else {
            rzgdPrjList.clear();
        }

        //查询到的行数
        int rawsOfQuery = 0;

        Cursor cursor = null;

        Cursor countCursor = null;

        try {

            // Table name and business id are formatted into the SQL text, because SQLite can bind
            // only values, not identifiers.
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where f_bizid = '%s' ", "tb_app_task_lzgd_prj", "-7");

            String countSql = String.format(Locale.getDefault(),
                    "select count(*) as num from %s where f_bizid = '%s' ", "tb_app_task_lzgd_prj", "-7");

            //两条语句共用的绑定参数
            List<String> queryArgs = new ArrayList<>();

            // An empty tbbh adds no condition. Otherwise it is a substring match, e.g. "12"
            // becomes "%12%".
            if(!TextUtils.isEmpty(tbbh)){
                sql = sql + " and f_tbbh like ? ";

                countSql = countSql + " and f_tbbh like ? ";

                queryArgs.add("%" + tbbh + "%");
            }

            StringBuffer stringBuffer = new StringBuffer();

            // Only selected batches count. A null or empty list, or nothing selected, adds no
            // batch condition.
            if(listData != null && listData.size()>0){

                List<BatchFilterBean> listSelectData = new ArrayList<>();

                //判断选择了哪些批次
                for(BatchFilterBean bfb : listData){

                    if(bfb.isSelect()){
                        listSelectData.add(bfb);
                    }

                }

                if(listSelectData.size()>0){
                    if(listSelectData.size() == 1){

                        // "其他" stands for rows with an empty or null batch. It is matched as
                        // literal SQL, so no value is added to queryArgs.
                        if(listSelectData.get(0).getBatch().equals("其他")){
                            stringBuffer.append(" and (f_sjpc = '' or f_sjpc is null) ");
                        }
                        else{
                            stringBuffer.append(" and f_sjpc = ? ");

                            queryArgs.add(listSelectData.get(0).getBatch());
                        }

                    }else {
                        // Several batches are wrapped in one parenthesised OR group so they do not
                        // escape the preceding AND conditions.
                        stringBuffer.append(" and ( ");

                        for(BatchFilterBean lfb : listSelectData){

                            if(lfb.getBatch().equals("其他")){
                                stringBuffer.append(" f_sjpc = '' or f_sjpc is null or");
                            }
                            else{
                                stringBuffer.append(" f_sjpc = ? ");

                                queryArgs.add(lfb.getBatch());

                                stringBuffer.append(" or");
                            }
                        }

                        //删除or,最后一个
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);

                        // The three deletions above strip the trailing " or" (space, o, r) that
                        // every branch ends with. For example, " f_sjpc = ?  or f_sjpc = ?  or"
                        // becomes " f_sjpc = ?  or f_sjpc = ? ".
                        stringBuffer.append(" ) ");
                    }

                }

            }

            //条件不为空
            if (filterBean != null) {

                //筛选条件不为空,组合查询sql
                if (filterBean.getFilters() != null && filterBean.getFilters().size() > 0) {

                    //是否包含我的
                    if (filterBean.getFilters().contains("我的")) {
                        // "我的" keeps rows created by this user or any row whose status is not 0.
                        stringBuffer.append(" and ( f_ismycreate = 1 or f_status <> ");

                        stringBuffer.append(0);

                        stringBuffer.append(" ) ");
                    }

                    //是否包含下发 新增
                    boolean exsitXf = false;

                    //是否包含调查状态
                    boolean existDc = false;

                    //是否包含f_task_state_tj状态
                    boolean existTj = false;

                    //是否包含图班房屋
                    boolean existType = false;

                    // The first pass only detects which filter groups are present, so that each
                    // group is opened once. Groups are ANDed together, and terms inside a group
                    // are ORed.
                    for (String fit : filterBean.getFilters()) {
                        if (fit.contains("下发") || fit.contains("新增")) {
                            exsitXf = true;
                        }

                        // -1 means the label is not a survey status.
                        if (Gallery.getDcStateCode(fit) != -1) {
                            existDc = true;
                        }

                        if(Gallery.getTjStateCode(fit) != -1){
                            existTj = true;
                        }

                        if (fit.contains("图斑") || fit.contains("房屋")) {
                            existType = true;
                        }
                    }

                    //包含状态筛选
                    if (existDc) {

                        stringBuffer.append(" and ( ");

                        for (String fit : filterBean.getFilters()) {
                            int fitCode = Gallery.getDcStateCode(fit);

                            if (fitCode != -1) {
                                stringBuffer.append(" f_status = ");

                                stringBuffer.append(fitCode);

                                stringBuffer.append(" or");
                            }
                        }

                        //删除or,最后一个
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);

                        stringBuffer.append(")");

                    }

                    //包含状态筛选
                    if (existTj) {

                        stringBuffer.append(" and ( ");

                        for (String fit : filterBean.getFilters()) {
                            int fitCode = Gallery.getTjStateCode(fit);

                            if (fitCode != -1) {
                                stringBuffer.append(" f_task_state_tj = ");

                                stringBuffer.append(fitCode);

                                stringBuffer.append(" or");
                            }
                        }

                        //删除or,最后一个
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);

                        stringBuffer.append(")");
                    }

                    //包含下发 新增筛选
                    if (exsitXf) {
                        stringBuffer.append(" and ( ");

                        for (String fit : filterBean.getFilters()) {
                            // One label may contain both words and then adds both terms.
                            if (fit.contains("下发")) {

                                stringBuffer.append(" f_ismycreate <> 1");

                                stringBuffer.append(" or");

                            }

                            if (fit.contains("新增")) {
                                stringBuffer.append(" f_ismycreate = 1");

                                stringBuffer.append(" or");
                            }
                        }

                        //删除or,最后一个
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);

                        stringBuffer.append(")");

                    }

                    //包含图斑 房屋筛选
                    if (existType) {
                        stringBuffer.append(" and ( ");

                        for (String fit : filterBean.getFilters()) {
                            if (fit.contains("图斑")) {

                                stringBuffer.append(" f_type = 'TB'");

                                stringBuffer.append(" or");

                            }

                            if (fit.contains("房屋")) {

                                stringBuffer.append(" f_type = 'FW'");

                                stringBuffer.append(" or");

                            }
                        }

                        //删除or,最后一个
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);

                        stringBuffer.append(")");
                    }

                }

                //添加排序信息
                if (filterBean.getSortField() != null) {
                    //时间排序
                    if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                        stringBuffer.append(" order by " + "f_createtime ");
                    } else if (filterBean.getSort() == FilterBean.SortInfo.DESC) {
                        stringBuffer.append(" order by " + "f_createtime desc ");
                    }
                }

            }

            // The count statement takes the conditions before LIMIT is appended, so it counts
            // every match. ORDER BY, if present, is carried over too.
            String realCountSql = countSql;
            realCountSql += stringBuffer.toString();

            //是否分页查询
            if (page >= 0) {

                // The page size is 20. Page 0 gives offset 0, and page 2 gives offset 40. A
                // negative page returns all rows.
                stringBuffer.append("  " + "Limit " + String.valueOf(20) + " Offset " + String.valueOf(page * 20));

            }

            sql += stringBuffer.toString();

            String[] args = queryArgs.toArray(new String[0]);

            cursor = db.rawQuery(sql, args);

            // Reusing args is valid only because both statements carry the same placeholders in
            // the same order.
            countCursor = db.rawQuery(realCountSql, args);

            while (cursor.moveToNext()) {

                TaskLzgdPrj lzgdPrj = new TaskLzgdPrj();

                lzgdPrj.setId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));

                lzgdPrj.setBizId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));

                lzgdPrj.setTbbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbbh")), "null", ""));

                lzgdPrj.setXzqdm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqdm")), "null", ""));

                lzgdPrj.setXzqmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqmc")), "null", ""));

                lzgdPrj.setFwzl(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwzl")), "null", ""));

                lzgdPrj.setXzqdmsys(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqdmsys")), "null", ""));

                lzgdPrj.setArea(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbmj")), "null", ""));

                lzgdPrj.setSffz(cursor.getInt(cursor.getColumnIndex("f_sffz")));

                lzgdPrj.setSjpc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sjpc")), "null", ""));

                lzgdPrj.setState(cursor.getInt(cursor.getColumnIndex("f_status")));

                lzgdPrj.setIsmycreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);

                lzgdPrj.setTjState(cursor.getInt(cursor.getColumnIndex("f_task_state_tj")));

                lzgdPrj.setCreateTime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));

                lzgdPrj.setFromId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_fromid")), "null", ""));

                lzgdPrj.setYhlevel(cursor.getInt(cursor.getColumnIndex("f_yhlevel")));

                lzgdPrj.setYhxzqdm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_yhxzqdm")), "null", ""));


                // getColumnIndex returns -1 for an absent column, so tables without these optional
                // columns still load. The fields are then left unset.
                if (cursor.getColumnIndex("f_type") != -1) {

                    lzgdPrj.setType(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_type")), "null", ""));
                }

                if (cursor.getColumnIndex("f_mpjg") != -1) {

                    lzgdPrj.setMpjg(cursor.getInt(cursor.getColumnIndex("f_mpjg")));
                }

                if (cursor.getColumnIndex("f_result") != -1) {

                    lzgdPrj.setResult(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_result")), "null", ""));
                }

                rzgdPrjList.add(lzgdPrj);

            }

            // A count query yields one row. No row is treated as 0.
            if (countCursor.moveToNext()) {
                rawsOfQuery = countCursor.getInt(countCursor.getColumnIndex("num"));
            }
            else{
                rawsOfQuery = 0;
            }

            // The cursors are closed here and again in finally on every path.
            cursor.close();

            countCursor.close();

            return rawsOfQuery;

        } catch (Exception e) {
            e.printStackTrace();

            tipInfo.append("getLzgdPrjsFromDb error: ");

            tipInfo.append(e.getMessage());

            LogUtils2.writeCrashLog(context, "getLzgdPrjsFromDb error: " + e.getMessage());

        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (countCursor != null) {
                countCursor.close();
            }
        }

        // This is reached only after an exception, once tipInfo and the crash log have been
        // written.
        return -1;

    }

    //根据f_comprjid 得到wjbs prj
    public TaskWjbsPrj getWjbsPrjByXfjbPrjid(String xfjbPrjid, StringBuffer tipInfo) {

        tipInfo.setLength(0);

        Cursor cursor = null;

        try {

            String sql = String.format(Locale.getDefault(),
                    "select * from %s where f_bizid = '%s' and f_comprjid = ?", "tb_task_wjbs_prj", "2");

            // String.valueOf turns a null id into the text "null", which is then bound as the
            // value to match.
            cursor = db.rawQuery(sql, new String[]{String.valueOf(xfjbPrjid)});

            String id;

            while (cursor.moveToNext()) {

                id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", "");

                // Rows with an empty id are skipped and the scan continues to the next row.
                if (!TextUtils.isEmpty(id)) {

                    TaskWjbsPrj wjbsPrj = new TaskWjbsPrj();

                    wjbsPrj.setId(id);

                    wjbsPrj.setBizId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));

                    wjbsPrj.setPrjName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_name")), "null", ""));

                    wjbsPrj.setPrjNum(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_num")), "null", ""));

                    wjbsPrj.setZl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zl")), "null", ""));

                    wjbsPrj.setArea(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));

                    wjbsPrj.setStqlx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_stqlx")), "null", ""));

                    wjbsPrj.setCreateTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));

                    wjbsPrj.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));

                    wjbsPrj.setXfjbPrjId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_comprjid")), "null", ""));

                    // The cursor is closed before the early return. The finally block closes it
                    // again.
                    cursor.close();

                    return wjbsPrj;

                }

            }

            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();

            tipInfo.append("getWjbsPrjByXfjbPrjid error: " + e.getMessage());

            LogUtils2.writeCrashLog(context, "getWjbsPrjByXfjbPrjid error: " + e.getMessage());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;

    }

    public void saveMedia(Media media) {
        helper.update3DMedia(media);
    }




    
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


    /**
     * Loads the newest row with f_ismain = '1' for prjId into taskDczfTb. Returns true even when
     * no row exists, and taskDczfTb is then left unchanged. Returns false with sbError set when an
     * argument is null or the read fails, and fields set before a failure stay set. sbError must
     * not be null, because it is cleared before any check.
     */
    public boolean loadLzgdTbMain(String prjId, TaskLzgdTb taskDczfTb, StringBuffer sbError) {
        sbError.setLength(0);
        if (prjId == null) {
            sbError.append("getLzgdTbMainByPrjIdFromDb prjId cannot be null");
            return false;
        }
        if (taskDczfTb == null) {
            sbError.append("getLzgdTbMainByPrjIdFromDb taskDczfTb cannot be null");
            return false;
        }

        Cursor cursor = null;
        try {
            String sql_main = String.format(Locale.getDefault(),
                    "select * from %s where f_prjid = ? and f_ismain = '1'" +
                            " order by f_createtime desc Limit 1", "tb_app_task_lzgd_zd");
            cursor = db.rawQuery(sql_main, new String[]{prjId});
            if (cursor.moveToNext()) {
                taskDczfTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                taskDczfTb.setBizid("-7"); //f_bizid字段内容固定不变
                taskDczfTb.setPrjid(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                taskDczfTb.setTbbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbbh")), "null", ""));
                taskDczfTb.setTbmj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbmj")), "null", ""));
                // f_tbmj1 and f_needhc are read only if the table has them. For any other missing
                // column getColumnIndex returns -1, the read throws, and the method returns false.
                if (cursor.getColumnIndex("f_tbmj1") != -1) {
                    taskDczfTb.setTbmj1(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbmj1")), "null", ""));
                }
                taskDczfTb.setDesc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_wyjl")), "null", ""));
                taskDczfTb.setSign(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                taskDczfTb.setShape(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                taskDczfTb.setJslx(cursor.getInt(cursor.getColumnIndex("f_jslx")));
                // These flags are true only when stored as 2, while f_ismain and f_needhc below
                // use 1.
                taskDczfTb.setSfjyfw(cursor.getInt(cursor.getColumnIndex("f_sfjyfw")) == 2);
                taskDczfTb.setFwlb(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwlb")), "null", ""));
                taskDczfTb.setTdly(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tdly")), "null", ""));
                taskDczfTb.setJfyy(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jfyy")), "null", ""));
                taskDczfTb.setFwjzmj(cursor.getDouble(cursor.getColumnIndex("f_fwjzmj")));
                taskDczfTb.setCs(cursor.getInt(cursor.getColumnIndex("f_cs")));
                taskDczfTb.setJszk(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszk")), "null", ""));
                taskDczfTb.setKgsj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_kgsj")), "null", ""));
                taskDczfTb.setJgsj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jgsj")), "null", ""));
                taskDczfTb.setFwsyqk(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwsyqk")), "null", ""));
                taskDczfTb.setFwjtyt(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwjtyt")), "null", ""));
                taskDczfTb.setWysm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_wysm")), "null", ""));
                taskDczfTb.setJszt(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt")), "null", ""));
                taskDczfTb.setJszt_syzt_sfyz(cursor.getInt(cursor.getColumnIndex("f_jszt_syzt_sfyz")) == 2);
                taskDczfTb.setJszt_sfbccm(cursor.getInt(cursor.getColumnIndex("f_jszt_sfbccm")) == 2);
                taskDczfTb.setJszt_sfzh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_sfzh")), "null", ""));
                taskDczfTb.setJszt_mz(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_mz")), "null", ""));
                taskDczfTb.setJszt_zy(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_zy")), "null", ""));
                taskDczfTb.setJszt_sjh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_sjh")), "null", ""));
                taskDczfTb.setJszt_zzmm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_zzmm")), "null", ""));
                taskDczfTb.setSyzt(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt")), "null", ""));
                taskDczfTb.setSyzt_bccm(cursor.getInt(cursor.getColumnIndex("f_syzt_bccm")) == 2);
                taskDczfTb.setSyzt_sfzh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_sfzh")), "null", ""));
                taskDczfTb.setSyzt_mz(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_mz")), "null", ""));
                taskDczfTb.setSyzt_zy(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_zy")), "null", ""));
                taskDczfTb.setSyzt_sjh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_sjh")), "null", ""));
                taskDczfTb.setSyzt_zzmm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_zzmm")), "null", ""));
                taskDczfTb.setSyzt_qdfwfs(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_qdfwfs")), "null", ""));
                taskDczfTb.setSyzt_jszt_gx(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_jszt_gx")), "null", ""));
                taskDczfTb.setFwjsyj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwjsyj")), "null", ""));
                taskDczfTb.setXmjszgbm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xmjszgbm")), "null", ""));
                taskDczfTb.setJszt_xz(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_xz")), "null", ""));
                taskDczfTb.setJszt_tyshxydm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_tyshxydm")), "null", ""));
                taskDczfTb.setJszt_jszjly(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_jszjly")), "null", ""));
                taskDczfTb.setJszt_frdb(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_frdb")), "null", ""));
                taskDczfTb.setJszt_frdbsfzh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_frdbsfzh")), "null", ""));
                taskDczfTb.setCreatTime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                taskDczfTb.setRequestId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                taskDczfTb.setIsmain(cursor.getInt(cursor.getColumnIndex("f_ismain")) == 1);
                taskDczfTb.setShape1(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                taskDczfTb.setShapeG(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape_g")), "null", ""));
                taskDczfTb.setShapeB(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape_b")), "null", ""));
                taskDczfTb.setLon(cursor.getDouble(cursor.getColumnIndex("f_lon")));
                taskDczfTb.setLat(cursor.getDouble(cursor.getColumnIndex("f_lat")));
                if (cursor.getColumnIndex("f_needhc") != -1) {
                    taskDczfTb.setNeedhc(cursor.getInt(cursor.getColumnIndex("f_needhc")) == 1);
                }
            }
            // 未查到主表记录也视为成功
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            sbError.append("getLzgdTbMainByPrjIdFromDb error: ").append(e.getMessage());
            LogUtils2.writeCrashLog(context, "getLzgdTbMainByPrjIdFromDb error: " + e.getMessage());
            return false;
        } finally {
            // Closing in finally releases the cursor on both the success and the exception path.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Fills wjbsPrjList with one page of projects whose f_bizid is '2', optionally narrowed by
     * name and by filterBean. Returns the total number of matches across all pages. Returns -1
     * with sbError set when the list is null or a query fails, and after a failure the list may
     * hold rows added before it. sbError must not be null.
     */
    public int loadWjbsPrjs(List<TaskWjbsPrj> wjbsPrjList, FilterBean filterBean,
                             String prjName, int currentPageNumber, StringBuffer sbError) {
        sbError.setLength(0);
        if (wjbsPrjList == null) {
            sbError.append("getWjbsPrjsFromDb wjbsPrjList cannot be null");
            return -1;
        }
        // Cleared up front so the list only holds this call's results.
        wjbsPrjList.clear();

        Cursor cursor = null;
        Cursor cursorPrjCount = null;
        try {
            String sql_query = String.format(Locale.getDefault(),
                    "select * from %s where f_bizid = '%s' ",
                    "tb_task_wjbs_prj", "2");
            String sql_count = String.format(Locale.getDefault(),
                    "select count(*) as num from %s where f_bizid = '%s' ",
                    "tb_task_wjbs_prj", "2");
            String[] nameArgs = null;
            if (!TextUtils.isEmpty(prjName)) {
                sql_query += " and f_name like ? ";
                sql_count += " and f_name like ? ";
                // The name is wrapped in % for a substring match. Any % or _ inside prjName also
                // acts as a LIKE wildcard.
                nameArgs = new String[]{"%" + prjName + "%"};
            }
            StringBuffer filterCondition = new StringBuffer();
            if (filterBean != null) {
                if (filterBean.getFilters() != null && filterBean.getFilters().size() > 0) {
                    // The project-type group opens without a leading space. The base query and
                    // sql_count both end with a space.
                    filterCondition.append("and (");
                    boolean bContain_stqlx = false; // 依据项目类型进行过滤
                    boolean bContain_tbzt = false; // 依据调查状态进行过滤
                    boolean bContain_comprj = false; // 依据新建来源进行过滤

                    for (String filterStr : filterBean.getFilters()) {
                        if (filterStr.equals("国家公园")) {
                            filterCondition.append(" f_stqlx like '%GJGY%' ").append(" or");
                            bContain_stqlx = true;
                        } else if (filterStr.equals("自然保护区")) {
                            filterCondition.append(" f_stqlx like '%ZRBHQ%' ").append(" or");
                            bContain_stqlx = true;
                        } else if (filterStr.equals("国家公园")) {
                            filterCondition.append(" f_stqlx like '%GJGY%' ").append(" or");
                            bContain_stqlx = true;
                        } else if (filterStr.equals("风景名胜区")) {
                            filterCondition.append(" f_stqlx like '%FJMS%' ").append(" or");
                            bContain_stqlx = true;
                        } else if (filterStr.equals("森林公园")) {
                            filterCondition.append(" f_stqlx like '%SLGY%' ").append(" or");
                            bContain_stqlx = true;
                        } else if (filterStr.equals("地质公园")) {
                            filterCondition.append(" f_stqlx like '%DZGY%' ").append(" or");
                            bContain_stqlx = true;
                        } else if (filterStr.equals("湿地公园")) {
                            filterCondition.append(" f_stqlx like '%SDGY%' ").append(" or");
                            bContain_stqlx = true;
                        } else if (filterStr.equals("海洋公园等各类自然公园")) {
                            filterCondition.append(" f_stqlx like '%HYGY%' ").append(" or");
                            bContain_stqlx = true;
                        } else if (filterStr.equals("重要河道、湖泊管理范围")) {
                            filterCondition.append(" f_stqlx like '%HDHP%' ").append(" or");
                            bContain_stqlx = true;
                        } else if (filterStr.equals("饮用水水源保护区")) {
                            filterCondition.append(" f_stqlx like '%YYSY%' ").append(" or");
                            bContain_stqlx = true;
                        } else if (filterStr.equals("其他生态功能区")) {
                            filterCondition.append(" f_stqlx like '%QT%' ").append(" or");
                            bContain_stqlx = true;
                        } else if (filterStr.equals("未调查") || filterStr.equals("已调查")
                                || filterStr.equals("已提交")) {
                            bContain_tbzt = true;
                        } else if (filterStr.equals("外业新增") || filterStr.equals("信访转入")) {
                            bContain_comprj = true;
                        }
                    }
                    // Every type condition ends in " or", so these three deletions drop the last "
                    // or". With no type condition the buffer holds only "and (", and they leave
                    // "an", which the else branch below removes.
                    filterCondition.deleteCharAt(filterCondition.length() - 1);
                    filterCondition.deleteCharAt(filterCondition.length() - 1);
                    filterCondition.deleteCharAt(filterCondition.length() - 1);

                    if (bContain_stqlx) {
                        filterCondition.append(" ) ");
                    } else {
                        // No type filter matched, so delete the remaining "an". Nothing of the
                        // opening "and (" is left, and the later " and" clauses attach directly to
                        // the base WHERE.
                        filterCondition.deleteCharAt(filterCondition.length() - 1);
                        filterCondition.deleteCharAt(filterCondition.length() - 1);
                    }

                    // Status filter: keep projects that have at least one tb_task_wjbs row, linked
                    // by f_prjid, whose f_task_state is one of the chosen values 0, 1 or 2.
                    if (bContain_tbzt) {
                        filterCondition.append(String.format(" and f_id in ( select f_prjid from %s where ",
                                "tb_task_wjbs"));
                        for (String filterStr : filterBean.getFilters()) {
                            if (filterStr.equals("未调查")) {
                                filterCondition.append(" f_task_state = ").append(0);
                                filterCondition.append(" or");
                            } else if (filterStr.equals("已调查")) {
                                filterCondition.append(" f_task_state = ").append(1);
                                filterCondition.append(" or");
                            } else if (filterStr.equals("已提交")) {
                                filterCondition.append(" f_task_state = ").append(2);
                                filterCondition.append(" or");
                            }
                        }
                        // At least one status condition was added, since only those three labels
                        // set bContain_tbzt. Stripping the last " or" therefore never cuts into "
                        // where ".
                        filterCondition.deleteCharAt(filterCondition.length() - 1);
                        filterCondition.deleteCharAt(filterCondition.length() - 1);
                        filterCondition.deleteCharAt(filterCondition.length() - 1);
                        filterCondition.append(" ) ");
                    }

                    if (bContain_comprj) {
                        filterCondition.append(" and (");
                        for (String filterStr : filterBean.getFilters()) {
                            if (filterStr.equals("外业新增")) {
                                // A NULL f_comprjid matches neither = '' nor <> ''. Such rows are
                                // left out whenever a source filter is chosen.
                                filterCondition.append(" f_comprjid = '' ").append(" or");
                            } else if (filterStr.equals("信访转入")) {
                                filterCondition.append(" f_comprjid <> '' ").append(" or");
                            }
                        }
                        // At least one source condition exists here for the same reason, so only
                        // the trailing " or" is removed.
                        filterCondition.deleteCharAt(filterCondition.length() - 1);
                        filterCondition.deleteCharAt(filterCondition.length() - 1);
                        filterCondition.deleteCharAt(filterCondition.length() - 1);
                        filterCondition.append(" ) ");
                    }
                }
                // The count query takes the filter before the ordering and the Limit/Offset are
                // appended, so it counts every matching project, not just this page.
                sql_count += filterCondition.toString();

                // 添加排序依据
                if (filterBean.getSortField() != null) {
                    if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                        filterCondition.append(" order by f_createtime ");
                    } else if (filterBean.getSort() == FilterBean.SortInfo.DESC) {
                        filterCondition.append(" order by f_createtime desc ");
                    }
                }
            }
            // Page size is 20 and pages start at 0, so page 3 gives Limit 20 Offset 60. A negative
            // page number adds no Limit, and all matching rows are read. This applies even when
            // filterBean is null.
            if (currentPageNumber >= 0) {
                filterCondition.append("  Limit ").append(String.valueOf(20)).append
                        (" Offset ").append(String.valueOf(currentPageNumber * 20));
            }
            sql_query += filterCondition.toString();
            // Both queries get the same arguments. They hold one placeholder when prjName is
            // non-empty and none otherwise, and in that case nameArgs stays null.
            cursor = db.rawQuery(sql_query, nameArgs);
            cursorPrjCount = db.rawQuery(sql_count, nameArgs);
            while (cursor.moveToNext()) {
                TaskWjbsPrj taskWjbsPrj = new TaskWjbsPrj();
                taskWjbsPrj.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                taskWjbsPrj.setBizId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                taskWjbsPrj.setPrjName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_name")), "null", ""));
                taskWjbsPrj.setPrjNum(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_num")), "null", ""));
                taskWjbsPrj.setZl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zl")), "null", ""));
                taskWjbsPrj.setArea(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                taskWjbsPrj.setStqlx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_stqlx")), "null", ""));
                taskWjbsPrj.setCreateTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                taskWjbsPrj.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));
                taskWjbsPrj.setXfjbPrjId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_comprjid")), "null", ""));
                loadTbState(taskWjbsPrj, sbError);
                wjbsPrjList.add(taskWjbsPrj);
            }
            int totalCount = 0;
            // count(*) yields one row, and only the first row is read. totalCount stays 0 if there
            // is none.
            while (cursorPrjCount.moveToNext()) {
                totalCount = cursorPrjCount.getInt(cursorPrjCount.getColumnIndex("num"));
                break;
            }
            return totalCount;
        } catch (Exception e) {
            e.printStackTrace();
            sbError.append("getWjbsPrjsFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getWjbsPrjsFromDb error: " + e.getMessage());
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (cursorPrjCount != null) {
                cursorPrjCount.close();
            }
        }
    }


    /**
     * Sets f_code on the tb_task_dczf_prj row whose f_id is prjId. A null prjId counts as success
     * with no write. execSQL reports no row count, so an id that matches no row also returns true.
     */
    public boolean updateDczfPrjCode(String prjId, String code, StringBuffer sbError) {
        sbError.setLength(0);
        if (prjId == null) {
            return true;
        }
        try {
            String sql_update_prj = String.format(Locale.getDefault(),
                    "update %s set f_code = ? where f_id = ?",
                    "tb_task_dczf_prj");
            db.execSQL(sql_update_prj, new Object[]{StringUtil.getString(code, ""), prjId});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            sbError.append("updateDczfPrjCode error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "updateDczfPrjCode error: " + e.getMessage());
            return false;
        }
    }

    /**
     * Returns null for an empty id, when no row matches, when f_name is NULL, or on error. Reason
     * is filled only in the error case.
     */
    public String getBizNameById(String bizID, StringBuffer reason) {
        reason.setLength(0);
        if (TextUtils.isEmpty(bizID)) return null;

        Cursor cursor = null;
        try {
            // Only the fixed table name is formatted into the SQL; caller values are always bound
            // through the ? argument.
            String sql = String.format(Locale.getDefault(),
                    "select f_name from %s where f_id = ?",
                    "task_biz");
            cursor = db.rawQuery(sql, new String[]{bizID});
            // Only the first matching row is used; the return inside the loop still runs the
            // finally block, so the cursor is closed.
            while (cursor.moveToNext()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reason.append("getBizNameByBizId error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getBizNameByBizId error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Reads all rows for one project, oldest f_createtime first. Reason is reset on every call and
     * filled only when false is returned.
     */
    public boolean getLzgdTbsByPrjId(String prjId, List<TaskLzgdTb> lzgdTbList, StringBuffer reason) {
        reason.setLength(0);
        if (prjId == null) {
            reason.append("getLzgdTbsByPrjIdFromDb prjId cannot be null");
            return false;
        }
        if (lzgdTbList == null) {
            lzgdTbList = new ArrayList<>();
        }
        else {
            // Clearing first means the list holds only this project's rows. If an exception
            // happens partway, rows added before it stay in the list while the method returns
            // false.
            lzgdTbList.clear();
        }

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where f_prjid = ? order by f_createtime",
                    "tb_app_task_lzgd_zd");
            cursor = db.rawQuery(sql, new String[]{prjId});
            while (cursor.moveToNext()) {
                TaskLzgdTb tb = new TaskLzgdTb();
                tb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                // The business id comes from this fixed value, not from a column, so every row
                // gets the same id.
                tb.setBizid("-7");//业务的id为-7
                tb.setPrjid(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                tb.setTbbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbbh")), "null", ""));
                tb.setTbmj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbmj")), "null", ""));
                // f_tbmj1 may be missing from the table. getColumnIndex gives -1 for an absent
                // column and reading index -1 throws, so the guard leaves the bean's default
                // instead of failing the whole list.
                if (cursor.getColumnIndex("f_tbmj1") != -1) {
                    tb.setTbmj1(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbmj1")), "null", ""));
                }
                tb.setDesc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_wyjl")), "null", ""));
                tb.setSign(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                tb.setShape(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));

                // getInt and getDouble return 0 for a NULL column, so a NULL number here cannot be
                // told apart from a stored 0.
                tb.setJslx(cursor.getInt(cursor.getColumnIndex("f_jslx")));
                // Flags in this table count as true only when stored as 2; 1, 0 or NULL all read
                // as false. Lines 126 and 136 use 1 for true instead, so check which encoding a
                // column uses before adding one.
                tb.setSfjyfw(cursor.getInt(cursor.getColumnIndex("f_sfjyfw")) == 2);
                tb.setFwlb(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwlb")), "null", ""));
                tb.setTdly(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tdly")), "null", ""));
                tb.setJfyy(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jfyy")), "null", ""));
                tb.setFwjzmj(cursor.getDouble(cursor.getColumnIndex("f_fwjzmj")));
                tb.setCs(cursor.getInt(cursor.getColumnIndex("f_cs")));
                tb.setJszk(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszk")), "null", ""));
                tb.setKgsj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_kgsj")), "null", ""));
                tb.setJgsj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jgsj")), "null", ""));
                tb.setFwsyqk(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwsyqk")), "null", ""));
                tb.setFwjtyt(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwjtyt")), "null", ""));
                tb.setWysm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_wysm")), "null", ""));

                tb.setJszt(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt")), "null", ""));
                tb.setJszt_syzt_sfyz(cursor.getInt(cursor.getColumnIndex("f_jszt_syzt_sfyz")) == 2);
                tb.setJszt_sfbccm(cursor.getInt(cursor.getColumnIndex("f_jszt_sfbccm")) == 2);
                tb.setJszt_sfzh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_sfzh")), "null", ""));
                tb.setJszt_mz(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_mz")), "null", ""));
                tb.setJszt_zy(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_zy")), "null", ""));
                tb.setJszt_sjh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_sjh")), "null", ""));
                tb.setJszt_zzmm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_zzmm")), "null", ""));
                tb.setSyzt(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt")), "null", ""));
                tb.setSyzt_bccm(cursor.getInt(cursor.getColumnIndex("f_syzt_bccm")) == 2);
                tb.setSyzt_sfzh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_sfzh")), "null", ""));
                tb.setSyzt_mz(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_mz")), "null", ""));
                tb.setSyzt_zy(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_zy")), "null", ""));
                tb.setSyzt_sjh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_sjh")), "null", ""));
                tb.setSyzt_zzmm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_zzmm")), "null", ""));
                tb.setSyzt_qdfwfs(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_qdfwfs")), "null", ""));
                tb.setSyzt_jszt_gx(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_jszt_gx")), "null", ""));
                tb.setFwjsyj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwjsyj")), "null", ""));
                tb.setXmjszgbm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xmjszgbm")), "null", ""));
                tb.setJszt_xz(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_xz")), "null", ""));
                tb.setJszt_tyshxydm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_tyshxydm")), "null", ""));
                tb.setJszt_jszjly(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_jszjly")), "null", ""));
                tb.setJszt_frdb(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_frdb")), "null", ""));
                tb.setJszt_frdbsfzh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_frdbsfzh")), "null", ""));

                tb.setCreatTime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                tb.setRequestId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                tb.setIsmain(cursor.getInt(cursor.getColumnIndex("f_ismain")) == 1);
                tb.setShape1(StringUtil.getStringIgnoreCase(
                        cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                tb.setShapeG(StringUtil.getStringIgnoreCase(
                        cursor.getString(cursor.getColumnIndex("f_shape_g")), "null", ""));
                tb.setShapeB(StringUtil.getStringIgnoreCase(
                        cursor.getString(cursor.getColumnIndex("f_shape_b")), "null", ""));
                tb.setLon(cursor.getDouble(cursor.getColumnIndex("f_lon")));
                tb.setLat(cursor.getDouble(cursor.getColumnIndex("f_lat")));
                // f_needhc is optional in the same way as f_tbmj1.
                if (cursor.getColumnIndex("f_needhc") != -1) {
                    tb.setNeedhc(cursor.getInt(cursor.getColumnIndex("f_needhc")) == 1);
                }

                lzgdTbList.add(tb);
            }
            // An empty result still returns true with an empty list.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            reason.append("getLzgdTbsByPrjIdFromDb error: ");
            reason.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "getLzgdTbsByPrjIdFromDb error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Copies one row into the caller's bean. False means only a null bean or a query error, never
     * "not found".
     */
    public boolean getWjbsTbById(String id, TaskWjbsTb wjbsTb, StringBuffer reason) {
        reason.setLength(0);
        if (wjbsTb == null) {
            reason.append("getWjbsTbByIdFromDb wjbsTb cannot be null");
            return false;
        }

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where f_id = ?",
                    "tb_task_wjbs");
            // String.valueOf turns a null id into the text "null", so a null id queries for f_id =
            // 'null' rather than failing.
            cursor = db.rawQuery(sql, new String[]{String.valueOf(id)});
            // If several rows share the id, each one overwrites the bean and the last row wins. If
            // no row matches, the bean is left untouched and the method still returns true.
            while (cursor.moveToNext()) {
                wjbsTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                wjbsTb.setBizid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                wjbsTb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                wjbsTb.setBslx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bslx")), "null", ""));
                wjbsTb.setXmyt(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xmyt")), "null", ""));
                wjbsTb.setWyhcjl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyhcjl")), "null", ""));
                wjbsTb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                wjbsTb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                wjbsTb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                wjbsTb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                wjbsTb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                wjbsTb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                wjbsTb.setJsmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_js_mj")), "null", ""));
                wjbsTb.setJssl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_js_sl")), "null", ""));
                wjbsTb.setYsmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_ys_jzmj")), "null", ""));
                wjbsTb.setYssl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_ys_sl")), "null", ""));
                wjbsTb.setRzmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_rz_jzmj")), "null", ""));
                wjbsTb.setRzsl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_rz_sl")), "null", ""));
                wjbsTb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                wjbsTb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                wjbsTb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                wjbsTb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                wjbsTb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                wjbsTb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                wjbsTb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            reason.append("getWjbsTbByIdFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getWjbsTbByIdFromDb error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Returns true only when every entity was updated. Null id and code values go through
     * StringUtil.getString before the update.
     */
    public boolean checkXfjbBackEntities(List<XfjbBackEntitiy> xfjbBackEntities, StringBuffer reason) {
        reason.setLength(0);

        boolean ok = true;
        // A null or empty list has nothing to update and counts as success.
        if (CollectionUtil.isEmpty(xfjbBackEntities)) {
            return true;
        }

        // Every entity is attempted even after a failure. One failed update turns the overall
        // result false without stopping the rest.
        for (XfjbBackEntitiy backEntitiy : xfjbBackEntities) {
            if (!updateDczfPrjCode(
                    StringUtil.getString(backEntitiy.getId(), "null", ""),
                    StringUtil.getString(backEntitiy.getCode(), "null", ""),
                    reason)) {
                ok = false;
            }
        }
        return ok;
    }

    /**
     * Loads every business ordered by f_id, replacing the list's previous contents. False means a
     * null list or a query error.
     */
    public boolean getAllBizs(List<TaskBiz> bizList, StringBuffer reason) {
        reason.setLength(0);
        if (bizList == null) {
            reason.append("getBizsFromDb bizList cannot be null");
            return false;
        }

        // On an exception the list keeps the rows read so far and the method returns false.
        bizList.clear();
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select * from %s order by f_id",
                    "task_biz");
            // No arguments are bound because this query has no placeholders.
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                TaskBiz biz = new TaskBiz();
                biz.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                biz.setName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_name")), "null", ""));
                biz.setOri(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_ori")), "null", ""));
                biz.setRemark(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_remark")), "null", ""));
                biz.setStarttime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_starttime")), "null", ""));
                biz.setEndtime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_endtime")), "null", ""));
                biz.setImg(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_img")), "null", ""));
                biz.setType(cursor.getInt(cursor.getColumnIndex("f_type")));
                biz.setLoadtime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_loadtime")), "null", ""));

                // The same reason buffer is passed for every row and its result is not checked, so
                // the row is added either way. Text it leaves in reason is not cleared before this
                // method returns true.
                loadTbNums(biz, reason);
                bizList.add(biz);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            reason.append("getBizsFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getBizsFromDb error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * 获取指定项目业务的非主宗类图斑
     */
    public boolean getLzgdTbsNotMainByPrjIdFromDb(String prjId, List<TaskLzgdTb> tbs, StringBuffer fail) {
        // The buffer is cleared first, so after this call it is non-empty only if this call
        // failed; callers can read it together with the boolean result.
        fail.setLength(0);
        if (prjId == null) {
            fail.append("getLzgdTbsNotMainByPrjIdFromDb prjId cannot be null");
            return false;
        }
        // A list passed in is emptied before rows are added, so repeated calls do not pile up
        // results.
        if (null == tbs) {
            tbs = new ArrayList<>();
        } else {
            tbs.clear();
        }
        Cursor cursor = null;
        try {
            // Only the constant table name is formatted into the SQL; prjId is bound through the ?
            // placeholder.
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where f_prjid = ? and f_ismain <> 1 order by f_createtime",
                    "tb_app_task_lzgd_zd");
            cursor = db.rawQuery(sql, new String[]{prjId});
            // Columns other than f_tbmj1 and f_needhc are looked up without a check. If one is
            // absent, getColumnIndex gives -1, the read throws, and the method returns false with
            // the rows added so far still in the list.
            while (cursor.moveToNext()) {
                TaskLzgdTb tb = new TaskLzgdTb();
                tb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                // Every row read here gets the same fixed biz id, whatever is stored in the table.
                tb.setBizid("-7");
                tb.setPrjid(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                tb.setTbbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbbh")), "null", ""));
                // This column may be absent from the table; then tbmj1 keeps the bean's default
                // instead of failing the whole read.
                if (cursor.getColumnIndex("f_tbmj1") != -1)
                    tb.setTbmj1(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbmj1")), "null", ""));
                tb.setTbmj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbmj")), "null", ""));
                tb.setDesc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_wyjl")), "null", ""));
                tb.setSign(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                tb.setShape(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                // A NULL integer column reads as 0, so NULL flags below end up false.
                tb.setJslx(cursor.getInt(cursor.getColumnIndex("f_jslx")));
                // In this table the yes/no columns count as true only when they hold 2; f_ismain
                // below uses 1.
                tb.setSfjyfw(cursor.getInt(cursor.getColumnIndex("f_sfjyfw")) == 2);
                tb.setFwlb(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwlb")), "null", ""));
                tb.setTdly(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tdly")), "null", ""));
                tb.setJfyy(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jfyy")), "null", ""));
                tb.setFwjzmj(cursor.getDouble(cursor.getColumnIndex("f_fwjzmj")));
                tb.setCs(cursor.getInt(cursor.getColumnIndex("f_cs")));
                tb.setJszk(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszk")), "null", ""));
                tb.setKgsj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_kgsj")), "null", ""));
                tb.setJgsj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jgsj")), "null", ""));
                tb.setFwsyqk(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwsyqk")), "null", ""));
                tb.setFwjtyt(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwjtyt")), "null", ""));
                tb.setWysm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_wysm")), "null", ""));

                tb.setJszt(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt")), "null", ""));
                tb.setJszt_syzt_sfyz(cursor.getInt(cursor.getColumnIndex("f_jszt_syzt_sfyz")) == 2);
                tb.setJszt_sfbccm(cursor.getInt(cursor.getColumnIndex("f_jszt_sfbccm")) == 2);
                tb.setJszt_sfzh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_sfzh")), "null", ""));
                tb.setJszt_mz(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_mz")), "null", ""));
                tb.setJszt_zy(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_zy")), "null", ""));
                tb.setJszt_sjh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_sjh")), "null", ""));
                tb.setJszt_zzmm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_zzmm")), "null", ""));
                tb.setSyzt(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt")), "null", ""));
                tb.setSyzt_bccm(cursor.getInt(cursor.getColumnIndex("f_syzt_bccm")) == 2);
                tb.setSyzt_sfzh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_sfzh")), "null", ""));
                tb.setSyzt_mz(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_mz")), "null", ""));
                tb.setSyzt_zy(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_zy")), "null", ""));
                tb.setSyzt_sjh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_sjh")), "null", ""));
                tb.setSyzt_zzmm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_zzmm")), "null", ""));
                tb.setSyzt_qdfwfs(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_qdfwfs")), "null", ""));
                tb.setSyzt_jszt_gx(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_jszt_gx")), "null", ""));
                tb.setFwjsyj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwjsyj")), "null", ""));
                tb.setXmjszgbm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xmjszgbm")), "null", ""));
                tb.setJszt_xz(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_xz")), "null", ""));
                tb.setJszt_tyshxydm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_tyshxydm")), "null", "")); // 统一社会信用代码
                tb.setJszt_jszjly(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_jszjly")), "null", ""));
                tb.setJszt_frdb(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_frdb")), "null", "")); // 法人代表
                tb.setJszt_frdbsfzh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_frdbsfzh")), "null", ""));

                tb.setCreatTime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                tb.setRequestId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                tb.setIsmain(cursor.getInt(cursor.getColumnIndex("f_ismain")) == 1);

                tb.setShape1(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                tb.setShapeG(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape_g")), "null", ""));
                tb.setShapeB(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape_b")), "null", ""));
                tb.setLon(cursor.getDouble(cursor.getColumnIndex("f_lon")));
                tb.setLat(cursor.getDouble(cursor.getColumnIndex("f_lat")));

                // This column is optional in the same way as f_tbmj1.
                if (cursor.getColumnIndex("f_needhc") != -1)
                    tb.setNeedhc(cursor.getInt(cursor.getColumnIndex("f_needhc")) == 1);

                tbs.add(tb);
            }
            // No matching rows still gives true, with an empty list.
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            String msg = "getLzgdTbsNotMainByPrjIdFromDb error: " + ex.getMessage();
            fail.append(msg);
            LogUtils2.writeCrashLog(context, msg);
        } finally {
            // The finally block closes the cursor on every path, including the returns inside try.
            if (cursor != null) cursor.close();
        }
        return false;
    }

    /**
     * 获取指定项目的 TaskWjbsTb 数据
     */
    public boolean getWjbsTbsByPrjIdFromDb(String prjId, TaskWjbsTb wjbsTb, StringBuffer fail) {
        fail.setLength(0);
        if (prjId == null) {
            fail.append("getWjbsTbsByPrjIdFromDb prjId cannot be null");
            return false;
        }
        // The caller must pass the bean to fill; it is filled in place.
        if (null == wjbsTb) {
            fail.append("getWjbsTbsByPrjIdFromDb taskWjbsTb cannot be null");
            return false;
        }
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_prjid = ?",
                    "tb_task_wjbs");
            cursor = db.rawQuery(sql, new String[]{prjId});
            // Every matching row is written into the same bean, so with several rows the last
            // row's values remain. With no rows the bean is left unchanged and the method still
            // returns true.
            while (cursor.moveToNext()) {
                wjbsTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                wjbsTb.setBizid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                wjbsTb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                wjbsTb.setBslx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bslx")), "null", ""));
                wjbsTb.setXmyt(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xmyt")), "null", ""));
                wjbsTb.setWyhcjl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyhcjl")), "null", ""));
                wjbsTb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                wjbsTb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                wjbsTb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                wjbsTb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                wjbsTb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                wjbsTb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                wjbsTb.setJsmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_js_mj")), "null", ""));
                wjbsTb.setJssl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_js_sl")), "null", ""));
                wjbsTb.setYsmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_ys_jzmj")), "null", ""));
                wjbsTb.setYssl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_ys_sl")), "null", ""));
                wjbsTb.setRzmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_rz_jzmj")), "null", ""));
                wjbsTb.setRzsl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_rz_sl")), "null", ""));

                wjbsTb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                wjbsTb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                wjbsTb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                wjbsTb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                // Here 1 means true, unlike the 2 used for flags in the lzgd table.
                wjbsTb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);

                // 处理任务相关的信息
                wjbsTb.setTaskState(StringUtil.getInt(cursor.getString(cursor.getColumnIndex("f_task_state")), 0));
                wjbsTb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                // If loading the picture path fails, the method returns false at once and keeps
                // the message that call put in fail. Fields from the current row are already set
                // on the bean.
                if (!loadLastPicPath(wjbsTb, fail))
                    return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            String msg = "getWjbsTbsByPrjIdFromDb error: " + e.getMessage();
            fail.append(msg);
            LogUtils2.writeCrashLog(context, msg);
        } finally {
            if (cursor != null) cursor.close();
        }
        return false;
    }

    /**
     * 向数据库插入或更新业务对象
     */
    public boolean insertBizToDb(TaskBiz biz, StringBuffer fail) {
        fail.setLength(0);
        // An empty id is refused as well, since the id is the key the insert-or-update decides on.
        if (null == biz || TextUtils.isEmpty(biz.getId())) {
            fail.append("insertBizToDb biz or id cannot be null");
            return false;
        }
        Cursor cursor = null;
        try {
            // 查询biz
            String qsql = String.format(Locale.getDefault(), "select * from %s where f_id = ?",
                    "task_biz");
            cursor = db.rawQuery(qsql, new String[]{biz.getId()});
            String sql = "";
            Object[] args;
            // With no row for this id the record is inserted; otherwise it is updated. f_iscurrent
            // and f_loadtime are not written on either path.
            if (!cursor.moveToNext()) {
                sql = String.format(Locale.getDefault(), "insert into %s (f_id, f_name, f_ori, f_remark, " +
                                "f_starttime, f_endtime, f_img, f_type) values (?, ?, ?, ?, ?, ?, ?, ?)",
                        "task_biz");
                // The argument order must match the column list in the insert, with f_id first.
                args = new Object[]{StringUtil.getString(biz.getId(), ""), StringUtil.getString(biz.getName(), ""),
                        StringUtil.getString(biz.getOri(), ""), StringUtil.getString(biz.getRemark(), ""), StringUtil.getString(biz.getStarttime(), ""),
                        StringUtil.getString(biz.getEndtime(), ""), StringUtil.getString(biz.getImg(), ""), biz.getType()};
            } else {
                sql = String.format(Locale.getDefault(), "update %s set f_name = ?, f_ori=?, f_remark=?, " +
                                "f_starttime=?, f_endtime=?, f_img=?, f_type=? where f_id = ?",
                        "task_biz");
                // In the update the id comes last, to match the placeholder in the where clause.
                args = new Object[]{StringUtil.getString(biz.getName(), ""),
                        StringUtil.getString(biz.getOri(), ""), StringUtil.getString(biz.getRemark(), ""),
                        StringUtil.getString(biz.getStarttime(), ""), StringUtil.getString(biz.getEndtime(), ""),
                        StringUtil.getString(biz.getImg(), ""), biz.getType(), StringUtil.getString(biz.getId(), "")};
            }
            // The select's cursor is still open here; it is closed only in finally.
            db.execSQL(sql, args);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            String msg = "insertBizToDb error: " + ex.getMessage();
            fail.append(msg);
            LogUtils2.writeCrashLog(context, msg);
        } finally {
            if (cursor != null) cursor.close();
        }
        return false;
    }


    /**
     * 获取当前业务
     */
    public TaskBiz getCurrentBizFromDb(StringBuffer fail) {
        fail.setLength(0);
        Cursor cursor = null;
        // A null return means either that no row is marked current or that the read failed. An
        // empty fail buffer tells the two apart.
        try {
            // 查询biz
            String qsql = String.format(Locale.getDefault(), "select * from %s where f_iscurrent = 1",
                    "task_biz");
            cursor = db.rawQuery(qsql, null);
            if (cursor.moveToNext()) {
                TaskBiz biz = new TaskBiz();
                biz.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                biz.setName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_name")), "null", ""));
                biz.setOri(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_ori")), "null", ""));
                biz.setRemark(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_remark")), "null", ""));
                biz.setStarttime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_starttime")), "null", ""));
                biz.setEndtime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_endtime")), "null", ""));
                biz.setImg(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_img")), "null", ""));
                biz.setType(cursor.getInt(cursor.getColumnIndex("f_type")));

                // f_loadtime is read here but never written by insertBizToDb.
                biz.setLoadtime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_loadtime")), "null", ""));
                return biz;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            String msg = "getCurrentBizFromDb error: " + ex.getMessage();
            fail.append(msg);
            LogUtils2.writeCrashLog(context, msg);
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * 获取指定项目业务的次宗类图斑数量
     */
    public int getLzgdTbsNotMainSizeByPrjId(String prjId, StringBuffer fail) {
        fail.setLength(0);
        // 0 is returned for a null id, for a failed query and for no matching rows alike; only
        // fail shows which case occurred.
        if (null == prjId) {
            fail.append("getLzgdTbsNotMainSizeByPrjId prjId cannot be null");
            return 0;
        }
        Cursor cursor = null;
        try {
            // The filter matches the one in getLzgdTbsNotMainByPrjIdFromDb, so for the same prjId
            // the count equals the length of the list that method fills.
            String csql = String.format(Locale.getDefault(),
                    "select count(*) from %s where f_prjid = ? and f_ismain <> 1",
                    "tb_app_task_lzgd_zd");
            cursor = db.rawQuery(csql, new String[]{prjId});
            // count(*) always yields exactly one row, so this branch is taken whenever the query
            // runs.
            if (cursor.moveToNext())
                return cursor.getInt(0);
        } catch (Exception ex) {
            ex.printStackTrace();
            String msg = "getLzgdTbsNotMainSizeByPrjId error: " + ex.getMessage();
            fail.append(msg);
            LogUtils2.writeCrashLog(context, msg);
        } finally {
            if (cursor != null) cursor.close();
        }
        return 0;
    }




    /**
     * Fills wjbsTbList with tb_task_wjbs rows whose f_bizid is '2', optionally narrowed by project
     * and state. A null or empty prjId matches every project. Returns false only when the list is
     * null, the query throws, or a picture path fails to load.
     */
    public boolean queryWjbsTbs(String prjId, int taskState, List<TaskWjbsTb> wjbsTbList, StringBuffer err) {
        err.setLength( 0);

        if( wjbsTbList == null) {
            err.append("getWjbsTbsFromDb wjbsTbList cannot be null");
            return false;
        }
        // Cleared first so the list holds only rows from this call.
        wjbsTbList.clear();

        Cursor cursor = null;

        try {
            String sql;
            // Stays null when the SQL has no placeholder, because the argument count must match
            // the number of ? marks.
            String[] args = null;
            // state 9 applies no filter on f_task_state
            if( TextUtils.isEmpty(prjId)) {
                if( taskState == 9)
                    sql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s'", "tb_task_wjbs", "2");
                else
                    sql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and f_task_state = %d", "tb_task_wjbs", "2", taskState);
            }
            else {
                if( taskState == 9)
                    sql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and f_prjid = ?", "tb_task_wjbs", "2");
                else
                    sql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and f_prjid = ? and f_task_state = %d", "tb_task_wjbs", "2", taskState);
                // prjId is bound as an argument rather than formatted in, so quotes in it cannot
                // change the statement.
                args = new String[]{prjId};

            }

            // select * means every column read below must exist. A missing column gives index -1,
            // the read throws, and the method returns false.
            cursor = db.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                TaskWjbsTb tb = new TaskWjbsTb();
                tb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                tb.setBizid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                tb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                tb.setBslx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bslx")), "null", ""));
                tb.setXmyt(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xmyt")), "null", ""));
                tb.setWyhcjl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyhcjl")), "null", ""));

                tb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                tb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                tb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                tb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                tb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                tb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                tb.setJsmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_js_mj")), "null", ""));
                tb.setJssl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_js_sl")), "null", ""));
                tb.setYsmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_ys_jzmj")), "null", ""));
                tb.setYssl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_ys_sl")), "null", ""));
                tb.setRzmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_rz_jzmj")), "null", ""));
                tb.setRzsl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_rz_sl")), "null", ""));
                tb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                tb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                tb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                tb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                tb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                // Flags are stored as integers, and any value other than 1 reads as false.
                tb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1 ? true : false);
                tb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1 ? true : false);

                // A failure here ends the whole query with false and the message loadLastPicPath
                // left in err. The list keeps the rows added before this one, and the finally
                // block still closes the cursor.
                if( !loadLastPicPath( tb, err)) {
                    return false;
                }

                wjbsTbList.add( tb);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            err.append("getWjbsTbsFromDb error: " + ex.getMessage());
            LogUtils2.writeCrashLog(context, "getWjbsTbsFromDb error: " + ex.getMessage());
            return false;
        }
        finally {
            // This runs on every path, including the early return inside the loop.
            if( cursor != null)
                cursor.close();
        }

        return true;
    }



    /**
     * Despite the name, this passes every entry with a non-empty id to insertBizToDb. Null entries
     * and empty ids are skipped, and a null list counts as success. It stops at the first failure;
     * entries before it have already been passed on and are not undone here.
     */
    public boolean validateTaskBizList(List<TaskBiz> taskBizList, StringBuffer err) {
        err.setLength( 0);

        if( taskBizList == null)
            return true;

        for( TaskBiz it: taskBizList) {
            if( it == null || TextUtils.isEmpty(it.getId()))
                continue;

            if( !insertBizToDb( it, err))
                return false;
        }

        return true;
    }

    /**
     * A null id or requestId is bound as the text "null" by String.valueOf. An update that matches
     * no row is not an error and still returns true.
     */
    public boolean updateGalleryRequestId(String id, String requestId, StringBuffer err){
        err.setLength( 0);

        try {
            String sql = String.format(Locale.getDefault(), "update %s set f_requestId = ? where f_id = ?", "tb_task_dczf");
            db.execSQL(sql, new Object[]{String.valueOf(requestId), String.valueOf(id)});
        }
        catch (Exception ex){
            ex.printStackTrace();
            err.append("updateGalleryRequestId error: ");
            err.append(ex.getMessage());
            LogUtils2.writeCrashLog(context, "updateGalleryRequestId error: " + ex.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Collects the distinct batch values of tb_task_dczf_prj rows with f_bizid '6', in first-seen
     * order, each with a false flag. Batches B1, B2, B1 give two entries, B1 and B2. A batch that
     * comes back empty is collected under one fixed label, so all empty batches share a single
     * entry.
     */
    public boolean queryDczfBatches(List<BatchFilterBean> batchFilterList, StringBuffer err){
        err.setLength( 0);

        if( batchFilterList == null) {
            err.append("getDczfBatch error: batchFilterList cannot be null");
            return false;
        }
        batchFilterList.clear();

        Cursor cursor = null;

        try {
            String sql = String.format(Locale.getDefault(), "select f_batch from %s where f_bizid = '%s'", "tb_task_dczf_prj", "6");

            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                String batch = StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_batch")), "null", "");

                BatchFilterBean exist = null;
                if( !TextUtils.isEmpty(batch)) {
                    exist = new BatchFilterBean(batch, false);
                }
                else {
                    exist = new BatchFilterBean("其他", false);
                }

                boolean find = false;
                // This is a linear scan per row, comparing with equals, so duplicates are caught
                // without a set.
                for (BatchFilterBean it : batchFilterList) {
                    if (exist.getBatch().equals(it.getBatch())) {
                        find = true;
                        break;
                    }
                }

                if (!find) {
                    batchFilterList.add(exist);
                }
            }

            // The finally block still closes the cursor after this return.
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            err.append("getDczfBatch error: ");
            err.append(ex.getMessage());
            LogUtils2.writeCrashLog(context, "getDczfBatch error: " + ex.getMessage());
            return false;
        }
        finally {
            if( cursor != null)
                cursor.close();
        }
    }

    /**
     * Columns are read by position, so the select list must keep this order for indexes 0 to 14.
     * If no row matches both ids, mediaReturn is left untouched and the method still returns true.
     * If several rows match, the last one wins.
     */
    public boolean queryMediaById(String id, String galleryId, Media mediaReturn, StringBuffer err) {
        err.setLength( 0);

        Cursor cursor = null;

        try {
            String sql = String.format("select f_type, f_time, f_localpath, f_lon, f_lat, f_azimuth, f_pitch, f_shape, f_videorecord, f_serverpath " +
                    ",f_mediatimelength " +
                    "  ,f_mediasize" +
                    ", f_mark " +
                    ",f_type_type, f_isApply from %s where f_id=? and f_galleryid=?", "media");
            // String.valueOf turns a null id or galleryId into the text "null", which is what gets
            // bound.
            cursor = db.rawQuery(sql, new String[]{String.valueOf(id), String.valueOf(galleryId)});
            while (cursor.moveToNext()) {
                mediaReturn.setId(StringUtil.getString(id, "null", ""));
                mediaReturn.setGalleryOrDailyTaskId(StringUtil.getString(galleryId, "null", ""));
                mediaReturn.setType(cursor.getInt(0));
                mediaReturn.setTime(StringUtil.getString(cursor.getString(1), "null", ""));
                mediaReturn.setLocalPath(StringUtil.getString(cursor.getString(2), "null", ""));
                mediaReturn.setLon(cursor.getDouble(3));
                mediaReturn.setLat(cursor.getDouble(4));
                mediaReturn.setAzimuth(StringUtil.getString(cursor.getString(5), "null", ""));
                mediaReturn.setPitch(StringUtil.getString(cursor.getString(6), "null", ""));
                mediaReturn.setShape(StringUtil.getString(cursor.getString(7), "null", ""));
                mediaReturn.setVideorecord(StringUtil.getString(cursor.getString(8), "null", ""));
                mediaReturn.setServerpath(StringUtil.getString(cursor.getString(9), "null", ""));
                mediaReturn.setTimeLength(cursor.getInt(10));
                mediaReturn.setMediaSize(cursor.getInt(11));
                mediaReturn.setMark(cursor.getInt(12) == 1 ? true : false);
                mediaReturn.setTypeType(cursor.getInt(13));
                mediaReturn.setApplied(cursor.getInt(14) == 1 ? true : false);
            }

            return true;

        }
        catch (Exception ex){
            ex.printStackTrace();
            err.append("getMediaByIdFromDb error: ");
            err.append(ex.toString());
            LogUtils2.writeCrashLog(context, "getMediaByIdFromDb error: " + ex.getMessage());
            return false;
        }
        finally {
            if( cursor != null)
                cursor.close();
        }

    }

    /**
     * Works like queryWjbsTbs but takes a set of states. A null or empty list applies no state
     * filter, just as a list holding 9 does.
     */
    public boolean queryWjbsTbsByState(String prjId, List<Integer> taskState, List<TaskWjbsTb> wjbsTbList, StringBuffer err){
        err.setLength( 0);

        if( wjbsTbList == null) {
            err.append("getWjbsTbsFromDb wjbsTbList cannot be null");
            return false;
        }
        wjbsTbList.clear();

        Cursor cursor = null;

        try {
            String sql;
            String[] args = null;
            // a list holding state 9 applies no filter on f_task_state
            if( TextUtils.isEmpty(prjId)) {
                if( CollectionUtil.isEmpty(taskState) || taskState.contains(9)) {
                    sql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s'", "tb_task_wjbs", "2");
                }
                else {
                    // States are Integer values written as number text into the SQL, not bound as
                    // arguments.
                    StringBuilder stateCondition = new StringBuilder();
                    for (Integer state : taskState) {
                        if (stateCondition.length() > 0) {
                            stateCondition.append(" or ");
                        }

                        stateCondition.append(" f_task_state = ");
                        stateCondition.append(state);
                    }
                    // The parentheses keep the OR chain inside the AND. For states [1, 3] the tail
                    // reads "and ( f_task_state = 1 or  f_task_state = 3)". Without them, a row in
                    // any bizid could match the second state.
                    sql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and (%s)", "tb_task_wjbs", "2", stateCondition.toString());
                }
            }
            else {
                if( CollectionUtil.isEmpty(taskState) || taskState.contains(9)) {
                    sql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and f_prjid = ?", "tb_task_wjbs", "2");
                }
                else {
                    StringBuilder stateCondition = new StringBuilder();
                    for (Integer state : taskState) {
                        if (stateCondition.length() > 0) {
                            stateCondition.append(" or ");
                        }

                        stateCondition.append(" f_task_state = ");
                        stateCondition.append(state);
                    }
                    sql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and f_prjid = ? and (%s)", "tb_task_wjbs", "2", stateCondition.toString());
                }
                args = new String[]{prjId};

            }

            cursor = db.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                TaskWjbsTb tb = new TaskWjbsTb();
                tb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                tb.setBizid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                tb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                tb.setBslx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bslx")), "null", ""));
                tb.setXmyt(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xmyt")), "null", ""));
                tb.setWyhcjl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyhcjl")), "null", ""));

                tb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                tb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                tb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                tb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                tb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                tb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                tb.setJsmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_js_mj")), "null", ""));
                tb.setJssl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_js_sl")), "null", ""));
                tb.setYsmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_ys_jzmj")), "null", ""));
                tb.setYssl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_ys_sl")), "null", ""));
                tb.setRzmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_rz_jzmj")), "null", ""));
                tb.setRzsl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_rz_sl")), "null", ""));
                tb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                tb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                tb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                tb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                tb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                tb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1 ? true : false);
                tb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1 ? true : false);

                if( !loadLastPicPath( tb, err)) {
                    return false;
                }

                wjbsTbList.add( tb);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            err.append("getWjbsTbsFromDb error: " + ex.getMessage());
            LogUtils2.writeCrashLog(context, "getWjbsTbsFromDb error: " + ex.getMessage());
            return false;
        }
        finally {
            if( cursor != null)
                cursor.close();
        }

        return true;
    }

    /**
     * Inserts the project if its f_id is not stored yet, otherwise updates that row. A null
     * project counts as nothing to save and returns true. A project with a null id fails.
     */
    public boolean saveDczfPrj(TaskDczfPrj prj, boolean isLeader, StringBuffer sb) {
        sb.setLength(0);
        if (prj == null)
            return true;

        if (prj.getId() == null) {
            sb.append("insertDczfPrjToDb id cannot be null");
            return false;
        }

        Cursor cur = null;
        boolean isExist = false;
        // Holds the stored f_ismytask so a non-leader update can write it back unchanged. It stays
        // 0 when the row is new.
        int myTaskFlag = 0;
        try {
            String sql = String.format(Locale.getDefault(), "select f_id, f_ismytask from %s where f_id = ?",
                    "tb_task_dczf_prj");
            cur = db.rawQuery(sql, new String[]{prj.getId()});
            // Only existence and the first row's f_ismytask matter here, because f_id is looked up
            // as a single key.
            if (cur.moveToNext()) {
                isExist = true;
                myTaskFlag = cur.getInt(cur.getColumnIndex("f_ismytask"));
            }

            Object[] args;
            if (!isExist) {
                sql = String.format(Locale.getDefault(),
                        "insert into %s (f_id, f_bizid, f_xzqdm, f_xzqmc, f_code, " +
                                "f_address, f_desc, f_kgsj, f_kgdl, f_innerresult, " +
                                "f_mj, f_createtime, f_userid, f_sourcetype, f_addredit, " +
                                "f_tbaddress, f_name, f_ismytask, f_level, f_fromid, " +
                                "f_batch) " +
                                "values (?, ?, ?, ?, ?, " +
                                "?, ?, ?, ?, ?, " +
                                "?, ?, ?, ?, ?, " +
                                "?, ?, ?, ?, ?, " +
                                "?)",
                        "tb_task_dczf_prj");
                // The values follow the column list above one for one, with f_id first. Null
                // strings are passed through StringUtil.getString with "" as the default, and
                // booleans are stored as 1 or 0.
                args = new Object[]{
                        StringUtil.getString(prj.getId(), ""), StringUtil.getString(prj.getBizId(), ""), StringUtil.getString(prj.getXzqdm(), ""), StringUtil.getString(prj.getXzqmc(), ""), StringUtil.getString(prj.getCode(), ""),
                        StringUtil.getString(prj.getAddress(), ""), StringUtil.getString(prj.getDesc(), ""), StringUtil.getString(prj.getKgjs(), ""), StringUtil.getString(prj.getKgdl(), ""), StringUtil.getString(prj.getInnerresult(), ""),
                        StringUtil.getString(prj.getArea(), ""), StringUtil.getString(prj.getCreateTime(), ""), StringUtil.getString(prj.getUserid(), ""), prj.getSourceType(), prj.isAddrEdit() ? 1 : 0,
                        StringUtil.getString(prj.getTbAddress(), ""), StringUtil.getString(prj.getPrjName(), ""), prj.isMyTask() ? 1 : 0, prj.getLevel(), StringUtil.getString(prj.getFromId(), ""),
                        StringUtil.getString(prj.getBatch(), "")};
            } else {
                sql = String.format(Locale.getDefault(),
                        "update %s set f_bizid = ?, f_xzqdm = ?, f_xzqmc = ?, f_code = ?, " +
                                "f_address = ?, f_desc = ?, f_kgsj = ?, f_kgdl = ?, " +
                                "f_innerresult = ?, f_mj = ?, f_createtime = ?, " +
                                "f_userid = ?, f_sourcetype = ?, f_addredit = ?, " +
                                "f_tbaddress = ?, f_name = ?, f_ismytask = ?, " +
                                "f_level = ?, f_fromid = ?, f_batch = ? where f_id = ?",
                        "tb_task_dczf_prj");
                // Same values as the insert minus the leading f_id, which moves to the end to bind
                // the where clause. Only a leader's save overwrites f_ismytask. Otherwise the
                // value read before the write is kept.
                args = new Object[]{
                        StringUtil.getString(prj.getBizId(), ""), StringUtil.getString(prj.getXzqdm(), ""), StringUtil.getString(prj.getXzqmc(), ""), StringUtil.getString(prj.getCode(), ""),
                        StringUtil.getString(prj.getAddress(), ""), StringUtil.getString(prj.getDesc(), ""), StringUtil.getString(prj.getKgjs(), ""), StringUtil.getString(prj.getKgdl(), ""),
                        StringUtil.getString(prj.getInnerresult(), ""), StringUtil.getString(prj.getArea(), ""), StringUtil.getString(prj.getCreateTime(), ""),
                        StringUtil.getString(prj.getUserid(), ""), prj.getSourceType(), prj.isAddrEdit() ? 1 : 0,
                        StringUtil.getString(prj.getTbAddress(), ""), StringUtil.getString(prj.getPrjName(), ""), isLeader ? (prj.isMyTask() ? 1 : 0) : myTaskFlag,
                        prj.getLevel(), StringUtil.getString(prj.getFromId(), ""), StringUtil.getString(prj.getBatch(), ""),
                        StringUtil.getString(prj.getId(), "")};
            }
            db.execSQL(sql, args);
        } catch (Exception e) {
            e.printStackTrace();
            sb.append("insertDczfPrjToDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "insertDczfPrjToDb error: " + e.getMessage());
            return false;
        } finally {
            if (cur != null)
                cur.close();
        }

        return true;
    }

    /**
     * The state is formatted into the SQL as an integer and the id is bound. String.valueOf turns
     * a null id into the text "null", so no real row is matched and the call still returns true.
     */
    public boolean updateDczfTjState(int tjState, String dczfTbId, StringBuffer sb) {
        sb.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(), "update %s set f_task_state_tj = %d where f_id = ?",
                    "tb_task_dczf", tjState);
            db.execSQL(sql, new Object[]{String.valueOf(dczfTbId)});
        } catch (Exception e) {
            e.printStackTrace();
            sb.append("updateDczfTjState error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "updateDczfTjState error: " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Fills the passed project from the row with f_bizid "6" and the given f_fromid. If nothing
     * matches, the project is left untouched and true is returned. If several rows match, each one
     * overwrites the fields, so the last row read wins.
     */
    public boolean loadPrjByFromId(String fromId, TaskDczfPrj prj, StringBuffer sb) {
        sb.setLength(0);
        Cursor cur = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_bizid = ? and f_fromid = ?", "tb_task_dczf_prj");
            cur = db.rawQuery(sql, new String[]{"6", String.valueOf(fromId)});
            while (cur.moveToNext()) {
                prj.setId(StringUtil.getString(cur.getString(cur.getColumnIndex("f_id")), "null", ""));
                prj.setPrjName(StringUtil.getString(cur.getString(cur.getColumnIndex("f_name")), "null", ""));
                prj.setBizId(StringUtil.getString(cur.getString(cur.getColumnIndex("f_bizid")), "null", ""));
                prj.setXzqdm(StringUtil.getString(cur.getString(cur.getColumnIndex("f_xzqdm")), "null", ""));
                prj.setXzqmc(StringUtil.getString(cur.getString(cur.getColumnIndex("f_xzqmc")), "null", ""));
                prj.setCode(StringUtil.getString(cur.getString(cur.getColumnIndex("f_code")), "null", ""));
                prj.setAddress(StringUtil.getString(cur.getString(cur.getColumnIndex("f_address")), "null", ""));
                prj.setTbAddress(StringUtil.getString(cur.getString(cur.getColumnIndex("f_tbaddress")), "null", ""));
                prj.setAddrEdit(cur.getInt(cur.getColumnIndex("f_addredit")) == 1);
                prj.setDesc(StringUtil.getString(cur.getString(cur.getColumnIndex("f_desc")), "null", ""));
                prj.setKgjs(StringUtil.getString(cur.getString(cur.getColumnIndex("f_kgsj")), "null", ""));
                prj.setKgdl(StringUtil.getString(cur.getString(cur.getColumnIndex("f_kgdl")), "null", ""));
                prj.setInnerresult(StringUtil.getString(cur.getString(cur.getColumnIndex("f_innerresult")), "null", ""));
                prj.setSourceType(cur.getInt(cur.getColumnIndex("f_sourcetype")));
                prj.setArea(StringUtil.getString(cur.getString(cur.getColumnIndex("f_mj")), "null", ""));
                prj.setCreateTime(StringUtil.getString(cur.getString(cur.getColumnIndex("f_createtime")), "null", ""));
                prj.setUserid(StringUtil.getString(cur.getString(cur.getColumnIndex("f_userid")), "null", ""));
                prj.setMyTask(cur.getInt(cur.getColumnIndex("f_ismytask")) == 1);
                prj.setLevel(cur.getInt(cur.getColumnIndex("f_level")));
                prj.setFromId(StringUtil.getString(cur.getString(cur.getColumnIndex("f_fromid")), "null", ""));
                // f_batch is read only when the result has that column, so tables without it still
                // load.
                if (cur.getColumnIndex("f_batch") != -1) {
                    prj.setBatch(StringUtil.getStringIgnoreCase(cur.getString(cur.getColumnIndex("f_batch")), "null", ""));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            sb.append("getXfjbPrjByPrjid error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getXfjbPrjByPrjid error: " + e.getMessage());
            return false;
        } finally {
            if (cur != null)
                cur.close();
        }
        return true;
    }

    /**
     * Replaces the list contents with media rows of one type for the given gallery or daily task
     * id. The list is cleared before the query, so on failure it may hold only part of the rows.
     */
    public boolean loadMediaByGalleryId(String galleryOrDailyTaskId, int type, SortType sort, List<Media> medias, StringBuffer sb) {
        sb.setLength(0);
        medias.clear();

        // The getters below read by position, so this column order must stay in step with indexes
        // 0 to 15.
        String sql = String.format("select f_id, f_type, f_time, f_localpath, f_lon, f_lat, f_azimuth, f_pitch, f_shape, f_videorecord, f_serverpath ,f_mediatimelength   ,f_mediasize, f_mark ,f_type_type, f_isApply from %s where f_galleryid=? and f_type = %d "
                , "media", type);

        // Any other sort value, null included, adds no order by, and rows come back in whatever
        // order the database returns.
        if (sort == SortType.Asc) {
            sql += (" order by f_time asc");
        } else if (sort == SortType.Desc) {
            sql += (" order by f_time desc");
        }

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{String.valueOf(galleryOrDailyTaskId)});
            while (cursor.moveToNext()) {
                Media media = new Media();
                media.setId(cursor.getString(0));
                // The id is copied from the argument rather than read, because the query already
                // filters on f_galleryid.
                media.setGalleryOrDailyTaskId(galleryOrDailyTaskId);
                media.setType(cursor.getInt(1));
                media.setTime(cursor.getString(2));
                media.setLocalPath(cursor.getString(3));
                media.setLon(cursor.getDouble(4));
                media.setLat(cursor.getDouble(5));
                media.setAzimuth(cursor.getString(6));
                media.setPitch(cursor.getString(7));
                media.setShape(cursor.getString(8));
                media.setVideorecord(cursor.getString(9));
                media.setServerpath(cursor.getString(10));
                media.setTimeLength(cursor.getInt(11));
                media.setMediaSize(cursor.getInt(12));
                media.setMark(cursor.getInt(13) == 1);
                media.setTypeType(cursor.getInt(14));
                media.setApplied(cursor.getInt(15) == 1);

                medias.add(media);
            }
            cursor.close();
            return true;
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
            sb.append("getMediaListByGalleryIdFromDb error: ");
            LogUtils2.writeCrashLog(context, "getMediaListByGalleryIdFromDb error: " + e.getMessage());
            sb.append(e.toString());
            return false;
        }
    }

    /**
     * Replaces the list contents with rows whose f_task_state_tj is 0 and whose f_task_state is
     * not 0. A null list is rejected because it cannot be filled.
     */
    public boolean loadDczfTbs(String prjid, List<TaskDczfTb> dczfTbList, StringBuffer sb) {
        sb.setLength(0);

        if (dczfTbList == null) {
            sb.append("getDczfTbsFromDb dczfTbList cannot be null");
            return false;
        }

        dczfTbList.clear();

        Cursor cur = null;
        try {
            // An empty or null project id drops the project filter, so matching rows from every
            // project are returned.
            if (!TextUtils.isEmpty(prjid)) {
                String sql = String.format(Locale.getDefault(), "select * from %s where f_prjid = ? and f_task_state_tj = %d and f_task_state != %d",
                        "tb_task_dczf", 0, 0);
                cur = db.rawQuery(sql, new String[]{prjid});
            } else {
                String sql = String.format(Locale.getDefault(), "select * from %s where f_task_state_tj = %d and f_task_state != %d",
                        "tb_task_dczf", 0, 0);
                cur = db.rawQuery(sql, null);
            }
            while (cur.moveToNext()) {
                TaskDczfTb tb = new TaskDczfTb();
                tb.setId(StringUtil.getString(cur.getString(cur.getColumnIndex("f_id")), "null", ""));
                // Every row gets business id "6", the same value loadPrjByFromId filters projects
                // by.
                tb.setBizid("6");
                tb.setPrjid(StringUtil.getString(cur.getString(cur.getColumnIndex("f_prjid")), "null", ""));
                tb.setMj(StringUtil.getString(cur.getString(cur.getColumnIndex("f_mj")), "null", ""));
                tb.setShape(StringUtil.getString(cur.getString(cur.getColumnIndex("f_shape")), "null", ""));
                tb.setShape1(StringUtil.getString(cur.getString(cur.getColumnIndex("f_shape1")), "null", ""));
                tb.setSign(StringUtil.getString(cur.getString(cur.getColumnIndex("f_sign")), "null", ""));
                tb.setCloudId(StringUtil.getString(cur.getString(cur.getColumnIndex("f_cloudid")), "null", ""));
                tb.setVipCloudId(StringUtil.getString(cur.getString(cur.getColumnIndex("f_vipcloudid")), "null", ""));
                tb.setWebCloudId(StringUtil.getString(cur.getString(cur.getColumnIndex("f_webcloudid")), "null", ""));
                tb.setRequestId(StringUtil.getString(cur.getString(cur.getColumnIndex("f_requestid")), "null", ""));
                tb.setYjcds(StringUtil.getString(cur.getString(cur.getColumnIndex("f_yjc_ds")), "null", ""));
                tb.setYjcts(StringUtil.getString(cur.getString(cur.getColumnIndex("f_yjc_ts")), "null", ""));
                tb.setYjcmj(StringUtil.getString(cur.getString(cur.getColumnIndex("f_yjc_mj")), "null", ""));
                tb.setZjds(StringUtil.getString(cur.getString(cur.getColumnIndex("f_zj_ds")), "null", ""));
                tb.setZjts(StringUtil.getString(cur.getString(cur.getColumnIndex("f_zj_ts")), "null", ""));
                tb.setZjmj(StringUtil.getString(cur.getString(cur.getColumnIndex("f_zj_mj")), "null", ""));
                tb.setOutresult(StringUtil.getString(cur.getString(cur.getColumnIndex("f_outresult")), "null", ""));
                tb.setResult(StringUtil.getString(cur.getString(cur.getColumnIndex("f_result")), "null", ""));
                tb.setWtlx(StringUtil.getString(cur.getString(cur.getColumnIndex("f_wtlx")), "null", ""));
                tb.setTaskState(cur.getInt(cur.getColumnIndex("f_task_state")));
                tb.setUserid(StringUtil.getString(cur.getString(cur.getColumnIndex("f_userid")), "null", ""));
                tb.setAssigntime(StringUtil.getString(cur.getString(cur.getColumnIndex("f_assigntime")), "null", ""));
                tb.setCreatTime(StringUtil.getString(cur.getString(cur.getColumnIndex("f_createtime")), "null", ""));
                tb.setLastModifyTime(StringUtil.getString(cur.getString(cur.getColumnIndex("f_lastmodifytime")), "null", ""));
                tb.setUploaded(cur.getInt(cur.getColumnIndex("f_isuploaded")) == 1);
                tb.setMyCreate((cur.getInt(cur.getColumnIndex("f_ismycreate")) == 1));
                tb.setOutDescBefore(StringUtil.getString(cur.getString(cur.getColumnIndex("f_descbefore")), "null", ""));
                tb.setOutDateBefore(StringUtil.getString(cur.getString(cur.getColumnIndex("f_datebefore")), "null", ""));
                tb.setOutDescAfter(StringUtil.getString(cur.getString(cur.getColumnIndex("f_descafter")), "null", ""));
                tb.setOutDateAfter(StringUtil.getString(cur.getString(cur.getColumnIndex("f_dateafter")), "null", ""));
                tb.setTjState(cur.getInt(cur.getColumnIndex("f_task_state_tj")));
                // f_shape_g and f_shape_b are read only when present, so tables without those
                // columns still load.
                if (cur.getColumnIndex("f_shape_g") != -1) {
                    tb.setShapeG(StringUtil.getString(cur.getString(cur.getColumnIndex("f_shape_g")), "null", ""));
                }
                if (cur.getColumnIndex("f_shape_b") != -1) {
                    tb.setShapeB(StringUtil.getString(cur.getString(cur.getColumnIndex("f_shape_b")), "null", ""));
                }

                dczfTbList.add(tb);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sb.append("getDczfTbsFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getDczfTbsFromDb error: " + e.getMessage());
            return false;
        } finally {
            if (cur != null)
                cur.close();
        }
        return true;
    }

    /**
     * Saves each project in order. Null entries and entries with an empty id are skipped. The loop
     * stops at the first failure and leaves its message in the buffer. Projects saved before that
     * stay written, because no transaction wraps the loop.
     */
    public boolean saveDczfPrjs(List<TaskDczfPrj> prjs, boolean isLeader, StringBuffer sb) {
        sb.setLength(0);

        if (prjs == null) {
            return true;
        }

        for (TaskDczfPrj prj : prjs) {
            if (prj != null) {
                if (!TextUtils.isEmpty(prj.getId())) {
                    boolean success = saveDczfPrj(prj, isLeader, sb);
                    if (!success)
                        return false;
                }
            }
        }

        return true;
    }

    /**
     * Sets f_drone_state on the row with the given id. The table comes from getTableName, except
     * that an empty or null type always writes to "basic".
     */
    public boolean updateDroneState(String mtType,String tbid,int state, StringBuffer sb){
        sb.setLength(0);
        String sql = "";
        String tableName = getTableName(mtType);
        if(TextUtils.isEmpty(mtType)){
            tableName = "basic";
        }
        try {
            sql = String.format(Locale.getDefault(), "update %s set f_drone_state = %d where f_id = ?",
                    tableName,state);
            db.execSQL(sql, new Object[]{String.valueOf(tbid)});
        }catch (Exception e){
            e.printStackTrace();
            sb.append("updateDroneState: "+e.getMessage());
            LogUtils2.writeCrashLog(context, "updateDroneState error: " + e.getMessage());
            return false;
        }
        return true;
    }

    private static final String TABLE_MEDIA = "media";

    private static final String TABLE_XF_DCZF_PRJ = "tb_task_dczf_prj";

    private static final String TABLE_XF_DCZF_TB = "tb_task_dczf";

    /**
     * Fills the caller's bean from the project row with this id and f_bizid 6. Returns true even
     * when no row matches, and the bean is then left as it was. Returns false only when the query
     * or a column read throws, and the reason is then in errorInfo.
     */
    public boolean loadPrjById(String prjid, TaskDczfPrj bean, StringBuffer errorInfo) {
        errorInfo.setLength(0);
        Cursor cursor = null;
        try {
            String query = String.format(Locale.getDefault(), "select * from %s where f_bizid = ? and f_id = ?", TABLE_XF_DCZF_PRJ);
            cursor = db.rawQuery(query, new String[]{"6", String.valueOf(prjid)});
            // If more than one row matched, each later row overwrites the bean, so the last row
            // wins.
            while (cursor.moveToNext()) {
                bean.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                bean.setPrjName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_name")), "null", ""));
                bean.setBizId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                bean.setXzqdm(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xzqdm")), "null", ""));
                bean.setXzqmc(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xzqmc")), "null", ""));
                bean.setCode(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_code")), "null", ""));
                bean.setAddress(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_address")), "null", ""));
                bean.setTbAddress(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_tbaddress")), "null", ""));
                bean.setAddrEdit(cursor.getInt(cursor.getColumnIndex("f_addredit")) == 1);
                bean.setDesc(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_desc")), "null", ""));
                bean.setKgjs(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_kgsj")), "null", ""));
                bean.setKgdl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_kgdl")), "null", ""));
                bean.setInnerresult(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_innerresult")), "null", ""));
                bean.setSourceType(cursor.getInt(cursor.getColumnIndex("f_sourcetype")));
                bean.setArea(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                bean.setCreateTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                bean.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));
                bean.setMyTask(cursor.getInt(cursor.getColumnIndex("f_ismytask")) == 1);
                bean.setLevel(cursor.getInt(cursor.getColumnIndex("f_level")));
                bean.setFromId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_fromid")), "null", ""));
                // The batch column may be missing from the table. getColumnIndex then returns -1,
                // and the batch is left untouched instead of failing the whole load.
                if (cursor.getColumnIndex("f_batch") != -1) {
                    bean.setBatch(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_batch")), "null", ""));
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            errorInfo.append("getXfjbPrjByPrjid error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getXfjbPrjByPrjid error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Counts projects with f_bizid 6 that have at least one parcel row with f_ismycreate 0.
     * Returns -1 if the query throws. A count query always yields one row, so otherwise the result
     * is 0 or more.
     */
    public int getDczfPrjSize(StringBuffer errorInfo) {
        errorInfo.setLength(0);
        Cursor cursor = null;
        int result = -1;
        try {
            // The constant values are put into the SQL text by format instead of being bound. Only
            // literals are inserted, never caller input.
            String query = String.format(Locale.getDefault(), "select count(*) as result " +
                            " from %s where f_bizid = '%s' and f_id in (select f_prjid from %s where f_ismycreate = 0)",
                    TABLE_XF_DCZF_PRJ, "6", TABLE_XF_DCZF_TB);
            cursor = db.rawQuery(query, null);
            if (cursor.moveToNext()) {
                result = cursor.getInt(0);
            }
        } catch (Exception e) {
            errorInfo.append("getXfDczfPrjSize error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, errorInfo.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Inserts the parcel, or merges it into the stored row with the same f_id. A null parcel is
     * treated as nothing to do and returns true. A null id returns false without touching the
     * database.
     */
    public boolean insertDczfTb(TaskDczfTb tb, boolean isCloudData, StringBuffer errorInfo) {
        errorInfo.setLength(0);

        String insertSql = null;
        String updateSql = null;
        Object[] bindArgs = null;

        if (tb == null) {
            return true;
        } else if (tb.getId() == null) {
            errorInfo.append("insertDczfTbToDb id cannot be null");
            return false;
        }

        Cursor cursor = null;
        try {
            // Holds the stored row's values for the merge below. Its bizid is set to 6, not read
            // from the cursor.
            TaskDczfTb temp = new TaskDczfTb();

            String query = String.format(Locale.getDefault(), "select * from %s where f_id = ?", TABLE_XF_DCZF_TB);
            cursor = db.rawQuery(query, new String[]{tb.getId()});

            boolean isExist = false;
            if (cursor.moveToNext()) {
                isExist = true;
                temp.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                temp.setBizid("6");
                temp.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                temp.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                temp.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                temp.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                temp.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                temp.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                temp.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                temp.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                temp.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                temp.setYjcds(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_yjc_ds")), "null", ""));
                temp.setYjcts(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_yjc_ts")), "null", ""));
                temp.setYjcmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_yjc_mj")), "null", ""));
                temp.setZjds(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zj_ds")), "null", ""));
                temp.setZjts(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zj_ts")), "null", ""));
                temp.setZjmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zj_mj")), "null", ""));
                temp.setOutresult(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_outresult")), "null", ""));
                temp.setResult(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_result")), "null", ""));
                temp.setWtlx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wtlx")), "null", ""));
                temp.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                temp.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));
                temp.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                temp.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                temp.setLastModifyTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_lastmodifytime")), "null", ""));
                temp.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                temp.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
                temp.setOutDescBefore(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_descbefore")), "null", ""));
                temp.setOutDateBefore(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_datebefore")), "null", ""));
                temp.setOutDescAfter(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_descafter")), "null", ""));
                temp.setOutDateAfter(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_dateafter")), "null", ""));
                temp.setTjState(cursor.getInt(cursor.getColumnIndex("f_task_state_tj")));


                // These columns may be missing from the table. They are read only when present,
                // otherwise temp keeps its defaults.
                if (cursor.getColumnIndex("f_task_to_task_from_type") != -1) {
                    temp.setTask2TaskfromType(cursor.getInt(cursor.getColumnIndex("f_task_to_task_from_type")));
                    temp.setTask2Taskorgid(cursor.getString(cursor.getColumnIndex("f_task_to_task_orgid")));
                }
                if (cursor.getColumnIndex("f_shape_g") != -1) {
                    temp.setShapeG(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape_g")), "null", ""));
                }
                if (cursor.getColumnIndex("f_shape_b") != -1) {
                    temp.setShapeB(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape_b")), "null", ""));
                }
            }
            // The insert needs 33 placeholders. bindArgs must follow the column list one to one,
            // so add or move a column in both places together.
            if (!isExist) {
                // insert
                insertSql = String.format(Locale.getDefault(), "insert " +
                                "into %s (f_id, f_prjid, f_mj, f_shape, f_shape1, f_sign, " +
                                "f_cloudid, f_vipcloudid, f_webcloudid, f_yjc_ds, f_yjc_ts, f_yjc_mj, " +
                                "f_zj_ds, f_zj_ts, f_zj_mj, f_outresult, f_result, f_wtlx, f_task_state, " +
                                "f_userid, f_createtime, f_assigntime, f_ismycreate, f_descbefore, " +
                                "f_datebefore, f_descafter, f_dateafter, f_task_state_tj, " +
                                "f_requestid,f_task_to_task_from_type,f_task_to_task_orgid, f_shape_g, f_shape_b) " +
                                "values (?, ?, ?, ?, ?, ?, " +
                                "?, ?, ?, ?, ?, ?, " +
                                "?, ?, ?, ?, ?, ?, ?, " +
                                "?, ?, ?, ?, ?, " +
                                "?, ?, ?, ?, " + "?, ?, ?, ?, ?)",
                        TABLE_XF_DCZF_TB);
                bindArgs = new Object[]{
                        StringUtil.getString(tb.getId(), ""), StringUtil.getString(tb.getPrjid(), ""),
                        StringUtil.getString(tb.getMj(), ""), StringUtil.getString(tb.getShape(), ""),
                        StringUtil.getString(tb.getShape1(), ""), StringUtil.getString(tb.getSign(), ""),
                        StringUtil.getString(tb.getCloudId(), ""), StringUtil.getString(tb.getVipCloudId(), ""),

                        StringUtil.getString(tb.getWebCloudId(), ""), StringUtil.getString(tb.getYjcds(), ""),
                        StringUtil.getString(tb.getYjcts(), ""),

                        StringUtil.getString(tb.getYjcmj(), ""), StringUtil.getString(tb.getZjds(), ""),
                        StringUtil.getString(tb.getZjts(), ""), StringUtil.getString(tb.getZjmj(), ""),
                        StringUtil.getString(tb.getOutresult(), ""), StringUtil.getString(tb.getResult(), ""),
                        StringUtil.getString(tb.getWtlx(), ""), tb.getTaskState(),
                        StringUtil.getString(tb.getUserid(), ""), StringUtil.getString(tb.getCreatTime(), ""),
                        StringUtil.getString(tb.getAssigntime(), ""), (tb.isMyCreate() ? 1 : 0),
                        StringUtil.getString(tb.getOutDescBefore(), ""), StringUtil.getString(tb.getOutDateBefore(), ""),
                        StringUtil.getString(tb.getOutDescAfter(), ""), StringUtil.getString(tb.getOutDateAfter(), ""),
                        tb.getTjState(), StringUtil.getString(tb.getRequestId(), ""),
                        tb.getTask2TaskfromType(),
                        StringUtil.getString(tb.getTask2Taskorgid(), ""),
                        StringUtil.getString(tb.getShapeG(), ""), StringUtil.getString(tb.getShapeB(), "")
                };
            } else {
                // These flags compare new and stored values with null treated as empty. So null
                // and "" count as equal, and neither counts as a change.
                boolean shapeDiff = !StringUtil.getString(tb.getShape(), "").equals(StringUtil.getString(temp.getShape(), ""));
                boolean shape1Diff = !StringUtil.getString(tb.getShape1(), "").equals(StringUtil.getString(temp.getShape1(), ""));
                boolean mjDiff = !StringUtil.getString(tb.getMj(), "").equals(StringUtil.getString(temp.getMj(), ""));
                boolean sgDiff = !StringUtil.getString(tb.getShapeG(), "").equals(StringUtil.getString(temp.getShapeG(), ""));
                boolean sbDiff = !StringUtil.getString(tb.getShapeB(), "").equals(StringUtil.getString(temp.getShapeB(), ""));

                // update
                updateSql = String.format(Locale.getDefault(), "update %s set " +
                                "f_prjid = ?, f_mj = ?, f_shape = ?, f_shape1 = ?, f_sign = ?, f_cloudid = ?, f_vipcloudid = ?, " +
                                "f_webcloudid = ?, f_yjc_ds = ?, f_yjc_ts = ?, f_yjc_mj = ?, f_zj_ds = ?, f_zj_ts = ?, f_zj_mj = ?, " +
                                "f_outresult = ?, f_result = ?, f_wtlx = ?, f_task_state = ?, f_userid = ?, f_createtime = ?, f_assigntime = ?, f_ismycreate = ?," +
                                "f_descbefore = ?, f_datebefore = ?, f_descafter = ?, f_dateafter = ?, f_task_state_tj = ?, f_requestid = ?," +
                                "f_shape_g = ?, f_shape_b = ? " +
                                "where f_id = ?",
                        TABLE_XF_DCZF_TB);
                // The order must match the SET list, with the id last for the WHERE. Cloud data
                // overwrites the merged fields. Local edits keep the stored sign, task state,
                // before/after descriptions and tj state. The area rule for local data, worked
                // through: shape changed gives the new area; else shape1 changed keeps the stored
                // area; else an area change gives the new area; else the stored area. For example,
                // stored 12.5 with new 13.0 and only shape1 changed writes 12.5.
                bindArgs = new Object[]{
                        StringUtil.getString(tb.getPrjid(), ""),
                        StringUtil.getString(isCloudData ? tb.getMj() : shapeDiff ? tb.getMj() : shape1Diff ? temp.getMj() : mjDiff ? tb.getMj() : temp.getMj(), ""),
                        StringUtil.getString(tb.getShape(), ""),
                        StringUtil.getString(isCloudData ? tb.getShape1() : shapeDiff ? tb.getShape1() : temp.getShape1(), ""),
                        StringUtil.getString(isCloudData ? tb.getSign() : temp.getSign(), ""),
                        StringUtil.getString(isCloudData ? tb.getCloudId() : shapeDiff ? tb.getCloudId() : temp.getCloudId(), ""),
                        StringUtil.getString(isCloudData ? tb.getVipCloudId() : shapeDiff ? tb.getVipCloudId() : temp.getVipCloudId(), ""),

                        StringUtil.getString(tb.getWebCloudId(), ""), StringUtil.getString(tb.getYjcds(), ""),
                        StringUtil.getString(tb.getYjcts(), ""),

                        StringUtil.getString(tb.getYjcmj(), ""), StringUtil.getString(tb.getZjds(), ""),
                        StringUtil.getString(tb.getZjts(), ""), StringUtil.getString(tb.getZjmj(), ""),
                        StringUtil.getString(tb.getOutresult(), ""), StringUtil.getString(tb.getResult(), ""),
                        StringUtil.getString(tb.getWtlx(), ""), (isCloudData ? tb.getTaskState() : temp.getTaskState()),
                        StringUtil.getString(tb.getUserid(), ""), StringUtil.getString(tb.getCreatTime(), ""),
                        StringUtil.getString(tb.getAssigntime(), ""), (tb.isMyCreate() ? 1 : 0),

                        StringUtil.getString(isCloudData ? tb.getOutDescBefore() : temp.getOutDescBefore(), ""),
                        StringUtil.getString(tb.getOutDateBefore(), ""),
                        StringUtil.getString(isCloudData ? tb.getOutDescAfter() : temp.getOutDescAfter(), ""),
                        StringUtil.getString(tb.getOutDateAfter(), ""), (isCloudData ? tb.getTjState() : temp.getTjState()),
                        StringUtil.getString(isCloudData ? tb.getRequestId() : shapeDiff ? tb.getRequestId() : temp.getRequestId(), ""),
                        StringUtil.getString(isCloudData ? tb.getShapeG() : sgDiff ? tb.getShapeG() : temp.getShapeG(), ""),
                        StringUtil.getString(isCloudData ? tb.getShapeB() : sbDiff ? tb.getShapeB() : temp.getShapeB(), ""),
                        StringUtil.getString(tb.getId(), "")};

                // When only shape1 changed locally, the stored area is passed on to the project.
                // Anything that call writes to errorInfo stays there, but this method still goes
                // on to run the update.
                if (!isCloudData) {
                    if (!shapeDiff && shape1Diff) {
                        updateDczfPrjMj(tb.getPrjid(), StringUtil.getString(temp.getMj(), ""), errorInfo);
                    }
                }

                // Gives the caller's parcel the same request id that the update writes, so the
                // object matches the stored row afterwards.
                tb.setRequestId(StringUtil.getString(isCloudData ? tb.getRequestId() : shapeDiff ? tb.getRequestId() : temp.getRequestId(), ""));
            }

            // Logs only the SQL text, not the bound values.
            Log.i("haha", "insertDczfTbToDb: " +(insertSql != null ? insertSql : updateSql));

            // Exactly one of the two statements is set at this point. The update does not write
            // the task-to-task columns, so those keep the values they got on insert. Neither
            // statement writes f_isuploaded.
            db.execSQL(insertSql != null ? insertSql : updateSql, bindArgs);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            errorInfo.append("insertDczfTbToDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "insertDczfTbToDb error: " + e.getMessage());
        } finally {
            // The lookup cursor stays open during execSQL and is closed only here.
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * 修改无人机状态和无人机飞行时间
     *
     * @param field      业务类型
     * @param id         记录id
     * @param state      新无人机状态
     * @param droneTime  新无人机飞行时间
     * @param errorInfo  错误信息
     * @return 是否成功
     */
    public boolean updateDroneStateAndTime(String field, String id, int state, long droneTime, StringBuffer errorInfo) {
        // errorInfo is cleared first, so after a call it holds only this call's message.
        errorInfo.setLength(0);
        String tableName = getTableName(field);
        // The fallback depends on field being empty, not on what getTableName returned.
        if (TextUtils.isEmpty(field)) {
            //field为空时默认一个表名，防止出现表名为空的错误
            tableName = "basic";
        }
        // droneTime is written as a quoted string. state is inlined, and only the record id is
        // bound.
        String strSql = String.format(Locale.getDefault(), "update %s set f_drone_state = %d, f_drone_time = '%s' where f_id = ?",
                tableName, state, droneTime);
        try {
            db.execSQL(strSql, new Object[]{id});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            errorInfo.append("updateDroneStateAndTime: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "updateDroneStateAndTime error: " + e.getMessage());
            return false;
        }
    }

    public int getDczfPrjSize2(StringBuffer errorInfo) {
        errorInfo.setLength(0);
        // -1 is returned only when the query throws. count(*) always yields exactly one row, so on
        // success the loop sets the count once.
        int result = -1;
        Cursor cursor = null;

        String strSql = "select count(*) as result ";
        strSql += " from %s where f_bizid = '%s' ";
        strSql = String.format(Locale.getDefault(), strSql,
                "tb_task_dczf_prj",
                "6");

        try {
            cursor = db.rawQuery(strSql, null);
            while (cursor.moveToNext()) {
                result = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            errorInfo.append(e.getMessage());
            LogUtils2
                    .writeCrashLog(context, "getDczfPrjSize error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
    /**
     * 根据画廊id，加载该画廊下的所有媒体
     *
     * @param galleryId  画廊id
     * @param mediaList  媒体列表，结果存入其中
     * @param errorInfo  错误信息
     * @return 是否成功
     */
    public boolean getMediaListByGalleryIdFromDb(String galleryId, List<Media> mediaList, StringBuffer errorInfo) {
        errorInfo.setLength(0);
        // The caller's list is cleared before querying, so on failure it holds only the rows read
        // before the exception.
        mediaList.clear();
        String strSql = "select f_id, f_galleryid, f_type, f_time, f_lon, f_lat,f_azimuth,f_pitch, f_shape, f_videorecord,";
        strSql += "f_serverpath,f_mediatimelength,f_mediasize ,f_mark,f_typetype ";
        strSql += " from %s where f_galleryid=?";
        strSql = String.format(strSql, "media");

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(strSql, new String[]{galleryId});
            while (cursor.moveToNext()) {
                Media media = new Media();
                media.setId(cursor.getString(0));
                media.setGalleryOrDailyTaskId(cursor.getString(1));
                // The query filters on f_galleryid = galleryId, so this overwrites column 1 with
                // the same value.
                media.setGalleryOrDailyTaskId(galleryId);
                media.setType(cursor.getInt(2));
                media.setTime(cursor.getString(3));
                media.setLon(cursor.getDouble(4));
                media.setLat(cursor.getDouble(5));
                media.setAzimuth(cursor.getString(6));
                media.setPitch(cursor.getString(7));
                media.setShape(cursor.getString(8));
                media.setVideorecord(cursor.getString(9));
                media.setServerpath(cursor.getString(10));
                media.setTimeLength(cursor.getInt(11));
                media.setMediaSize(cursor.getInt(12));
                // f_mark is stored as an integer. Only 1 maps to true; any other value is false.
                media.setMark(cursor.getInt(13) == 1);
                media.setTypeType(cursor.getInt(14));
                mediaList.add(media);
            }
            cursor.close();
            return true;
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            errorInfo.append("getMediaListByGalleryIdFromDb error: ");
            errorInfo.append(e.toString());
            LogUtils2.writeCrashLog(context, "getMediaListByGalleryIdFromDb error: " + e.getMessage());
            return false;
        }
    }
    /**
     * 从数据库中获取非我创建的项目个数
     *
     * @return 项目个数, -1: 出错
     */
    public int getXfLzgdPrjSize(StringBuffer errorInfo) {
        errorInfo.setLength(0);
        // Same contract as the other count: -1 on failure, otherwise the count of projects with
        // bizid "-7" and f_ismycreate 0.
        int result = -1;
        Cursor cursor = null;

        String strSql = "select count(*) as result ";
        strSql += " from %s where f_bizid = '%s' and f_ismycreate = 0";
        strSql = String.format(Locale.getDefault(), strSql, "tb_app_task_lzgd_prj", "-7");

        try {
            cursor = db.rawQuery(strSql, null);
            while (cursor.moveToNext()) {
                result = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            errorInfo.append("getXfLzgdPrjSize error: ");
            errorInfo.append(e.getMessage());
            LogUtils2.writeCrashLog(context, errorInfo.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
    // 逐个写入有id的图斑，遇到失败即返回false
    public boolean checkTbList(List<TaskDczfTb> list, boolean mustLoadData, StringBuffer errorInfo) {
        errorInfo.setLength(0);

        // A null list counts as nothing to write and reports success.
        if (list == null) {
            return true;
        }

        for (TaskDczfTb tb : list) {
            // Entries that are null or have an empty id are skipped without reporting anything.
            if (tb != null && !TextUtils.isEmpty(tb.getId())) {
                // The loop stops at the first failed insert. Later entries are not attempted, and
                // errorInfo keeps that insert's message.
                if (!insertDczfTb(tb, mustLoadData, errorInfo)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 根据画廊id，更新该画廊下所有媒体的申请状态
     *
     * @param galleryId  画廊id
     * @param isApply    是否已申请
     * @param errorInfo  错误信息
     * @return 是否成功
     */
    public boolean updateGalleryMediaApply(String galleryId, boolean isApply, StringBuffer errorInfo) {
        errorInfo.setLength(0);
        String strSql = "update %s set f_isApply = %d where f_galleryid = ?";
        // isApply is stored as 1 or 0. The gallery id is bound, so the update covers every media
        // row in that gallery.
        strSql = String.format(Locale.getDefault(), strSql, "media", isApply ? 1 : 0);
        try {
            db.execSQL(strSql, new Object[]{galleryId});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            errorInfo.append("updateGalleryMediaApply " + galleryId + " error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, errorInfo.toString());
            return false;
        }
    }

    /**
     * 从数据库中获取地村综复项目
     *
     * @param dczfPrjList  项目list
     * @param filterBean   过滤信息
     * @param typeFilters  批次过滤
     * @param keyword      关键词
     * @param page         页码
     * @param errorInfo    错误信息
     * @return 项目总数, -1: 出错
     */
    public int getDczfPrjsFromDb(List<TaskDczfPrj> dczfPrjList, FilterBean filterBean, List<BatchFilterBean> typeFilters,
                                 String keyword, int page, StringBuffer errorInfo) {
        errorInfo.setLength(0);
        // A null target list is reported as an error with -1, because results cannot be returned
        // through it.
        if (dczfPrjList == null) {
            errorInfo.append("getDczfPrjsFromDb dczfPrjList cannot be null");
            return -1;
        }
        // The list is cleared before querying, so a failure leaves it holding only the projects
        // read before the error.
        dczfPrjList.clear();

        Cursor cursor = null;
        Cursor cursor2 = null;
        try {
            //查询地村综复项目列表sql
            String strSql = "select * from %s where f_bizid = '%s' ";
            strSql = String.format(Locale.getDefault(), strSql,
                    "tb_task_dczf_prj",
                    "6");

            //查询项目总数sql
            String strSql2 = "select count(*) as num ";
            strSql2 += " from %s where f_bizid = '%s' ";
            strSql2 = String.format(Locale.getDefault(), strSql2,
                    "tb_task_dczf_prj", "6");

            //关键词搜索
            if (!TextUtils.isEmpty(keyword)) {
                // Doubling single quotes keeps the keyword inside its string literal. % and _ in
                // the keyword still act as LIKE wildcards.
                String safeKeyword = keyword.replace("'", "''");
                strSql += " and ( " +
                        "f_address" + " like '%" + safeKeyword + "%' " +
                        " or " + "f_code" + " like '%" + safeKeyword + "%' " +
                        " or " + "f_name" + " like '%" + safeKeyword + "%' " +
                        ") ";

                strSql2 += " and ( " +
                        "f_address" + " like '%" + safeKeyword + "%' " +
                        " or " + "f_code" + " like '%" + safeKeyword + "%' " +
                        " or " + "f_name" + " like '%" + safeKeyword + "%' " +
                        ") ";
            }

            StringBuffer sqlFilter = new StringBuffer();
            List<String> filterArgs = new ArrayList<>();

            //获取已经选中的
            if (typeFilters != null && typeFilters.size() > 0) {
                List<BatchFilterBean> alredayChecked = new ArrayList<>();
                for (BatchFilterBean bean : typeFilters) {
                    if (bean.isSelect()) {
                        alredayChecked.add(bean);
                    }
                }

                //选中的大于0
                if (alredayChecked.size() > 0) {
                    //只有一个执行等于
                    if (alredayChecked.size() == 1) {
                        //其他批次
                        if (alredayChecked.get(0).getBatch().equals("\u5176\u4ed6")) {
                            // With a single selection, the special batch literal matches empty or
                            // null f_batch and binds no argument. Only real batch names add
                            // entries to filterArgs.
                            sqlFilter.append(" and (f_batch = '' or f_batch is null) ");
                        } else {
                            sqlFilter.append(" and f_batch = ? ");
                            filterArgs.add(alredayChecked.get(0).getBatch());
                        }
                    } else {
                        //有两个及以上 执行or
                        sqlFilter.append(" and ( ");
                        for (BatchFilterBean bean : alredayChecked) {
                            if (bean.getBatch().equals("\u5176\u4ed6")) {
                                sqlFilter.append(" f_batch = '' or f_batch is null or");
                                continue;
                            }
                            sqlFilter.append(" f_batch = ? ");
                            filterArgs.add(bean.getBatch());
                            sqlFilter.append(" or");
                        }
                        // Every branch of the loop ends with " or". The three deletions strip that
                        // trailing operator before the group is closed. With two or more selected
                        // batches the loop always runs, so there is always an " or" to strip.
                        sqlFilter.deleteCharAt(sqlFilter.length() - 1); //删除 r
                        sqlFilter.deleteCharAt(sqlFilter.length() - 1); //删除 o
                        sqlFilter.deleteCharAt(sqlFilter.length() - 1); //删除 空格
                        sqlFilter.append(" ) ");
                    }
                }
            }

            //地村综复还有筛选条件
            if (filterBean != null) {
                if (filterBean.getFilters() != null && filterBean.getFilters().size() > 0) {
                    // The "my" filter adds its own f_ismytask condition, which is ANDed with the
                    // grouped conditions built below.
                    if (filterBean.getFilters().contains("\u6211\u7684")) {  //包含我的
                        sqlFilter.append(String.format(" and f_ismytask = 1 "));
                    }

                    sqlFilter.append("and (");
                    boolean containHsjg = false;
                    boolean containDc = false;
                    boolean containTz = false;
                    boolean containXfHz = false;

                    //判断含有哪些筛选条件
                    for (String filter : filterBean.getFilters()) {
                        if (filter.contains("\u4e0b\u53d1") || filter.contains("\u65b0\u589e")) {
                            containXfHz = true;
                        }
                        if (DczfHsjgDef.getHsjgCode(filter) != null) {
                            containHsjg = true;
                        }
                        if (Gallery.getDcStateCode(filter) != -1) {
                            containDc = true;
                        }
                        if (Gallery.getTjStateCode(filter) != -1) {
                            containTz = true;
                        }
                    }
                    // These five deletions remove exactly the "and (" appended above, so that
                    // append has no net effect. The append and the deletions must change together,
                    // or the SQL breaks.
                    sqlFilter.deleteCharAt(sqlFilter.length() - 1); // 删除 (
                    sqlFilter.deleteCharAt(sqlFilter.length() - 1); // 删除 空格
                    sqlFilter.deleteCharAt(sqlFilter.length() - 1); // 删除 d
                    sqlFilter.deleteCharAt(sqlFilter.length() - 1); // 删除 n
                    sqlFilter.deleteCharAt(sqlFilter.length() - 1); // 删除 a


                    if (containHsjg) {   //核实结果
                        sqlFilter.append(String.format(" and f_id in ( select f_prjid from %s where ", "tb_task_dczf"));

                        //拼接核实结果查询条件
                        for (String filter : filterBean.getFilters()) {
                            String result = DczfHsjgDef.getHsjgCode(filter);
                            if (!TextUtils.isEmpty(result)) {
                                sqlFilter.append(String.format(" f_result = '%s'", result));
                                sqlFilter.append(" or");
                            } else if (result != null) {
                                sqlFilter.append(" (f_result = '' or f_result is null) or");
                            }
                        }
                        // Only result filters add an alternative. containHsjg means at least one
                        // did, so this trim leaves a complete OR list.
                        sqlFilter.deleteCharAt(sqlFilter.length() - 1); //删除 r
                        sqlFilter.deleteCharAt(sqlFilter.length() - 1); //删除 o
                        sqlFilter.deleteCharAt(sqlFilter.length() - 1); //删除 空格
                        sqlFilter.append(" ) ");
                    }

                    // Each category becomes its own "f_id in (...)" subquery. Alternatives inside
                    // a category are ORed, and the categories are ANDed. Result filters and state
                    // filters may therefore match through different task rows of the same project.
                    if (containXfHz || containDc || containTz) { //除了核实结果，还有其他条件
                        sqlFilter.append(String.format(" and f_id in ( select f_prjid from %s where ",
                                "tb_task_dczf"));

                        //拼接调查状态查询条件
                        if (containDc) {
                            sqlFilter.append("(");

                            for (String filter : filterBean.getFilters()) {
                                int state = Gallery.getDcStateCode(filter);
                                if (state != -1) {
                                    sqlFilter.append(" f_task_state = ");
                                    sqlFilter.append(state);
                                    sqlFilter.append(" or");
                                }
                            }
                            // containDc means at least one filter has a survey state code other
                            // than -1. So the loop appends at least one " or", and trimming three
                            // characters is always valid.
                            sqlFilter.deleteCharAt(sqlFilter.length() - 1); //删除 r
                            sqlFilter.deleteCharAt(sqlFilter.length() - 1); //删除 o
                            sqlFilter.deleteCharAt(sqlFilter.length() - 1); //删除 空格
                            sqlFilter.append(")");
                        }

                        if (containTz) {
                            if (containDc) {
                                sqlFilter.append(" and ");
                            }
                            sqlFilter.append("(");
                            for (String filter : filterBean.getFilters()) {
                                int state = Gallery.getTjStateCode(filter);
                                if (state != -1) {
                                    sqlFilter.append(" f_task_state_tj = ");
                                    sqlFilter.append(state);
                                    sqlFilter.append(" or");
                                }
                            }
                            // Same guarantee as the survey state group: containTz means at least
                            // one filter has a code other than -1, so there is always a trailing "
                            // or" to trim.
                            sqlFilter.deleteCharAt(sqlFilter.length() - 1); //删除 r
                            sqlFilter.deleteCharAt(sqlFilter.length() - 1); //删除 o
                            sqlFilter.deleteCharAt(sqlFilter.length() - 1); //删除 空格
                            sqlFilter.append(")");
                        }

                        if (containXfHz) {
                            if (containDc || containTz) {
                                sqlFilter.append(" and ");
                            }

                            sqlFilter.append("(");
                            for (String filter : filterBean.getFilters()) {
                                if (filter.contains("\u4e0b\u53d1")) {
                                    sqlFilter.append(" f_ismycreate = 0");
                                    sqlFilter.append(" or");
                                }
                                if (filter.contains("\u65b0\u589e")) {
                                    sqlFilter.append(" f_ismycreate = 1");
                                    sqlFilter.append(" or");
                                }
                            }
                            // containXfHz is set only when some filter holds one of the two
                            // literals tested here. So at least one " or" is appended before this
                            // trim.
                            sqlFilter.deleteCharAt(sqlFilter.length() - 1); //删除 r
                            sqlFilter.deleteCharAt(sqlFilter.length() - 1); //删除 o
                            sqlFilter.deleteCharAt(sqlFilter.length() - 1); //删除 空格
                            sqlFilter.append(")");
                        }

                        sqlFilter.append(" ) ");
                    }
                }

                //排序
                if (filterBean.getSortField() != null) {
                    // Sorting applies only when a sort field is set. It always orders by
                    // f_createtime, whatever the field. Any other sort value adds no ordering.
                    if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                        //升序
                        sqlFilter.append(" order by f_createtime ");
                    } else if (filterBean.getSort() == FilterBean.SortInfo.DESC) {
                        //降序
                        sqlFilter.append(" order by f_createtime desc ");
                    }
                }
            }

            // This is captured before Limit/Offset is added. The count query sees the full
            // filtered set, not one page.
            String sqlFilterStr = sqlFilter.toString();
            //总数计算
            strSql2 += sqlFilterStr;
            // A negative page disables paging. Otherwise pages hold 20 rows, so page 2 reads rows
            // 40 to 59.
            if (page >= 0) {
                sqlFilter.append("  Limit " + String.valueOf(20) + " Offset " + String.valueOf(page * 20));
            }

            strSql += sqlFilter.toString();

            // Both queries carry the same sqlFilter placeholders, so one argument array fits both.
            // The keyword is inlined rather than bound, so it does not shift the argument
            // positions.
            String[] selectionArgs = filterArgs.toArray(new String[0]);
            cursor = db.rawQuery(strSql, selectionArgs);

            cursor2 = db.rawQuery(strSql2, selectionArgs);
            while (cursor.moveToNext()) {
                TaskDczfPrj prj = new TaskDczfPrj();
                prj.setId(StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("f_id")),
                        "null", ""));
                prj.setPrjName(StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("f_name")),
                        "null", ""));
                prj.setBizId(StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("f_bizid")),
                        "null", ""));
                prj.setXzqdm(StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("f_xzqdm")),
                        "null", ""));
                prj.setXzqmc(StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("f_xzqmc")),
                        "null", ""));
                prj.setCode(StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("f_code")),
                        "null", ""));
                prj.setAddress(StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("f_address")),
                        "null", ""));
                prj.setTbAddress(StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("f_tbaddress")),
                        "null", ""));
                prj.setAddrEdit((cursor.getInt(cursor.getColumnIndex("f_addredit")) == 1));

                prj.setDesc(StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("f_desc")),
                        "null", ""));
                prj.setKgjs(StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("f_kgsj")),
                        "null", ""));
                prj.setKgdl(StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("f_kgdl")),
                        "null", ""));
                prj.setInnerresult(StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("f_innerresult")),
                        "null", ""));
                prj.setSourceType(cursor.getInt(cursor.getColumnIndex("f_sourcetype")));
                prj.setArea(StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("f_mj")),
                        "null", ""));

                prj.setCreateTime(StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("f_createtime")),
                        "null",
                        ""));
                prj.setUserid(StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("f_userid")),
                        "null",
                        ""));

                // errorInfo is passed to loadTbState inside the row loop while this method is
                // still running.
                loadTbState(prj, errorInfo);
                dczfPrjList.add(prj);
                prj.setMyTask(cursor.getInt(cursor.getColumnIndex("f_ismytask")) == 1);
                prj.setLevel(cursor.getInt(cursor.getColumnIndex("f_level")));
                // The query uses select *, so f_batch is read only when the table actually has
                // that column.
                if (cursor.getColumnIndex("f_batch") != -1) {
                    prj.setBatch(StringUtil.getStringIgnoreCase(
                            cursor.getString(cursor.getColumnIndex("f_batch")),
                            "null", ""));
                }
            }
            int pageCount = 0;
            // The count query returns one row. pageCount holds the total number of matching
            // projects, not a number of pages.
            if (cursor2.moveToNext()) {
                pageCount = cursor2.getInt(cursor2.getColumnIndex("num"));
            }
            cursor.close();
            cursor2.close();
            return pageCount;
        } catch (Exception e) {
            e.printStackTrace();
            errorInfo.append("getDczfPrjsFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getDczfPrjsFromDb error: " + e.getMessage());
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (cursor2 != null) {
                cursor2.close();
            }
        }
    }

    /**
     * 增加media表字段
     */
    public boolean addMediaColumn(String f, String fType, StringBuffer msg) {
        // Returns false without touching the database when the media table does not exist.
        if (DbUtil.sqlTableIsExist(db, "media", msg)) {
            String addPicturesSql = "ALTER TABLE media ADD COLUMN " + f + " " + fType;
            // f and fType are concatenated into the statement, so they must form a valid SQLite
            // column name and type. Exceptions from execSQL are not caught here, so an ALTER that
            // fails, for example because the column already exists, reaches the caller.
            db.execSQL(addPicturesSql);
            return true;
        }
        return false;
    }

    /**
     * @description 修改指定Id的任务的状态
     */
    public boolean updateGalleryTaskState(String id, int state, StringBuffer msg) {
        // msg is cleared on entry, so after a call it holds only this call's error text.
        msg.setLength(0);
        try {
            // The state is written into the SQL text with %d, and the id is bound; the call
            // reports success even when no row has that id.
            String sql = String.format(Locale.getDefault(), "update %s set f_task_state = %d where f_id = ?", "basic", state);
            db.execSQL(sql, new Object[]{id});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            msg.append("updateGalleryTaskState error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "updateGalleryTaskState error: " + e.getMessage());
            return false;
        }
    }

    /**
     * @description 从tb_task_complaint_prj中读取指定id的信访举报项目
     **/
    public boolean loadXfjbPrjById(String prjId, TaskXfjbPrj prj, StringBuffer msg) {
        msg.setLength(0);
        Cursor cursor = null;
        try {
            // The bizid '5' is placed into the SQL text, while prjId is bound as a parameter.
            String sql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and f_id = ?", "tb_task_complaint_prj", "5");
            cursor = db.rawQuery(sql, new String[]{String.valueOf(prjId)});
            // If no row matches, prj is left as passed in and the method still returns true; if
            // several rows match, the last one read wins.
            while (cursor.moveToNext()) {
                prj.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                prj.setBizId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                prj.setPrjName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_name")), "null", ""));
                prj.setCode(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_code")), "null", ""));
                prj.setXzqdm(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xzqdm")), "null", ""));
                prj.setAddress(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_address")), "null", ""));
                // f_source and f_ismycreate are read as integers; a stored 1 is the only value
                // that makes isMyCreate true.
                prj.setSource(cursor.getInt(cursor.getColumnIndex("f_source")));
                prj.setDesc(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_desc")), "null", ""));
                prj.setArea(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                prj.setCreateTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                prj.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));
                prj.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            msg.append("getXfjbPrjByPrjid error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getXfjbPrjByPrjid error: " + e.getMessage());
            return false;
        } finally {
            // The cursor is closed on every path, including the early returns and exceptions.
            if (cursor != null) cursor.close();
        }
    }

    /**
     * @description 获取tb_task_complaint_prj中信访举报项目的数量，失败时返回-1
     **/
    public int getXfjbPrjCount(StringBuffer msg) {
        msg.setLength(0);
        Cursor cursor = null;
        try {
            // count(*) yields exactly one row, so the -1 below is reached only if that row is
            // missing; -1 otherwise means the query threw and msg holds the reason.
            String sql = String.format(Locale.getDefault(), "select count(*) as result  from %s where f_bizid = '%s'", "tb_task_complaint_prj", "5");
            cursor = db.rawQuery(sql, null);

            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
            return -1;
        } catch (Exception e) {
            msg.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "getXfjbPrjSize error: " + e.getMessage());
            return -1;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * @description 将jflz中的信息数据存入tb_app_task_lzgd_prj中。
     * 已存在时更新，isOverride为false时保留库中原有的f_status。
     */
    public boolean saveJflzPrj(TaskJflzPrj prj, boolean isOverride, StringBuffer msg) {
        // Null prj is treated as nothing to save and succeeds, but a prj without an id fails,
        // because f_id is the key used both to find the existing row and in the update's where
        // clause.
        msg.setLength(0);
        if (prj == null) return true;
        if (prj.getId() == null) {
            msg.append("insertJflzPrjToDb id cannot be null");
            return false;
        }
        Cursor cursor = null;
        try {
            // Reads the stored f_status first so the update branch can keep it when isOverride is
            // false; the same query also decides between insert and update.
            String sql = String.format(Locale.getDefault(), "select f_id, f_status from %s where f_id = ?", "tb_app_task_lzgd_prj");
            cursor = db.rawQuery(sql, new String[]{prj.getId()});
            boolean haveThis = false;
            int exist_status = 0;
            if (cursor.moveToNext()) {
                haveThis = true;
                exist_status = cursor.getInt(cursor.getColumnIndex("f_status"));
            }

            Object[] bindArgs;
            if (!haveThis) {
                // The column list and the placeholder list both hold 26 entries, and bindArgs must
                // follow the column order exactly; adding a column means adding it in all three
                // places.
                sql = String.format(Locale.getDefault(), "insert into %s (f_id, f_bizid, f_tbbh, f_xzqdm, f_xzqmc, f_fwzl, f_xzqdmsys, f_tbmj, f_sffz, f_status, f_task_state_tj, f_ismycreate, f_sjpc, f_createtime, f_fromid, " +
                                " f_type, f_mpjg, f_bzqczzfwyy,f_updatetime, f_shape, f_requestid, f_sjbh, f_zu, f_mph, f_shape_g, f_changeshape) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        "tb_app_task_lzgd_prj");
                bindArgs = new Object[]{
                        StringUtil.getString(prj.getId(), ""), // 0
                        StringUtil.getString(prj.getBizId(), ""), // 1
                        StringUtil.getString(prj.getTbbh(), ""), // 2
                        StringUtil.getString(prj.getXzqdm(), ""), // 3
                        StringUtil.getString(prj.getXzqmc(), ""), // 4
                        StringUtil.getString(prj.getFwzl(), ""), // 5
                        StringUtil.getString(prj.getXzqdmsys(), ""), // 6
                        StringUtil.getString(prj.getArea(), ""), // 7
                        prj.getSffz(), // 8
                        prj.getState(), // 9
                        prj.getTjState(), // 10
                        prj.ismycreate() ? 1 : 0, // 11
                        StringUtil.getString(prj.getSjpc(), ""), // 12
                        StringUtil.getString(prj.getCreateTime(), ""), // 13
                        StringUtil.getString(prj.getFromId(), ""), // 14
                        StringUtil.getString(prj.getType(), "null", ""), // 15
                        prj.getMpjg(), // 16
                        StringUtil.getString(prj.getResult(), "null", ""), // 17
                        StringUtil.getString(prj.getUpdatetime(), "null", ""),
                        StringUtil.getString(prj.getShape(), "null", ""),
                        StringUtil.getString(prj.getRequestid(), "null", ""),
                        StringUtil.getString(prj.getSjbh(), "null", ""),
                        StringUtil.getString(prj.getZu(), "null", ""),
                        StringUtil.getString(prj.getMph(), "null", ""),
                        StringUtil.getString(prj.getShapeG(), "null", ""),
                        prj.getChangeshape()};
            } else {
                // With isOverride false the row keeps the status already in the table and every
                // other column is still overwritten from prj, e.g. stored 2 and prj state 0 leaves
                // f_status at 2.
                int status = 0;
                if (isOverride) {
                    status = prj.getState();
                } else {
                    status = exist_status;
                }
                sql = String.format(Locale.getDefault(), "update %s set f_bizid = ?, f_tbbh = ?, f_xzqdm = ?, f_xzqmc = ?,  f_fwzl = ?, f_xzqdmsys = ?, " +
                                "f_tbmj = ?, f_sffz = ?, f_status = ?, f_task_state_tj = ?, f_ismycreate = ?,f_sjpc = ?, f_createtime = ?, f_fromid = ?, f_type = ?," +
                                "f_mpjg = ?, f_bzqczzfwyy = ?, f_updatetime = ?, f_shape = ?, f_requestid = ?, f_sjbh = ?,f_zu = ?, f_mph = ?, f_shape_g = ?, f_changeshape = ? where f_id = ?",
                        "tb_app_task_lzgd_prj");
                // Same values as the insert except f_id, which moves to the end of the array to
                // bind the trailing "where f_id = ?"; the slot comments keep the insert numbering.
                bindArgs = new Object[]{
                        StringUtil.getString(prj.getBizId(), ""), // 1
                        StringUtil.getString(prj.getTbbh(), ""), // 2
                        StringUtil.getString(prj.getXzqdm(), ""), // 3
                        StringUtil.getString(prj.getXzqmc(), ""), // 4
                        StringUtil.getString(prj.getFwzl(), ""), // 5
                        StringUtil.getString(prj.getXzqdmsys(), ""), // 6
                        StringUtil.getString(prj.getArea(), ""), // 7
                        prj.getSffz(), // 8
                        status, // 9
                        prj.getTjState(), // 10
                        prj.ismycreate() ? 1 : 0, // 11
                        StringUtil.getString(prj.getSjpc(), ""), // 12
                        StringUtil.getString(prj.getCreateTime(), ""), // 13
                        StringUtil.getString(prj.getFromId(), ""), // 14
                        StringUtil.getString(prj.getType(), "null", ""), // 15
                        prj.getMpjg(), // 16
                        StringUtil.getString(prj.getResult(), "null", ""), // 17
                        StringUtil.getString(prj.getUpdatetime(), "null", ""),
                        StringUtil.getString(prj.getShape(), "null", ""),
                        StringUtil.getString(prj.getRequestid(), "null", ""),
                        StringUtil.getString(prj.getSjbh(), "null", ""),
                        StringUtil.getString(prj.getZu(), "null", ""),
                        StringUtil.getString(prj.getMph(), "null", ""),
                        StringUtil.getString(prj.getShapeG(), "null", ""),
                        prj.getChangeshape(),
                        StringUtil.getString(prj.getId(), "")};
            }
            // One execSQL runs either the insert or the update built above; the cursor from the
            // lookup stays open until the finally block.
            db.execSQL(sql, bindArgs);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            msg.append("insertJflzPrjToDb error: ");
            msg.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "insertJflzPrjToDb error: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * @description 从tb_task_dczf中读取指定id的图斑
     **/
    public boolean loadDczfTbById(String tbId, TaskDczfTb dczfTb, StringBuffer msg) {
        msg.setLength(0);
        if (dczfTb == null) {
            msg.append("getDczfTbByIdFromDb dczfTb cannot be null");
            return false;
        }
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_id = ?", "tb_task_dczf");

            cursor = db.rawQuery(sql, new String[]{String.valueOf(tbId)});
            // No matching row leaves dczfTb unchanged and still returns true, so callers cannot
            // tell "not found" from "loaded" by the result alone.
            while (cursor.moveToNext()) {
                dczfTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                // The bizid is fixed to "6" here and not read from the row.
                dczfTb.setBizid("6");
                dczfTb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                dczfTb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                dczfTb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                dczfTb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                dczfTb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                dczfTb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                dczfTb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                dczfTb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                dczfTb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                dczfTb.setYjcds(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_yjc_ds")), "null", ""));
                dczfTb.setYjcts(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_yjc_ts")), "null", ""));
                dczfTb.setYjcmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_yjc_mj")), "null", ""));
                dczfTb.setZjds(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zj_ds")), "null", ""));
                dczfTb.setZjts(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zj_ts")), "null", ""));
                dczfTb.setZjmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zj_mj")), "null", ""));
                dczfTb.setOutresult(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_outresult")), "null", ""));
                dczfTb.setResult(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_result")), "null", ""));
                dczfTb.setWtlx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wtlx")), "null", ""));
                dczfTb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                dczfTb.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));
                dczfTb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                dczfTb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                dczfTb.setLastModifyTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_lastmodifytime")), "null", ""));
                dczfTb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                dczfTb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
                dczfTb.setOutDescBefore(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_descbefore")), "null", ""));
                dczfTb.setOutDateBefore(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_datebefore")), "null", ""));
                dczfTb.setOutDescAfter(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_descafter")), "null", ""));
                dczfTb.setOutDateAfter(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_dateafter")), "null", ""));
                dczfTb.setTjState(cursor.getInt(cursor.getColumnIndex("f_task_state_tj")));
                // getColumnIndex returns -1 for a column the table lacks, so these two optional
                // columns are read only when present; every column read without this check must
                // exist, otherwise the read throws and the method returns false.
                if (cursor.getColumnIndex("f_shape_g") != -1) {
                    dczfTb.setShapeG(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape_g")), "null", ""));
                }
                if (cursor.getColumnIndex("f_shape_b") != -1) {
                    dczfTb.setShapeB(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape_b")), "null", ""));
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            msg.append("getDczfTbByIdFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getDczfTbByIdFromDb error: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * 获取影像对应的操作记录
     */
    public OperRecord getMediaOperRecord(String mediaId, StringBuffer msg) {
        msg.setLength(0);
        Cursor cursor = null;
        try {
            // Only records with f_objtype 3 are searched; the object type is written into the SQL
            // text and mediaId is bound.
            String sql = String.format(Locale.getDefault(), "select * from %s where f_objtype = %d and f_objid = ?", "operrecord", 3);
            cursor = db.rawQuery(sql, new String[]{String.valueOf(mediaId)});
            while (cursor.moveToNext()) {
                OperRecord record = new OperRecord();
                record.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), ""));
                record.setObjType(cursor.getInt(cursor.getColumnIndex("f_objtype")));
                record.setObjId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_objid")), ""));
                record.setParentObjId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_parentobjid")), ""));
                record.setOperTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_opttime")), ""));
                record.setOperUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_optuserid")), ""));
                record.setOperOri(cursor.getInt(cursor.getColumnIndex("f_optori")));
                record.setOperType(cursor.getInt(cursor.getColumnIndex("f_opttype")));
                record.setData(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_data")), ""));
                // Returns the first matching row only; any further records for the same media are
                // ignored.
                return record;
            }
        } catch (Exception e) {
            e.printStackTrace();
            msg.append("getMediaOperRecordFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getMediaOperRecordFromDb error: " + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        // Null means either no record or a failed query; msg is empty in the first case and holds
        // the error in the second.
        return null;
    }

    /**
     * Counts media rows whose f_galleryid matches; returns 0 both when none match and when the
     * query fails, and only msg tells the two apart.
     */
    public int getMediaCountByGalleryId(String galleryId, StringBuffer msg) {
        msg.setLength(0);
        Cursor cursor = null;

        try {
            String sql = String.format("select count(*) as num from %s where f_galleryid=? ", "media");
            cursor = db.rawQuery(sql, new String[]{String.valueOf(galleryId)});
            while (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            msg.append("getMediaListSizeByGalleryIdFromDb error: ");
            msg.append(e.toString());
            LogUtils2.writeCrashLog(context, "getMediaListSizeByGalleryIdFromDb error: " + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        return 0;
    }

    /**
     * @Description：将操作记录中的影像保存到数据库，并更新其最后修改时间
     */
    public boolean insertGalleryFromOperRecord(OperRecordListNetBean.OperRecordNetBean operRecordBean, StringBuffer msg) {
        msg.setLength(0);
        // A null bean or a bean without a gallery counts as nothing to do and succeeds.
        if (operRecordBean == null) return true;
        Gallery galleryFindByOp = operRecordBean.getGallery();
        if (galleryFindByOp == null) return true;
        // These flags are set on the gallery object before it is saved, so the stored row always
        // has them whatever the server sent.
        galleryFindByOp.setApply(true);
        galleryFindByOp.setDrawShape(false);
        galleryFindByOp.setEnableDrawShape(false);
        galleryFindByOp.setSyn(true);
        galleryFindByOp.setSynTime(System.currentTimeMillis() + "");
        boolean res = saveOrUpdateGallery(galleryFindByOp, false, msg);
        if (!res) {
            return false;
        } else {
            // A separate buffer keeps the last-modify-time error out of msg; a failure there is
            // only logged and the method still returns true once the save succeeded.
            StringBuffer tmp = new StringBuffer();
            boolean download = updateLastModifyTimeById(galleryFindByOp.getBizid(), galleryFindByOp.getId(), galleryFindByOp.getLastModifyTime(), tmp);
            if (!download) {
                Log.e("haha", "insertGalleryToDbByOperRecord: " + tmp);
            }
            return true;
        }
    }

    /**
     * @Description：更新应用到工作空间的状态
     */
    public boolean updateIsApplyById(String galleryId, boolean isApply, StringBuffer msg) {
        msg.setLength(0);
        String sql = null;
        try {
            // The boolean is stored as 1 or 0 in f_isapply; galleryId is bound, and the flag is
            // written into the SQL text.
            sql = String.format(Locale.getDefault(), "update %s set f_isapply=%d  where f_id = ?", "basic", isApply ? 1 : 0);
            db.execSQL(sql, new Object[]{galleryId});
            Log.i("haha", "updateIsApplyByID: " + sql);
            return true;
        } catch (Exception e) {
            msg.append("updateIsApplyByID error: ");
            msg.append(e.toString());
            LogUtils2.writeCrashLog(context, "updateIsApplyByID error: " + e.getMessage());
            return false;
        }
    }


    /**
     * 保存任务图层的配置信息
     */
    public boolean saveTaskLayerConfig(TaskLayerConfig layerConfig,StringBuffer errMsg){
        // Fails with a message when the database or the config is null. Otherwise one task id
        // keeps one task_layer row: an existing row is deleted and a fresh one inserted.
        errMsg.setLength(0);
        if(db == null){
            errMsg.append("addTaskLayerConfig--m_DbGallery isNull");
            return false;
        }
        if(layerConfig == null){
            errMsg.append("addTaskLayerConfig--layerConfig isNull");
            return false;
        }

        String subSql = "select * from task_layer where f_taskid = ?";
        Cursor cursor = db.rawQuery(subSql, new String[]{String.valueOf(layerConfig.getTaskId())});
        if(cursor.moveToNext()){
            cursor.close();
            //存在则删除
            subSql = "delete from task_layer where f_taskid = ?";
            db.execSQL(subSql, new Object[]{String.valueOf(layerConfig.getTaskId())});
        }

        String sql = "insert into task_layer("
                + " f_taskid,f_taskname,f_bz,f_xsxg,f_color) "
                + "values(?,?,?,?,?)";
        db.execSQL(sql, new Object[]{layerConfig.getTaskId(), layerConfig.getTaskName(),
                layerConfig.getIsBz(), layerConfig.getXsxg(), layerConfig.getColor()
        });

        return true;
    }

    /**
     * Fills the given object from tb_task_dczf rows for prjId. Each row overwrites the same
     * object, so with several rows the last one read wins. With no rows the object is left as it
     * was and the result is still true. Returns false with errMsg set on null input or a query
     * error.
     */
    public boolean loadDczfTbsByPrjId(String prjId, TaskDczfTb taskDczfTb,
                               StringBuffer errMsg) {
        errMsg.setLength(0);
        if (prjId == null) {
            errMsg.append("getDczfTbsByPrjIdFromDb prjId cannot be null");
            return false;
        }
        if (taskDczfTb == null) {
            errMsg.append("getDczfTbsByPrjIdFromDb taskDczfTb cannot be null");
            return false;
        }


        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_prjid" + " = ?", "tb_task_dczf");
            cursor = db.rawQuery(sql, new String[]{prjId});
            while (cursor.moveToNext()) {
                taskDczfTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                // Biz id is always set to "6" here, whatever the row holds.
                taskDczfTb.setBizid("6");
                taskDczfTb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                taskDczfTb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                taskDczfTb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                taskDczfTb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                taskDczfTb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                taskDczfTb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                taskDczfTb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                taskDczfTb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                taskDczfTb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                taskDczfTb.setYjcds(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_yjc_ds")), "null", ""));
                taskDczfTb.setYjcts(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_yjc_ts")), "null", ""));
                taskDczfTb.setYjcmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_yjc_mj")), "null", ""));
                taskDczfTb.setZjds(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zj_ds")), "null", ""));
                taskDczfTb.setZjts(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zj_ts")), "null", ""));
                taskDczfTb.setZjmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zj_mj")), "null", ""));
                taskDczfTb.setOutresult(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_outresult")), "null", ""));
                taskDczfTb.setResult(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_result")), "null", ""));
                taskDczfTb.setWtlx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wtlx")), "null", ""));
                taskDczfTb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                taskDczfTb.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));
                taskDczfTb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                taskDczfTb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                taskDczfTb.setLastModifyTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_lastmodifytime")), "null", ""));
                taskDczfTb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                taskDczfTb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
                taskDczfTb.setOutDescBefore(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_descbefore")), "null", ""));
                taskDczfTb.setOutDateBefore(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_datebefore")), "null", ""));
                taskDczfTb.setOutDescAfter(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_descafter")), "null", ""));
                taskDczfTb.setOutDateAfter(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_dateafter")), "null", ""));

                taskDczfTb.setTjState(cursor.getInt(cursor.getColumnIndex("f_task_state_tj")));

                taskDczfTb.setDroneState(cursor.getInt(cursor.getColumnIndex("f_drone_state")));
                taskDczfTb.setDroneTime(cursor.getLong(cursor.getColumnIndex("f_drone_time")));

                // getColumnIndex returns -1 when a column is absent, so f_shape_g and f_shape_b
                // are read only when the table has them.
                int indexShapeg = cursor.getColumnIndex("f_shape_g");
                if (indexShapeg != -1)
                    taskDczfTb.setShapeG(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape_g")), "null", ""));

                int indexShapeB = cursor.getColumnIndex("f_shape_b");
                if (indexShapeB != -1)
                    taskDczfTb.setShapeB(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape_b")), "null", ""));
            }

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            errMsg.append("getDczfTbsByPrjIdFromDb error: "
                    + ex.getMessage());
            LogUtils2.writeCrashLog(context, "getDczfTbsByPrjIdFromDb error: " + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Counts media rows of a gallery whose f_type is 1 or 2. A query error also returns 0, so only
     * errMsg tells an error from an empty gallery. A null galleryId is bound as the text "null".
     */
    public int getMediaCountByGalleryId2(String galleryId, StringBuffer errMsg) {
        errMsg.setLength(0);
        int size = 0;
        Cursor cursor = null;
        String sql = String.format(Locale.getDefault(), "select count(*) as num from %s where f_galleryid=? and (f_type = %d or f_type = %d )", "media", 1, 2);
        try {
            cursor = db.rawQuery(sql, new String[]{String.valueOf(galleryId)});
            while(cursor.moveToNext()){
                size = cursor.getInt(0);
                return size;
            }
        } catch (Exception ex) {
            errMsg.append("getMediaSizeByGalleryIdFromDb error: ");
            errMsg.append(ex.toString());
            LogUtils2.writeCrashLog(context, "getMediaSizeByGalleryIdFromDb error: " + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Loads one page of complaint projects with bizid "5" into the cleared list. Returns the total
     * count, or -1 on a null list or an error.
     */
    public int loadXfjbPrjs(List<TaskXfjbPrj> xfjbPrjList, FilterBean filter, String searchCode,
                              int pageNo, StringBuffer errMsg) {

        errMsg.setLength(0);
        if (xfjbPrjList == null) {
            errMsg.append("getXfjbPrjsFromDb xfjbPrjList cannot be null");
            return -1;
        }
        xfjbPrjList.clear();


        Cursor cursor = null;
        Cursor subCursor = null;
        try {
            String subSql;
            int total = 0;
            // sql and subSql share the same single optional placeholder, so one selectionArgs
            // array serves both. The total from subSql counts by bizid and search code only; the
            // filter, sort and page clauses go into sql alone.
            String sql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' ", "tb_task_complaint_prj" , "5");
            subSql = String.format(Locale.getDefault(), "select count(*) as num from %s where f_bizid = '%s' ", "tb_task_complaint_prj"  , "5");
            String[] selectionArgs = null;
            if( !TextUtils.isEmpty(searchCode) ){
                sql = sql + " and f_code like ? ";
                subSql = subSql + " and f_code like ? ";
                selectionArgs = new String[]{"%" + searchCode + "%"};
            }
            // Source filters become "and ( f_ismycreate like '%1%'  or ... )". Each clause is
            // followed by " or".
            StringBuffer filtersBuffer = new StringBuffer();
            if (filter != null) {
                if (null != filter.getFilters() && filter.getFilters().size() > 0) {
                    filtersBuffer.append("and (");
                    boolean existWhere = false;
                    boolean existLikeSql = false;
                    for (String item : filter.getFilters()) {
                        if (item.equals("外业新增")) {
                            filtersBuffer.append(" f_ismycreate like '%1%' ");
                            filtersBuffer.append(" or");
                            existWhere = true;
                        } else if ( item.equals("web端下发" )) {
                            filtersBuffer.append(" f_ismycreate like '%0%' ");
                            filtersBuffer.append(" or");
                            existWhere = true;
                        }

                        if (item.equals("未调查") || item.equals("已调查") || item.equals("已提交")) {
                            existLikeSql = true;
                        }
                    }
                    // These three deletions strip the trailing " or" after the last clause.
                    filtersBuffer.deleteCharAt(filtersBuffer.length() - 1);
                    filtersBuffer.deleteCharAt(filtersBuffer.length() - 1);
                    filtersBuffer.deleteCharAt(filtersBuffer.length() - 1);
                    // With no source filter the buffer is only "and (". The three deletions above
                    // plus the two below remove all five characters, leaving it empty.
                    if (existWhere) {
                        filtersBuffer.append(" ) ");
                    }else{
                        filtersBuffer.deleteCharAt(filtersBuffer.length() - 1);
                        //去掉"("
                        filtersBuffer.deleteCharAt(filtersBuffer.length() - 1);
                    }

                    // State filters add a subquery on tb_task_complaint. Not investigated maps to
                    // state 0, investigated to 1, submitted to 2, joined by or. Example: both the
                    // first two give "f_task_state = 0 or f_task_state = 1".
                    if(existLikeSql){
                        filtersBuffer.append(String.format(" and f_id in ( select f_prjid from %s where ", "tb_task_complaint"));
                        for (String item : filter.getFilters()) {
                            if (item.equals("未调查")) {
                                filtersBuffer.append(" f_task_state = ");
                                filtersBuffer.append(0);
                            } else if (item.equals("已调查")) {
                                filtersBuffer.append(" f_task_state = ");
                                filtersBuffer.append(1);
                            } else if (item.equals("已提交")) {
                                filtersBuffer.append(" f_task_state = ");
                                filtersBuffer.append(2);
                            } else{
                                continue;
                            }
                            filtersBuffer.append(" or");
                        }
                        // Strip the trailing " or" before closing the subquery.
                        filtersBuffer.deleteCharAt(filtersBuffer.length() - 1);
                        filtersBuffer.deleteCharAt(filtersBuffer.length() - 1);
                        filtersBuffer.deleteCharAt(filtersBuffer.length() - 1);
                        filtersBuffer.append(" ) ");
                    }
                }

                // Ordering is by f_createtime whenever a sort field is set, whatever that field
                // is. Only ASC and DESC add an order clause.
                if (null != filter.getSortField()) {
                    if (filter.getSort() == FilterBean.SortInfo.ASC) {
                        //根据时间排序
                        filtersBuffer.append(" order by f_createtime ");
                    } else if (filter.getSort() == FilterBean.SortInfo.DESC) {
                        //根据时间排序
                        filtersBuffer.append(" order by f_createtime desc ");
                    }
                }
            }

            // Pages hold 20 rows. pageNo 2 gives Limit 20 Offset 40. A negative pageNo adds no
            // limit and loads every matching row.
            if (pageNo >= 0) {
                filtersBuffer.append("  Limit " + String.valueOf(20) + " Offset " + String.valueOf(pageNo * 20));
            }

            sql += filtersBuffer.toString();
            cursor = db.rawQuery(sql, selectionArgs);
            subCursor = db.rawQuery(subSql, selectionArgs);
            while (cursor.moveToNext()) {
                TaskXfjbPrj taskXfjbPrj = new TaskXfjbPrj();
                taskXfjbPrj.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                taskXfjbPrj.setBizId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                taskXfjbPrj.setPrjName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_name")), "null", ""));
                taskXfjbPrj.setCode(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_code")), "null", ""));
                taskXfjbPrj.setXzqdm(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xzqdm")), "null", ""));
                taskXfjbPrj.setAddress(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_address")), "null", ""));
                taskXfjbPrj.setSource(cursor.getInt(cursor.getColumnIndex("f_source")));
                taskXfjbPrj.setDesc(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_desc")), "null", ""));
                taskXfjbPrj.setArea(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                taskXfjbPrj.setCreateTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                taskXfjbPrj.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));
                taskXfjbPrj.setMyCreate( cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);

                // 加载状态
                loadTbState(taskXfjbPrj, errMsg);

                xfjbPrjList.add(taskXfjbPrj);
            }

            // A count query returns one row. If it returns none, total stays 0.
            if (subCursor.moveToNext()) {
                total = subCursor.getInt(subCursor.getColumnIndex("num"));
            }

            return total;
        } catch (Exception ex) {
            ex.printStackTrace();
            errMsg.append("getXfjbPrjsFromDb error: "
                    + ex.getMessage());
            LogUtils2.writeCrashLog(context, "getXfjbPrjsFromDb error: " + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (subCursor != null) {
                subCursor.close();
            }
        }
        return -1;
    }

    /**
     * Inserts the record into tb_app_task_lzgd_zd or, when isTj is set, updates the existing row
     * with the same f_id. A null record counts as success with nothing written. An empty id fails.
     */
    public boolean saveLzgdTb(TaskJflzFw taskJflzFw, boolean isTj,StringBuffer errMsg){
        errMsg.setLength(0);
        if( taskJflzFw == null){
            return true;
        }
        if( TextUtils.isEmpty(taskJflzFw.getId()) ){
            errMsg.append("insertLzgdTbToDb id cannot be null");
            return false;
        }

        boolean isRes = true;
        Cursor cursor = null;

        try{
            String sql = String.format(Locale.getDefault(), "select * from %s where f_id = ?" , "tb_app_task_lzgd_zd");
            cursor = db.rawQuery(sql, new String[]{taskJflzFw.getId()});

            boolean isExist = cursor.moveToNext();

            ContentValues contentValues = toContentValues(taskJflzFw);
            // When the row exists and isTj is false, nothing is written and the result stays true.
            if(isExist){

                if(isTj){
                    int res = db.update( "tb_app_task_lzgd_zd", contentValues, " f_id  =? " ,
                            new String[]{taskJflzFw.getId()});
                    if (res == -1) {
                        isRes = false;
                        errMsg.append("更新数据失败!");
                    }
                }

            }else{
                // SQLiteDatabase.insert returns -1 when the row cannot be inserted.
                long id = db.insert("tb_app_task_lzgd_zd", null, contentValues);
                if (id == -1) {
                    isRes = false;
                    errMsg.append("插入数据失败!");
                }
            }

        }catch (Exception ex) {
            ex.printStackTrace();
            errMsg.append("insertJflzTbToDb error:");
            errMsg.append(ex.getMessage());
            LogUtils2.writeCrashLog(context, "insertJflzTbToDb error: " + ex.getMessage());
            isRes = false;
        }finally {
            if( null != cursor){
                cursor.close();
            }
        }

        return isRes;
    }

    /**
     * Sets f_iscollect on the basic row with this id to 1 or 0. The flag goes into the SQL text,
     * and only the id is bound.
     */
    public boolean updateIsCollectById(String imgID,boolean isCollect,StringBuffer errMsg){
        errMsg.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(), "update %s set f_iscollect=%d  where f_id = ?","basic",
                    isCollect?1:0);
            db.execSQL(sql, new Object[]{String.valueOf(imgID)});
        } catch (Exception ex) {
            errMsg.append("updateIsCollectByID error: ");
            errMsg.append(ex.toString());
            LogUtils2.writeCrashLog(context, "updateIsCollectByID error: " + ex.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Appends one upload record. A null database or record returns false without writing errMsg.
     */
    public boolean addUploadRecord(UploadRecordBean uprecord, StringBuffer errMsg){
        errMsg.setLength(0);
        if( null == db ){
            return false;
        }
        if(null == uprecord){
            return false;
        }
        String sql = "insert into uploadrecord (f_id,f_type,f_uploadtime,f_cloudid) " + "values (?,?,?,?)";
        try {
            db.execSQL(sql,new Object[]{
                    uprecord.getF_id(),uprecord.getType(),uprecord.getUpTime(),uprecord.getServiceCloudId()
            });
            return true;
        }catch (Exception ex){
            errMsg.append(ex.getMessage());
            LogUtils2.writeCrashLog(context, "addUploadGalleryRecord error: " + ex.getMessage());
        }
        return false;
    }

    /**
     * Fills list with tb_task_dczf rows, optionally filtered by project and task state. It returns
     * false with errorMsg set when list is null or the query fails. After a failure, list may
     * already hold the rows read before the error.
     */
    public boolean queryDczfTbs(String prjId, int taskState, List<TaskDczfTb> list, StringBuffer errorMsg) {
        errorMsg.setLength(0);
        if (list == null) {
            errorMsg.append("getDczfTbsFromDb dczfTbList cannot be null");
            return false;
        }

        // The list is cleared first so it holds only this call's rows, even when the query matches
        // nothing.
        list.clear();
        Cursor cursor = null;

        try {
            String format;
            String[] args = null;
            // taskState 9 means no filter on the task state
            if (TextUtils.isEmpty(prjId)) {
                if (taskState == 9) {
                    format = String.format(Locale.getDefault(), "select * from %s",
                            "tb_task_dczf");
                } else {
                    format = String.format(Locale.getDefault(), "select * from %s where f_task_state = %d",
                            "tb_task_dczf", taskState);
                }
            } else {
                if (taskState == 9) {
                    format = String.format(Locale.getDefault(),
                            "select * from %s where f_prjid = ?",
                            "tb_task_dczf");
                } else {
                    format = String.format(Locale.getDefault(),
                            "select * from %s where f_prjid = ? and f_task_state = %d",
                            "tb_task_dczf", taskState);
                }
                // Only the project id is bound. taskState is an int formatted into the SQL.
                // Without a prjId, args stays null because the SQL then has no placeholder.
                args = new String[]{prjId};
            }
            cursor = db.rawQuery(format, args);
            while (cursor.moveToNext()) {
                TaskDczfTb tb = new TaskDczfTb();
                tb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                // The biz id is fixed and not read from the row, so every record from this table
                // reports "6".
                tb.setBizid("6");
                tb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                tb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                tb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                tb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                tb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                tb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                tb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                tb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                tb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));

                tb.setYjcds(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_yjc_ds")), "null", ""));
                tb.setYjcts(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_yjc_ts")), "null", ""));
                tb.setYjcmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_yjc_mj")), "null", ""));
                tb.setZjds(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zj_ds")), "null", ""));
                tb.setZjts(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zj_ts")), "null", ""));
                tb.setZjmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zj_mj")), "null", ""));
                tb.setOutresult(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_outresult")), "null", ""));
                tb.setResult(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_result")), "null", ""));
                tb.setWtlx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wtlx")), "null", ""));

                tb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                tb.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));
                tb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                tb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                tb.setLastModifyTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_lastmodifytime")), "null", ""));
                // A flag is true only when stored as 1. Any other value, including 0, reads as
                // false.
                tb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                tb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);

                tb.setOutDescBefore(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_descbefore")), "null", ""));
                tb.setOutDateBefore(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_datebefore")), "null", ""));
                tb.setOutDescAfter(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_descafter")), "null", ""));
                tb.setOutDateAfter(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_dateafter")), "null", ""));
                tb.setTjState(cursor.getInt(cursor.getColumnIndex("f_task_state_tj")));
                // f_shape_g and f_shape_b may be missing from the table. getColumnIndex then
                // returns -1 and those fields stay unset. Every other column must exist, because a
                // -1 index makes the read fail and the whole call return false.
                if (cursor.getColumnIndex("f_shape_g") != -1) {
                    tb.setShapeG(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape_g")), "null", ""));
                }

                if (cursor.getColumnIndex("f_shape_b") != -1) {
                    tb.setShapeB(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape_b")), "null", ""));
                }
                list.add(tb);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            errorMsg.append("getDczfTbsFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getDczfTbsFromDb error: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Counts dczf projects with biz id "6" and f_ismytask of 1. It returns -1 on failure so
     * callers can tell an error from an empty table.
     */
    public int countMyDczfPrj(StringBuffer errorMsg) {
        errorMsg.setLength(0);
        Cursor cursor = null;
        try {
            String format = String.format(Locale.getDefault(),
                    "select count(*) as result  from %s where f_bizid = '%s' and f_ismytask = 1 ",
                    "tb_task_dczf_prj", "6");
            cursor = db.rawQuery(format, null);
            // A count query always yields one row, so the final -1 is reached only after an
            // exception.
            if (cursor.moveToNext()) {
                int i = cursor.getInt(0);
                cursor.close();
                return i;
            }
            cursor.close();
        } catch (Exception e) {
            errorMsg.append("getMyDczfPrjSize error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, errorMsg.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Copies the complaint row with the given id into xfjbTb. A missing row still returns true and
     * leaves xfjbTb untouched. If several rows match, the last one wins.
     */
    public boolean loadXfjbTbById(String id, TaskXfjbTb xfjbTb, StringBuffer errorMsg) {
        errorMsg.setLength(0);
        if (xfjbTb == null) {
            errorMsg.append("getXfjbTbByIdFromDb xfjbTb cannot be null");
            return false;
        }
        Cursor cursor = null;
        try {
            String format = String.format(Locale.getDefault(), "select * from %s where f_id = ?", "tb_task_complaint");
            // String.valueOf turns a null id into the text "null", so the query looks for that
            // literal id instead of failing.
            cursor = db.rawQuery(format, new String[]{String.valueOf(id)});
            while (cursor.moveToNext()) {
                xfjbTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                // The biz id is fixed at "5" for complaint records, whatever the stored row holds.
                xfjbTb.setBizid("5");
                xfjbTb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                xfjbTb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                xfjbTb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                xfjbTb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                xfjbTb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                xfjbTb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                xfjbTb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));

                xfjbTb.setJudgeResultImage(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgeresult_image")), "null", ""));
                xfjbTb.setJudgeResultInside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgeresult_inside")), "null", ""));
                xfjbTb.setJudgeResultOutside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgeresult_outside")), "null", ""));
                xfjbTb.setJudgeDescInside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgedesc_inside")), "null", ""));
                xfjbTb.setJudgeDescOutside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgedesc_outside")), "null", ""));

                xfjbTb.setBuildtime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_buildtime")), "null", ""));
                xfjbTb.setAssignerId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigner_id")), "null", ""));
                xfjbTb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                xfjbTb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                xfjbTb.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));
                xfjbTb.setLastModifyTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_lastmodifytime")), "null", ""));
                xfjbTb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                xfjbTb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                xfjbTb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
                xfjbTb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                xfjbTb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
            }
            return true;
        } catch (Exception e) {
            // Fields set before the error stay set on xfjbTb.
            e.printStackTrace();
            errorMsg.append("getXfjbTbByIdFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getXfjbTbByIdFromDb error: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    public boolean saveLzgdPrj(TaskLzgdPrj prj, boolean isSaveState, StringBuffer errorMsg) {
        errorMsg.setLength(0);
        // A null project counts as nothing to save, so it returns success with errorMsg left
        // empty.
        if (prj == null) {
            return true;
        }
        // The id is both the lookup key and the update's where value, so a null id is rejected
        // before any query runs.
        if (prj.getId() == null) {
            errorMsg.append("insertLzgdPrjToDb id cannot be null");
            return false;
        }
        Cursor cursor = null;

        try {
            int prjState = 0;
            boolean hasPrj = false;
            String sql = String.format(Locale.getDefault(), "select f_id, f_status from %s where f_id = ?",
                    "tb_app_task_lzgd_prj");
            cursor = db.rawQuery(sql, new String[]{prj.getId()});
            // prjState is used only on the update path. When no row exists it stays 0, and the
            // insert takes the state from prj instead.
            if (cursor.moveToNext()) {
                prjState = cursor.getInt(cursor.getColumnIndex("f_status"));
                hasPrj = true;
            }
            //不存在则新建；已存在则按入参决定是否更新状态，否则保留本地原有状态
            String updateSql;
            Object[] bindArgs;
            if (!hasPrj) {
                updateSql = String.format(Locale.getDefault(),
                        "insert into %s (f_id, f_bizid, f_tbbh, f_xzqdm, f_xzqmc, " +
                                "f_fwzl, f_xzqdmsys, f_tbmj, f_sffz, f_status, " +
                                "f_task_state_tj, f_ismycreate, f_sjpc, f_createtime, " +
                                "f_fromid, f_yhlevel, f_yhxzqdm, f_type, f_mpjg, f_result) values (?, ?, ?, ?, ?, ?, " +
                                "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        "tb_app_task_lzgd_prj");
                // The order follows the insert column list: getArea() goes to f_tbmj, and
                // ismycreate is stored as 1 or 0, which is how countMyLzgdPrj tests it.
                bindArgs = new Object[]{
                        StringUtil.getString(prj.getId(), ""),
                        StringUtil.getString(prj.getBizId(), ""),
                        StringUtil.getString(prj.getTbbh(), ""),
                        StringUtil.getString(prj.getXzqdm(), ""),
                        StringUtil.getString(prj.getXzqmc(), ""),
                        StringUtil.getString(prj.getFwzl(), ""),
                        StringUtil.getString(prj.getXzqdmsys(), ""),
                        StringUtil.getString(prj.getArea(), ""),
                        prj.getSffz(),
                        prj.getState(),
                        prj.getTjState(),
                        prj.ismycreate() ? 1 : 0,
                        StringUtil.getString(prj.getSjpc(), ""),
                        StringUtil.getString(prj.getCreateTime(), ""),
                        StringUtil.getString(prj.getFromId(), ""),
                        prj.getYhlevel(),
                        StringUtil.getString(prj.getYhxzqdm(), ""),
                        StringUtil.getString(prj.getType(), "null", ""),
                        prj.getMpjg(),
                        StringUtil.getString(prj.getResult(), "null", "")};

            } else {
                updateSql = String.format(Locale.getDefault(),
                        "update %s set f_bizid = ?, f_tbbh = ?, f_xzqdm = ?, f_xzqmc = ?, " +
                                " f_fwzl = ?, f_xzqdmsys = ?, f_tbmj = ?, f_sffz = ?, " +
                                "f_status = ?, f_task_state_tj = ?, f_ismycreate = ?," +
                                "f_sjpc = ?, f_createtime = ?, f_fromid = ?, f_yhlevel = ?," +
                                " f_yhxzqdm = ?, f_type = ?," +
                                "f_mpjg = ?, f_result = ? " +
                                "where f_id = ?",
                        "tb_app_task_lzgd_prj");
                // The order matches the insert without f_id. f_id moves to the end so it binds the
                // where clause.
                bindArgs = new Object[]{
                        StringUtil.getString(prj.getBizId(), ""),
                        StringUtil.getString(prj.getTbbh(), ""),
                        StringUtil.getString(prj.getXzqdm(), ""),
                        StringUtil.getString(prj.getXzqmc(), ""),
                        StringUtil.getString(prj.getFwzl(), ""),
                        StringUtil.getString(prj.getXzqdmsys(), ""),
                        StringUtil.getString(prj.getArea(), ""),
                        prj.getSffz(),
                        isSaveState ? prj.getState() : prjState,
                        prj.getTjState(),
                        prj.ismycreate() ? 1 : 0,
                        StringUtil.getString(prj.getSjpc(), ""),
                        StringUtil.getString(prj.getCreateTime(), ""),
                        StringUtil.getString(prj.getFromId(), ""),
                        prj.getYhlevel(),
                        StringUtil.getString(prj.getYhxzqdm(), ""),
                        StringUtil.getString(prj.getType(), "null", ""),
                        prj.getMpjg(),
                        StringUtil.getString(prj.getResult(), "null", ""),
                        StringUtil.getString(prj.getId(), "")};
            }

            // Exactly 20 values are bound to 20 placeholders in both branches. Adding a column
            // means editing the SQL text and the same position in the matching bindArgs array
            // together.
            db.execSQL(updateSql, bindArgs);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            errorMsg.append("insertLzgdPrjToDb error: ");
            errorMsg.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "insertLzgdPrjToDb error: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Sets f_isDrawShape and f_enableDrawShape in table basic to the same value, 1 or 0, for the
     * row with basicId. A null id becomes the text "null". execSQL reports no row count, so this
     * returns true even when no row matches.
     */
    public boolean updateIsDrawShape(String basicId, boolean newEnabled, StringBuffer errorMsg) {
        errorMsg.setLength(0);
        try {
            String updateSql = String.format(Locale.getDefault(),
                    "update %s set f_isDrawShape=%d, f_enableDrawShape = %d where f_id = ?", "basic",
                    newEnabled ? 1 : 0,
                    newEnabled ? 1 : 0);

            db.execSQL(updateSql, new Object[]{String.valueOf(basicId)});
            return true;
        } catch (Exception e) {
            errorMsg.append("updateIsDrawShapeByID error: ");
            // errorMsg gets e.toString(), which includes the exception class, while the crash log
            // keeps only the message.
            errorMsg.append(e.toString());
            LogUtils2.writeCrashLog(context, "updateIsDrawShapeByID error: " + e.getMessage());
            return false;
        }
    }

    /**
     * Counts dczf rows with f_task_state_tj of 0 and f_task_state other than 0. It returns 0 on
     * failure, unlike the other counters, so only a non-empty errorMsg tells an error apart from
     * no rows.
     */
    public int countDczfWtj(StringBuffer errorMsg) {
        errorMsg.setLength(0);
        new ArrayList<>();
        Cursor cursor = null;
        try {
            String format = String.format(Locale.getDefault(),
                    "select count(*) from %s where f_task_state_tj = %d and f_task_state != %d",
                    "tb_task_dczf",
                    0,
                    0);
            cursor = db.rawQuery(format, null);
            if (cursor.moveToNext()) {
                // The unaliased result column is named after its expression text, so this lookup
                // must match count(*) exactly as written in the select.
                return cursor.getInt(cursor.getColumnIndex("count(*)"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMsg.append("getDczfWtjCount error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getDczfWtjCount error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Counts lzgd projects with biz id "-7" that the user created or whose f_status is non-zero.
     * It returns -1 on failure. The biz id is quoted into the SQL, so it is compared as the text
     * '-7'.
     */
    public int countMyLzgdPrj(StringBuffer errorMsg) {
        errorMsg.setLength(0);
        Cursor cursor = null;
        try {
            String format = String.format(Locale.getDefault(),
                    "select count(*) as result  from %s where f_bizid = '%s' and (f_ismycreate = 1 or f_status <> 0)",
                    "tb_app_task_lzgd_prj", "-7");
            cursor = db.rawQuery(format, null);
            if (cursor.moveToNext()) {
                int i = cursor.getInt(0);
                cursor.close();
                return i;
            }
            cursor.close();
        } catch (Exception e) {
            errorMsg.append("getMyLzgdPrjSize error: ");
            errorMsg.append(e.getMessage());
            LogUtils2.writeCrashLog(context, errorMsg.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    private String bzColumn = "f_bz";

    /**
     * Rejects a null prjId or a null target with a message in error, before touching the database.
     */
    public boolean loadXfjbTbByPrjId(String prjId, TaskXfjbTb taskXfjbTb, StringBuffer error) {
        error.setLength(0);

        if (prjId == null) {
            error.append("getXfjbTbsByPrjIdFromDb prjId cannot be null");
            return false;
        }

        if (taskXfjbTb == null) {
            error.append("getXfjbTbsByPrjIdFromDb taskXfjbTb cannot be null");
            return false;
        }

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_prjid = ?", "tb_task_complaint");
            cursor = db.rawQuery(sql, new String[]{prjId});
            // Every matching row writes over the same object, so the last row the cursor returns
            // wins. With no match the object keeps its old values and true is still returned.
            while (cursor.moveToNext()) {
                taskXfjbTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                // bizid is always set to "5" and is not read from the row.
                taskXfjbTb.setBizid("5");
                taskXfjbTb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                taskXfjbTb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                taskXfjbTb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                taskXfjbTb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                taskXfjbTb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                taskXfjbTb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                taskXfjbTb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                taskXfjbTb.setJudgeResultImage(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgeresult_image")), "null", ""));
                taskXfjbTb.setJudgeResultInside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgeresult_inside")), "null", ""));
                taskXfjbTb.setJudgeResultOutside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgeresult_outside")), "null", ""));
                taskXfjbTb.setJudgeDescInside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgedesc_inside")), "null", ""));
                taskXfjbTb.setJudgeDescOutside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgedesc_outside")), "null", ""));
                taskXfjbTb.setBuildtime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_buildtime")), "null", ""));
                taskXfjbTb.setAssignerId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigner_id")), "null", ""));
                taskXfjbTb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                taskXfjbTb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                taskXfjbTb.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));
                taskXfjbTb.setLastModifyTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_lastmodifytime")), "null", ""));
                // If a column is missing, getColumnIndex returns -1 and the getter throws. The
                // catch below then returns false.
                taskXfjbTb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                // Only a stored value of exactly 1 gives true. 0 or any other integer gives false.
                taskXfjbTb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                taskXfjbTb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
                taskXfjbTb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                taskXfjbTb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            error.append("getXfjbTbsByPrjIdFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getXfjbTbsByPrjIdFromDb error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * A null list counts as success. Null entries and entries with an empty id are skipped. The
     * first failing entry stops the loop and returns false, and entries handled before it are not
     * undone here.
     */
    public boolean saveTaskPrjs(List<TaskLzgdPrj> taskLzgdPrjList, boolean isMyCreate, StringBuffer error) {
        error.setLength(0);

        if (taskLzgdPrjList == null) {
            return true;
        }

        for (TaskLzgdPrj taskLzgdPrj : taskLzgdPrjList) {
            if (taskLzgdPrj == null || TextUtils.isEmpty(taskLzgdPrj.getId())) {
                continue;
            }

            if (!saveLzgdPrj(taskLzgdPrj, isMyCreate, error)) {
                return false;
            }
        }

        return true;
    }

    /**
     * changeShape is written into the SQL as an integer literal and zdId is bound. When no row has
     * that id, the method still returns true.
     */
    public boolean updateFwChangeShape(int changeShape, String zdId, StringBuffer error) {
        error.setLength(0);

        try {
            String sql = String.format(Locale.getDefault(), "update %s set f_changeshape = %d where f_id = ?",
                    "tb_app_task_lzgd_zd", changeShape);
            db.execSQL(sql, new Object[]{zdId});
            return true;
        } catch (Exception e) {
            e.printStackTrace();

            error.append("updateJflzFwChangeShape error: ");
            error.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "updateJflzFwChangeShape error: " + e.getMessage());
        }

        return false;
    }

    /**
     * Moves a record from state 2 to state 3 and, for bizid "-7" and "7", also moves the linked
     * row in tb_app_task_lzgd_prj from f_status 2 to 3. Every update keeps its old state in the
     * WHERE clause, so a row in any other state is left alone and calling this again changes
     * nothing. Returns true even when no row matched.
     */
    public boolean changeTaskTbStateFromAppliedToBcdtj(String taskTbId, String bizid, StringBuffer error) {
        error.setLength(0);

        Cursor cursor = null;
        Cursor cursor2 = null;
        String prjid = null;

        try {
            String sql;
            if ("-7".equals(bizid)) {
                sql = String.format(Locale.getDefault(), "select f_prjid set from %s where f_id = ? ", "tb_app_task_lzgd_zd");
                cursor = db.rawQuery(sql, new String[]{String.valueOf(taskTbId)});
                if (cursor.moveToNext()) {
                    prjid = StringUtil.getString(cursor.getString(0), "null", "");
                }

                // With no parent id there is nothing to update further, so this counts as success
                // and not as an error.
                if (TextUtils.isEmpty(prjid)) {
                    return true;
                }

                sql = String.format(Locale.getDefault(), "update %s set f_status = %d where f_id = ? and f_status = %d"
                        , "tb_app_task_lzgd_prj", 3, 2);
                db.execSQL(sql, new Object[]{prjid});
            } else if ("7".equals(bizid)) {
                sql = String.format(Locale.getDefault(), "update %s set f_taskState = %d, f_tjState = %d where f_id = ? and f_tjState = %d"
                        , "tb_app_task_lzgd_zd", 3, 0, 2);
                db.execSQL(sql, new Object[]{taskTbId});
                // The value read back here is f_tbid, not f_prjid, and it is then used as the f_id
                // of the tb_app_task_lzgd_prj row.
                sql = String.format(Locale.getDefault(), "select f_tbid set from %s where f_id = ? ", "tb_app_task_lzgd_zd");
                cursor2 = db.rawQuery(sql, new String[]{String.valueOf(taskTbId)});
                if (cursor2.moveToNext()) {
                    prjid = StringUtil.getString(cursor2.getString(0), "null", "");
                }

                if (TextUtils.isEmpty(prjid)) {
                    return true;
                }

                sql = String.format(Locale.getDefault(), "update %s set f_status = %d where f_id = ? and f_status = %d"
                        , "tb_app_task_lzgd_prj", 3, 2);
                db.execSQL(sql, new Object[]{prjid});
            } else {
                String bizTableName;
                bizTableName = getTableName(bizid);
                // A null or empty bizid, or one that getTableName maps to an empty name, skips the
                // update and still returns true.
                if (!TextUtils.isEmpty(bizid) && !TextUtils.isEmpty(bizTableName)) {
                    sql = String.format(Locale.getDefault(), "update %s set f_task_state = %d where f_id = ? and f_task_state = %d"
                            , bizTableName, 3, 2);
                    db.execSQL(sql, new Object[]{taskTbId});
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            error.append("changeTaskTbStateFromAppliedToBcdtj error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "changeTaskTbStateFromAppliedToBcdtj error: " + e.getMessage());
        } finally {
            // Each branch opens at most one of the two cursors. Both are closed here, and this
            // also runs on the early returns inside the try.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            if (cursor2 != null && !cursor2.isClosed()) {
                cursor2.close();
            }
        }

        return false;
    }

    public boolean loadDelGalleryOperRecords(List<OperRecord> operRecords, StringBuffer error) {
        error.setLength(0);

        // The given list is cleared before filling, so after a failure it may hold only part of
        // the rows.
        if (operRecords != null) {
            operRecords.clear();
        } else {
            operRecords = new ArrayList<>();
        }

        Cursor cursor = null;
        try {
            // The three filter values are written into the SQL as literals, so the query takes no
            // bound arguments.
            String sql = String.format(Locale.getDefault(), "select * from %s where f_objtype = %s and f_optori = %s and f_opttype = %s"
                    , "operrecord", 1, 1, 3);
            cursor = db.rawQuery(sql, null);

            String id ;
            OperRecord operRecord;
            while (cursor.moveToNext()) {
                operRecord = new OperRecord();
                // Rows without an id are skipped. The record created just above is then discarded.
                id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "");
                if (TextUtils.isEmpty(id)) {
                    continue;
                }

                operRecord.setId(id);
                operRecord.setObjType(cursor.getInt(cursor.getColumnIndex("f_objtype")));
                operRecord.setObjId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_objid")), ""));
                operRecord.setParentObjId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_parentobjid")), ""));
                operRecord.setOperTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_opttime")), ""));
                operRecord.setOperUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_optuserid")), ""));
                operRecord.setOperOri(cursor.getInt(cursor.getColumnIndex("f_optori")));
                operRecord.setOperType(cursor.getInt(cursor.getColumnIndex("f_opttype")));
                operRecord.setData(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_data")), ""));
                operRecords.add(operRecord);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            error.append("getDelGalleryOperRecordsFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getDelGalleryOperRecordsFromDb error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Collects ids of gallery type 909 or 907 that do not appear in oldGalleryList and marks them
     * for upload. A null or empty old list lets every row through.
     */
    public boolean loadNewGalleryFromDb(List<SynGalleryNetBean.RowsBean> newGalleryList,
                                        List<SynGalleryNetBean.RowsBean> oldGalleryList,
                                        StringBuffer error) {
        error.setLength(0);

        if (newGalleryList == null) {
            newGalleryList = new ArrayList<>();
        }
        newGalleryList.clear();

        Cursor cursor = null;
        try {
            String sql = "select * from basic";
            // The gallery types are compared as quoted text values.
            String whereStr = " where f_gallery_type = '909' or f_gallery_type = '907'";
            sql += whereStr;
            cursor = db.rawQuery(sql, null);

            String id;
            SynGalleryNetBean.RowsBean tmp;
            boolean exist;
            while (cursor.moveToNext()) {
                id = cursor.getString(cursor.getColumnIndex("f_id"));
                exist = false;
                if (!CollectionUtil.isEmpty(oldGalleryList)) {
                    // This is a linear scan for every cursor row, so the cost grows with rows
                    // times old entries. A null element, or an element with a null id, throws and
                    // the method returns false.
                    for (SynGalleryNetBean.RowsBean it : oldGalleryList) {
                        if (it.getId().equals(id)) {
                            exist = true;
                            break;
                        }
                    }

                    if (exist) {
                        continue;
                    }
                }

                tmp = new SynGalleryNetBean.RowsBean();
                tmp.setId(id);
                tmp.setNeedUpload(true);

                newGalleryList.add(tmp);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils2.writeCrashLog(context, "getNewGalleryFromDb error: " + e.getMessage());
            error.append(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * taskState 9 drops the state filter and an empty prjId drops the project filter, giving four
     * query shapes. For example, prjId "" with taskState 2 gives "select * from tb_task_complaint
     * where f_task_state = 2" with no arguments. prjId "p1" with taskState 9 gives "... where
     * f_prjid = ?" with args {"p1"}.
     */
    public boolean loadXfjbTbs(String prjId, int taskState, List<TaskXfjbTb> xfjbTbList, StringBuffer error) {
        error.setLength(0);

        if (xfjbTbList == null) {
            error.append("getXfjbTbsFromDb xfjbTbList cannot be null");
            return false;
        }

        xfjbTbList.clear();

        Cursor cursor = null;
        try {
            String sql = "select * from %s";
            String[] args = null;
            if (TextUtils.isEmpty(prjId)) {
                if (taskState == 9) {
                    sql = String.format(Locale.getDefault(), sql, "tb_task_complaint");
                } else {
                    // The clause is appended before formatting, so a single String.format fills
                    // both the table name and the state.
                    sql += " where f_task_state = %d";
                    sql = String.format(Locale.getDefault(), sql, "tb_task_complaint", taskState);
                }
            } else {
                if (taskState == 9) {
                    sql += " where f_prjid = ?";
                    sql = String.format(Locale.getDefault(), sql, "tb_task_complaint");
                } else {
                    sql += " where f_prjid = ? and f_task_state = %d";
                    sql = String.format(Locale.getDefault(), sql, "tb_task_complaint", taskState);
                }
                // Arguments are passed only in the branches whose SQL contains a placeholder. The
                // others pass null.
                args = new String[]{prjId};
            }
            cursor = db.rawQuery(sql, args);
            TaskXfjbTb taskXfjbTb;
            while (cursor.moveToNext()) {
                taskXfjbTb = new TaskXfjbTb();
                taskXfjbTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                taskXfjbTb.setBizid("5");
                taskXfjbTb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                taskXfjbTb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                taskXfjbTb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                taskXfjbTb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                taskXfjbTb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                taskXfjbTb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                taskXfjbTb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                taskXfjbTb.setJudgeResultImage(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgeresult_image")), "null", ""));
                taskXfjbTb.setJudgeResultInside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgeresult_inside")), "null", ""));
                taskXfjbTb.setJudgeResultOutside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgeresult_outside")), "null", ""));
                taskXfjbTb.setJudgeDescInside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgedesc_inside")), "null", ""));
                taskXfjbTb.setJudgeDescOutside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgedesc_outside")), "null", ""));
                taskXfjbTb.setBuildtime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_buildtime")), "null", ""));
                taskXfjbTb.setAssignerId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigner_id")), "null", ""));
                taskXfjbTb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                taskXfjbTb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                taskXfjbTb.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));
                taskXfjbTb.setLastModifyTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_lastmodifytime")), "null", ""));
                taskXfjbTb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                taskXfjbTb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                taskXfjbTb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
                taskXfjbTb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                taskXfjbTb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                xfjbTbList.add(taskXfjbTb);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            error.append("getXfjbTbsFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getXfjbTbsFromDb error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Writes one lzgd row keyed by its id. A null tb counts as success with nothing written, while
     * an empty id is an error.
     */
    public boolean insertLzgdTb(TaskLzgdTb tb, boolean force, StringBuffer err) {
        // err is cleared on entry, so after a batch call through insertLzgdTbs it holds only the
        // last failure message.
        err.setLength(0);
        if (tb == null)
            return true;

        if (TextUtils.isEmpty(tb.getId())) {
            err.append("insertLzgdTbToDb id cannot be null");
            return false;
        }

        boolean hasRecord = false;
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where f_id = ?", "tb_app_task_lzgd_zd");
            // Existence is checked by f_id alone, so f_id is the identity for choosing between
            // update and insert.
            cursor = db.rawQuery(sql, new String[]{tb.getId()});
            if (cursor.moveToNext())
                hasRecord = true;

            ContentValues values = new ContentValues();
            values.put("f_id", tb.getId());
            values.put("f_prjid", tb.getPrjid());
            values.put("f_tbbh", tb.getTbbh());
            values.put("f_tbmj", tb.getTbmj());
            values.put("f_tbmj1", tb.getTbmj1());
            values.put("f_sign", tb.getSign());
            values.put("f_wyjl", tb.getDesc());
            values.put("f_jslx", tb.getJslx());
            // Boolean flags in this table use two encodings. f_sfjyfw and the f_jszt/f_syzt flags
            // store 2 for true and 1 for false, while f_ismain and f_needhc below store 1 for true
            // and 0 for false. Readers must decode each column with its own pair.
            values.put("f_sfjyfw", tb.isSfjyfw() ? 2 : 1);
            values.put("f_fwlb", tb.getFwlb());
            values.put("f_tdly", tb.getTdly());
            values.put("f_jfyy", tb.getJfyy());
            values.put("f_fwjzmj", tb.getFwjzmj());
            values.put("f_cs", tb.getCs());
            values.put("f_jszk", tb.getJszk());
            values.put("f_kgsj", tb.getKgsj());
            values.put("f_jgsj", tb.getJgsj());
            values.put("f_fwsyqk", tb.getFwsyqk());
            values.put("f_fwjtyt", tb.getFwjtyt());
            values.put("f_wysm", tb.getWysm());
            values.put("f_jszt", tb.getJszt());
            values.put("f_jszt_syzt_sfyz", tb.isJszt_syzt_sfyz() ? 2 : 1);
            values.put("f_jszt_sfbccm", tb.isJszt_sfbccm() ? 2 : 1);
            values.put("f_jszt_sfzh", tb.getJszt_sfzh());
            values.put("f_jszt_mz", tb.getJszt_mz());
            values.put("f_jszt_zy", tb.getJszt_zy());
            values.put("f_jszt_sjh", tb.getJszt_sjh());
            values.put("f_jszt_zzmm", tb.getJszt_zzmm());
            values.put("f_syzt", tb.getSyzt());
            values.put("f_syzt_bccm", tb.isSyzt_bccm() ? 2 : 1);
            values.put("f_syzt_sfzh", tb.getSyzt_sfzh());
            values.put("f_syzt_mz", tb.getSyzt_mz());
            values.put("f_syzt_zy", tb.getSyzt_zy());
            values.put("f_syzt_sjh", tb.getSyzt_sjh());
            values.put("f_syzt_zzmm", tb.getSyzt_zzmm());
            values.put("f_syzt_qdfwfs", tb.getSyzt_qdfwfs());
            values.put("f_syzt_jszt_gx", tb.getSyzt_jszt_gx());
            values.put("f_fwjsyj", tb.getFwjsyj());
            values.put("f_xmjszgbm", tb.getXmjszgbm());
            values.put("f_jszt_xz", tb.getJszt_xz());
            values.put("f_jszt_tyshxydm", tb.getJszt_tyshxydm());
            values.put("f_jszt_jszjly", tb.getJszt_jszjly());
            values.put("f_jszt_frdb", tb.getJszt_frdb());
            values.put("f_jszt_frdbsfzh", tb.getJszt_frdbsfzh());
            values.put("f_requestid", tb.getRequestId());
            values.put("f_createtime", tb.getCreatTime());
            values.put("f_ismain", tb.ismain() ? 1 : 0);
            values.put("f_needhc", tb.isNeedhc() ? 1 : 0);
            values.put("f_shape", tb.getShape());
            values.put("f_shape1", tb.getShape1());
            values.put("f_lon", tb.getLon());
            values.put("f_lat", tb.getLat());
            values.put("f_shape_b", tb.getShapeB());
            values.put("f_shape_g", tb.getShapeG());

            // An existing row is only overwritten when force is set. With force false, the stored
            // row is left unchanged and the call still returns true.
            if (hasRecord) {
                if (force) {
                    int ret = db.update("tb_app_task_lzgd_zd", values,
                            " f_id  =? ", new String[]{tb.getId()});
                    if (ret == -1) {
                        err.append("更新数据失败!");
                        return false;
                    }
                }
            } else {
                long ret = db.insert("tb_app_task_lzgd_zd", null, values);
                if (ret == -1) {
                    err.append("插入数据失败!");
                    return false;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            err.append("insertLzgdTbToDb error:");
            err.append(e.getMessage());

            LogUtils2.writeCrashLog(context, "insertDczfTbToDb error: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * changeShape is formatted into the SQL as a number, while prjId is bound. An id that matches
     * no row updates nothing and still returns true.
     */
    public boolean updateJflzPrjChangeShape(int changeShape, String prjId, StringBuffer err) {
        err.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(),
                    "update %s set f_changeshape = %d where f_id = ?",
                    "tb_app_task_lzgd_prj", changeShape);
            db.execSQL(sql, new Object[]{prjId});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            err.append("updateJflzPrjChangeShape error: ");
            err.append(e.getMessage());

            LogUtils2.writeCrashLog(context, "updateJflzPrjChangeShape error: " + e.getMessage());
            return false;
        }
    }

    public boolean getGalleryList(List<Gallery> resultList, StringBuffer err) {
        err.setLength(0);
        resultList.clear();

        StringBuffer sb = new StringBuffer();
        // Rows are read by column position below, so the order of this select list must match the
        // index used for each getter.
        String sql = String.format(
                " select f_id, f_name, f_createtime, f_type, f_desc, f_shape,f_cloudId,f_vipCloudId, f_webCloudId, f_iscollect,f_heading,f_isMyCreate,f_lon ,f_lat,f_gallery_type,f_fromId ,oriType,oriId, f_tbbh, f_tbmj, f_requestid, f_mj from %s ",
                "basic")
                + sb.toString();
        Log.i("sql", sql);
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                Gallery gallery = new Gallery();
                gallery.setId(cursor.getString(0));
                gallery.setName(StringUtil.getString(cursor.getString(1), "null", ""));
                String creatTime = cursor.getString(2);
                // A creation time that StringUtil.getLong reads as 0 is treated as a formatted
                // date and converted to epoch milliseconds in the default time zone. If parsing
                // fails, including on null, a fixed fallback value is stored instead.
                if (StringUtil.getLong(creatTime, 0) == 0) {
                    try {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                                Locale.getDefault());
                        Date parse = dateFormat.parse(creatTime);
                        creatTime = String.valueOf(parse.getTime());
                    } catch (Exception e) {
                        e.printStackTrace();
                        creatTime = "1546142400000";
                    }
                }
                gallery.setCreatTime(creatTime);
                gallery.setType(cursor.getString(3));
                gallery.setDesc(cursor.getString(4));
                gallery.setShape(cursor.getString(5));
                gallery.setCloudId(StringUtil.getString(cursor.getString(6), "null", ""));
                gallery.setVipCloudId(StringUtil.getString(cursor.getString(7), "null", ""));
                gallery.setWebCloudId(StringUtil.getString(cursor.getString(8), "null", ""));
                // Only the value 1 reads as true, and any other integer reads as false.
                gallery.setCollect(cursor.getInt(9) == 1);
                gallery.setGalleryName(cursor.getString(10));
                gallery.setMyCreate(cursor.getInt(11) == 1);
                gallery.setLon(cursor.getDouble(12));
                gallery.setLat(cursor.getDouble(13));
                gallery.setGalleryType(cursor.getInt(14));
                gallery.setFromId(StringUtil.getString(cursor.getString(15), "null", ""));
                gallery.setOriType(cursor.getString(16));
                gallery.setOriId(cursor.getString(17));

                gallery.setTbbh(cursor.getString(18));
                gallery.setTbmj(cursor.getString(19));
                gallery.setRequestId(StringUtil.getString(cursor.getString(20), "null", ""));
                gallery.setMj(cursor.getString(21));

                resultList.add(gallery);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            err.append("getGalleryListFromDb error: ");
            err.append(e.toString());

            LogUtils2.writeCrashLog(context, "getGalleryListFromDb error: " + e.getMessage());

            if (cursor != null)
                cursor.close();
            return false;
        }
        return true;
    }

    /**
     * A null prjNames is rejected with an error. Otherwise the list is cleared before filling, so
     * it never keeps entries from an earlier call.
     */
    public boolean getOldGalleryPrjNames(List<String> prjNames, StringBuffer err) {
        err.setLength(0);
        if (prjNames == null) {
            err.append("getOldGalleryPrjNamesFromDb prjNames cannot be null");
            return false;
        }
        prjNames.clear();

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select distinct f_tasktype from %s where f_gallery_type = '%s'",
                    "basic", 908);
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // Null and empty task types are dropped, so the list holds only distinct non-empty
                // names.
                String prjName = StringUtil.getString(cursor.getString(0), "");
                if (!TextUtils.isEmpty(prjName))
                    prjNames.add(prjName);
            }

        } catch (Exception e) {
            e.printStackTrace();
            err.append("getOldGalleryPrjNamesFromDb error: " + e.getMessage());

            LogUtils2.writeCrashLog(context, "getOldGalleryPrjNamesFromDb error: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    public boolean getXfjbTbs(String prjId, List<Integer> filterStates,
                              List<TaskXfjbTb> xfjbTbList, StringBuffer err) {
        err.setLength(0);
        // A null output list is reported through err. Any other list is cleared first, and on a
        // query error it may hold a partial result.
        if (xfjbTbList == null) {
            err.append("getXfjbTbsFromDb xfjbTbList cannot be null");
            return false;
        }
        xfjbTbList.clear();

        Cursor cursor = null;
        try {
            String sql;
            String[] args = null;
            if (TextUtils.isEmpty(prjId)) {
                // An empty or null filter list, or one that contains 9, disables state filtering
                // and returns every row. Any other list becomes an OR of equality tests on
                // f_task_state.
                if (CollectionUtil.isEmpty(filterStates) || filterStates.contains(9)) {
                    sql = String.format(Locale.getDefault(),
                            "select * from %s",
                            "tb_task_complaint");
                } else {
                    StringBuilder filterStateSql = new StringBuilder();
                    for (Integer state : filterStates) {
                        if (filterStateSql.length() > 0)
                            filterStateSql.append(" or ");
                        filterStateSql.append(" f_task_state = ");
                        // State values are appended straight into the SQL text. Only the project
                        // id is bound as a parameter.
                        filterStateSql.append(state);
                    }
                    sql = String.format(Locale.getDefault(),
                            "select * from %s where %s",
                            "tb_task_complaint",
                            filterStateSql.toString());
                }
            } else {
                args = new String[]{prjId};
                if (CollectionUtil.isEmpty(filterStates) || filterStates.contains(9)) {
                    sql = String.format(Locale.getDefault(),
                            "select * from %s where f_prjid = ?",
                            "tb_task_complaint");
                } else {
                    StringBuilder filterStateSql = new StringBuilder();
                    for (Integer state : filterStates) {
                        if (filterStateSql.length() > 0)
                            filterStateSql.append(" or ");
                        filterStateSql.append(" f_task_state = ");
                        filterStateSql.append(state);
                    }
                    // The parentheses around the state clauses are required: without them AND
                    // binds tighter than OR, so "f_prjid = ? and a or b" would match rows in state
                    // b from every project.
                    sql = String.format(Locale.getDefault(),
                            "select * from %s where f_prjid = ? and (%s)",
                            "tb_task_complaint", filterStateSql.toString());
                }

            }
            cursor = db.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                TaskXfjbTb xfjbTb = new TaskXfjbTb();
                // Columns are looked up by name because the query is select *, so column order in
                // tb_task_complaint does not matter here.
                xfjbTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                // Every row read here gets bizid "5", regardless of what is stored.
                xfjbTb.setBizid("5");

                xfjbTb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                xfjbTb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                xfjbTb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                xfjbTb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                xfjbTb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                xfjbTb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                xfjbTb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                xfjbTb.setJudgeResultImage(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgeresult_image")), "null", ""));
                xfjbTb.setJudgeResultInside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgeresult_inside")), "null", ""));
                xfjbTb.setJudgeResultOutside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgeresult_outside")), "null", ""));
                xfjbTb.setJudgeDescInside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgedesc_inside")), "null", ""));
                xfjbTb.setJudgeDescOutside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgedesc_outside")), "null", ""));
                xfjbTb.setBuildtime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_buildtime")), "null", ""));
                xfjbTb.setAssignerId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigner_id")), "null", ""));
                xfjbTb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                xfjbTb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                xfjbTb.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));
                xfjbTb.setLastModifyTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_lastmodifytime")), "null", ""));
                xfjbTb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                // Stored integer flags count as true only when equal to 1.
                xfjbTb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                xfjbTb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
                xfjbTb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                xfjbTb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));

                xfjbTbList.add(xfjbTb);

            }

        } catch (Exception e) {
            e.printStackTrace();
            err.append("getXfjbTbsFromDb error: " + e.getMessage());

            LogUtils2.writeCrashLog(context, "getXfjbTbsFromDb error: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return true;
    }

    /**
     * Items that are null or have an empty id are skipped silently. The loop stops at the first
     * failing item, and rows written before it stay written because no transaction is opened here.
     */
    public boolean insertLzgdTbs(List<TaskLzgdTb> tbList, boolean force, StringBuffer err) {
        err.setLength(0);
        if (tbList == null)
            return true;

        for (TaskLzgdTb tb : tbList) {
            if (tb == null)
                continue;

            if (TextUtils.isEmpty(tb.getId()))
                continue;

            if (!insertLzgdTb(tb, force, err))
                return false;
        }

        return true;
    }

    public boolean updateJflzPrjCode(String id, String code, StringBuffer err) {
        err.setLength(0);
        // A null id returns true without touching the database.
        if (id == null)
            return true;

        Cursor cursor = null;
        Cursor cursor1 = null;
        try {
            // 确定是prj id 还是 tb id
            String prjId = null;
            String tbId;

            String sql = String.format(Locale.getDefault(),
                    "select * from %s where f_id = ?",
                    "tb_app_task_lzgd_prj");
            cursor1 = db.rawQuery(sql, new String[]{id});
            if (cursor1.moveToNext()) {
                prjId = id;
            }

            if (TextUtils.isEmpty(prjId)) {
                // Only rows with f_ismain = 1 are considered. Their f_tbid value is then used as
                // the project id for the f_tbbh update.
                sql = String.format(Locale.getDefault(),
                        "select f_tbid from %s where f_id = ? and f_ismain = 1",
                        "tb_app_task_lzgd_zd");
                cursor = db.rawQuery(sql, new String[]{id});
                if (cursor.moveToNext()) {
                    tbId = StringUtil.getString(cursor.getString(0), "null", "");
                    prjId = tbId;
                }
            }

            // The project code is updated only when some project id was resolved. Otherwise only
            // the f_fwbh update below runs.
            if (!TextUtils.isEmpty(prjId)) {
                sql = String.format(Locale.getDefault(),
                        "update %s set f_tbbh = ? where f_id = ?",
                        "tb_app_task_lzgd_prj");
                db.execSQL(sql, new Object[]{StringUtil.getString(code, ""), prjId});
            }

            // This update always runs with the original id, even when that id named a project. If
            // no lzgd row has that f_id, SQLite changes nothing and reports no error.
            sql = String.format(Locale.getDefault(),
                    "update %s set f_fwbh = ? where f_id = ?",
                    "tb_app_task_lzgd_zd");
            db.execSQL(sql, new Object[]{StringUtil.getString(code, ""), id});

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            err.append("updateJflzPrjCode error: ");
            err.append(e.getMessage());

            LogUtils2.writeCrashLog(context, "updateJflzPrjCode error: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (cursor1 != null) {
                cursor1.close();
            }
        }

    }

    /** 任务id字段 **/
    private String taskIdColumn = "f_taskid";

    /**
     * 获取所有行政区代码为空且图形不为空的任务信息
     * @param rzgdPrjList 查询回来的任务集合
     * @param errorDesc 查询失败原因集合
     * @return true 查询成功
     */
    public boolean getEmptyXzqdmJflzPrjs(List<TaskJflzPrj> rzgdPrjList, StringBuffer errorDesc) {
        // Clearing the buffer first means a non-empty errorDesc after the call always describes
        // this call, not an earlier one.
        errorDesc.setLength(0);

        if (rzgdPrjList == null) {
            errorDesc.append("getEmptyXzqdmJflzPrjs rzgdPrjList cannot be null");
            return false;
        }
        // The list is emptied first, so on success it holds exactly the rows of this query.
        rzgdPrjList.clear();

        Cursor cursor = null;
        try {
            // Only rows with bizid 7 and an empty or NULL f_xzqdm are returned, and only if
            // f_shape holds a non-empty value.
            String sql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and " +
                    "(f_xzqdm = '' or f_xzqdm is null) and (f_shape <> '' and f_shape is not null)", "tb_app_task_lzgd_prj", "7");
            cursor = db.rawQuery(sql, null);

            // If a column is missing, getColumnIndex gives -1 and the read throws. The catch then
            // returns false, but rows added before the failure stay in the list.
            while (cursor.moveToNext()) {
                TaskJflzPrj rzgdPrj = new TaskJflzPrj();
                rzgdPrj.setId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                rzgdPrj.setBizId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                rzgdPrj.setTbbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbbh")), "null", ""));
                rzgdPrj.setXzqdm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqdm")), "null", ""));
                rzgdPrj.setXzqmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqmc")), "null", ""));
                rzgdPrj.setFwzl(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwzl")), "null", ""));
                rzgdPrj.setXzqdmsys(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqdmsys")), "null", ""));
                rzgdPrj.setZu(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_zu")), "null", ""));
                rzgdPrj.setMph(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_mph")), "null", ""));
                rzgdPrj.setArea(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbmj")), "null", ""));
                rzgdPrj.setSffz(cursor.getInt(cursor.getColumnIndex("f_sffz")));
                rzgdPrj.setSjpc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sjpc")), "null", ""));
                rzgdPrj.setSjbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sjbh")), "null", ""));
                rzgdPrj.setState(cursor.getInt(cursor.getColumnIndex("f_status")));
                // Only a stored value of exactly 1 counts as created by me. Any other value gives
                // false.
                rzgdPrj.setIsmycreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1 ? true : false);
                rzgdPrj.setTjState(cursor.getInt(cursor.getColumnIndex("f_task_state_tj")));
                rzgdPrj.setCreateTime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                rzgdPrj.setUpdatetime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_updatetime")), "null", ""));
                rzgdPrj.setFromId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_fromid")), "null", ""));
                rzgdPrj.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                rzgdPrj.setRequestid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                rzgdPrj.setType(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_type")), "null",""));
                rzgdPrj.setMpjg(cursor.getInt(cursor.getColumnIndex("f_mpjg")));
                rzgdPrj.setResult(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_bzqczzfwyy")), "null",""));
                rzgdPrj.setShapeG(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape_g")), "null",""));
                rzgdPrj.setChangeshape(cursor.getInt(cursor.getColumnIndex("f_changeshape")));
                rzgdPrjList.add(rzgdPrj);
            }

            return true;

        } catch (Exception er) {
            er.printStackTrace();
            errorDesc.append("getEmptyXzqdmJflzPrjs error: ");
            errorDesc.append(er.getMessage());
            LogUtils2.writeCrashLog(this.context, "getEmptyXzqdmJflzPrjs error: " + er.getMessage());
            return false;
        } finally {
            // The finally block closes the cursor on every path, including a success return from
            // inside the loop.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 获取旧项目影像
     * @param tbPrj 查询的任务对象
     * @param galleryList 查询回来的影像集合
     * @param errorDesc 查询失败原因集合
     * @return true 查询成功
     */
    public boolean getOldPrjGallerys(TaskPrj tbPrj, List<Gallery> galleryList, StringBuffer errorDesc) {
        // Unlike the other list queries, this one does not clear galleryList, so new rows are
        // appended after any entries already in it.
        errorDesc.setLength(0);

        if (galleryList == null) {
            errorDesc.append("getOldPrjGallerys galleryList cannot be null");
            return false;
        }

        Cursor cursor = null;
        try {
            // f_tasktype is matched against the project name, not its id, and f_gallery_type is
            // fixed at 908. A null name is bound as the text "null" through String.valueOf.
            String sql = String.format(Locale.getDefault(), "select * from %s where f_tasktype = ? and f_gallery_type = ?",
                    "basic");
            cursor = db.rawQuery(sql, new String[]{String.valueOf(tbPrj.getPrjName()), String.valueOf(908)});

            while (cursor.moveToNext()) {
                Gallery gallery = new Gallery();
                gallery.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null",  ""));
                gallery.setTbbh(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_tbbh")), "null",  ""));
                gallery.setXzqdm(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xzqdm")), "null",  ""));
                gallery.setXzqmc(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xzqmc")), "null",  ""));
                gallery.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null",  ""));
                gallery.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null",  ""));
                gallery.setLastModifyTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_lastmodifytime")), "null",  ""));
                gallery.setType(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_type")), "null",  ""));
                gallery.setDesc(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_desc")), "null",  ""));
                gallery.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null",  ""));
                gallery.setTbmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_tbmj")), "null",  ""));
                gallery.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudId")), "null",  ""));
                gallery.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipCloudId")), "null",  ""));
                gallery.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webCloudId")), "null",  ""));
                // The request id comes from the cloud id, or else from the web cloud id. The VIP
                // cloud id is never used for it, and if both are empty the request id keeps the
                // value Gallery starts with.
                if (!TextUtils.isEmpty(gallery.getCloudId())) {
                    gallery.setRequestId(gallery.getCloudId());

                } else if (!TextUtils.isEmpty(gallery.getWebCloudId())) {
                    gallery.setRequestId(gallery.getWebCloudId());
                }
                // Biz id and project id come from the passed task, not from the row, so every
                // gallery returned shares them.
                gallery.setBizid(StringUtil.getString(tbPrj.getBizId(), ""));
                gallery.setPrjid(StringUtil.getString(tbPrj.getId(), ""));

                int isApply = cursor.getInt(cursor.getColumnIndex("f_isapply"));
                // Only f_isapply == 1 changes the task state, to 2. For other values the state
                // stays at the Gallery default.
                if (isApply == 1) {
                    gallery.setTaskState(2);

                }
                gallery.setMyCreate(false);
                galleryList.add(gallery);
            }
            return true;

        } catch (Exception er) {
            er.printStackTrace();
            errorDesc.append("getOldPrjGallerys error: " + er.getMessage());
            LogUtils2.writeCrashLog(this.context, "getOldPrjGallerys error: " + er.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 根据id获取巡查记录
     * @param prjId 任务id
     * @param task 巡查对象
     * @param errorDesc 查询失败原因集合
     * @return true 查询成功
     */
    public boolean getXmjgPrjByPrjid(String prjId, TaskXcJgPrj task, StringBuffer errorDesc) {
        // There is no null check on task. If a row matches, the resulting exception is caught and
        // false is returned.
        errorDesc.setLength(0);

        Cursor cursor = null;
        try {
            // bizid is fixed at 4, so a matching f_id under another bizid is not found.
            String sql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and f_id = ?",
                    "tb_task_xmjg_prj", "4");
            cursor = db.rawQuery(sql, new String[]{String.valueOf(prjId)});

            // Every matching row overwrites the same object, so the last row wins. With no match
            // the task is left untouched and the result is still true.
            while (cursor.moveToNext()) {
                task.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                task.setBizId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                task.setPrjName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_name")), "null",  ""));
                task.setPrjNum(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_num")), "null",  ""));
                task.setZone(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zone")), "null",  ""));
                task.setXclx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xclx")), "null",  ""));
                task.setArea(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null",  ""));
                task.setBz(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bz")), "null",  ""));
                task.setCreateTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null",  ""));
                task.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null",  ""));
            }
            return true;

        } catch (Exception er) {
            er.printStackTrace();
            errorDesc.append("getXmjgPrjByPrjid error: " + er.getMessage());
            LogUtils2.writeCrashLog(this.context, "getXmjgPrjByPrjid error: " + er.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 操作日志信息入库
     * @param operRecord 操作日志对象
     * @param errorDesc 插入失败原因集合
     * @return true 插入成功
     */
    public boolean insertOperRecordToDb(OperRecord operRecord, StringBuffer errorDesc) {
        errorDesc.setLength(0);

        // An empty id is rejected as well as a null record, even though the message only mentions
        // null.
        if (operRecord == null || TextUtils.isEmpty(operRecord.getId())) {
            errorDesc.append("insertOperRecordToDb: operRecord cannot be null");
            return false;
        }

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_id = ?",
                    "operrecord");
            // This is an upsert: the existing id is looked up first, then either updated or
            // inserted. The lookup and the write are two separate statements.
            cursor = db.rawQuery(sql, new String[]{operRecord.getId()});

            String operSql;
            Object[] operArgs;
            if (cursor.moveToNext()) {
                operSql = String.format(Locale.getDefault(), "update %s set f_objtype = ?, f_objid = ?, " +
                                "f_parentobjid = ?, f_opttime = ?, f_optuserid = ?, f_optori = ?, " +
                                "f_opttype = ?, f_data = ? where f_id = ?", "operrecord");
                // Argument order must follow the placeholders. Here the id comes last, for the
                // WHERE clause.
                operArgs = new Object[]{operRecord.getObjType(),
                        StringUtil.getString(operRecord.getObjId(), ""),
                        StringUtil.getString(operRecord.getParentObjId(), ""),
                        StringUtil.getString(operRecord.getOperTime(), ""),
                        StringUtil.getString(operRecord.getOperUserid(), ""),
                        operRecord.getOperOri(),
                        operRecord.getOperType(),
                        StringUtil.getString(operRecord.getData(), ""),
                        operRecord.getId()};

            } else {
                operSql = String.format(Locale.getDefault(), "insert into %s(f_id, f_objtype, f_objid, f_parentobjid, f_opttime, " +
                                "f_optuserid, f_optori, f_opttype, f_data) values (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        "operrecord");
                // In the insert the id comes first, matching the column list.
                operArgs = new Object[]{operRecord.getId(),
                        operRecord.getObjType(),
                        StringUtil.getString(operRecord.getObjId(), ""),
                        StringUtil.getString(operRecord.getParentObjId(), ""),
                        StringUtil.getString(operRecord.getOperTime(), ""),
                        StringUtil.getString(operRecord.getOperUserid(), ""),
                        operRecord.getOperOri(),
                        operRecord.getOperType(),
                        StringUtil.getString(operRecord.getData(), "")};

            }

            Log.i("haha", "insertOperRecordToDb: " + operSql);

            db.execSQL(operSql, operArgs);
            return true;

        } catch (Exception er) {
            er.printStackTrace();
            errorDesc.append("insertOperRecordToDb error: " + er.getMessage());
            LogUtils2.writeCrashLog(this.context, "insertOperRecordToDb error: " + er.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 保存返回的编码
     * @param backEntitiys 返回的编码对象集合
     * @param errorDesc 修改失败原因集合
     * @return true 全部修改成功
     */
    public boolean saveXfjbBacks2(List<XfjbBackEntitiy> backEntitiys, StringBuffer errorDesc) {
        errorDesc.setLength(0);

        // A null or empty list counts as success and writes nothing.
        if (CollectionUtil.isEmpty(backEntitiys)) return true;
        boolean isSuccess = true;
        // Every entry is attempted even after an earlier one fails. The result is true only if all
        // calls succeed. The same errorDesc buffer is passed to each call.
        for (XfjbBackEntitiy backEntitiy : backEntitiys) {
            if (!updateJflzPrjCode(StringUtil.getString(backEntitiy.getId(), "null",  ""), StringUtil.getString(backEntitiy.getCode(), "null", ""), errorDesc)) {
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /***
     * 查询当前任务是否存在本地数据库中
     * @param rwgdData 查询的任务对象
     * @param errorDesc 查询失败原因集合
     * @return true 存在
     */
    public boolean checkDczfTaskByShareIdInDb(TaskPrj rwgdData, StringBuffer errorDesc) {
        // false means either "not found" or "query failed". Only a non-empty errorDesc after the
        // call tells the two apart.
        errorDesc.setLength(0);

        boolean hasPrj = false;
        String sql = String.format("select * from %s where f_id=  ?",
                "tb_task_dczf_prj");
        Cursor cursor = null;
        try {
            // The lookup matches the task's fromId against f_id, not the task's own id.
            cursor = db.rawQuery(sql, new String[]{String.valueOf(rwgdData.getFromId())});

            // One row is enough to prove existence, so the loop stops after the first.
            while (cursor.moveToNext()) {
                hasPrj = true;
                break;
            }

        } catch (Exception e) {
            if (cursor != null) cursor.close();
            errorDesc.append("checkDczfTaskByShareIdInDb error: ");
            errorDesc.append(e.toString());
            LogUtils2.writeCrashLog(this.context, "checkDczfTaskByShareIdInDb error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasPrj;
    }

    /**
     * 通过helper处理任务的媒体信息
     */
    public boolean addMedia(String prjid, Media media) {
        // Returns whatever load3DMediaInfo reports.
        return helper.load3DMediaInfo(prjid, media);
    }

    /**
     * 根据任务id从数据库里面查询操作日志
     * @param prjId 任务id
     * @param operRecordList 查询回来的操作日志集合
     * @param errorDesc 查询失败原因集合
     * @return true 查询成功
     */
    public boolean getGalleryOperRecordFromDb(String prjId, List<OperRecord> operRecordList, StringBuffer errorDesc) {
        errorDesc.setLength(0);

        if (operRecordList != null)  operRecordList.clear();

        Cursor cursor = null;
        try {
            // Matches records whose object id or parent object id equals prjId. This returns both
            // the records for the item itself and those for its children.
            String sql = String.format(Locale.getDefault(), "select * from %s where f_objid = ? or f_parentobjid = ?",
                    "operrecord");
            cursor = db.rawQuery(sql, new String[]{String.valueOf(prjId), String.valueOf(prjId)});
            while (cursor.moveToNext()) {
                OperRecord operRecord = new OperRecord();
                operRecord.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), ""));
                // objtype, optori and opttype are read as ints. A NULL in those columns comes back
                // as the cursor's default int.
                operRecord.setObjType(cursor.getInt(cursor.getColumnIndex("f_objtype")));
                operRecord.setObjId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_objid")), ""));
                operRecord.setParentObjId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_parentobjid")), ""));
                operRecord.setOperTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_opttime")), ""));
                operRecord.setOperUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_optuserid")), ""));
                operRecord.setOperOri(cursor.getInt(cursor.getColumnIndex("f_optori")));
                operRecord.setOperType(cursor.getInt(cursor.getColumnIndex("f_opttype")));
                operRecord.setData(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_data")), ""));
                operRecordList.add(operRecord);
            }

            return true;

        } catch (Exception er) {
            er.printStackTrace();
            errorDesc.append("getGalleryOperRecordFromDb error: " + er.getMessage());
            LogUtils2.writeCrashLog(this.context, "getOperRecordsByGalleryIdFromDb error: " + er.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 获取巡查记录的数量
     * @param errorDesc 查询失败原因集合
     * @return -1 查询失败, 其他 表的总记录数
     */
    public int getXmjgPrjSize(StringBuffer errorDesc) {
        // -1 signals failure. Any other value is the row count for bizid 4.
        errorDesc.setLength(0);

        int size = -1;
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select count(*) as result  from %s where f_bizid = '%s'",
                    "tb_task_xmjg_prj", "4");
            cursor = db.rawQuery(sql, null);

            // count(*) always yields one row, so on success size is the count, 0 included.
            if (cursor.moveToNext()) {
                size = cursor.getInt(0);
            }

            return size;

        } catch (Exception er) {
            // Only the bare exception message is stored here, without the method-name prefix the
            // other methods add.
            errorDesc.append(er.getMessage());
            LogUtils2.writeCrashLog(this.context, "getXmjgPrjSize error: " + er.getMessage());
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 巡查任务插入到数据库
     * @param task 插入的巡查对象
     * @param errorDesc 插入失败原因集合
     * @return true 插入成功
     */
    public boolean insertRcxcPrjToDb(TaskXcJgPrj task, StringBuffer errorDesc) {
        errorDesc.setLength(0);

        // A null task is treated as nothing to write and reported as success.
        if (task == null) return true;

        // Only null is rejected. An empty id passes and is written as an empty f_id.
        if (task.getId() == null) {
            errorDesc.append("insertRcxcPrjToDb id cannot be null");
            return false;
        }

        Cursor cursor = null;
        try {
            // Despite the xmjg variable names, both the lookup and the write target
            // tb_task_rcxc_prj.
            String sql = String.format(Locale.getDefault(), "select * from %s where f_id = ?",
                    "tb_task_rcxc_prj");
            cursor = db.rawQuery(sql, new String[]{task.getId()});

            String xmjgSql;
            Object[] xmjgArgs;
            // Same upsert pattern as the operation log: update when the id exists, otherwise
            // insert.
            if (cursor.moveToNext()) {
                xmjgSql = String.format(Locale.getDefault(), "update %s set f_bizid = ?, f_name = ?, f_num = ?, f_zone = ?, f_xclx = ?, f_mj = ?, f_bz = ?, f_createtime = ?, f_userid = ? where f_id = ?",
                        "tb_task_rcxc_prj");
                // The id is the last argument here, for the WHERE clause. Since it was checked for
                // null above, the "" fallback never applies to it.
                xmjgArgs = new Object[]{
                        StringUtil.getString(task.getBizId(), ""),
                        StringUtil.getString(task.getPrjName(), ""),
                        StringUtil.getString(task.getPrjNum(), ""),
                        StringUtil.getString(task.getZone(), ""),
                        StringUtil.getString(task.getXclx(), ""),
                        StringUtil.getString(task.getArea(), ""),
                        StringUtil.getString(task.getBz(), ""),
                        StringUtil.getString(task.getCreateTime(), ""),
                        StringUtil.getString(task.getUserid(), ""),
                        StringUtil.getString(task.getId(), "")};

            } else {
                xmjgSql = String.format(Locale.getDefault(), "insert into %s (f_id, f_bizid, f_name, f_num, f_zone, f_xclx, f_mj, f_bz, f_createtime, f_userid) values " +
                                "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        "tb_task_rcxc_prj");
                // The id is the first argument, matching f_id first in the insert column list.
                xmjgArgs = new Object[]{
                        StringUtil.getString(task.getId(), ""),
                        StringUtil.getString(task.getBizId(), ""),
                        StringUtil.getString(task.getPrjName(), ""),
                        StringUtil.getString(task.getPrjNum(), ""),
                        StringUtil.getString(task.getZone(), ""),
                        StringUtil.getString(task.getXclx(), ""),
                        StringUtil.getString(task.getArea(), ""),
                        StringUtil.getString(task.getBz(), ""),
                        StringUtil.getString(task.getCreateTime(), ""),
                        StringUtil.getString(task.getUserid(), "")};

            }

            db.execSQL(xmjgSql, xmjgArgs);
            return true;

        } catch (Exception er) {
            er.printStackTrace();
            errorDesc.append("insertRcxcPrjToDb error: " + er.getMessage());
            LogUtils2.writeCrashLog(this.context, "insertRcxcPrjToDb error: " + er.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private String taskNameColumn = "f_taskname";

    /**
     * 更新 f_reset 状态
     *
     * @param reset  状态
     * @param tbId tb表主键
     * @param message  错误信息
     * @return true-成功 false-失败
     */
    public boolean updateJflzReset(int reset, String tbId, StringBuffer message) {
        message.setLength(0);
        try {
            // reset is an int written into the statement with %d. Only the id is bound as a
            // parameter.
            String sql = String.format(Locale.getDefault(), "update %s set f_reset = %d where f_id = ?",
                    "tb_app_task_lzgd_zd", reset);
            // execSQL reports no row count, so true means the statement ran, not that a row with
            // this id existed.
            db.execSQL(sql, new Object[]{String.valueOf(tbId)});
        } catch (Exception e) {
            e.printStackTrace();
            message.append("updateJflzReset error: ").append(e.getMessage());
            LogUtils2.writeCrashLog(context, "updateJflzReset error: " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * 判断影像是否存在
     *
     * @return true-存在 false-不存在
     */
    public boolean hasGallery(String id) {
        return helper.has3DMedia(id);
    }

    /**
     * 根据id获取影像
     *
     * @param message 错误信息
     * @return true-成功 false-失败
     */
    public boolean getGalleryByIdFromDb(Gallery gallery, StringBuffer message) {
        Cursor cursor = null;
        message.setLength(0);
        String sql = String.format("select  f_name, f_createtime, f_lastmodifytime, f_syntime, f_deletetime, f_type, f_desc, f_shape, f_issyned, f_isdeled, f_iscollect ," +
                                "f_isapply  ,f_cloudId,f_vipCloudId, f_webCloudId, f_isDrawShape, f_enableDrawShape, f_GalleryName," +
                                "f_isMyCreate ,f_lon ,f_lat,f_fromId ,f_gallery_type,f_tbbh, f_tbmj,f_xzqdm ,f_xzqmc," +
                                "f_tasktype,f_assigntime,f_state,f_taskname,f_tblx, oriType, oriId, f_requestid, f_mj from %s where f_id=  ?",
                "basic");
        try {
            // If no row has this id, the loop does not run and the method still returns true with
            // the gallery unchanged. If several rows match, the last one wins.
            cursor = db.rawQuery(sql, new String[]{String.valueOf(gallery.getId())});
            while (cursor.moveToNext()) {
                // The cursor indices follow the column order of the select above. Adding or
                // removing a column means renumbering every later index.
                gallery.setName(cursor.getString(0));
                String createTime = cursor.getString(1);
                // 非毫秒值时按日期字符串解析
                if (StringUtil.getLong(createTime, 0L) == 0) {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        Date date = sdf.parse(createTime);
                        createTime = String.valueOf(date.getTime());
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An unparsable or null time falls back to this fixed millisecond value
                        // rather than failing the whole read.
                        createTime = "1546142400000";
                    }
                }
                gallery.setCreatTime(createTime);
                gallery.setLastModifyTime(cursor.getString(2));
                gallery.setSynTime(cursor.getString(3));
                gallery.setDeleteTime(cursor.getString(4));
                gallery.setType(cursor.getString(5));
                gallery.setDesc(cursor.getString(6));
                gallery.setShape(cursor.getString(7));
                gallery.setSyn(cursor.getInt(8) == 1);
                gallery.setDel(cursor.getInt(9) == 1);
                gallery.setCollect(cursor.getInt(10) == 1);
                gallery.setApply(cursor.getInt(11) == 1);
                
                gallery.setCloudId(StringUtil.getString(cursor.getString(12), "null", ""));
                gallery.setVipCloudId(StringUtil.getString(cursor.getString(13), "null", ""));
                gallery.setWebCloudId(StringUtil.getString(cursor.getString(14), "null", ""));
                gallery.setDrawShape(cursor.getInt(15) == 1);
                gallery.setEnableDrawShape(cursor.getInt(16) == 1);
                // A failure reported by loadLastPicPath ends the read with false. Fields after
                // this point are then left unset.
                if (!loadLastPicPath(gallery, message)) {
                    return false;
                }

                gallery.setGalleryName(cursor.getString(17));
                gallery.setMyCreate(cursor.getInt(18) == 1);

                gallery.setLon(cursor.getDouble(19));
                gallery.setLat(cursor.getDouble(20));
                gallery.setFromId(StringUtil.getString(cursor.getString(21), "null", ""));
                // A null or non-numeric f_gallery_type throws here. The catch then turns it into a
                // false return.
                gallery.setGalleryType(Integer.valueOf(cursor.getString(22)));
                gallery.setTbbh(StringUtil.getString(cursor.getString(23),"null",""));
                gallery.setTbmj(StringUtil.getString(cursor.getString(24),"null",""));

                gallery.setXzqdm(StringUtil.getString(cursor.getString(25),"null",""));
                gallery.setXzqmc(StringUtil.getString(cursor.getString(26),"null",""));

                gallery.setTaskType(StringUtil.getString(cursor.getString(27),"null",""));
                gallery.setAssigntime(StringUtil.getString(cursor.getString(28),"null",""));
                gallery.setStatu(cursor.getInt(29));
                gallery.setTaskName(StringUtil.getString(cursor.getString(30),"null",""));
                gallery.setTblx(StringUtil.getString(cursor.getString(31),"null",""));
                gallery.setOriType(StringUtil.getString(cursor.getString(32),"null",""));
                gallery.setOriId(StringUtil.getString(cursor.getString(33),"null",""));
                gallery.setRequestId(StringUtil.getString(cursor.getString(34),"null",""));

                // This looks up the server id by the gallery id. It runs on each row, inside the
                // same try, so its errors also end in the catch.
                String serverId = getGalleryServerId(gallery.getId(),message);
                gallery.setMj(StringUtil.getString(cursor.getString(35),"null",""));
                gallery.setServerId(StringUtil.getString(serverId,"null",""));
            }
            return true;
        } catch (Exception e) {
            message.append("getGalleryByIDFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, message.toString());
            // The message gets both the short text that was logged and the full exception string.
            message.append(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 获取操作记录
     *
     * @param objRecordList 操作记录集合
     * @param message       错误信息
     * @return true-数据库操作成功 false-数据库操作不成功
     */
    public boolean getOperRecordsFromDb(List<OperRecord> objRecordList, StringBuffer message) {
        Cursor cursor = null;
        message.setLength(0);
        if (objRecordList != null) {
            objRecordList.clear();
        }
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s",
                    "operrecord");
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                OperRecord record = new OperRecord();
                record.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), ""));
                // Rows with a null or empty f_id are skipped, so every returned record has an id.
                if (!TextUtils.isEmpty(record.getId())) {
                    record.setObjType(cursor.getInt(cursor.getColumnIndex("f_objtype")));
                    record.setObjId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_objid")), ""));
                    record.setParentObjId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_parentobjid")), ""));
                    record.setOperTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_opttime")), ""));
                    record.setOperUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_optuserid")), ""));
                    record.setOperOri(cursor.getInt(cursor.getColumnIndex("f_optori")));
                    record.setOperType(cursor.getInt(cursor.getColumnIndex("f_opttype")));
                    record.setData(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_data")), ""));
                    objRecordList.add(record);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            message.append("getOperRecordsFromDb error: ").append(e.getMessage());
            LogUtils2.writeCrashLog(context, "getOperRecordsFromDb error: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    //region 兴测

    /**
     * 获取兴测项目
     *
     * @param xcjgPrjList 兴测项目集合
     * @param filter      过滤项
     * @param queryStr    查询条件
     * @param currentPage   分页码  -1 则代表不分页
     * @param message     错误信息
     * @return 值>=0 代表数据库操作成功 值=-1 代表数据库操作不成功
     */
    public int getXmjgPrjsFromDb(List<TaskXcJgPrj> xcjgPrjList, FilterBean filter, String queryStr, int currentPage, StringBuffer message) {

        Cursor cursor = null;
        Cursor cursorCount = null;
        message.setLength(0);
        // The list is the output, so a null list is refused before any query runs. Otherwise it is
        // always cleared first, so results never mix with an earlier call.
        if (xcjgPrjList == null) {
            message.append("getXmjgPrjsFromDb xcjgPrjList cannot be null");
            return -1;
        }
        xcjgPrjList.clear();
        try {
            String sql;
            String countSql;        // 总记录数查询
            {
                sql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s'",
                        "tb_task_xmjg_prj", "4");
                countSql = String.format(Locale.getDefault(), "select count(*) as num from %s where f_bizid = '%s'",
                        "tb_task_xmjg_prj", "4");

                if (!TextUtils.isEmpty(queryStr)) {
                    // 转义单引号，防止拼接进 SQL
                    String escapedQuery = queryStr.replace("'", "''");
                    sql += " and f_name like '%" + escapedQuery + "%' ";
                    countSql += " and f_name like '%" + escapedQuery + "%' ";
                }
            }
            {
                StringBuffer sb = new StringBuffer();
                if (filter != null) {
                    if (filter.getFilters() != null && filter.getFilters().size() > 0) {
                        sb.append("and (");
                        boolean hasType = false;
                        boolean hasState = false;

                        for (String item : filter.getFilters()) {
                            if (item.equals("土地整治项目")) {
                                hasType = true;
                                // The match is a substring test, so a project whose f_xclx holds
                                // several type digits matches each of them.
                                sb.append(" f_xclx like '%1%' ");
                                sb.append(" or");
                            } else if (item.equals("批后监管项目")) {
                                hasType = true;
                                sb.append(" f_xclx like '%2%' ");
                                sb.append(" or");
                            } else if (item.equals("农民建房项目")) {
                                hasType = true;
                                sb.append(" f_xclx like '%3%' ");
                                sb.append(" or");
                            }
                            if (Gallery.getStateCode(item) != -1) {
                                hasState = true;
                            }
                        }
                        // These three deletions drop the trailing " or" left by the last type
                        // clause. If no type matched, they cut "d (" from "and (" instead, and the
                        // two deletions below remove the rest, leaving the buffer empty.
                        sb.deleteCharAt(sb.length() - 1);
                        sb.deleteCharAt(sb.length() - 1);
                        sb.deleteCharAt(sb.length() - 1);
                        if (hasType) {
                            sb.append(" ) ");
                        } else {
                            sb.deleteCharAt(sb.length() - 1);   // 去掉 "and ("
                            sb.deleteCharAt(sb.length() - 1);
                        }
                        if (hasState) {
                            // Only items for which Gallery.getStateCode gives a value other than
                            // -1 get here. They are ORed inside a subquery, so a project qualifies
                            // if any of its tb_task_xmjg rows has one of the chosen states.
                            sb.append(String.format(" and f_id in ( select f_prjid from %s where ", "tb_task_xmjg"));
                            for (String item : filter.getFilters()) {
                                int value = Gallery.getStateCode(item);
                                if (value != -1) {
                                    sb.append(" f_task_state = ");
                                    sb.append(value);
                                    sb.append(" or");
                                }
                            }
                            // This drops the trailing " or" after the last state condition.
                            // hasState guarantees at least one was appended.
                            sb.deleteCharAt(sb.length() - 1);
                            sb.deleteCharAt(sb.length() - 1);
                            sb.deleteCharAt(sb.length() - 1);
                            sb.append(" ) ");
                        }
                    }
                    // The count query takes only the filter clauses, and it must take them before
                    // the sort and paging text is added to the same buffer. Otherwise the total
                    // would be limited to one page or carry an order by.
                    countSql += sb.toString();

                    FilterBean.SortField sortField = filter.getSortField();
                    if (sortField != null) {
                        if (filter.getSort() == FilterBean.SortInfo.ASC) {
                            sb.append(" order by f_createtime ");
                        } else if (filter.getSort() == FilterBean.SortInfo.DESC) {
                            sb.append(" order by f_createtime desc ");
                        }
                    }
                }

                // 分页
                if (currentPage >= 0) {
                    // Pages hold 20 rows and are numbered from 0, so page 2 reads rows 40 to 59.
                    // Any negative page number returns every matching row.
                    sb.append("  Limit " + String.valueOf(20)
                            + " Offset " + String.valueOf(currentPage * 20));
                }
                sql += sb.toString();
            }

            cursor = db.rawQuery(sql, null);
            cursorCount = db.rawQuery(countSql, null);
            while (cursor.moveToNext()) {
                TaskXcJgPrj temp = new TaskXcJgPrj();
                // Columns are looked up by name here because the query uses select *, so column
                // order in the table does not matter.
                temp.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                temp.setBizId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                temp.setPrjName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_name")), "null", ""));
                temp.setPrjNum(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_num")), "null", ""));
                temp.setZone(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zone")), "null", ""));
                temp.setXclx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xclx")), "null", ""));
                temp.setArea(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                temp.setBz(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bz")), "null", ""));
                temp.setCreateTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                temp.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));
                loadTbState(temp, message);
                xcjgPrjList.add(temp);
            }
            int search_size = 0;
            if (cursorCount.moveToNext()) {
                search_size = cursorCount.getInt(cursorCount.getColumnIndex("num"));
            }
            // This is the number of rows matching the name and filter conditions, not the size of
            // the page just loaded. A caller can compare it with the list size to tell whether
            // more pages remain.
            return search_size;
        } catch (Exception e) {
            e.printStackTrace();
            message.append("getXmjgPrjsFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getXmjgPrjsFromDb error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (cursorCount != null){
                cursorCount.close();
            }
        }
        return -1;
    }

    /**
     * 添加兴测图斑
     *
     * @param xcjgTb  兴测图斑
     * @param message 错误信息
     * @return true-成功 false-失败
     */
    public boolean insertRcxcTbToDb(TaskXcJgTb xcjgTb, StringBuffer message) {
        // 根据id查询，然后判断要做更新还是添加
        message.setLength(0);
        // A null item counts as nothing to store and reports success. A null id is an error,
        // because the id decides between insert and update.
        if (xcjgTb == null) {
            return true;
        }
        if (xcjgTb.getId() == null) {
            message.append("insertRcxcTbToDb id cannot be null");
            return false;
        }
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_id = ?",
                    "tb_task_rcxc");
            cursor = db.rawQuery(sql, new String[]{xcjgTb.getId()});
            boolean isAdd = true;
            // Any matching row switches to update. Reading the first row is enough.
            while (cursor.moveToNext()) {
                isAdd = false;
                break;
            }

            Object[] args;
            if (isAdd) {
                sql = String.format(Locale.getDefault(),
                        "insert into %s (f_id, f_bizid, f_prjid, f_wyjg, f_wylx, f_wyjl, f_sign, f_createtime," +
                                " f_assigntime, f_shape, f_shape1, f_mj, f_cloudid, f_vipcloudid, f_webcloudid, f_task_state,f_ismycreate, f_requestid," +
                        "f_task_to_task_from_type,f_task_to_task_orgid" +
                                ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? , ?, ?,?,?)",
                        "tb_task_rcxc");
                // The value order must match the insert column list one to one, 20 values for 20
                // placeholders. isMyCreate is stored as 1 or 0.
                args = new Object[]{StringUtil.getString(xcjgTb.getId(), ""),
                        StringUtil.getString(xcjgTb.getBizid(), ""), StringUtil.getString(xcjgTb.getPrjid(), ""),
                        StringUtil.getString(xcjgTb.getWyjg(), ""), StringUtil.getString(xcjgTb.getWylx(), ""),
                        StringUtil.getString(xcjgTb.getWyjl(), ""), StringUtil.getString(xcjgTb.getSign(), ""),
                        StringUtil.getString(xcjgTb.getCreatTime(), ""), StringUtil.getString(xcjgTb.getAssigntime(), ""),
                        StringUtil.getString(xcjgTb.getShape(), ""), StringUtil.getString(xcjgTb.getShape1(), ""),
                        StringUtil.getString(xcjgTb.getMj(), ""), StringUtil.getString(xcjgTb.getCloudId(), ""),
                        StringUtil.getString(xcjgTb.getVipCloudId(), ""), StringUtil.getString(xcjgTb.getWebCloudId(), ""),
                        xcjgTb.getTaskState(), xcjgTb.isMyCreate() ?  1 : 0, StringUtil.getString(xcjgTb.getRequestId(), ""),
                        xcjgTb.getTask2TaskfromType(),
                        StringUtil.getString(xcjgTb.getTask2Taskorgid(), "")};
            } else {
                sql = String.format(Locale.getDefault(), "update %s set f_bizid = ?, f_prjid = ?, f_wyjg = ?, f_wylx = ?," +
                                " f_wyjl = ?, f_sign = ?, f_createtime = ?, f_assigntime = ?, " +
                                "f_shape = ?, f_shape1 = ?, f_mj = ?, f_cloudid = ?, f_vipcloudid = ?, f_webcloudid = ?," +
                                " f_task_state = ? , f_ismycreate = ?, f_requestid = ? ,f_task_to_task_from_type = ? ,f_task_to_task_orgid = ? where f_id = ?",
                        "tb_task_rcxc");
                // Same values as the insert minus the id, which moves to the end to fill the where
                // placeholder.
                args = new Object[]{StringUtil.getString(xcjgTb.getBizid(), ""),
                        StringUtil.getString(xcjgTb.getPrjid(), ""), StringUtil.getString(xcjgTb.getWyjg(), ""),
                        StringUtil.getString(xcjgTb.getWylx(), ""), StringUtil.getString(xcjgTb.getWyjl(), ""),
                        StringUtil.getString(xcjgTb.getSign(), ""), StringUtil.getString(xcjgTb.getCreatTime(), ""),
                        StringUtil.getString(xcjgTb.getAssigntime(), ""), StringUtil.getString(xcjgTb.getShape(), ""),
                        StringUtil.getString(xcjgTb.getShape1(), ""), StringUtil.getString(xcjgTb.getMj(), ""),
                        StringUtil.getString(xcjgTb.getCloudId(), ""), StringUtil.getString(xcjgTb.getVipCloudId(), ""),
                        StringUtil.getString(xcjgTb.getWebCloudId(), ""), xcjgTb.getTaskState(),
                        xcjgTb.isMyCreate() ?  1 : 0, StringUtil.getString(xcjgTb.getRequestId(), ""),
                        xcjgTb.getTask2TaskfromType(),StringUtil.getString(xcjgTb.getTask2Taskorgid(), ""),
                        StringUtil.getString(xcjgTb.getId(), "")};
            }
            db.execSQL(sql, args);
        } catch (Exception e) {
            e.printStackTrace();
            message.append("insertRcxcTbToDb error: ").append(e.getMessage());
            LogUtils2.writeCrashLog(context, "insertRcxcTbToDb error: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * Two-step update. The f_tbid of the tb_app_task_lzgd_zd row whose f_id is fwId picks the
     * tb_app_task_lzgd_prj row whose f_status is set. Only the first matching row is read. If no
     * row matches or f_tbid is empty, nothing is written and the method still returns true.
     */
    public boolean updateJflzTbDcStateByFwId(int dcState, String fwId, StringBuffer errorMsg){
        errorMsg.setLength(0);
        Cursor cursor = null;
        try {

            String lzgdTbId = null;

            {
                String sql = String.format(Locale.getDefault(), "select f_tbid from %s where f_id = ?",
                        "tb_app_task_lzgd_zd");
                // A null fwId is bound as the text "null", not as SQL NULL.
                cursor = db.rawQuery(sql, new String[]{String.valueOf(fwId)});
                if (cursor.moveToNext()) {
                    lzgdTbId = StringUtil.getString(cursor.getString(0), "null", "");
                }
            }

            if(!TextUtils.isEmpty(lzgdTbId)){

                // dcState is an int formatted straight into the SQL text; only the id is bound.
                String sql = String.format(Locale.getDefault(), "update %s set f_status = %d where f_id = ?",
                        "tb_app_task_lzgd_prj", dcState);
                db.execSQL(sql, new Object[]{lzgdTbId});
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            errorMsg.append("updateJflzTbDcStateByFwId error: ");
            errorMsg.append(ex.getMessage());
            LogUtils2.writeCrashLog(context, "updateJflzTbDcStateByFwId error: " + ex.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * False means either that no row matched or that the query failed. Only a non-empty errorMsg
     * tells the two apart.
     */
    public boolean existsGalleryByFromId(Gallery gallery, StringBuffer errorMsg){
        errorMsg.setLength(0);
        String sql = String.format("select * from %s where f_id=  ?",
                "basic");
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{String.valueOf(gallery.getFromId())});
            if (cursor.moveToNext()){
                cursor.close();
                return true;
            }
            cursor.close();
            return false;
        }catch (Exception ex){
            if(cursor != null){
                cursor.close();
            }
            errorMsg.append("getGalleryByShareIdFromDb error: ");
            errorMsg.append(ex.toString() );
            LogUtils2.writeCrashLog(context, "getGalleryByIDFromDb error: " + ex.getMessage());
            return false;
        }
    }

    /**
     * Fills the given gallery from the first basic row with this f_requestid. Columns are read by
     * name, so the column order of select * does not matter. A null gallery throws; an empty
     * requestId returns true and leaves gallery untouched.
     */
    public boolean loadGalleryByRequestId(String requestId, Gallery gallery, StringBuffer errMsg){
        errMsg.setLength(0);
        if(gallery == null){
            throw new NullPointerException("gallery cannot be null!");
        }

        if(TextUtils.isEmpty(requestId)){
            return true;
        }

        Cursor cursor = null;

        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_requestid= ?",
                    "basic");
            cursor = db.rawQuery(sql, new String[]{requestId});
            if (cursor.moveToNext()) {
                gallery.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                gallery.setName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_name")), "null", ""));
                String createTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", "");
                // f_createtime is accepted either as epoch milliseconds or as "yyyy-MM-dd
                // HH:mm:ss" text. A value that does not read as a nonzero number is parsed with
                // that pattern in the device's default time zone and replaced by its milliseconds.
                // If parsing fails, the fixed fallback value below is stored instead.
                if(StringUtil.getLong(createTime,0) == 0){
                    try {
                        createTime = String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(createTime).getTime());
                    } catch (Exception e) {
                        e.printStackTrace();
                        createTime = "1546142400000";
                    }
                }
                gallery.setCreatTime(createTime);
                gallery.setLastModifyTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_lastmodifytime")), "null", ""));
                gallery.setSynTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_syntime")), "null", ""));
                gallery.setDeleteTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_deletetime")), "null", ""));
                gallery.setType(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_type")), "null", ""));
                gallery.setDesc(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_desc")), "null", ""));
                gallery.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                gallery.setSyn(cursor.getInt(cursor.getColumnIndex("f_issyned")) == 1);
                gallery.setDel(cursor.getInt(cursor.getColumnIndex("f_isdeled")) == 1);
                gallery.setCollect(cursor.getInt(cursor.getColumnIndex("f_iscollect")) == 1);
                gallery.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudId")), "null", ""));
                gallery.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipCloudId")), "null", ""));
                gallery.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webCloudId")), "null", ""));
                gallery.setDrawShape(cursor.getInt(cursor.getColumnIndex("f_isDrawShape")) == 1);
                gallery.setEnableDrawShape(cursor.getInt(cursor.getColumnIndex("f_enableDrawShape")) == 1);

                // On failure this returns false with gallery partly filled. Fields read above are
                // already set from this row, and the ones below keep their old values. The cursor
                // is still closed in finally.
                if (!loadLastPicPath(gallery, errMsg)) {
                    return false;
                }
                gallery.setGalleryName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_GalleryName")), "null", ""));
                gallery.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_isMyCreate")) == 1);
                gallery.setLon(cursor.getDouble(cursor.getColumnIndex("f_lon")));
                gallery.setLat(cursor.getDouble(cursor.getColumnIndex("f_lat")));
                gallery.setFromId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_fromId")), "null", ""));
                gallery.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                gallery.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));

                // Runs after setId so the lookup uses the id just read. It is passed the same
                // errMsg as the other calls.
                gallery.setServerId(StringUtil.getString(getGalleryServerId(gallery.getId(), errMsg), "null", ""));
            }
            // no matching row is not an error
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            errMsg.append("getGalleryByCloudId error: " + ex.getMessage());
            LogUtils2.writeCrashLog(context, "getGalleryByCloudId error: " + ex.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Loads only rows with f_type = 1, newest f_time first. The list is cleared before the query,
     * so after a failure it may hold the rows read before the error.
     */
    public boolean loadMediaByGalleryId(String galleryId, List<Media> mediaList, StringBuffer errMsg){
        errMsg.setLength(0);
        mediaList.clear();
        String sql = String.format("select f_id, f_type, f_time, f_localpath, f_lon, f_lat, f_azimuth, f_pitch, f_shape, f_videorecord, f_serverpath ,f_mediatimelength   ,f_mediasize, f_mark ,f_type_type, f_isApply from %s where f_galleryid=? and f_type = %d order by f_time desc",
                "media", 1);
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{String.valueOf(galleryId)});
            // Indices 0 to 15 follow the order of the select list; changing that list means
            // renumbering these reads.
            while (cursor.moveToNext()) {
                Media media = new Media();
                media.setId(cursor.getString(0));
                media.setGalleryOrDailyTaskId(galleryId);
                media.setType(cursor.getInt(1));
                media.setTime(cursor.getString(2));
                media.setLocalPath(cursor.getString(3));
                media.setLon(cursor.getDouble(4));
                media.setLat(cursor.getDouble(5));
                media.setAzimuth(cursor.getString(6));
                media.setPitch(cursor.getString(7));
                media.setShape(cursor.getString(8));
                media.setVideorecord(cursor.getString(9));
                media.setServerpath(cursor.getString(10));
                media.setTimeLength(cursor.getInt(11));
                media.setMediaSize(cursor.getInt(12));
                media.setMark(cursor.getInt(13) == 1);
                media.setTypeType(cursor.getInt(14));
                media.setApplied(cursor.getInt(15) == 1);
                mediaList.add(media);
            }
            cursor.close();
            return true;
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            errMsg.append("getPhotoListByGalleryIdFromDb error: ");
            errMsg.append(ex.toString() );
            LogUtils2.writeCrashLog(context, "getPhotoListByGalleryIdFromDb error: " + ex.getMessage());
            return false;
        }
    }

    /**
     * Looks up basic rows by the gallery's fromId and fills that same gallery. Columns are read by
     * position, 0 to 23 in select-list order. When several rows match, each one overwrites the
     * fields, so the last row wins. No match leaves gallery unchanged and returns true.
     */
    public boolean loadGalleryByFromId(Gallery gallery, StringBuffer errMsg) {
        errMsg.setLength(0);
        String sql = String.format("select  f_id, f_name, f_createtime, f_lastmodifytime, f_syntime, f_deletetime, f_type, f_desc, f_shape, f_issyned, f_isdeled, f_iscollect  ,f_cloudId,f_vipCloudId, f_webCloudId, f_isDrawShape, f_enableDrawShape, f_GalleryName,f_isMyCreate ,f_lon ,f_lat,f_fromId, f_requestid, f_mj from %s where f_fromId=  ?",
                "basic");
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{String.valueOf(gallery.getFromId())});
            while (cursor.moveToNext()) {
                gallery.setId(cursor.getString(0));
                gallery.setName(cursor.getString(1));
                String createTime = cursor.getString(2);
                // Same createTime handling as in loadGalleryByRequestId. A null f_createtime also
                // ends in the fallback, because parsing it fails.
                if(StringUtil.getLong(createTime,0) == 0){
                    try {
                        createTime = String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(createTime).getTime());
                    } catch (Exception e) {
                        e.printStackTrace();
                        createTime = "1546142400000";
                    }
                }
                gallery.setCreatTime(createTime);
                gallery.setLastModifyTime(cursor.getString(3));
                gallery.setSynTime(cursor.getString(4));
                gallery.setDeleteTime(cursor.getString(5));
                gallery.setType(cursor.getString(6));
                gallery.setDesc(cursor.getString(7));
                gallery.setShape(cursor.getString(8));
                gallery.setSyn(cursor.getInt(9) == 1);
                gallery.setDel(cursor.getInt(10) == 1);
                gallery.setCollect(cursor.getInt(11) == 1);
                gallery.setCloudId(StringUtil.getString(cursor.getString(12), "null", ""));
                gallery.setVipCloudId(StringUtil.getString(cursor.getString(13), "null", ""));
                gallery.setWebCloudId(StringUtil.getString(cursor.getString(14), "null", ""));
                gallery.setDrawShape(cursor.getInt(15) == 1);
                gallery.setEnableDrawShape(cursor.getInt(16) == 1);
                // An early false here leaves gallery partly overwritten by the current row.
                if (!loadLastPicPath(gallery, errMsg)) {
                    return false;
                }
                gallery.setGalleryName(cursor.getString(17));
                gallery.setMyCreate(cursor.getInt(18) == 1);
                gallery.setLon(cursor.getDouble(19));
                gallery.setLat(cursor.getDouble(20));
                gallery.setFromId(StringUtil.getString(cursor.getString(21), "null", ""));
                gallery.setRequestId(StringUtil.getString(cursor.getString(22), "null", ""));
                gallery.setMj(StringUtil.getString(cursor.getString(23), "null", ""));

                gallery.setServerId(StringUtil.getString(getGalleryServerId(gallery.getId(), errMsg), "null", ""));
            }
            return true;
        } catch (Exception ex) {
            errMsg.append("getGalleryByShareIdFromDb error: " + ex.getMessage());
            LogUtils2.writeCrashLog(context, errMsg.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Fills xcJgTb from tb_task_xmjg by f_id, reading columns by name. A null target is reported
     * as false rather than thrown. When several rows match, the last one wins. No match returns
     * true with xcJgTb unchanged; only an exception reaches the final false.
     */
    public boolean loadXmjgTbById(String xmjgId, TaskXcJgTb xcJgTb, StringBuffer errorMsg) {
        errorMsg.setLength(0);
        if(xcJgTb == null){
            errorMsg.append("getXmjgTbByIdFromDb xcJgTb cannot be null");
            return false;
        }

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_id = ?",
                    "tb_task_xmjg");
            cursor = db.rawQuery(sql, new String[]{String.valueOf(xmjgId)});
            while (cursor.moveToNext()) {
                xcJgTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                xcJgTb.setBizid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                xcJgTb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                xcJgTb.setWyjg(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyjg")), "null", ""));
                xcJgTb.setWylx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wylx")), "null", ""));
                xcJgTb.setWyjl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyjl")), "null", ""));
                xcJgTb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                xcJgTb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                xcJgTb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                xcJgTb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                xcJgTb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                xcJgTb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                xcJgTb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                xcJgTb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                xcJgTb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                xcJgTb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                xcJgTb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                xcJgTb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                xcJgTb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);

            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            errorMsg.append("getXmjgTbByIdFromDb error: " + ex.getMessage());
            LogUtils2.writeCrashLog(context, "getXmjgTbByIdFromDb error: " + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Writes the tb_task_wjbs_prj row keyed by the project's id. A null project counts as nothing
     * to save and returns true; a null id is rejected with false.
     */
    public boolean saveWjbsPrj(TaskWjbsPrj wjbsPrj, StringBuffer errorMsg){
        errorMsg.setLength(0);
        if(wjbsPrj == null){
            return true;
        }

        if(wjbsPrj.getId() == null){
            errorMsg.append("insertWjbsPrjToDb id cannot be null");
            return false;
        }

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_id = ?",
                    "tb_task_wjbs_prj");
            cursor = db.rawQuery(sql, new String[]{wjbsPrj.getId()});
            String updateOrInsertSql = "";
            Object[] bindArgs;
            // An existing row with this id is updated in place; otherwise a new row is inserted.
            if (cursor.moveToNext()){
                updateOrInsertSql = String.format(Locale.getDefault(), "update %s set f_bizid = ?, f_name = ?, f_num = ?, f_zl = ?, f_mj = ?, f_stqlx = ?, f_createtime = ?, f_userid = ?, f_comprjid = ? where f_id = ?",
                        "tb_task_wjbs_prj");
                // Argument order must match the placeholders. The id comes last here, for the
                // where clause, but first in the insert below.
                bindArgs = new Object[]{StringUtil.getString(wjbsPrj.getBizId(), ""), StringUtil.getString(wjbsPrj.getPrjName(), ""), StringUtil.getString(wjbsPrj.getPrjNum(), ""), StringUtil.getString(wjbsPrj.getZl(), ""),
                        StringUtil.getString(wjbsPrj.getArea(), ""), StringUtil.getString(wjbsPrj.getStqlx(), ""), StringUtil.getString(wjbsPrj.getCreateTime(), ""), StringUtil.getString(wjbsPrj.getUserid(), ""), StringUtil.getString(wjbsPrj.getXfjbPrjId(), ""),
                        StringUtil.getString(wjbsPrj.getId(), "")};
            }else{
                updateOrInsertSql = String.format(Locale.getDefault(), "insert into %s (f_id, f_bizid, f_name, f_num, f_zl, f_mj, f_stqlx, f_createtime, f_userid, f_comprjid) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        "tb_task_wjbs_prj");
                bindArgs = new Object[]{StringUtil.getString(wjbsPrj.getId(), ""), StringUtil.getString(wjbsPrj.getBizId(), ""), StringUtil.getString(wjbsPrj.getPrjName(), ""), StringUtil.getString(wjbsPrj.getPrjNum(), ""), StringUtil.getString(wjbsPrj.getZl(), ""),
                        StringUtil.getString(wjbsPrj.getArea(), ""), StringUtil.getString(wjbsPrj.getStqlx(), ""), StringUtil.getString(wjbsPrj.getCreateTime(), ""), StringUtil.getString(wjbsPrj.getUserid(), ""), StringUtil.getString(wjbsPrj.getXfjbPrjId(), "")};

            }
            db.execSQL(updateOrInsertSql, bindArgs);
        } catch (Exception ex) {
            ex.printStackTrace();
            errorMsg.append("insertWjbsPrjToDb error: " + ex.getMessage());
            LogUtils2.writeCrashLog(context, "insertWjbsPrjToDb error: " + ex.getMessage());
            return false;
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * Sets f_task_state_tj to 5 on the tb_app_task_lzgd_prj row with this id. execSQL reports no
     * row count, so an unknown id still returns true.
     */
    public boolean markJflzTaskSubmitted(String prjId, StringBuffer errMsg) {
        errMsg.setLength(0);
        try {

            String sql = String.format(Locale.getDefault(), "update %s set f_task_state_tj = %d where f_id = ?",
                    "tb_app_task_lzgd_prj", 5);
            // A null prjId is bound as the text "null".
            db.execSQL(sql, new Object[]{String.valueOf(prjId)});

        } catch (Exception ex) {
            ex.printStackTrace();
            errMsg.append("updateJflzTbYtb error: ");
            errMsg.append(ex.getMessage());
            LogUtils2.writeCrashLog(context, "updateJflzTbYtb error: " + ex.getMessage());
            return false;
        }
        return true;
    }

    // true when any media of the gallery has type 5 or 4
    public boolean hasTypedMedia(String lzgdId, StringBuffer errorMsg){
        // This method does not clear errorMsg itself. A failed load and a list without such media
        // both give false.
        List<Media> mediaList = new ArrayList<>();
        if(loadMediaListByGalleryId(lzgdId, mediaList, errorMsg)){
            for(Media m : mediaList){
                if(m.getType() == 5 || m.getType() == 4){
                    return true;
                }
            }
        }

        return false;
    }

    //根据框选的文件名称查询项目
    public boolean loadPrjByOldName(String fileName, TaskPrj taskPrj, StringBuffer sbErr){
        boolean result = false;
        Cursor cursor = null;
        // The error buffer is cleared up front, so after the call it holds only this call's
        // message, or nothing on success.
        sbErr.setLength(0);
        if(taskPrj == null){
            sbErr.append("getPrjByOldPrjNameFromDb prj cannot be null");
            return result;
        }
        String sqlStr =String.format(Locale.getDefault(),"select * from %s where f_name = ? and f_bizid = ?", "tb_app_task_prj");
        try{
            // String.valueOf turns a null fileName into the text "null". The query then looks for
            // a project with that literal name instead of failing. Only rows with f_bizid "1" can
            // match.
            cursor = db.rawQuery(sqlStr, new String[]{String.valueOf(fileName), "1"});
            // Only the first matching row is read. Finding no row still returns true with taskPrj
            // unchanged, so a true result does not mean a project was found.
            if (cursor.moveToNext()){
                taskPrj.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")),  "null", ""));
                taskPrj.setBizId(StringUtil.getString(cursor.getString( cursor.getColumnIndex("f_bizid")), "null", ""));
                taskPrj.setPrjName(StringUtil.getString(cursor.getString( cursor.getColumnIndex("f_name")), "null", ""));
                taskPrj.setPrjNum(StringUtil.getString( cursor.getString(cursor.getColumnIndex("f_num")), "null", ""));
                taskPrj.setArea(StringUtil.getString( cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                taskPrj.setCreateTime(StringUtil.getString(cursor.getString(  cursor.getColumnIndex("f_createtime")), "null", ""));
                taskPrj.setAssignTime(StringUtil.getString(cursor.getString(  cursor.getColumnIndex("f_assigntime")), "null", ""));
                taskPrj.setUserid(StringUtil.getString(cursor.getString(  cursor.getColumnIndex("f_userid")), "null", ""));
            }
            result =true;
        }catch (Exception e){
            e.printStackTrace();
            sbErr.append("getPrjByOldPrjNameFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getPrjByOldPrjNameFromDb error: " + e.getMessage());
            result =  false;
        }finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    public boolean loadXmjgTbsByPrjId(String prjId, TaskXcJgTb taskXcJgTb, StringBuffer errMsg) {
        Cursor cursor = null;
        boolean result = false;

        errMsg.setLength(0);
        if (prjId == null) {
            errMsg.append("getXmjgTbsByPrjIdFromDb prjId cannot be null");
            return false;
        }

        if (taskXcJgTb == null) {
            errMsg.append("getXmjgTbsByPrjIdFromDb taskXcJgTb cannot be null");
            return false;
        }

        String tempSql = String.format(Locale.getDefault(), "select * from %s where f_prjid = ?", "tb_task_xmjg");
        try {
            cursor = db.rawQuery(tempSql, new String[]{prjId});
            // Every matching row writes into the same object, so when several rows share prjId,
            // the values of the last row are the ones left. With no rows the object is untouched,
            // yet the method still returns true.
            while (cursor.moveToNext()) {
                taskXcJgTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                taskXcJgTb.setBizid(StringUtil.getString( cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                taskXcJgTb.setPrjid(StringUtil.getString(cursor.getString( cursor.getColumnIndex("f_prjid")), "null", ""));
                taskXcJgTb.setWyjg(StringUtil.getString( cursor.getString(cursor.getColumnIndex("f_wyjg")), "null", ""));
                taskXcJgTb.setWylx(StringUtil.getString( cursor.getString(cursor.getColumnIndex("f_wylx")), "null", ""));
                taskXcJgTb.setWyjl(StringUtil.getString( cursor.getString(cursor.getColumnIndex("f_wyjl")), "null", ""));
                taskXcJgTb.setSign(StringUtil.getString( cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                taskXcJgTb.setCreatTime(StringUtil.getString( cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                taskXcJgTb.setAssigntime(StringUtil.getString( cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                taskXcJgTb.setShape(StringUtil.getString( cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                taskXcJgTb.setShape1(StringUtil.getString( cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                taskXcJgTb.setMj(StringUtil.getString( cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                taskXcJgTb.setCloudId(StringUtil.getString( cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                taskXcJgTb.setVipCloudId(StringUtil.getString( cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                taskXcJgTb.setWebCloudId(StringUtil.getString( cursor.getString( cursor.getColumnIndex("f_webcloudid")), "null", ""));
                taskXcJgTb.setRequestId(StringUtil.getString( cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                // f_ismycreate and f_isuploaded are stored as integers, and only the value 1
                // counts as true.
                taskXcJgTb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
                taskXcJgTb.setTaskState(StringUtil.getInt( cursor.getString(cursor.getColumnIndex("f_task_state")), 0));
                taskXcJgTb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
            }

            result = true;
        }
        catch (Exception e) {
            e.printStackTrace();
            errMsg.append("getXmjgTbsByPrjIdFromDb error: ");
            errMsg.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "getXmjgTbsByPrjIdFromDb error: " + e.getMessage());
        }
        finally {
            if (cursor != null)
                cursor.close();
        }

        return result;
    }

    public boolean saveWjbsTb(TaskWjbsTb wjbsTb, StringBuffer errMsg){
        boolean result = false;
        Cursor cursor = null;
        String tempSql = "";
        Object[] bindArgs;

        errMsg.setLength(0);
        // A null row counts as success with nothing written, but a row whose id is null is an
        // error.
        if (wjbsTb == null)
            return true;
        if (wjbsTb.getId() == null) {
            errMsg.append("insertWjbsTbToDb id cannot be null");
            return false;
        }

        try {
            tempSql = String.format(Locale.getDefault(), "select * from %s where f_id = ?", "tb_task_wjbs");
            cursor = db.rawQuery(tempSql, new String[]{wjbsTb.getId()});
            // This is an upsert keyed on f_id: insert when no row has the id, update otherwise.
            // Both statements must list columns in the same order as their bindArgs arrays. The
            // insert has 26 columns and 26 placeholders. The update binds 25 columns and puts the
            // id last for the where clause.
            if (!cursor.moveToNext()) {
                tempSql = String.format(Locale.getDefault(),
                        "insert into %s (f_id, f_bizid, f_prjid, f_bslx, "
                               + "f_xmyt, f_wyhcjl, f_sign, f_createtime, "
                               + "f_assigntime, f_shape, f_shape1, f_mj, f_js_mj, f_js_sl, "
                               + "f_ys_jzmj, f_ys_sl, f_rz_jzmj, f_rz_sl, f_cloudid, "
                               + "f_vipcloudid, f_webcloudid, f_task_state, f_ismycreate,f_requestid,f_task_to_task_from_type,f_task_to_task_orgid) values (?, ?, ?, ?, ?, ?, ?, ?,"
                                + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        "tb_task_wjbs");
                bindArgs = new Object[]{StringUtil.getString(wjbsTb.getId(), ""), StringUtil.getString(wjbsTb.getBizid(), ""), StringUtil.getString(wjbsTb.getPrjid(), ""), StringUtil.getString(wjbsTb.getBslx(), ""),
                        StringUtil.getString(wjbsTb.getXmyt(), ""), StringUtil.getString(wjbsTb.getWyhcjl(), ""), StringUtil.getString(wjbsTb.getSign(), ""), StringUtil.getString(wjbsTb.getCreatTime(), ""),
                        StringUtil.getString(wjbsTb.getAssigntime(), ""), StringUtil.getString(wjbsTb.getShape(), ""), StringUtil.getString(wjbsTb.getShape1(), ""), StringUtil.getString(wjbsTb.getMj(), ""), StringUtil.getString(wjbsTb.getJsmj(), ""),
                        StringUtil.getString(wjbsTb.getJssl(), ""), StringUtil.getString(wjbsTb.getYsmj(), ""), StringUtil.getString(wjbsTb.getYssl(), ""), StringUtil.getString(wjbsTb.getRzmj(), ""), StringUtil.getString(wjbsTb.getRzsl(), ""),
                        StringUtil.getString(wjbsTb.getCloudId(), ""), StringUtil.getString(wjbsTb.getVipCloudId(), ""), StringUtil.getString(wjbsTb.getWebCloudId(), ""), wjbsTb.getTaskState(), wjbsTb.isMyCreate() ? 1 : 0,
                        StringUtil.getString(wjbsTb.getRequestId(), ""),wjbsTb.getTask2TaskfromType(),String.valueOf(wjbsTb.getTask2Taskorgid())};
            }
            else {
                tempSql = String.format(Locale.getDefault(), "update %s set f_bizid = ?, f_prjid = ?, f_bslx = ?, f_xmyt = ?, "
                                 + "f_wyhcjl = ?, f_sign = ?, f_createtime = ?, f_assigntime = ?, f_shape = ?, f_shape1 = ?, f_mj = ?, f_js_mj = ?, f_js_sl = ?, "
                                 + "f_ys_jzmj = ?, f_ys_sl = ?, f_rz_jzmj = ?, f_rz_sl = ?, f_cloudid = ?, f_vipcloudid = ?, f_webcloudid = ?, "
                                 + "f_task_state = ? , f_ismycreate = ?, f_requestid = ? ,f_task_to_task_from_type = ? ,f_task_to_task_orgid = ? "
                                 + "where f_id = ?",
                        "tb_task_wjbs");
                bindArgs = new Object[]{StringUtil.getString(wjbsTb.getBizid(), ""), StringUtil.getString(wjbsTb.getPrjid(), ""), StringUtil.getString(wjbsTb.getBslx(), ""),
                        StringUtil.getString(wjbsTb.getXmyt(), ""), StringUtil.getString(wjbsTb.getWyhcjl(), ""), StringUtil.getString(wjbsTb.getSign(), ""), StringUtil.getString(wjbsTb.getCreatTime(), ""),
                        StringUtil.getString(wjbsTb.getAssigntime(), ""), StringUtil.getString(wjbsTb.getShape(), ""), StringUtil.getString(wjbsTb.getShape1(), ""), StringUtil.getString(wjbsTb.getMj(), ""), StringUtil.getString(wjbsTb.getJsmj(), ""),
                        StringUtil.getString(wjbsTb.getJssl(), ""), StringUtil.getString(wjbsTb.getYsmj(), ""), StringUtil.getString(wjbsTb.getYssl(), ""), StringUtil.getString(wjbsTb.getRzmj(), ""), StringUtil.getString(wjbsTb.getRzsl(), ""),
                        StringUtil.getString(wjbsTb.getCloudId(), ""), StringUtil.getString(wjbsTb.getVipCloudId(), ""), StringUtil.getString(wjbsTb.getWebCloudId(), ""), wjbsTb.getTaskState(), wjbsTb.isMyCreate() ? 1 : 0,
                        StringUtil.getString(wjbsTb.getRequestId(), ""), wjbsTb.getTask2TaskfromType(), String.valueOf(wjbsTb.getTask2Taskorgid()), StringUtil.getString(wjbsTb.getId(), "")};
            }
            db.execSQL(tempSql, bindArgs);
            result = true;
        }
        catch (Exception e) {
            e.printStackTrace();
            errMsg.append("insertWjbsTbToDb error: ");
            errMsg.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "insertWjbsTbToDb error: " + e.getMessage());
        }
        finally {
            if (cursor != null)
                cursor.close();
        }

        return result;
    }

    public boolean updateJflzTjState(int taskState, String prjId, StringBuffer errMsg) {
        boolean result = false;

        errMsg.setLength(0);
        try {
            String tempSql = String.format(Locale.getDefault(), "update %s set f_task_state_tj = ? where f_id = ?", "tb_app_task_lzgd_prj");
            // A null prjId is bound as the text "null". execSQL reports no row count, so an id
            // that matches nothing still returns true.
            db.execSQL(tempSql, new Object[]{taskState, String.valueOf(prjId)});
            result = true;
        }
        catch (Exception e) {
            e.printStackTrace();
            errMsg.append("updateJflzTjState error: ");
            errMsg.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "updateJflzTjState error: " + e.getMessage());
        }

        return result;
    }

    public boolean loadGalleryByShareId(Gallery gallery, StringBuffer errMsg) {
       boolean result = false;
        Cursor cursor = null;

        errMsg.setLength(0);
        String tempSql = String.format("select  f_id, f_name, f_createtime, f_lastmodifytime, f_syntime, " +
                "f_deletetime, f_type, f_desc, f_shape, f_issyned, f_isdeled, f_iscollect," +
                " f_cloudId, f_vipCloudId, f_webCloudId, f_isDrawShape, f_enableDrawShape, " +
                "f_GalleryName, f_isMyCreate, f_lon, f_lat, f_fromId, " +
                "f_requestid, f_mj from %s where f_id=  ?", "basic");
        String fromId = String.valueOf(gallery.getFromId());
        try {
            // The lookup matches the stored f_id against the incoming gallery's fromId. The fields
            // read below then overwrite the gallery, including fromId itself.
            cursor = db.rawQuery(tempSql, new String[]{fromId});
            while (cursor.moveToNext()) {
                gallery.setId(cursor.getString(0));
                gallery.setName(cursor.getString(1));

                String tempCreateTime = cursor.getString(2);
                // A stored creation time is either epoch milliseconds or text in the form
                // "yyyy-MM-dd HH:mm:ss". A value that reads as a non-zero number is kept as it is.
                // Otherwise it is parsed as a date and turned into milliseconds, for example
                // "2020-01-02 03:04:05" becomes that instant's millis in the default time zone.
                if (StringUtil.getLong(tempCreateTime, 0) == 0) {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        Date creatDate = sdf.parse(tempCreateTime);
                        tempCreateTime = String.valueOf(creatDate.getTime());
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        // When the text fits neither form, a fixed fallback value is stored, so
                        // the gallery always has a numeric creation time.
                        tempCreateTime = "1546142400000";
                    }
                }
                gallery.setCreatTime(tempCreateTime);
                gallery.setLastModifyTime(cursor.getString(3));
                gallery.setSynTime(cursor.getString(4));
                gallery.setDeleteTime(cursor.getString(5));
                gallery.setType(cursor.getString(6));
                gallery.setDesc(cursor.getString(7));
                gallery.setShape(cursor.getString(8));
                gallery.setSyn(cursor.getInt(9) == 1);
                gallery.setDel(cursor.getInt(10) == 1);
                gallery.setCollect(cursor.getInt(11) == 1);
                gallery.setCloudId(StringUtil.getString(cursor.getString(12), "null", ""));
                gallery.setVipCloudId(StringUtil.getString(cursor.getString(13), "null", ""));
                gallery.setWebCloudId(StringUtil.getString(cursor.getString(14), "null", ""));
                gallery.setDrawShape(cursor.getInt(15) == 1);
                gallery.setEnableDrawShape(cursor.getInt(16) == 1);
                // This runs between the column reads. If it fails, the method returns false with
                // the error that loadLastPicPath wrote, and the fields after this point stay
                // unset.
                if (!loadLastPicPath(gallery, errMsg))
                    return false;

                gallery.setGalleryName(cursor.getString(17));
                gallery.setMyCreate(cursor.getInt(18) == 1);
                gallery.setLon(cursor.getDouble(19));
                gallery.setLat(cursor.getDouble(20));
                gallery.setFromId(StringUtil.getString(cursor.getString(21), "null", ""));
                gallery.setRequestId(StringUtil.getString(cursor.getString(22), "null", ""));
                gallery.setMj(StringUtil.getString(cursor.getString(23), "null", ""));
                gallery.setServerId(StringUtil.getString(getGalleryServerId(gallery.getId(), errMsg), "null", ""));
            }
            result = true;
            // The cursor is closed here on success and in the catch block on failure, because this
            // method has no finally block.
            cursor.close();
        }
        catch (Exception e) {
            if (cursor != null)
                cursor.close();
            errMsg.append("getGalleryByShareIdInDb error: ");
            // This path records e.toString(), which includes the exception class, while the crash
            // log below records only the message.
            errMsg.append(e.toString());
            LogUtils2.writeCrashLog(context, "getGalleryByShareIdInDb error: " + e.getMessage());
        }

        return result;
    }

    /**
     * This maps a type code to the matching project class and loader. Codes "3" and "4" both build
     * a TaskXcJgPrj but read it through different loaders. An unknown code, or a loader that
     * returns false, gives null. For an unknown code errMsg stays empty, which tells it apart from
     * a load failure.
     */
    public TaskPrj loadPrjByType(String type, String prjId, StringBuffer errMsg) {
        errMsg.setLength(0);
        if ("2".equals(type)) {
            TaskWjbsPrj taskWjbsPrj = new TaskWjbsPrj();
            if (getWjbsPrj(prjId, taskWjbsPrj, errMsg))
                return taskWjbsPrj;
        }
        else if ("3".equals(type)) {
            TaskXcJgPrj taskXcPrj = new TaskXcJgPrj();
            if (getRcxcPrjById(prjId, taskXcPrj, errMsg))
                return taskXcPrj;
        }
        else if ("4".equals(type)) {
            TaskXcJgPrj taskXcPrj = new TaskXcJgPrj();
            if (getXmjgPrjByPrjid(prjId, taskXcPrj, errMsg))
                return taskXcPrj;
        }
        else if ("5".equals(type)) {
            TaskXfjbPrj taskXfjbPrj = new TaskXfjbPrj();
            if (loadXfjbPrjById(prjId, taskXfjbPrj, errMsg))
                return taskXfjbPrj;
        }
        else if ("6".equals(type)) {
            TaskDczfPrj taskDczfPrj = new TaskDczfPrj();
            if (loadPrjById(prjId, taskDczfPrj, errMsg))
                return taskDczfPrj;
        }
        else if ("1".equals(type)) {
            TaskPrj taskYbrwPrj = new TaskPrj();
            if (getYbrwPrjByPrjid(prjId, taskYbrwPrj, errMsg))
                return taskYbrwPrj;
        }
        else if("-7".equals(type)){
            TaskLzgdPrj taskLzgdPrj = new TaskLzgdPrj();
            if (getLzgdPrj(prjId, taskLzgdPrj, errMsg))
                return taskLzgdPrj;
        }
        return null;
    }

    public boolean loadXmjgTbs(String prjId, int taskState, List<TaskXcJgTb> xcjgTbList, StringBuffer errMsg) {
        boolean result = false;
        Cursor cursor = null;
        String tempSql = "";

        errMsg.setLength(0);
        if (xcjgTbList == null) {
            errMsg.append("getXmjgTbsFromDb xcjgTbList cannot be null");
            return false;
        }

        // The list is cleared before the query. If reading fails partway, it keeps the rows added
        // so far while the method returns false, so callers should use the list only on true.
        xcjgTbList.clear();
        try {
            if (TextUtils.isEmpty(prjId)) {
                // A taskState of 9 means "any state", so the state filter is dropped. Any other
                // value must equal f_task_state exactly. An empty or null prjId searches every
                // project.
                if (taskState == 9) //全查
                    tempSql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s'", "tb_task_xmjg", "4");
                else
                    tempSql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and f_task_state = %d", "tb_task_xmjg", "4", taskState);
                // With no prjId there is nothing to bind, so the arguments are null. The fixed
                // bizid and the state are formatted into the SQL text itself.
                cursor = db.rawQuery(tempSql, null);
            }
            else {
                if (taskState == 9) //全查
                    tempSql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and f_prjid = ?", "tb_task_xmjg", "4");
                else
                    tempSql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and f_prjid = ? and f_task_state = %d", "tb_task_xmjg", "4", taskState);
                cursor = db.rawQuery(tempSql, new String[]{prjId});
            }
            while (cursor.moveToNext()) {
                TaskXcJgTb xcJgTb = new TaskXcJgTb();
                xcJgTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                xcJgTb.setBizid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                xcJgTb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                xcJgTb.setWyjg(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyjg")), "null", ""));
                xcJgTb.setWylx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wylx")), "null", ""));
                xcJgTb.setWyjl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyjl")), "null", ""));
                xcJgTb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                xcJgTb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                xcJgTb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                xcJgTb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                xcJgTb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                xcJgTb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                xcJgTb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                xcJgTb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                xcJgTb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                xcJgTb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                // Here f_task_state is read straight as an int. loadXmjgTbsByPrjId instead reads
                // it through StringUtil.getInt with 0 as the default.
                xcJgTb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                xcJgTb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                xcJgTb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
                xcjgTbList.add(xcJgTb);
            }
            result = true;
        }
        catch (Exception e) {
            e.printStackTrace();
            errMsg.append("getXmjgTbsFromDb error: ");
            errMsg.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "getXmjgTbsFromDb error: " + e.getMessage());
        }
        finally {
            if (cursor != null)
                cursor.close();
        }

        return result;
    }
	
	
	/**
	 * 修改举证分类提交状态
	 * @param state 0：未提交   2：部分提交   5：已提交
	 */
	public boolean updateJflzTjStateByTbId(int state, String zdTbId, StringBuffer errMsg) {
		errMsg.setLength(0);
		Cursor cursor = null;
		Cursor cursor2 = null;
		Cursor cursor3 = null;
		try {
			String sql;

			sql = String.format(Locale.getDefault(), 
				"update %s set f_tjState = ? where f_id = ?",
				"tb_app_task_lzgd_zd");
			
			// The child row is written before its siblings are read back, so the roll-up below
			// already counts the new state.
			db.execSQL(sql, new Object[]{state, String.valueOf(zdTbId)});
			
			sql = String.format(Locale.getDefault(), 
				"select f_tbid from %s where f_id = ?",
				"tb_app_task_lzgd_zd");
			String prjTbId = null;
			cursor = db.rawQuery(sql, new String[]{String.valueOf(zdTbId)});
			if (cursor.moveToNext()) {
				prjTbId = StringUtil.getString(cursor.getString(0), "null", "");
			}
			
			// With no parent id the project state is left as it is, and the call still returns
			// true.
			if (!TextUtils.isEmpty(prjTbId)) {
				sql = String.format(Locale.getDefault(), 
					"select f_sffz from %s where f_id = ?",
					"tb_app_task_lzgd_prj");
				int sffz = 0;
				cursor2 = db.rawQuery(sql, new String[]{prjTbId});
				if (cursor2.moveToNext()) {
					sffz = cursor2.getInt(0);
				}
				// When f_sffz is 1 the project state comes from the rows with f_ismain = 0;
				// otherwise only the main rows (f_ismain = 1) count.
				if (sffz == 1) {
					sql = String.format(Locale.getDefault(), 
						"select f_tjState from %s where f_tbid = ? and f_ismain = 0",
						"tb_app_task_lzgd_zd");
				} else {
					sql = String.format(Locale.getDefault(), 
						"select f_tjState from %s where f_tbid = ? and f_ismain = 1 ",
						"tb_app_task_lzgd_zd");
				}
				
				cursor3 = db.rawQuery(sql, new String[]{prjTbId});
				int cntWeitj = 0;
				int cntBufentj = 0;
				int cntYitj = 0;
				while (cursor3.moveToNext()) {
					if (cursor3.getInt(0) == 0) {
						cntWeitj++;
					} else if (cursor3.getInt(0) == 2) {
						cntBufentj++;
					} else if (cursor3.getInt(0) == 5) {
						cntYitj++;
					}
				}
				
				// Roll-up rule: any 0 gives 0, else any 2 gives 2, else any 5 gives 5. For example
				// {5, 2, 5} gives 2 and {5, 5} gives 5. No rows, or only other values, gives 2.
				int taskStateTj = 0;
				if (cntWeitj > 0) {
					taskStateTj = 0;
				} else if (cntBufentj > 0) {
					taskStateTj = 2;
				} else {
					if (cntYitj > 0) {
						taskStateTj = 5;
					} else {
						taskStateTj = 2;
					}
				}
				
				sql = String.format(Locale.getDefault(), 
					"update %s set f_task_state_tj = ? where f_id = ?",
					"tb_app_task_lzgd_prj");
				
				db.execSQL(sql, new Object[]{taskStateTj, prjTbId});
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			errMsg.append("updateJflzTjStateByTbId error: ");
			errMsg.append(e.getMessage());
			LogUtils2.writeCrashLog(context, "updateJflzTjStateByTbId error: " + e.getMessage());
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (cursor2 != null) {
				cursor2.close();
			}
			if (cursor3 != null) {
				cursor3.close();
			}
		}
	}
	
	
	/**
	 * 检测是否需要上传
	 * @return 如果本地修改时间比传入的时间新，则返回true，表示需要上传
	 */
	public boolean checkNeedUpload(String gid, String serverModiytime, StringBuffer errMsg) {
		errMsg.setLength(0);
		Cursor cursor = null;
		try {
			// A null server time throws inside the try and ends in the catch, returning false.
			if (TextUtils.isEmpty(gid)) {
				errMsg.append("id为null");
				return false;
			}
			
			String sql = "select * from basic where f_id = ?";
			cursor = db.rawQuery(sql, new String[]{gid});
			while (cursor.moveToNext()) { 
				String localModifyTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_lastmodifytime")), "null", "");
				String serverModifyTime = serverModiytime;
				// The times are compared as strings, so both must share one fixed-width,
				// zero-padded format. "9:00" against "10:00" would order wrongly. Only the first
				// matching row is used.
				return serverModifyTime.compareTo(localModifyTime) < 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			errMsg.append(e.getMessage());
			LogUtils2.writeCrashLog(context, "checkNeedUpload error: " + e.getMessage());
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Reached only when no basic row has this id.
		return false;
	}
	
	/**
	 * 根据serverId获取到本地的galleryId，serverId可能与多个galleryId匹配，返回最新上传的
	 * @return 若不存在，则返回null
	 */
	public String getGalleryIdByServerId(String serverId, StringBuffer errMsg) {
		errMsg.setLength(0);
		if (serverId == null) {
			return null;
		}
		Cursor cursor = null;
		try {
			String sql = String.format(Locale.getDefault(), 
					"select f_id from %s where f_cloudid = ? order by f_uploadtime desc", 
					"uploadrecord");
			cursor = db.rawQuery(sql, new String[]{serverId});
			// Rows are sorted by f_uploadtime descending, so the first row is the most recent
			// upload.
			while (cursor.moveToNext()) {
				return StringUtil.getString(cursor.getString(0), "null", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
			errMsg.append("getGalleryIdByServerId error: " + e.getMessage());
			LogUtils2.writeCrashLog(context, "getGalleryIdByServerId error: " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
	
	
	
	/**
	 * 生成不重复的命名
	 * @param newName	传出的新名称
	 * @param type 任务类型，"1"~"6" 分别查对应的任务/项目表，其它类型查图库
	 * @param prjId 项目id
	 */
	public boolean buildUniqueName(StringBuffer newName, String userInputProjectName, String type, String prjId, StringBuffer errMsg) {
		errMsg.setLength(0);
		newName.setLength(0);
		Cursor cursor = null;
		try {
			// type must not be null; this method has no catch, so exceptions reach the caller.
			// LIKE treats % and _ in the input as wildcards and, in SQLite, ignores ASCII case.
			if (type.equals("1")) {
				// For type 1 the prefix is matched against f_tbbh within the project, not against
				// a name.
				String sql = "select count(*) from tb_app_task where f_prjid = ? and f_tbbh like ?";
				cursor = db.rawQuery(sql, new String[]{String.valueOf(prjId), userInputProjectName + "%"});
				if (cursor.moveToNext()) {
					int countRes = cursor.getInt(cursor.getColumnIndex("count(*)"));
					// Types 1 to 6 always add a suffix, even when nothing matches: "abc" with no
					// rows becomes "abc-1". With "abc" and "abc-1" stored, the count is 2 and the
					// result is "abc-3".
					userInputProjectName = userInputProjectName + "-" + (countRes + 1);
				}
			} else if (type.equals("2")) {
				String sql = "select count(*) from tb_task_wjbs_prj where f_name like ?";
				cursor = db.rawQuery(sql, new String[]{userInputProjectName + "%"});
				if (cursor.moveToNext()) {
					int countRes = cursor.getInt(cursor.getColumnIndex("count(*)"));
					userInputProjectName = userInputProjectName + "-" + (countRes + 1);
				}
			} else if (type.equals("3")) {
				String sql = "select count(*) from tb_task_rcxc_prj where f_name like ?";
				cursor = db.rawQuery(sql, new String[]{userInputProjectName + "%"});
				if (cursor.moveToNext()) {
					int countRes = cursor.getInt(cursor.getColumnIndex("count(*)"));
					userInputProjectName = userInputProjectName + "-" + (countRes + 1);
				}
			} else if (type.equals("4")) {
				String sql = "select count(*) from tb_task_xmjg_prj where f_name like ?";
				cursor = db.rawQuery(sql, new String[]{userInputProjectName + "%"});
				if (cursor.moveToNext()) {
					int countRes = cursor.getInt(cursor.getColumnIndex("count(*)"));
					userInputProjectName = userInputProjectName + "-" + (countRes + 1);
				}
			} else if (type.equals("5")) {
				String sql = "select count(*) from tb_task_complaint_prj where f_name like ?";
				cursor = db.rawQuery(sql, new String[]{userInputProjectName + "%"});
				if (cursor.moveToNext()) {
					int countRes = cursor.getInt(cursor.getColumnIndex("count(*)"));
					userInputProjectName = userInputProjectName + "-" + (countRes + 1);
				}
			} else if (type.equals("6")) {
				String sql = "select count(*) from tb_task_dczf_prj where f_name like ?";
				cursor = db.rawQuery(sql, new String[]{userInputProjectName + "%"});
				if (cursor.moveToNext()) {
					int countRes = cursor.getInt(cursor.getColumnIndex("count(*)"));
					userInputProjectName = userInputProjectName + "-" + (countRes + 1);
				}
			} else {
				if (TextUtils.isEmpty(userInputProjectName)) {
					// With an empty name the pattern is just "%", so every row is counted and the
					// new name is only the number. Three rows give "4".
					String sql = "select count(*) from basic where f_GalleryName like ?";
					cursor = db.rawQuery(sql, new String[]{userInputProjectName + "%"});
					if (cursor.moveToNext()) {
						int countRes = cursor.getInt(cursor.getColumnIndex("count(*)"));
						newName.append(userInputProjectName + (countRes + 1));
					}
					return true;
				} else {
					String sql = "select count(*) from basic where f_GalleryName like ?";
					// The pattern "-%" leaves out the bare name itself. If only "abc" exists the
					// result is "abc-1"; with "abc-1" and "abc-2" it is "abc-3".
					cursor = db.rawQuery(sql, new String[]{userInputProjectName + "-%"});
					if (cursor.moveToNext()) {
						int countRes = cursor.getInt(cursor.getColumnIndex("count(*)"));
						userInputProjectName = userInputProjectName + "-" + (countRes + 1);
					}
				}
			}
			
			newName.append(userInputProjectName);
			
			return true;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	
	/**
	 * 从本地获取项目监管图斑列表
	 * @param taskStates 为空或包含9时，不按状态过滤
	 */
	public boolean getXmjgTbsFromDb(String prjId, List<Integer> taskStates, List<TaskXcJgTb> tbList, StringBuffer errMsg) {
		errMsg.setLength(0);
		Cursor cursor = null;
		
		if (tbList == null) {
			errMsg.append("getXmjgTbsFromDb xcjgTbList cannot be null");
			return false;
		}
		
		// The list is cleared before querying, so on failure it may hold some rows or none.
		tbList.clear();
		
		try {
			String sql;
			String[] args = null;
			// The state list is read as "no filter" when it is empty or contains 9. f_bizid is
			// always fixed to '4'.
			if (!TextUtils.isEmpty(prjId) && !CollectionUtil.isEmpty(taskStates) && !taskStates.contains(9)) {
				StringBuilder stateFilter = new StringBuilder();
				for (Integer integer : taskStates) {
					if (stateFilter.length() > 0) {
						stateFilter.append(" or ");
					}
					stateFilter.append(" f_task_state = ");
					// The states are Integers, so they are inlined as bare numbers and need no
					// quoting.
					stateFilter.append(integer);
				}
				sql = String.format(Locale.getDefault(), 
					"select * from %s where f_bizid = '%s' and f_prjid = ? and (%s)",
					"tb_task_xmjg",
					"4",
					stateFilter.toString());
				args = new String[]{prjId};
			} else if (!TextUtils.isEmpty(prjId)) {
				sql = String.format(Locale.getDefault(), 
					"select * from %s where f_bizid = '%s' and f_prjid = ?",
					"tb_task_xmjg",
					"4");
				args = new String[]{prjId};
			} else if (!CollectionUtil.isEmpty(taskStates) && !taskStates.contains(9)) {
				StringBuilder stateFilter = new StringBuilder();
				for (Integer integer : taskStates) {
					if (stateFilter.length() > 0) {
						stateFilter.append(" or ");
					}
					stateFilter.append(" f_task_state = ");
					stateFilter.append(integer);
				}
				sql = String.format(Locale.getDefault(), 
					"select * from %s where f_bizid = '%s' and (%s)",
					"tb_task_xmjg",
					"4",
					stateFilter.toString());
			} else {
				sql = String.format(Locale.getDefault(), 
					"select * from %s where f_bizid = '%s'",
					"tb_task_xmjg",
					"4");
			}
			// args stays null in the branches that have no ? placeholder.
			cursor = db.rawQuery(sql, args);
			while (cursor.moveToNext()) {
				TaskXcJgTb xcJgTb = new TaskXcJgTb();
				xcJgTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
				xcJgTb.setBizid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
				xcJgTb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
				xcJgTb.setWyjg(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyjg")), "null", ""));
				xcJgTb.setWylx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wylx")), "null", ""));
				xcJgTb.setWyjl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyjl")), "null", ""));
				xcJgTb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
				xcJgTb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
				xcJgTb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
				xcJgTb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
				xcJgTb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
				xcJgTb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
				xcJgTb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
				xcJgTb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
				xcJgTb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
				xcJgTb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
				xcJgTb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
				// Only the value 1 maps to true; any other stored value gives false.
				boolean isUploaded = cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1;
				xcJgTb.setUploaded(isUploaded);
				xcJgTb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
				
				tbList.add(xcJgTb);
			}
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			errMsg.append("getXmjgTbsFromDb error: " + e.getMessage());
			LogUtils2.writeCrashLog(context, "getXmjgTbsFromDb error: " + e.getMessage());
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	


	/**
	 * Upserts one project by f_id. A null project is a no-op that returns true; a null id fails.
	 */
	public boolean insertXfjbPrj(TaskXfjbPrj prj, StringBuffer errMsg) {
		errMsg.setLength(0);
		if (prj == null) {
			return true;
		}
		
		if (prj.getId() == null) {
			errMsg.append("insertXfjbPrjToDb id cannot be null");
			return false;
		}
		
		Cursor cursor = null;
		try {
			String sql;
			
			sql = String.format(Locale.getDefault(), 
					"select * from %s where f_id = ?",
					"tb_task_complaint_prj");
				cursor = db.rawQuery(sql, new String[]{prj.getId()});
				
				// The loop body runs at most once, because it returns after updating the first
				// matching row.
				while (cursor.moveToNext()) {
					sql = String.format(Locale.getDefault(), 
						"update %s set f_name = ?, f_code = ?, f_xzqdm = ?, f_address = ?, f_source = ?, f_desc = ?, f_mj = ?, f_bizid = ?, f_createtime = ?, f_userid = ?, f_ismycreate = ? where f_id = ?",
						"tb_task_complaint_prj");
					
					// The bound values follow the SET column order, with the id last for the WHERE
					// clause.
					db.execSQL(sql, new Object[]{
						StringUtil.getString(prj.getPrjName(), ""),
						StringUtil.getString(prj.getCode(), ""),
						StringUtil.getString(prj.getXzqdm(), ""),
						StringUtil.getString(prj.getAddress(), ""),
						prj.getSource(),
						StringUtil.getString(prj.getDesc(), ""),
						StringUtil.getString(prj.getArea(), ""),
						StringUtil.getString(prj.getBizId(), ""),
						StringUtil.getString(prj.getCreateTime(), ""),
						StringUtil.getString(prj.getUserid(), ""),
						prj.isMyCreate() ? 1 : 0,
						StringUtil.getString(prj.getId(), "")});
					return true;
				}
				
				sql = String.format(Locale.getDefault(), 
					"insert into %s (f_id, f_name,  f_code, f_xzqdm, f_address, f_source, f_desc, f_mj, f_bizid, f_createtime, f_userid, f_ismycreate) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					"tb_task_complaint_prj");
				
				// The values must stay in the same order as the column list, id first.
				db.execSQL(sql, new Object[]{
					StringUtil.getString(prj.getId(), ""),
					StringUtil.getString(prj.getPrjName(), ""),
					StringUtil.getString(prj.getCode(), ""),
					StringUtil.getString(prj.getXzqdm(), ""),
					StringUtil.getString(prj.getAddress(), ""),
					prj.getSource(),
					StringUtil.getString(prj.getDesc(), ""),
					StringUtil.getString(prj.getArea(), ""),
					StringUtil.getString(prj.getBizId(), ""),
					StringUtil.getString(prj.getCreateTime(), ""),
					StringUtil.getString(prj.getUserid(), ""),
					prj.isMyCreate() ? 1 : 0});
				
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			errMsg.append("insertXfjbPrjToDb error: " + e.getMessage());
			LogUtils2.writeCrashLog(context, "insertXfjbPrjToDb error: " + e.getMessage());
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	
	/**
	 * 插入投诉举报项目（存在则更新）
	 */
	public boolean insertXfjbPrjList(List<TaskXfjbPrj> prjList, StringBuffer errMsg) {
		errMsg.setLength(0);
		if (prjList == null) {
			return true;
		}
		
		for (TaskXfjbPrj prj : prjList) {
			// Entries that are null or have an empty id are skipped silently.
			if (prj != null && !TextUtils.isEmpty(prj.getId())) {
				// Processing stops at the first failure, and rows written before it stay in place.
				// errMsg then holds that item's message, because insertXfjbPrj clears it on each
				// call.
				if (!insertXfjbPrj(prj, errMsg)) {
					return false;
				}
			}
		}
		return true;
	}
    //相册信息
    private static final String TABLE_GALLERY = "basic";

    private static final String GALLERY_CREATETIME = "f_createtime";

    private static final String TABLE_TASK_PRJ = "tb_app_task_prj";

    private static final String TP_ID = "f_id";

    private static final String TP_BIZID = "f_bizid";

    private static final String TP_NAME = "f_name";

    private static final String TP_NUM = "f_num";

    private static final String TP_MJ = "f_mj";

    private static final String TP_CREATETIME = "f_createtime";

    private static final String TP_ASSIGNTIME = "f_assigntime";

    private static final String TP_USERID = "f_userid";


    /**
     * Updates the row with f_id = tbid in tb_app_task_lzgd_prj. When tbid or xzqCode is empty,
     * nothing is written and the method still returns true.
     */
    public boolean updateJflzXzqdmAndFwzl(String tbid, String xzqdm, String xzqmc, String xzqCode, String fwzlStr, StringBuffer info) {
        info.setLength(0);
        String sql = "";
        try {

            if (!TextUtils.isEmpty(tbid) && !TextUtils.isEmpty(xzqCode)) {
                sql = String.format(Locale.getDefault(), "update %s set f_xzqdm = ?, f_xzqmc = ?, f_xzqdmsys = ?, f_fwzl = ? where f_id = ?", "tb_app_task_lzgd_prj");

                // String.valueOf turns a null xzqdm, xzqmc or fwzlStr into the text "null", not
                // SQL NULL. xzqCode and tbid are bound as they are.
                db.execSQL(sql, new Object[]{String.valueOf(xzqdm), String.valueOf(xzqmc), xzqCode, String.valueOf(fwzlStr), tbid});
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();

            info.append("updateJflzXzqdmAndFwzl error: ");
            info.append(e.getMessage());

            LogUtils2.writeCrashLog(context, "updateJflzXzqdmAndFwzl error: " + e.getMessage());

            return false;
        }
    }

    /**
     * Fills gallerys with one page and returns the total number of matching rows across all pages,
     * or -1 on error. homeCurrentId picks the f_gallery_type rule: 1009 excludes '908', 1008 keeps
     * '909', 1007 keeps '908', 1006 keeps '907' with a non-empty f_fromId. A single "我的" or "分享"
     * filter overrides it.
     */
    public int getGalleryListFromDb(int homeCurrentId, List<Gallery> gallerys, long dddd, long ddm1, FilterBean filters, String KeyWord, boolean flag, int pageIndex, StringBuffer info) {

        info.setLength(0);
        gallerys.clear();
        Cursor csr = null;
        Cursor csrCount = null;
        StringBuilder sql = new StringBuilder();
        StringBuilder sqlCount = new StringBuilder();

        String value = "";

        // The column order here fixes the cursor indices 0 to 37 read below; adding, removing or
        // moving a column means renumbering every getter.
        sql.append("select f_id, f_name, f_createtime, f_lastmodifytime, f_syntime, f_deletetime, f_type, f_desc, f_shape, f_issyned, f_isdeled, f_iscollect ,f_isapply,f_cloudId,f_vipCloudId, f_webCloudId, f_isDrawShape, f_enableDrawShape,f_GalleryName,f_isMyCreate ,f_lon ,f_lat,f_fromId,f_gallery_type,f_tbbh, f_tbmj,f_xzqdm ,f_xzqmc,f_tasktype,f_assigntime,f_state,f_taskname,f_tblx, oriType, oriId, f_requestid, f_mj, f_step_index");
        // Both bounds are strict, so rows created exactly at dddd or ddm1 are left out. The list
        // query and the count query get the same window, so their totals agree.
        sql.append(String.format(Locale.getDefault(), " from %s where (%s > %s and %s < %s) ", TABLE_GALLERY, GALLERY_CREATETIME, String.valueOf(dddd), GALLERY_CREATETIME, String.valueOf(ddm1)));
        sqlCount.append(String.format(Locale.getDefault(), "select count(*) as num from %s where (%s > %s and %s < %s) ", TABLE_GALLERY, GALLERY_CREATETIME, String.valueOf(dddd), GALLERY_CREATETIME, String.valueOf(ddm1)));
        StringBuffer sb = new StringBuffer();
        // Filters fall into three groups: ownership ("我的", "分享"), status (the five state labels),
        // and everything else, which is treated as a type.
        if (filters != null && filters.getFilters() != null && filters.getFilters().size() > 0) {
            List<String> typeFilters = new ArrayList<>();
            List<String> finishFilters = new ArrayList<>();
            List<String> meFilters = new ArrayList<>();

            for (String filter : filters.getFilters()) {
                if (!filter.equals("我的") && !filter.equals("分享")) {
                    if (filter.equals("已提交") || filter.equals("未提交") || filter.equals("办理中") || filter.equals("已驳回") || filter.equals("已办结")) {
                        finishFilters.add(filter);
                    } else {
                        typeFilters.add(filter);
                    }
                } else {
                    meFilters.add(filter);
                }
            }


            // With 1009, types match f_type. With 1007 they match f_tasktype. Any other id adds no
            // type clause at all.
            if (homeCurrentId == 1009) {
                if (typeFilters.size() != 0) {
                    sb.append("and (");
                    //筛选类型
                    for (int i = 0; i < typeFilters.size(); i++) {
                        // "其他" means none of the listed f_type values. When it is mixed with other
                        // types, it is wrapped in parentheses so its AND chain stays one
                        // alternative among the ORs.
                        if (typeFilters.get(i).equals("其他")) {
                            if (typeFilters.size() > 1) {
                                sb.append(" (");
                            }
                            sb.append(" f_type != '实地调研' and  f_type != '检查督导' and f_type !='农房审批' and f_type !='批后监管' and f_type != '耕地保护' and f_type != '整治项目跟踪'" +
                                    "and f_type != '土地违法巡查'and f_type != '矿山违法巡查'and f_type != '地质灾害隐患点巡查'and f_type != '测量标志点巡查'");
                            if (typeFilters.size() > 1) {
                                sb.append(" )");
                            }
                        } else {
                            sb.append(" f_type= '");
                            // Doubling single quotes keeps the value inside the SQL string
                            // literal.
                            sb.append(typeFilters.get(i).replace("'", "''"));
                            sb.append("'");
                        }

                        if (i != typeFilters.size() - 1) {
                            sb.append(" or ");
                        }
                    }

                    sb.append("  ) ");
                }
            } else {
                if (homeCurrentId == 1007) {
                    if (typeFilters.size() != 0) {
                        sb.append("and (");
                        //筛选类型
                        for (int i = 0; i < typeFilters.size(); i++) {
                            sb.append(" f_tasktype= '");
                            sb.append(typeFilters.get(i).replace("'", "''"));
                            sb.append("'");
                            if (i != typeFilters.size() - 1) {
                                sb.append(" or ");
                            }
                        }

                        sb.append("  ) ");
                    }
                }

            }


            StringBuffer sb2 = new StringBuffer();
            // Only "已提交" and "未提交" add a condition. "未提交" matches both 0 and NULL in f_isapply.
            // The other status labels are collected but add nothing.
            if (finishFilters.size() != 0) {
                //筛选完成状态
                for (String finish : finishFilters) {
                    if (finish.equals("已提交")) {
                        if (sb2.length() == 0) {
                            sb2.append(" f_isapply =1 ");
                        } else {
                            sb2.append(" or f_isapply =1 ");
                        }
                    } else if (finish.equals("未提交")) {
                        if (sb2.length() == 0) {
                            sb2.append(" f_isapply =0 or f_isapply isNull ");
                        } else {
                            sb2.append(" or f_isapply =0 or f_isapply isNull ");
                        }

                    }
                }
            }

            // The override only applies when exactly one ownership filter is chosen: "我的" gives
            // 1008, "分享" gives 1006. With both chosen, the caller's id stays.
            if (meFilters.size() != 0) {
                if (meFilters.size() == 1) {
                    for (int i = 0; i < meFilters.size(); i++) {
                        if (meFilters.get(i).equals("我的")) {
                            homeCurrentId = 1008;
                        } else {
                            homeCurrentId = 1006;
                        }
                    }
                }
            }

            if (sb2.length() != 0) {

                sb.append(" and (");
                sb.append(sb2);
                sb.append(")");

            }

            //筛选收藏
            if (flag) {
                sb.append(" and f_iscollect=1 ");
            }

            if (!TextUtils.isEmpty(KeyWord)) {
                sb.append(" and f_GalleryName like '%");
                sb.append(KeyWord.replace("'", "''"));
                sb.append("%' ");
            }
        } else {

            if (!TextUtils.isEmpty(KeyWord)) {
                sb.append(" and f_GalleryName like '%");
                sb.append(KeyWord.replace("'", "''"));
                sb.append("%' ");
                if (flag) {
                    sb.append(" and f_iscollect=1 ");
                }
            } else {
                if (flag) {
                    sb.append(" and f_iscollect=1 ");
                }
            }

        }

        // The count query takes the conditions before ORDER BY and LIMIT are added, so it counts
        // every page.
        sqlCount.append(sb.toString());

        //排序的条件
        if (filters != null && filters.getSortField() != null) {
            // The sort field text is appended as given. A sort value other than ASC or DESC adds
            // no ordering.
            if (filters.getSort() == FilterBean.SortInfo.ASC) {
                sb.append(" order by " + filters.getSortField());
            } else if (filters.getSort() == FilterBean.SortInfo.DESC) {
                sb.append(" order by " + filters.getSortField() + " desc ");
            }
        }


        //page从0开始
        if (pageIndex >= 0) {
            sb.append("  Limit " + String.valueOf(20) + " Offset " + String.valueOf(pageIndex * 20));
        }
        sql.append(sb.toString());

        if (homeCurrentId == 1009) {
            if (!sql.toString().contains("where")) {
                if (sql.toString().contains("basic")) {
                    sql = new StringBuilder(sql.toString().replace("basic", "basic where f_gallery_type != '908'"));
                    sqlCount = new StringBuilder(sqlCount.toString().replace("basic", "basic where f_gallery_type != '908'"));
                }
            } else {
                // The gallery type condition goes right after "where", ahead of the time window.
                // Both queries get the same condition.
                sql = new StringBuilder(sql.toString().replace("where", " where f_gallery_type != '908' and "));
                sqlCount = new StringBuilder(sqlCount.toString().replace("where", " where f_gallery_type != '908' and "));
            }
        } else if (homeCurrentId == 1008) {
            if (!sql.toString().contains("where")) {
                if (sql.toString().contains("basic")) {
                    sql = new StringBuilder(sql.toString().replace("basic", "basic where f_gallery_type = '909'"));
                    sqlCount = new StringBuilder(sqlCount.toString().replace("basic", "basic where f_gallery_type = '909'"));
                }
            } else {
                sql = new StringBuilder(sql.toString().replace("where", " where f_gallery_type = '909' and "));
                sqlCount = new StringBuilder(sqlCount.toString().replace("where", " where f_gallery_type = '909' and "));
            }
        } else if (homeCurrentId == 1007) {
            if (!sql.toString().contains("where")) {
                if (sql.toString().contains("basic")) {
                    sql = new StringBuilder(sql.toString().replace("basic", "basic where f_gallery_type = '908'"));
                    sqlCount = new StringBuilder(sqlCount.toString().replace("basic", "basic where f_gallery_type = '908'"));
                }
            } else {
                sql = new StringBuilder(sql.toString().replace("where", " where f_gallery_type = '908' and "));
                sqlCount = new StringBuilder(sqlCount.toString().replace("where", " where f_gallery_type = '908' and "));
            }
        } else if (homeCurrentId == 1006) {
            if (!sql.toString().contains("where")) {
                if (sql.toString().contains("basic")) {
                    sql = new StringBuilder(sql.toString().replace("basic", "basic where f_gallery_type = '907' and f_fromId is not null and f_fromId !='' "));
                    sqlCount = new StringBuilder(sqlCount.toString().replace("basic", "basic where f_gallery_type = '907' and f_fromId is not null and f_fromId !='' "));
                }
            } else {
                sql = new StringBuilder(sql.toString().replace("where", " where f_gallery_type = '907' and f_fromId is not null and f_fromId !='' and  "));
                sqlCount = new StringBuilder(sqlCount.toString().replace("where", " where f_gallery_type = '907' and f_fromId is not null and f_fromId !='' and  "));
            }
        }

        Log.i("sql", sql.toString());
        Log.i("sql", sqlCount.toString());
        try {
            csr = db.rawQuery(sql.toString(), null);
            csrCount = db.rawQuery(sqlCount.toString(), null);
            Gallery gallery;
            while (csr.moveToNext()) {

                gallery = new Gallery();
                gallery.setId(csr.getString(0));//0
                gallery.setName(StringUtil.getString(csr.getString(1), "null", ""));//1
                value = csr.getString(2);
                // f_createtime can hold epoch milliseconds or "yyyy-MM-dd HH:mm:ss" text. When
                // StringUtil.getLong yields 0, the text is parsed as a date in the default time
                // zone. If that parse fails, a fixed fallback timestamp is used.
                if (StringUtil.getLong(value, 0L) == 0L) {
                    try {
                        value = String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value).getTime());
                    } catch (Exception e) {
                        e.printStackTrace();
                        value = "1546142400000";
                    }
                }
                gallery.setCreatTime(value);//2
                gallery.setLastModifyTime(csr.getString(3));//3
                gallery.setSynTime(csr.getString(4));//4
                gallery.setDeleteTime(csr.getString(5));//5
                gallery.setType(csr.getString(6));//6
                gallery.setDesc(csr.getString(7));//7
                gallery.setShape(csr.getString(8));//8
                gallery.setSyn(csr.getInt(9) == 1);//9
                gallery.setDel(csr.getInt(10) == 1);//10
                gallery.setCollect(csr.getInt(11) == 1);//11
                gallery.setApply(csr.getInt(12) == 1);//12
                gallery.setCloudId(StringUtil.getString(csr.getString(13), "null", ""));//13
                gallery.setVipCloudId(StringUtil.getString(csr.getString(14), "null", ""));//14
                gallery.setWebCloudId(StringUtil.getString(csr.getString(15), "null", ""));//15
                gallery.setDrawShape(csr.getInt(16) == 1);//16
                gallery.setEnableDrawShape(csr.getInt(17) == 1);//17

                // A failure here returns -1 at once. By then gallerys may already hold the
                // galleries read before this row.
                if (!loadLastPicPath(gallery, info)) {
                    csr.close();
                    if (csrCount != null) {
                        csrCount.close();
                    }
                    return -1;
                }
                gallery.setGalleryName(StringUtil.getString(csr.getString(18), "null", ""));//18
                gallery.setMyCreate(csr.getInt(19) == 1);//19
                gallery.setLon(csr.getDouble(20));//20
                gallery.setLat(csr.getDouble(21));//21
                gallery.setFromId(StringUtil.getString(csr.getString(22), "null", ""));//22
                // A null or non-numeric f_gallery_type throws here. That ends in the catch below
                // and returns -1.
                gallery.setGalleryType(Integer.valueOf(csr.getString(23)));//23
                gallery.setTbbh(StringUtil.getString(csr.getString(24), "null", ""));//24
                gallery.setTbmj(StringUtil.getString(csr.getString(25), "null", ""));//25
                gallery.setXzqdm(StringUtil.getString(csr.getString(26), "null", ""));//26
                gallery.setXzqmc(StringUtil.getString(csr.getString(27), "null", ""));//27
                gallery.setTaskType(StringUtil.getString(csr.getString(28), "null", ""));//28
                gallery.setAssigntime(StringUtil.getString(csr.getString(29), "null", ""));//29
                gallery.setStatu(csr.getInt(30));//30
                gallery.setTaskName(StringUtil.getString(csr.getString(31), "null", ""));//31
                gallery.setTblx(StringUtil.getString(csr.getString(32), "null", ""));//32
                gallery.setOriType(StringUtil.getString(csr.getString(33), "null", ""));//33
                gallery.setOriId(StringUtil.getString(csr.getString(34), "null", ""));//34
                gallery.setRequestId(StringUtil.getString(csr.getString(35), "null", ""));//35
                gallery.setMj(StringUtil.getString(csr.getString(36), "null", ""));//36
                gallery.setStepIndex(csr.getInt(37));//37

                gallery.setServerId(StringUtil.getString(getGalleryServerId(gallery.getId(), info), "null", ""));

                gallerys.add(gallery);
            }

            // The count is read through the alias "num" and is 0 when no row comes back.
            int num = csrCount.moveToNext() ? csrCount.getInt(csrCount.getColumnIndex("num")) : 0;

            return num;
        } catch (Exception e) {
            info.append("getGalleryListFromDb error: ");
            info.append(e.getMessage());

            LogUtils2.writeCrashLog(context, info.toString());
            return -1;
        } finally {
            if (csrCount != null) {
                csrCount.close();
            }

            if (csr != null) {
                csr.close();
            }
        }
    }

    /**
     * 根据业务id获取项目列表(本地sqlite)
     */
    public boolean getPrjsByBizIdFromDb(String bizId, List<TaskPrj> prjList, StringBuffer sb) {
        // Picks a loader by bizId "1" to "6" and puts its projects into prjList. A null prjList
        // returns false. A null or unknown bizId leaves the list empty and returns true.
        sb.setLength(0);
        if (prjList == null) {
            sb.append("getPrjsByBizIdFromDb prjList cannot be null");
            return false;
        }

        prjList.clear();

        if (bizId == null) {
            return true;
        }

        if (bizId.equals("1")) {
            // For "1" the loader fills prjList itself. The other branches load into a typed list
            // first and add it only when the loader does not return -1.
            return loadYbrwPrjs(prjList, sb);
        } else if (bizId.equals("2")) {
            List<TaskWjbsPrj> wjbsPrjList = new ArrayList<>();
            if (loadWjbsPrjs(wjbsPrjList, null, null, 0, sb) == -1) {
                return false;
            } else {
                prjList.addAll(wjbsPrjList);
            }
        } else if (bizId.equals("3")) {
            List<TaskXcJgPrj> taskPrjList = new ArrayList<>();
            if (loadRcxcPrjs(taskPrjList, null, null, 0, sb) == -1) {
                return false;
            } else {
                prjList.addAll(taskPrjList);
            }
        } else if (bizId.equals("4")) {
            List<TaskXcJgPrj> xmjgPrjList = new ArrayList<>();
            if (getXmjgPrjsFromDb(xmjgPrjList, null, null, 0, sb) == -1) {
                return false;
            } else {
                prjList.addAll(xmjgPrjList);
            }
        } else if (bizId.equals("5")) {
            List<TaskXfjbPrj> xfjbPrjList = new ArrayList<>();
            if (loadXfjbPrjs(xfjbPrjList, null, null, 0, sb) == -1) {
                return false;
            } else {
                prjList.addAll(xfjbPrjList);
            }
        } else if (bizId.equals("6")) {
            List<TaskDczfPrj> dczfPrjList = new ArrayList<>();
            if (getDczfPrjsFromDb(dczfPrjList, null, null, null, 0, sb) == -1) {
                return false;
            } else {
                prjList.addAll(dczfPrjList);
            }
        }

        return true;
    }

    /**
     * Looks up one project with f_bizid '1' by f_id, with prjid bound as a parameter. When no row
     * matches, prj is left as it was and true is returned. When several rows match, prj ends up
     * holding the last one.
     */
    public boolean getYbrwPrjByPrjid(String prjid, TaskPrj prj, StringBuffer sb) {
        sb.setLength(0);
        Cursor res = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where %s = '%s' and %s = ?", TABLE_TASK_PRJ, TP_BIZID, "1", TP_ID);
            res = db.rawQuery(sql, new String[]{String.valueOf(prjid)});
            while (res.moveToNext()) {
                prj.setId(StringUtil.getString(res.getString(res.getColumnIndex(TP_ID)), "null", ""));
                prj.setBizId(StringUtil.getString(res.getString(res.getColumnIndex(TP_BIZID)), "null", ""));
                prj.setPrjName(StringUtil.getString(res.getString(res.getColumnIndex(TP_NAME)), "null", ""));
                prj.setPrjNum(StringUtil.getString(res.getString(res.getColumnIndex(TP_NUM)), "null", ""));
                prj.setArea(StringUtil.getString(res.getString(res.getColumnIndex(TP_MJ)), "null", ""));
                prj.setCreateTime(StringUtil.getString(res.getString(res.getColumnIndex(TP_CREATETIME)), "null", ""));
                prj.setAssignTime(StringUtil.getString(res.getString(res.getColumnIndex(TP_ASSIGNTIME)), "null", ""));
                prj.setUserid(StringUtil.getString(res.getString(res.getColumnIndex(TP_USERID)), "null", ""));
                // The result of loadTbState is not checked. Only a setTbNumToPrj failure makes the
                // method return false.
                loadTbState(prj, sb);

                if (!setTbNumToPrj(prj, sb)) {
                    return false;
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();

            sb.append("getYbrwPrjByPrjid error: " + e.getMessage());

            LogUtils2.writeCrashLog(context, "getYbrwPrjByPrjid error: " + e.getMessage());
            return false;
        } finally {
            // This also closes the cursor on the early false return above.
            if (res != null) {
                res.close();
            }
        }
    }

    /**
     * Upserts one row of tb_task_complaint keyed by f_id. Returns true on success. On failure it
     * returns false and leaves the reason in errMsg.
     */
    public boolean saveXfjbTb(TaskXfjbTb taskXfjbTb, StringBuffer errMsg) {
        boolean result = false;
        // Cleared first so the caller only sees a message from this call.
        errMsg.setLength(0);
        // A null record is treated as nothing to save: it returns true with errMsg empty.
        if (taskXfjbTb == null) {
            return true;
        } else if (taskXfjbTb.getId() == null) {
            errMsg.append("insertXfjbTbToDb id cannot be null");
            return result;
        }
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_id = ?", "tb_task_complaint");
            cursor = db.rawQuery(sql, new String[]{String.valueOf(taskXfjbTb.getId())});
            Object[] bindArgs;
            // An existing row with this f_id selects the update branch, otherwise a new row is
            // inserted. In the update, f_id is the last bind argument; in the insert it is the
            // first. Each bindArgs array must list values in the same order as its placeholders.
            if (cursor.moveToNext()) {
                sql = String.format(Locale.getDefault(), "update %s set " +
                                "f_prjid = ?, f_shape = ?, f_cloudid = ?, f_vipcloudid = ?, f_webcloudid = ?, "
                                + "f_mj = ?, f_judgeresult_image = ?, f_judgeresult_inside = ?, f_judgeresult_outside = ?, "
                                + "f_judgedesc_inside = ?, f_judgedesc_outside = ?, f_buildtime = ?, f_assigner_id = ?, "
                                + "f_assigntime = ?, f_createtime = ?, "
                                + "f_userid = ?, f_task_state = ? , f_ismycreate = ?, f_shape1 = ?, f_sign = ?, f_requestid = ? ,"
                                + "f_task_to_task_from_type = ? ,"
                                + "f_task_to_task_orgid = ? "
                                + " where f_id = ?",
                        "tb_task_complaint");
                // Null strings are bound as "". f_ismycreate is stored as 1 or 0.
                bindArgs = new Object[]{StringUtil.getString(taskXfjbTb.getPrjid(), ""), StringUtil.getString(taskXfjbTb.getShape(), ""), StringUtil.getString(taskXfjbTb.getCloudId(), ""), StringUtil.getString(taskXfjbTb.getVipCloudId(), ""), StringUtil.getString(taskXfjbTb.getWebCloudId(), ""),
                        StringUtil.getString(taskXfjbTb.getMj(), ""), StringUtil.getString(taskXfjbTb.getJudgeResultImage(), ""), StringUtil.getString(taskXfjbTb.getJudgeResultInside(), ""), StringUtil.getString(taskXfjbTb.getJudgeResultOutside(), ""),
                        StringUtil.getString(taskXfjbTb.getJudgeDescInside(), ""), StringUtil.getString(taskXfjbTb.getJudgeDescOutside(), ""), StringUtil.getString(taskXfjbTb.getBuildtime(), ""), StringUtil.getString(taskXfjbTb.getAssignerId(), ""),
                        StringUtil.getString(taskXfjbTb.getAssigntime(), ""), StringUtil.getString(taskXfjbTb.getCreatTime(), ""),
                        StringUtil.getString(taskXfjbTb.getUserid(), ""), taskXfjbTb.getTaskState(), taskXfjbTb.isMyCreate() ? 1 : 0, StringUtil.getString(taskXfjbTb.getShape1(), ""), StringUtil.getString(taskXfjbTb.getSign(), ""), StringUtil.getString(taskXfjbTb.getRequestId(), ""),
                        taskXfjbTb.getTask2TaskfromType(), String.valueOf(taskXfjbTb.getTask2Taskorgid()), StringUtil.getString(taskXfjbTb.getId(), "")};
            } else {
                sql = String.format(Locale.getDefault(), "insert into %s (f_id, f_prjid, f_shape, f_cloudid, f_vipcloudid, f_webcloudid, "
                                + "f_mj, f_judgeresult_image, f_judgeresult_inside, f_judgeresult_outside, f_judgedesc_inside, f_judgedesc_outside, "
                                + "f_buildtime, f_assigner_id, f_assigntime, f_createtime, "
                                + "f_userid, f_task_state, f_ismycreate, f_shape1, f_sign, f_requestid,f_task_to_task_from_type,"
                                + "f_task_to_task_orgid)"
                                + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"
                                + " ?, ?, ?, ?, ?, ?, ?, ?, ? ,?)",
                        "tb_task_complaint");
                bindArgs = new Object[]{StringUtil.getString(taskXfjbTb.getId(), ""), StringUtil.getString(taskXfjbTb.getPrjid(), ""), StringUtil.getString(taskXfjbTb.getShape(), ""), StringUtil.getString(taskXfjbTb.getCloudId(), ""), StringUtil.getString(taskXfjbTb.getVipCloudId(), ""), StringUtil.getString(taskXfjbTb.getWebCloudId(), ""),
                        StringUtil.getString(taskXfjbTb.getMj(), ""), StringUtil.getString(taskXfjbTb.getJudgeResultImage(), ""), StringUtil.getString(taskXfjbTb.getJudgeResultInside(), ""), StringUtil.getString(taskXfjbTb.getJudgeResultOutside(), ""),
                        StringUtil.getString(taskXfjbTb.getJudgeDescInside(), ""), StringUtil.getString(taskXfjbTb.getJudgeDescOutside(), ""), StringUtil.getString(taskXfjbTb.getBuildtime(), ""), StringUtil.getString(taskXfjbTb.getAssignerId(), ""),
                        StringUtil.getString(taskXfjbTb.getAssigntime(), ""), StringUtil.getString(taskXfjbTb.getCreatTime(), ""),
                        StringUtil.getString(taskXfjbTb.getUserid(), ""), taskXfjbTb.getTaskState(), taskXfjbTb.isMyCreate() ? 1 : 0, StringUtil.getString(taskXfjbTb.getShape1(), ""), StringUtil.getString(taskXfjbTb.getSign(), ""), StringUtil.getString(taskXfjbTb.getRequestId(), ""),
                        taskXfjbTb.getTask2TaskfromType(), StringUtil.getString(taskXfjbTb.getTask2Taskorgid(), "")};
            }

            db.execSQL(sql, bindArgs);

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("insertXfjbTbToDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "insertXfjbTbToDb error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    // 标记图斑已提交，并据此汇总所属项目的提交状态
    public boolean updateJflzYtb(String tbId, StringBuffer errMsg) {
        boolean result = false;
        errMsg.setLength(0);
        Cursor cursor = null;
        Cursor cursor2 = null;
        Cursor cursor3 = null;
        try {
            //1，将该图斑的提交状态置为 5
            String sql = String.format(Locale.getDefault(), "update %s set f_tjState = %d where f_id = ?", "tb_app_task_lzgd_zd", 5);
            // The tile is set to 5 before the project's tiles are counted, so it counts as
            // submitted if it falls in the counted set. The steps do not run in one transaction,
            // so a later failure leaves this update in place and the project state unchanged.
            db.execSQL(sql, new Object[]{String.valueOf(tbId)});

            sql = String.format(Locale.getDefault(), "select f_tbid from %s where f_id = ?", "tb_app_task_lzgd_zd");
            cursor = db.rawQuery(sql, new String[]{String.valueOf(tbId)});
            String prjId = null;
            // Only the first matching row is read.
            while (cursor.moveToNext()) {
                prjId = StringUtil.getString(cursor.getString(0), "null", "");
                break;
            }

            // With no project link the tile update still stands and the call reports success. The
            // finally block still closes the cursors.
            if (TextUtils.isEmpty(prjId)) {
                return true;
            }

            sql = String.format(Locale.getDefault(), "select f_sffz from %s where f_id = ?", "tb_app_task_lzgd_prj");
            cursor2 = db.rawQuery(sql, new String[]{prjId});

            int isSffz = 0;
            while (cursor2.moveToNext()) {
                isSffz = cursor2.getInt(0);
                break;
            }

            // When f_sffz is 1 only non-main tiles (f_ismain = 0) are counted; otherwise only main
            // tiles. A project with no row keeps isSffz at 0 and counts main tiles.
            if (isSffz == 1) {
                sql = String.format(Locale.getDefault(), "select f_tjState from %s where f_tbid = ? and f_ismain = 0", "tb_app_task_lzgd_zd");
            } else {
                sql = String.format(Locale.getDefault(), "select f_tjState from %s where f_tbid = ? and f_ismain = 1 ", "tb_app_task_lzgd_zd");
            }
            cursor3 = db.rawQuery(sql, new String[]{prjId});
            int weitijiao = 0;
            int weishenhe = 0;
            // States other than 0 and 2 do not affect the result.
            while (cursor3.moveToNext()) {
                if (cursor3.getInt(0) == 0) {
                    weitijiao++;
                } else if (cursor3.getInt(0) == 2) {
                    weishenhe++;
                }
            }

            // 没有未提交或未审核的图斑时，项目状态沿用 5
            int zMystate = 5;
            // 0 takes precedence over 2. For example, counted states {5, 2, 0} give 0, {5, 2} give
            // 2, and {5, 5} or no rows give 5.
            if (weitijiao > 0) {
                zMystate = 0;
            } else if (weishenhe > 0) {
                zMystate = 2;
            }

            sql = String.format(Locale.getDefault(), "update %s set f_task_state_tj = %d where f_id = ?", "tb_app_task_lzgd_prj", zMystate);

            db.execSQL(sql, new Object[]{prjId});

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("updateJflzYtb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "updateJflzYtb error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (cursor2 != null) {
                cursor2.close();
            }
            if (cursor3 != null) {
                cursor3.close();
            }
        }

        return result;
    }

    /**
     * 根据视图类型查询列表，返回总条数，失败返回 -1
     */
    public int queryGalleries(int viewType, List<Gallery> lstGallery, FilterBean filterBean, String strKey,
                              boolean bFavorites, int index, StringBuffer error) {
        // Both out-parameters are reset first, so a failed call leaves an empty list and only this
        // call's message.
        error.setLength(0);
        lstGallery.clear();
        // Row fields below are read by position, so the column order here must match the indices 0
        // to 37 used in the read loop. Neither this list nor the table name may contain "where" or
        // "basic" a second time, because the view-type clause is added by replacing every
        // occurrence of those words.
        String sql = String.format("select f_id, f_name, f_createtime, f_lastmodifytime, f_syntime, f_deletetime, f_type, f_desc, f_shape, f_issyned, f_isdeled, f_iscollect ,f_isapply,f_cloudId,f_vipCloudId, f_webCloudId, f_isDrawShape, f_enableDrawShape,f_GalleryName,f_isMyCreate ,f_lon ,f_lat,f_fromId,f_gallery_type,f_tbbh, f_tbmj,f_xzqdm ,f_xzqmc,f_tasktype,f_assigntime,f_state,f_taskname,f_tblx, oriType, oriId, f_requestid, f_mj, f_step_index from %s ", "basic");
        String countSql = String.format("select count(*) as num from %s ", "basic");
        StringBuffer queryBuffer = new StringBuffer();
        List<String> queryArgs = new ArrayList<>();
        //根据名字筛选条件
        if (null != filterBean && null != filterBean.getFilters() && filterBean.getFilters().size() > 0) {
            List<String> nameFiterList = new ArrayList<>();
            List<String> syncFilterList = new ArrayList<>();
            List<String> myFilterList = new ArrayList<>();
            for (String item : filterBean.getFilters()) {
                if (item.equals("我的") || item.equals("分享")) {
                    myFilterList.add(item);
                } else if (item.equals("已同步/已提交") || item.equals("未同步/未提交")) {
                    syncFilterList.add(item);
                } else {
                    nameFiterList.add(item);
                }
            }

            // Type filters apply only to view types 1009 and 1007. For other view types the third
            // group is ignored.
            if (viewType == 1009) {
                //实地调研条件
                if (nameFiterList.size() != 0) {
                    queryBuffer.append("where (");
                    for (int i = 0; i < nameFiterList.size(); i++) {
                        // "其他" stands for every row whose f_type is none of the listed types. It
                        // is wrapped in brackets only when other labels are also chosen, so that
                        // its ANDs stay grouped within the OR list.
                        if (nameFiterList.get(i).equals("其他")) {
                            if (nameFiterList.size() > 1) {
                                queryBuffer.append(" (");
                            }
                            queryBuffer.append(" f_type != '实地调研' and "+
                                    " f_type != '检查督导' and "+
                                    "f_type !='农房审批' and "+
                                    "f_type !='批后监管' and "+
                                    "f_type != '耕地保护' and "+
                                    "f_type != '整治项目跟踪'"+
                                    "and f_type != '土地违法巡查'"+
                                    "and f_type != '矿山违法巡查'"+
                                    "and f_type != '地质灾害隐患点巡查'"+
                                    "and f_type != '测量标志点巡查'");
                            if (nameFiterList.size() > 1) {
                                queryBuffer.append(" )");
                            }
                        } else {
                            // Values are bound with "?" and collected in queryArgs in the same
                            // order as their placeholders.
                            queryBuffer.append(" f_type= ?");
                            queryArgs.add(nameFiterList.get(i));
                        }
                        if (i != nameFiterList.size() - 1) {
                            queryBuffer.append(" or ");
                        }

                    }
                    queryBuffer.append("  ) ");
                }
            } else if (viewType == 1007) {
                //日常巡查条件
                //任务类型筛选
                if (nameFiterList.size() != 0){
                    queryBuffer.append("where (");
                    for (int i = 0; i < nameFiterList.size(); i++) {
                        queryBuffer.append(" f_tasktype= ?");
                        queryArgs.add(nameFiterList.get(i));
                        if (i != nameFiterList.size() - 1) {
                            queryBuffer.append(" or ");
                        }
                    }
                    queryBuffer.append("  ) ");
                }
            }
            StringBuffer syncBuffer = new StringBuffer();
            if (syncFilterList.size() != 0) {
                // The chosen sync states are joined with OR. The unsynced state also matches rows
                // where f_isapply is NULL.
                for (String item : syncFilterList) {
                    if (item.equals("已同步/已提交")) {
                        if (syncBuffer.length() == 0) {
                            syncBuffer.append(" f_isapply =1 ");
                        } else {
                            syncBuffer.append(" or f_isapply =1 ");
                        }
                    } else {
                        if (syncBuffer.length() == 0) {
                            syncBuffer.append(" f_isapply =0 or f_isapply isNull ");
                        } else {
                            syncBuffer.append(" or f_isapply =0 or f_isapply isNull ");
                        }
                    }
                }
            }

            //只选了"我的"或"分享"其中之一时，切换视图类型
            if (myFilterList.size() != 0) {
                // Only one ownership label switches the view type. When both are chosen, or
                // neither, the view type passed in is kept.
                if(myFilterList.size() == 1){
                    for (int i = 0; i < myFilterList.size(); i++) {
                        if (myFilterList.get(i).equals("我的")) {
                            viewType = 1008;
                        } else {
                            viewType = 1006;
                        }
                    }
                }
            }

            if (syncBuffer.length() != 0) {
                if (queryBuffer.length() == 0) {
                    queryBuffer.append(" where ");
                    queryBuffer.append("(");
                } else {
                    queryBuffer.append(" and (");
                }
                queryBuffer.append(syncBuffer);
                queryBuffer.append(")");
            }
            if (bFavorites) {
                queryBuffer.append(" and f_iscollect=1 ");
            }

            if (!TextUtils.isEmpty(strKey)) {
                queryBuffer.append(" and f_GalleryName like '%");
                // Single quotes are doubled so the key stays inside the SQL literal. Any % or _ in
                // the key still works as a LIKE wildcard.
                queryBuffer.append(strKey.replace("'", "''"));
                queryBuffer.append("%' ");
            }
        } else {
            if (!TextUtils.isEmpty(strKey)) {
                queryBuffer.append(" where f_GalleryName like '%");
                queryBuffer.append(strKey.replace("'", "''"));
                queryBuffer.append("%' ");
                if (bFavorites) {
                    queryBuffer.append(" and f_iscollect=1 ");
                }
            } else {
                if (bFavorites) {
                    queryBuffer.append(" where f_iscollect=1 ");
                }
            }
        }

        // The count query takes the condition before ORDER BY and LIMIT are added. That way it
        // returns the total number of matches, not the size of one page.
        String strCondition = queryBuffer.toString();
        countSql += strCondition;
        //排序
        if(null != filterBean && null != filterBean.getSortField()){
            if(filterBean.getSort() == FilterBean.SortInfo.ASC){
                // The sort field is added to the SQL as given, not bound as a parameter.
                queryBuffer.append(" order by " + filterBean.getSortField());
            }
            else if(filterBean.getSort() == FilterBean.SortInfo.DESC){
                queryBuffer.append(" order by " + filterBean.getSortField() + " desc ");
            }
        }

        // A negative index returns all rows. Otherwise pages hold 20 rows; for example, index 2
        // gives "Limit 20 Offset 40".
        if(index >= 0){
            int offset = 20;
            queryBuffer.append("  Limit " + String.valueOf(offset) +
                    " Offset " + String.valueOf(offset * index));
        }

        strCondition = queryBuffer.toString();
        sql += strCondition;
        // The view-type condition goes into both queries the same way. It is inserted ahead of the
        // existing conditions and joined with "and", or after the table name when there is no
        // WHERE yet.
        if (viewType == 1009) {
            //实地调研：排除日常巡查类型(908)
            if (!sql.contains("where")) {
                if (sql.contains("basic")) {
                    sql = sql.replace("basic", "basic where f_gallery_type != '908'");
                    countSql = countSql.replace("basic", "basic where f_gallery_type != '908'");
                }
            } else {
                sql = sql.replace("where", " where f_gallery_type != '908' and ");
                countSql = countSql.replace("where", " where f_gallery_type != '908' and ");
            }

        } else if (viewType == 1008) {
            //我的
            if (!sql.contains("where")) {
                if (sql.contains("basic")) {
                    sql = sql.replace("basic", "basic where f_gallery_type = '909'");
                    countSql = countSql.replace("basic", "basic where f_gallery_type = '909'");
                }
            } else {
                sql = sql.replace("where", " where f_gallery_type = '909' and ");
                countSql = countSql.replace("where", " where f_gallery_type = '909' and ");
            }
        } else if(viewType == 1007) {
            //日常巡查类型查询
            if(sql.contains("where")){
                sql = sql.replace("where", " where f_gallery_type = '908' and ");
                countSql = countSql.replace("where", " where f_gallery_type = '908' and ");
            }else {
                if(sql.contains("basic")){
                    sql = sql.replace("basic", "basic where f_gallery_type = '908'");
                    countSql = countSql.replace("basic", "basic where f_gallery_type = '908'");
                }
            }
        } else if (viewType == 1006) {
            //分享
            if (!sql.contains("where")) {
                if (sql.contains("basic")) {
                    sql = sql.replace("basic", "basic where f_gallery_type = '907' and f_fromId is not null and f_fromId !='' ");
                    countSql = countSql.replace("basic", "basic where f_gallery_type = '907' and f_fromId is not null and f_fromId !='' ");
                }
            } else {
                sql = sql.replace("where", " where f_gallery_type = '907' and f_fromId is not null and f_fromId !='' and  ");
                countSql = countSql.replace("where", " where f_gallery_type = '907' and f_fromId is not null and f_fromId !='' and  ");
            }

        }
        Log.i("sql", sql);
        Log.i("sql", countSql);
        Cursor cur = null;
        Cursor countCur = null;
        try {
            // Both queries use the same args array. This works because "?" appears only in the
            // shared condition text, never in ORDER BY or LIMIT.
            String[] args = queryArgs.toArray(new String[0]);
            cur = db.rawQuery(sql, args);
            countCur = db.rawQuery(countSql, args);
            while (cur.moveToNext()) {
                Gallery gallery = new Gallery();
                gallery.setId(cur.getString(0));
                gallery.setName(StringUtil.getString(cur.getString(1), "null", ""));
                String strTime = cur.getString(2);
                // f_createtime may hold epoch milliseconds or a "yyyy-MM-dd HH:mm:ss" string. A
                // value that does not read as a number gives 0 and is parsed as a date in the
                // device's time zone.
                long time = StringUtil.getLong(strTime, 0L);
                if(time == 0){
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try{
                        Date dt = sdf.parse(strTime);
                        strTime = String.valueOf(dt.getTime());
                    }catch (Exception ex){
                        ex.printStackTrace();
                        // A date that cannot be parsed gets a fixed fallback timestamp instead of
                        // failing the query.
                        strTime = "1546142400000";
                    }
                }
                gallery.setCreatTime(strTime);
                gallery.setLastModifyTime(cur.getString(3));
                gallery.setSynTime(cur.getString(4));
                gallery.setDeleteTime(cur.getString(5));
                gallery.setType(cur.getString(6));
                gallery.setDesc(cur.getString(7));
                gallery.setShape(cur.getString(8));
                gallery.setSyn(cur.getInt(9) == 1);
                gallery.setDel(cur.getInt(10) == 1);
                gallery.setCollect(cur.getInt(11) == 1);
                gallery.setApply(cur.getInt(12) == 1);
                //云平台id
                gallery.setCloudId(StringUtil.getString(cur.getString(13), "null", ""));
                //vip平台id
                gallery.setVipCloudId(StringUtil.getString(cur.getString(14), "null", ""));
                //web平台id
                gallery.setWebCloudId(StringUtil.getString(cur.getString(15), "null", ""));
                //是否设置标注
                gallery.setDrawShape(cur.getInt(16) == 1);
                //是否可以设置编辑
                gallery.setEnableDrawShape(cur.getInt(17) == 1);

                // If loading the picture path fails, the whole query returns -1, and the list
                // keeps the rows already added.
                if (!loadLastPicPath(gallery, error))
                    return -1;
                gallery.setGalleryName(StringUtil.getString(cur.getString(18), "null", ""));
                gallery.setMyCreate(cur.getInt(19) == 1);
                gallery.setLon(cur.getDouble(20));
                gallery.setLat(cur.getDouble(21));
                gallery.setFromId(StringUtil.getString(cur.getString(22), "null", ""));
                // A NULL f_gallery_type makes this throw, and the catch turns that into -1.
                gallery.setGalleryType(Integer.valueOf(cur.getString(23)));
                gallery.setTbbh(StringUtil.getString(cur.getString(24), "null", ""));
                gallery.setTbmj(StringUtil.getString(cur.getString(25), "null", ""));
                gallery.setXzqdm(StringUtil.getString(cur.getString(26), "null", ""));
                gallery.setXzqmc(StringUtil.getString(cur.getString(27), "null", ""));
                gallery.setTaskType(StringUtil.getString(cur.getString(28), "null", ""));
                gallery.setAssigntime(StringUtil.getString(cur.getString(29), "null", ""));
                gallery.setStatu(cur.getInt(30));
                gallery.setTaskName(StringUtil.getString(cur.getString(31), "null", ""));
                gallery.setTblx(StringUtil.getString(cur.getString(32), "null", ""));
                gallery.setOriType(StringUtil.getString(cur.getString(33), "null", ""));
                gallery.setOriId(StringUtil.getString(cur.getString(34), "null", ""));
                gallery.setRequestId(StringUtil.getString(cur.getString(35), "null", ""));
                gallery.setMj(StringUtil.getString(cur.getString(36), "null", ""));
                gallery.setStepIndex(cur.getInt(37));
                gallery.setServerId(StringUtil.getString(getGalleryServerId(gallery.getId(), error), "null", ""));
                lstGallery.add(gallery);
            }
            int count = 0;
            // An empty count cursor leaves the total at 0.
            if (countCur.moveToNext()) {
                int idx = countCur.getColumnIndex("num");
                count = countCur.getInt(idx);
            }
            return count;
        } catch (Exception e) {
            error.append("getGalleryListFromDb error: ");
            error.append(e.getMessage());
            LogUtils2.writeCrashLog(context, error.toString());
            return -1;
        } finally {
            if (null != cur)
                cur.close();
            if (null != countCur)
                countCur.close();
        }
    }

    /**
     * 按id查询日常巡查项目
     */
    public boolean getRcxcPrjById(String bizId, TaskXcJgPrj project, StringBuffer error) {
        // Each row overwrites the fields of project, so the last row wins. When no row matches,
        // the method still returns true and project is left unchanged.
        error.setLength(0);
        Cursor cur = null;
        try {
            // The f_bizid value is fixed by the format argument "3", and the bizId parameter is
            // bound to f_id.
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where f_bizid = '%s' and f_id = ?",
                    "tb_task_rcxc_prj", "3");
            cur = db.rawQuery(sql, new String[]{String.valueOf(bizId)});
            while (cur.moveToNext()) {
                project.setId(StringUtil.getString(
                        cur.getString(cur.getColumnIndex("f_id")), "null", ""));
                project.setBizId(StringUtil.getString(
                        cur.getString(cur.getColumnIndex("f_bizid")), "null", ""));
                project.setPrjName(StringUtil.getString(
                        cur.getString(cur.getColumnIndex("f_name")), "null", ""));
                project.setPrjNum(StringUtil.getString(
                        cur.getString(cur.getColumnIndex("f_num")), "null", ""));
                project.setZone(StringUtil.getString(
                        cur.getString(cur.getColumnIndex("f_zone")), "null",""));
                project.setXclx(StringUtil.getString(
                        cur.getString(cur.getColumnIndex("f_xclx")), "null", ""));
                project.setArea(StringUtil.getString(
                        cur.getString(cur.getColumnIndex("f_mj")), "null",""));
                project.setBz(StringUtil.getString(
                        cur.getString(cur.getColumnIndex("f_bz")), "null", ""));
                project.setCreateTime(StringUtil.getString(
                        cur.getString(cur.getColumnIndex("f_createtime")), "null",""));
                project.setUserid(StringUtil.getString(
                        cur.getString(cur.getColumnIndex("f_userid")), "null", ""));
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            error.append("getRcxcPrjByPrjid error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getRcxcPrjByPrjid error: " + e.getMessage());
        } finally {
            if (null != cur)
                cur.close();
        }
        return false;
    }

    /**
     * Returns null when no row matches or the query fails. On failure the error is only logged,
     * and the error buffer stays empty.
     */
    public String getYbrwPrjNameById(String taskId, StringBuffer error) {
        error.setLength(0);
        String prjName = null;
        Cursor cur = null;
        try {
            String sql = String.format(Locale.getDefault(), "select f_name from %s where f_id = ?",
                    "tb_app_task_prj");
            cur = db.rawQuery(sql, new String[]{String.valueOf(taskId)});
            if (cur.moveToNext()) {
                prjName = StringUtil.getString(cur.getString(0), "null", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils2.writeCrashLog(context, "getYbrwPrjNameByIdFromDb error: " + e.getMessage());
        } finally {
            if (null != cur)
                cur.close();
        }

        return prjName;
    }

    /**
     * A null list counts as success. Null items and items with an empty id are skipped. The loop
     * stops at the first failed save, and items saved before it stay saved because there is no
     * transaction.
     */
    public boolean saveTaskList(List<TaskXfjbTb> mbs, StringBuffer error){
        error.setLength(0);
        if(mbs == null){
            return true;
        }
        for (TaskXfjbTb item : mbs){
            if(item != null && !TextUtils.isEmpty(item.getId())){
                if(!saveXfjbTb(item, error)){
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * 新时间晚于库中记录时，更新最后修改时间
     *
     * @param id             记录id
     * @param lastmodifiTime 最后修改时间
     */
    public  boolean updateLastModifyTimeById(String strBizId, String id, String lastmodifiTime, StringBuffer error) {
        error.setLength(0);
        Cursor cursor = null;
        try {
            // An empty bizId always uses the "basic" table. If no table name can be resolved, the
            // call does nothing and reports success.
            String tab = getTableName(strBizId);
            if(TextUtils.isEmpty(strBizId)){
                tab = "basic";
            }

            if(TextUtils.isEmpty(tab)){
                return true;
            }

            String modTime = "";
            String sql = String.format(Locale.getDefault(),"select f_lastmodifytime from %s where f_id = ?",
                    tab);
            cursor = db.rawQuery(sql, new String[]{String.valueOf(id)});
            // If several rows share the id, the value from the last row is the one compared.
            while (cursor.moveToNext()){
                modTime = cursor.getString(0);
            }
            // Both times are compared as numbers, and the update happens only when the new time is
            // strictly later. Equal or older times are never written.
            if(StringUtil.getLong(modTime) < StringUtil.getLong(lastmodifiTime)){
                sql = String.format("update %s set f_lastmodifytime=?  where f_id = ?",
                        tab);
                db.execSQL(sql, new Object[]{String.valueOf(lastmodifiTime), String.valueOf(id)});
            }
            return true;
        } catch (Exception e) {
            error.append("updateLastModifyTimeByID error: ");
            error.append(e.toString());
            LogUtils2.writeCrashLog(context, "updateLastModifyTimeByID error: " + e.getMessage());
            return false;
        } finally {
            if (null != cursor)
                cursor.close();
        }
    }

    /**
     * Removes every row in task_biz, with no condition.
     */
    public boolean clearBizs(StringBuffer error) {
        error.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(), "delete from %s",
                    "task_biz");
            db.execSQL(sql);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            error.append("clearBizsFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "clearBizsFromDb error: " + e.getMessage());
            return false;
        }
    }

    public boolean getGalleryName(SurveyApp app, double latitude, double longitude, StringBuffer name, StringBuffer error) {
        error.setLength(0);
        name.setLength(0);
        // The server is asked only when the device has a network connection and the app is logged
        // in online. Otherwise only the local region lookup is used.
        if (ConnectUtil.isNetworkConnected(context) && app.isOnlineLogin()) {
            //从服务端获取所在行政区划名称
            if (!app.getSurveyLogic().getRegionNameFromServer(latitude, longitude, name,
                    error) || TextUtils.isEmpty(name.toString().trim())) {
                //如果从服务端获取失败，则从本地获取所在行政区域
                List<String> regionNameList = new ArrayList<>();
                if (RegionDb.getInstance(context).getRegionNamesByLocation(latitude, longitude, regionNameList,
                        error)) {
                    if (regionNameList.size() > 0) {
                        // Only the first local match is used. No match returns false with a
                        // message.
                        name.append(regionNameList.get(0));
                    } else {
                        error.append("getGalleryName error: ");
                        error.append("获取失败！ ");
                        return false;
                    }
                } else {
                    // When the local lookup fails, the error text comes from the lookup itself.
                    return false;
                }
            }
        } else {
            //从本地获取所在行政区域
            List<String> regionNameList = new ArrayList<>();
            if (RegionDb.getInstance(context).getRegionNamesByLocation(latitude, longitude, regionNameList,
                    error)) {
                if (regionNameList.size() > 0) {
                    name.append(regionNameList.get(0));
                } else {
                    error.append("getGalleryName error: ");
                    error.append("获取失败！ ");
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * This counts every row of tb_task_rcxc_prj with f_bizid '3', with no keyword or filter, so it
     * can differ from the total that loadRcxcPrjs returns. It returns -1 when no row comes back or
     * on error.
     */
    public int countRcxcPrjs(StringBuffer msg) {
        msg.setLength(0);

        int cnt = 0;
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select count(*) as result  from %s where f_bizid = '%s'",
                    "tb_task_rcxc_prj", "3");
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                cnt = cursor.getInt(0);
            } else {
                return -1;
            }

            cursor.close();
        } catch (Exception e) {
            msg.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "getRcxcPrjSize error: " + e.getMessage());
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cnt;
    }

    /**
     * 获取应办任务
     */
    public boolean loadYbrwPrjs(List<TaskPrj> prjList, StringBuffer msg) {
        msg.setLength(0);
        if(prjList == null) {
            msg.append("getYbrwPrjsFromDb prjList cannot be null");
            return false;
        }

        // The list is emptied first, so it only ever holds rows from this call; on failure it may
        // be partly filled.
        prjList.clear();

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where f_bizid = '%s'",
                    "tb_app_task_prj", "1");
            cursor = db.rawQuery(sql, null);
            while(cursor.moveToNext()) {
                TaskPrj prj = new TaskPrj();

                prj.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                prj.setBizId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                prj.setPrjName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_name")), "null", ""));
                prj.setPrjNum(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_num")), "null", ""));
                prj.setArea(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                prj.setCreateTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                prj.setAssignTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                prj.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));

                //获取任务状态
                loadTbState(prj, msg);
                //设置该任务上图数量
                if(!setTbNumToPrj(prj, msg)) {
                    // Returning here leaves prjList holding the projects added before the failing
                    // one. The finally block still closes the cursor.
                    return false;
                }
                prjList.add(prj);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
            msg.append("getYbrwPrjsFromDb error: " + ex.getMessage());
            LogUtils2.writeCrashLog(context, "getYbrwPrjsFromDb error: " + ex.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return true;
    }

    /**
     * 保存巡查结果工程
     */
    public boolean saveXmjgPrj(TaskXcJgPrj prj, StringBuffer msg) {
        msg.setLength(0);
        if(prj == null) {
            return true;
        }

        boolean ret = true;
        if(prj.getId() == null) {
            msg.append("insertXmjgPrjToDb id cannot be null");
            return false;
        }

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where f_id = ?", "tb_task_xmjg_prj");
            cursor = db.rawQuery(sql, new String[]{prj.getId()});
            String insertSql = null;
            Object[] bindArgs = null;
            if(!cursor.moveToNext()) {
                insertSql = String.format(Locale.getDefault(),
                        "insert into %s (f_id, f_bizid, f_name, f_num, f_zone, f_xclx, f_mj, f_bz, f_createtime, f_userid) "
                                + "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        "tb_task_xmjg_prj");
                bindArgs = new Object[]{StringUtil.getString(prj.getId(), ""),
                        StringUtil.getString(prj.getBizId(), ""), StringUtil.getString(prj.getPrjName(), ""),
                        StringUtil.getString(prj.getPrjNum(), ""), StringUtil.getString(prj.getZone(), ""),
                        StringUtil.getString(prj.getXclx(), ""), StringUtil.getString(prj.getArea(), ""),
                        StringUtil.getString(prj.getBz(), ""), StringUtil.getString(prj.getCreateTime(), ""),
                        StringUtil.getString(prj.getUserid(), "")};
            } else {
                insertSql = String.format(Locale.getDefault(),
                        "update %s set f_bizid = ?, f_name = ?, f_num = ?, f_zone = ?, f_xclx = ?, f_mj = ?, "
                                + "f_bz = ?, f_createtime = ?, f_userid = ? "
                                + "where f_id = ?",
                        "tb_task_xmjg_prj");
                // The id goes last here to match the where clause, unlike the insert where it
                // comes first.
                bindArgs = new Object[]{
                        StringUtil.getString(prj.getBizId(), ""), StringUtil.getString(prj.getPrjName(), ""),
                        StringUtil.getString(prj.getPrjNum(), ""), StringUtil.getString(prj.getZone(), ""),
                        StringUtil.getString(prj.getXclx(), ""), StringUtil.getString(prj.getArea(), ""),
                        StringUtil.getString(prj.getBz(), ""), StringUtil.getString(prj.getCreateTime(), ""),
                        StringUtil.getString(prj.getUserid(), ""), StringUtil.getString(prj.getId(), "")};
            }

            db.execSQL(insertSql, bindArgs);
        } catch(Exception ex) {
            ex.printStackTrace();
            msg.append("insertXmjgPrjToDb error: " + ex.getMessage());
            LogUtils2.writeCrashLog(context, "insertXmjgPrjToDb error: " + ex.getMessage());
            ret = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * 根据巡查结果工程编号, 来更新正射工程图斑编号
     */
    public boolean updateLzgdPrjCode(String prjNum, String tbbh, StringBuffer msg) {
        msg.setLength(0);
        if(prjNum == null) {
            return true;
        }

        boolean ret = true;

        Cursor cursor1 = null;
        Cursor cursor2 = null;
        try {
            String id = null;
            String sql1 = String.format(Locale.getDefault(),
                    "select * from %s where f_id = ?", "tb_app_task_lzgd_prj");
            cursor1 = db.rawQuery(sql1, new String[]{prjNum});
            if(cursor1.moveToNext()) {
                id = prjNum;
            }

            // The zd lookup runs only when prjNum matched no project directly.
            if(TextUtils.isEmpty(id)) {
                String sql2 = String.format(Locale.getDefault(),
                        "select f_prjid from %s where f_id = ? and f_ismain = 1",
                        "tb_app_task_lzgd_zd");
                cursor2 = db.rawQuery(sql2, new String[]{prjNum});
                if(cursor2.moveToNext()) {
                    id = StringUtil.getString(cursor2.getString(0), "null", "");
                }
            }

            if(!TextUtils.isEmpty(id)) {
                String sql3 = String.format(Locale.getDefault(),
                        "update %s set f_tbbh = ? where f_id = ?",
                        "tb_app_task_lzgd_prj");
                db.execSQL(sql3, new Object[]{StringUtil.getString(tbbh, ""), id});
            }

            String sql4 = String.format(Locale.getDefault(),
                    "update %s set f_tbbh = ? where f_id = ?",
                    "tb_app_task_lzgd_zd");
            db.execSQL(sql4, new Object[]{StringUtil.getString(tbbh, ""), prjNum});
        } catch(Exception ex) {
            ex.printStackTrace();
            msg.append("updateLzgdPrjCode error: ");
            msg.append(ex.getMessage());

            LogUtils2.writeCrashLog(context, "updateLzgdPrjCode error: " + ex.getMessage());
            ret = false;
        } finally {
            if (cursor1 != null) {
                cursor1.close();
            }
            if (cursor2 != null) {
                cursor2.close();
            }
        }
        return ret;
    }
	
	/**
	 * db is static and shared by every TaskDao, so this closes it for all of them. Later queries
	 * through db throw, and each method catches that and reports failure.
	 */
	public void release2() {

        if (db != null) {
            db.close();
            db = null;
        }
        if (database != null) {
            database.close();
            database = null;
        }
        if (instance != null) {
            instance = null;
        }
    }
	
	/**
	 * Only records with f_objtype 1 are searched, and only the first match is read. Null means
	 * either no record or an error; msg is empty only in the first case.
	 */
	public OperRecord getGalleryOperRecord(String id, StringBuffer msg) {
        msg.setLength(0);

        OperRecord rcd = null;
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where f_objtype = %d and f_objid = ?",
                    "operrecord", Integer.valueOf(1));
            cursor = db.rawQuery(sql, new String[]{id});
            if(cursor.moveToNext()) {
                rcd = new OperRecord();

                rcd.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), ""));
                rcd.setObjType(cursor.getInt(cursor.getColumnIndex("f_objtype")));
                rcd.setObjId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_objid")), ""));
                rcd.setParentObjId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_parentobjid")), ""));
                rcd.setOperTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_opttime")), ""));
                rcd.setOperUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_optuserid")), ""));
                rcd.setOperOri(cursor.getInt(cursor.getColumnIndex("f_optori")));
                rcd.setOperType(cursor.getInt(cursor.getColumnIndex("f_opttype")));
                rcd.setData(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_data")), ""));
            }
        } catch(Exception ex) {
            ex.printStackTrace();
            msg.append("getGalleryOperRecordFromDb error: ");
            msg.append(ex.getMessage());
            LogUtils2.writeCrashLog(context, "getGalleryOperRecordFromDb error: " + ex.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rcd;
    }

    public int loadRcxcPrjs(List<TaskXcJgPrj> xcjgPrjList, FilterBean filterBean,
                            String condRecheck, int reqPage, StringBuffer msg) {
        msg.setLength(0);
        if(xcjgPrjList == null) {
            msg.append("getRcxcPrjsFromDb xcjgPrjList cannot be null");
            return -1;
        }
        xcjgPrjList.clear();


        Cursor cursor = null;
        Cursor cursor2 = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where f_bizid = '%s'",
                    "tb_task_rcxc_prj", "3");
            String sqlFind = String.format(Locale.getDefault(),
                    "select count(*) as num from %s where f_bizid = '%s'",
                    "tb_task_rcxc_prj", "3");

            // The keyword is added to both the page query and the count query so the two stay in
            // step.
            if (!TextUtils.isEmpty(condRecheck)) {
                // Escape quotes so the search text cannot end the SQL literal
                String keyword = condRecheck.replace("'", "''");
                sql += " and f_name like '%" + keyword + "%' ";
                sqlFind += " and f_name like '%" + keyword + "%' ";
            }

            StringBuffer filterSql = new StringBuffer();
            if (filterBean != null) {
                //根据状态过滤
                if (filterBean.getFilters() != null && filterBean.getFilters().size() > 0) {
                    //巡查类型
                    filterSql.append("and (");
                    boolean xclxFlag = false;
                    //任务状态
                    boolean prjFlag = false;

                    for (String filter : filterBean.getFilters()) {
                        if (filter.equals("\u77ff\u5c71\u8fdd\u6cd5\u5de1\u67e5")) {
                            filterSql.append(" f_xclx like '%1%' ");
                            filterSql.append(" or");
                            xclxFlag = true;
                        } else if (filter.equals("\u571f\u5730\u8fdd\u6cd5\u5de1\u67e5")) {
                            filterSql.append(" f_xclx like '%2%' ");
                            filterSql.append(" or");
                            xclxFlag = true;
                        } else if (filter.equals("\u6d4b\u91cf\u6807\u51c6\u70b9\u5de1\u67e5")) {
                            filterSql.append(" f_xclx like '%3%' ");
                            filterSql.append(" or");
                            xclxFlag = true;
                        }

                        // A label is tested both as an inspection type and as a state, and
                        // getStateCode gives -1 for anything that is not a state. One label can
                        // therefore add to both clauses.
                        if (Gallery.getStateCode(filter) != -1) {
                            prjFlag = true;
                        }
                    }
                    // These three deletions strip the trailing " or". If no inspection-type label
                    // matched, they remove "( d" from "and (" instead, and the two deletions below
                    // remove the remaining "an", leaving nothing.
                    filterSql.deleteCharAt(filterSql.length() - 1);
                    filterSql.deleteCharAt(filterSql.length() - 1);
                    //去掉or
                    filterSql.deleteCharAt(filterSql.length() - 1);
                    if (xclxFlag) {
                        filterSql.append(" ) ");
                    } else {
                        //去掉and(
                        filterSql.deleteCharAt(filterSql.length() - 1);
                        filterSql.deleteCharAt(filterSql.length() - 1);
                    }

                    //任务状态
                    if (prjFlag) {
                        // This selects projects that have any row in tb_task_rcxc with one of the
                        // chosen states; the states are joined with or, for example f_task_state =
                        // 2 or f_task_state = 5.
                        String recheckStateSql = String.format(
                                " and f_id in ( select f_prjid from %s where ", "tb_task_rcxc");
                        filterSql.append(recheckStateSql);

                        for (String filter : filterBean.getFilters()) {
                            int state = Gallery.getStateCode(filter);
                            if (state != -1) {
                                filterSql.append(" f_task_state = ");
                                filterSql.append(state);
                                filterSql.append(" or");
                            }
                        }
                        // This removes the last " or"; at least one state was appended because
                        // prjFlag is set.
                        filterSql.deleteCharAt(filterSql.length() - 1);
                        filterSql.deleteCharAt(filterSql.length() - 1);
                        filterSql.deleteCharAt(filterSql.length() - 1);
                        filterSql.append(" ) ");
                    }
                }
                // The count query takes the filter clauses before the order and page clauses are
                // added, so the total covers every matching row and not just the page returned.
                sqlFind += filterSql.toString();

                //排序
                if (filterBean.getSortField() != null) {

                    // Sorting is always by f_createtime, whatever getSortField returns; a non-null
                    // field only turns it on.
                    if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                        filterSql.append(" order by f_createtime ");
                    } else if (filterBean.getSort() == FilterBean.SortInfo.DESC) {
                        filterSql.append(" order by f_createtime desc ");
                    }
                }
            }

            //分页
            if(reqPage >= 0) {
                // Pages hold 20 rows; reqPage 2 gives Offset 40, rows 41 to 60. A negative reqPage
                // skips paging and returns every matching row.
                filterSql.append( "  Limit " + String.valueOf(20) + " Offset " + String.valueOf(reqPage * 20));
            }
            cursor = db.rawQuery(sql + filterSql.toString(), null);
            cursor2 = db.rawQuery(sqlFind, null);
            while(cursor.moveToNext()) {
                TaskXcJgPrj prj = new TaskXcJgPrj();

                prj.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                prj.setBizId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                prj.setPrjName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_name")), "null", ""));
                prj.setPrjNum(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_num")), "null", ""));
                prj.setZone(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zone")), "null", ""));
                prj.setXclx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xclx")), "null", ""));
                prj.setArea(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                prj.setBz(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bz")), "null", ""));
                prj.setCreateTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                prj.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));

                //获取任务状态
                loadTbState(prj, msg);

                xcjgPrjList.add(prj);
            }
            int total = 0;
            if(cursor2.moveToNext()){
                total = cursor2.getInt(cursor2.getColumnIndex("num"));
            }

            // This returns the total matching count from the second query, not the size of
            // xcjgPrjList. It is -1 on any error.
            return total;
        } catch(Exception ex) {
            ex.printStackTrace();
            msg.append("getRcxcPrjsFromDb error: " + ex.getMessage());
            LogUtils2.writeCrashLog(context, "getRcxcPrjsFromDb error: " + ex.getMessage());

            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (cursor2 != null) {
                cursor2.close();
            }
        }
    }

    /**
     * Fills the caller's gallery from the tb_app_task row with this id. It returns false with
     * errMsg set on null input or failure. When no row matches it returns true and leaves gallery
     * unchanged, and when several match the last row's values win.
     */
    public boolean loadGallery(String tbId, Gallery gallery, StringBuffer errMsg) {
        Cursor cursor = null;
        // errMsg is cleared first so that after the call it holds only this call's message.
        errMsg.setLength(0);
        if (tbId == null) {
            errMsg.append("getYbrwTbByIdFromDb tbId cannot be null");
            return false;
        } else if (gallery == null) {
            errMsg.append("getYbrwTbByIdFromDb gallery cannot be null");
            return false;
        } else {
            try {
                cursor = db.rawQuery(String.format("select * from %s where f_id = ? ", new Object[]{"tb_app_task"}), new String[]{tbId});
                while (cursor.moveToNext()) {
                    gallery.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                    gallery.setTbbh(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_tbbh")), "null", ""));
                    gallery.setXzqdm(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xzqdm")), "null", ""));
                    gallery.setXzqmc(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xzqmc")), "null", ""));
                    gallery.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                    gallery.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                    gallery.setLastModifyTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_lastmodifytime")), "null", ""));
                    gallery.setType(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_type")), "null", ""));
                    gallery.setDesc(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_desc")), "null", ""));
                    gallery.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                    gallery.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                    gallery.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                    gallery.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                    gallery.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                    gallery.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                    gallery.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                    gallery.setBizid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                    gallery.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                    gallery.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                    boolean uploaded = false;
                    // Flags are stored as integers. Only exactly 1 reads as true, and any other
                    // value reads as false.
                    gallery.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
                    if (cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1) {
                        uploaded = true;
                    }
                    gallery.setUploaded(uploaded);
                    gallery.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                    // The last picture path is loaded per row after the fields are set. A failure
                    // there ends the load with false, but the fields already copied into gallery
                    // stay set.
                    if (!loadLastPicPath(gallery, errMsg)) {
                        return false;
                    }
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                errMsg.append("getYbrwTbByIdFromDb error: " + e.getMessage());
                LogUtils2.writeCrashLog(this.context, "getYbrwTbByIdFromDb error: " + e.getMessage());
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Inserts a tb_task_xmjg row when none has this id, otherwise updates that row. A null item
     * counts as success with nothing written, while a null id is an error.
     */
    public boolean saveXmjgTb(TaskXcJgTb xmjgTb, StringBuffer errMsg) {
        Cursor cursor = null;
        errMsg.setLength(0);
        if (xmjgTb == null) {
            return true;
        }
        if (xmjgTb.getId() == null) {
            errMsg.append("insertXmjgTbToDb id cannot be null");
            return false;
        }
        try {
            cursor = db.rawQuery(String.format(Locale.getDefault(), "select * from %s where f_id = ?", new Object[]{"tb_task_xmjg"}), new String[]{xmjgTb.getId()});
            // The cursor only serves this existence check. It stays open through the write and is
            // closed in finally.
            boolean exists = cursor.moveToNext();
            String sql = !exists ? String.format(Locale.getDefault(), "insert into %s (f_id, f_bizid, f_prjid, f_wyjg, f_wylx, f_wyjl, f_sign, f_createtime, f_assigntime, f_shape, f_shape1, f_mj, f_cloudid, f_vipcloudid, f_webcloudid, f_task_state, f_ismycreate, f_requestid,f_task_to_task_from_type,f_task_to_task_orgid) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{"tb_task_xmjg"}) : String.format(Locale.getDefault(), "update %s set f_bizid = ?, f_prjid = ?, f_wyjg = ?, f_wylx = ?, f_wyjl = ?, f_sign = ?, f_createtime = ?, f_assigntime = ?, f_shape = ?, f_shape1 = ?, f_mj = ?, f_cloudid = ?, f_vipcloudid = ?, f_webcloudid = ?, f_task_state = ? , f_ismycreate = ?, f_requestid = ?, f_task_to_task_from_type = ? ,f_task_to_task_orgid = ?  where f_id = ?", new Object[]{"tb_task_xmjg"});
            // Argument order must follow the placeholders. The id comes first for the insert but
            // last for the update, where it binds the where clause. Both arrays hold 20 values,
            // and booleans are written as 1 or 0.
            Object[] args = !exists ? new Object[]{StringUtil.getString(xmjgTb.getId(), ""), StringUtil.getString(xmjgTb.getBizid(), ""), StringUtil.getString(xmjgTb.getPrjid(), ""), StringUtil.getString(xmjgTb.getWyjg(), ""), StringUtil.getString(xmjgTb.getWylx(), ""), StringUtil.getString(xmjgTb.getWyjl(), ""), StringUtil.getString(xmjgTb.getSign(), ""), StringUtil.getString(xmjgTb.getCreatTime(), ""), StringUtil.getString(xmjgTb.getAssigntime(), ""), StringUtil.getString(xmjgTb.getShape(), ""), StringUtil.getString(xmjgTb.getShape1(), ""), StringUtil.getString(xmjgTb.getMj(), ""), StringUtil.getString(xmjgTb.getCloudId(), ""), StringUtil.getString(xmjgTb.getVipCloudId(), ""), StringUtil.getString(xmjgTb.getWebCloudId(), ""), Integer.valueOf(xmjgTb.getTaskState()), Integer.valueOf(xmjgTb.isMyCreate() ? 1 : 0), StringUtil.getString(xmjgTb.getRequestId(), ""), Integer.valueOf(xmjgTb.getTask2TaskfromType()), StringUtil.getString(xmjgTb.getTask2Taskorgid(), "")} : new Object[]{StringUtil.getString(xmjgTb.getBizid(), ""), StringUtil.getString(xmjgTb.getPrjid(), ""), StringUtil.getString(xmjgTb.getWyjg(), ""), StringUtil.getString(xmjgTb.getWylx(), ""), StringUtil.getString(xmjgTb.getWyjl(), ""), StringUtil.getString(xmjgTb.getSign(), ""), StringUtil.getString(xmjgTb.getCreatTime(), ""), StringUtil.getString(xmjgTb.getAssigntime(), ""), StringUtil.getString(xmjgTb.getShape(), ""), StringUtil.getString(xmjgTb.getShape1(), ""), StringUtil.getString(xmjgTb.getMj(), ""), StringUtil.getString(xmjgTb.getCloudId(), ""), StringUtil.getString(xmjgTb.getVipCloudId(), ""), StringUtil.getString(xmjgTb.getWebCloudId(), ""), Integer.valueOf(xmjgTb.getTaskState()), Integer.valueOf(xmjgTb.isMyCreate() ? 1 : 0), StringUtil.getString(xmjgTb.getRequestId(), ""), Integer.valueOf(xmjgTb.getTask2TaskfromType()), StringUtil.getString(xmjgTb.getTask2Taskorgid(), ""), StringUtil.getString(xmjgTb.getId(), "")};
            db.execSQL(sql, args);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("insertXmjgTbToDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(this.context, "insertXmjgTbToDb error: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Updates each item's code by its id. An empty list succeeds at once. A failing item does not
     * stop the loop, so every item is tried and the result is false if any one failed.
     */
    public boolean saveXfjbList(List<XfjbBackEntitiy> list, StringBuffer errMsg) {
        errMsg.setLength(0);
        boolean result = true;
        if (CollectionUtil.isEmpty(list)) {
            return true;
        }
        for (XfjbBackEntitiy item : list) {
            if (!updateLzgdPrjCode(StringUtil.getString(item.getId(), "null", ""), StringUtil.getString(item.getCode(), "null", ""), errMsg)) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Clears the operation records and updates the sync time as one unit. The && skips
     * updateSyntime when clearing fails.
     */
    public boolean runInTransaction(String guid, StringBuffer errMsg) {
        errMsg.setLength(0);
        boolean result = false;
        db.beginTransaction();
        if (clearOperRecordFromDb(errMsg) && updateSyntime(guid, errMsg)) {
            db.setTransactionSuccessful();
            result = true;
        }
        // Without setTransactionSuccessful, endTransaction rolls the transaction back, so a false
        // from either step undoes both.
        db.endTransaction();
        return result;
    }

    /**
     * Returns the cloud id from the newest upload record for this gallery. Null means a null id,
     * no record, or an error, and only the error case leaves text in errMsg.
     */
    public String getGalleryServerId(String galleryId, StringBuffer errMsg) {
        Cursor cursor = null;
        errMsg.setLength(0);
        if (galleryId == null) {
            return null;
        }
        try {
            // Sorting by f_uploadtime descending puts the latest upload first, and the loop
            // returns on that first row.
            cursor = db.rawQuery(String.format(Locale.getDefault(), "select f_cloudid from %s where f_id = ? order by f_uploadtime desc", new Object[]{"uploadrecord"}), new String[]{galleryId});
            while (cursor.moveToNext()) {
                return StringUtil.getString(cursor.getString(0), "null", "");
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("getGalleryServerIdById error: " + e.getMessage());
            LogUtils2.writeCrashLog(this.context, "getGalleryServerIdById error: " + e.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads tb_task_rcxc, not the tb_task_xmjg table that saveXmjgTb writes. No match returns true
     * with xcJgTb unchanged, and with several matches the last row wins.
     */
    public boolean loadRcxcTb(String tbId, TaskXcJgTb xcJgTb, StringBuffer errMsg) {
        Cursor cursor = null;
        errMsg.setLength(0);
        if (xcJgTb == null) {
            errMsg.append("getRcxcTbByIdFromDb xcJgTb cannot be null");
            return false;
        }
        try {
            // String.valueOf turns a null tbId into the text "null", so a null id is queried
            // rather than rejected.
            cursor = db.rawQuery(String.format(Locale.getDefault(), "select * from %s where f_id = ?", new Object[]{"tb_task_rcxc"}), new String[]{String.valueOf(tbId)});
            while (cursor.moveToNext()) {
                xcJgTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                xcJgTb.setBizid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                xcJgTb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                xcJgTb.setWyjg(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyjg")), "null", ""));
                xcJgTb.setWylx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wylx")), "null", ""));
                xcJgTb.setWyjl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyjl")), "null", ""));
                xcJgTb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                xcJgTb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                xcJgTb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                xcJgTb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                xcJgTb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                xcJgTb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                xcJgTb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                xcJgTb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                xcJgTb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                xcJgTb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                xcJgTb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                xcJgTb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                xcJgTb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("getRcxcTbsFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(this.context, "getRcxcTbsFromDb error: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 在一个事务中处理某个图斑的多个表记录
     *
     * @param bizId  图斑所属业务id
     * @param galid  图斑id
     * @param bufMsg 保存错误信息
     * @return 是否处理成功
     */
    public boolean updateInTransaction(String bizId, String galid, StringBuffer bufMsg) {
        bufMsg.setLength(0);
        db.beginTransaction();//开启事物
        boolean success = true;
        if (!deleteGalleryOperRecords(galid, bufMsg)) {
            success = false;
        } else {
            // The sync time is only touched after the operation records were deleted successfully.
            if (!updateSyntime(bizId, galid, bufMsg)) {
                success = false;
            }
        }
        // Both steps must have returned true; if either failed, endTransaction discards whatever
        // the other step already wrote for this gallery.
        if (success) {
            db.setTransactionSuccessful();//有异常的话，没有这句则回滚
        }
        db.endTransaction();
        return success;
    }

    /**
     * 查询某个业务的所有图斑
     *
     * @param prjId     项目id，不为空查询该项目下的所有图斑，为空查询所有图斑
     * @param galleries 数据查询后存放的容器
     * @param bufMsg    保存错误信息
     * @return 数据库中的图斑总数，-1表示失败
     */
    public int queryGalleriesFromDb(String prjId, SortType sortType, TaskState taskState, String filterTbbh, int page, List<Gallery> galleries, StringBuffer bufMsg) {
        bufMsg.setLength(0);
        // galleries is cleared up front, so after any later failure it may hold a partial page.
        if (galleries == null) {
            bufMsg.append("getYbrwTbsFromDb galleryList cannot be null");
            return -1;
        } else {
            galleries.clear();
        }

        Cursor cursor = null;
        Cursor countCursor = null;
        try {
            String sql;
            String countSql;
            // Arguments are added in the order their placeholders appear in the SQL; any new
            // filter must keep that order.
            List<String> args = new ArrayList<>();
            if (TextUtils.isEmpty(prjId)) {
                // f_bizid is always matched against "1"; only f_prjid varies between the two
                // branches.
                sql = String.format("select * from %s where f_bizid = '%s' ", "tb_app_task", "1");
                countSql = String.format("select count(*) as num from %s where f_bizid = '%s' ", "tb_app_task", "1");
            } else {
                sql = String.format("select * from %s where f_bizid = '%s' and f_prjid = ? ", "tb_app_task", "1");
                countSql = String.format("select count(*) as num from %s where f_bizid = '%s' and f_prjid = ? ", "tb_app_task", "1");
                args.add(prjId);
            }

            StringBuilder sqlSpliceBuilder = new StringBuilder();
            // A state of 9 adds no state filter.
            if (null != taskState && taskState.getState() != 9) {
                sqlSpliceBuilder.append(String.format(Locale.getDefault(), " and f_task_state = %d ", taskState.getState()));
            }
            String[] selectionArgs = null;
            if (!TextUtils.isEmpty(filterTbbh)) {
                sqlSpliceBuilder.append(" and f_tbbh like ? ");
                args.add("%" + filterTbbh + "%");
            }
            if (!args.isEmpty()) {
                selectionArgs = args.toArray(new String[0]);
            }
            // The count query takes the filters before ordering and paging are appended, so it
            // returns the total of all matching rows, not the size of one page.
            countSql += sqlSpliceBuilder.toString();

            // A null sort type, or any other value, adds no order by clause.
            String orderBy = "";
            if (SortType.Desc == sortType) {
                orderBy = " order by f_lastmodifytime desc ";
                sqlSpliceBuilder.append(orderBy);
            } else if (SortType.Asc == sortType) {
                orderBy = " order by f_lastmodifytime asc ";
                sqlSpliceBuilder.append(orderBy);
            }

            //每页20条
            if(page >= 0){
                int offset = page * 20;
                sqlSpliceBuilder.append("  Limit " + String.valueOf(20) + " Offset " + String.valueOf(offset));
            }
            sql += sqlSpliceBuilder.toString();
            cursor = db.rawQuery(sql, selectionArgs);
            // Both queries share selectionArgs; this works only because they contain the same
            // placeholders in the same order, f_prjid first and f_tbbh second.
            countCursor = db.rawQuery(countSql, selectionArgs);

            while (cursor.moveToNext()) {
                Gallery gallery = new Gallery();
                gallery.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                gallery.setTbbh(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_tbbh")), "null", ""));
                gallery.setXzqdm(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xzqdm")), "null", ""));
                gallery.setXzqmc(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xzqmc")), "null", ""));
                gallery.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                gallery.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                gallery.setLastModifyTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_lastmodifytime")), "null", ""));
                gallery.setType(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_type")), "null", ""));
                gallery.setDesc(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_desc")), "null", ""));
                gallery.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                gallery.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                gallery.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                gallery.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                gallery.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                gallery.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                gallery.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                gallery.setBizid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                gallery.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                gallery.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                gallery.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
                gallery.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                gallery.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                gallery.setDroneState(cursor.getInt(cursor.getColumnIndex("f_drone_state")));
                gallery.setDroneTime(cursor.getLong(cursor.getColumnIndex("f_drone_time")));
                // A failure here returns -1 with galleries already holding the rows read so far;
                // finally still closes both cursors.
                if (!loadLastPicPath(gallery, bufMsg)) {
                    return -1;
                }
                galleries.add(gallery);
            }

            // If the count query yields no row, the total stays 0.
            int count = 0;
            if(countCursor.moveToNext()){
                count = countCursor.getInt(countCursor.getColumnIndex("num"));
            }
            return count;
        } catch (Exception e) {
            e.printStackTrace();
            bufMsg.append("getYbrwTbsFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getYbrwTbsFromDb error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (countCursor != null) {
                countCursor.close();
            }
        }
        return -1;
    }

    /**
     * 任务项目信息写入数据库
     *
     * @param prj    需要写入数据库的对象
     * @param bufMsg 保存错误信息
     * @return 是否写入成功
     */
    public boolean insertPrjToDb(TaskPrj prj, StringBuffer bufMsg) {
        bufMsg.setLength(0);
        if (prj == null || TextUtils.isEmpty(prj.getId())) {
            bufMsg.append("insertYbrwPrjToDb prj or id cannot be null");
            return false;
        }

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_id = ?", "tb_app_task_prj");
            cursor = db.rawQuery(sql, new String[]{prj.getId()});
            Object[] bindArgs;
            // An existing f_id is updated in place, otherwise a new row is inserted. The bind
            // arrays must follow their column lists: f_id is last for the update and first for the
            // insert.
            if (cursor.moveToNext()) {
                //该记录存在
                sql = String.format(Locale.getDefault(),
                        "update %s set f_bizid = ?, f_name = ?, f_num = ?, f_mj = ?, f_createtime = ?, f_assigntime = ?, f_userid = ? where f_id = ?",
                        "tb_app_task_prj");
                bindArgs = new Object[]{
                        StringUtil.getString(prj.getBizId(), ""), StringUtil.getString(prj.getPrjName(), ""), StringUtil.getString(prj.getPrjNum(), ""),
                        StringUtil.getString(prj.getArea(), ""), StringUtil.getString(prj.getCreateTime(), ""), StringUtil.getString(prj.getAssignTime(), ""),
                        StringUtil.getString(prj.getUserid(), ""), StringUtil.getString(prj.getId(), "")};
            } else {
                //该记录不存在
                sql = String.format(Locale.getDefault(),
                        "insert into %s (f_id, f_bizid, f_name, f_num, f_mj, f_createtime, f_assigntime, f_userid) values (?, ?, ?, ?, ?, ?, ?, ?)",
                        "tb_app_task_prj");
                bindArgs = new Object[]{
                        StringUtil.getString(prj.getId(), ""), StringUtil.getString(prj.getBizId(), ""), StringUtil.getString(prj.getPrjName(), ""),
                        StringUtil.getString(prj.getPrjNum(), ""), StringUtil.getString(prj.getArea(), ""), StringUtil.getString(prj.getCreateTime(), ""),
                        StringUtil.getString(prj.getAssignTime(), ""), StringUtil.getString(prj.getUserid(), "")};
            }
            db.execSQL(sql, bindArgs);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            bufMsg.append("insertYbrwPrjToDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "insertYbrwPrjToDb error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 任务项目列表信息批量写入数据库
     *
     * @param prjList 需要写入数据库的list
     * @param bufMsg  保存错误信息
     * @return 是否写入成功
     */
    public boolean insertPrjListToDb(List<TaskPrj> prjList, StringBuffer bufMsg) {
        bufMsg.setLength(0);
        // A null list counts as success and writes nothing.
        if (prjList == null) {
            return true;
        }

        // Null entries and entries without an id are skipped. The first failed write stops the
        // loop, and projects written before it stay in the table; bufMsg then holds only that
        // failure's message because insertPrjToDb clears it each call.
        for (TaskPrj prj : prjList) {
            if (prj != null && !TextUtils.isEmpty(prj.getId())) {
                if (!insertPrjToDb(prj, bufMsg)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 工单项目更新提交状态
     * @param taskStateTj 最新提交状态
     * @param prjId 项目id
     * @param bufMsg  保存错误信息
     * @return 保存结果
     */
    public boolean updateLzgdTjState(int taskStateTj, String prjId, StringBuffer bufMsg) {
        bufMsg.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(),
                    "update %s set f_task_state_tj = %d where f_id = ?",
                    "tb_app_task_lzgd_prj",
                    taskStateTj);
            // String.valueOf turns a null prjId into the text "null". The call returns true even
            // when no row matched.
            db.execSQL(sql, new Object[]{String.valueOf(prjId)});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            bufMsg.append("updateLzgdTjState error: ");
            bufMsg.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "updateLzgdTjState error: " + e.getMessage());
        }
        return false;
    }

    /**
     * 根据图斑id更新其所属工单项目的提交状态
     * @param taskStateTj 最新提交状态
     * @param tbId 图斑id
     * @param bufMsg  保存错误信息
     * @return 保存结果
     */
    public boolean updateLzgdTjStateByTbId(int taskStateTj, String tbId, StringBuffer bufMsg) {
        bufMsg.setLength(0);

        Cursor cursor = null;
        String prjid = null;
        try {
            String sql = String.format(Locale.getDefault(), "select f_prjid from %s where f_id = ?", "tb_app_task_lzgd_zd");
            cursor = db.rawQuery(sql, new String[]{String.valueOf(tbId)});
            if (cursor.moveToNext()) {
                prjid = StringUtil.getString(cursor.getString(0), "null", "");
            }

            // If the tb has no row, or its f_prjid is empty, nothing is updated and true is still
            // returned.
            if (!TextUtils.isEmpty(prjid)) {
                sql = String.format(Locale.getDefault(),
                        "update %s set f_task_state_tj = %d where f_id = ?",
                        "tb_app_task_lzgd_prj",
                        taskStateTj);
                db.execSQL(sql, new Object[]{prjid});
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            bufMsg.append("updateLzgdTjStateByTbId error: ");
            bufMsg.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "updateLzgdTjStateByTbId error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 把指定项目下的巡查图斑信息从数据库中读取到taskXcJgTb中（有多条记录时保留最后一条）
     *
     * @param prjId      项目id
     * @param taskXcJgTb 查询结果
     * @param bufMsg     保存错误信息
     * @return 是否查询成功
     */
    public boolean queryRcxcTbsByPrjId(String prjId, TaskXcJgTb taskXcJgTb, StringBuffer bufMsg) {
        bufMsg.setLength(0);
        if (null == prjId) {
            bufMsg.append("getRcxcTbsByPrjIdFromDb prjId cannot be null");
            return false;
        }
        if (null == taskXcJgTb) {
            bufMsg.append("getRcxcTbsByPrjIdFromDb taskXcJgTb cannot be null");
            return false;
        }

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where f_prjid = ?",
                    "tb_task_rcxc");

            cursor = db.rawQuery(sql, new String[]{prjId});
            // Every row overwrites the same object, so with several rows the last one wins; with
            // none, taskXcJgTb keeps its previous values and true is still returned.
            while (cursor.moveToNext()) {
                taskXcJgTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                taskXcJgTb.setBizid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                taskXcJgTb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                taskXcJgTb.setWyjg(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyjg")), "null", ""));
                taskXcJgTb.setWylx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wylx")), "null", ""));
                taskXcJgTb.setWyjl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyjl")), "null", ""));
                taskXcJgTb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                taskXcJgTb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                taskXcJgTb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                taskXcJgTb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                taskXcJgTb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                taskXcJgTb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));

                taskXcJgTb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                taskXcJgTb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                taskXcJgTb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                taskXcJgTb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                taskXcJgTb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
                // Unlike the other integer columns, f_task_state is read as text and falls back to
                // 0 when StringUtil.getInt cannot use it.
                taskXcJgTb.setTaskState(StringUtil.getInt(cursor.getString(cursor.getColumnIndex("f_task_state")), 0));
                taskXcJgTb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            bufMsg.append("getRcxcTbsByPrjIdFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getRcxcTbsByPrjIdFromDb error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 获取数据库中已保存的图斑个数
     *
     * @param bufMsg 保存错误信息
     * @return 图斑个数，-1失败
     */
    public int getGallerySize(StringBuffer bufMsg) {
        bufMsg.setLength(0);
        Cursor cursor = null;
        try {
            // count(*) always yields one row, so an empty table gives 0 and -1 only follows an
            // exception.
            cursor = db.rawQuery("select count(*) as result  from basic", null);
            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            bufMsg.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "getGallerySize error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * 把图斑表中不是时间戳的createTime转换为时间戳，解析失败时填充默认值
     *
     * @param bufMsg 保存错误信息
     * @return 是否写入成功
     */
    public boolean fixCreateTimes(StringBuffer bufMsg) {
        bufMsg.setLength(0);
        Cursor cursor = null;
        try {
            String sql = String.format("select f_id, f_createtime from %s", "basic");

            cursor = db.rawQuery(sql, null);
            // Each row is updated on its own while the cursor is still open; an exception stops
            // the loop, and rows already rewritten stay rewritten.
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                String createtime = cursor.getString(1);
                long time = StringUtil.getLong(createtime, 0L);
                if(time == 0){
                    // Text in "yyyy-MM-dd HH:mm:ss" form is read in the device's default time zone
                    // and stored as epoch milliseconds. Any value for which getLong yields 0 lands
                    // here, and a null value makes parse throw, so it gets the fallback.
                    SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date date = ft.parse(createtime);
                        createtime = String.valueOf(date.getTime());
                    } catch (Exception e) {
                        e.printStackTrace();
                        //解析失败时使用默认时间戳
                        createtime = "1546142400000";
                    }
                    sql = String.format("update %s set f_createtime = ? where f_id = ?", "basic");
                    db.execSQL(sql, new Object[]{createtime, String.valueOf(id)});
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            bufMsg.append("handleCreateTimeInDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "handleCreateTimeInDb error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 对operrecord表进行清空
     *
     * @param bufMsg 保存错误信息
     * @return 是否删除成功
     */
    public boolean clearOperRecordFromDb(StringBuffer bufMsg) {
        bufMsg.setLength(0);
        try {
            // where 1=1 matches every row, so the table is emptied but kept.
            String sql = String.format(Locale.getDefault(),
                    "delete from %s where 1=1",
                    "operrecord");
            db.execSQL(sql);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            bufMsg.append("clearOperRecordFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "clearOperRecordFromDb error: " + e.getMessage());
        }
        return false;
    }

    /**
     * 获取某个图斑已上传的upload的type
     *
     * @param galleryId 图斑id
     * @param typeList  查询结果集
     * @param bufMsg    保存错误信息
     * @return 是否获取成功
     */
    public boolean getGalleryUploadTypeList(String galleryId, List<Integer> typeList, StringBuffer bufMsg) {
        bufMsg.setLength(0);
        // typeList must not be null; it is cleared even when galleryId is null.
        typeList.clear();

        if (null == galleryId) {
            return true;
        }

        Cursor cursor = null;
        try {
            String sql = "select f_type from uploadrecord where f_id = ? order by f_uploadtime desc";
            cursor = db.rawQuery(sql, new String[]{galleryId});

            // Rows come newest first and each type is kept only at its first sighting, so the
            // types end up ordered by their latest upload.
            while (cursor.moveToNext()) {
                int uploadType = cursor.getInt(cursor.getColumnIndex("f_type"));
                if (!typeList.contains(uploadType)) {
                    typeList.add(Integer.valueOf(uploadType));
                }
            }
            return true;
        } catch (Exception e) {
            bufMsg.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "getGalleryUploadTypeList error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    // region【作战任务】

	// 【作战任务】 - 完整Rcxc
    public boolean loadRcxcTbs(String prjid, int taskState, List<TaskXcJgTb> xcjgTbList, StringBuffer errMsg) {
        errMsg.setLength(0);
        if (xcjgTbList == null) {
            errMsg.append("getRcxcTbsFromDb xcjgTbList cannot be null");
            return false;
        }
        // The caller's list is emptied even when the query later fails.
        xcjgTbList.clear();

        boolean result = false;
        Cursor cursor = null;
        try {
            String strSql = "";
            String[] selectionArgs = null;
            if (TextUtils.isEmpty(prjid)) { //-- 若任务工程id为空，则查询图斑不区分工程
                // taskState 9 means any state. Other values are matched exactly against
                // f_task_state.
                if (taskState == 9)
                    strSql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s'", "tb_task_rcxc", "3");
                else
                    strSql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and f_task_state = %d", "tb_task_rcxc", "3", taskState);
            } else {
                // prjid is bound as a parameter. selectionArgs stays null in the branch above
                // because that SQL has no "?" and the argument count must match the placeholders.
                selectionArgs = new String[]{prjid};
                if (taskState == 9)
                    strSql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and f_prjid = ?", "tb_task_rcxc", "3");
                else
                    strSql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and f_prjid = ? and f_task_state = %d", "tb_task_rcxc", "3", taskState);
            }
            cursor = db.rawQuery(strSql, selectionArgs);

            TaskXcJgTb xcjgTb;
            while (cursor.moveToNext()) {
                xcjgTb = new TaskXcJgTb();
                xcjgTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                xcjgTb.setBizid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                xcjgTb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                xcjgTb.setWyjg(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyjg")), "null", ""));
                xcjgTb.setWylx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wylx")), "null", ""));
                xcjgTb.setWyjl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyjl")), "null", ""));
                xcjgTb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                xcjgTb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                xcjgTb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                xcjgTb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                xcjgTb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                xcjgTb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                xcjgTb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                xcjgTb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                xcjgTb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                xcjgTb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                // The SQLite cursor returns 0 from getInt on a NULL column. Such a row therefore
                // reads as state 0, not uploaded and not created by this user.
                xcjgTb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                xcjgTb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                xcjgTb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);

                xcjgTbList.add(xcjgTb);
            }

            // On an exception the method returns false, and the list may keep the rows added
            // before the error.
            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            errMsg.append("getRcxcTbsFromDb error: " + ex.getMessage());
            LogUtils2.writeCrashLog(context, "getRcxcTbsFromDb error: " + ex.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return result;
    }

    // 【作战任务-搭车政府】 - 为f_level为0的工程的f_level字段赋值
    public boolean updateDczfLevel(StringBuffer errMsg) {
        errMsg.setLength(0);

        boolean result = false;
        Cursor cursor = null;
        try {
            String strSql = String.format(Locale.getDefault(), "select count(*) from %s where f_level = 0", "tb_task_dczf_prj");
            cursor = db.rawQuery(strSql, null);
            // An empty result makes moveToNext false. The role lookup and update then run only
            // when some project still has f_level = 0.
            boolean hasData = cursor.moveToNext() && cursor.getInt(0) > 0;
            if (hasData) {
                // 按当前用户角色，为其创建的图斑所属工程的f_level赋值
                int level = DczfLevelDef.getFromRoleIds((String) SharedPrefrencesUtil.getData(context, "user", "roleids", ""));
                // The level is written into the SQL text as an integer. Only rows still at 0 are
                // touched, so a level set earlier is never overwritten.
                strSql = String.format(Locale.getDefault(), "update %s set f_level = %d where f_level = 0 and f_id in (select f_prjid from %s where f_ismycreate = 1)", "tb_task_dczf_prj", level, "tb_task_dczf");
                db.execSQL(strSql);
            }

            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            errMsg.append("handleDczfLevelInDb error: " + ex.getMessage());
            LogUtils2.writeCrashLog(context, "handleDczfLevelInDb error: " + ex.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return result;
    }

    //【应用任务】 - 插入应用任务图斑记录，已存在则更新
    public boolean saveAppTask(Gallery gallery, StringBuffer errMsg) {
        errMsg.setLength(0);

        boolean result = false;
        Cursor cursor = null;
        try {
            String strSql = String.format(Locale.getDefault(), "select * from %s where f_id = ?", "tb_app_task");
            // A null gallery throws here inside the try, so it gives false with a message rather
            // than escaping.
            cursor = db.rawQuery(strSql, new String[]{String.valueOf(gallery.getId())});
            Object[] bindArgs;
            // No matching row means insert, otherwise update the row with that f_id. The two paths
            // use the same field mapping.
            if (!cursor.moveToNext()) {
                strSql = String.format(Locale.getDefault(), "insert into %s (f_id, f_bizid, f_prjid, f_tbbh, f_xzqdm, f_xzqmc, f_createtime, f_assigntime, f_type, f_desc, f_shape, f_shape1, f_mj, f_sign, f_cloudid, f_vipcloudid, f_webcloudid, f_task_state, f_lastmodifytime, f_requestid , f_task_to_task_from_type,f_task_to_task_orgid ) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        "tb_app_task");
                // Arguments must follow the 22 columns in the insert list one for one. Moving a
                // column means moving its argument too.
                bindArgs = new Object[]{StringUtil.getString(gallery.getId(), ""), StringUtil.getString(gallery.getBizid(), ""), StringUtil.getString(gallery.getPrjid(), ""),
                        StringUtil.getString(gallery.getTbbh(), ""), StringUtil.getString(gallery.getXzqdm(), ""), StringUtil.getString(gallery.getXzqmc(), ""),
                        StringUtil.getString(gallery.getCreatTime(), ""), StringUtil.getString(gallery.getAssigntime(), ""), StringUtil.getString(gallery.getType(), ""), StringUtil.getString(gallery.getDesc(), ""),
                        StringUtil.getString(gallery.getShape(), ""), StringUtil.getString(gallery.getShape1(), ""), StringUtil.getString(gallery.getMj(), ""), StringUtil.getString(gallery.getSign(), ""),
                        StringUtil.getString(gallery.getCloudId(), ""), StringUtil.getString(gallery.getVipCloudId(), ""), StringUtil.getString(gallery.getWebCloudId(), ""),
                        gallery.getTaskState(), StringUtil.getString(gallery.getLastModifyTime(), ""), StringUtil.getString(gallery.getRequestId(), ""),
                        gallery.getTask2TaskfromType(), StringUtil.getString(gallery.getTask2Taskorgid(), "")};
            } else {
                strSql = String.format(Locale.getDefault(), "update %s set f_bizid = ?, f_prjid = ?, f_tbbh = ?, f_xzqdm = ?, f_xzqmc = ?, f_createtime = ?, f_assigntime = ?, f_type = ?, f_desc = ?, f_shape = ?, f_shape1 = ?, f_mj = ?, f_sign = ?, f_cloudid = ?, f_vipcloudid = ?, f_webcloudid = ?, f_task_state = ?, f_lastmodifytime = ?, f_requestid = ? " +
                                ",f_task_to_task_from_type = ? ,f_task_to_task_orgid = ? where f_id = ?",
                        "tb_app_task");
                // Same fields as the insert, minus f_id, which comes last to fill the WHERE
                // placeholder.
                bindArgs = new Object[]{StringUtil.getString(gallery.getBizid(), ""), StringUtil.getString(gallery.getPrjid(), ""), StringUtil.getString(gallery.getTbbh(), ""),
                        StringUtil.getString(gallery.getXzqdm(), ""), StringUtil.getString(gallery.getXzqmc(), ""), StringUtil.getString(gallery.getCreatTime(), ""), StringUtil.getString(gallery.getAssigntime(), ""),
                        StringUtil.getString(gallery.getType(), ""), StringUtil.getString(gallery.getDesc(), ""), StringUtil.getString(gallery.getShape(), ""), StringUtil.getString(gallery.getShape1(), ""),
                        StringUtil.getString(gallery.getMj(), ""), StringUtil.getString(gallery.getSign(), ""), StringUtil.getString(gallery.getCloudId(), ""), StringUtil.getString(gallery.getVipCloudId(), ""),
                        StringUtil.getString(gallery.getWebCloudId(), ""), gallery.getTaskState(), StringUtil.getString(gallery.getLastModifyTime(), ""), StringUtil.getString(gallery.getRequestId(), ""),
                        gallery.getTask2TaskfromType(), StringUtil.getString(gallery.getTask2Taskorgid(), ""),
                        StringUtil.getString(gallery.getId(), "")};
            }
            db.execSQL(strSql, bindArgs);

            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            errMsg.append("insertYbrwTbToDb error: " + ex.getMessage());
            LogUtils2.writeCrashLog(context, "insertYbrwTbToDb error: " + ex.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return result;
    }

    // 【临赠工单】 - 更新工程的行政区代码属性
    public boolean updateLzgdXzqdmsys(String prjid, String xzqdmsys, StringBuffer errMsg) {
        errMsg.setLength(0);

        try {
            // If either value is empty, nothing is written and the method still returns true.
            if (!TextUtils.isEmpty(prjid) && !TextUtils.isEmpty(xzqdmsys)) {
                String strSql = String.format(Locale.getDefault(), "update %s set f_xzqdmsys = ? where f_id = ?", "tb_app_task_lzgd_prj");
                db.execSQL(strSql, new Object[]{xzqdmsys, prjid});
            }

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            errMsg.append("updateLzgdXzqdmsys error: ");
            errMsg.append(ex.getMessage());
            LogUtils2.writeCrashLog(context, "updateLzgdXzqdmsys error: " + ex.getMessage());
            return false;
        }
    }

    // 【作战任务】 - 按图斑状态查询（任务工程id为空时不区分工程，状态列表为空或含9时不区分状态）
    public boolean loadRcxcTbsByState(String prjid, List<Integer> listStates, List<TaskXcJgTb> xcjgTbList, StringBuffer errMsg) {
        errMsg.setLength(0);
        if (xcjgTbList == null) {
            errMsg.append("getRcxcTbsFromDb xcjgTbList cannot be null");
            return false;
        }
        xcjgTbList.clear();

        boolean result = false;
        Cursor cursor = null;
        try {
            String strSql;
            String[] selectionArgs = null;
            if (TextUtils.isEmpty(prjid)) { //-- 若任务工程id为空，则查询图斑不区分工程
                // State 9, or an empty or null list, drops the state filter. This is the same rule
                // as taskState == 9 in loadRcxcTbs.
                if (CollectionUtil.isEmpty(listStates) || listStates.contains(9)) {
                    strSql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s'", "tb_task_rcxc", "3");
                } else {
                    StringBuilder strStates = new StringBuilder();
                    // Each state is appended as an Integer, so no quoting is needed.
                    for (Integer state : listStates) {
                        if (strStates.length() > 0)
                            strStates.append(" or ");
                        strStates.append(" f_task_state = ");
                        strStates.append(state);
                    }

                    // The parentheses are needed because AND binds tighter than OR. Without them,
                    // "f_bizid = '3' and f_task_state = 1 or f_task_state = 2" would also match
                    // state 2 rows from any bizid or project. For example, [1, 2] gives "(
                    // f_task_state = 1 or  f_task_state = 2)".
                    strSql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and (%s)", "tb_task_rcxc", "3", strStates.toString());
                }
            } else {
                selectionArgs = new String[]{prjid};
                if (CollectionUtil.isEmpty(listStates) || listStates.contains(9)) {
                    strSql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and f_prjid = ?", "tb_task_rcxc", "3");
                } else {
                    StringBuilder strStates = new StringBuilder();
                    for (Integer state : listStates) {
                        if (strStates.length() > 0)
                            strStates.append(" or ");
                        strStates.append(" f_task_state = ");
                        strStates.append(state);
                    }

                    strSql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and f_prjid = ? and (%s)", "tb_task_rcxc", "3", strStates.toString());
                }
            }
            cursor = db.rawQuery(strSql, selectionArgs);

            TaskXcJgTb xcjgTb;
            while (cursor.moveToNext()) {
                xcjgTb = new TaskXcJgTb();
                xcjgTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                xcjgTb.setBizid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                xcjgTb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                xcjgTb.setWyjg(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyjg")), "null", ""));
                xcjgTb.setWylx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wylx")), "null", ""));
                xcjgTb.setWyjl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyjl")), "null", ""));
                xcjgTb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                xcjgTb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                xcjgTb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                xcjgTb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                xcjgTb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                xcjgTb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                xcjgTb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                xcjgTb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                xcjgTb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                xcjgTb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                xcjgTb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                xcjgTb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                xcjgTb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);

                xcjgTbList.add(xcjgTb);
            }

            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            errMsg.append("getRcxcTbsFromDb error: " + ex.getMessage());
            LogUtils2.writeCrashLog(context, "getRcxcTbsFromDb error: " + ex.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return result;
    }

    //-- 【搭车政府】 - 按固定的状态映射，重置本地图斑的f_task_state与f_task_state_tj
    public boolean resetDczfState(StringBuffer errMsg) {
        errMsg.setLength(0);
        try {
            // 状态0：f_task_state_tj置为0
            String strSql = String.format(Locale.getDefault(), "update %s set f_task_state = %d, f_task_state_tj = %d where f_task_state = %d", "tb_task_dczf", 0, 0, 0);
            // No transaction is opened here. If a later statement fails, the method returns false
            // but keeps the updates already run.
            db.execSQL(strSql);

            // 状态1：f_task_state_tj置为0
            strSql = String.format(Locale.getDefault(), "update %s set f_task_state = %d, f_task_state_tj = %d where f_task_state = %d", "tb_task_dczf", 1, 0, 1);
            db.execSQL(strSql);

            // 状态3：改为状态4，f_task_state_tj置为0
            strSql = String.format(Locale.getDefault(), "update %s set f_task_state = %d, f_task_state_tj = %d where f_task_state = %d", "tb_task_dczf", 4, 0, 3);
            // No other step here reads or writes state 3 or 4, so this step can sit anywhere in
            // the sequence.
            db.execSQL(strSql);

            // 状态2：改为状态1，f_task_state_tj置为2
            strSql = String.format(Locale.getDefault(), "update %s set f_task_state = %d, f_task_state_tj = %d where f_task_state = %d", "tb_task_dczf", 1, 2, 2);
            db.execSQL(strSql);

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            errMsg.append("handleDczfStateInDb error: ");
            errMsg.append(ex.getMessage());
            LogUtils2.writeCrashLog(context, "handleDczfStateInDb error: " + ex.getMessage());
            return false;
        }
    }

    /**
     * Whether any survey (dczf) parcel is still unstarted (f_task_state 0); the business list marks
     * the business as having new tasks then.
     */
    public boolean hasNewTask(StringBuffer errMsg) {
        errMsg.setLength(0);
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select 1 from tb_task_dczf where f_task_state = ? limit 1", new String[]{"0"});
            return cursor.moveToNext();
        } catch (Exception ex) {
            errMsg.append("hasNewTask error: ").append(ex.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // 【搭车政府】 - 检测本地图斑是否都处于状态0（未开始）
    public boolean isDczfNotStart(StringBuffer errMsg) {
        errMsg.setLength(0);

        Cursor cursor = null;
        try {
            // 查询状态非0且非空的图斑状态
            String strSql = String.format(Locale.getDefault(), "select distinct f_task_state from %s where f_task_state <> %d and f_task_state <> ''", "tb_task_dczf", 0);
            cursor = db.rawQuery(strSql, null);
            // The finally block still closes the cursor after this return. On an exception the
            // method falls through and returns false.
            return !cursor.moveToNext();
        } catch (Exception ex) {
            ex.printStackTrace();
            errMsg.append("isDczfNotStart error: ");
            errMsg.append(ex.getMessage());
            LogUtils2.writeCrashLog(context, "isDczfNotStart error: " + ex.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return false;
    }

    /**
     * 更新媒体记录的本地路径
     *
     * @param objid     媒体id
     * @param localPath 本地路径
     * @param errMsg    错误原因
     * @return 是否成功
     */
    public boolean updateMediaLocalPath(String objid, String localPath, StringBuffer errMsg) {
        errMsg.setLength(0);

        try {
            String strSql = String.format("update %s set f_localpath=?  where f_id = ?", "media");
            // String.valueOf on a null String yields the text "null". A null path is stored as
            // that text, not as SQL NULL.
            db.execSQL(strSql, new Object[]{String.valueOf(localPath), String.valueOf(objid)});

            return true;
        } catch (Exception ex) {
            errMsg.append("updateMediaLocaPathByID error: ");
            // Uses toString(), so errMsg also carries the exception class name, unlike the other
            // methods.
            errMsg.append(ex.toString());
            LogUtils2.writeCrashLog(context, "updateMediaLocaPathByID error: " + ex.getMessage());
            return false;
        }
    }

    /**
     * 删除图斑操作日志
     *
     * @param objid  图斑id
     * @param errMsg 错误原因
     * @return 是否成功
     */
    public boolean deleteGalleryOperRecords(String objid, StringBuffer errMsg) {
        errMsg.setLength(0);

        try {
            // 删除（该图斑的或上级为该图斑的）全部日志
            String strSql = String.format(Locale.getDefault(), "delete from %s where f_objid = ? or f_parentobjid = ?", "operrecord");
            // The same id fills both placeholders. Records whose f_parentobjid is this id are
            // removed as well, but only one level down.
            db.execSQL(strSql, new Object[]{String.valueOf(objid), String.valueOf(objid)});

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            errMsg.append("delGalleryOperRecordFromDb error: " + ex.getMessage());
            return false;
        }
    }
    // 图斑、复绘任务主表
    public static final String STR_TABLE_NAME_TASK = "tb_app_task";
    // 耕地流转任务主表
    public static final String STR_TABLE_NAME_TASK_PRJ_LZGD = "tb_app_task_lzgd_prj";

    /**
     * Clears and refills the given list with distinct batch values from the farmland transfer
     * project table, keeping query order. Returns false when the list is null or the query throws,
     * with the reason in info.
     */
    public boolean loadBatchFilters(List<BatchFilterBean> lzgdBatchList, StringBuffer info) {
        info.setLength(0);
        if (lzgdBatchList == null) {
            info.append("getJflzBatchList error: getLzgdBatchList cannot be null");
            return false;
        }

        lzgdBatchList.clear();
        boolean isSuccess = false;
        Cursor cursor = null;
        try {
            String sql;

            sql = String.format(Locale.getDefault(), "select f_sjpc from %s where f_bizid = '%s'",
                    STR_TABLE_NAME_TASK_PRJ_LZGD, "7");
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                String sjpc = StringUtil.getStringIgnoreCase(cursor.getString(0), "null", "");
                BatchFilterBean lzgdBatchInfo = null;
                if (!TextUtils.isEmpty(sjpc)) {
                    lzgdBatchInfo = new BatchFilterBean(sjpc, false);
                } else {
                    lzgdBatchInfo = new BatchFilterBean("其他", false);// 以null和空字符串作为“其他”批次
                }

                // Linear scan keeps only the first bean per batch name, and the match is
                // case-sensitive. Every empty batch collapses into the single "其他" entry.
                boolean isExist = false;
                for (BatchFilterBean info2 : lzgdBatchList) {
                    if (lzgdBatchInfo.getBatch().equals(info2.getBatch())) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    lzgdBatchList.add(lzgdBatchInfo);
                }
            }
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            info.append("getJflzBatchList error: ");
            info.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "getJflzBatchList error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isSuccess;
    }

    /**
     * Reads only the first project row for prjId and loads its last picture into gallery. Returns
     * false when either id is null, when the type maps to no table or to the main task table, or
     * when no row matches.
     */
    public boolean loadTaskLastPic(String prjId, String prjType, Gallery gallery, StringBuffer info) {
        if (prjId == null) {
            return false;
        }
        if (prjType == null) {
            return false;
        }

        boolean isSuccess = false;
        Cursor cursor = null;
        try {
            String tempTable = getTableName(prjType);
            if (!TextUtils.isEmpty(tempTable) && !tempTable.equals(STR_TABLE_NAME_TASK)) {
                String sql = String.format(Locale.getDefault(), "select * from %s where f_prjid = ?", tempTable);
                cursor = db.rawQuery(sql, new String[]{prjId});
                // 只取第一条记录
                if (cursor.moveToNext()) {
                    String id = StringUtil.getString(
                            cursor.getString(cursor.getColumnIndex("f_id")), "null", "");
                    // A Gallery created here is only a local reference, so the caller learns only
                    // the success flag.
                    if (gallery == null) {
                        gallery = new Gallery();
                    }
                    gallery.setId(id);
                    isSuccess = loadLastPicPath(gallery, info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils2.writeCrashLog(context, "getTaskLastPicFromDb error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return isSuccess;
    }

    // 批量处理云端被删任务的已下载关联信息
    public boolean handleDczfWebDelInfo(List<String> downCopyIds, StringBuffer info) {
        info.setLength(0);
        // An empty or null id list is a no-op that counts as success.
        if (CollectionUtil.isEmpty(downCopyIds)) {
            return true;
        }

        String sql;
        boolean isSuccess = false;
        Cursor cursor1 = null;
        Cursor cursor2 = null;
        // Per-project failures below are only logged. The method returns false only when an
        // exception escapes, so true does not mean every project was handled.
        try {
            // f_ismytask = 0 的任务：直接删除
            sql = String.format(Locale.getDefault(), "select f_id from %s where f_ismytask = 0",
                    "tb_task_dczf_prj");
            cursor1 = db.rawQuery(sql, null);
            String id;
            while (cursor1.moveToNext()) {
                id = StringUtil.getString(cursor1.getString(0), "null", "");
                // A project is deleted only when it is both not my task and listed in downCopyIds.
                if (downCopyIds.contains(id)) {
                    if (!deletePrjAndTb(id, "6", info)) {
                        Log.e("haha", "handleDczfWebDelInfo: " + info);
                    }
                }
            }

            // f_ismytask = 1 的任务：改为我创建的任务，并更新其过程记录的媒体关联
            sql = String.format(Locale.getDefault(), "select f_id from %s where f_ismytask = 1",
                    "tb_task_dczf_prj");
            cursor2 = db.rawQuery(sql, null);
            while (cursor2.moveToNext()) {
                id = StringUtil.getString(cursor2.getString(0), "null", "");
                // Projects marked as my task are kept and switched to my creation. Only after that
                // switch succeeds are the media links of their process records updated.
                if (downCopyIds.contains(id)) {
                    if (changeDczfTaskToMyCreate(id, false, info)) {
                        sql = String.format(Locale.getDefault(), "select f_id from %s where f_prjid = ?",
                                "tb_task_dczf");
                        Cursor cursor3 = db.rawQuery(sql, new String[]{id});
                        while (cursor3.moveToNext()) {
                            // From here on, id holds record ids, not the project id. The project
                            // id is no longer needed for this loop pass.
                            id = StringUtil.getString(cursor3.getString(0), "null", "");
                            if (!TextUtils.isEmpty(id)) {
                                if (!updateGalleryMediaApply(id, false, info)) {
                                    Log.e("haha", "handleDczfWebDelInfo: " + info);
                                }
                            }
                        }
                        cursor3.close();
                    } else {
                        Log.e("haha", "handleDczfWebDelInfo: " + info);
                    }
                }

            }
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            info.append("handleDczfWebDelInfo error: " + e.getMessage());
        } finally {
            if (cursor1 != null) {
                cursor1.close();
            }
            if (cursor2 != null) {
                cursor2.close();
            }
        }
        return isSuccess;
    }

    // 判断是否存在带任务类型的旧任务相册记录
    public boolean isExistOldTaskGallery(StringBuffer info) {
        info.setLength(0);
        Cursor cursor = null;
        try {
            String sql;
            sql = String.format(Locale.getDefault(),
                    "select count(*) from %s where f_gallery_type = '%s' and f_tasktype is not null and f_tasktype <> ''",
                    "basic", 908);
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            info.setLength(0);
            LogUtils2.writeCrashLog(context, "isExistOldTaskGallery error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    // 更新媒体标记位
    public boolean updateMediaMarkState(String mediaId, boolean isMark, StringBuffer info) {
        info.setLength(0);
        try {
            // The flag is stored as 1 for marked and 0 for unmarked.
            String sql = String.format(Locale.getDefault(), "update %s set f_mark = %d  where f_id = ?",
                    "media", isMark ? 1 : 0);
            db.execSQL(sql, new Object[]{mediaId});
        } catch (Exception e) {
            info.append("updateMediaMarkState " + mediaId + " error: ");
            info.append(e.toString());
            LogUtils2.writeCrashLog(context, info.toString());
            return false;
        }
        return true;
    }

    // 删除作业记录
    public boolean delMediaOperRecordFromDb(String objId, String parentObjId, StringBuffer info) {
        info.setLength(0);
        try {
            // Both ids must match the same row. In SQLite a bound null never equals anything, so a
            // null id deletes nothing.
            String sqlFormat = "delete from %s where f_objid = ? and f_parentobjid = ?";
            String sql = String.format(Locale.getDefault(), sqlFormat, "operrecord");
            db.execSQL(sql, new Object[]{objId, parentObjId});
        } catch (Exception e) {
            e.printStackTrace();
            info.append("delMediaOperRecordFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "delMediaOperRecordFromDb error: " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Fills lzgdBeanList with one page of joined project/zd rows and returns the total match
     * count, or -1 with a message in error.
     */
    public int queryJflzBeans(List<TaskJflzBean> lzgdBeanList, com.garralin.cloudquery_leader.gallery.bean.FilterBean filter, List<BatchFilterBean> batchFilterBeanList, String key, int page, String dcLimitSql, StringBuffer error) {
        int totalCount = 0;
        // Cleared first so a message from an earlier call never survives a successful one.
        error.setLength(0);

        if (lzgdBeanList == null) {
            error.append("getJflzBeansFromDb lzgdBeanList cannot be null");
            return -1;
        }

        lzgdBeanList.clear();

        Cursor cursor = null;
        Cursor countCursor = null;

        try {
            // 以第一个含"图斑"或"房屋"的筛选项确定查询类型
            int queryType = 0;
            for (String str : filter.getFilters()) {
                if (str.contains("图斑")) {
                    queryType = 1;
                    break;
                }
                else if (str.contains("房屋")) {
                    queryType = 2;
                    break;
                }
            }
            String strSqlQuery = "";
            String strSqlCount = "";
            if (queryType == 2) {
                // House query starts from the zd table: it keeps rows whose project is FW, or
                // non-FW projects with f_sffz = 1 where the zd row is not the main one.
                strSqlQuery =     String.format(Locale.getDefault(), "select a.f_id, a.f_bizid, a.f_tbbh, a.f_xzqdm, a.f_xzqmc, a.f_fwzl, a.f_xzqdmsys, a.f_tbmj, a.f_sffz, a.f_status, a.f_task_state_tj, a.f_ismycreate, a.f_sjpc, a.f_sjbh, a.f_createtime, a.f_fromid, a.f_type, a.f_mpjg, a.f_bzqczzfwyy,a.f_updatetime, a.f_shape, a.f_shape_g, a.f_requestid, a.f_zu, a.f_mph, a.f_changeshape, b.f_id as tb_id, b.f_fwbh as tb_tbbh, b.f_sjbh as tb_sjbh, b.f_shape as tb_shape, b.f_shape_g as tb_shape_g, b.f_lon as tb_lon, b.f_lat as tb_lat, b.f_taskState as tb_dcstate, b.f_tjState as tb_tjstate, b.f_needhc as tb_needhc " +
                        " from %s b left join %s a on b.f_tbid = a.f_id where  ( a.f_type = 'FW' or (a.f_type <> 'FW' and b.f_ismain = 0 and a.f_sffz = 1) )", "tb_app_task_lzgd_zd", "tb_app_task_lzgd_prj");
                strSqlCount =     String.format(Locale.getDefault(), "select count(1) as num from %s b left join %s a on b.f_tbid = a.f_id where ( a.f_type = 'FW' or (a.f_type <> 'FW' and b.f_ismain = 0 and a.f_sffz = 1) )", "tb_app_task_lzgd_zd", "tb_app_task_lzgd_prj");
            }
            else{
                // Parcel query, used for queryType 0 and 1, keeps only the main zd row of each
                // non-FW project. Both base queries end in a condition, so every later fragment
                // must begin with " and".
                strSqlQuery =     String.format(Locale.getDefault(), "select a.f_id, a.f_bizid, a.f_tbbh, a.f_xzqdm, a.f_xzqmc, a.f_fwzl, a.f_xzqdmsys, a.f_tbmj, a.f_sffz, a.f_status, a.f_task_state_tj, a.f_ismycreate, a.f_sjpc, a.f_sjbh, a.f_createtime, a.f_fromid, a.f_type, a.f_mpjg, a.f_bzqczzfwyy, a.f_updatetime, a.f_shape, a.f_shape_g, a.f_requestid, a.f_zu, a.f_mph, a.f_changeshape, b.f_id as tb_id, b.f_fwbh as tb_tbbh, b.f_sjbh as tb_sjbh, b.f_shape as tb_shape, b.f_shape_g as tb_shape_g, b.f_lon as tb_lon, b.f_lat as tb_lat, b.f_taskState as tb_dcstate, b.f_tjState as tb_tjstate, b.f_needhc as tb_needhc  from %s a left join %s b on a.f_id = b.f_tbid where b.f_ismain = 1 and a.f_type <> 'FW' ", "tb_app_task_lzgd_prj", "tb_app_task_lzgd_zd");
                strSqlCount =     String.format(Locale.getDefault(), "select count(1) as num  from %s a left join %s b on a.f_id = b.f_tbid where b.f_ismain = 1  and a.f_type <> 'FW'", "tb_app_task_lzgd_prj", "tb_app_task_lzgd_zd");
            }

            if (!TextUtils.isEmpty(key))
            {
                // Doubling single quotes keeps the key inside the SQL literal; % and _ in the key
                // still act as LIKE wildcards.
                String safeKey = key.replace("'", "''");
                if (queryType == 2) {
                    strSqlQuery += " and b.f_fwbh like '%" + safeKey + "%' ";
                    strSqlCount += " and b.f_fwbh like '%" + safeKey + "%' ";
                }
                else {
                    strSqlQuery += " and a.f_tbbh like '%" + safeKey + "%' ";
                    strSqlCount += " and a.f_tbbh like '%" + safeKey + "%' ";
                }
            }

            StringBuffer strWhere = new StringBuffer();

            if (batchFilterBeanList != null && batchFilterBeanList.size() > 0) {
                List<BatchFilterBean> filterBeans = new ArrayList<>();
                for (BatchFilterBean bean : batchFilterBeanList) {
                    if (bean.isSelect())
                        filterBeans.add(bean);
                }
                if (filterBeans.size() > 0) {
                    if (filterBeans.size() == 1) {
                        // "其他" selects rows with no batch, meaning an empty or null f_sjpc. A
                        // single batch needs no parentheses.
                        String sjpc = filterBeans.get(0).getBatch().equals("其他") ?
                                " and (a.f_sjpc = '' or a.f_sjpc is null) " :
                                String.format(" and a.f_sjpc = '%s' ", filterBeans.get(0).getBatch().replace("'", "''"));
                        strWhere.append(sjpc);
                    }
                    else {
                        strWhere.append(" and ( ");
                        for(BatchFilterBean bean : filterBeans) {
                            if (bean.getBatch().equals("其他")) {
                                strWhere.append(" a.f_sjpc = '' or a.f_sjpc is null or");
                            }
                            else {
                                strWhere.append(String.format(" a.f_sjpc = '%s' ", bean.getBatch().replace("'", "''")));
                                strWhere.append(" or");
                            }
                        }
                        // Each batch term ends in " or", including the "其他" term, so three deleted
                        // characters remove exactly the last " or" before the closing parenthesis.
                        strWhere.deleteCharAt(strWhere.length() - 1);
                        strWhere.deleteCharAt(strWhere.length() - 1);
                        strWhere.deleteCharAt(strWhere.length() - 1);
                        strWhere.append(" ) ");
                    }
                }
            }

            // A null or empty filter list adds no status, type or reset conditions.
            if (filter.getFilters() != null &&  filter.getFilters().size()>0) {

                // 多条件查询：我的、调查状态、提交状态、任务类型、是否重置
                if (filter.getFilters().contains("我的")) {
                    // "我的" matches rows created locally or whose status is not 0.
                    strWhere.append(" and ( a.f_ismycreate = 1 or a.f_status <> ");
                    strWhere.append(0);
                    strWhere.append(" ) ");
                }

                boolean needfilter_para_dcstate = false;
                boolean needfilter_para_tjstate = false;
                boolean needfilter_para_taskType = false;
                boolean needfilter_para_fz = false;

                for(String filterName: filter.getFilters()) {
                    if (filterName.contains("下发任务") || filterName.contains("本地新增")) {
                        needfilter_para_taskType = true;
                    }
                    if (Gallery.getDcStateCode(filterName) != -1) {
                        needfilter_para_dcstate = true;
                    }
                    if (Gallery.getTjStateCode(filterName) != -1) {
                        needfilter_para_tjstate = true;
                    }
                    // Any filter whose name contains 是 or 否 turns on the f_reset condition.
                    if (filterName.contains("是") || filterName.contains("否")) {
                        needfilter_para_fz = true;
                    }
                }

                // The flag is set only when at least one filter yields a code, so the loop below
                // appends at least one " or" and the three deletions never eat into " and ( ".
                if (needfilter_para_dcstate) {
                    String dcFieldName = "";
                    // House queries filter on the zd row's own state, parcel queries on the
                    // project's state; the same applies to the submit state below.
                    if (queryType == 2) {
                        dcFieldName = "b.f_taskState";
                    }else{
                        dcFieldName = "a.f_status";
                    }
                    strWhere.append(" and ( ");
                    for(String filterName: filter.getFilters())
                    {
                        int tmpitem = Gallery.getDcStateCode(filterName);
                        if(tmpitem != -1){
                            strWhere.append(" ");
                            strWhere.append(dcFieldName);
                            strWhere.append(" = ");
                            strWhere.append(tmpitem);
                            strWhere.append(" or");
                        }
                    }
                    strWhere.deleteCharAt(strWhere.length() - 1);
                    strWhere.deleteCharAt(strWhere.length() - 1);
                    strWhere.deleteCharAt(strWhere.length() - 1);
                    strWhere.append(")");
                }

                if (needfilter_para_tjstate)
                {
                    String tjFieldName = "";
                    if (queryType == 2) {
                        tjFieldName = "b.f_tjState";
                    }else{
                        tjFieldName = "a.f_task_state_tj";
                    }
                    strWhere.append(" and ( ");
                    for(String filterName: filter.getFilters())
                    {
                        int tmpitem = Gallery.getTjStateCode(filterName);
                        if(tmpitem != -1){
                            strWhere.append(" ");
                            strWhere.append(tjFieldName);
                            strWhere.append(" = ");
                            strWhere.append(tmpitem);
                            strWhere.append(" or");
                        }
                    }
                    strWhere.deleteCharAt(strWhere.length() - 1);
                    strWhere.deleteCharAt(strWhere.length() - 1);
                    strWhere.deleteCharAt(strWhere.length() - 1);
                    strWhere.append(")");
                }

                // Selecting both task types joins them with or, so together they match every row.
                if (needfilter_para_taskType) {
                    strWhere.append(" and ( ");
                    for(String filterName: filter.getFilters()) {
                        if (filterName.contains("下发任务")) {
                            strWhere.append(" a.f_ismycreate <> 1");
                            strWhere.append(" or");
                        }
                        if (filterName.contains("本地新增")) {
                            strWhere.append(" a.f_ismycreate = 1");
                            strWhere.append(" or");
                        }
                    }
                    strWhere.deleteCharAt(strWhere.length() - 1);
                    strWhere.deleteCharAt(strWhere.length() - 1);
                    strWhere.deleteCharAt(strWhere.length() - 1);
                    strWhere.append(")");
                }

                if (needfilter_para_fz) {
                    strWhere.append(" and ( ");
                    for(String filterName: filter.getFilters()) {
                        if (filterName.contains("是")) {
                            strWhere.append(" b.f_reset <> 0");
                            strWhere.append(" or");
                        }
                        if (filterName.contains("否")) {
                            strWhere.append(" b.f_reset = 0");
                            strWhere.append(" or");
                        }
                    }
                    strWhere.deleteCharAt(strWhere.length() - 1);
                    strWhere.deleteCharAt(strWhere.length() - 1);
                    strWhere.deleteCharAt(strWhere.length() - 1);
                    strWhere.append(")");
                }
            }

            // The count SQL is fixed here, before ordering and paging are appended, so the
            // returned total counts every matching row rather than just the current page.
            final String sqlQueryCount = strSqlCount + strWhere.toString();
            // A negative page turns off ordering and paging; dcLimitSql is then appended as raw
            // SQL text, so it must start with a valid clause or be empty.
            if (page < 0) {
                strWhere.append(" ");
                strWhere.append(dcLimitSql);
            }
            else {
                String tbTable = "a";
                if (queryType == 2) {
                    tbTable = "b";
                }
                // Ordering is applied only when a sort field is set, but the column is always
                // f_createtime; a sort that is neither ASC nor DESC adds no order by.
                if (filter.getSortField() != null) {
                    tbTable = tbTable + ".";
                    if (filter.getSort() == FilterBean.SortInfo.ASC)  {
                        strWhere.append(" order by ");
                        strWhere.append(tbTable);
                        strWhere.append("f_createtime");
                        strWhere.append(" ");
                    }
                    else if (filter.getSort() == FilterBean.SortInfo.DESC) {
                        strWhere.append(" order by ");
                        strWhere.append(tbTable);
                        strWhere.append("f_createtime");
                        strWhere.append(" desc ");
                    }
                }
                // Fixed page size of 20; page 3 gives Offset 60, i.e. rows 61 to 80.
                strWhere.append("  Limit " + String.valueOf(20) + " Offset " + String.valueOf(page * 20));
            }
            final String sqlQueryFilter = strSqlQuery + strWhere.toString();

            cursor = db.rawQuery(sqlQueryFilter, null);
            countCursor = db.rawQuery(sqlQueryCount, null);

                while (cursor.moveToNext()) {

                    TaskJflzPrj prjBj = new TaskJflzPrj();
                    prjBj.setId(
                            StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                    prjBj.setBizId(
                            StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                    prjBj.setTbbh(
                            StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbbh")), "null", ""));
                    prjBj.setXzqdm(StringUtil.getStringIgnoreCase(
                            cursor.getString(cursor.getColumnIndex("f_xzqdm")), "null", ""));
                    prjBj.setXzqmc(StringUtil.getStringIgnoreCase(
                            cursor.getString(cursor.getColumnIndex("f_xzqmc")), "null", ""));
                    prjBj.setFwzl(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwzl")), "null", ""));
                    prjBj.setXzqdmsys(
                            StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqdmsys")), "null", ""));
                    prjBj.setZu(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_zu")), "null", ""));
                    prjBj.setMph(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_mph")), "null", ""));
                    prjBj.setArea(StringUtil.getStringIgnoreCase(
                            cursor.getString(cursor.getColumnIndex("f_tbmj")), "null", ""));
                    prjBj.setSffz(cursor.getInt(cursor.getColumnIndex("f_sffz")));
                    prjBj.setSjpc(StringUtil.getStringIgnoreCase(
                            cursor.getString(cursor.getColumnIndex("f_sjpc")), "null", ""));
                    prjBj.setSjbh(StringUtil.getStringIgnoreCase(
                            cursor.getString(cursor.getColumnIndex("f_sjbh")), "null", ""));
                    prjBj.setState(cursor.getInt(cursor.getColumnIndex("f_status")));
                    prjBj.setIsmycreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
                    prjBj.setTjState(cursor.getInt(cursor.getColumnIndex("f_task_state_tj")));
                    prjBj.setCreateTime(StringUtil.getStringIgnoreCase(
                            cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                    prjBj.setUpdatetime(StringUtil.getStringIgnoreCase(
                            cursor.getString(cursor.getColumnIndex("f_updatetime")), "null", ""));
                    prjBj.setShape(StringUtil.getStringIgnoreCase(
                            cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                    if (cursor.getColumnIndex("f_shape_g") != -1) {
                        prjBj.setShapeG(StringUtil.getStringIgnoreCase(
                                cursor.getString(cursor.getColumnIndex("f_shape_g")), "null", ""));
                    }
                    prjBj.setRequestid(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                    prjBj.setFromId(
                            StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_fromid")), "null", ""));
                    prjBj.setType(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_type")), "null", ""));
                    prjBj.setMpjg(cursor.getInt(cursor.getColumnIndex("f_mpjg")));

                    prjBj.setResult(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_bzqczzfwyy")), "null", ""));
                    prjBj.setChangeshape(cursor.getInt(cursor.getColumnIndex("f_changeshape")));

                    TaskJflzFw tbData = new TaskJflzFw();
                    tbData.setId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("tb_id")), "null", ""));
                    tbData.setTbbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("tb_tbbh")), "null", ""));
                    tbData.setSjbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("tb_sjbh")), "null", ""));
                    tbData.setShape(StringUtil.getStringIgnoreCase(
                            cursor.getString(cursor.getColumnIndex("tb_shape")), "null", ""));
                    tbData.setShapeG(StringUtil.getStringIgnoreCase(
                            cursor.getString(cursor.getColumnIndex("tb_shape_g")), "null", ""));
                    tbData.setLon(cursor.getDouble(cursor.getColumnIndex("tb_lon")));
                    tbData.setLat(cursor.getDouble(cursor.getColumnIndex("tb_lat")));

                    tbData.setTaskState(cursor.getInt(cursor.getColumnIndex("tb_dcstate")));
                    tbData.setTjState(cursor.getInt(cursor.getColumnIndex("tb_tjstate")));
                    tbData.setNeedhc(cursor.getInt(cursor.getColumnIndex("tb_needhc")) == 1);

                    // A zd row without its own number takes the project's tbbh.
                    if (TextUtils.isEmpty(tbData.getTbbh())) {
                        tbData.setTbbh(prjBj.getTbbh());
                    }
                    TaskJflzBean tlgbd = new TaskJflzBean();
                    tlgbd.setPrj(prjBj);
                    tlgbd.setTb(tbData);
                    // Type records the query path; 0 means no filter named 图斑 or 房屋, and those
                    // rows were read with the parcel query.
                    tlgbd.setType(queryType);
                    lzgdBeanList.add(tlgbd);
                }

                // The count query always returns one row; totalCount stays 0 only if it does not.
                if (countCursor.moveToNext()) {
                    totalCount = countCursor.getInt(countCursor.getColumnIndex("num"));
                }
                cursor.close();
                countCursor.close();
                return totalCount;

        } catch (Exception e) {
            // On failure the list may already hold rows read before the error; callers should rely
            // only on the -1 result.
            e.printStackTrace();
            error.append("getJflzBeansFromDb error: ").append(e.getMessage());
            LogUtils2.writeCrashLog(context,"getJflzBeansFromDb error: "+e.getMessage());
            return -1;
        } finally {
            if (cursor != null)
                cursor.close();
            if (countCursor != null)
                countCursor.close();
        }
    }

    public boolean loadTaskLayerConfig(TaskLayerConfig config, StringBuffer desc)
    {
        boolean result = false;
        desc.setLength(0);
        if (db == null) {
            desc.append("addTaskLayerConfig--m_DbGallery isNull");
            return result;
        } else if (config == null) {
            desc.append("addTaskLayerConfig--config isNull");
            return result;
        }
        String strSQL = "select * from task_layer where f_taskid = ?";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(strSQL, new String[]{String.valueOf(config.getTaskId())});
            if (cursor.moveToNext()) {
                String taskId = cursor.getString(cursor.getColumnIndex("f_taskid"));
                String taskName = cursor.getString(cursor.getColumnIndex("f_taskname"));
                int isBz = cursor.getInt(cursor.getColumnIndex("f_bz"));
                int xsxg = cursor.getInt(cursor.getColumnIndex("f_xsxg"));
                int color = cursor.getInt(cursor.getColumnIndex("f_color"));
                config.setTaskId(taskId);
                config.setTaskName(taskName);
                config.setIsBz(isBz);
                config.setXsxg(xsxg);
                config.setColor(color);
            }
            // True even when no row matches. In that case config keeps the values it came in with,
            // and only the first matching row is read.
            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtils2.writeCrashLog(context, "getTaskLayerConfig error: " + ex.getMessage());
            desc.append(ex.getMessage());
            result = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public boolean deleteDczfWebInfo(List<String> galleryids, boolean isWebDel, StringBuffer desc)
    {
        desc.setLength(0);
        // An empty or missing list counts as success and leaves desc empty.
        if(CollectionUtil.isEmpty(galleryids))
            return true;
        boolean result = false;
        Cursor cursor = null;
        try
        {
            String sql = String.format(Locale.getDefault(), "select f_id from %s where f_sourcetype != %d",
                    "tb_task_dczf_prj", 1);
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                String galleryid = cursor.getString(0);
                galleryid = StringUtil.getString(galleryid, "null", "");
                // Only ids from the caller's list are handled. Rows whose f_sourcetype is 1 are
                // never selected by the query above.
                if (!galleryids.contains(galleryid)) continue;

                if (isWebDel) {
                    // A failure on one id is only logged and does not stop the loop or change the
                    // result, so true means the scan finished, not that every id was handled.
                    if (!deletePrjAndTb(galleryid, "6", desc)) {
                        Log.e("haha", "handleDczfWebDelInfo: " + desc);
                    }
                } else {
                    if (!changeDczfTaskToMyCreate(galleryid, true, desc)) {
                        Log.e("haha", "handleDczfWebDelInfo: " + desc);
                    }
                }
            }
            result = true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            desc.append("handleDczfWebDelInfo error: " + ex.getMessage());
            result = false;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public boolean hasMediaColumn(String column,StringBuffer desc){
        String sql = String.format("select sql from sqlite_master where type = 'table' and name = '%s'", "media");
        // The query runs outside the try, so an exception from it reaches the caller.
        Cursor cursor = db.rawQuery(sql,null);
        String str = null;
        try {
            if(cursor != null && cursor.moveToFirst())
            {
                //只有一行
                str = cursor.getString(cursor.getColumnIndex("sql"));
            }
        }
        finally {
            if(cursor != null)
                cursor.close();
        }

        // This is a substring test on the table's CREATE statement, so a column name that is part
        // of a longer name also counts as present.
        return str != null && str.contains(column);
    }

    /**
     * 更新记录的阶段索引
     */
    public boolean updateStepIndex(String galleryid, int stepIndex, StringBuffer desc) {
        boolean result = false;
        desc.setLength(0);
        try {
            // stepIndex is formatted into the SQL text and the id is bound. The result is true
            // even if no row has that id.
            String strSQL = String.format(Locale.getDefault(), "update %s set f_step_index=%d  where f_id = ?", "basic", stepIndex);
            db.execSQL(strSQL, new Object[]{String.valueOf(galleryid)});
            result = true;
        } catch (Exception ex) {
            desc.append("updateStepIndexByID error: ");
            desc.append(ex.toString());
            LogUtils2.writeCrashLog(context, "updateStepIndexByID error: " + ex.getMessage());
            result = false;
        }
        return result;
    }

    public boolean deleteOperRecord(OperRecord operRecord,StringBuffer desc)
    {
        desc.setLength(0);
        boolean result = false;
        if (operRecord == null)
        {
            desc.append("delOperRecordFromDb: operRecord cannot be null");
            return result;
        }
        try
        {
            String sql = String.format(Locale.getDefault(), "delete from %s where f_id = ?", "operrecord");
            db.execSQL(sql, new Object[]{StringUtil.getString(operRecord.getId(), "")});
            // Succeeds even when no row had that id.
            result = true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            desc.append("delOperRecordFromDb error: " + ex.getMessage());
            LogUtils2.writeCrashLog(context, "delOperRecordFromDb error: " + ex.getMessage());
            result = false;
        }
        return result;
    }

    public boolean getJflzById(String galleryid, TaskJflzFw taskDczfTb, StringBuffer desc)
    {
        boolean result = false;
        desc.setLength(0);
        if (galleryid == null) {
            desc.append("getJflzById id cannot be null");
            return result;
        } else if (taskDczfTb == null) {
            desc.append("getJflzById taskDczfTb cannot be null");
            return result;
        }
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_id = ?", "tb_app_task_lzgd_zd");
            cursor = db.rawQuery(sql, new String[]{galleryid});
            if (cursor.moveToNext()) {
                fillJflzFw(taskDczfTb, cursor, desc);
            }
            // True also when no row has this id. In that case taskDczfTb is left unfilled.
            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            desc.append("getJflzById error: ");
            desc.append(ex.getMessage());
            LogUtils2.writeCrashLog(context, "getJflzById error: " + ex.getMessage());
            result = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public TaskPrj createTaskPrj(String type, String prjId, StringBuffer desc) {
        TaskPrj taskPrj = null;
        // "1" and any unknown code give null with desc untouched. A loader that returns false also
        // gives null, and its reason is left in desc. type must not be null, because the first
        // comparisons call equals on it.
        if (type.equals("1"))
        {
        } else if (type.equals("3")){
            taskPrj = new TaskXcJgPrj();
            if (!getRcxcPrjById(prjId, (TaskXcJgPrj) taskPrj, desc)) {
                taskPrj = null;
            }
        } else if (type.equals("4")){
            taskPrj = new TaskXcJgPrj();
            if (!getXmjgPrjByPrjid(prjId, (TaskXcJgPrj) taskPrj, desc)) {
                taskPrj = null;
            }
        } else if (type.equals("2")) {
            taskPrj = new TaskWjbsPrj();
            if (!getWjbsPrj(prjId, (TaskWjbsPrj) taskPrj, desc)) {
                taskPrj = null;
            }
        } else if (type.equals("5")){
            taskPrj = new TaskXfjbPrj();
            if (!loadXfjbPrjById(prjId, (TaskXfjbPrj) taskPrj, desc)) {
                taskPrj = null;
            }
        } else if (type.equals("6")) {
            taskPrj = new TaskDczfPrj();
            if (!loadPrjById(prjId, (TaskDczfPrj) taskPrj, desc)) {
                taskPrj = null;
            }
        } else if ("-7".equals(type)){
            taskPrj = new TaskLzgdPrj();
            if (!getLzgdPrj(prjId, (TaskLzgdPrj)taskPrj, desc)) {
                taskPrj = null;
            }
        } else if ("7".equals(type)){
            taskPrj = new TaskJflzPrj();
            if (!getJflzPrjByPrjid(prjId, (TaskJflzPrj)taskPrj, desc)) {
                taskPrj = null;
            }
        }
        return taskPrj;
    }

    //判断basic表中是否存在该记录
    public boolean isGalleryExist(String id, StringBuffer desc) {
        desc.setLength(0);

        String strSQL = String.format("select  * from %s where f_id = ?", "basic");
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(strSQL, new String[]{String.valueOf(id)});
            // True if at least one basic row has this id.
            return cursor.moveToNext();
        } catch (Exception ex) {
            desc.append("isGalleryExistInDb error: ");
            LogUtils2.writeCrashLog(context, "isGalleryExistInDb error: " + ex.getMessage());
            desc.append(ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only after an exception, so false means either "absent" or "failed". Only a
        // non-empty desc tells them apart.
        return false;
    }

    //更新basic表的同步时间
    public boolean updateSyntime(String syntime,StringBuffer desc)
    {
        desc.setLength(0);
        boolean result = false;
        try
        {
            String strSQL = String.format(Locale.getDefault(), "update %s set f_syntime_new = ?", "basic");
            // There is no where clause, so every row of basic gets the same f_syntime_new.
            db.execSQL(strSQL, new Object[]{StringUtil.getString(syntime, "null", "")});
            result = true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            desc.append("updateSyntime error: " + ex.getMessage());
            LogUtils2.writeCrashLog(context, "updateSyntime error: " + ex.getMessage());
            result = false;
        }
        return result;
    }
}
