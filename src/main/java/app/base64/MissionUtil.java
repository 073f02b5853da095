/*
 * Static helpers for drawing and showing tasks. Two checks test whether a polygon drawn point by
 * point crosses itself. Other helpers turn an area or task code into a display label, and choose
 * or shorten a task number based on the mission's isMyCreate flag. The rest give the ARGB colours
 * used to fill and outline a task polygon by state. The methods share no state and work only from
 * their arguments, except decrypt, which asks the MissionDbManager2 singleton for the task name.
 */
package app.base64;

import android.content.Context;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.wyjz.bean.Mission;
import com.garralin.cloudquery_leader.wyjz.bean.MissionMedia;
import com.garralin.cloudquery_leader.wyjz.bean.PolygonFillStyle;
import com.garralin.cloudquery_leader.wyjz.bean.TaskAreaEntity;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.graphics.Color;

import java.util.List;

import app.db.MissionDbManager2;
import map.tools.GeoPoint2;
import map.tools.SegmentIntersector;

/**
 * Tool for editing region
 */
public class MissionUtil {
    /**
     * 判断起点和终点之间除手动闭合线以外的线是不是相交
     *
     * @param pointList
     * @return
     */
    public static boolean isNonIntersectingFromStart(List<MapPos> pointList) {
        //判断是否至少有二个以上点
        if (pointList == null || pointList.size() <= 2)
            return false;
        // Tests the closing segment, from the first point to the last, against each segment (i,
        // i+1) for i from 1 to size-3. The loop stops when i reaches size-2, so the two segments
        // that share an endpoint with the closing line are skipped. With 5 points it checks (1,2)
        // and (2,3). With 3 points nothing is checked and the result is true.
        int i = 1;
        while (i < pointList.size() && i != pointList.size() - 2) {
            // Every coordinate is divided by 1E6 before it becomes a GeoPoint2, so all four points
            // of each comparison are in the same units.
            GeoPoint2 p0 = new GeoPoint2(pointList.get(0).getX() / 1E6, pointList.get(0).getY() / 1E6);
            GeoPoint2 p1 = new GeoPoint2(pointList.get(pointList.size() - 1).getX() / 1E6, pointList.get(pointList.size() - 1).getY() / 1E6);
            GeoPoint2 p2 = new GeoPoint2(pointList.get(i).getX() / 1E6, pointList.get(i).getY() / 1E6);
            // The increment sits between p2 and p3, so one counter gives both ends of the current
            // segment and also advances the loop.
            i++;
            GeoPoint2 p3 = new GeoPoint2(pointList.get(i).getX() / 1E6, pointList.get(i).getY() / 1E6);
            SegmentIntersector segmentIntersector = new SegmentIntersector(p0, p1, p2, p3);
            if (segmentIntersector.intersects())
                return false;
        }
        return true;
    }

    /**
     * 封闭范围判断如果非起点和终点的线之间相交，判断是否交叉
     *
     * @param pointList
     * @return
     */
    public static boolean isNonIntersectingToEnd(List<MapPos> pointList) {
        // 点数不足时不做判断，视为不相交
        if (pointList == null || pointList.size() <= 2)
            return true;
        // Compares the newest segment, from the last-but-one point to the last, against each
        // segment (i, i+1) for i from 0 to size-4. Stopping at size-3 skips (size-3, size-2),
        // which touches it. With 5 points it checks (0,1) and (1,2). With 3 points nothing is
        // checked and true is returned. A null or short list gives true here but false in
        // isNonIntersectingFromStart.
        int i = 0;
        while (i < pointList.size() && i != pointList.size() - 3) {//判断线段是否相交，一条线段包含两个点
            GeoPoint2 p0 = new GeoPoint2(pointList.get(i).getX() / 1E6, pointList.get(i).getY() / 1E6);
            i++;
            GeoPoint2 p1 = new GeoPoint2(pointList.get(i).getX() / 1E6, pointList.get(i).getY() / 1E6);
            GeoPoint2 p2 = new GeoPoint2(pointList.get(pointList.size() - 2).getX() / 1E6, pointList.get(pointList.size() - 2).getY() / 1E6);
            GeoPoint2 p3 = new GeoPoint2(pointList.get(pointList.size() - 1).getX() / 1E6, pointList.get(pointList.size() - 1).getY() / 1E6);
            SegmentIntersector segmentIntersector = new SegmentIntersector(p0, p1, p2, p3);
            if (segmentIntersector.intersects())
                return false;
        }
        return true;
    }

    /**
     * 获取行政区名称
     *
     * @param area
     * @return
     */
    public static String getAreaLabel(TaskAreaEntity area) {
        // Falls back from the name to the code. It returns an empty string when the area is null
        // or both fields are empty.
        if (area != null) {
            //如果名称名称有值则显示名称，如果名称没有值显示编码
            if (!TextUtils.isEmpty(area.getAreaName())) {
                return area.getAreaName();
            } else if (!TextUtils.isEmpty(area.getAreaCode())) {
                return area.getAreaCode();
            }
        }
        return "";
    }

    /**
     * 根据任务编号解密任务名
     *
     * @param tbbh
     * @return
     */
    public static String decrypt(Context context, String tbbh) {
        if (TextUtils.isEmpty(tbbh))
            return "";
        StringBuffer tbmc = new StringBuffer();
        StringBuffer err = new StringBuffer();
        // The singleton is fetched again for the lookup below. A null instance gives an empty name
        // rather than an exception.
        if (MissionDbManager2.getInstance(context) == null)
            return "";
        // getTaskNameByCode reports success through its return value and writes the name into
        // tbmc. The err buffer is never read, so a failure reason is dropped and an empty string
        // comes back.
        if (MissionDbManager2.getInstance(context).getTaskNameByCode(new StringBuffer(tbbh), tbmc, err)) {
            return tbmc.toString();
        }
        return "";
    }

    /**
     * 获取最大的媒体index
     *
     * @param mediaList
     * @return
     */
    public static int getMaxMediaIndex(List<MissionMedia> mediaList) {
        // Starting at 0 means an empty list returns 0 and a negative index is never returned. A
        // null list throws NullPointerException from the for-each.
        int index = 0;
        for (MissionMedia info : mediaList) {
            if (info.index > index) {
                index = info.index;
            }
        }
        return index;
    }

    /**
     * 针对邮件任务和APP创建任务做兼容返回符合条件的任务编号
     *
     * @param mission
     * @return
     */
    public static String getTaskNumber(Mission mission) {
        if (mission == null)
            return null;
        // Missions created in the app carry their number in ylTbbh; all others use tbbh.
        if (mission.isMyCreate) {
            return mission.ylTbbh;
        }
        return mission.tbbh;
    }

    /**
     * 获取任务编号的 20190775_12
     *
     * @param mission
     * @return
     */
    public static String getShortTaskNumber(Mission mission) {
        if (mission == null)
            return null;
        String taskNumber = "";
        if (mission.isMyCreate) {
            taskNumber = mission.ylTbbh;
            if (TextUtils.isEmpty(taskNumber))
                return null;
            // Keeps only the last two underscore-separated parts, so "A_B_C" gives "B_C". split
            // drops trailing empty parts, so "A_B_" gives "A_B". A value with no underscore
            // returns null.
            String[] msg = taskNumber.split("_");
            if (msg == null || msg.length < 2)
                return null;
            taskNumber = msg[msg.length - 2] + "_" + msg[msg.length - 1];
        } else {
            // This branch returns tbbh as it is, which may be null or empty.
            taskNumber = mission.tbbh;
        }
        return taskNumber;
    }

    /**
     * 根据标识和任务编号获取
     *
     * @param taskNumber
     * @param isNewTask
     * @return
     */
    public static String shortenTaskNumber(String taskNumber, boolean isNewTask) {
        if (taskNumber == null)
            return null;
        // Does the same shortening as getShortTaskNumber, with the flag passed in instead of read
        // from a Mission. An empty string returns null in this branch but comes back unchanged
        // when isNewTask is false.
        if (isNewTask) {
            String number = taskNumber;
            if (TextUtils.isEmpty(number))
                return null;
            String[] msg = number.split("_");
            if (msg == null || msg.length < 2)
                return null;
            number = msg[msg.length - 2] + "_" + msg[msg.length - 1];
            return number;
        } else {
            return taskNumber;

        }
    }

    /**
     * 根据任务创建的方式创建对应的颜色
     *
     * @param state
     * @return
     */
    public static Color createFillColor(int state, PolygonFillStyle fillStyle) {
        return new Color(getFillArgb(state, fillStyle));
    }

    /**
     * 根据任务创建的方式创建对应的颜色
     *
     * @param state
     * @return
     */
    public static int getFillArgb(int state, PolygonFillStyle fillStyle) {
        // States 0 and 3 use red (FF0000) and every other state uses FFCC00. The fill style only
        // sets alpha: FF for OPAQUE, 88 for TRANSLUCENT, and 00 for anything else, null included.
        // For example, state 3 with TRANSLUCENT gives 0x88FF0000, and state 1 with OPAQUE gives
        // 0xFFFFCC00.
        if (state == 0 || state == 3) {
            if (fillStyle == PolygonFillStyle.OPAQUE)
                return 0xFFFF0000;
            else if (fillStyle == PolygonFillStyle.TRANSLUCENT)
                return 0x88FF0000;
            return 0x00FF0000;
        } else {
            //其他状态下的任务
            if (fillStyle == PolygonFillStyle.OPAQUE)
                return 0xFFFFCC00;
            else if (fillStyle == PolygonFillStyle.TRANSLUCENT)
                return 0x88FFCC00;
            return 0x00FFCC00;
        }
    }

    /**
     * 根据任务创建的方式创建对应的颜色
     *
     * @param state
     * @return
     */
    public static Color createStrokeColor(int state) {
        return new Color(getStrokeArgb(state));
    }

    /**
     * 根据任务创建的方式创建对应的颜色
     *
     * @param state
     * @return
     */
    public static int getStrokeArgb(int state) {
        // Outlines are always fully opaque and use the same state split as the fill, so a
        // polygon's stroke matches its fill hue.
        if (state == 0 || state == 3) {
            return 0xFFFF0000;
        }
        return 0xFFFFCC00;
    }

}
