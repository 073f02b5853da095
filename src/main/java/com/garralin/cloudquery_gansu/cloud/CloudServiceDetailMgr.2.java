package com.garralin.cloudquery_gansu.cloud;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.util.Log;
import com.garralin.cloudquery_gansu.BaseLayoutMgr;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_gansu.app.Common;
import com.garralin.cloudquery_gansu.app.PubDef;
import com.garralin.cloudquery_gansu.app.SurveyApp;
import com.garralin.cloudquery_gansu.app.UserDbManager;
import com.garralin.cloudquery_gansu.cloud.bean.CloudMod;
import com.garralin.cloudquery_gansu.cloud.bean.CloudService;
import com.garralin.cloudquery_gansu.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_gansu.cloud.bean.CloudTag;
import com.garralin.cloudquery_gansu.cloud.bean.Constant;
import com.garralin.cloudquery_gansu.cloud.db.CloudDbManager;
import com.garralin.cloudquery_gansu.cloud.util.CloudUtil;
import com.garralin.cloudquery_gansu.util.CollectionUtil;
import com.garralin.cloudquery_gansu.util.ConnectUtil;
import com.garralin.cloudquery_gansu.util.FileUtil;
import com.garralin.cloudquery_gansu.util.GCJ02Util;
import com.garralin.cloudquery_gansu.util.GeometryUtil;
import com.garralin.cloudquery_gansu.util.PhoneUtil;
import com.garralin.cloudquery_gansu.util.StringUtil;
import com.garralin.cloudquery_gansu.util.ThreadUtil;
import com.garralin.cloudquery_gansu.util.ToastUtil;
import com.garralin.cloudquery_gansu.workmate.db.ChatDbManager;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.vectorelements.Marker;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Screen manager for one cloud query result and its analyses. The error buffers strErr and
 * cloudErr are fields shared by every call and by the worker threads started here.
 */
public class CloudServiceDetailMgr extends BaseLayoutMgr {
    private Projection mProj;

    private StringBuffer strErr, cloudErr;
    private ProgressDialog mProgressDialog;

    private CloudService mBasicCloudService;

    private LocalVectorDataSource m_vdsPoint;

    private String mChatMsgId;//是否是从工作组的消息中打开

    private CloudServiceRoot mCloudServiceRoot;

    /**
     * Accepts a shared cloud query: it checks the id, online login and the network, then on a
     * worker thread it fetches the share, stores each service and downloads its PDF or result
     * database.
     */
    private void acceptCloud(final String id, final String fromTxt) {
        //shareId为空直接返回，不执行下面的语句
        if (TextUtils.isEmpty(id)) {
            ToastUtil.showMsg(mContext, "云查询分享id为空");
            return;
        }

        //离线登录状态不能使用该功能
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        //网络判断
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();

        final List<CloudService> cloudServices = new ArrayList<>();
        //在子线程中下载（从服务器获取分享+下载云查询结果+入库）
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {

                boolean isGroupShare = false;

                //获取当前消息类型
                int type = ChatDbManager.getInstance(mContext).getChatTypeByMsgId(mChatMsgId, new StringBuffer());
                // Only chat type 2 takes the work-group accept path. Every other type, including
                // an unknown message id, uses the personal share path.
                if (type == 2) {
                    isGroupShare = true;
                }

                //根据不同的消息类型进行不同的分享获取
                boolean bRet = false;
                if (isGroupShare) {
                    bRet = mApp.getSurveyLogic().acceptShareCloudInWorkGroup(id, cloudServices, strErr);
                } else {
                    bRet = mApp.getSurveyLogic().acceptShareCloud(id, cloudServices, strErr);
                }

                //如果返回空或者任务id、申请id为空直接提示并退出
                boolean isWrong = false;
                // One service with no id or requestId rejects the whole share, so nothing from it
                // is written to the database.
                for (CloudService s : cloudServices) {
                    if (TextUtils.isEmpty(s.id) || TextUtils.isEmpty(s.requestId)) {
                        isWrong = true;
                    }
                }
                if (!bRet || cloudServices.size() == 0 || isWrong) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            ToastUtil.showMsg(mContext, "接收分享失败：" + strErr.toString());
                            //canceled
                            if (strErr.toString().contains("分享已被取消")) {
                                afterCancelShare(fromTxt);
                            }
                        }
                    });
                    return;
                }

                // Cleared before the loop so messages from an earlier accept cannot block
                // afterAcceptShare this time.
                cloudErr.setLength(0);

                for (CloudService s : cloudServices) {
                    // Every accepted service is stored as type 2, state 0 and not preview,
                    // whatever the server sent.
                    s.type = 2;
                    s.state = 0;
                    s.isPreview = false;
                    //结果入库
                    if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(s, strErr)) {
                        cloudErr.append("数据加载失败：").append(strErr);
                        // A failing service is skipped and the rest are still processed. Any entry
                        // in cloudErr later prevents afterAcceptShare.
                        continue;
                    }
                    //对比入库
                    if (s.typeMark == 1) {
                        // Each comparison PDF gets its own folder,
                        // USER_PATH/cloud/pdf/<requestId>/<id>/.
                        String localPdfPath = SurveyApp.USER_PATH + File.separator + "cloud" + File.separator + "pdf" + File.separator + s.requestId + File.separator + s.id + File.separator;
                        String localPdfName = s.bh;
                        // A numeric bh below the last analyse bh plus 2 gets a "NO." prefix. For
                        // example, bh "5" with a last bh of 4 gives 5 < 6, so the file is "NO.5" +
                        // tag + "p.pdf". A non-numeric bh is used as it stands.
                        if (StringUtil.isNumeric(s.bh) && Integer.valueOf(s.bh) < (CloudDbManager.getInstance(mContext.getApplicationContext()).getLastAnalyseBh(strErr) + 2)) {
                            localPdfName = "NO." + s.bh;
                        }
                        localPdfName = localPdfName + s.tag + "p.pdf";
                        if (!mApp.getSurveyLogic().downloadCloudAnalysePdf(localPdfPath, localPdfName, 1, s.requestId, s.tag, strErr)) {
                            cloudErr.append("数据下载失败：").append(strErr);
                            continue;
                        }
                        s.pdfPath = localPdfPath + localPdfName;
                        if (!FileUtil.isFileExist(s.pdfPath)) {
                            cloudErr.append("数据下载失败：").append(strErr);
                            continue;
                        }
                        long l;
                        try {
                            l = FileUtil.getFileSize(s.pdfPath);
                        } catch (IOException e) {
                            cloudErr.append("数据读取失败：").append(strErr);
                            continue;
                        }
                        // A zero-byte PDF counts as a failed analysis: the row is set to state 3
                        // and a message is added.
                        if (l == 0) {
                            s.state = 3;
                            Log.e("haha", " 获取到的pdf文件大小为0");
                            //入库
                            boolean isState = CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(s, strErr);
                            if (!isState) Log.e("haha", "run: " + strErr);
                            cloudErr.append("云分析失败：").append(strErr);
                            continue;
                        }
                        // A path that StringUtil.getString reduces to empty is also stored as
                        // failed (state 3). Otherwise the row becomes state 1 with its pdfPath
                        // saved.
                        if (TextUtils.isEmpty(StringUtil.getString(s.pdfPath, "null", ""))) {
                            //设为失败
                            s.state = 3;
                            //入库
                            boolean isState = CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(s, strErr);
                            if (!isState) Log.e("haha", "run: " + strErr);
                            cloudErr.append("云分析失败：").append(strErr);
                            continue;
                        } else {
                            //设为成功并入库
                            s.state = 1;
                            boolean isState = CloudDbManager.getInstance(mContext).updateCloudAnalyze(s, strErr);
                            if (!isState) Log.e("haha", "run: " + strErr);
                        }
                    } else {
                        // Other services download a result database to CLOUD_TEMP_PATH/<id>.db,
                        // and it is imported from there.
                        boolean bImport = mApp.getSurveyLogic().downloadCloudResult(s.id, s.url, strErr);
                        if (!bImport) {
                            cloudErr.append("数据加载失败：").append(strErr);
                            continue;
                        }
                        //对比入库
                        String cloudTempPath = SurveyApp.CLOUD_TEMP_PATH + File.separator + s.id + ".db";
                        if (!FileUtil.isFileExist(cloudTempPath)) {
                            cloudErr.append("数据下载失败：").append(strErr);
                            continue;
                        }
                        long fileSize = 0;
                        try {
                            fileSize = FileUtil.getFileSize(cloudTempPath);
                        } catch (IOException e) {
                            cloudErr.append("数据读取失败：");
                            continue;
                        }
                        if (fileSize == 0) {
                            //设为失败并入库
                            s.state = 3;
                            boolean b = CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(s, strErr);
                            if (!b) Log.e("haha", "run: " + strErr);
                            cloudErr.append("云查询分析失败：");
                            continue;
                        }

                        // A failed import only adds a message, and the stored row keeps state 0.
                        if (!CloudDbManager.getInstance(mContext).importCloudFromDownload(mApp.getCloudNodeList(), cloudTempPath, strErr)) {
                            cloudErr.append("数据获取失败：").append(strErr);
                        }
                    }
                }

                // The dialog is closed whether or not errors occurred, and all collected errors
                // are shown together.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        //失败提示
                        if (cloudErr.length() > 0) {
                            ToastUtil.showMsgInCenterLong(mContext, cloudErr.toString());
                        }
                    }
                });
                // cloudErr is read here on the worker thread. afterAcceptShare runs only when
                // every service succeeded, and it is given the first service's requestId.
                if (cloudErr.length() <= 0) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }

                            afterAcceptShare(fromTxt, cloudServices.get(0).requestId);
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds one service per requested tag. An existing service whose tag contains the tag is
     * reused; otherwise a new one is copied from the first service of mCloudServiceRoot, which
     * must be set and non-empty.
     */
    private void addCloudAnalyses(CloudServiceRoot newCloudServiceRoot, List<String> tags) {
        //空判断
        if (newCloudServiceRoot == null || CollectionUtil.isEmpty(tags) || CollectionUtil.isEmpty(mCloudServiceRoot.getCloudServices())) {
            ToastUtil.showMsg(mContext, "无法请求！");
            return;
        }

        List<CloudService> cloudServices = new ArrayList<>();

        for (String tag : tags) {

            CloudService newCloudService = null;

            for (CloudService s : newCloudServiceRoot.getCloudServices()) {
                // Substring match, and the first matching service wins.
                if (s.tag.contains(tag)) {
                    newCloudService = s;
                    break;
                }
            }

            if (newCloudService == null) {
                //根据basicId查到basic
                CloudService basicCloudService = new CloudService();
                basicCloudService.id = mCloudServiceRoot.getCloudServices().get(0).id;
                if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(basicCloudService, strErr)) {
                    // A failed lookup stops the remaining tags, but services gathered so far are
                    // still submitted.
                    break;
                }
                //根据tag新建一个结果类
                CloudTag cloudTag = CloudUtil.getCloudTagFromNodes(tag, mApp.getAnalyseNodeList());
                newCloudService = CloudUtil.getCloudServiceFromTag(cloudTag);
                if (newCloudService == null) {
                    break;
                }

                //把basic里定下来的东西赋给new
                newCloudService.id = UUID.randomUUID().toString();
                newCloudService.requestId = basicCloudService.requestId;
                newCloudService.bh = basicCloudService.bh;
                // Pads use a 530x426 picture. Other devices keep the size that
                // getCloudServiceFromTag set.
                if (PhoneUtil.isPad(mContext)) {
                    newCloudService.picWidth = 530;
                    newCloudService.picHeight = 426;
                }
                newCloudService.type = basicCloudService.type;

                newCloudService.isCoorTrans = basicCloudService.isCoorTrans;
                newCloudService.shape = basicCloudService.shape;
                newCloudService.wkt = GeometryUtil.getWktFromWkb(newCloudService.shape);
                newCloudService.mj = basicCloudService.mj;
                newCloudService.radius = basicCloudService.radius;
                newCloudService.centerLat = basicCloudService.centerLat;
                newCloudService.centerLon = basicCloudService.centerLon;
                newCloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                newCloudService.mod = basicCloudService.mod;
                newCloudService.fromId = basicCloudService.fromId;
                newCloudService.shareId = basicCloudService.shareId;
                newCloudService.isFavorite = basicCloudService.isFavorite;
                // typeMark 1 marks a comparison analysis. On accept, such services take the PDF
                // download path.
                newCloudService.typeMark = 1;
            } else {
                //根据新的newCloudService的id查询数据库中旧的
                if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(newCloudService, strErr)) {
                    break;
                }
                // A reused service takes its tag and analyse type text from the current analyse
                // node list, not from the stored row.
                CloudTag cloudTagFromNodes = CloudUtil.getCloudTagFromNodes(tag, mApp.getAnalyseNodeList());
                newCloudService.tag = cloudTagFromNodes.getTag();
                newCloudService.analyzeType_exchange = CloudUtil.getCloudAnalyzeTypeStrFromTag(cloudTagFromNodes);

            }

            cloudServices.add(newCloudService);

        }

        if (cloudServices.size() > 0) {
            addCloudAnalyses(cloudServices);
        } else {
            ToastUtil.showMsg(mContext, "无法请求：" + strErr);
        }
    }

    /**
     * Sends each service to the server, then saves them all locally. Services whose range cannot
     * be found are dropped first.
     */
    private void addCloudAnalyses(final List<CloudService> cloudServices) {

        //空判断
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, "无法请求！");
            return;
        }

        //如果range为空，删除
        for (int i = 0; i < cloudServices.size(); i++) {
            if (TextUtils.isEmpty(cloudServices.get(i).wkt)) {
                // A missing wkt is rebuilt from the stored shape when the row can be read.
                if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudServices.get(i), strErr)) {
                    cloudServices.get(i).wkt = GeometryUtil.getWktFromWkb(cloudServices.get(i).shape);
                }
                if (TextUtils.isEmpty(cloudServices.get(i).wkt)) {
                    cloudServices.remove(i);
                    // Step back so the element shifted into slot i is not skipped.
                    i--;
                }
            }
        }
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, "未获取到查询范围，无法请求！");
            return;
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadS(new Runnable() {

            @Override
            public void run() {

                // These buffers are shared by every request in the loop.
                StringBuffer countyCode = new StringBuffer();
                StringBuffer locationName = new StringBuffer();

                boolean bRet;
                for (CloudService cloudService : cloudServices) {
                    String tag = CloudUtil.changeNotArrayDateToJson(cloudService);
                    bRet = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.nodeId, cloudService.requestId, cloudService.tag, cloudService.typeMark, cloudService.bh, tag, cloudService.centerLon, cloudService.centerLat, CloudMod.valueOf(cloudService.mod), countyCode, locationName, strErr);
                    if (!bRet) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                ToastUtil.showMsg(mContext, "请求失败：" + strErr, 4000L);
                            }
                        });
                        // The first failed request stops the loop, but the UI step below still
                        // saves every service in the list, including ones never sent.
                        break;
                    } else {
                        PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                        if (UserDbManager.getInstance(mContext).getCountyNameByCode(countyCode.toString(), countyInfo, strErr)) {
                            cloudService.regionName = countyInfo.name;
                        }
                        cloudService.regionCode = countyCode.toString();
                        cloudService.locationName = locationName.toString();
                    }
                }

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();

                        for (CloudService cloudService : cloudServices) {

                            // The service is reset to state 0 with a fresh request time and empty
                            // result fields. It is then inserted or updated depending on whether
                            // its id is already stored.
                            cloudService.state = 0;
                            cloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                            cloudService.resultTime = "";
                            cloudService.analyzeType_choose = "";

                            if (!CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr)) {
                                if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr)) {
                                }
                            } else {
                                if (!CloudDbManager.getInstance(mContext).updateCloud(cloudService, strErr)) {
                                }
                            }
                        }

                        refreshCloudServiceRoot();

                    }
                });

            }
        });
    }

    private void addCloudOverlay() {
        // Type 1 shows a point marker plus an orange range, type 2 shows a red range only, and
        // other types draw nothing.
        if (mBasicCloudService.type == 1) {
            addPointOverlay(mBasicCloudService);
            addPolygonOverlay(mBasicCloudService, 0xFF0000, 0xFFFFA500);//橙色
        } else if (mBasicCloudService.type == 2) {
            addPolygonOverlay(mBasicCloudService, 0xFF0000, 0xFFFF0000);//红色
        }
    }

    private void addPointOverlay(CloudService cloudService) {
        // Clearing first keeps only one point marker on the layer.
        m_vdsPoint.clear();

        // GeoPoint takes micro-degrees, so latitude 36.5 becomes 36500000. The cast truncates any
        // fraction.
        GeoPoint geoPoint = new GeoPoint((int) (cloudService.centerLat * 1E6), (int) (cloudService.centerLon * 1E6));
        // Converted to GCJ-02 only when the app's map uses that datum.
        if (mApp.is_gcj02) {
            geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
        }

        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_tb_my_point));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(18);

        MapPos mapPos = mProj.fromWgs84(PubDef.GeoPointToMapPos84(geoPoint));
        Marker marker = new Marker(mapPos, markerStyleBuilder.buildStyle());
        m_vdsPoint.add(marker);
        //创建属性
        marker.setMetaDataElement("cloud", new Variant(cloudService.id));
    }


}
