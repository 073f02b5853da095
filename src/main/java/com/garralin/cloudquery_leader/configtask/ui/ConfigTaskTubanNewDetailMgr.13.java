package com.garralin.cloudquery_leader.configtask.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.videocache.VideoDb;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PhotoRangeCalculate;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskTab3Fragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 配置任务图斑信息
 */
public class ConfigTaskTubanNewDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    class GalleryDelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without the extra is treated as an addition.
            boolean add = intent.getBooleanExtra("isAdd", true);
            if (!add) {
                intent.getStringArrayListExtra("taskIds");
            }
        }
    }

    private List<Media> medias = new ArrayList<Media>();
    LocalVectorDataSource m_vdsPolygon = null;
    private Projection m_proj;
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<String, Marker>();
    private GpsUtils mGpsUtils;
    private boolean drawChange;
    private View view_draw;

    /**
     * Tab fragments are stored by tab name, and the audio and WKT names select from them in
     * showBaord.
     */
    private Map<String, ConfigTaskTab3Fragment> tabFragments = new Hashtable<String, ConfigTaskTab3Fragment>();
    Map<String, String> tuBanKeyValue = new HashMap<>();
    private View dikuaiImg;
    private boolean mIsOnlinePreview;//是否在线预览
    private String showAudioTabName = "";
    private String showWktTabName = "";
    private boolean showBottomAction = false;//是否显示底部操作栏

    //视频播放大图对应的标记和范围
    private Marker playingVideoMaker;
    private Polygon playingPolygon;

    public void resetVideoIcon() {
        // The video state is looked up by the task's f_bizid and this tuban's f_id. taskInfo must
        // be set before this call.
        if (VideoDb.getInstance(mContext).existsVideo(taskInfo.f_bizid, tuBanKeyValue.get("f_id"))) {
            task_detail_video_ll.setBackgroundResource(R.drawable.selector_audio_record_round_y);
            task_detail_video_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_wait));
            task_detail_video_tv.setText("等待呼叫");
        } else {
            task_detail_video_ll.setBackgroundResource(R.drawable.selector_audio_record_round);
            task_detail_video_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_request));
            task_detail_video_tv.setText("视频请求");
        }
    }

    /**
     * Highlights the marker of one media item and hides the rest. An empty id restores every
     * marker to its normal style and shows it. The id must not be null, because any key that fails
     * to match reaches mediaId.equals("").
     */
    public void setArrowMSEL(String mediaId) {
        // Drops the previous highlight and footprint first, so at most one selected footprint is
        // ever on the map.
        if (playingVideoMaker != null) {
            m_vdsPolygon.remove(playingVideoMaker);
            playingVideoMaker = null;
        }
        if (playingPolygon != null) {
            m_vdsPolygon.remove(playingPolygon);
            playingPolygon = null;
        }
        Set<String> keys = arrowMarkers.keySet();
        Iterator<String> it = keys.iterator();
        while (it.hasNext()) {
            String key = it.next();
            if (key.equals(mediaId)) {//进行立即改变
                for (Media media : medias) {
                    if (media.getId().equals(key)) {
                        MapPos datalatlng = null;
                        if (media.getType() == 1) {
                            arrowMarkers.get(key).setStyle(getSelMSB().buildStyle());
                            arrowMarkers.get(key).setVisible(true);
                            // A longitude or latitude of exactly 0 counts as no position, and the
                            // map is then not recentered.
                            if (media.getLon() != 0 && media.getLat() != 0) {
                                datalatlng = new MapPos(media.getLon(), media.getLat());
                            }
                        } else if (media.getType() == 2) {
                            arrowMarkers.get(key).setStyle(getSelMSB().buildStyle());
                            arrowMarkers.get(key).setVisible(true);
                            if (media.getVideoLocation() != null) {
                                // A video is located by the first point of its track.
                                if (media.getVideoLocation().itemsList != null && media.getVideoLocation().itemsList.size() > 0) {
                                    datalatlng = new MapPos(media.getVideoLocation().itemsList.get(0).x, media.getVideoLocation().itemsList.get(0).y);
                                }
                            }
                        } else if (media.getType() == 5) {
                            arrowMarkers.get(key).setStyle(getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                            arrowMarkers.get(key).setVisible(true);
                            if (media.getLon() != 0 && media.getLat() != 0) {
                                datalatlng = new MapPos(media.getLon(), media.getLat());
                            }
                            double a = Double.valueOf(media.getAzimuth());
                            // Normalises the azimuth into 0..360 so a negative reading counts
                            // clockwise from north, e.g. -30 becomes 330 and 45 stays 45. Only
                            // inputs of -360 or more land in that range.
                            double zp = (a < 0 ? 360 + a : a);
                            MapPosVectorVector innerPolygons = new MapPosVectorVector();


                            PolygonStyleBuilder psBuilder = new PolygonStyleBuilder();
                            psBuilder.setColor(new Color(872349696));
                            LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
                            lineStyleBuilder.setColor(new Color(-16776961));
                            lineStyleBuilder.setWidth(2);
                            psBuilder.setLineStyle(lineStyleBuilder.buildStyle());

                            //计算照片大致覆盖范围
                            Polygon polygon = PhotoRangeCalculate.getPhotoRangePolygon(mContext, m_proj, media.getAltitude(), zp, media.getYuntai(),
                                    77d, media.getLon(), media.getLat(), psBuilder.buildStyle());
                            // The field is stored even when null, so the next call removes only a
                            // polygon that was really added.
                            this.playingPolygon = polygon;
                            if (polygon != null) {
                                m_vdsPolygon.add(polygon);
                            }
                        } else if (media.getType() == 7) {
                            arrowMarkers.get(key).setStyle(getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                            arrowMarkers.get(key).setVisible(true);
                            if (media.getVideoLocation() != null) {
                                if (media.getVideoLocation().itemsList != null && media.getVideoLocation().itemsList.size() > 0) {
                                    datalatlng = new MapPos(media.getVideoLocation().itemsList.get(0).x, media.getVideoLocation().itemsList.get(0).y);
                                }
                            }
                        }

                        if (datalatlng != null) {
                            // Media coordinates are WGS84 lon/lat and are converted before
                            // centering.
                            moveToCenter(PubDef.MapPos84ToGeoPoint(datalatlng));
                        }
                        // Only the first media with this id is handled.
                        break;
                    }
                }
            } else if (mediaId.equals("")) {//大图恢复点标
                for (Media media : medias) {
                    if (media.getId().equals(key)) {
                        // Types 5 and 7 use the plane icon, and every other type uses the normal
                        // marker style.
                        if (media.getType() == 5 || media.getType() == 7) {
                            arrowMarkers.get(key).setStyle(getPlaneMSB(R.drawable.icon_photopoint_normal).buildStyle());
                        } else {
                            arrowMarkers.get(key).setStyle(getNomalMSB().buildStyle());
                        }
                    }
                }
                // The key comes from the key set, so the lookup always finds a marker.
                arrowMarkers.get(key).setVisible(true);
            } else {
                arrowMarkers.get(key).setVisible(false);
            }
        }
    }

    public void setBottomActionVisiable(boolean delVisiable, boolean shareVisiable) {
        // The null checks allow this call before the views have been bound.
        if (delPhotoReal != null)
            delPhotoReal.setVisibility(delVisiable ? View.VISIBLE : View.GONE);
        if (savePhotoReal != null)
            savePhotoReal.setVisibility(shareVisiable ? View.VISIBLE : View.GONE);
    }

    public void setDrawChange(boolean drawChange) {
        this.drawChange = drawChange;
    }

    public void setScanMedias(List<Media> medias) {
    }

    /**
     * With the keyboard up, the panel is collapsed and locked, and the bottom bars are hidden.
     * With it down, the bars are restored only when the panel is not exited and one of the two
     * tabs is visible. The rule order is: online preview first, then cancel mode, then a "zjd"
     * remark, then the default.
     */
    @Override
    public void showBaord(boolean show) {
        if (scrollLayout != null) {
            if (scrollLayout.getVisibility() == View.VISIBLE) {
                if (show) {
                    scrollLayout.setToClosed();
                    scrollLayout.setEnable(false);
                    if (!mIsOnlinePreview && bottomAction.getVisibility() == View.VISIBLE) {
                        bottomAction.setVisibility(View.GONE);
                    }
                    if (!mIsOnlinePreview && dikuaiImg.getVisibility() == View.VISIBLE) {
                        dikuaiImg.setVisibility(View.GONE);
                    }
                    if (!mIsOnlinePreview && view_draw.getVisibility() == View.VISIBLE) {
                        view_draw.setVisibility(View.GONE);
                    }
                    if (mIsOnlinePreview && bottomSaveShareBtn.getVisibility() == View.VISIBLE) {
                        bottomSaveShareBtn.setVisibility(View.GONE);
                    }
                    if (mCanCancel && bottomCancelShareBtn.getVisibility() == View.VISIBLE) {
                        bottomCancelShareBtn.setVisibility(View.GONE);
                    }
                } else {
                    scrollLayout.setEnable(true);
                    if (scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {//如未关闭
                        // A null tab name is mapped to "", because Hashtable throws on a null key.
                        ConfigTaskTab3Fragment tab3Fragment = tabFragments.get(TextUtils.isEmpty(showAudioTabName) ? "" : showAudioTabName);
                        if (tab3Fragment != null && tab3Fragment.isVisible()) {
                            if (mIsOnlinePreview) {
                                bottomAction.setVisibility(View.GONE);
                                dikuaiImg.setVisibility(View.GONE);
                                view_draw.setVisibility(View.GONE);
                                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                                bottomCancelShareBtn.setVisibility(View.GONE);
                            } else if (mCanCancel) {
                                bottomAction.setVisibility(View.GONE);
                                dikuaiImg.setVisibility(View.GONE);
                                view_draw.setVisibility(View.GONE);
                                bottomSaveShareBtn.setVisibility(View.GONE);
                                bottomCancelShareBtn.setVisibility(View.VISIBLE);
                            } else {
                                // A "zjd" remark shows the plot image and draw button instead of
                                // the action bar.
                                if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
                                    bottomAction.setVisibility(View.GONE);
                                    dikuaiImg.setVisibility(View.VISIBLE);
                                    view_draw.setVisibility(View.VISIBLE);
                                } else {
                                    bottomAction.setVisibility(View.VISIBLE);
                                    dikuaiImg.setVisibility(View.GONE);
                                    view_draw.setVisibility(View.GONE);
                                }
                                bottomSaveShareBtn.setVisibility(View.GONE);
                                bottomCancelShareBtn.setVisibility(View.GONE);
                            }
                        }
                        if (tabFragments != null && tabFragments.size() > 0) {
                            // This lookup uses the name as is, so showWktTabName must not be null.
                            // The WKT tab is checked after the audio tab, so if both report
                            // visible, its layout wins.
                            tab3Fragment = tabFragments.get(showWktTabName);
                            if (tab3Fragment != null && tab3Fragment.isVisible()) {
                                if (mIsOnlinePreview) {
                                    bottomAction.setVisibility(View.GONE);
                                    dikuaiImg.setVisibility(View.GONE);
                                    view_draw.setVisibility(View.GONE);
                                    bottomSaveShareBtn.setVisibility(View.VISIBLE);
                                    bottomCancelShareBtn.setVisibility(View.GONE);
                                } else if (mCanCancel) {
                                    bottomAction.setVisibility(View.GONE);
                                    dikuaiImg.setVisibility(View.GONE);
                                    view_draw.setVisibility(View.GONE);
                                    bottomSaveShareBtn.setVisibility(View.GONE);
                                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                                } else {
                                    bottomAction.setVisibility(View.GONE);
                                    // In the WKT tab this is the reverse of the audio tab: a "zjd"
                                    // remark hides the plot image.
                                    if (taskInfo != null && "zjd".equals(taskInfo.f_remark))
                                        dikuaiImg.setVisibility(View.GONE);
                                    else
                                        dikuaiImg.setVisibility(View.VISIBLE);
                                    view_draw.setVisibility(View.GONE);
                                    bottomSaveShareBtn.setVisibility(View.GONE);
                                    bottomCancelShareBtn.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * showBottomAction keeps the opposite of the request. The bar comes back only when neither
     * cancel mode nor online preview is active.
     */
    public void setSnapSaveBtVisiable(boolean show) {
        showBottomAction = !show;
        if (show) {
            bottomActionLayout.setVisibility(View.GONE);
        } else {
            if (!mCanCancel && !mIsOnlinePreview)
                bottomActionLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each receiver is created and registered only once, so showing the layout again does not
     * register it twice.
     */
    @Override
    public void showLayout() {
        super.showLayout();
        if (cloudResultReciver == null) {
            cloudResultReciver = new CloudResultReceiver();
            mContext.registerReceiver(cloudResultReciver, new IntentFilter("new.cloud.result"));
        }
        if (mGalleryDelReceiver == null) {
            mGalleryDelReceiver = new GalleryDelReceiver();
            mContext.registerReceiver(mGalleryDelReceiver, new IntentFilter("task.change"));
        }
        if (mGpsUtils != null)
            mGpsUtils.addSatelliteListener();
        addLayout();
        ((MainActivity) mContext).hideSobotButton();
    }

    ConfigTaskInfo taskInfo;
    private GalleryDelReceiver mGalleryDelReceiver;
    private CloudResultReceiver cloudResultReciver;
    private ScrollLayout scrollLayout;
    private LinearLayout task_detail_video_ll;
    private LinearLayout delPhotoReal;
    private LinearLayout savePhotoReal;
    private LinearLayout bottomAction;
    private TextView task_detail_video_tv;
    private ImageView task_detail_video_iv;
    private Button bottomCancelShareBtn;
    private Button bottomSaveShareBtn;
    private LinearLayout bottomActionLayout;
    private boolean mCanCancel;
}
