/*
 * Gives shared access to a SQLite help database with the tables help, media and answer.
 * getInstance builds a manager that opens the file at SurveyApp.HELP_DB_PATH, copying help.db from
 * assets first if it is missing, and caches the manager only when opening succeeded. Every query
 * and insert method returns success as a boolean and writes error text into an optional
 * StringBuffer, which it clears first. close releases the database and clears the cached instance,
 * so the next getInstance opens it again.
 */
package help;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.help.bean.Answer;
import com.garralin.cloudquery_leader.help.bean.HelpQuestion;
import com.garralin.cloudquery_leader.help.bean.QuestionAnswerPic;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class QuestionDbManager {
    /**
     * Holds the manager only after its database has opened.
     */
    private static QuestionDbManager instance = null;

    private SQLiteDatabase db = null;
    private Context context = null;


    private QuestionDbManager(Context context) {
        this.context = context;
        StringBuffer info = new StringBuffer();
        // The error text gathered in info is discarded here; getInstance detects failure by db
        // staying null.
        if (!openDatabase(SurveyApp.HELP_DB_PATH, info)) {
            instance = null;
        }
    }

    public static QuestionDbManager getInstance(Context context) {
        if (instance == null) {
            QuestionDbManager manager = new QuestionDbManager(context);
            // A manager that failed to open is returned but not cached, so each later call builds
            // a new one and retries opening. Calls on such a manager hit a null db inside their
            // try blocks and return false.
            if (manager.db == null) {
                return manager;
            }
            instance = manager;
        }
        return instance;
    }

    /**
     * Returns false with a reason in info for a null path, a file still missing after the asset
     * copy, or an open error.
     */
    public boolean openDatabase(String strDbPath, StringBuffer info) {
        if (info != null) {
            info.setLength(0);
        }
        if (strDbPath == null) {
            if (info != null) {
                info.append("strDbPath is null ");
            }
            return false;
        }

        File file = new File(strDbPath);
        if (!file.exists()) {
            // The existence check that follows re-tests strDbPath after this copy attempt.
            PubDef.exportAssetFile(context, SurveyApp.HELP_PATH, "help.db");
        }
        if (!file.exists()) {
            if (info != null) {
                info.append("The file of help.db not exist!");
            }
            return false;
        }

        // 打开数据库SQL路径
        try {
            db = SQLiteDatabase.openDatabase(strDbPath, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception e) {
            if (info != null) {
                info.append("init help db error: ");
                if (e.getMessage() != null) {
                    info.append(e.getMessage());
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Clears entityList and refills it from help ordered by descending help_id, attaching each
     * question's pictures from media.
     */
    public boolean getQuestions(List<HelpQuestion> entityList, StringBuffer info) {
        if (info != null) {
            info.setLength(0);
        }

        if (entityList == null) {
            if (info != null) {
                info.append("getQuestionsFromDb entityList cannot be null!");
            }
            return false;
        }
        entityList.clear();
        try {
            String tableName = "help";
            String strSql = String.format(Locale.getDefault(), "select * from %s order by %s desc",
                    tableName,
                    "help_id"
            );

            Cursor cursor = db.rawQuery(strSql, null);

            while (cursor.moveToNext()) {
                HelpQuestion entity = new HelpQuestion();
                // Columns map as help_id to title, desc to content, phone_model to answer,
                // android_version to errorType, phone_num to createTime and serious to replyTime,
                // mirroring the pairs addQuestion writes.
                entity.setTitle(cursor.getString(cursor.getColumnIndex("help_id")));
                entity.setContent(cursor.getString(cursor.getColumnIndex("desc")));
                entity.setAnswer(cursor.getString(cursor.getColumnIndex("phone_model")));
                entity.setErrorType(cursor.getString(cursor.getColumnIndex("android_version")));
                entity.setCreateTime(cursor.getString(cursor.getColumnIndex("phone_num")));
                entity.setReplyTime(cursor.getString(cursor.getColumnIndex("serious")));
                List<QuestionAnswerPic> mList = new ArrayList<>();

                // Pictures are matched by media.question_id equal to help_id. A question with a
                // null or empty help_id gets an empty list, not null.
                if (entity.getTitle() != null && !entity.getTitle().equals("")) {
                    String medSql = "select * from media where question_id = ?";
                    Cursor mediaCursor = db.rawQuery(medSql, new String[]{entity.getTitle()});
                    while (mediaCursor.moveToNext()) {
                        byte[] bytePic = mediaCursor.getBlob(mediaCursor.getColumnIndex("media"));
                        QuestionAnswerPic pEntity = new QuestionAnswerPic();
                        pEntity.setImageBytes(bytePic);
                        // Each picture's description is set to its question's help_id.
                        pEntity.setDescription(entity.getTitle());
                        mList.add(pEntity);
                    }
                    mediaCursor.close();
                }
                entity.setPics(mList);
                entityList.add(entity);
            }
            cursor.close();

        } catch (Exception e) {
            // Entries added before the failure stay in entityList.
            if (info != null) {
                info.append("getQuestionsFromDb error: ");
                if (e.getMessage() != null) {
                    info.append(e.getMessage());
                }
            }
            return false;
        }
        return true;
    }

    public boolean addQuestion(HelpQuestion entity, StringBuffer info) {
        if (info != null) {
            info.setLength(0);
        }
        // A null entity counts as success and writes nothing.
        if (entity == null) {
            return true;
        }
        try {
            String strSql = String.format(Locale.getDefault(), "insert into %s(help_id, desc, phone_model, android_version, serious ,phone_num) values (?, ?, ?, ?, ?, ?)",
                    "help"
            );
            // 空字符串的 phone_num 存为 null
            Object[] bindArgs = new Object[]{
                    String.valueOf(entity.getTitle()),
                    String.valueOf(entity.getContent()),
                    String.valueOf(entity.getAnswer()),
                    String.valueOf(entity.getErrorType()),
                    String.valueOf(entity.getReplyTime()),
                    entity.getCreateTime().equals("") ? null : entity.getCreateTime()
            };
            // The help row is written only for a non-null title, but the media rows below are
            // inserted in either case. The statements run without a transaction, so rows written
            // before a failure remain.
            if (entity.getTitle() != null) {
                db.execSQL(strSql, bindArgs);
            }
            if (entity.getPics() != null && entity.getPics().size() != 0) {
                for (int i = 0; i < entity.getPics().size(); i++) {
                    db.execSQL("insert into media (question_id, media) values(?,?)", new Object[]{
                            entity.getTitle(),
                            entity.getPics().get(i).getImageBytes()
                    });
                }
            }


        } catch (Exception e) {
            Log.i("QuestionDbManager", e.getMessage());
            if (info != null) {
                info.append("addQuestionToDb error: ");
                if (e.getMessage() != null) {
                    info.append(e.getMessage());
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Returns false for a null id (info left empty), for zero matching rows, and on error. So an
     * empty result is told apart from a failure only by info being empty.
     */
    public boolean getAnswers(String strQuestionId, List<Answer> answerList, StringBuffer info) {
        if (info != null) {
            info.setLength(0);
        }

        if (answerList == null) {
            if (info != null) {
                info.append("getAnswersFromDb answerList cannot be null!");
            }
            return false;
        }
        if (strQuestionId == null) {
            return false;
        }
        answerList.clear();
        try {
            String tableName = "answer";
            String strSql = String.format(Locale.getDefault(), "select * from %s where question_id = ?",
                    tableName
            );

            Cursor cursor = db.rawQuery(strSql, new String[]{strQuestionId});

            while (cursor.moveToNext()) {
                Answer entity = new Answer();
                entity.setQuestionId(cursor.getString(cursor.getColumnIndex("question_id")));
                // Taken from the argument; it equals question_id because the query filters on it.
                entity.setHelpId(strQuestionId);
                entity.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                entity.setTime(cursor.getString(cursor.getColumnIndex("time")));
                entity.setContent(cursor.getString(cursor.getColumnIndex("content")));
                answerList.add(entity);
            }
            cursor.close();
            if (answerList.size() == 0) {
                return false;
            }
        } catch (Exception e) {
            if (info != null) {
                info.append("getAnswersFromDb error: ");
                if (e.getMessage() != null) {
                    info.append(e.getMessage());
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Replaces rather than adds: all answers for the question id are deleted before the new one is
     * inserted. Two calls with the same id therefore leave only the second answer.
     */
    public boolean addAnswer(Answer entity, StringBuffer info) {
        if (info != null) {
            info.setLength(0);
        }
        if (entity == null) {
            return true;
        }
        try {
            String strSqlDelete = "delete from answer where question_id = ?";
            // A null question id becomes "null" here and in the insert, so both statements match
            // the same key.
            db.execSQL(strSqlDelete, new Object[]{String.valueOf(entity.getQuestionId())});

            String tableName1 = "answer";
            String strSql = String.format(Locale.getDefault(), "insert into %s (question_id, time, content, username) values (?, ?, ?, ?)",
                    tableName1
            );

            db.execSQL(strSql, new Object[]{
                    String.valueOf(entity.getQuestionId()),
                    String.valueOf(entity.getTime()),
                    String.valueOf(entity.getContent()),
                    String.valueOf(entity.getUsername())
            });
        } catch (Exception e) {
            if (info != null) {
                info.append("addAnswerToDb error: ");
                if (e.getMessage() != null) {
                    info.append(e.getMessage());
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Clears the cached instance even when this object is not the cached one.
     */
    public void close() {
        if (db != null) {
            db.close();
            db = null;
        }
        instance = null;
    }
}
