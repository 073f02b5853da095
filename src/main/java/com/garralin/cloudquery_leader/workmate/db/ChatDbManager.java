package com.garralin.cloudquery_leader.workmate.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_leader.workmate.Chat.ChatBasic;
import com.garralin.cloudquery_leader.workmate.Chat.ChatMessage;
import com.garralin.cloudquery_leader.workmate.bean.CloudFilterBean;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.log.LogUtils2;

/**
 * This is a single shared manager over one static handle to the chat database. It uses the basic
 * table, with one row per id, and the Message table, whose rows point to basic through basicId.
 * Most methods clear errBuff first and report failure by returning false or 0.
 */
public class ChatDbManager {
    private static final String Table_basic = "basic";
    private static final String Table_Message = "Message";
    private static final String COLUMN_NVARCHAR2 = "NVARCHAR2";
    private static final String COLUMN_INT = "INT";
    private static final String COLUMN_DOUBLE = "DOUBLE";

    private static ChatDbManager chatDbManager = null;
    private static SQLiteDatabase m_DbChat = null;
    private Context m_context;

    Map<String, String> columnMap = new HashMap<>();
    private Map<String, String> basicColumnMap = new HashMap<>();

    public static ChatDbManager getInstance(Context context) {
        // A null handle also forces a rebuild. This covers the case after clearInstance and the
        // case where the database failed to open, so the next call tries to open it again.
        if (chatDbManager == null || m_DbChat == null) {
            chatDbManager = new ChatDbManager(context);
        }
        return chatDbManager;
    }
    public void clearInstance(){
        if(m_DbChat != null){
            m_DbChat.close();
            m_DbChat = null;
        }
        if(chatDbManager != null){
            chatDbManager = null;
        }
    }

    private ChatDbManager(Context context) {
        this.m_context = context;

        StringBuffer errBuff = new StringBuffer();

        // Order matters here. The database must be open before columns are added, and topTime must
        // exist before its NULL values are normalised. Each step still runs when an earlier one
        // fails.
        if (!initDb(m_context, SurveyApp.CHAT_DB_PATH, errBuff)) {
            chatDbManager = null;
        }
        if (!initDbMessageTableColumn(errBuff)) {
            chatDbManager = null;
        }
        if (!initDbBasicTableColumn(errBuff)) {
            chatDbManager = null;
        }

        updateBasicTopTimeIsNullToDb(errBuff);

    }

    /**
     * A missing chat.db is first copied out of the assets as chat.db into CHAT_DB_DIR_PATH. The
     * second check catches a failed copy. The handle is static, so once it is open, later calls
     * keep it.
     */
    private boolean initDb(Context context, String dbPath, StringBuffer errBuff) {
        errBuff.setLength(0);
        if (null == m_DbChat) {
            if (dbPath == null) {
                return false;
            }
            // 数据库文件不存在时从assets导出
            File dbFile = new File(dbPath);
            if (!dbFile.exists()) {
                String outDir = SurveyApp.CHAT_DB_DIR_PATH;
                PubDef.exportAssetFile(context, outDir, "chat.db");
            }
            if (!dbFile.exists()) {
                return false;
            }
            try {
                m_DbChat = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            } catch (Exception e) {
                errBuff.append("initDb: " + e.getMessage());
                LogUtils2.writeCrashLog(context, "initDb: " + e.getMessage());

                return false;
            }

        }

        return true;
    }

    private boolean initDbMessageTableColumn(StringBuffer errBuff) {
        columnMap.put("f_shareId", COLUMN_NVARCHAR2);
        columnMap.put("isSaveShare", COLUMN_INT);
        columnMap.put("shareAcceptedId", COLUMN_NVARCHAR2);
        columnMap.put("f_contentType", COLUMN_INT);
        columnMap.put("f_imageUrl", COLUMN_NVARCHAR2);
        columnMap.put("f_timeLength", COLUMN_NVARCHAR2);
        columnMap.put("f_localPath", COLUMN_NVARCHAR2);
        columnMap.put("f_fileMD5", COLUMN_NVARCHAR2);
        columnMap.put("widthHeight", COLUMN_NVARCHAR2);
        columnMap.put("iconUrl", COLUMN_NVARCHAR2);
        columnMap.put("isRead", COLUMN_INT);

		// HashMap gives no fixed order. The loop stops at the first failure, so later columns may
		// stay missing until the next start. Columns that already exist are skipped, so rerunning
		// this is harmless.
		for (Map.Entry<String, String> entry : columnMap.entrySet()) {
			String key = entry.getKey();
			String columnType = entry.getValue();
			if(!addMessageTableColumn(key,columnType,errBuff))
			{
				return false;
			}
		}

        return true;
    }

    private boolean initDbBasicTableColumn(StringBuffer errBuff) {
        basicColumnMap.put("topTime", COLUMN_NVARCHAR2);
        basicColumnMap.put("isIgnoreNotify", COLUMN_INT);
        basicColumnMap.put("iconUrl", COLUMN_NVARCHAR2);

        for (Map.Entry<String, String> entry : basicColumnMap.entrySet()) {
            String key = entry.getKey();
            String columnType = entry.getValue();
            if(!addBasicTableColumn(key,columnType,errBuff))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Adds a column only when it is not already there, so this can run at every start. The name
     * and type come from the fixed maps above.
     */
    private boolean addMessageTableColumn(String columnName, String type, StringBuffer errBuff) {
    	errBuff.setLength(0);
    	
        boolean bOk = DbUtil.checkColumnExists2(m_DbChat, Table_Message, columnName, errBuff);
        
        // 如果已经存在该字段,直接返回true
        if(bOk)
        {
        	return true;
        }
        
        try {
            String sSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN %s %s ", Table_Message, columnName, type);
            m_DbChat.execSQL(sSql);
            return true;
        } catch (Exception e) {
            errBuff.append("addBasicTableColumn error: ");
            errBuff.append(e.toString());
            return false;
        }
    }

    private boolean addBasicTableColumn(String columnName, String type, StringBuffer errBuff) {
        errBuff.setLength(0);

        boolean bOk = DbUtil.checkColumnExists2(m_DbChat, Table_basic, columnName, errBuff);

        // 如果已经存在该字段,直接返回true
        if(bOk)
        {
            return true;
        }

        try {
            String sSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN %s %s ", Table_basic, columnName, type);
            m_DbChat.execSQL(sSql);
            return true;
        } catch (Exception e) {
            errBuff.append("addBasicTableColumn error: ");
            errBuff.append(e.toString());
            return false;
        }
    }

    public boolean saveBasic(ChatBasic chatBasic, StringBuffer errBuff) {
        errBuff.setLength(0);

        try {
            String sSql = String.format(Locale.getDefault(), "insert into %s(id, chatid, name, time, type, iconUrl, topTime )values(" + "?,?, ?, ?, %d, ?, ? " +
                            ") ",
                    Table_basic, chatBasic.getType());
            m_DbChat.execSQL(sSql, new Object[]{String.valueOf(chatBasic.getId()), String.valueOf(chatBasic.getChatid()),
                    String.valueOf(chatBasic.getName()), String.valueOf(chatBasic.getTime()), String.valueOf(chatBasic.getIconUrl()), "0"});
            return true;
        } catch (Exception e) {
            errBuff.append("saveBasic error: ");
            errBuff.append(e.toString());
            return false;
        }
    }

    /**
     * This upserts by id. The update branch changes only time, name and iconUrl, so chatid, type,
     * topTime and isIgnoreNotify survive. The session's last message is then always inserted.
     */
    public boolean saveAndUpdateBasicFromDb(ChatBasic chatBasic, StringBuffer errBuff) {
        errBuff.setLength(0);
        Cursor cursor = null;
        try {
            String sSql = String.format("select * from %s where id = ?", Table_basic);
            cursor = m_DbChat.rawQuery(sSql, new String[]{String.valueOf(chatBasic.getId())});
            boolean bOk = cursor.moveToNext();
            // The lookup cursor is closed before any write on the same handle.
            cursor.close();
            if (!bOk) {
                sSql = String.format(Locale.getDefault(), "insert into %s(id, chatid, name, time, type, iconUrl, topTime )values(" + "?,?, ?, ?, %d, ?, ? " +
                                ") ",
                        Table_basic, chatBasic.getType());
                m_DbChat.execSQL(sSql, new Object[]{String.valueOf(chatBasic.getId()), String.valueOf(chatBasic.getChatid()),
                        String.valueOf(chatBasic.getName()), String.valueOf(chatBasic.getTime()), String.valueOf(chatBasic.getIconUrl()), "0"});
            } else {
                sSql = String.format(Locale.getDefault(), "update %s set  time=?, name = ? , iconUrl=? where  id = ? ",
                        Table_basic);
                m_DbChat.execSQL(sSql, new Object[]{String.valueOf(chatBasic.getTime()), String.valueOf(chatBasic.getName()),
                        String.valueOf(chatBasic.getIconUrl()), String.valueOf(chatBasic.getId())});
            }

            if (!saveMessageFromDb(chatBasic.getLastChatMessage(), errBuff)) {
                return false;
            }


        } catch (Exception e) {
            if (null != cursor) {
                cursor.close();
            }
            errBuff.append("saveAndUpdateBasicFromDb error: ");
            errBuff.append(e.toString());
            return false;
        }

        return true;
    }

    public boolean updateBasicTopToDb(WorkGroup workGroup, boolean isTop, StringBuffer errBuff) {
        errBuff.setLength(0);

        try {
            String sqlSearch = String.format("select * from %s where id = ?",Table_basic);
            Cursor cursor = m_DbChat.rawQuery(sqlSearch,new String[]{String.valueOf(workGroup.getAccid())});

            boolean isExit = cursor.moveToNext();
            cursor.close();
            if(!isExit){
                // A conversation missing from basic is created first, so the topTime update that
                // follows has a row to change. Such a row is keyed by the group's accid, uses the
                // workId as chatid, has type 2, and has an empty iconUrl.
                String sSql = String.format(Locale.getDefault(), "insert into %s(id, chatid, name, time, type, iconUrl, topTime )values(" + "?,?, ?, ?, %d, ?, ? " +
                                ") ",
                        Table_basic, 2);
                m_DbChat.execSQL(sSql, new Object[]{String.valueOf(workGroup.getAccid()), String.valueOf(workGroup.getWorkId()),
                        String.valueOf(workGroup.getName()), String.valueOf(System.currentTimeMillis()), "", "0"});
            }

            String sSql = String.format("update %s set topTime = ? where id = ?",Table_basic);
            // Pinning stores the current time, so the most recently pinned conversation sorts
            // first. Unpinning stores "0", which isBasicTopFromDb reads as not pinned.
            m_DbChat.execSQL(sSql, new Object[]{isTop ? String.valueOf(System.currentTimeMillis()) : "0",
                    String.valueOf(workGroup.getAccid())});

            return true;
        } catch (Exception e) {
            errBuff.append("updateBasicTopToDb error: ");
            errBuff.append(e.toString());
            return false;
        }

    }

    public boolean updateIsIgnoreNotifyToDb(WorkGroup workGroup, int isIgnoreNotify, StringBuffer errBuff) {
        errBuff.setLength(0);

        try {
            String sqlSearch = String.format("select * from %s where id = ?",Table_basic);
            Cursor cursor = m_DbChat.rawQuery(sqlSearch,new String[]{String.valueOf(workGroup.getAccid())});

            boolean isExit = cursor.moveToNext();
            cursor.close();
            if(!isExit){
                String sSql = String.format(Locale.getDefault(), "insert into %s(id, chatid, name, time, type, iconUrl, topTime )values(" + "?,?, ?, ?, %d, ?, ? " +
                                ") ",
                        Table_basic, 2);
                m_DbChat.execSQL(sSql, new Object[]{String.valueOf(workGroup.getAccid()), String.valueOf(workGroup.getWorkId()),
                        String.valueOf(workGroup.getName()), String.valueOf(System.currentTimeMillis()), "", "0"});
            }

            // The value goes straight into the SQL text. getAllMessageNumFromDb leaves
            // conversations with isIgnoreNotify 2 out of the total unread count.
            String sSql = String.format("update %s set isIgnoreNotify = %s where id = ?",Table_basic,
                    isIgnoreNotify);
            m_DbChat.execSQL(sSql, new Object[]{String.valueOf(workGroup.getAccid())});

            return true;
        } catch (Exception e) {
            errBuff.append("updateIsIgnoreNotifyToDb error: ");
            errBuff.append(e.toString());
            return false;
        }
    }

    public boolean updateBasicNameFromDb(String id, String name, StringBuffer errBuff) {
        errBuff.setLength(0);

        try {
            String sSql = String.format("update %s set name = ? where id = ?",Table_basic);
            m_DbChat.execSQL(sSql, new Object[]{String.valueOf(name), String.valueOf(id)});

            return true;
        } catch (Exception e) {
            errBuff.append("updateBasicNameFromDb error: ");
            errBuff.append(e.toString());
            return false;
        }
    }

    public boolean updateBasicIconToDb(ChatBasic basic, StringBuffer errBuff) {
        errBuff.setLength(0);

        try {
            String sSql = String.format("update %s set iconUrl = ? where chatid = ?",Table_basic);
            m_DbChat.execSQL(sSql, new Object[]{String.valueOf(basic.getIconUrl()), String.valueOf(basic.getChatid())});

            return true;
        } catch (Exception e) {
            errBuff.append("updateBasicIconToDb error: ");
            errBuff.append(e.toString());
            return false;
        }
    }

    /**
     * Columns added by ALTER TABLE start as NULL on existing rows. Setting them to '0' keeps
     * sorting and the pinned check consistent with rows written here.
     */
    public boolean updateBasicTopTimeIsNullToDb(StringBuffer errBuff) {
        errBuff.setLength(0);

        try {
            String sSql = String.format("update %s set topTime = '0' where topTime is NULL or topTime = ''",Table_basic);
            m_DbChat.execSQL(sSql);

            return true;
        } catch (Exception e) {
            errBuff.append("updateBasicTopTimeIsNullToDb error: ");
            errBuff.append(e.toString());
            return false;
        }
    }

    public int isIgnoreNotifyFromDb(String id, StringBuffer errBuff) {
        errBuff.setLength(0);

        String sql = String.format("select isIgnoreNotify from %s where id = ? ",Table_basic);

        Cursor cursor = null;
        try {
            cursor = m_DbChat.rawQuery(sql,new String[]{String.valueOf(id)});
            if (cursor.moveToNext()) {
                // The result is 0 both when the conversation is missing and when the stored value
                // cannot be parsed.
                return StringUtil.getInt(cursor.getString(0), 0);
            }
            cursor.close();
        } catch (Exception e) {
            errBuff.append("isIgnoreNotifyFromDb error: ");
            errBuff.append(e.toString());
            if(cursor != null){
                cursor.close();
            }
            return 0;
        }

        return 0;
    }

    public boolean isBasicTopFromDb(String id, StringBuffer errBuff) {
        errBuff.setLength(0);

        String sql = String.format("select topTime from %s where id = ? ",Table_basic);

        Cursor cursor = null;
        try {
            cursor = m_DbChat.rawQuery(sql,new String[]{String.valueOf(id)});
            while (cursor.moveToNext()) {
                long timeStamp = StringUtil.getLong(cursor.getString(0), 0);
                // Any non-zero topTime means pinned. NULL or text that cannot be parsed reads as
                // 0.
                if (timeStamp != 0) {
                    return true;
                }
            }
            cursor.close();
        } catch (Exception e) {
            errBuff.append("isBasicTopFromDb error: ");
            errBuff.append(e.toString());
            if(cursor != null){
                cursor.close();
            }
            return false;
        }

        return false;
    }

    public boolean getMessageListFromDb(List<ChatMessage> messageList, String basicId, int pageIndex,
                                        StringBuffer errBuff) {
        errBuff.setLength(0);
        messageList.clear();

        String sql = String.format("select id, basicId, userid,username, content, " +
                        "usertype, type, time, isshowtime,shareType,shareJson ,isSaveShare,f_shareId, " +
                        "shareAcceptedId, f_contentType, f_imageUrl, f_timeLength, " +
                        "f_localPath, f_fileMD5, widthHeight, iconUrl, isRead  " +
                        " from %s where basicId =? order by  time desc ",
                Table_Message);

        // A negative pageIndex returns every message. Otherwise the page holds PageSize rows,
        // newest first. For example, pageIndex 2 skips 20 rows and returns rows 21 to 30.
        if(pageIndex >= 0) {
            sql += "  Limit " + String.valueOf(PageSize) + " Offset " + String.valueOf(pageIndex * PageSize);
        }

        Cursor cursor = null;
        try {
            cursor = m_DbChat.rawQuery(sql,new String[]{String.valueOf(basicId)});
            while (cursor.moveToNext()) {
                ChatMessage message = new ChatMessage();
                message.setId(cursor.getString(0));
                message.setSessionId(cursor.getString(1));
                message.setUserid(cursor.getString(2));
                message.setUsername(cursor.getString(3));
                message.setContent(cursor.getString(4));
                message.setUserType(cursor.getInt(5));
                message.setType(cursor.getInt(6));
                // A NULL or non-numeric time throws here. The method then returns false, and the
                // list keeps only the rows read so far.
                message.setTime(Long.parseLong(cursor.getString(7)));
                message.setShowTime(cursor.getInt(8) == 1);
                message.setShareType(cursor.getInt(9));
                message.setShareJson(cursor.getString(10));
                message.setIsSaveShare(cursor.getInt(11));
                message.setShareId(cursor.getString(12));
                message.setShareAcceptedId(cursor.getString(13));

                message.setMsgContentType(cursor.getInt(14));
                message.setImageUrl(cursor.getString(15));

                String timeLengthStr = cursor.getString(16);
                // A missing length is read as 0, but a non-numeric text still throws
                // NumberFormatException.
                if(timeLengthStr == null){
                    timeLengthStr = "0";
                }
                message.setTimeLength(Long.parseLong(timeLengthStr));

                message.setLocalPath(cursor.getString(17));
                message.setFileMD5(cursor.getString(18));
                message.setWidthHeight(cursor.getDouble(19));
                message.setIconUrl(StringUtil.getString(cursor.getString(20), "null", ""));
                message.setIsRead(cursor.getInt(21));

                messageList.add(message);
            }
            cursor.close();
        } catch (Exception e) {
            errBuff.append("getMessageListFromDb error: ");
            errBuff.append(e.toString());
            if(cursor != null){
                cursor.close();
            }
            return false;
        }

        return true;
    }

    public boolean getAllCloudServiceMessageByBasicId(String basicId, List<ChatMessage> messageList, CloudFilterBean cloudFilterBean ,int pageIndex, int pageSize,
                                                 StringBuffer errBuff){
        errBuff.setLength(0);
        messageList.clear();

        String sql = String.format("select id, basicId,userid, username, content, usertype, type, time, isshowtime ,shareType,shareJson ,isSaveShare,f_shareId, shareAcceptedId, f_contentType, f_imageUrl, " +
                "f_timeLength, f_localPath, f_fileMD5, widthHeight, iconUrl  from %s where basicId =? and shareType = 2 ", Table_Message);

        // Only user types 0 and 1 filter the results. Any other value returns messages from all
        // user types.
        if(cloudFilterBean.getUserType() == 1 || cloudFilterBean.getUserType() == 0){
            sql += " and usertype = " + String.valueOf(cloudFilterBean.getUserType()) + " ";
        }

        // When none of the three flags is set, no isSaveShare filter is added, so every shared
        // message matches.
        if(cloudFilterBean.isNonw() || cloudFilterBean.isSaved() || cloudFilterBean.isCaceled()) {
            StringBuilder saveStateFilter = new StringBuilder();
            saveStateFilter.append(" and ");
            saveStateFilter.append(" ( ");
            if(cloudFilterBean.isNonw()){
                saveStateFilter.append(" isSaveShare = " + 0 + " ");
                saveStateFilter.append("or");
            }
            if(cloudFilterBean.isSaved()){
                saveStateFilter.append(" isSaveShare = " + 1 + " ");
                saveStateFilter.append("or");
            }
            if(cloudFilterBean.isCaceled()){
                saveStateFilter.append(" isSaveShare = " + 2 + " ");
                saveStateFilter.append("or");
            }
            // Every condition is followed by "or". Removing the last two characters drops the
            // trailing one. For example, saved plus canceled gives " ( isSaveShare = 1 or
            // isSaveShare = 2  ) ".
            saveStateFilter.delete(saveStateFilter.length() - 2, saveStateFilter.length());
            saveStateFilter.append(" ) ");
            sql += saveStateFilter.toString();
        }

        if(cloudFilterBean.getTimeSort() == SortType.Desc){
            sql +=  " order by  time desc ";
        }
        else{
            sql +=  " order by  time asc ";
        }


        if(pageIndex >= 0) {
            sql += "  Limit " + String.valueOf(pageSize) + " Offset " + String.valueOf(pageIndex * pageSize);
        }

        Cursor cursor = null;
        try {
            cursor = m_DbChat.rawQuery(sql,new String[]{String.valueOf(basicId)});
            while (cursor.moveToNext()) {
                ChatMessage message = new ChatMessage();
                message.setId(cursor.getString(0));
                message.setSessionId(cursor.getString(1));
                message.setUserid(cursor.getString(2));
                message.setUsername(cursor.getString(3));
                message.setContent(cursor.getString(4));
                message.setUserType(cursor.getInt(5));
                message.setType(cursor.getInt(6));
                message.setTime(Long.parseLong(cursor.getString(7)));
                message.setShowTime(cursor.getInt(8) == 1);
                message.setShareType(cursor.getInt(9));
                message.setShareJson(cursor.getString(10));
                message.setIsSaveShare(cursor.getInt(11));
                message.setShareId(cursor.getString(12));
                message.setShareAcceptedId(cursor.getString(13));

                message.setMsgContentType(cursor.getInt(14));
                message.setImageUrl(cursor.getString(15));

                String timeLengthStr = cursor.getString(16);
                if(timeLengthStr == null){
                    timeLengthStr = "0";
                }
                message.setTimeLength(Long.parseLong(timeLengthStr));

                message.setLocalPath(cursor.getString(17));
                message.setFileMD5(cursor.getString(18));
                message.setWidthHeight(cursor.getDouble(19));
                message.setIconUrl(StringUtil.getString(cursor.getString(20), "null", ""));

                messageList.add(message);
            }
            cursor.close();
        } catch (Exception e) {
            errBuff.append("getAllCloudQueryMessageByBasicId error: ");
            errBuff.append(e.toString());
            if(cursor != null){
                cursor.close();
            }
            return false;
        }

        return true;
    }

    /**
     * Shared messages with shareType 1, oldest first, with no paging.
     */
    public boolean getAllSnapMessageByBasicId(String basicId, List<ChatMessage> messageList,
                                                 StringBuffer errBuff){
        errBuff.setLength(0);
        messageList.clear();

        String sql = String.format("select id, basicId,userid, username, content, usertype, type, time, isshowtime ,shareType,shareJson ,isSaveShare,f_shareId, shareAcceptedId, f_contentType, f_imageUrl, " +
                "f_timeLength, f_localPath, f_fileMD5, widthHeight, iconUrl  from %s where basicId =? and shareType = 1  order by  time asc ", Table_Message);


        Cursor cursor = null;
        try {
            cursor = m_DbChat.rawQuery(sql,new String[]{String.valueOf(basicId)});
            while (cursor.moveToNext()) {
                ChatMessage message = new ChatMessage();
                message.setId(cursor.getString(0));
                message.setSessionId(cursor.getString(1));
                message.setUserid(cursor.getString(2));
                message.setUsername(cursor.getString(3));
                message.setContent(cursor.getString(4));
                message.setUserType(cursor.getInt(5));
                message.setType(cursor.getInt(6));
                message.setTime(Long.parseLong(cursor.getString(7)));
                message.setShowTime(cursor.getInt(8) == 1);
                message.setShareType(cursor.getInt(9));
                message.setShareJson(cursor.getString(10));
                message.setIsSaveShare(cursor.getInt(11));
                message.setShareId(cursor.getString(12));
                message.setShareAcceptedId(cursor.getString(13));

                message.setMsgContentType(cursor.getInt(14));
                message.setImageUrl(cursor.getString(15));

                String timeLengthStr = cursor.getString(16);
                if(timeLengthStr == null){
                    timeLengthStr = "0";
                }
                message.setTimeLength(Long.parseLong(timeLengthStr));

                message.setLocalPath(cursor.getString(17));
                message.setFileMD5(cursor.getString(18));
                message.setWidthHeight(cursor.getDouble(19));
                message.setIconUrl(StringUtil.getString(cursor.getString(20), "null", ""));

                messageList.add(message);
            }
            cursor.close();
        } catch (Exception e) {
            errBuff.append("getAllSnapMessageByBasicId error: ");
            errBuff.append(e.toString());
            if(cursor != null){
                cursor.close();
            }
            return false;
        }

        return true;
    }

    /**
     * Messages whose f_contentType is 1 or 3, oldest first, with no paging. isRead is not selected
     * and keeps the ChatMessage default.
     */
    public boolean getAllMediaMessageByBasicId(String basicId, List<ChatMessage> messageList,
                                                StringBuffer errBuff){
        errBuff.setLength(0);
        messageList.clear();

        String sql = String.format("select id, basicId,userid, username, content, usertype, type, time, isshowtime ,shareType,shareJson " +
                ",isSaveShare,f_shareId, shareAcceptedId, f_contentType, f_imageUrl, " +
                "f_timeLength, f_localPath, f_fileMD5, widthHeight, iconUrl  from %s where basicId =? and (f_contentType = 1 or f_contentType = 3) order by  time asc ", Table_Message);


        Cursor cursor = null;
        try {
            cursor = m_DbChat.rawQuery(sql,new String[]{String.valueOf(basicId)});
            while (cursor.moveToNext()) {
                ChatMessage message = new ChatMessage();
                message.setId(cursor.getString(0));
                message.setSessionId(cursor.getString(1));
                message.setUserid(cursor.getString(2));
                message.setUsername(cursor.getString(3));
                message.setContent(cursor.getString(4));
                message.setUserType(cursor.getInt(5));
                message.setType(cursor.getInt(6));
                message.setTime(Long.parseLong(cursor.getString(7)));
                message.setShowTime(cursor.getInt(8) == 1);
                message.setShareType(cursor.getInt(9));
                message.setShareJson(cursor.getString(10));
                message.setIsSaveShare(cursor.getInt(11));
                message.setShareId(cursor.getString(12));
                message.setShareAcceptedId(cursor.getString(13));

                message.setMsgContentType(cursor.getInt(14));
                message.setImageUrl(cursor.getString(15));

                String timeLengthStr = cursor.getString(16);
                if(timeLengthStr == null){
                    timeLengthStr = "0";
                }
                message.setTimeLength(Long.parseLong(timeLengthStr));

                message.setLocalPath(cursor.getString(17));
                message.setFileMD5(cursor.getString(18));
                message.setWidthHeight(cursor.getDouble(19));
                message.setIconUrl(StringUtil.getString(cursor.getString(20), "null", ""));

                messageList.add(message);
            }
            cursor.close();
        } catch (Exception e) {
            errBuff.append("getAllMediaMessageByBasicId error: ");
            errBuff.append(e.toString());
            if(cursor != null){
                cursor.close();
            }
            return false;
        }

        return true;
    }

    public int getMessageNumFromDb(String basicId) {
        int redNum = 0;
        Cursor cursor = null;
        try {
            // A message counts as unread while isNew is 0. updateMessageIsNewByBasicID and
            // updateAllMessageIsNew set it to 1.
            String sSql = String.format(Locale.getDefault(),"select count(*) from %s where isNew=0 AND basicId =?",
                    Table_Message);
            cursor = m_DbChat.rawQuery(sSql,new String[]{String.valueOf(basicId)});
            cursor.moveToFirst();
            redNum = cursor.getInt(0);
        } catch (Exception e) {
            if(cursor != null){
                cursor.close();
            }
            return 0;
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return redNum;
    }

    public int getAllMessageNumFromDb() {
        int redNum = 0;
        Cursor cursor = null;
        try {
            // Total unread count. Conversations whose isIgnoreNotify is 2 are left out.
            String sSql = String.format(Locale.getDefault(),"select count(*) from %s where isNew=0 and basicId not in (select id from %s where isIgnoreNotify = 2)",
                    Table_Message,Table_basic);
            cursor = m_DbChat.rawQuery(sSql,null);
            cursor.moveToFirst();
            redNum = cursor.getInt(0);
        } catch (Exception e) {
            if(cursor != null){
                cursor.close();
            }
            return 0;
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return redNum;
    }

    public boolean saveMessageFromDb(ChatMessage lastMessage, StringBuffer errBuff) {
        // The newest stored message must be read before the insert. Otherwise the new message
        // would be compared with itself and the gap would always be zero.
        ChatMessage localLastMessage = new ChatMessage();
        if (!getLastMessageFromDb(localLastMessage, lastMessage.getSessionId(), errBuff)) {
            return false;
        }

        // The separator time is shown when the session has no stored message yet (empty id) or the
        // gap to the newest stored message is greater than ChatActivity.TIME_SHOW. This changes
        // the caller's message object.
        if (TextUtils.isEmpty(localLastMessage.getId()) || lastMessage.getTime() - localLastMessage.getTime() > ChatActivity.TIME_SHOW) {
            lastMessage.setShowTime(true);
        } else {
            lastMessage.setShowTime(false);
        }

        errBuff.setLength(0);

        try {
            // The format arguments fill the %d slots in column order: isNew, usertype, type,
            // isshowtime, shareType, isSaveShare. The sixteen ? slots are filled by
            // messageBindArgs in order. Adding or moving a column means changing this list, the %d
            // arguments and that array together.
            String sSql = String.format(Locale.getDefault(), "insert into %s(id, basicId,userid, username, content, isNew,usertype,type,time,isshowtime " +
                            ",shareType,shareJson,isSaveShare,f_shareId, f_contentType, f_imageUrl, f_timeLength, f_localPath, f_fileMD5, widthHeight, iconUrl, isRead )values(" +
                            "?,?, ?,?, ?, %d ,%d, %d,?, %d, %d,?," +
                            "%d,?, ?, ?, ?, ?, ?, ?, ?, ? " +
                            ") ",
                    Table_Message, lastMessage.getUserType(), lastMessage.getUserType(), lastMessage.getType(), lastMessage.isShowTime() ? 1 : 0,
                    lastMessage.getShareType(), lastMessage.getIsSaveShare());
            m_DbChat.execSQL(sSql, messageBindArgs(lastMessage));
            return true;
        } catch (Exception e) {
            errBuff.append("saveMessageFromDb error: ");
            errBuff.append(e.toString());
            return false;
        }
    }

    /**
     * The order must match the ? slots of the Message insert: id, basicId, userid, username,
     * content, time, shareJson, f_shareId, f_contentType, f_imageUrl, f_timeLength, f_localPath,
     * f_fileMD5, widthHeight, iconUrl, isRead. shareAcceptedId is not written on insert.
     * String.valueOf turns a null field into the text "null", and that is what gets stored.
     */
    private static Object[] messageBindArgs(ChatMessage message) {
        return new Object[]{String.valueOf(message.getId()), String.valueOf(message.getSessionId()), String.valueOf(message.getUserid()),
                String.valueOf(message.getUsername()), String.valueOf(message.getContent()), String.valueOf(message.getTime()),
                String.valueOf(message.getShareJson()), String.valueOf(message.getShareId()), String.valueOf(message.getMsgContentType()),
                String.valueOf(message.getImageUrl()), String.valueOf(message.getTimeLength()), String.valueOf(message.getLocalPath()),
                String.valueOf(message.getFileMD5()), String.format(Locale.US, "%f", message.getWidthHeight()),
                String.valueOf(message.getIconUrl()), String.valueOf(message.getIsRead())};
    }

    /**
     * Same insert as saveMessageFromDb, but it keeps the caller's isShowTime and does not read the
     * newest stored message first.
     */
    public boolean saveMessage(ChatMessage lastMessage, StringBuffer errBuff) {


        errBuff.setLength(0);

        try {
            String sSql = String.format(Locale.getDefault(), "insert into %s(id, basicId,userid, username, content, isNew,usertype,type,time,isshowtime " +
                            ",shareType,shareJson,isSaveShare,f_shareId, f_contentType, f_imageUrl, f_timeLength, f_localPath, f_fileMD5, widthHeight, iconUrl, isRead )values(" +
                            "?,?, ?,?, ?, %d ,%d, %d,?, %d, %d,?," +
                            "%d,?, ?, ?, ?, ?, ?, ?, ?, ? " +
                            ") ",
                    Table_Message, lastMessage.getUserType(), lastMessage.getUserType(), lastMessage.getType(), lastMessage.isShowTime() ? 1 : 0,
                    lastMessage.getShareType(), lastMessage.getIsSaveShare());
            m_DbChat.execSQL(sSql, messageBindArgs(lastMessage));
            return true;
        } catch (Exception e) {
            errBuff.append("saveMessageFromDb error: ");
            errBuff.append(e.toString());
            return false;
        }
    }

    /**
     * false is returned both for a missing row and for a query error.
     */
    public boolean checkBasicExit(String basicId){
        boolean bOk = false;
        Cursor cursor = null;
        try {
            String sSql = String.format("select * from %s where id = ?",
                    Table_basic);
            cursor = m_DbChat.rawQuery(sSql,new String[]{String.valueOf(basicId)});
            bOk = cursor.moveToNext();
        } catch (Exception e) {
            if(cursor != null){
                cursor.close();
            }
            return false;
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return bOk;
    }

    public boolean checkMessageExit(String messageId){
        boolean bOk = false;
        Cursor cursor = null;
        try {
            String sSql = String.format("select * from %s where id = ?",
                    Table_Message);
            cursor = m_DbChat.rawQuery(sSql,new String[]{String.valueOf(messageId)});
            bOk = cursor.moveToNext();
        } catch (Exception e) {
            if(cursor != null){
                cursor.close();
            }
            return false;
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return bOk;
    }

    /**
     * The result is 0 when the message is missing and also on error. Only errBuff tells the two
     * apart.
     */
    public int getChatTypeByMsgId(String msgId, StringBuffer errBuff) {
        errBuff.setLength(0);
        int chatType = 0;
        Cursor cursor = null;
        try {
            String sSql = String.format(Locale.getDefault(), "select type from %s where id = ?",
                    Table_Message);

            cursor = m_DbChat.rawQuery(sSql, new String[]{String.valueOf(msgId)});

            if (cursor.moveToNext()) {
                chatType = cursor.getInt(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
            errBuff.append("getChatTypeByMsgId error: " + e.getMessage());
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return chatType;
    }

    /**
     * isSaveShare is expected to be 0, 1 or 2. These are the values the cloud filter matches for
     * its nonw, saved and canceled flags.
     */
    public boolean updateMessageIsSaveShareByID(int isSaveShare, String shareAcceptedId, String msgId, StringBuffer errBuff) {
        errBuff.setLength(0);

        try {
            String sSql = String.format(Locale.getDefault(), "update %s set isSaveShare=%d, shareAcceptedId = ? where id =?",
                    Table_Message, isSaveShare);
            m_DbChat.execSQL(sSql, new Object[]{String.valueOf(shareAcceptedId), String.valueOf(msgId)});
            return true;
        } catch (Exception e) {
            errBuff.append("updateMessageIsSaveShareByID error: ");
            errBuff.append(e.toString());
            return false;
        }
    }

    public boolean updateMessageIsNewByBasicID(String sessionId, StringBuffer errBuff) {
        errBuff.setLength(0);

        try {
            String sSql = String.format("update %s set isNew=1 where basicId =?",
                    Table_Message);
            m_DbChat.execSQL(sSql, new Object[]{String.valueOf(sessionId)});
            return true;
        } catch (Exception e) {
            errBuff.append("updateMessageIsNewByBasicID error: ");
            errBuff.append(e.toString());
            return false;
        }
    }

    public boolean updateAllMessageIsNew(StringBuffer errBuff) {
        errBuff.setLength(0);

        try {
            String sSql = String.format("update %s set isNew=1 where 1=1",
                    Table_Message);
            m_DbChat.execSQL(sSql);
            return true;
        } catch (Exception e) {
            errBuff.append("updateMessageIsNewByBasicID error: ");
            errBuff.append(e.toString());
            return false;
        }
    }

    public boolean deleteAllMessageByID(String basicId, StringBuffer errBuff) {
        errBuff.setLength(0);

        try {
            String sSql = String.format("delete from %s where basicId = ?",
                    Table_Message);
            m_DbChat.execSQL(sSql, new Object[]{String.valueOf(basicId)});
            return true;
        } catch (Exception e) {
            errBuff.append("deleteAllMessageByID error: ");
            errBuff.append(e.toString());
            return false;
        }
    }

    public boolean deleteMessageByID(String msgId, StringBuffer errBuff) {
        errBuff.setLength(0);

        try {
            String sSql = String.format("delete from %s where id = ?",
                    Table_Message);
            m_DbChat.execSQL(sSql, new Object[]{String.valueOf(msgId)});
            return true;
        } catch (Exception e) {
            errBuff.append("deleteMessageByID error: ");
            errBuff.append(e.toString());
            return false;
        }
    }

    public boolean deleteBasicByID(String basicId, StringBuffer errBuff) {
        errBuff.setLength(0);

        try {
            // These are two separate statements with no transaction. If the second one fails, the
            // basic row is already gone while its messages remain.
            String sSql = String.format("delete from %s where id = ?",
                    Table_basic);
            m_DbChat.execSQL(sSql, new Object[]{String.valueOf(basicId)});
            sSql = String.format("delete from %s where basicId = ?",
                    Table_Message);
            m_DbChat.execSQL(sSql, new Object[]{String.valueOf(basicId)});
            return true;
        } catch (Exception e) {
            errBuff.append("deleteBasicByID error: ");
            errBuff.append(e.toString());
            return false;
        }
    }

    public boolean updateMessageLocalPath(ChatMessage message, StringBuffer errBuff) {
        errBuff.setLength(0);

        try {
            String sSql = String.format("update %s set f_localPath = ? where id =?",
                    Table_Message);
            m_DbChat.execSQL(sSql, new Object[]{String.valueOf(message.getLocalPath()), String.valueOf(message.getId())});
            return true;
        } catch (Exception e) {
            errBuff.append("updateMessageLocalPath error: ");
            errBuff.append(e.toString());
            return false;
        }
    }


    public boolean getBasicListFromDb(List<ChatBasic> chatBasicList, StringBuffer errBuff) {
        errBuff.setLength(0);
        chatBasicList.clear();
        // Pinned conversations sort first because topTime is "0" when not pinned and a millisecond
        // timestamp when pinned. If topTime has the NVARCHAR2 type added here, SQLite stores it as
        // text and compares it as text. Thirteen-digit timestamps still order by time, and "0"
        // sorts below them.
        String sql = String.format("select id, chatid, name, time, type, topTime, isIgnoreNotify, iconUrl from %s order by  topTime desc, time desc ",
                Table_basic);
        Cursor cursor = null;
        try {
            cursor = m_DbChat.rawQuery(sql,null);
            while (cursor.moveToNext()) {
                ChatBasic chatBasic = new ChatBasic();
                chatBasic.setId(cursor.getString(0));
                chatBasic.setChatid(cursor.getString(1));
                chatBasic.setName(cursor.getString(2));
                chatBasic.setTime(cursor.getString(3));
                chatBasic.setType(cursor.getInt(4));
                chatBasic.setTopTime(StringUtil.getLong(cursor.getString(5), 0L));
                chatBasic.setIsIgnoreNotify(cursor.getInt(6));
                chatBasic.setIconUrl(StringUtil.getString(cursor.getString(7), "null", ""));

                ChatMessage lastMessage = new ChatMessage();
                // Two more queries run for each conversation. If this one fails, the method
                // returns false and the list keeps only the rows added so far.
                // getLastMessageFromDb also clears errBuff.
                if (!getLastMessageFromDb(lastMessage, chatBasic.getId(), errBuff)) {
                    return false;
                }

                chatBasic.setLastChatMessage(lastMessage);
                // Unread count errors show up as 0 here, not as a failure.
                chatBasic.setRedNum(getMessageNumFromDb(chatBasic.getId()));
                chatBasicList.add(chatBasic);
            }
            cursor.close();
        } catch (Exception e) {
            errBuff.append("getBasicListFromDb error: ");
            errBuff.append(e.toString());
            if(cursor != null){
                cursor.close();
            }
            return false;
        }

        return true;
    }

    /**
     * This finds the newest notice (shareType 8) with isRead 2 whose JSON holds "isTop":true with
     * no spaces. If none matches, the method still returns true and lastMessage stays unchanged.
     */
    public boolean getLastNoticeIsTopAndNotRead(ChatMessage lastMessage, String chartId, StringBuffer errBuff) {
        errBuff.setLength(0);
        // The table name is written out here and must stay equal to Table_Message.
        String sql = "select id, basicId,userid, username, content, usertype, type, time, isshowtime ," +
                "shareType,shareJson ,isSaveShare,f_shareId, shareAcceptedId, f_contentType, f_imageUrl, " +
                "f_timeLength, f_localPath, f_fileMD5, widthHeight, iconUrl, isRead  from Message " +
                "where basicId = ? " +
                "and shareType = 8 " +
                "and isRead = 2 " +
                "and shareJson like '%\"isTop\":true%' " +
                "order by  time desc ";

        Cursor cursor = null;
        try {
            cursor = m_DbChat.rawQuery(sql, new String[]{String.valueOf(chartId)});

            if (cursor.moveToNext()) {
                lastMessage.setId(cursor.getString(0));
                lastMessage.setSessionId(cursor.getString(1));
                lastMessage.setUserid(cursor.getString(2));
                lastMessage.setUsername(cursor.getString(3));
                lastMessage.setContent(cursor.getString(4));
                lastMessage.setUserType(cursor.getInt(5));
                lastMessage.setType(cursor.getInt(6));
                lastMessage.setTime(Long.parseLong(cursor.getString(7)));
                lastMessage.setShowTime(cursor.getInt(8) == 1);
                lastMessage.setShareType(cursor.getInt(9));
                lastMessage.setShareJson(cursor.getString(10));
                lastMessage.setIsSaveShare(cursor.getInt(11));
                lastMessage.setShareId(cursor.getString(12));
                lastMessage.setShareAcceptedId(cursor.getString(13));

                lastMessage.setMsgContentType(cursor.getInt(14));
                lastMessage.setImageUrl(cursor.getString(15));

                String timeLengthStr = cursor.getString(16);
                if (timeLengthStr == null) {
                    timeLengthStr = "0";
                }
                lastMessage.setTimeLength(Long.parseLong(timeLengthStr));
                lastMessage.setLocalPath(cursor.getString(17));
                lastMessage.setFileMD5(cursor.getString(18));
                lastMessage.setWidthHeight(cursor.getDouble(19));
                lastMessage.setIconUrl(StringUtil.getString(cursor.getString(20), "null", ""));
                lastMessage.setIsRead(cursor.getInt(21));
            }
            cursor.close();
        } catch (Exception e) {
            errBuff.append("getLastTopNoticeMessageFromDb error: ");
            errBuff.append(e.toString());
            if (cursor != null) {
                cursor.close();
            }
            return false;
        }

        return true;
    }

    /**
     * This returns true even when the session has no messages. In that case lastMessage is left as
     * passed in, so callers test whether its id is empty.
     */
    public boolean getLastMessageFromDb(ChatMessage lastMessage, String basicId, StringBuffer errBuff) {
        errBuff.setLength(0);

        String sql = String.format("select id, basicId,userid, username, content, usertype, type, time, isshowtime ,shareType,shareJson " +
                        ",isSaveShare,f_shareId, shareAcceptedId, f_contentType, f_imageUrl, " +
                        "f_timeLength, f_localPath, f_fileMD5, widthHeight, iconUrl, isRead  from %s where basicId =? order by  time desc ",
                Table_Message);
        Cursor cursor = null;
        try {
            cursor = m_DbChat.rawQuery(sql,new String[]{String.valueOf(basicId)});
            if (cursor.moveToNext()) {
                lastMessage.setId(cursor.getString(0));
                lastMessage.setSessionId(cursor.getString(1));
                lastMessage.setUserid(cursor.getString(2));
                lastMessage.setUsername(cursor.getString(3));
                lastMessage.setContent(cursor.getString(4));
                lastMessage.setUserType(cursor.getInt(5));
                lastMessage.setType(cursor.getInt(6));
                lastMessage.setTime(Long.parseLong(cursor.getString(7)));
                lastMessage.setShowTime(cursor.getInt(8) == 1);
                lastMessage.setShareType(cursor.getInt(9));
                lastMessage.setShareJson(cursor.getString(10));
                lastMessage.setIsSaveShare(cursor.getInt(11));
                lastMessage.setShareId(cursor.getString(12));
                lastMessage.setShareAcceptedId(cursor.getString(13));

                lastMessage.setMsgContentType(cursor.getInt(14));
                lastMessage.setImageUrl(cursor.getString(15));

                String timeLengthStr = cursor.getString(16);
                if(timeLengthStr == null){
                    timeLengthStr = "0";
                }
                lastMessage.setTimeLength(Long.parseLong(timeLengthStr));
                lastMessage.setLocalPath(cursor.getString(17));
                lastMessage.setFileMD5(cursor.getString(18));
                lastMessage.setWidthHeight(cursor.getDouble(19));
                lastMessage.setIconUrl(StringUtil.getString(cursor.getString(20), "null", ""));
                lastMessage.setIsRead(cursor.getInt(21));

            }
            cursor.close();
        } catch (Exception e) {
            errBuff.append("getLastMessageFromDb error: ");
            errBuff.append(e.toString());
            if(cursor != null){
                cursor.close();
            }
            return false;
        }

        return true;
    }

    public boolean updateIsReadByNoticeId(String shareId, StringBuffer errBuff) {
        errBuff.setLength(0);

        try {
            // This is a substring match on the whole shareJson text. Every notice whose JSON
            // contains shareId anywhere is marked read.
            String sSql = "update " + Table_Message + " set isRead = 1 " +
                    "where shareType = 8 " +
                    "and shareJson like ?";

            m_DbChat.execSQL(sSql, new Object[]{"%" + shareId + "%"});
            return true;
        } catch (Exception e) {
            errBuff.append("updateIsReadToDb error: ");
            errBuff.append(e.toString());
            return false;
        }
    }

    public boolean updateIsReadToDb(String msgId, StringBuffer errBuff) {
        errBuff.setLength(0);

        try {
            String sSql = String.format("update %s set isRead = 1 where id = ? ",
                    Table_Message);
            m_DbChat.execSQL(sSql, new Object[]{String.valueOf(msgId)});
            return true;
        } catch (Exception e) {
            errBuff.append("updateIsReadToDb error: ");
            errBuff.append(e.toString());
            return false;
        }
    }

    public boolean updateMessageLocalPathAndContentType(ChatMessage message, StringBuffer errBuff) {
        errBuff.setLength(0);

        try {
            String sSql = String.format("update %s set f_localPath = ?, f_contentType = ? where id =?",
                    Table_Message);
            m_DbChat.execSQL(sSql, new Object[]{String.valueOf(message.getLocalPath()), String.valueOf(message.getMsgContentType()),
                    String.valueOf(message.getId())});
            return true;
        } catch (Exception e) {
            errBuff.append("updateMessageLocalPath error: ");
            errBuff.append(e.toString());
            return false;
        }
    }

    /**
     * userType 0 changes only that user's messages. userType 1 changes every message with usertype
     * 1 and ignores userId.
     */
    public boolean updateAllMessageIconByUserId(String iconUrl, int userType, String userId, StringBuffer errBuff) {
        errBuff.setLength(0);

        try {
            String sSql = "";
            Object[] bindArgs = new Object[0];
            if(userType == 0){
                sSql = String.format("update %s set iconUrl = ? where userid = ? and usertype = 0",
                        Table_Message);
                bindArgs = new Object[]{String.valueOf(iconUrl), String.valueOf(userId)};
            }
            else if(userType == 1){
                sSql = String.format("update %s set iconUrl = ? where usertype = 1",
                        Table_Message);
                bindArgs = new Object[]{String.valueOf(iconUrl)};
            }
            m_DbChat.execSQL(sSql, bindArgs);
            return true;
        } catch (Exception e) {
            errBuff.append("updateAllMessageIconByUserId error: ");
            errBuff.append(e.toString());
            return false;
        }
    }

    /**
     * Only the files are deleted; the Message rows and their f_localPath values stay. Paths stored
     * as the text "null" or left empty are skipped.
     */
    public boolean deleteMediaLocalPath(String basicId,StringBuffer errBuff) {
        errBuff.setLength(0);

        List<String> pathList = new ArrayList<>();

        String sql = String.format("select f_localPath from %s where basicId = ?",
                Table_Message);
        Cursor cursor = null;
        try {
            cursor = m_DbChat.rawQuery(sql,new String[]{String.valueOf(basicId)});
            while (cursor.moveToNext()) {
                String localPath = StringUtil.getString(cursor.getString(0), "null", "");
                if(!TextUtils.isEmpty(localPath)) {
                    pathList.add(localPath);
                }
            }

            if(pathList.size() > 0){
                for(String localPath : pathList){
                    File localFile = new File(localPath);
                    if(localFile.exists()) {
                        // The result of delete is ignored. A file that cannot be removed does not
                        // make the method return false.
                        localFile.delete();
                    }
                }
            }


            cursor.close();
            return true;
        } catch (Exception e) {
            errBuff.append("deleteMediaLocalPath error: ");
            errBuff.append(e.toString());
            if(cursor != null){
                cursor.close();
            }
            return false;
        }
    }

    /**
     * Page size for getMessageListFromDb. For example, pageIndex 1 gives rows 11 to 20.
     */
    public static final int PageSize = 10;
}
