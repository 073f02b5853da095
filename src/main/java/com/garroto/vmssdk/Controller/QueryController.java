/*
 * Runs every query and alarm action of the SDK off the calling thread: each public method hands a
 * task to AsyncTaskUtil.doTask, and the task calls one native function with a session handle. For
 * most calls that handle comes from SessionController.getGlSessionHandle(); the queryNode
 * overloads use the handle of the Session they are given. Results land in caller-supplied arrays
 * or fresh lists, are trimmed to the count the native call reports, and are passed with the native
 * return code to a listener. Most tasks then pass that code to NotifyUtils.sendSocketIntercept.
 * The private node helpers turn the flat node list from the native layer into a parent/child tree.
 */
package com.garroto.vmssdk.Controller;

import android.text.TextUtils;
import android.util.Log;

import com.garroto.vmssdk.Model.ActorInfo;
import com.garroto.vmssdk.Model.AlarmMsg;
import com.garroto.vmssdk.Model.Channel;
import com.garroto.vmssdk.Model.ChannelInfo;
import com.garroto.vmssdk.Model.ClientAlarm;
import com.garroto.vmssdk.Model.Device;
import com.garroto.vmssdk.Model.DeviceInfo;
import com.garroto.vmssdk.Model.ICAlarmDispatchInfo;
import com.garroto.vmssdk.Model.ICBannerInfo;
import com.garroto.vmssdk.Model.ICBayonetDataInfo;
import com.garroto.vmssdk.Model.ICBayonetSearchCondition;
import com.garroto.vmssdk.Model.ICLiveChannelInfo;
import com.garroto.vmssdk.Model.MaintenanceCondition;
import com.garroto.vmssdk.Model.MaintenanceInfo;
import com.garroto.vmssdk.Model.Node;
import com.garroto.vmssdk.Model.OrganizationAttribute;
import com.garroto.vmssdk.Model.QueryRecrodCondition;
import com.garroto.vmssdk.Model.RangeCondition;
import com.garroto.vmssdk.Model.Resource;
import com.garroto.vmssdk.Model.SearchCondition;
import com.garroto.vmssdk.Model.Session;
import com.garroto.vmssdk.Model.VideoFileInfo;
import com.garroto.vmssdk.listener.DispatchAlarmListener;
import com.garroto.vmssdk.listener.OnQueryActorInfoListener;
import com.garroto.vmssdk.listener.OnQueryAlarmListener;
import com.garroto.vmssdk.listener.OnQueryBannerListener;
import com.garroto.vmssdk.listener.OnQueryBayonetDataListener;
import com.garroto.vmssdk.listener.OnQueryChannelListener;
import com.garroto.vmssdk.listener.OnQueryCurUserOrgInfoListener;
import com.garroto.vmssdk.listener.OnQueryLiveChannelInfo;
import com.garroto.vmssdk.listener.OnQueryMaintenanceDataListener;
import com.garroto.vmssdk.listener.OnQueryMaintenanceStatisticsListener;
import com.garroto.vmssdk.listener.OnSearchChannelListener;
import com.garroto.vmssdk.listener.QueryChannelInfoLisenter;
import com.garroto.vmssdk.listener.QueryChannelListener;
import com.garroto.vmssdk.listener.QueryChannelNumByOrgIndexListener;
import com.garroto.vmssdk.listener.QueryChannelResourceLisenter;
import com.garroto.vmssdk.listener.QueryDeviceListener;
import com.garroto.vmssdk.listener.QueryDispatchRecord;
import com.garroto.vmssdk.listener.QueryFileListener;
import com.garroto.vmssdk.listener.QueryNodeChannelListener;
import com.garroto.vmssdk.listener.QueryNodeListener;
import com.garroto.vmssdk.nativeInterface.IC2;
import com.garroto.vmssdk.nativeInterface.IC2Base;
import com.garroto.vmssdk.nativeInterface.IC2NewTree;
import com.garroto.vmssdk.nativeInterface.ICData;
import com.garroto.vmssdk.util.AsyncTaskUtil;
import com.garroto.vmssdk.util.NotifyUtils;
import com.garroto.vmssdk.util.SDKError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <p>
 * 查询控制器
 * </p>
 */
public class QueryController {
    /**
     * 查询图片
     */
    public static void QueryBanners(ICBannerInfo[] icBannerInfos,
                                         int[] count, OnQueryBannerListener onQueryBannerListener) {

        // icBannerInfos and count belong to the caller. The native call fills the array and writes
        // the number of filled entries into count[0], and only that many entries are passed on.
        AsyncTaskUtil.doTask(new AsyncTaskUtil.TaskRunable<Integer>() {
            @Override
            public Integer run() {
                // The handle is read when the task runs, not when QueryBanners is called, so it
                // follows whatever session SessionController holds at that moment.
                int nRet = IC2Base.queryBannerInfo(SessionController.getGlSessionHandle(), icBannerInfos, count);

                if (onQueryBannerListener != null) {
                    List<ICBannerInfo> icBannerInfoList = new ArrayList<>();
                    // The listener is always called, with an empty list when the native call
                    // reports no entries. subList(0, count[0]) needs the returned count to be no
                    // larger than the array length.
                    if (count[0] > 0) {
                        icBannerInfoList.addAll(Arrays.asList(icBannerInfos).subList(0, count[0]));
                    }
                    // The list is trimmed by count[0] alone, not by nRet, so a non-zero code can
                    // still arrive with entries if the native call wrote a count.
                    onQueryBannerListener.onBannersFinish(nRet, icBannerInfoList);
                } else {
                    Log.d("QueryBanners","QueryBanners失败");
                }
                // This call runs whether or not a listener was given, and always after the
                // listener has returned.
                NotifyUtils.sendSocketIntercept(nRet);
                return null;
            }
        });
    }

    /**
     * 查询前端的流信息
     *
     * @param pnCount       [in] : 查询数量的最大值
     *                      [out]：实际得到的数量
     * @param chnInfoList   查询到的信息
     */
    public static void QueryChnannels(long sessionHandle, RangeCondition pIndex,
                                        int sSearchInfo, ChannelInfo[] chnInfoList,int[] pnCount,
                                        OnQueryChannelListener onQueryChannelListener){
         AsyncTaskUtil.doTask(new AsyncTaskUtil.TaskRunable<Integer>() {
            @Override
            public Integer run() {
                // Only pIndex, chnInfoList and pnCount from the caller reach the native call. The
                // handle comes from SessionController, and 0 is passed in the search-info
                // position.
                int nRet = IC2NewTree.getQueryChnannels(SessionController.getGlSessionHandle(),pIndex,0,chnInfoList,pnCount);
                if (onQueryChannelListener != null) {
                    List<ChannelInfo> channelInfoList = new ArrayList<>();
                    // pnCount goes in as the capacity and comes back as the number filled. The
                    // listener gets an empty list when that number is zero.
                    if (pnCount[0] > 0) {
                        channelInfoList.addAll(Arrays.asList(chnInfoList).subList(0, pnCount[0]));
                    }
                    // onChannelsFinish receives the native code and the trimmed list in a single
                    // call. The list is a new ArrayList, so the listener may modify it without
                    // touching chnInfoList.
                    onQueryChannelListener.onChannelsFinish(nRet,channelInfoList);
                } else {
                    Log.d("QueryDispatchRecord","QueryDispatchRecord失败");
                }
                NotifyUtils.sendSocketIntercept(nRet);
                return null;
            }
        });

    }

    /**
     * 触发客户端报警
     */
    public static void QueryClient(ClientAlarm stAlarm) {

        // There is no callback: the result of triggering the client alarm is only logged and
        // passed to sendSocketIntercept, so a caller cannot read it directly.
        AsyncTaskUtil.doTask(new AsyncTaskUtil.TaskRunable<Integer>() {
            @Override
            public Integer run() {
                int nRet = ICData.ICTriggerClientAlarm(SessionController.getGlSessionHandle(), stAlarm);
                Log.d("QueryClient",nRet+"----------");
                NotifyUtils.sendSocketIntercept(nRet);
                return null;
            }
        });
    }

    /**
     * 查询当前用户的信息
     */
    public static void QueryCurUserActorInfo(ActorInfo infolist,int CurUserId,
                                              OnQueryActorInfoListener queryActorInfoListener) {
        AsyncTaskUtil.doTask(new AsyncTaskUtil.TaskRunable<Integer>() {
            @Override
            public Integer run() {
                // The native call writes into infolist in place, and the same object is then
                // handed to the listener, so the caller's reference sees the result as well.
                int nRet = IC2Base.QueryCurUserActorInfo(SessionController.getGlSessionHandle(), infolist, CurUserId);
                if (queryActorInfoListener != null) {
                    queryActorInfoListener.onActorFinish(nRet, infolist);
                } else {
                    Log.d("queryActorInfoListener", "queryActorInfoListener为NUll");
                }
                NotifyUtils.sendSocketIntercept(nRet);
                return null;
            }
        });
    }

    /**
     * 查询当前用户的机构信息
     */
    public static void QueryCurUserOrgInfo(OrganizationAttribute infolist,
                                                   OnQueryCurUserOrgInfoListener queryCurUserOrgInfoListener) {
        AsyncTaskUtil.doTask(new AsyncTaskUtil.TaskRunable<Integer>() {
            @Override
            public Integer run() {
                // As with QueryCurUserActorInfo, infolist is filled in place and passed back to
                // onActorFinish unchanged.
                int nRet = IC2Base.queryCurUserOrgInfo(SessionController.getGlSessionHandle(), infolist);
                if (queryCurUserOrgInfoListener != null) {
                    queryCurUserOrgInfoListener.onActorFinish(nRet, infolist);
                } else {
                    Log.d("queryCurInfoListener", "queryCurUserOrgInfoListener为NUll");
                }
                NotifyUtils.sendSocketIntercept(nRet);
                return null;
            }
        });
    }

    /**
     * 调度报警
     *
     * @param stAlarmMsg            [in]：要调度的报警消息体
     * @param stat                  [in]：要调度的报警的标识
     * @param pszHandleMessage      [in]：报警调度后的描述信息
     * @param dispatchAlarmListener [in]：调度完成回调接口
     */
    public static void QueryDispatchAlarm(AlarmMsg stAlarmMsg, int stat,
                                           String pszHandleMessage, DispatchAlarmListener dispatchAlarmListener) {

        AsyncTaskUtil.doTask(new AsyncTaskUtil.TaskRunable<Integer>() {
            @Override
            public Integer run() {
                // stat and pszHandleMessage reach the native call as given. The listener learns
                // only the return code, and no data comes back.
                int nRet = ICData.ICDispatchAlarm(SessionController.getGlSessionHandle(), stAlarmMsg, stat, pszHandleMessage);
                if (dispatchAlarmListener != null) {
                    dispatchAlarmListener.onDispatchInfoFinish(nRet);
                } else {
                    Log.d("dispatchAlarmListener", "dispatchAlarmListener失败");
                }
                NotifyUtils.sendSocketIntercept(nRet);
                return null;
            }
        });

    }

    /**
     * @param puid             [in]：要查询调度记录的报警标识
     * @param nDispatchCount   [in/out]: 进来时候为最大条数，出去时为实际条数
     * @param pDispatchInfo    [out]: 查询出来的调度记录数据
     * @param queryDispatchRecord [in]: 调度记录查询完成回调接口
     * @method 查询报警调度记录
     */
    public static void QueryDispatchRecord(String puid, int[] nDispatchCount, ICAlarmDispatchInfo[] pDispatchInfo, QueryDispatchRecord queryDispatchRecord) {

        AsyncTaskUtil.doTask(new AsyncTaskUtil.TaskRunable<Integer>() {
            @Override
            public Integer run() {
                // nDispatchCount[0] must hold the capacity of pDispatchInfo on entry, because the
                // native call reads the limit from it and overwrites it with the number of records
                // written.
                int nRet = ICData.ICQueryDispatchRecord(SessionController.getGlSessionHandle(), puid, nDispatchCount, pDispatchInfo);
                if (queryDispatchRecord != null) {
                    List<ICAlarmDispatchInfo> dispatchInfos = new ArrayList<>();
                    // nDispatchCount goes in as the capacity of pDispatchInfo and comes back as
                    // the number filled. The callback gets an empty list when it is zero.
                    if (nDispatchCount[0] > 0) {
                        dispatchInfos.addAll(Arrays.asList(pDispatchInfo).subList(0, nDispatchCount[0]));
                    }
                    queryDispatchRecord.ICQueryDispatchRecord(nRet, dispatchInfos);
                } else {
                    Log.d("QueryDispatchRecord","QueryDispatchRecord失败");
                }
                NotifyUtils.sendSocketIntercept(nRet);
                return null;
            }
        });

    }

    /**
     * 查询直播通道信息
     */
    public static void QueryICLiveChannelInfo(ICLiveChannelInfo[] icLiveChannelInfos,
                                         int[] count, OnQueryLiveChannelInfo onQueryLiveChannelInfo) {

        AsyncTaskUtil.doTask(new AsyncTaskUtil.TaskRunable<Integer>() {
            @Override
            public Integer run() {
                // This is the same in/out pattern as QueryBanners: count[0] carries the capacity
                // in and the filled count out.
                int nRet = IC2Base.queryLiveChannelInfo(SessionController.getGlSessionHandle(), icLiveChannelInfos, count);

                if (onQueryLiveChannelInfo != null) {
                    List<ICLiveChannelInfo> icLiveChannelInfoList = new ArrayList<>();
                    // This follows the same rule as QueryBanners: an empty list when the count
                    // comes back as zero.
                    if (count[0] > 0) {
                        icLiveChannelInfoList.addAll(Arrays.asList(icLiveChannelInfos).subList(0, count[0]));
                    }
                    onQueryLiveChannelInfo.onLiveChannelsFinish(nRet, icLiveChannelInfoList);
                } else {
                    Log.d("QueryBanners","QueryBanners失败");
                }
                NotifyUtils.sendSocketIntercept(nRet);
                return null;
            }
        });
    }


    /**
     * 查询主机上报的子节点
     *
     * @param node  节点
     * @param model 节点模式
     * @return 错误码
     */
    private static int queryAndFillNode(Session session, final Node node, int model) {
        // Builds a tree from a flat list. The lowest parent index among the returned nodes marks
        // the top level, and those nodes become node's children. Every remaining node then
        // collects its direct children from what is left. Example: A(index 1, parent 0), B(2,
        // parent 1), C(3, parent 2). The level becomes 0, A is attached to node, A gets [B], B
        // gets [C] and C gets [].
        List<Node> subNodes = new ArrayList<Node>();
        int nRet = IC2NewTree.queryNodes(session.getHandle(), session.getUserName(), subNodes, model);

        // The tree is built only when the native call succeeds and returns at least one node.
        // Otherwise node is left as the caller created it.
        if (nRet == SDKError.OK.code()) {
            final int nodesCount = subNodes.size();

            if (nodesCount > 0) {
                List<Node> subLevelNodes = new ArrayList<Node>();
                // The level starts at Integer.MAX_VALUE so that the first non-null entry lowers
                // it. If the first entry is null, the level stays at MAX_VALUE, no entry matches,
                // and node gets an empty child list.
                int level = Integer.MAX_VALUE;
                for (int i = 0; i < nodesCount; i++) {
                    Node temp = subNodes.get(i);

                    if (temp == null) {
                        // Scanning stops at the first null entry, so nodes after a null never
                        // affect the minimum level. The second loop stops at the same place, so
                        // both loops consider the same entries.
                        break;
                    }

                    if (temp.getParentIndex() < level) {
                        level = temp.getParentIndex();
                    }
                }

                for (int i = 0; i < nodesCount; i++) {
                    Node temp = subNodes.get(i);

                    if (temp == null) {
                        break;
                    }

                    // Every node that shares the minimum parent index becomes a direct child of
                    // node. Node itself comes from the caller and is never in the native list.
                    if (temp.getParentIndex() == level) {
                        subLevelNodes.add(temp);
                    }
                }

                // setSubNodes is called only on this branch. On failure or an empty result, the
                // child list is whatever a new Node holds.
                node.setSubNodes(subLevelNodes);

                // 删除当前层节点
                subNodes.removeAll(subLevelNodes);

                // The top-level children are linked first. They have already been removed from
                // subNodes, so they search only the deeper nodes.
                for (Node temp : node.getSubNodes()) {
                    findSubNode(temp, subNodes);
                }
                for (Node temp : subNodes) {
                    // Each remaining node searches the same list for nodes whose parent index
                    // equals its own index. This links every level below the second, and a node
                    // with no match gets an empty list. findSubNode only reads subNodes, so
                    // iterating over it here is safe.
                    findSubNode(temp, subNodes);
                }
            }
        }
        // The native code is returned even when it signals failure. Callers hand it on to the
        // listener together with whatever tree was built.
        return nRet;
    }

    /**
     * 查询主机上报的通道信息
     *
     * @return 错误码
     */
    private static int queryChannelInfo(Device device, List<Channel> channels) {
        // Clearing first means the list holds only this query's channels, even if the caller
        // reuses a list from an earlier query.
        channels.clear();
        // The Device overload queries by the device's node index and puid, while the Node overload
        // below queries by organization index.
        int errCode = IC2NewTree.queryChannels(SessionController.getGlSessionHandle(),
                device.getNodeIndex(), device.getPuid(), channels);

        // queryChannel passes the same code to sendSocketIntercept again after its listener
        // returns.
        NotifyUtils.sendSocketIntercept(errCode);

        return errCode;
    }

    /**
     * 查询报警记录
     */
    public static void queryAlarm(
            int[] iAlarmLevel, long iAlarmStartTime,
            long iAlarmEndTime, int iAckStatus,int iHandleStatus,
            DeviceInfo[] stDeviceInfo,int iOffset,
            int iMaxCount,int nType,
            OnQueryAlarmListener onQueryAlarmListener) {
        AsyncTaskUtil.doTask(new AsyncTaskUtil.TaskRunable<Integer>() {
            @Override
            public Integer run() {
                // queryCount starts at 1000 and goes to the native call alongside getCount as a
                // separate in/out array. Its value after the call is not passed to the listener.
                int[] queryCount = new int[]{1000};
                int[] getCount = new int[1];
                getCount[0] = iMaxCount;

                // getCount[0] starts at iMaxCount and sizes alarmMsg, so iMaxCount must not be
                // negative or the array allocation throws.
                AlarmMsg[] alarmMsg = new AlarmMsg[getCount[0]];
                QueryRecrodCondition queryRecrodCondition = new QueryRecrodCondition();
                queryRecrodCondition.lAlarmTimeStart = iAlarmStartTime;
                queryRecrodCondition.lAlarmTimeEnd = iAlarmEndTime;
                // The alarm-type filter is always sent empty from this method.
                queryRecrodCondition.iAlarmTypeCount = 0;

                // The level filter is applied only if the array is non-null and its first element
                // is non-zero. For [0, 3], the level count becomes 0 and the whole filter is
                // dropped. A non-null array must have at least one element, because element 0 is
                // read.
                if (iAlarmLevel != null && iAlarmLevel[0] != 0) {
                    queryRecrodCondition.AlarmLevel = iAlarmLevel;
                    queryRecrodCondition.iAlarmLevelCount = iAlarmLevel.length;
                } else {
                    queryRecrodCondition.iAlarmLevelCount = 0;
                }
                queryRecrodCondition.iCout = iMaxCount;
                queryRecrodCondition.iOffset = iOffset;
                queryRecrodCondition.iHandleStatus = iHandleStatus;
                queryRecrodCondition.iAckStatus = iAckStatus;
                queryRecrodCondition.stDeviceInfo = stDeviceInfo;
                queryRecrodCondition.nType = nType;
                // The device count is taken from the array length, and a null array gives 0.
                if (stDeviceInfo != null){
                    queryRecrodCondition.iDevCount = stDeviceInfo.length;
                } else {
                    queryRecrodCondition.iDevCount = 0;
                }
                int nRet = ICData.queryAlarmInfo(SessionController.getGlSessionHandle(), alarmMsg,
                        queryRecrodCondition, getCount, queryCount);

                if (onQueryAlarmListener != null) {
                    List<AlarmMsg> msgList = new ArrayList<>();
                    // subList(0, getCount[0]) keeps the first getCount[0] entries, so the native
                    // call must leave that count between 0 and iMaxCount.
                    msgList.addAll(Arrays.asList(alarmMsg).subList(0, getCount[0]));
                    onQueryAlarmListener.onAlarmFinish(nRet, msgList);
                }
                NotifyUtils.sendSocketIntercept(nRet);
                return null;
            }
        });
    }

    /**
     * Unlike the Query* methods, this task returns nRet as its result. The listener gets back the
     * same Device it was given, together with a fresh channel list.
     */
    public static void queryChannel(Device device, QueryChannelListener listener) {
        AsyncTaskUtil.doTask(new AsyncTaskUtil.TaskRunable<Integer>() {
            @Override
            public Integer run() {
                ArrayList<Channel> channels = new ArrayList<Channel>();
                // queryChannelInfo(Device, …) is chosen at compile time from the declared type of
                // device.
                int nRet = queryChannelInfo(device, channels);
                if (listener != null) {
                    listener.onChannelFinish(nRet, device, channels);
                }

                NotifyUtils.sendSocketIntercept(nRet);
                return nRet;
            }
        });
    }

    /**
     * This overload lists the channels of an organization node through queryChannelsByOrg, keyed
     * by node.getIndex().
     */
    public static void queryChannel(Node node, QueryNodeChannelListener listener) {
        AsyncTaskUtil.doTask(new AsyncTaskUtil.TaskRunable<Integer>() {
            @Override
            public Integer run() {
                ArrayList<Channel> channels = new ArrayList<Channel>();
                int nRet = queryChannelInfo(node, channels);
                if (listener != null) {
                    listener.onChannelFinish(nRet, node, channels);
                }

                NotifyUtils.sendSocketIntercept(nRet);
                return nRet;
            }
        });
    }

    /**
     * This is the same shape as queryChannelInfo(Node, …), but it calls queryChannelsDetailByOrg.
     * It does not clear the list first, and its only caller always passes a new list.
     */
    private static int queryChannelDetailsInfo(Node node, List<Channel> channels) {
        int errCode = IC2NewTree.queryChannelsDetailByOrg(SessionController.getGlSessionHandle(),
                node.getIndex(), channels);

        NotifyUtils.sendSocketIntercept(errCode);

        return errCode;
    }

    /**
     * There is no clear() here, unlike the Device variant. Its caller passes a newly created list,
     * so nothing from earlier queries is mixed in.
     */
    private static int queryChannelInfo(Node node, List<Channel> channels) {
        int errCode = IC2NewTree.queryChannelsByOrg(SessionController.getGlSessionHandle(),
                node.getIndex(), channels);

        NotifyUtils.sendSocketIntercept(errCode);

        return errCode;
    }

    /*
     * 查询所有在线和所有状态的数量
     * */
    public static void queryChannelNumByOrgIndex(SearchCondition searchCondition,
                                                 int[] Status,
                                                 QueryChannelNumByOrgIndexListener queryChannelNumByOrgIndexListener) {
        AsyncTaskUtil.doTask(new AsyncTaskUtil.TaskRunable<Integer>() {
            @Override
            public Integer run() {
                // Status is an out array that the caller must size. The native call writes the
                // counts into it, and the same array is handed to onlineAndTotalCount.
                int nRet = IC2NewTree.queryChannelNumByOrgIndex(SessionController.getGlSessionHandle(), searchCondition, Status);
                if (queryChannelNumByOrgIndexListener != null) {
                    queryChannelNumByOrgIndexListener.onlineAndTotalCount(nRet, Status);
                } else {
                    Log.d("onlineAndTotalCount", "queryChannelNumByOrgIndexListener为NUll");
                }
                NotifyUtils.sendSocketIntercept(nRet);
                return null;
            }
        });
    }

    public static void queryChannelsByName(String name, int offset,
                                           int maxCount, OnSearchChannelListener listener) {
        AsyncTaskUtil.doTask(new AsyncTaskUtil.TaskRunable<Integer>() {
            @Override
            public Integer run() {
                ArrayList<Channel> channels = new ArrayList<Channel>();

                // searchCount starts at 5000 and getCount at maxCount. Both are in/out arrays, and
                // the native call may overwrite them with the counts it reports.
                int[] searchCount = new int[]{5000};
                int[] getCount = new int[]{maxCount};

                int nRet = IC2NewTree.searchChannelList(SessionController.getGlSessionHandle(),
                        offset, name, channels, getCount, searchCount, 0);
                // On failure both counts are forced to 0, so the listener never sees partial
                // counts. The channels list is still passed as the native call left it.
                if (nRet != SDKError.OK.code()) {
                    // 如果接口调用失败，将计数器清零
                    searchCount[0] = 0;
                    getCount[0] = 0;
                }

                if (listener != null) {
                    // The listener receives the count of channels got in getCount[0] and the
                    // search count in searchCount[0] as separate values.
                    listener.onChannelFinish(nRet, channels, getCount[0], searchCount[0]);
                }

                NotifyUtils.sendSocketIntercept(nRet);
                return nRet;
            }
        });
    }

    public static void queryChannelsDetails(Node node, QueryNodeChannelListener listener) {
        AsyncTaskUtil.doTask(new AsyncTaskUtil.TaskRunable<Integer>() {
            @Override
            public Integer run() {
                ArrayList<Channel> channels = new ArrayList<Channel>();
                int nRet = queryChannelDetailsInfo(node, channels);
                if (listener != null) {
                    listener.onChannelFinish(nRet, node, channels);
                }

                NotifyUtils.sendSocketIntercept(nRet);
                return nRet;
            }
        });
    }

    /**
     * The listener is called without a null check, so a null listener makes the task throw before
     * sendSocketIntercept runs.
     */
    public static void queryDevice(final Node node, final QueryDeviceListener listener) {
        AsyncTaskUtil.doTask(new AsyncTaskUtil.TaskRunable<Integer>() {
            @Override
            public Integer run() {
                ArrayList<Device> devices = new ArrayList<Device>();
                // queryDeviceInfoList has already passed nRet to sendSocketIntercept, so the code
                // reaches it again below.
                int nRet = queryDeviceInfoList(node, devices);
                listener.onDevicesFinish(nRet, node, devices);
                NotifyUtils.sendSocketIntercept(nRet);
                return nRet;
            }
        });
    }

    /**
     * 加载设备信息
     *
     * @param node    当前节点
     * @param devices 当前节点下的设备列表
     * @return 错误码
     */
    private static int queryDeviceInfoList(Node node, List<Device> devices) {
        // Devices are queried by the node's index, with 0 passed as the third argument.
        int errCode = IC2NewTree.queryAllDevices(SessionController.getGlSessionHandle(),
                node.getIndex(), 0, devices);

        NotifyUtils.sendSocketIntercept(errCode);

        return errCode;
    }

    /**
     * 查询环境记录信息
     */
    public static void queryDustNoiseRecord(int[] iAlarmLevel, long iAlarmStartTime, long iAlarmEndTime,
                                            DeviceInfo[] stDeviceInfo, String[] alarmTypeName, int iOffset,
                                            int iMaxCount, OnQueryAlarmListener onQueryAlarmListener) {
        // This builds the same condition as queryAlarm with alarm type names added. It leaves out
        // the handle status, acknowledge status and nType, and it guards the trim against a zero
        // count.
        AsyncTaskUtil.doTask(new AsyncTaskUtil.TaskRunable<Integer>() {
            @Override
            public Integer run() {
                int[] queryCount = new int[]{1000};
                int[] getCount = new int[1];
                getCount[0] = iMaxCount;

                // As in queryAlarm, the buffer size is iMaxCount, so that value must not be
                // negative.
                AlarmMsg[] alarmMsg = new AlarmMsg[getCount[0]];
                QueryRecrodCondition queryRecrodCondition = new QueryRecrodCondition();
                queryRecrodCondition.lAlarmTimeStart = iAlarmStartTime;
                queryRecrodCondition.lAlarmTimeEnd = iAlarmEndTime;
                queryRecrodCondition.iAlarmTypeCount = 0;

                if (iAlarmLevel != null && iAlarmLevel[0] != 0) {
                    queryRecrodCondition.AlarmLevel = iAlarmLevel;
                    queryRecrodCondition.iAlarmLevelCount = iAlarmLevel.length;
                } else {
                    queryRecrodCondition.iAlarmLevelCount = 0;
                }
                queryRecrodCondition.iCout = iMaxCount;
                queryRecrodCondition.iOffset = iOffset;
                // Names are copied only when given. Otherwise the field keeps the value a new
                // QueryRecrodCondition holds. iAlarmTypeCount stays 0 in both cases.
                if (alarmTypeName != null){
                    queryRecrodCondition.alarmTypeName = alarmTypeName;
                }
                queryRecrodCondition.stDeviceInfo = stDeviceInfo;
                if (stDeviceInfo != null){
                    queryRecrodCondition.iDevCount = stDeviceInfo.length;
                } else {
                    queryRecrodCondition.iDevCount = 0;
                }
                int nRet = ICData.queryDustNoiseRecord(SessionController.getGlSessionHandle(), alarmMsg,
                        queryRecrodCondition, getCount, queryCount);

                if (onQueryAlarmListener != null) {
                    List<AlarmMsg> msgList = new ArrayList<>();
                    // Here a zero count gives an empty list without calling subList.
                    if (getCount[0] > 0) {
                        msgList.addAll(Arrays.asList(alarmMsg).subList(0, getCount[0]));
                    }

                    onQueryAlarmListener.onAlarmFinish(nRet, msgList);
                }

                NotifyUtils.sendSocketIntercept(nRet);
                return null;
            }
        });
    }

    /**
     * 查询平台录像文件
     */
    public static void queryFiles(Resource resource,
                                  int startTime,
                                  int endTime,
                                  int type,
                                  String[] vRecIndex,
                                  QueryFileListener listener) {
        AsyncTaskUtil.doTask(new AsyncTaskUtil.TaskRunable<Integer>() {
            @Override
            public Integer run() {
                // The buffer holds 100 entries, and fileCount passes the same 100 to the native
                // call as the limit.
                VideoFileInfo[] fileInfo = new VideoFileInfo[100];
                int[] fileCount = new int[]{100};
                // A single video channel is queried, taken from the resource index. The 1 below is
                // the length of this array.
                int[] videoChl = new int[]{resource.getIndex()};

                int nRet = IC2.ossQueryFile(SessionController.getGlSessionHandle(),
                        resource.getPuid(),
                        resource.getType(),
                        startTime,
                        endTime,
                        type,
                        vRecIndex != null ? vRecIndex : new String[]{},
                        vRecIndex != null ? vRecIndex.length : 0,
                        videoChl,
                        1,
                        0,
                        fileInfo,
                        fileCount);

                List<VideoFileInfo> fileInfoList = new ArrayList<>();

                // Entries are copied only on success, so on failure the listener gets an empty
                // list. fileCount[0] must be between 0 and 100, or subList throws.
                if (nRet == SDKError.OK.code()) {
                    List<VideoFileInfo> infos = new ArrayList<VideoFileInfo>();
                    infos.addAll(Arrays.asList(fileInfo));
                    fileInfoList.addAll(infos.subList(0, fileCount[0]));
                }

                // As in queryDevice, the listener is not null-checked.
                listener.onFiles(nRet, resource, type, fileInfoList);
                NotifyUtils.sendSocketIntercept(nRet);
                return nRet;
            }
        });
    }

    public static void queryICBayonetDataRecord(long iAlarmStartTime, long iAlarmEndTime,
                                            DeviceInfo[] stDeviceInfo, ICBayonetSearchCondition.ICBayonetCarInfo bayonetCarInfo,
                                                ICBayonetSearchCondition.ICBayonetFaceInfo bayonetFaceInfo,
                                                int iOffset, int iMaxCount,int DataStat,int iOrgIndex,int direction,
                                                String StrChnnelName,
                                            OnQueryBayonetDataListener onQueryBayonetDataListener) {
        AsyncTaskUtil.doTask(new AsyncTaskUtil.TaskRunable<Integer>() {
            @Override
            public Integer run() {
                // queryCount starts at 100 and getCount at iMaxCount. The latter also sizes
                // dataInfo, so it must not be negative.
                int[] queryCount = new int[]{100};
                int[] getCount = new int[1];
                getCount[0] = iMaxCount;
                ICBayonetDataInfo[] dataInfo = new ICBayonetDataInfo[getCount[0]];

                ICBayonetSearchCondition icBayonetSearchCondition = new ICBayonetSearchCondition();
                // The long times are cast to int before they are stored in the condition.
                icBayonetSearchCondition.setnStartTime((int) iAlarmStartTime);
                icBayonetSearchCondition.setnEndTime((int) iAlarmEndTime);
                // DataStat is stored as the operation type and direction as the type of the search
                // condition.
                icBayonetSearchCondition.setnOptType(DataStat);
                icBayonetSearchCondition.setnOrgIndex(iOrgIndex);
                icBayonetSearchCondition.setnType(direction);
                icBayonetSearchCondition.setSzChnName(StrChnnelName);
                icBayonetSearchCondition.setStDeviceInfo(stDeviceInfo);
                if (stDeviceInfo != null){
                    icBayonetSearchCondition.setnDevCount(stDeviceInfo.length);
                } else {
                    icBayonetSearchCondition.setnDevCount(0);
                }
                // Car info is assigned to the field directly and face info through its setter.
                // Either one is left unset when null.
                if (bayonetCarInfo != null){
                    icBayonetSearchCondition.icBayonetCarInfo = bayonetCarInfo;
                }

                if (bayonetFaceInfo != null){
                    icBayonetSearchCondition.setIcBayonetFaceInfo(bayonetFaceInfo);
                }

                // Unlike the other ICData calls here, the session handle is the third argument and
                // the offset is passed outside the condition.
                int nRet = ICData.ICQueryBayonetRecord(dataInfo, getCount, queryCount,
                        SessionController.getGlSessionHandle(), iOffset, icBayonetSearchCondition);

                if (onQueryBayonetDataListener != null) {
                    List<ICBayonetDataInfo> msgList = new ArrayList<>();
                    if (getCount[0] > 0) {
                        // Only the first getCount[0] entries are kept, and a count of 0 gives an
                        // empty list.
                        msgList.addAll(Arrays.asList(dataInfo).subList(0, getCount[0]));
                    }
                    onQueryBayonetDataListener.onICBayonetDataInfo(nRet, msgList);
                } else {
                    Log.d("onQueryBayonet","onQueryBayonetDataListener为NUll");
                }
                NotifyUtils.sendSocketIntercept(nRet);
                return null;
            }
        });
    }

    public static void queryLinkActionRecord(String szReportUserId, int iOffset,
                                                int iMaxCount, OnQueryAlarmListener onQueryAlarmListener) {
        AsyncTaskUtil.doTask(new AsyncTaskUtil.TaskRunable<Integer>() {
            @Override
            public Integer run() {
                int[] queryCount = new int[]{1000};
                int[] getCount = new int[1];
                getCount[0] = iMaxCount;

                // The buffer is sized from iMaxCount, which must not be negative. There is no
                // condition object: the user id goes straight to the native call.
                AlarmMsg[] alarmMsg = new AlarmMsg[getCount[0]];

                int nRet = ICData.queryLinkActionRecord(SessionController.getGlSessionHandle(), alarmMsg,
                        szReportUserId, getCount, queryCount);
                if (onQueryAlarmListener != null) {
                    List<AlarmMsg> msgList = new ArrayList<>();
                    if (getCount[0] > 0) {
                        msgList.addAll(Arrays.asList(alarmMsg).subList(0, getCount[0]));
                    }

                    onQueryAlarmListener.onAlarmFinish(nRet, msgList);
                }
                NotifyUtils.sendSocketIntercept(nRet);
                return null;
            }
        });
    }

    /**
     * 查询维护数据
     */
    public static void queryMaintenanceData(long iAlarmStartTime, long iAlarmEndTime,
                                                int nHandleStatus, String szReportUserid,
                                            int iOffset, int iMaxCount,
                                                OnQueryMaintenanceDataListener onQueryMaintenanceDataListener) {
        AsyncTaskUtil.doTask(new AsyncTaskUtil.TaskRunable<Integer>() {
            @Override
            public Integer run() {
                int[] queryCount = new int[]{100};
                int[] getCount = new int[1];
                getCount[0] = iMaxCount;
                MaintenanceInfo[] maintenanceInfo = new MaintenanceInfo[getCount[0]];

                MaintenanceCondition condition = new MaintenanceCondition();
                condition.setlStartTime(iAlarmStartTime);
                condition.setlEndTime(iAlarmEndTime);
                condition.setnHandleStatus(nHandleStatus);
                // TextUtils.isEmpty is true for both null and "", so either one is sent as "". For
                // example, a null user id becomes "".
                condition.setSzReportUserid(TextUtils.isEmpty(szReportUserid) ? "" : szReportUserid);

                // The offset is passed to the native call directly, not through the condition.
                int nRet = IC2Base.QueryMaintenanceInfo(SessionController.getGlSessionHandle(), maintenanceInfo,
                        iOffset, getCount, queryCount, condition);
                if (onQueryMaintenanceDataListener != null) {
                    List<MaintenanceInfo> maintenanceInfoList = new ArrayList<>();
                    if (getCount[0] > 0) {
                        maintenanceInfoList.addAll(Arrays.asList(maintenanceInfo).subList(0, getCount[0]));
                    }
                    onQueryMaintenanceDataListener.onMaintenanceDataInfo(nRet, maintenanceInfoList);
                } else {
                    Log.d("onQueryBayonet","onQueryBayonetDataListener为NUll");
                }
                NotifyUtils.sendSocketIntercept(nRet);
                return null;
            }
        });
    }

    /**
     * 根据时间段查询维护管理的数据数据
     * 查询开始时间
     * 查询结束时间
     */
    public static void queryMaintenanceStatisticsData(long iStartTime, long iEndTime,
                                                      int[] Status,
                                             OnQueryMaintenanceStatisticsListener onQueryMaintenanceDataListener) {
        AsyncTaskUtil.doTask(new AsyncTaskUtil.TaskRunable<Integer>() {
            @Override
            public Integer run() {
                // Status is written by the native call and handed back unchanged. The caller
                // decides its length.
                int nRet = IC2Base.QueryStatsMaintenanceStatus(SessionController.getGlSessionHandle(),
                        iStartTime, iEndTime,Status);
                if (onQueryMaintenanceDataListener != null) {
                    onQueryMaintenanceDataListener.onMaintenanceStatisticsDataInfo(nRet, Status);
                } else {
                    Log.d("onQueryMaintenance","onQueryMaintenanceDataListener为NUll");
                }
                NotifyUtils.sendSocketIntercept(nRet);
                return null;
            }
        });
    }

    /**
     * 查询设备节点
     *
     * @param session   当前会话
     * @param nodeIndex 要查询的节点
     */
    public static void queryNode(final Session session, final int nodeIndex,
                                 final QueryNodeListener listener) {
        AsyncTaskUtil.doTask(new AsyncTaskUtil.TaskRunable<Integer>() {
            @Override
            public Integer run() {
                // The -1 is always overwritten by queryAndFillNode before anything reads it.
                int nRet = -1;
                final Node node = new Node();

                // nodeIndex is passed as the model argument of queryNodes. The handle comes from
                // the Session passed in, not from SessionController.
                nRet = queryAndFillNode(session, node, nodeIndex);
                if (node.getSubNodes() != null) {
                    // The listener gets the first top-level node instead of the synthetic root, so
                    // a non-null child list must contain at least one node.
                    listener.onNodeFinish(nRet, session, node.getSubNodes().get(0));
                } else {
                    listener.onNodeFinish(nRet, session, null);
                }
                NotifyUtils.sendSocketIntercept(nRet);
                return nRet;
            }
        });
    }

    /**
     * 查询设备节点
     *
     * @param session 当前会话
     */
    public static void queryNode(final Session session, final QueryNodeListener listener) {
        AsyncTaskUtil.doTask(new AsyncTaskUtil.TaskRunable<Integer>() {
            @Override
            public Integer run() {
                int nRet = -1;
                final Node node = new Node();

                // The listener receives the synthetic root itself, whose children are the
                // top-level nodes.
                nRet = queryAndFillNode(session, node, -999);
                listener.onNodeFinish(nRet, session, node);
                NotifyUtils.sendSocketIntercept(nRet);
                return nRet;
            }
        });
    }

    public static void queryOnlyChannelsByName(String name, int offset,
                                               int maxCount, OnSearchChannelListener listener) {
        AsyncTaskUtil.doTask(new AsyncTaskUtil.TaskRunable<Integer>() {
            @Override
            public Integer run() {
                ArrayList<Channel> channels = new ArrayList<Channel>();

                int[] searchCount = new int[]{5000};
                int[] getCount = new int[]{maxCount};

                // This call is the same as queryChannelsByName except that the last argument is 1
                // instead of 0. Everything else, including zeroing the counts on failure, is
                // repeated.
                int nRet = IC2NewTree.searchChannelList(SessionController.getGlSessionHandle(),
                        offset, name, channels, getCount, searchCount, 1);
                if (nRet != SDKError.OK.code()) {
                    // 如果接口调用失败，将计数器清零
                    searchCount[0] = 0;
                    getCount[0] = 0;
                }

                if (listener != null) {
                    listener.onChannelFinish(nRet, channels, getCount[0], searchCount[0]);
                }

                NotifyUtils.sendSocketIntercept(nRet);
                return nRet;
            }
        });
    }

    /**
     * 根据设备信息查询单个通道信息
     */
    public static void querySingleChannelDetailInfo(final String puid, final int channelIndex, final QueryChannelInfoLisenter listener) {
        AsyncTaskUtil.doTask(new AsyncTaskUtil.TaskRunable<Integer>() {
            @Override
            public Integer run() {
                final Channel channel = new Channel();
                // A new Channel is filled by the native call and passed to the listener whatever
                // nRet is.
                int nRet = IC2NewTree.getChannelDetailInfo(SessionController.getGlSessionHandle(), puid, channelIndex, channel);
                if (listener != null) {
                    listener.onChannel(nRet, channel);
                }
                NotifyUtils.sendSocketIntercept(nRet);
                return nRet;
            }
        });
    }

    /**
     * 根据通道信息查询单个通道信息
     */
    public static void querySingleChannelInfo(final Channel channel, final QueryChannelInfoLisenter listener) {
        AsyncTaskUtil.doTask(new AsyncTaskUtil.TaskRunable<Integer>() {
            @Override
            public Integer run() {
                // A null channel is answered with SDKError.ParamsErr without calling the native
                // layer. This is the only path in the file that returns before calling
                // sendSocketIntercept.
                if (channel == null) {
                    if (listener != null)
                        listener.onChannel(SDKError.ParamsErr.code(), null);
                    return null;
                }
                // channel provides the puid and index and also receives the result, so the
                // caller's object is updated in place.
                int nRet = IC2NewTree.getSingleChannel(SessionController.getGlSessionHandle(), channel.getPuid(),
                        channel.getIndex(), channel);
                if (listener != null) {
                    listener.onChannel(nRet, channel);
                }
                NotifyUtils.sendSocketIntercept(nRet);
                return nRet;
            }
        });
    }

    /**
     * 根据设备信息查询单个通道的资源信息
     */
    public static void querySingleChannelResources(final String puid, final int channelIndex, final QueryChannelResourceLisenter listener) {
        AsyncTaskUtil.doTask(new AsyncTaskUtil.TaskRunable<Integer>() {
            @Override
            public Integer run() {
                final Channel channel = new Channel();
                // This uses the same native call as querySingleChannelInfo, but on a new Channel,
                // and it hands on only the resources.
                int nRet = IC2NewTree.getSingleChannel(SessionController.getGlSessionHandle(), puid, channelIndex, channel);
                if (listener != null) {
                    // A null or empty resource array is reported as a null list, not an empty one,
                    // so listeners must check for null.
                    if (channel.getResources() == null || channel.getResources().length == 0) {
                        listener.onResources(nRet, null);
                    } else {
                        // Arrays.asList returns a fixed-size view over the channel's own array, so
                        // adding to it or removing from it throws.
                        List<Resource> resources = Arrays.asList(channel.getResources());
                        listener.onResources(nRet, resources);
                    }
                }
                NotifyUtils.sendSocketIntercept(nRet);
                return nRet;
            }
        });
    }

    /**
     * 查询前端录像文件
     */
    public static void queryVodFiles(Resource resource, int startTime,
                                     int endTime, int type, String[] vRecIndex, QueryFileListener listener) {
        AsyncTaskUtil.doTask(new AsyncTaskUtil.TaskRunable<Integer>() {
            @Override
            public Integer run() {
                // The buffer holds 1000 entries, and the same limit is passed in fileCount. The
                // native call gets the resource's puid, type and index directly.
                VideoFileInfo[] fileInfo = new VideoFileInfo[1000];
                int[] fileCount = new int[]{1000};

                int nRet = IC2Base.queryFile(SessionController.getGlSessionHandle(),
                        resource.getPuid(), resource.getType(), resource.getIndex(), startTime,
                        endTime, type, 0, fileInfo, fileCount);

                List<VideoFileInfo> fileInfoList = new ArrayList<>();

                // As in queryFiles, entries are copied only on success, and fileCount[0] must not
                // exceed 1000.
                if (nRet == SDKError.OK.code()) {
                    List<VideoFileInfo> infos = new ArrayList<VideoFileInfo>();
                    infos.addAll(Arrays.asList(fileInfo));
                    fileInfoList.addAll(infos.subList(0, fileCount[0]));
                }

                listener.onFiles(nRet, resource, type, fileInfoList);
                NotifyUtils.sendSocketIntercept(nRet);
                return nRet;
            }
        });
    }

    /**
     * 寻找直接子节点
     */
    private static void findSubNode(final Node parentNode, List<Node> subNodes) {
        // This makes a single linear pass that finds only direct children, those whose parent
        // index equals parentNode's index. queryAndFillNode calls it once per node, so the tree
        // costs n×n comparisons in total.
        List<Node> subLevelNodes = new ArrayList<Node>();
        for (Node temp : subNodes) {
            if (parentNode.getIndex() == temp.getParentIndex()) {
                subLevelNodes.add(temp);
            }
        }

        // The parent's children are always replaced, with an empty list when nothing matches.
        parentNode.setSubNodes(subLevelNodes);
    }
}
