/*
 * Groups network helpers: classifying the active connection, validating IPv4 address and port
 * strings, recognising permission error codes from SDKError, and logging in again with credentials
 * read through SPUtils. Static flags hold socket state, and isSocketFailure reports isBack.
 * relogin builds a SessionController and hands its result back on the caller's thread.
 */
package com.garroto.vmssdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.garroto.vmssdk.Controller.SessionController;
import com.garroto.vmssdk.Model.Session;
import com.garroto.vmssdk.listener.LoginListener;
import com.garroto.vmssdk.tieta.TieTaAPP;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetUtils {
    public static final int NETWORK_NONE = -1;

    public static final int NETWORK_MOBILE = 0;

    public static final int NETWORK_WIFI = 1;

    public static boolean isBack = false;
    public static boolean isReal = false;
    public static int socketIntercept = -1; //默认初始值-1

    /**
     * Returns NETWORK_WIFI or NETWORK_MOBILE only when a network is connected. No active network,
     * a network that is not connected, or any other type such as ethernet gives NETWORK_NONE.
     */
    public static int getNetWorkState(Context context) {
        // 得到连接管理器对象
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            if (activeNetworkInfo.getType() == (ConnectivityManager.TYPE_WIFI)) {
                return NETWORK_WIFI;
            } else if (activeNetworkInfo.getType() == (ConnectivityManager.TYPE_MOBILE)) {
                return NETWORK_MOBILE;
            }
        } else {
            return NETWORK_NONE;
        }
        return NETWORK_NONE;
    }

    public static boolean isSocketFailure() {
        return isBack;
    }

    public static boolean checkAddress(String ip) {
        Pattern pattern = Pattern.compile("((25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))");
        Matcher m = pattern.matcher(ip);
        return m.matches();
    }

    public static boolean checkPort(String port) {
        // Accepts 1 to 65535 without leading zeros or a sign: "8080" and "65535" pass, while "0"
        // and "65536" fail.
        Pattern pattern = Pattern.compile("^([1-9]|[1-9]\\d{1,3}|[1-5]\\d{4}|6[0-4]\\d{3}|65[0-4]\\d{2}|655[0-2]\\d|6553[0-5])$");
        Matcher m = pattern.matcher(port);
        return m.matches();
    }

    /**
     * True when errorCode equals any of five SDKError permission or destination codes.
     */
    public static boolean noPermission(int errorCode) {
        if (errorCode == SDKError.IC_ERROR_WITHOUT_PERMISSION.code() || errorCode == SDKError.IC_ERROR_DESTINATION.code() || errorCode == SDKError.IC_ERROR_NOOPTPERMISSION.code() || errorCode == SDKError.IC_ERROR_NORESPERMISSION.code() || errorCode == SDKError.IC_ERROR_NOOBJPERMISSION.code()) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing, and never calls loginListener, when the stored name, password or ip is empty
     * or absent.
     */
    public static void relogin(final LoginListener loginListener) {
        // Created on the calling thread, which therefore needs a Looper; login results are posted
        // back to that thread.
        final Handler handler = new Handler();
        String name = (String) SPUtils.get(TieTaAPP.getApplication(), "name", "");
        String pword = (String) SPUtils.get(TieTaAPP.getApplication(), "pword", "");
        String ip = (String) SPUtils.get(TieTaAPP.getApplication(), "ip", "");
        if (!"".equals(name) && !"".equals(pword) && !"".equals(ip)) {
            Log.e("Fapp", "onActivityStarted: name ip==" + name + "  " + ip);
            SessionController controller = new SessionController();
            controller.setParam(ip, name, pword, "system");
            controller.login(new LoginListener() {
                @Override
                public void onLogin(final int error, final Session session) {
                    //切回创建 Handler 的线程回调
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loginListener.onLogin(error, session);
                        }
                    });

                }
            });
        }
    }
}
