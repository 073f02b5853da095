package com.garralin.cloudquery_leader.cloud.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.cloud.bean.CloudNode;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.SpbaEntity;
import com.garralin.cloudquery_leader.cloud.bean.SthxEntity;
import com.garralin.cloudquery_leader.cloud.bean.SummaryEntity;
import com.garralin.cloudquery_leader.cloud.bean.ValueEntity;
import com.garralin.cloudquery_leader.cloud.bean.ZrbhqEntity;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.List;
import java.util.Locale;

import app.log.LogUtils2;

/**
 * Reads cloud analysis results from two SQLite databases. m_DbCloud is static and shared by every
 * instance, while m_DbCloudDownload belongs to this instance. The list readers return true on
 * success and also when given nothing to read, and false only after an exception. On false the
 * list may already hold the rows read before the failure. A database field that is still null
 * throws inside the try and ends in that failure return.
 */
public class CloudDbManager {
    private Context mContext;
    public static SQLiteDatabase m_DbCloud;
    public SQLiteDatabase m_DbCloudDownload = null;
    
    /**
     * Returns analyze_state of the first Basic row with this id. It returns 4 when the id is null,
     * no row matches, or the query fails, so 4 cannot tell these cases apart. strError may be
     * null.
     */
    public int getCloudServiceState(String strId, StringBuffer strError) {
		if(strError != null) {
			strError.setLength(0);
		}
		if(strId == null) {
			return 4;
		}
		String sql;
		Cursor cursor= null;
		try {
			sql = String.format(Locale.getDefault(), "select * from %s where id = ?", "Basic");
			cursor = m_DbCloud.rawQuery(sql, new String[]{strId});
			if(cursor.moveToNext()) {
				int state = cursor.getInt(cursor.getColumnIndex("analyze_state"));
				return state;
			}
		}catch (Exception e) {
			e.printStackTrace();
			if(strError != null) {
				strError.append("getCloudServiceState " + strId + " error: " + e.getMessage());
			}
			LogUtils2.writeCrashLog(mContext, "getCloudServiceState " + strId + " error: " + e.getMessage());
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return 4;
	}
    
    /**
     * Reads every Spba_Analyze row from the download database. A null listResult returns true
     * without touching strError; otherwise strError must be non-null.
     */
    public boolean getCloudSpbaFromDownCloudNew(List<SpbaEntity> listResult, StringBuffer strError) {
		if(listResult == null) {
			return true;
		}
		strError.setLength(0);
		listResult.clear();
		String sql;
		Cursor cursor= null;
		try {
			sql = String.format(Locale.getDefault(), "select * from %s", "Spba_Analyze");
			cursor = m_DbCloudDownload.rawQuery(sql, null);
			while(cursor.moveToNext()) {
				SpbaEntity spbaEntity = new SpbaEntity();
				// cloudId comes from the database path rather than a column, so every row of one
				// download database gets the same value.
				spbaEntity.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
				spbaEntity.blockBh = StringUtil.getString(cursor.getString(cursor.getColumnIndex("block_bh")), "null", "");
				spbaEntity.licenseNumber = StringUtil.getString(cursor.getString(cursor.getColumnIndex("license_number")), "null", "");
				spbaEntity.projectName = StringUtil.getString(cursor.getString(cursor.getColumnIndex("project_name")), "null", "");
				spbaEntity.projectNumber = StringUtil.getString(cursor.getString(cursor.getColumnIndex("project_number")), "null", "");
				spbaEntity.projectType = StringUtil.getString(cursor.getString(cursor.getColumnIndex("project_type")), "null", "");
				spbaEntity.approvalTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("approval_date")), "null", "");
				spbaEntity.approvalMj = cursor.getDouble(cursor.getColumnIndex("approval_mj"));
				listResult.add(spbaEntity);
			}
			return true;
		}catch (Exception e) {
			strError.append("getCloudSpbaFromDownDb  " + e.toString());
			LogUtils2.writeCrashLog(mContext, "getCloudSpbaFromDownDb error: " + e.getMessage());
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return false;
	}
    
    /**
     * Spba images are read from Spba_Analyze_Image through the shared getCloudImageFromCloud
     * loader.
     */
    public boolean getCloudSpbaImageFromCloud(String strBasicId, List<ImageEntity> listImage, StringBuffer strError) {
		return getCloudImageFromCloud(strBasicId, "Spba_Analyze_Image", listImage, strError);
	}
    
    public boolean getCloudSpbaValueDetailFromCloud(CloudQueryItem cloudQueryItem, String strBasicId, List<SpbaEntity> listResult, StringBuffer strError) {
		// A missing query item, table name, id or list is treated as nothing to read. It returns
		// true with the list and strError untouched.
		if(cloudQueryItem == null || TextUtils.isEmpty(cloudQueryItem.getTablename()) || strBasicId == null || listResult == null) {
			return true;
		}
		strError.setLength(0);
		listResult.clear();
		String sql;
		Cursor cursor= null;
		try {
			// Areas are summed per license_number. approval_date is a bare column, so SQLite
			// returns it from one row of each group, which matters only when a license has several
			// dates.
			sql = String.format(Locale.getDefault(), "select license_number, approval_date, sum(approval_mj) from %s where id = ? group by license_number", cloudQueryItem.getTablename());
			cursor = m_DbCloud.rawQuery(sql, new String[]{strBasicId});
			while(cursor.moveToNext()) {// cloud db
				SpbaEntity spbaEntity = new SpbaEntity();
				spbaEntity.licenseNumber = StringUtil.getString(cursor.getString(0), "null", "");
				spbaEntity.approvalTime = StringUtil.getString(cursor.getString(1), "null", "");
				spbaEntity.approvalMj = cursor.getDouble(2);
				// The test is on the formatted text, so it drops exact zeros and also any non-zero
				// area that rounds to "0.0" for display.
				if(Constant.DF_CLOUD_RESULT_DISPLAY.format(spbaEntity.approvalMj).equals("0.0")){
                	continue;
                }
				listResult.add(spbaEntity);
			}
			return true;
		}catch (Exception e) {
			strError.append("getCloudSpbaValueDetailFromCloud  " + e.toString());
			LogUtils2.writeCrashLog(mContext, "getCloudSpbaValueDetailFromCloud error: " + e.getMessage());
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return false;
	}
    
    public boolean getCloudSpbaValueFromCloud(String strBasicId, List<ValueEntity> listResult, StringBuffer strError) {
		if(strBasicId == null || listResult == null) {
			return true;
		}
		strError.setLength(0);
		listResult.clear();
		String sql;
		Cursor cursor= null;
		try {
			// This uses the same grouping and zero filter as the detail query, but is fixed to
			// Spba_Analyze and yields only the license number and summed area.
			sql = String.format(Locale.getDefault(), "select license_number, sum(approval_mj) from %s where id = ? group by license_number", "Spba_Analyze");
			cursor = m_DbCloud.rawQuery(sql, new String[]{strBasicId});
			while(cursor.moveToNext()) {// cloud db
				ValueEntity valueEntity = new ValueEntity();
				valueEntity.name = StringUtil.getString(cursor.getString(0), "null", "");
				valueEntity.value = cursor.getDouble(1);
				if(Constant.DF_CLOUD_RESULT_DISPLAY.format(valueEntity.value).equals("0.0")){
                	continue;
                }
				listResult.add(valueEntity);
			}
			return true;
		}catch (Exception e) {
			strError.append("getCloudSpbaValueFromCloud  " + e.toString());
			LogUtils2.writeCrashLog(mContext, "getCloudSpbaValueFromCloud error: " + e.getMessage());
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}

		return false;
	}
    
    public boolean getCloudSthxFromDownCloud(List<SthxEntity> listResult, StringBuffer strError) {
		// strError is cleared before the null check, so it must be non-null even when listResult
		// is null.
		strError.setLength(0);
		if(listResult == null) {
			return true;
		}
		listResult.clear();
		String sql;
		Cursor cursor= null;
		try {
			sql = String.format(Locale.getDefault(), "select * from %s", "STHX_Analyze");
			cursor = m_DbCloudDownload.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				SthxEntity sthxEntity = new SthxEntity();
				sthxEntity.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
				sthxEntity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
				sthxEntity.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
				sthxEntity.name = StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")), "null", "");
				sthxEntity.lx = StringUtil.getString(cursor.getString(cursor.getColumnIndex("lx")), "null", "");
				sthxEntity.mj = cursor.getDouble(cursor.getColumnIndex("area"));
				sthxEntity.percent = cursor.getFloat(cursor.getColumnIndex("percent"));
				listResult.add(sthxEntity);
			}
			return true;
		}catch (Exception e) {
			e.printStackTrace();
			strError.append("getCloudSthxFromDownCloud error: " + e.getMessage());
			LogUtils2.writeCrashLog(mContext, strError.toString());
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}

		return false;
	}
    
    public boolean getCloudSthxValueDetailFromCloud(CloudQueryItem cloudQueryItem, String strBasicId, List<SthxEntity> listResult, StringBuffer strError) {
		if(cloudQueryItem == null || TextUtils.isEmpty(cloudQueryItem.getTablename()) || strBasicId == null || listResult == null) {
			return true;
		}
		// The list is cleared only after the argument checks, so a rejected call keeps whatever
		// the caller passed in.
		strError.setLength(0);
		listResult.clear();
		String sql;
		Cursor cursor= null;
		try {
			// This filters on cloudId rather than id, so strBasicId must be the cloud id of the
			// analysis.
			sql = String.format(Locale.getDefault(), "select * from %s where cloudId = ?", cloudQueryItem.getTablename());
			cursor = m_DbCloud.rawQuery(sql, new String[]{strBasicId});
			while (cursor.moveToNext()) {// cloud db
				SthxEntity sthxEntity = new SthxEntity();
				sthxEntity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
				sthxEntity.cloudId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("cloudId")), "null", "");
				sthxEntity.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
				sthxEntity.name = StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")), "null", "");
				sthxEntity.lx = StringUtil.getString(cursor.getString(cursor.getColumnIndex("lx")), "null", "");
				sthxEntity.mj = cursor.getDouble(cursor.getColumnIndex("area"));
				// percent is read only after the zero-area check, so it is read only for rows that
				// are kept.
				if(Constant.DF_CLOUD_RESULT_DISPLAY.format(sthxEntity.mj).equals("0.0")){
                	continue;
                }
				sthxEntity.percent = cursor.getFloat(cursor.getColumnIndex("percent"));
				listResult.add(sthxEntity);
			}
			return true;
		}catch (Exception e) {
			strError.append("getCloudSthxValueDetailFromCloud error: " + e.getMessage());
			LogUtils2.writeCrashLog(mContext, strError.toString());
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}

		return false;
	}  
    
    public boolean getCloudSummaryFromCloud(String strId, List<SummaryEntity> listResult, StringBuffer strError) {
		if(strError != null) {
			strError.setLength(0);
		}
		// An empty or null id returns true and leaves listResult as it was, because the list is
		// cleared only after this check.
		if(TextUtils.isEmpty(strId) || listResult == null) {
			return true;
		}
		listResult.clear();
		String sql;
		Cursor cursor= null;
		try {
			sql = String.format(Locale.getDefault(), "select * from %s where id = ?", "Summary");
			cursor = m_DbCloud.rawQuery(sql, new String[]{strId});
			while(cursor.moveToNext()) {// cloud db
				SummaryEntity summaryEntity = new SummaryEntity();
				
				summaryEntity.analyzeType = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyze_type")), "null", "");
				summaryEntity.isSuccess = cursor.getInt(cursor.getColumnIndex("isSuccess"));
				summaryEntity.finishTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("finish_time")), "null", "");
				// The column is spelled long_ploygon in the table, while the field is
				// long_polygon.
				summaryEntity.long_polygon = cursor.getInt(cursor.getColumnIndex("long_ploygon"));
				
				listResult.add(summaryEntity);
			}
			return true;
		}catch (Exception e) {
			e.printStackTrace();
			if(strError != null) {
				strError.append("getCloudSummaryFromCloud error: " + e.getMessage());
			}
			LogUtils2.writeCrashLog(mContext, "getCloudSummaryFromCloud error: " + e.getMessage());
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return false;
	}
   
    public boolean getCloudSummaryFromDownCloudNew(List<CloudNode> listCloudNode, List<SummaryEntity> listResult, boolean bReadLayerPic, StringBuffer strError) {
		if(listResult == null) {
			return true;
		}
		strError.setLength(0);
		listResult.clear();
		String sql;
		Cursor cursor= null;
		try {
			// Rows come newest first by finish_time.
			sql = String.format(Locale.getDefault(), "select * from %s order by finish_time desc", "Summary");
			cursor = m_DbCloudDownload.rawQuery(sql, null);
			while(cursor.moveToNext()) {
				SummaryEntity summaryEntity = new SummaryEntity();
				summaryEntity.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
				summaryEntity.id = cursor.getString(cursor.getColumnIndex("id"));
				summaryEntity.analyzeType = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyze_type")), "null", "");
				summaryEntity.isSuccess = cursor.getInt(cursor.getColumnIndex("isSuccess"));
				summaryEntity.finishTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("finish_time")), "null", "");
				// The blob and the image table name are loaded only on request, so summary lists
				// can be built without reading layer_pic. Otherwise both fields stay unset.
				if(bReadLayerPic) {
					summaryEntity.layerPic = cursor.getBlob(cursor.getColumnIndex("layer_pic"));
					summaryEntity.imageTableName = CloudUtil.getImageTableName(summaryEntity.analyzeType, listCloudNode);
				}

				// older downloaded databases may lack this column
				if (cursor.getColumnIndex("long_ploygon") != -1) {
				    summaryEntity.long_polygon = cursor.getInt(cursor.getColumnIndex("long_ploygon"));
                }

				listResult.add(summaryEntity);
			}
			return true;
		}catch (Exception e) {
			strError.append("getCloudSummaryFromDownDb  " + e.toString());
			LogUtils2.writeCrashLog(mContext, "getCloudSummaryFromDownDb error: " + e.getMessage());
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return false;
	}
    
    /**
     * Returns f_mark of the first Basic row with this requestId. It returns 0 for a null id, no
     * matching row, or a query error, and errors go only to strError, not to the crash log.
     * strError must be non-null because it is cleared before any check.
     */
    public int getCloudTypeByRequestId(String requestId, StringBuffer strError) {
    	strError.setLength(0);
    	String sql;
		Cursor cursor= null;
		int mark = 0;
		if(requestId == null) {
			return mark;
		}
		try {
			sql = String.format("select f_mark from %s where requestId = ?", "Basic");
			cursor = m_DbCloud.rawQuery(sql, new String[]{requestId});
			if(cursor.moveToNext()) {
				mark = cursor.getInt(0);
			}
		}catch (Exception e) {
			strError.append("getCloudTypeByRequestId error: " + e.getMessage());
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}
    	return mark;
    }
    
    public boolean getCloudZrbhqFromDownCloudNew(List<ZrbhqEntity> listResult, StringBuffer strError) {
		if(listResult == null) {
			return true;
		}
		strError.setLength(0);
		listResult.clear();
		String sql;
		Cursor cursor= null;
		try {
			sql = String.format(Locale.getDefault(), "select * from %s", "NatureReserve_Analyze");
			cursor = m_DbCloudDownload.rawQuery(sql, null);
			while(cursor.moveToNext()) {
				ZrbhqEntity zrbhqEntity = new ZrbhqEntity();
				zrbhqEntity.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
				zrbhqEntity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
				zrbhqEntity.name = StringUtil.getString(cursor.getString(cursor.getColumnIndex("bhqmc")), "null", "");
				zrbhqEntity.gnfq = StringUtil.getString(cursor.getString(cursor.getColumnIndex("gnfq")), "null", "");
				zrbhqEntity.lx = StringUtil.getString(cursor.getString(cursor.getColumnIndex("lx")), "null", "");
				zrbhqEntity.value = cursor.getDouble(cursor.getColumnIndex("mj"));
				zrbhqEntity.persent = cursor.getDouble(cursor.getColumnIndex("percent"));
				zrbhqEntity.xjbpz = StringUtil.getString(cursor.getString(cursor.getColumnIndex("xjbpz")), "null", "");
				zrbhqEntity.tzpz = StringUtil.getString(cursor.getString(cursor.getColumnIndex("tzpz")), "null", "");
				zrbhqEntity.sn = StringUtil.getString(cursor.getString(cursor.getColumnIndex("sn")), "null", "");
				// dj is read only when the column exists; otherwise the field keeps its default.
				if (cursor.getColumnIndex("dj") != -1) {
                    zrbhqEntity.dj = StringUtil.getString(cursor.getString(cursor.getColumnIndex("dj")), "null", "");
                }
				listResult.add(zrbhqEntity);
			}
			return true;
		}catch (Exception e) {
			strError.append("getCloudZrbhqFromDownCloudNew  " + e.toString());
			LogUtils2.writeCrashLog(mContext, "getCloudZrbhqFromDownCloudNew error: " + e.getMessage());
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return false;
	}
    
    /**
     * Nature reserve images are read from NatureReserve_Analyze_Image through the same shared
     * loader.
     */
    public boolean getCloudZrbhqImageFromCloud(String strBasicId, List<ImageEntity> listImage, StringBuffer strError) {
		return getCloudImageFromCloud(strBasicId, "NatureReserve_Analyze_Image", listImage, strError);
	}
    
    public boolean getCloudZrbhqValueDetailFromCloud(CloudQueryItem cloudQueryItem, String strBasicId, List<ZrbhqEntity> listResult, StringBuffer strError) {
		if(cloudQueryItem == null || TextUtils.isEmpty(cloudQueryItem.getTablename()) || strBasicId == null || listResult == null) {
			return true;
		}
		strError.setLength(0);
		listResult.clear();
		String sql;
		Cursor cursor= null;
		try {
			// Rows are merged per cloudId, bhqmc and gnfq, with mj and percent summed. For
			// example, two rows with mj 1.5 and 2.0 in one group come back as one entry with value
			// 3.5. The other columns are bare, so SQLite takes them from one row of each group.
			sql = String.format(Locale.getDefault(), 
					"select id, cloudId, bhqmc, gnfq, lx, sum(mj), sum(percent), xjbpz, tzpz, sn, sf, dj from %s where cloudId = ? group by cloudId, bhqmc, gnfq", 
					cloudQueryItem.getTablename());
			cursor = m_DbCloud.rawQuery(sql, new String[]{strBasicId});
			while(cursor.moveToNext()) {// cloud db
				ZrbhqEntity zrbhqEntity = new ZrbhqEntity();
				zrbhqEntity.cloudId = strBasicId;
				// The indices follow the select list order, so reordering the query columns shifts
				// every read below. Column 1 is skipped because cloudId is taken from the
				// argument.
				zrbhqEntity.id = StringUtil.getString(cursor.getString(0), "null", "");
				zrbhqEntity.name = StringUtil.getString(cursor.getString(2), "null", "");
				zrbhqEntity.gnfq = StringUtil.getString(cursor.getString(3), "null", "");
				zrbhqEntity.lx = StringUtil.getString(cursor.getString(4), "null", "");
				zrbhqEntity.value = cursor.getDouble(5);
				if(Constant.DF_CLOUD_RESULT_DISPLAY.format(zrbhqEntity.value).equals("0.0")){
                	continue;
                }
				zrbhqEntity.persent = cursor.getDouble(6);
				zrbhqEntity.xjbpz = StringUtil.getString(cursor.getString(7), "null", "");
				zrbhqEntity.tzpz = StringUtil.getString(cursor.getString(8), "null", "");
				zrbhqEntity.sn = StringUtil.getString(cursor.getString(9), "null", "");
				zrbhqEntity.sf = StringUtil.getString(cursor.getString(10), "null", "");
				zrbhqEntity.dj = StringUtil.getString(cursor.getString(11), "null", "");
				listResult.add(zrbhqEntity);
			}
			return true;
		}catch (Exception e) {
		    e.printStackTrace();
			strError.append("getCloudZrbhqValueDetailFromCloud  " + e.toString());
			LogUtils2.writeCrashLog(mContext, "getCloudZrbhqValueDetailFromCloud error: " + e.getMessage());
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return false;
	}
   
    /**
     * ZrbhqEntity objects are added to a List<ValueEntity>, so ZrbhqEntity must be a ValueEntity
     * subtype. The elements are full ZrbhqEntity instances that a caller can cast back.
     */
    public boolean getCloudZrbhqValueFromCloud(String strBasicId, List<ValueEntity> listResult, StringBuffer strError) {
		if(strBasicId == null || listResult == null) {
			return true;
		}
		strError.setLength(0);
		listResult.clear();
		String sql;
		Cursor cursor= null;
		try {
			sql = String.format(Locale.getDefault(), 
					"select id, cloudId, bhqmc, gnfq, lx, sum(mj), sum(percent), xjbpz, tzpz, sn, sf, dj from %s where cloudId = ? group by cloudId, bhqmc, gnfq", 
					"NatureReserve_Analyze");
			cursor = m_DbCloud.rawQuery(sql, new String[]{strBasicId});
			while(cursor.moveToNext()) {// cloud db
				ZrbhqEntity zrbhqEntity = new ZrbhqEntity();
				zrbhqEntity.cloudId = strBasicId;
				zrbhqEntity.id = StringUtil.getString(cursor.getString(0), "null", "");
				zrbhqEntity.name = StringUtil.getString(cursor.getString(2), "null", "");
				zrbhqEntity.gnfq = StringUtil.getString(cursor.getString(3), "null", "");
				zrbhqEntity.lx = StringUtil.getString(cursor.getString(4), "null", "");
				zrbhqEntity.value = cursor.getDouble(5);
				if(Constant.DF_CLOUD_RESULT_DISPLAY.format(zrbhqEntity.value).equals("0.0")){
                	continue;
                }
				zrbhqEntity.persent = cursor.getDouble(6);
				zrbhqEntity.xjbpz = StringUtil.getString(cursor.getString(7), "null", "");
				zrbhqEntity.tzpz = StringUtil.getString(cursor.getString(8), "null", "");
				zrbhqEntity.sn = StringUtil.getString(cursor.getString(9), "null", "");
				zrbhqEntity.sf = StringUtil.getString(cursor.getString(10), "null", "");
				zrbhqEntity.dj = StringUtil.getString(cursor.getString(11), "null", "");
				listResult.add(zrbhqEntity);
			}
			return true;
		}catch (Exception e) {
			strError.append("getCloudZrbhqValueDetailFromCloud  " + e.toString());
			LogUtils2.writeCrashLog(mContext, "getCloudZrbhqValueFromCloud error: " + e.getMessage());
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return false;
	}
}
