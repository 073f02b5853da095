package com.garralin.cloudquery_leader;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import com.garralin.cloudquery_leader.app.GsTdtServiceBean;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SdImgServiceBean;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_leader.mgr.MapMgr;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.BiggerView;
import com.garralin.cloudquery_leader.view.CapMapView;
import com.garralin.cloudquery_leader.view.DataExportDialog;
import com.garralin.cloudquery_leader.view.TwoButtonDialog;
import com.garralin.cloudquery_leader.view.ConfirmDialog;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;
import com.garralin.cloudquery_leader.wyjz.bean.Task;

import java.util.ArrayList;
import java.util.List;

import app.location2.LocationOverlay;

/**
 * Main map screen that routes app-wide broadcasts to the map manager and the page stack, and also
 * listens for global layout changes.
 */
public class MainActivity extends AppCompatActivity implements MapMgr.OnMapMgrListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Static, so the value is shared by every instance of this activity for the life of the
     * process.
     */
    public static boolean firstLaunch = true;
    public static int launchCount;
    private Gallery gallery;
    private TaskDczfPrj currentDczfPrj;
    private TaskDczfTb currentDczfTb;
    private ConfigTaskInfo configTaskInfo;
    private ConfigTaskTuban configTaskTuban;
    private List<Media> mediaList;
    private MsgRefreshReceiver msgRefreshReceiver;
    private String cloudId;
    private EmptyReceiver emptyReceiver;
    private int analyseType;
    private MapTypeReceiver mapTypeReceiver;
    DataExportDialog detailView;
    private MessageReceiver newMsgReceiver;
    int mapMode;
    private TaskLayerRefreshReceiver cloudResultReceiver;
    private BackButtonReceiver backPressReceiver;
    int lastRequestCode;
    private CloudCallReceiver cloudCallReceiver;
    boolean isAutoLoading;
    private DownloadBroadcastReceiver downloadReceiver;
    private RevokeReceiver locationStateReceiver;
    int lastResultCode;
    private ActivityResultReceiver activityResultReceiver;
    int pendingRequestCount;
    long lastLoadTime;
    private PubDef.GwLoginInfo loginInfo;
    private int pendingAction;
    private io.reactivex.disposables.a_2 disposable;
    Context context;
    private SurveyApp surveyApp;
    private ViewGroup contentView;
    ViewGroup rootView;
    private MapMgr mapMgr;
    public LayerStackManager pageManager;
    private CapMapView mapView;
    private BiggerView bigView;
    private LocationOverlay helper;
    private ProgressDialog progressDialog;
    private int columnCount;
    private Looper looper;
    private InterestBean interestBean;
    private ConfirmDialog confirmDialog;
    private FrameLayout frameLayout;
    private Handler mainHandler;
    TwoButtonDialog overlayView;
    private Handler uiHandler;
    private Thread workerThread;
    long backgroundStartTime = 0L;
    List<ViewGroup> viewGroups = new ArrayList<>();
    private StringBuffer buffer = new StringBuffer();
    private ArrayList<String> missionIds = new ArrayList<>();
    private List<Task> tasks = new ArrayList<>();
    private boolean loaded = false;
    StringBuffer messageBuffer = new StringBuffer();
    private boolean refreshing = false;
    private int lastLayoutHeight = 0;
    private boolean cloudEnabled = false;
    private boolean enabled = true;
    private int counter = 0;
    private long lastClickTime = 0L;
    private int locationReportState = 1;
    private final int maxCount;
    StringBuffer errorLog;
    private List<SdImgServiceBean> sdImgServices;
    private List<GsTdtServiceBean> gsTdtServices;
    private String backgroundLocationPermission;
    protected String[] permissions;
    int currentIndex;
    List<String> historyList;
    private boolean confirmed;
    private boolean fromInterest;
    private String msgId;
    private Personal chatPerson;
    private WorkGroup currentWorkGroup;
    private boolean fromIntent;
    private boolean editing;
    private int columnCount2;
    Runnable cloudQueryTask;
    Runnable locateTask;
    Runnable keepAliveTask;
    Runnable locationReportTask;
    Runnable contentRefreshRunnable;
    Runnable clearTask;
    Handler handler;
    private boolean dataReady;
    private List<TaskBiz> taskBizList;
    private List<TaskPrj> taskPrjList;
    private List<LandGradeEntity> landGradeList;
    private PubDef.VersionEntity versionEntity;

    /**
     * Replays a request/result code pair carried by a broadcast through this activity's own
     * onActivityResult, passing the broadcast intent as the result data.
     */
    class ActivityResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent arg1) {
            // -9876 marks a missing extra, so a real code equal to -9876 would be dropped as well.
            int requestCode = arg1.getIntExtra("request_code", -9876);
            int resultCode = arg1.getIntExtra("result_code", -9876);

            // Both codes must be present; an intent carrying only one of them is ignored.
            if(requestCode != -9876 && resultCode != -9876) {
                MainActivity.this.onActivityResult(requestCode,resultCode,arg1);
            }
        }
    }
    /**
     * Receiving this broadcast has no effect.
     */
    class EmptyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent arg1) {
        }
    }

    /**
     * Starts a new cloud query from the WKT shape in the "cloud_shape_wkt" extra.
     */
    class CloudCallReceiver extends  BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent arg1) {
            // A null intent, a missing shape or an absent app object each end the call silently.
            if (arg1 == null) {
                return;
            }
            String shape = arg1.getStringExtra("cloud_shape_wkt");
            if (shape == null) {
                return;
            }

            if (surveyApp == null) {
                return;
            }
            // Only an online login may add a query; when offline the shape is discarded, not
            // queued, and the user is told why.
            if (surveyApp.isOnlineLogin()) {
                // With no map manager even an online request is dropped without notice.
                if (mapMgr != null) {
                    mapMgr.addNewCloudQuery(shape);
                }
            } else {
                ToastUtil.showMsg(MainActivity.this.context, "离线登录状态，无法新增云查询请求！");
            }
        }

    }


    /**
     * Sends a broadcast back press to whichever page is on top; a quick-snap detail page uses its
     * own back handler instead.
     */
    class BackButtonReceiver extends  BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent arg1) {
            // Requires pageManager to be set and its stack to have a top page.
            BasePage topPage = pageManager.getTopPage();
            if (topPage instanceof SnapDetailMgr) {
                ((SnapDetailMgr)topPage).snapBackBtnClick();
            } else {
                pageManager.getTopPage().backBtnClick();
            }
        }

    }

    class DownloadBroadcastReceiver extends  BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent arg1) {

            // Offline tips are refreshed before the login attempt.
            refreshOfflineTips();
            autoLogin();
        }
    }

    /**
     * Refreshes one map task layer per entry in "taskTypes"; an empty list does nothing and
     * duplicate entries refresh the same layer again.
     */
    class TaskLayerRefreshReceiver extends  BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent arg1) {
            if (arg1 == null) {
                return;
            }
            ArrayList<String> cloudResults = arg1.getStringArrayListExtra("taskTypes");
            if(cloudResults == null)
            {
                return;
            }
            else
            {
                for(String taskType:cloudResults){
                    // Requires mapMgr to be set when this broadcast arrives.
                    mapMgr.taskLayerReciverRefresh(taskType);
                }
            }
        }

    }



    /**
     * Refreshes message indicators on the map, on the daily task list only while its layout is in
     * the stack, and on the user page only while it is visible.
     */
    class MsgRefreshReceiver extends  BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent arg1) {
            if (mapMgr != null) {
                mapMgr.refreshMsgView();
            }
            // getDailyTaskListMgr must return non-null here, unlike getUserMgr, which is checked
            // first.
            if (pageManager.getDailyTaskListMgr().isLayoutInStack()) {
                pageManager.getDailyTaskListMgr().refreshMsgView();
            }

            if (pageManager.getUserMgr() != null && pageManager.getUserMgr().isVisible()) {
                pageManager.getUserMgr().refreshMsgView();
            }
        }

    }
}
