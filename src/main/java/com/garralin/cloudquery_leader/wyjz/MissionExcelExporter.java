/*
 * Exports survey plots (Mission) and their attachments into an Excel workbook through jxl, and
 * writes the attachment files into folders beside that workbook. A single shared instance holds
 * the open workbook and its two sheets across calls. Each exportMission call appends one plot row,
 * then its attachment rows, then saves the attachment files. Nothing reaches disk until
 * closeWorkbook writes and closes the workbook. The attachment cells hold HYPERLINK formulas to
 * relative paths xzqdm\tbbh\filename, which match the folders that saveMissionMedia creates.
 */
package com.garralin.cloudquery_leader.wyjz;

import android.content.Context;

import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.util.DencryptUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.IOUtils;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.wyjz.bean.Mission;
import com.garralin.cloudquery_leader.wyjz.bean.MissionMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.db.MissionDbManager2;
import jxl.Workbook;
import jxl.write.Formula;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import app.base64.MissionUtil;

public class MissionExcelExporter {
	/**
	 * Shared instance: the Context passed on the first getInstance call is kept, and later ctx
	 * arguments are ignored.
	 */
	static private MissionExcelExporter instance;
	
	private Context context;
	private MissionExcelExporter(Context ctx)
	{
		context = ctx;
	}
	
	public static MissionExcelExporter getInstance(Context ctx)
	{
		if(instance == null )
			instance = new MissionExcelExporter(ctx);
		return instance;
	}
	
	/**
	 * Column titles of the plot sheet, in the order buildBasicRow fills them: 15 values, with the
	 * 16th column taken by the attachment link formula.
	 */
	private String[] basicHeaders = {
			"唯一ID",
			"任务代码",
			"任务名称",
			"图斑编号",
			"县级行政区代码",
			"县级行政区名称",
			"图斑面积(亩)",
			"图斑类型",
			"备注说明",
			"外业结果",
			"外业类型",
			"外业记录",
			"是否新增",
			"X坐标",
			"Y坐标",
			"查看附件"
	};
	
	/**
	 * Column titles of the attachment sheet: 13 columns come from writeMediaIntoSheet's values and
	 * the 14th ("操作") holds the link formula.
	 */
	String[] mediaHeaders = {
			"附件唯一ID",
			"图斑唯一ID",
			"行政区代码",
			"附件名称",
			"附件类型",
			"拍摄时间",
			"拍摄位置X",
			"拍摄位置Y",
			"拍摄角度",
			"拍摄人员",
			"多媒体类型",
			"多媒体子类型",
			"MediaIndex",
			"操作"
	};
	
	/**
	 * Non-null while an export is in progress; closeWorkbook resets it so the next export creates
	 * a new file.
	 */
	public WritableWorkbook workbook = null;
	private WritableSheet basicSheet = null;
	private WritableSheet mediaSheet = null;
	
	/**
	 * Writes a header row only into a sheet that has no rows yet, so calling this once per mission
	 * on the same workbook never duplicates headers.
	 */
	private boolean createSheetHeader(StringBuffer errInfo)
	{
		Label cell;
		boolean writeSuccess = false;
		errInfo.setLength(0);
		
		try {
			if(basicSheet.getRows()==0)
			{
				for(int i=0; i<basicHeaders.length; i++)
				{
					cell=new Label(i, 0, basicHeaders[i]);
					basicSheet.addCell(cell);
				}
			}
			if(mediaSheet.getRows()==0)
			{
				for(int i=0; i<mediaHeaders.length; i++)
				{
					cell=new Label(i, 0, mediaHeaders[i]);
					mediaSheet.addCell(cell);
				}
			}
			
			writeSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
			errInfo.append("createSheetHeader error: ");
			errInfo.append(e.getMessage());
		} 
		return writeSuccess;
	}
	
	/**
	 * Builds a row sized to headers.length; only the first 15 slots are filled and the last slot
	 * stays null for the link formula.
	 */
	private String[] buildBasicRow(String[] headers, Mission mission)
	{
		if(headers == null || mission == null)
			return null;
		String[] values = new String[headers.length];
		
		int  index = 0;
		values[index++] = StringUtil.getString(mission.id, " ");
		values[index++] = StringUtil.getString(mission.taskCode, " ");

		StringBuffer sb = new StringBuffer();
		// Looks up the task name by the task code just stored in values[1]; the second buffer
		// receives any error text and is discarded, leaving the name blank on failure.
		MissionDbManager2.getInstance(context).getTaskName(values[1], sb, new StringBuffer());
		values[index++] = StringUtil.getString(sb.toString(), " ");

		values[index++] = StringUtil.getString(MissionUtil.getTaskNumber(mission), " ");
		values[index++] = StringUtil.getString(mission.xzqdm, " ");
		values[index++] = StringUtil.getString(mission.xzqmc, " ");
		values[index++] = String.valueOf(Common.df.format(mission.tbmj));
		values[index++] = StringUtil.getString(mission.tblx, " ");
		values[index++] = StringUtil.getString(mission.bzsm, " ");
		// Only wyjg == 1 reads as "正确"; 0 or any other value gives "不正确".
		values[index++] = mission.wyjg==1? "正确":"不正确";
		values[index++] = StringUtil.getString(mission.wylx, " ");
		values[index++] = StringUtil.getString(mission.wyjl, " ");
		values[index++] = mission.isMyCreate ? "是" : "否";
		// A negative coordinate is written as "0.0", e.g. dLon -1.5 becomes "0.0" while 114.3
		// stays "114.3".
		values[index++] = mission.center.dLon >= 0 ? String.valueOf(mission.center.dLon) : "0.0";
		values[index++] = mission.center.dLat >= 0 ? String.valueOf(mission.center.dLat) : "0.0";
		
		return values;
	}
	
	private boolean writeBasicIntoSheet(Mission mission, StringBuffer errInfo)
	{
		String[] contents;
		Label cell;
		
		if(MissionDbManager2.getInstance(context) == null)
		{
			//TODO 应显示错误的
			return false;
		}
		// Reloads the mission from the database into the caller's object, so every later step
		// (media rows, file saving) uses the refreshed fields.
		if(!MissionDbManager2.getInstance(context).getMission(mission.id, mission, errInfo))
		{
			return false;
		}
		
		try {
			// The new row goes below the last used row; it is written only when the header row
			// exists (rowIndex > 0).
			int rowIndex = basicSheet.getRows();
			//已有表头时追加一行
			if(rowIndex > 0)
			{
				//基本属性
				contents = buildBasicRow(basicHeaders, mission);
				for(int j=0; j<contents.length; j++)
				{
					cell=new Label(j, rowIndex, contents[j]);
					basicSheet.addCell(cell);
				}
				//添加附件
				String tbbh = mission.isMyCreate ? mission.ylTbbh : mission.tbbh;
				// Relative folder link, e.g. xzqdm "420102" and tbbh "15" give "420102\15".
				String url = mission.xzqdm + "\\" + tbbh;
				String expression = "HYPERLINK(\"" + url  + "\",\"查看附件\")";
				// Overwrites the last column's null label with the link formula.
				Formula label = new Formula(contents.length - 1, rowIndex, expression);
				basicSheet.addCell(label);
				
			}
			return true;
		} catch (Exception e) {
			errInfo.append("writeBasicAndJzIntoSheet : " + e.getMessage());
			return false;
		} 
	}
	
	private boolean writeMediaIntoSheet(Mission mission, String secretKey, StringBuffer errInfo)
	{
		List<MissionMedia> missionMedias = new ArrayList<MissionMedia>();
		//获取附件
		if(MissionDbManager2.getInstance(context) == null)
		{
			//TODO 应显示错误的
			return false;
		}
		// Loads every attachment of the mission, passing secretKey to the database layer; a load
		// failure aborts before any row is written.
		if(!MissionDbManager2.getInstance(context).getMissionMediasByMissionId(mission.id, missionMedias, secretKey, errInfo))
		{
			return false;
		}
		
		try {
			for(int i=0; i<missionMedias.size(); i++)
			{
				// Each attachment gets the next free row; with no header row the attachment is
				// skipped.
				int rowIndex = mediaSheet.getRows();
				if(rowIndex <= 0)
					continue;
				
				String tbbh = mission.isMyCreate ? mission.ylTbbh : mission.tbbh;
				
				//根据多媒体类型确定类型标识和扩展名
				String strType;
				String extendName = ".jpg";
				// Type code gives the file tag and extension: type 1 is Y, J or T by subType 1, 2
				// or other; type 2 is S; types 1 and 2 keep ".jpg"; type 3 is V with ".mp4"; any
				// other type gets an empty tag and no extension.
				switch(missionMedias.get(i).type)
				{
					case 1:
						int fileSubType = missionMedias.get(i).subType;
						if(fileSubType == 1)
						{
							strType = "Y";
						}else if(fileSubType == 2)
						{
							strType = "J";
						}else
						{
							strType = "T";
						}
						break;
						
					case 2:
						strType = "S";
						break;
						
					case 3:
						strType = "V";
						extendName = ".mp4";
						break;
						
					default:
						strType = "";
						extendName = "";
						break;
				}

				String filename = "";
				// Example: self-created ylTbbh "A7", type 1, subType 2, index 3 gives "A7_J3.jpg";
				// otherwise taskCode "T1", xzqdm "420102", tbbh "15", type 3, index 0 gives
				// "T1_420102_15_V0.mp4". saveMediaFile builds the same names, so the links
				// resolve.
				if(mission.isMyCreate) {//自己创建的
					filename = mission.ylTbbh + "_" + strType + missionMedias.get(i).index + extendName;
				}else {
					filename = StringUtil.getString(mission.taskCode, "") + "_" + StringUtil.getString(mission.xzqdm, "") + "_"
							+ StringUtil.getString(tbbh, "") + "_" + strType + missionMedias.get(i).index + extendName;
				}

				String[] contents = new String[mediaHeaders.length];
				int index = 0;
				contents[index++] = StringUtil.getString(missionMedias.get(i).id, " ");
				contents[index++] =  StringUtil.getString(mission.id, " ");
				contents[index++] =  StringUtil.getString(mission.xzqdm, " ");
				contents[index++] =  filename;

				String strFileType = strType;
				contents[index++] =  strFileType;
				contents[index++] =  StringUtil.getString(missionMedias.get(i).updateTime, " ");
				contents[index++] = missionMedias.get(i).pos.dLon >= 0 ? String.valueOf(missionMedias.get(i).pos.dLon) : "0.0";
				contents[index++] = missionMedias.get(i).pos.dLat >= 0 ? String.valueOf(missionMedias.get(i).pos.dLat) : "0.0";
				contents[index++] = String.valueOf(missionMedias.get(i).angle);

				// The photographer column takes the current "username" from the "user"
				// preferences, or "" when none is stored.
				contents[index++] =  context.getSharedPreferences("user"
						, Context.MODE_PRIVATE).getString("username", "");

				contents[index++] =  String.valueOf(missionMedias.get(i).type);
				contents[index++] =  String.valueOf(missionMedias.get(i).subType);
				contents[index++] =  String.valueOf(missionMedias.get(i).index);
				for(int j=0; j<contents.length; j++)
				{
					Label cell=new Label(j, rowIndex, contents[j]);
					mediaSheet.addCell(cell);
				}

				//添加附件
				String url = mission.xzqdm + "\\" + tbbh + "\\" + filename;
				String expression = "HYPERLINK(\"" + url  + "\",\"查看\")";
				Formula link = new Formula(contents.length - 1, rowIndex, expression);

				mediaSheet.addCell(link);
				
			}
			return true;
		} catch (Exception e) {
			errInfo.append("writeMediaIntoSheet : " + e.getMessage());
			return false;
		} 
	}

	/**
	 * Sheet rows are added first, then the files are saved; the first failure stops the export
	 * with its message left in errInfo.
	 */
	public boolean exportMission(Mission mission, File file, String secretKey, StringBuffer errInfo) {
		if(!writeMissionAttToFile(file, mission, secretKey, errInfo))
			return false;
		if(mission == null)
		{
			return false;
		}

		if(!saveMissionMedia(file, mission, secretKey, errInfo))
			return false;

		return true;
	}

	/**
	 * Returns true without doing anything when no workbook is open; otherwise writes it to its
	 * file, closes it and clears the reference.
	 */
	public boolean closeWorkbook(StringBuffer errInfo)
	{
		errInfo.setLength(0);
		try{
			if(workbook != null)
			{
				workbook.write();
				workbook.close();
				workbook = null;
			}
			return true;
		} catch (Exception e) {
			errInfo.append("writeAndInitBook error: " + e.getMessage());
			return false;
		} 
	}

	/**
	 *  生成多媒体文件，成功返回true，否则返回false
	 * @param dir 文件保存的目录
	 * @param mediaID 多媒体ID，从数据库中获取
	 * @param mission 多媒体所属图斑
	 * @param token 密钥
	 * @param errInfo 错误信息
	 * @return 成功返回true，否则返回false
	 */
	public boolean saveMediaFile(String dir, String mediaID, Mission mission, String token, StringBuffer errInfo)
	{
		//根据多媒体ID获取多媒体
		MissionMedia missionMedia = new MissionMedia();
		errInfo.setLength(0);
		if(MissionDbManager2.getInstance(context) == null)
		{
			//TODO 应显示错误的
			return false;
		}
		// Loads the single attachment by ID, using token as the key.
		if(!MissionDbManager2.getInstance(context).getMissionMedia(mediaID, missionMedia, token, errInfo))
		{
			return false;
		}

		//根据多媒体类型确定类型标识和扩展名
		String strType;
		String extendName = ".jpg";
		switch(missionMedia.type)
		{
			case 1:
				int fileSubType = missionMedia.subType;
				if(fileSubType == 1)
				{
					strType = "Y";
				}else if(fileSubType == 2)
				{
					strType = "J";
				}else
				{
					strType = "T";
				}
				break;

			case 2:
				strType = "S";
				break;

			case 3:
				strType = "V";
				extendName = ".mp4";
				break;

			default:
				strType = "";
				extendName = "";
				break;
		}

		// Creates the target folder before the file is opened or decrypted.
		FileUtil.mkDirs(dir);

		String tbbh =  mission.isMyCreate ? mission.ylTbbh : mission.tbbh;

		String filename = "";
		if(mission.isMyCreate) {
			filename = mission.ylTbbh + "_" + strType + missionMedia.index + extendName;
		}else {
			filename = StringUtil.getString(mission.taskCode, "") + "_" + StringUtil.getString(mission.xzqdm, "") + "_"
					+ StringUtil.getString(tbbh, "") + "_" + strType + missionMedia.index + extendName;
		}
		
		// Non-video attachments are written from their in-memory bytes; videos (type 3) are
		// decrypted from their stored path straight into dir under the same filename.
		if(missionMedia.type != 3) {
			String videoPath = String.format(Locale.getDefault(), "%s/%s", dir, filename);
			//写入文件
			FileOutputStream fout = null;
			try {
				fout = new FileOutputStream(videoPath);
				fout.write(missionMedia.data);
				fout.close();
			} catch (Exception e) {
				errInfo.append(e.toString());
				return false;
			} finally {
				// Also closes the stream when write fails before the explicit close.
				IOUtils.closeQuietly(fout);
			}
		}else{
			boolean bRet = DencryptUtil.decryptFile(missionMedia.videoPath,
					dir, filename, token, errInfo);
			if(bRet == false){
				return false;
			}
			
		}
		
		return true;
	}

	/**
	 * 将图斑附件写入到excel表格中，成功返回true，否则返回false
	 * @param file 文件路径
	 * @param mission 任务
	 * @param secretKey 密钥
	 * @param errInfo 错误信息
	 * @return 写入成功返回true，否则返回false
	 */
	public boolean writeMissionAttToFile(File  file, Mission mission, String secretKey, StringBuffer errInfo) {
		errInfo.setLength(0);
		try {
			// The workbook is created on the first call only; later calls append to it whatever
			// file is passed, until closeWorkbook runs.
			if(workbook == null) {
				workbook = Workbook.createWorkbook(file);
				basicSheet = workbook.createSheet("图斑信息", 0);
				mediaSheet = workbook.createSheet("附件表", 1);
			}
			
			// Headers, the plot row and the attachment rows are written in this order, because the
			// row writers check that a header row exists.
			if(!createSheetHeader(errInfo))
				return false;
			if(!writeBasicIntoSheet(mission, errInfo))
				return false;
			if(!writeMediaIntoSheet(mission, secretKey, errInfo))
				return false;
		} catch (Exception e) {
			errInfo.append("writeMissionAttToFile error: ");
			errInfo.append(e.toString());
			return false;
		} 
		return true;
	}

	/**
	 * 保存图斑附件相关多媒体文件，成功返回true，否则返回false
	 * @param file 文件路径
	 * @param mission 任务
	 * @param secretKey 密钥
	 * @param errInfo 错误信息
	 * @return 写入成功返回true，否则返回false
	 */
	public boolean saveMissionMedia(File  file, Mission mission, String secretKey, StringBuffer errInfo) {
		errInfo.setLength(0);

		String tbbh = mission.isMyCreate ? mission.ylTbbh : mission.tbbh;
		// Example: a workbook in /sd/out with xzqdm "420102" and tbbh "15" puts files in
		// /sd/out/420102/15.
		String dir = file.getParent() + "/" + mission.xzqdm + "/"
				+ tbbh;
		FileUtil.mkDirs(dir);

		List<MissionMedia> medias = new ArrayList<MissionMedia>();
		// Loads the attachment list only for the IDs; saveMediaFile reloads each attachment in
		// full.
		if(!MissionDbManager2.getInstance(context).getMissionMediasByMissionId(mission.id, medias, secretKey, errInfo))
		{
			return false;
		}

		boolean bRet = true;
		// Keeps saving after a failure and reports false if any file failed; because saveMediaFile
		// clears errInfo on each call, it holds only the most recent message.
		for(int i =0; i < medias.size(); i++) {
			if(!saveMediaFile(dir, medias.get(i).id, mission, secretKey, errInfo))
				bRet = false;
		}

		return bRet;
	}
}
