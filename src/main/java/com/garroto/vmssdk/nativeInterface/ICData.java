/*
 * Declares static JNI entry points for alarm, dust/noise and bayonet records and for a data
 * channel. Each takes a long session handle except closeData and UpdateAlarmStatus, and that
 * handle's position varies: UpdateAlarmStatusEX passes it last and ICQueryBayonetRecord fourth.
 * Query results fill caller-allocated model arrays, with counts passed through int arrays.
 */
package com.garroto.vmssdk.nativeInterface;

import com.garroto.vmssdk.Model.AlarmMsg;
import com.garroto.vmssdk.Model.ClientAlarm;
import com.garroto.vmssdk.Model.ICAlarmDispatchInfo;
import com.garroto.vmssdk.Model.ICBayonetDataInfo;
import com.garroto.vmssdk.Model.ICBayonetSearchCondition;
import com.garroto.vmssdk.Model.QueryRecrodCondition;
import com.garroto.vmssdk.listener.DISCallBack;

public class ICData {

    public static native int queryLinkActionRecord(long lUserID,
                                                          AlarmMsg[] pAlarmMsg, String alarmId, int[] iCount, int[] pOutCount);

    /**
     * UpdateAlarmStatus takes no session handle of any kind.
     */
    public static native int UpdateAlarmStatus(
            String alarmId,
            int nAlarmStatus,
            String szDisposeUserId,
            int nReason,
            int nDispatchLevel,
            String szRemarks,
            long lUserID);

    public static native void closeData();

    /**
     * A DISCallBack object is passed to native code with the session; closeData takes no
     * arguments.
     */
    public static native int openData(long lUserID, DISCallBack ptr);

    /**
     * Both record queries share one shape: result array, QueryRecrodCondition filter, and int
     * arrays for offset and output count.
     */
    public static native int queryDustNoiseRecord(long lUserId,
                                                         AlarmMsg[] alarms, QueryRecrodCondition recordCond, int[] offset,
                                                         int[] pOutCount);

    public static native int queryAlarmInfo(long lUserId,
                                                   AlarmMsg[] alarms, QueryRecrodCondition recordCond, int[] offset,
                                                   int[] pOutCount);

    public static native int ICQueryBayonetRecord(ICBayonetDataInfo pBayonetData[], int arrNum[], int row[], long session, int queryCnt, ICBayonetSearchCondition condition);

    public static native int ICDispatchAlarm(long lUserID, AlarmMsg pAlarmMsg, int uLinkagePolicyId, String remark);

    /**
     * The short form of the status update, taking only the alarm id, status, remark and session.
     */
    public static native int UpdateAlarmStatusEX(String szAlarmId,int status, String remark, long session);

    public static native int ICTriggerClientAlarm(long session, ClientAlarm pClientAlarmInfo);

    public static native int IC_AckAlarm(long session, AlarmMsg pAlarmMsg);

    /**
     * The count array precedes the result array here, the reverse of the other queries.
     */
    public static native int ICQueryDispatchRecord(long session, String szAlarmID, int arrNum[], ICAlarmDispatchInfo pAlarmDispatchInfo[]);

}
