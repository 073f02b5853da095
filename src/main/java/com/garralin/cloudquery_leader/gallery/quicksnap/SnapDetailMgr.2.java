package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.GeoBound;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.ExternalSituationFragment;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.ui.VectorElementClickInfo;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import io.reactivex.functions.Consumer;
import org.json.JSONException;
import org.json.JSONObject;

import app.db2.TaskDao;

/**
 * 快拍详情界面主控制
 */
public class SnapDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    private LinearLayout photoSnapDetail, wySnapDetail, wyJbxxDetail, savePhotoReal, delPhotoReal, backPhotoReal;
    private View dikuaiImg;
    private ImageView snapDetailSave, snapDetailDel, snapDetailIvFocus, snapDetailIvLocate, snapDetailIvCloud, iv_sync;
    private ImageView snapDetailIvNav, snapDetailIvArchive, snapToTask, backSnapDetail, snapDetailBack;

    private AudioRecordButton audioRecordBt;
    private Button bottomSaveShareBtn, bottomCancelShareBtn;
    Gallery gallery;
    private ProgressDialog mProgress;
    private ProgressDialog mProgressDialog;
    private ScrollLayout scrollLayout;
    private ExternalSituationFragment situationFragment;
    private List<Media> medias = new ArrayList<>();

    private LocalVectorDataSource m_vdsPolygon = null;  //本地矢量数据源 - 面
    private VectorLayer m_layerPolygon = null;  //矢量要素图层 - 面

    /**
     * This buffer collects error text from the DAO and logic calls, and that text is shown in
     * toasts.
     */
    StringBuffer error = new StringBuffer();
    private String mUserTarget;
    private boolean mIsOnlinePreview;
    private String mShareId;
    private String mChatMsgId;
    private Projection m_proj;


    /**
     * Every view used here must already be bound, or the first setOnClickListener on a null view
     * throws.
     */
    private void bindClick() {
        backSnapDetail.setOnClickListener(this);
        photoSnapDetail.setOnClickListener(this);
        wySnapDetail.setOnClickListener(this);
        wyJbxxDetail.setOnClickListener(this);
        snapDetailDel.setOnClickListener(this);
        snapDetailSave.setOnClickListener(this);
        snapDetailBack.setOnClickListener(this);
        dikuaiImg.setOnClickListener(this);
        snapDetailIvFocus.setOnClickListener(this);
        snapDetailIvLocate.setOnClickListener(this);
        snapDetailIvCloud.setOnClickListener(this);
        snapDetailIvNav.setOnClickListener(this);
        snapDetailIvArchive.setOnClickListener(this);
        delPhotoReal.setOnClickListener(this);
        savePhotoReal.setOnClickListener(this);
        backPhotoReal.setOnClickListener(this);
        snapToTask.setOnClickListener(this);
        iv_sync.setOnClickListener(this);
        audioRecordBt.setMaxRecordTime(180);
        checkAudioRecordPermission();
        audioRecordBt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Boolean hasPermission = ContextCompat.checkSelfPermission(mContext, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED;
                    if (hasPermission) {
                        if (!audioRecordBt.hasRecordPermission()) {
                            audioRecordBt.setHasRecordPromission(true);
                        }
                    } else {
                        if (audioRecordBt.hasRecordPermission()) {
                            audioRecordBt.setHasRecordPromission(false);
                        }
                        Toast.makeText(mContext, "请打开录音权限，录音功能无法使用！", Toast.LENGTH_SHORT).show();
                        checkAudioRecordPermission();
                    }
                }
                // Returning false leaves the touch to AudioRecordButton itself. This listener only
                // refreshes the button's permission flag and warns when permission is missing.
                return false;
            }
        });
        audioRecordBt.setOnAudioTouchListener(new AudioRecordButton.OnAudioTouchListener() {
            @Override
            public void onTouchUp() {
                scrollLayout.setEnable(true);
            }

            @Override
            public void onTouchDown() {
                // Scrolling is locked while the record button is held, so moving the finger does
                // not drag the panel. onTouchUp unlocks it.
                scrollLayout.setEnable(false);
            }
        });
        audioRecordBt.setAudioFinishRecorderListener(new AudioRecordButton.OnRecordFinishListener() { //录音结束回调
            @Override
            public void onRecordFinish(float audioLength, final String filePath) { //为录制的文件长度 和 路径
                // With no situation fragment, a finished recording is dropped and no dialog is
                // shown.
                if (situationFragment != null) {
                    // The dialog is built once and reused for later recordings. Touching outside
                    // it does not dismiss it.
                    if (mProgress == null) {
                        mProgress = new ProgressDialog(mContext);
                        mProgress.setCanceledOnTouchOutside(false);
                    }
                    mProgress.setMessage("loading...");
                    mProgress.show();

                    Observable.create(new ObservableOnSubscribe<Media>() {
                        @Override
                        public void subscribe(ObservableEmitter<Media> emitter2) throws Exception { //耗时操作
                            // create returns null when the file cannot be opened as media. That
                            // case is reported through onError.
                            MediaPlayer mediaPlayer = MediaPlayer.create(mContext, Uri.parse(filePath));
                            if (mediaPlayer != null) {
                                int length = mediaPlayer.getDuration();//得到的时长是毫秒

                                // The player is only needed for the duration, so it is released at
                                // once.
                                mediaPlayer.release();
                                // This truncates, so 2999 ms gives 2 s.
                                int timeLength = length / 1000;//毫秒转化为秒

                                // Integer division turns any clip under one second into 0, for
                                // example 800 ms gives 0. The length is raised to 1 so a short
                                // recording never reports zero seconds.
                                if (timeLength == 0) {
                                    timeLength = 1;
                                }
                                Media media = new Media();
                                media.setId(UUID.randomUUID().toString());
                                media.setLocalPath(filePath);
                                media.setType(3);
                                // The millisecond string set here is reused in the server path
                                // below, so it must be set first.
                                media.setTime(System.currentTimeMillis() + "");//添加对象的毫秒数来当时间

                                media.setTimeLength(timeLength);
                                media.setGalleryOrDailyTaskId(gallery.getId());//关联快拍对象
                                File audioFile = new File(filePath);
                                media.setServerpath("media/" + mApp.getUserID() + "/" + gallery.getId() + "/" + media.getTime() + "/" + media.getType() + "/" + audioFile.getName());
                                emitter2.onNext(media);
                                emitter2.onComplete();
                            } else {
                                emitter2.onError(new Throwable("录音文件获取失败！"));
                            }
                        }
                    }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<Media>() {
                        @Override
                        public void accept(Media media) throws Exception {  //成功的回调
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            // The media is handed to the fragment only after the database save
                            // succeeds. On failure the toast shows the text collected in error.
                            if (!TaskDao.getInstance(mContext).saveMediaToDb(media, gallery, gallery.getGalleryType() != 908, error)) {
                                Toast.makeText(mContext, "保存语音失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                            } else {
                                situationFragment.addAudio(media);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {//失败
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            Toast.makeText(mContext, throwable.getMessage().toString(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        bottomSaveShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A share id that is null, empty or the text "null" in any case counts as missing.
                // Such a share is then saved by gallery id.
                if (mShareId == null || mShareId.equals("") || mShareId.equalsIgnoreCase("null")) {
                    saveShareGallery(gallery.getId());
                } else {
                    saveNewGallery(mShareId);
                }
            }
        });
        bottomCancelShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same missing-id rule applies here. The old-style cancel needs the gallery id
                // and the share target.
                if (mShareId == null || mShareId.equals("") || mShareId.equalsIgnoreCase("null")) {
                    cancelMyShareOldGallery(gallery.getId(), mUserTarget);
                } else {
                    cancelMyShareGallery(mShareId);
                }
            }
        });
    }

    /**
     * 取消我的分享的云调查
     *
     * @param id 取消我的分享的云调查 id
     */
    private void cancelMyShareGallery(String id) {
        // An empty id stops here with a toast and never shows the progress dialog.
        if (TextUtils.isEmpty(id)) {
            ToastUtil.showMsg(mContext, "云调查分享id为空");
            return;
        }
        // The dialog is created once and reused by both cancel paths. Only its message is reset on
        // each call.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();
        Observable
                .create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        // This runs inside subscribe. Failures come back as onError carrying the
                        // text gathered in error.
                        boolean isSuccess = mApp.getSurveyLogic().cancelMyShareGallery(id, error);
                        if (isSuccess) {
                            // Only onNext is emitted, never onComplete, and only the first
                            // consumer reacts to it.
                            emitter.onNext("取消成功！");
                        } else {
                            emitter.onError(new Throwable(error.toString()));
                        }
                    }
                })
                .compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<String>() {
                    // The handlers below touch dialogs and toasts, so they rely on
                    // transformerToMain delivering results on the main thread.
                    @Override
                    public void accept(String s) throws Exception {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        afterCancelShareGallery(mChatMsgId);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 取消我的分享的云调查
     * @param galleryId 取消我的分享的云调查id
     * @param userTarget 分享目标
     */
    private void cancelMyShareOldGallery(String galleryId, String userTarget) {
        // An empty gallery id stops here with a toast, before any dialog or request.
        if (TextUtils.isEmpty(galleryId)) {
            ToastUtil.showMsg(mContext, "云调查id为空");
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();
        Observable
                .create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {

                        boolean isSuccess = mApp.getSurveyLogic().cancelMyShareOldGallery(galleryId, userTarget, error);
                        if (isSuccess) {
                            emitter.onNext("取消成功！");
                        } else {
                            emitter.onError(new Throwable(error.toString()));
                        }
                    }
                })
                .compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        afterCancelShareGallery(mChatMsgId);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 地图缩放到快拍的图形及媒体位置
     *
     * @param gallery 快拍对象
     * @return 是否成功
     */
    private boolean focusAndZoomToGalleryShape(Gallery gallery) {
        ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(gallery);
        for (Media media : medias) {
            if (media.getType() == 1) {
                // Latitude and longitude are scaled to micro-degrees and truncated toward zero,
                // for example 36.1234567 becomes 36123456.
                GeoPoint geoPoint = new GeoPoint((int) (media.getLat() * 1E6), (int) (media.getLon() * 1E6));
                if (geoPoints != null && geoPoints.size() != 0) {
                    // Each photo point goes in before the current last point, so the shape's final
                    // point stays last; for example [A, B, C] plus photo P becomes [A, B, P, C].
                    geoPoints.add(geoPoints.size() - 1, geoPoint);
                } else {
                    if (geoPoints == null) {
                        geoPoints = new ArrayList<>();
                    }
                    geoPoints.add(geoPoint);
                }
            }
        }
        // Any non-null list is passed on, even an empty one, and the method returns true. Only a
        // null shape list with no photo media returns false.
        if (geoPoints != null) {
            zoomToBound(geoPoints);
            return true;
        }
        return false;
    }

    /**
     * 地图缩放到快拍的图形，无图形时缩放到媒体位置
     *
     * @param gallery 快拍对象
     * @return 是否成功
     */
    private boolean focusAndZoomToGalleryShapeOrMedia(Gallery gallery) {
        // The shape wins whenever it has points. Photo media, type 1, are used only as a fallback,
        // and an empty result returns false.
        if (gallery == null) {
            return false;
        }
        ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(gallery);
        if (CollectionUtil.isNotEmpty(geoPoints)) {
            zoomToBound(geoPoints);
            return true;
        }
        ArrayList<GeoPoint> mediaPoints = new ArrayList<>();
        for (Media media : medias) {
            if (media.getType() == 1) {
                mediaPoints.add(new GeoPoint((int) (media.getLat() * 1E6), (int) (media.getLon() * 1E6)));
            }
        }
        if (CollectionUtil.isNotEmpty(mediaPoints)) {
            zoomToBound(mediaPoints);
            return true;
        }
        return false;
    }

    /**
     * 获取快拍的中心点
     */
    private PubDef.GwPoint getGalleryCenter() {
        PubDef.GwPoint point = new PubDef.GwPoint();
        if (gallery == null) {
            return point;
        }
        ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(gallery);
        if (geoPoints != null) {
            GeoBound geoBound = new GeoBound(geoPoints);
            GeoPoint geoCenter = geoBound.mGeoCenter;
            if (geoCenter != null) {
                return PubDef.GeoPointToGwPoint(geoCenter);
            }
            // This path runs only when GeoBound gives no center. It averages the raw E6
            // coordinates instead.
            double dLat = 0, dLon = 0;
            for (int i = 0; i < geoPoints.size(); i++) {
                dLat += geoPoints.get(i).getLatitudeE6();
                dLon += geoPoints.get(i).getLongitudeE6();
            }
            dLat = dLat / geoPoints.size();
            dLon = dLon / geoPoints.size();
            // The cast binds before the division, so the mean is truncated to whole micro-degrees
            // and then scaled; for example 36123456.7 becomes 36123456 and then 36.123456. For an
            // empty list the sums divide to NaN, and the int cast turns that into 0.
            point.dLat = (int) dLat / 1e6;
            point.dLon = (int) dLon / 1e6;
        } else {
            // Online previews use the media already in memory. Otherwise the media are reloaded
            // from the database. In both cases the first type 1 media gives the point, and with
            // none the point keeps its defaults.
            if (mIsOnlinePreview) {
                for (Media media : medias) {
                    if (media.getType() == 1) {
                        point.dLat = (double) media.getLat();
                        point.dLon = (double) media.getLon();
                        break;
                    }
                }
            } else {
                // This local list hides the field, so the reload never changes medias.
                List<Media> medias = new ArrayList<>();
                boolean res = TaskDao.getInstance(mContext).loadMediaListByGalleryId(gallery.getId(), medias, error);
                if (res) {
                    for (Media media : medias) {
                        if (media.getType() == 1) {
                            point.dLat = (double) media.getLat();
                            point.dLon = (double) media.getLon();
                            break;
                        }
                    }
                }
            }

        }
        return point;
    }


    private MarkerStyleBuilder getNomalMSB() {
        MarkerStyleBuilder markerStyleBuilder_landIcon = new MarkerStyleBuilder();
        markerStyleBuilder_landIcon.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_0));
        // Sizes scale with screen density. Plain and selected arrows use 18 and plane markers use
        // 26, so swapping styles keeps the same footprint.
        markerStyleBuilder_landIcon.setScaleWithDPI(true);
        markerStyleBuilder_landIcon.setSize(18.0f);
        return markerStyleBuilder_landIcon;
    }

    private MarkerStyleBuilder getPlaneMSB(int res) {
        MarkerStyleBuilder markerStyleBuilder_landIcon = new MarkerStyleBuilder();
        markerStyleBuilder_landIcon.setBitmap(PubDef.resIdToGwBitmap(mContext, res));
        markerStyleBuilder_landIcon.setScaleWithDPI(true);
        markerStyleBuilder_landIcon.setSize(26.0f);
        return markerStyleBuilder_landIcon;
    }

    private MarkerStyleBuilder getSelMSB() {
        MarkerStyleBuilder markerStyleBuilder_landIcon = new MarkerStyleBuilder();
        markerStyleBuilder_landIcon.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.sel_picture_arrow_0));
        markerStyleBuilder_landIcon.setScaleWithDPI(true);
        markerStyleBuilder_landIcon.setSize(18.0f);
        return markerStyleBuilder_landIcon;
    }

    /**
     * 获取展示分析类型JSON
     */
    private String getDistplayAnalyzeTypeJson(String dJZLDWMC) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The key is the name of analyze mode 1. With org.json, putting a null value removes
            // the key, so a null argument yields "{}".
            jsonObject.put(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 1), dJZLDWMC);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 初始化图层
     */
    private void initLayer() {
        // The layer is added to the MainActivity map view, so mContext must be a MainActivity or
        // the cast fails.
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        ((MainActivity) (mContext)).getMapView().getLayers().add(m_layerPolygon);
        m_layerPolygon.setVisible(true);
        m_layerPolygon.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                // Returning false leaves polygon clicks unhandled by this layer.
                return false;
            }
        });
    }
}
