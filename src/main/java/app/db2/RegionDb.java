/*
 * Answers lookups against table xj in the SQLite file at SurveyApp.REGION_DB_PATH: by xzqdm, by
 * xzqmc, by pcode, and by whether a point lies inside a row's f_xmin..f_xmax, f_ymin..f_ymax box.
 * The constructor opens one read-write handle that every query shares. getInstance caches an
 * instance only if that open worked, and reopenDb swaps the handle to another file. Most lookups
 * return the first matching row and report errors through errMsg, which each lookup clears first.
 * Two static helpers read and write plain files without the database.
 */
package app.db2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.util.StringUtil;

import app.log.LogUtils2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RegionDb {
    private SQLiteDatabase database;
    private Context context;
    private static RegionDb instance = null;

    /**
     * When the open failed, the returned object is not cached and holds no handle. Its queries
     * then fail inside their try blocks and report the error in errMsg, and the next call tries to
     * open again.
     */
    public static RegionDb getInstance(Context context) {
        if (instance == null) {
            RegionDb db = new RegionDb(context);
            if (db.database != null) {
                instance = db;
            }
            return db;
        }

        return instance;
    }

    /**
     * A missing file is not created here; the open simply fails.
     */
    private RegionDb(Context context) {
        this.context = context;

        StringBuffer errMsg = new StringBuffer();

        if (!openDb(context, SurveyApp.REGION_DB_PATH, errMsg)) {
            instance = null;
        }
    }

    /**
     * Returns the first line decoded as UTF-8, without its terminator. Returns null when the file
     * is null, missing, empty or unreadable. The reader wraps the same stream, so closing the
     * stream in finally releases it on every path.
     */
    public static String readFirstLine(File file) {
        String valueString = null;

        if (file != null && file.exists()) {
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                valueString = bufferedReader.readLine();

                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        return valueString;
    }

    private boolean openDb(Context context, String dbPath, StringBuffer errMsg) {
        errMsg.setLength(0);

        if (this.database == null) {
            File f = new File(dbPath);
            if (!f.exists()) {
                return false;
            }

            try {
                this.database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            } catch (Exception e) {
                errMsg.append("initDb: " + e.getMessage());
                LogUtils2.writeCrashLog(context, "initDb: " + e.getMessage());
                return false;
            }
        }

        return true;
    }

    /**
     * Replaces the contents rather than appending: the file is deleted and recreated with its
     * parent directories, so the seek to its length lands at 0. Mode rwd writes content
     * synchronously, and the bytes use the platform default charset. Returns false for a null file
     * or content, or on any I/O error.
     */
    public static boolean writeFile(String content, File file) {

        if (file != null && content != null) {
            RandomAccessFile raf = null;
            try {

                if (file.exists()) {
                    file.delete();
                }

                if (!file.exists()) {
                    File dirFile = file.getParentFile();
                    dirFile.mkdirs();
                    file.createNewFile();
                }

                raf = new RandomAccessFile(file, "rwd");

                raf.seek(file.length());

                raf.write(content.getBytes());

                raf.close();

                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        return false;
    }

    /**
     * 根据区划代码获取上级区划代码
     */
    public String getParentCode(String code, StringBuffer errMsg) {
        // Returns pcode of the first row whose xzqdm equals code. A null result with an empty
        // errMsg means no row matched; null with text in errMsg means the query failed. The
        // finally block closes the cursor even after the early return inside the loop.
        errMsg.setLength(0);
        Cursor cursor = null;
        try {
            String sql2 = String.format(Locale.getDefault(), "select pcode from %s where xzqdm = ?", "xj");
            // String.valueOf turns a null code into the text "null", which is then matched like
            // any other value.
            cursor = this.database.rawQuery(sql2, new String[]{String.valueOf(code)});
            while (cursor.moveToNext()) {
                String pcode = cursor.getString(0);
                pcode = StringUtil.getString(pcode, "null", "");
                return pcode;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("getRegionNameByCode error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return null;
    }

    public RegionEntity getRegionByCode(String code, StringBuffer errMsg) {
        // Builds a RegionEntity from the first row whose xzqdm equals code, passing its text
        // columns through StringUtil.getString. Null means no match or an error, and errMsg tells
        // the two apart.
        errMsg.setLength(0);
        Cursor cursor = null;
        try {
            String sql2 = String.format(Locale.getDefault(), "select xzqdm, xzqmc, level, pcode from %s where xzqdm = ?", "xj");
            cursor = this.database.rawQuery(sql2, new String[]{String.valueOf(code)});
            while (cursor.moveToNext()) {
                RegionEntity region = new RegionEntity();
                region.setCode(StringUtil.getString(cursor.getString(0), "null", ""));
                region.setName(StringUtil.getString(cursor.getString(1), "null", ""));
                region.setLevel(cursor.getInt(2));
                region.setPcode(StringUtil.getString(cursor.getString(3), "null", ""));
                return region;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("getRegionByCode error: ");
            errMsg.append(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return null;
    }

    public RegionEntity getRegionByLocation(double x, double y, int grade, StringBuffer errMsg) {
        // Finds the first row of the given level whose box strictly contains (x, y), so a point
        // exactly on an edge matches nothing. The values are formatted into the SQL text rather
        // than bound.
        errMsg.setLength(0);
        errMsg.setLength(0);
        // Locale.US keeps a dot as the decimal separator whatever the device locale, and %f prints
        // six decimals, so x = 116.4 becomes 116.400000 < f_xmax.
        String sql = String.format(Locale.US,
            "select xzqdm, xzqmc, level, pcode from %s where %f < f_xmax " +
                    "and  %f > f_xmin and  %f < f_ymax and %f > f_ymin and level = %d",
            "xj", x, x, y, y, grade);
        Cursor cursor = null;

        RegionEntity region;
        try {
            cursor = this.database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                region = new RegionEntity();
                region.setCode(StringUtil.getString(cursor.getString(0), "null", ""));
                region.setName(StringUtil.getString(cursor.getString(1),"null",""));
                region.setLevel(cursor.getInt(2));
                region.setPcode(StringUtil.getString(cursor.getString(3), "null", ""));
                return region;
            }
            cursor.close();
        } catch (Exception e) {
            // Errors here use e.toString(), which includes the exception class, and no stack trace
            // is printed.
            errMsg.append("getRegionName error: ");
            errMsg.append(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return null;
    }

    /**
     * 根据区划名称获取区划代码
     */
    public String getRegionCodeByName(String name, StringBuffer errMsg) {
        // Returns xzqdm of the first row whose xzqmc equals name exactly. Returns null when
        // nothing matches or the query fails.
        errMsg.setLength(0);
        Cursor cursor = null;
        try {
            String sql2 = String.format(Locale.getDefault(), "select xzqdm from %s where xzqmc = ?", "xj");
            cursor = this.database.rawQuery(sql2, new String[]{String.valueOf(name)});
            while (cursor.moveToNext()) {
                String xzqdm = cursor.getString(0);
                xzqdm = StringUtil.getString(xzqdm, "null", "");
                return xzqdm;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("getRegionCodeByName error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return null;
    }

    public List<RegionEntity> getChildRegions(String code, StringBuffer errMsg) {
        // Returns every row whose pcode equals code. An empty list means no children; null comes
        // back only after an error described in errMsg.
        errMsg.setLength(0);
        List<RegionEntity> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql2 = String.format(Locale.getDefault(), "select xzqdm, xzqmc, level, pcode from %s where pcode = ?", "xj");
            cursor = this.database.rawQuery(sql2, new String[]{String.valueOf(code)});
            while (cursor.moveToNext()) {
                RegionEntity region = new RegionEntity();
                region.setCode(StringUtil.getString(cursor.getString(0), "null", ""));
                region.setName(StringUtil.getString(cursor.getString(1), "null", ""));
                region.setLevel(cursor.getInt(2));
                region.setPcode(StringUtil.getString(cursor.getString(3), "null", ""));

                list.add(region);
            }
            cursor.close();
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("getRegionByCode error: ");
            errMsg.append(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public boolean getRegionNamesByLocation(double x, double y, List<String> names, StringBuffer errMsg) {
        // Clears names, then adds xzqmc, as stored, for each level-3 row whose box strictly
        // contains the point. The list must be non-null. On failure it returns false, and names
        // may hold rows read before the error.
        errMsg.setLength(0);
        names.clear();
        errMsg.setLength(0);

        String sql = String.format(Locale.US,
            "select xzqmc from %s where %f < f_xmax and  %f>f_xmin and  %f< f_ymax and %f>f_ymin and level = 3",
            "xj", x, x, y, y);
        Cursor cursor = null;

        try {
            cursor = this.database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                names.add(name);
            }

            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }

            errMsg.append("getRegionName error: ");
            errMsg.append(e.toString());
            return false;
        }

        return true;
    }

    /**
     * 根据区划代码获取区划名称
     */
    public String getRegionNameByCode(String code, StringBuffer errMsg) {
        // Does the same lookup as getRegionNameOrEmpty, except that no match or an error yields
        // null.
        errMsg.setLength(0);
        Cursor cursor = null;
        try {
            String sql2 = String.format(Locale.getDefault(), "select xzqmc from %s where xzqdm = ?", "xj");
            cursor = this.database.rawQuery(sql2, new String[]{String.valueOf(code)});
            while (cursor.moveToNext()) {
                String pcode = cursor.getString(0);
                pcode = StringUtil.getString(pcode, "null", "");
                return pcode;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("getRegionNameByCode error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return null;
    }

    public boolean getRegionCodesByLocation(double x, double y, List<String> codes, StringBuffer errMsg) {
        // Mirrors getRegionNamesByLocation but collects xzqdm, with the same clearing, level-3
        // filter and partial list on failure.
        errMsg.setLength(0);
        codes.clear();
        errMsg.setLength(0);

        String sql = String.format(Locale.US,
            "select xzqdm from %s where %f < f_xmax and  %f>f_xmin and  %f< f_ymax and %f>f_ymin and level = 3",
            "xj", x, x, y, y);
        Cursor cursor = null;

        try {
            cursor = this.database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                codes.add(name);
            }

            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }

            errMsg.append("getRegionName error: ");
            errMsg.append(e.toString());
            return false;
        }

        return true;
    }

    public String getRegionNameOrEmpty(String xzqdm, StringBuffer errMsg) {
        // Returns xzqmc for xzqdm, or an empty string both when nothing matches and when the query
        // fails. Only errMsg tells the two cases apart.
        errMsg.setLength(0);
        Cursor cursor = null;

        try {
            String sql = String.format(Locale.getDefault(), "select xzqmc from %s where xzqdm = ?", "xj");
            cursor = this.database.rawQuery(sql, new String[]{String.valueOf(xzqdm)});

            while(cursor.moveToNext()) {
                String name = cursor.getString(0);
                name = StringUtil.getString(name, "null", "");
                return name;
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("getRegionByCode error: ");
            errMsg.append(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return "";
    }

    public boolean reopenDb(String dbPath, StringBuffer errMsg) {
        // Points the shared handle at the file at dbPath. A missing file returns false and leaves
        // the current handle untouched. Otherwise the old handle is closed first; if the new open
        // fails, the static instance is cleared so the next getInstance call constructs a new
        // object.
        errMsg.setLength(0);
        File f = new File(dbPath);
        if (!f.exists()) {
            return false;
        } else {
            try {
                if (this.database != null) {
                    this.database.close();
                }

                this.database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
                return true;
            } catch (Exception e) {
                instance = null;
                errMsg.append("updateDb: ");
                errMsg.append(e.getMessage());
                return false;
            }
        }
    }
}
