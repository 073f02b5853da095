/*
 * Declares static JNI entry points into a native client library; none has a Java body. The open
 * calls take a long array named session, and most later calls take a long handle named lUserID or
 * session. Playback, stream and download calls take a long array for their handle, while pause,
 * speed, resume and stopStream take a plain long handle. Query calls pass caller-allocated model
 * arrays and exchange counts through int arrays; every method returns an int except DTCCleanup.
 */
package com.garroto.vmssdk.nativeInterface;

import com.garroto.vmssdk.Model.ActorInfo;
import com.garroto.vmssdk.Model.ICBannerInfo;
import com.garroto.vmssdk.Model.ICLiveChannelInfo;
import com.garroto.vmssdk.Model.ICNotify;
import com.garroto.vmssdk.Model.MaintenanceCondition;
import com.garroto.vmssdk.Model.MaintenanceInfo;
import com.garroto.vmssdk.Model.OrganizationAttribute;
import com.garroto.vmssdk.Model.VideoFileInfo;

public class IC2Base {
    public static native int enableBatchForkResource(int enable);

    public static native int enableConvertCharacter(int enable);

    public static native int initialize();

    /**
     * server and port are both strings, and session is an array out-parameter.
     */
    public static native int openByGateway(long[] session, String server, String port, String user, String password);

    /**
     * Extends the gateway form with proxyType and a second set of proxy endpoint and credential
     * strings.
     */
    public static native int openByProxy(long[] session, String server, String port, String user, String password, int proxyType, String proxyServer, String proxyPort, String proxyUser, String proxyPassword);

    /**
     * offsetInByte and reqNum are int, so offsets above Integer.MAX_VALUE cannot be expressed
     * here.
     */
    public static native int VODFile(long session, String szDevCode, String szChnCode, int nStreamType,String remoteFileName,int offsetInByte, int reqNum,int transType ,long[] ulVODFileHandle);

    public static native int VODTime(long session,String szDevCode, String szChnCode, int nStreamType,int fileType, int decodeFrame, long[] ulVODFileHandle);

    /**
     * Pause, speed and resume take the handle as a plain long, not the array form the VOD calls
     * receive.
     */
    public static native int vodPause(long ulVODFileHandle);

    public static native int vodSetSpeed(long ulVODFileHandle,int speed);

    public static native int vodResume(long ulVODFileHandle);

    /**
     * Times, offset and range are long here, unlike the int offset of VODFile.
     */
    public static native int downloadFile(long session,String szDevCode, String szChnCode, int nStreamType,String remoteFileName,long ulStartTime,long ulStopTime,long ulOffset,long ulRange,long[] ulVODFileHandle);

    //PTZ相关
    public static native int directControl(long lUserID,String szDevCode, String szChnCode, String szToken, int iAction, int iSpeedH, int iSpeedV);

    /**
     * Focus, aperture and scale share one shape: token, action, direction and speed.
     */
    public static native int focusControl(long lUserID,String szDevCode, String szChnCode, String szToken, int iAction, int iDirection, int iSpeed);

    public static native int apertureControl(long lUserID,String szDevCode, String szChnCode, String szToken, int iAction, int iDirection, int iSpeed);

    public static native int scale(long lUserID,String szDevCode, String szChnCode, String szToken, int iAction, int iDirection, int iSpeed);

    /**
     * Presets are identified by number; only setPresetPos takes a name and only moveToPresetPos
     * takes a token.
     */
    public static native int setPresetPos(long lUserID,String szDevCode, String szChnCode, int iAction, int iPresetNo, String szPresetName);
    public static native int removePresetPos(long lUserID,String szDevCode, String szChnCode, int iAction, int iPresetNo);
    public static native int moveToPresetPos(long lUserID,String szDevCode, String szChnCode, String szToken, int iAction, int iPresetNo);
    /**
     * Results come back through the iResult and iAction int arrays.
     */
    public static native int getPresetPos(long lUserID, String szDevCode, String szChnCode,int iPresetNo,int[] iResult, int[] iAction);


    public static native int ptzSetSpeed(long lUserID, String szDevCode, String szChnCode,int iSpeedH, int iSpeedV);

    /**
     * The caller allocates pBuffer; type, length and width are exchanged through int arrays.
     */
    public static native int getOneFrameData(long lUserID, byte[] pBuffer, int[] pnType, int[] pBufLen, int[] pnWidth);

    public static native int getOneRecordFrameData(long lUserID, byte[] pBuffer, int[] pnType, int[] pBufLen, int[] pnWidth);

    /**
     * Frame type and length are passed explicitly with the buffer, and sendEndPackage is a
     * separate call.
     */
    public static native int sendOneFrameData(long lUserID, byte[] pBuffer, int nType, int nLength);

    public static native int sendEndPackage(long lUserID);

    public static native int stopRecordStream(long lUserID);

    public static native int terminate();

    /**
     * Takes a URL instead of device and channel codes; both start forms use ulStreamHandle, while
     * stopStream takes a plain long.
     */
    public static native int startStreamEx(String szUrl, long[] ulStreamHandle);

    public static native int startStream(long lUserID,String szDevCode, String szChnCode, int nStreamType,int nTransMode, long[] ulStreamHandle);

    public static native int stopStream(long ulStreamHandle);

    public static native int startCall(long lUserID,String szDevCode, String szChnCode, int nStreamType, long[] ulStreamHandle);

    public static native int startTalk(long lUserID,String szDevCode, String szChnCode, int nStreamType, long[] ulStreamHandle);


    /**
     * Apart from the session, nOprFlag is the only non-string argument.
     */
    public static native int OprUserAppId(
            long lUserID,
            String szUserID,
            String szAppPlatformCode,
            String szPushServerId,
            String szClientID,
            int nOprFlag);

    /**
     * The ICNotify object is passed in rather than returned.
     */
    public static native int receiveNotfiy(long lUserID, ICNotify pIC3NotifyData);

    public static native int QueryCurUserActorInfo(long lUserID, ActorInfo pActorInfo, int nCount);

    public static native int queryCurUserOrgInfo(long lUserID,OrganizationAttribute pIC3OrgAttr);

    public static native int DTCStartup();

    public static native void DTCCleanup();

    /**
     * The timeout is passed by value here, whereas QueryMaintenanceInfo exchanges it through an
     * int array.
     */
    public static native int AddMaintenanceInfo(
            long lUserID,
            MaintenanceInfo pMaintenanceInfo,
            int nTimeout);

    /**
     * The result array, its count nInfoCount and the pOutCount array are passed with the
     * pCondition filter.
     */
    public static native int QueryMaintenanceInfo(
            long lUserID,
            MaintenanceInfo[] pMaintenanceInfo,
            int nInfoCount,
            int [] piTimeout,
            int []pOutCount,
            MaintenanceCondition pCondition);

    public static native int QueryStatsMaintenanceStatus(
            long lUserID,
            long lBeginTime,
            long lEndTime,
            int []iStatsCount) ;

    public static native int queryUserType(long lUserID);

    /**
     * Banner and live-channel queries fill caller-allocated arrays with counts exchanged through
     * int arrays.
     */
    public static native int queryBannerInfo(long lUserID, ICBannerInfo[] pBanner, int[]num);

    public static native int queryLiveChannelInfo(long lUserID, ICLiveChannelInfo[] pLiveChannelInfo, int[]count);

    /**
     * beginTime and endTime are int here, unlike the long times of downloadFile.
     */
    public static native int queryFile(long lUserID,
                                              String deviceno, String channelno, int startrow, int count,
                                              int beginTime,int endTime, int associateData,
                                       VideoFileInfo[] pVideoFileInfo,int []pOutCount);
}
