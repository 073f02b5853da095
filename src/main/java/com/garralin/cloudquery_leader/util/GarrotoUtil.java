/*
 * Thin wrapper around the vmssdk session, query and video player classes, kept as one shared
 * instance. init stores the login parameters, which login later passes to a fresh
 * SessionController. Channel searches go through static QueryController calls. getMapPoint uses
 * the session handle held statically by SessionController, and results reach the caller through
 * the supplied listener callbacks. startPlayActivity opens the SDK's VideoActivity for one
 * channel, with an admin flag taken from saved preferences.
 */
package com.garralin.cloudquery_leader.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garroto.vmssdk.Controller.QueryController;
import com.garroto.vmssdk.Controller.SessionController;
import com.garroto.vmssdk.Model.ChannelInfo;
import com.garroto.vmssdk.Model.RangeCondition;
import com.garroto.vmssdk.listener.LoginListener;
import com.garroto.vmssdk.listener.OnQueryChannelListener;
import com.garroto.vmssdk.listener.OnSearchChannelListener;
import com.garroto.vmssdk.tieta.VideoActivity;

public class GarrotoUtil {

    private static GarrotoUtil instance;
    private String addr,userName,password,epid;

    /**
     * Lazily creates the single instance, with a second null check inside the class lock so that
     * concurrent first calls create only one.
     */
    public static GarrotoUtil getInstance() {
        if (instance == null) {
            synchronized (GarrotoUtil.class) {
                if (instance == null) {
                    instance = new GarrotoUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 保存 vmssdk 登录参数
     */
    public void init(String addr,String userName,String password,String epid){
        this.addr =addr;
        this.userName =userName;
        this.password =password;
        this.epid =epid;
    }

    public void login(LoginListener listener){
        SessionController sessionController =new SessionController();
        // Passes whatever init stored; without an earlier init all four values are still null.
        sessionController.setParam(addr, userName, password, epid);
        sessionController.login(listener);
    }

    public void queryChannelsByName(String name, int type, int page,OnSearchChannelListener listener){
        Log.d("loginGarroto", " 名称搜索 start");
        QueryController.queryOnlyChannelsByName( name,  type,  page,  listener);
    }

    public void startPlayActivity(Context mcontext,String puid,  int channelIndex){
        Context context = mcontext;
        // Defaults to 9 when no level is saved; only level 2 sets isAdmin to 1, so the default of
        // 9 gives 0.
        int userLevel =(int) SharedPrefrencesUtil.getData(context, "user", "userLevel", 9);
        Intent intent = new Intent();
        intent.putExtra("puid", puid);
        intent.putExtra("channelIndex", channelIndex);
        intent.putExtra("savePath", "garralin");
        intent.putExtra("isAdmin", userLevel==2?1:0);
        intent.setClass(context, VideoActivity.class);
        context.startActivity(intent);
    }

    public void getMapPoint(double startLan, double startLon, double endLan
            , double endLon,final OnQueryChannelListener listener){
        // 设置查询参数
        RangeCondition range = new RangeCondition();
        range.setdLongitudeStart(startLan);
        range.setdLatitudeStart(startLon);
        range.setdLongitudeEnd(endLan);
        range.setdLatitudeEnd(endLon);
        // total[0] tells the query how many entries fit in results, so it must stay equal to that
        // array's length of 100.
        int[] total = new int[1];
        // 分配内存
        total[0] = 100;
        ChannelInfo[] results = new ChannelInfo[100];
        Log.d("loginGarroto", " 获取范围 start");
        QueryController.QueryChnannels(SessionController.getGlSessionHandle(), range, 0,
                results, total, listener);
    }
}
