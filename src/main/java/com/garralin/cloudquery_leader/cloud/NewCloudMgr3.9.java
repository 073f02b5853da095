package com.garralin.cloudquery_leader.cloud;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.nicevideoplayer.NiceVideoPlayer;
import com.garralin.cloudquery_leader.nicevideoplayer.TxVideoPlayerController;
import com.garralin.cloudquery_leader.util.ActivityUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.EditAfterTextChangedListenter;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.MapView;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class NewCloudMgr3 extends BaseLayout {
    private MapView mMapView;
    private Projection m_proj;
    private View back,confirm,popViewPoint;
    private EditText lonDu,lonFen,lonMiao,latDu,latFen,latMiao;
    private NiceVideoPlayer videoView;
    private View popViewTips;
    private PopupWindow popupWindowTips,popupWindowPoint;

    /**
     * 弹窗，输入地图中心点位置
     * @param view
     */
    private void showPopViewPoint(View view){
        // The popup, its views and their listeners are built once, on the first call. Later calls
        // reuse them, and the fields start empty because each dismiss clears them.
        if(popupWindowPoint==null) {
            popViewPoint = LayoutInflater.from(mContext).inflate(R.layout.layout_input_coodinate_point, null);
            back = popViewPoint.findViewById(R.id.back);
            confirm=popViewPoint.findViewById(R.id.title_right);
            //经度度量表
            lonDu=(EditText) popViewPoint.findViewById(R.id.et_lon1);
            lonFen=(EditText) popViewPoint.findViewById(R.id.et_lon2);
            lonMiao=(EditText) popViewPoint.findViewById(R.id.et_lon3);
            //纬度度量表
            latDu=(EditText) popViewPoint.findViewById(R.id.et_lat1);
            latFen=(EditText) popViewPoint.findViewById(R.id.et_lat2);
            latMiao=(EditText) popViewPoint.findViewById(R.id.et_lat3);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindowPoint.dismiss();
                }
            });
            lonDu.addTextChangedListener(new EditAfterTextChangedListenter(){
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // An empty field or a lone "-" makes parseInt throw, and the catch below
                        // ignores it, so clearing a field shows no toast.
                        int du=Integer.parseInt(s.toString());
                        lonDu.setSelection(s.toString().length());//将光标定位在末尾
                        if(du>180){
                            // setText runs afterTextChanged again on the shortened text, so the
                            // checks repeat on the new value.
                            lonDu.setText(s.toString().substring(0,s.toString().length()-2));//直接取range-2个数
                            ToastUtil.showMsgInCenterShort(mContext,"\u8f93\u5165\u6570\u503c\u8d85\u8fc7\u6700\u5927\u503c\uff01");
                        }else if(du<0){
                            ToastUtil.showMsgInCenterShort(mContext,"\u8f93\u5165\u6570\u503c\u8d85\u8fc7\u6700\u5c0f\u503c\uff01");
                        }
                        // Focus moves to the minutes field only once three digits are typed (100
                        // to 180). Shorter degree values need a manual focus change.
                        if(du>99){
                            showSoftInputFromWindow(lonFen);
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
            lonFen.addTextChangedListener(new EditAfterTextChangedListenter(){
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        int fen=Integer.parseInt(s.toString());
                        lonFen.setSelection(s.toString().length());//将光标定位在末尾
                        if(fen>60){
                            lonFen.setText(s.toString().substring(0,s.toString().length()-2));//直接取range-2个数
                            ToastUtil.showMsgInCenterShort(mContext,"\u8f93\u5165\u6570\u503c\u8d85\u8fc7\u6700\u5927\u503c\uff01");
                        }else if(fen<0){
                            ToastUtil.showMsgInCenterShort(mContext,"\u8f93\u5165\u6570\u503c\u8d85\u8fc7\u6700\u5c0f\u503c\uff01");
                        }
                        // A value above 9 means two digits, so focus moves on. A leading zero such
                        // as "05" parses to 5 and does not advance.
                        if(fen>9){
                            showSoftInputFromWindow(lonMiao);
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
            lonMiao.addTextChangedListener(new EditAfterTextChangedListenter(){
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        int miao=Integer.parseInt(s.toString());
                        lonMiao.setSelection(s.toString().length());//将光标定位在末尾
                        if(miao>60){
                            lonMiao.setText(s.toString().substring(0,s.toString().length()-2));//直接取range-2个数
                            ToastUtil.showMsgInCenterShort(mContext,"\u8f93\u5165\u6570\u503c\u8d85\u8fc7\u6700\u5927\u503c\uff01");
                        }else if(miao<0){
                            ToastUtil.showMsgInCenterShort(mContext,"\u8f93\u5165\u6570\u503c\u8d85\u8fc7\u6700\u5c0f\u503c\uff01");
                        }
                        if(miao>9){
                            showSoftInputFromWindow(latDu);
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
            latDu.addTextChangedListener(new EditAfterTextChangedListenter(){
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        int du=Integer.parseInt(s.toString());
                        latDu.setSelection(s.toString().length());//将光标定位在末尾
                        if(du>90){
                            latDu.setText(s.toString().substring(0,s.toString().length()-2));//直接取range-2个数
                            ToastUtil.showMsgInCenterShort(mContext,"\u8f93\u5165\u6570\u503c\u8d85\u8fc7\u6700\u5927\u503c\uff01");
                            // Only the latitude-degrees check returns after trimming, so an
                            // over-range value here never moves focus on to the minutes field.
                            return;
                        }else if(du<0){
                            ToastUtil.showMsgInCenterShort(mContext,"\u8f93\u5165\u6570\u503c\u8d85\u8fc7\u6700\u5c0f\u503c\uff01");
                        }
                        if(du>9){
                            showSoftInputFromWindow(latFen);
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
            latFen.addTextChangedListener(new EditAfterTextChangedListenter(){
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        int fen=Integer.parseInt(s.toString());
                        latFen.setSelection(s.toString().length());//将光标定位在末尾
                        if(fen>60){
                            latFen.setText(s.toString().substring(0,s.toString().length()-2));//直接取range-2个数
                            ToastUtil.showMsgInCenterShort(mContext,"\u8f93\u5165\u6570\u503c\u8d85\u8fc7\u6700\u5927\u503c\uff01");
                        }else if(fen<0){
                            ToastUtil.showMsgInCenterShort(mContext,"\u8f93\u5165\u6570\u503c\u8d85\u8fc7\u6700\u5c0f\u503c\uff01");
                        }
                        if(fen>9){
                            showSoftInputFromWindow(latMiao);
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
            // This is the last field, so it has no automatic focus step.
            latMiao.addTextChangedListener(new EditAfterTextChangedListenter(){
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        int miao=Integer.parseInt(s.toString());
                        latMiao.setSelection(s.toString().length());//将光标定位在末尾
                        if(miao>60){
                            latMiao.setText(s.toString().substring(0,s.toString().length()-2));//直接取range-2个数
                            ToastUtil.showMsgInCenterShort(mContext,"\u8f93\u5165\u6570\u503c\u8d85\u8fc7\u6700\u5927\u503c\uff01");
                        }else if(miao<0){
                            ToastUtil.showMsgInCenterShort(mContext,"\u8f93\u5165\u6570\u503c\u8d85\u8fc7\u6700\u5c0f\u503c\uff01");
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        double lon=0,lat=0;
                        // Degrees, minutes and seconds add as d + m/60 + s/3600; 30°15'36" gives
                        // 30 + 0.25 + 0.01 = 30.26. A field that is empty or equals zero is
                        // skipped, so the next non-empty part starts the value. Latitude is
                        // checked before longitude, so a missing latitude is reported first.
                        if(latDu.getText()!=null &&!latDu.getText().toString().equals("")&& Double.valueOf(latDu.getText().toString())!=0){
                            lat=Double.valueOf(latDu.getText().toString());
                            if(latFen.getText()!=null &&!latFen.getText().toString().equals("")&&Double.valueOf(latFen.getText().toString())!=0){
                                lat+=Double.valueOf(latFen.getText().toString())/60;
                                if(latMiao.getText()!=null &&!latMiao.getText().toString().equals("")){
                                    lat+=Double.valueOf(latMiao.getText().toString())/3600;
                                }
                            } else if(latMiao.getText()!=null &&!latMiao.getText().toString().equals("")){
                                lat+=Double.valueOf(latMiao.getText().toString())/3600;
                            }
                        }else if(latFen.getText()!=null &&!latFen.getText().toString().equals("")&&Double.valueOf(latFen.getText().toString())!=0){
                            lat=Double.valueOf(latFen.getText().toString())/60;
                            if(latMiao.getText()!=null &&!latMiao.getText().toString().equals("")){
                                lat+=Double.valueOf(latMiao.getText().toString())/3600;
                            }
                        }else if(latMiao.getText()!=null &&!latMiao.getText().toString().equals("")){
                            lat += Double.valueOf(latMiao.getText().toString())/3600;
                        } else{
                            ToastUtil.showMsgInCenterShort(mContext,"\u8bf7\u8f93\u5165\u7eac\u5ea6");
                            return;
                        }
                        if(lonDu.getText()!=null &&!lonDu.getText().toString().equals("")&& Double.valueOf(lonDu.getText().toString())!=0){
                            lon=Double.valueOf(lonDu.getText().toString());
                            if(lonFen.getText()!=null &&!lonFen.getText().toString().equals("")&&Double.valueOf(lonFen.getText().toString())!=0){
                                lon+=Double.valueOf(lonFen.getText().toString())/60;
                                if(lonMiao.getText()!=null &&!lonMiao.getText().toString().equals("")){
                                    lon+=Double.valueOf(lonMiao.getText().toString())/3600;
                                }
                            } else if(lonMiao.getText()!=null &&!lonMiao.getText().toString().equals("")){
                                lon+=Double.valueOf(lonMiao.getText().toString())/3600;
                            }
                        }else if(lonFen.getText()!=null &&!lonFen.getText().toString().equals("")&&Double.valueOf(lonFen.getText().toString())!=0){
                            lon=Double.valueOf(lonFen.getText().toString())/60;
                            if(lonMiao.getText()!=null &&!lonMiao.getText().toString().equals("")){
                                lon+=Double.valueOf(lonMiao.getText().toString())/3600;
                            }
                        }else if(lonMiao.getText()!=null &&!lonMiao.getText().toString().equals("")){
                            lon += Double.valueOf(lonMiao.getText().toString())/3600;
                        } else{
                            ToastUtil.showMsgInCenterShort(mContext,"\u8bf7\u8f93\u5165\u7ecf\u5ea6\uff01");
                            return;
                        }
                        // MapPos takes longitude first, then latitude.
                        MapPos mapPos=new MapPos(lon,lat);
                        // All six fields must be read before this dismiss, because the dismiss
                        // listener clears every field.
                        popupWindowPoint.dismiss();
                        mMapView.setFocusPos(PubDef.getPosOnMapFrom84(m_proj,mapPos),0.1f);
                    }catch (Exception ex){
                        ex.printStackTrace();
                        ToastUtil.showMsgInCenterShort(mContext,ex.getMessage());
                    }

                }
            });
            popupWindowPoint = new PopupWindow(popViewPoint, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
            // Dismissing resets all six fields and hides the keyboard, so the next showing starts
            // blank.
            popupWindowPoint.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    lonDu.getText().clear();
                    lonFen.getText().clear();
                    lonMiao.getText().clear();
                    latDu.getText().clear();
                    latFen.getText().clear();
                    latMiao.getText().clear();
                    InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(),0);
                    //这里推迟一定时间,再隐藏一次输入法
                    new java.util.Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                        }
                    }, 333);
                }
            });
            popupWindowPoint.setFocusable(true);
            popupWindowPoint.setOutsideTouchable(true);
            popupWindowPoint.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        popupWindowPoint.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
        //推迟一定时间,再弹出输入法
        new java.util.Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(lonDu, 0);
            }
        }, 333);
    }


    /**
     * Used to move input to the next field: the field is made focusable, takes focus, and then
     * gets the keyboard.
     */
    private void showSoftInputFromWindow(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }
    /**
     * 云查询提示视频面板
     * @param view 根布局
     */
    private void showVideoTipsPopView(View view) {
        // The first call builds the panel, shows it and starts playback. Later calls only show it
        // again and replay from the start.
        if (this.popupWindowTips == null) {
            this.popViewTips = LayoutInflater.from(this.mContext).inflate(R.layout.layout_video_tip, null);
            this.videoView = this.popViewTips.findViewById(R.id.nice_video_player);
            TextView tvClose = this.popViewTips.findViewById(R.id.tv_close);
            TextView restart = this.popViewTips.findViewById(R.id.tv_restart);
            TxVideoPlayerController controller = new TxVideoPlayerController(mContext);
            controller.setTitle("");
            // Glide.with throws when given a destroyed activity, so the cover image is skipped in
            // that case.
            if (!ActivityUtil.isActivityDestroyed(this.mContext)) {
                // Loads a frame of the same video file as the player's cover image, with the
                // default picture until it is ready.
                Glide.with(this.mContext).asBitmap().load(PubDef.APP_PATH+"/multipolygon_tip2.mp4").apply(new RequestOptions().placeholder(R.drawable.default_pic).diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerInside()).into(controller.imageView());
            }
            this.videoView.setController(controller);
            this.videoView.setUp(this.mApp, PubDef.APP_PATH+"/multipolygon_tip2.mp4",null);
            tvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    // Closing with this button always clears is_video_tip, whether or not the
                    // video has finished.
                    SharedPrefrencesUtil.saveData(NewCloudMgr3.this.mContext, "user", "is_video_tip", false);
                    NewCloudMgr3.this.popupWindowTips.dismiss();
                }
            });
            restart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    NewCloudMgr3.this.videoView.seekTo(0L);
                    NewCloudMgr3.this.videoView.restart();
                }
            });
            // -1 for width and height is MATCH_PARENT, so the panel covers the whole screen.
            this.popupWindowTips = new PopupWindow(this.popViewTips, -1, -1, true);
            this.popupWindowTips.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Any other dismissal clears is_video_tip only if playback has finished.
                    if (NewCloudMgr3.this.videoView.isCompleted()) {
                        SharedPrefrencesUtil.saveData(NewCloudMgr3.this.mContext, "user", "is_video_tip", false);
                    }
                }
            });
            this.popupWindowTips.setFocusable(true);
            this.popupWindowTips.setOutsideTouchable(true);
            this.popupWindowTips.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            this.popupWindowTips.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
            this.videoView.start();
            return;
        }
        this.popupWindowTips.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
        this.videoView.seekTo(0L);
        this.videoView.restart();
    }
    //缩放地图至指定范围
    private void zoomToBound(MapBounds bounds){
        // The fit area runs from below the status bar to 90 dp above the bottom of the screen. For
        // example, on a 1920 px screen at density 3, the bottom edge is 1920 - 270 = 1650 px.
        ScreenPos topLeft=new ScreenPos(0,DensityUtil.getStatusBarHeight(mContext));
        ScreenPos bottomRight=new ScreenPos(DensityUtil.getScreenWidth(mContext),DensityUtil.getScreenHeight(mContext)-
                DensityUtil.dip2px(mContext,90));
        ScreenBounds screenBounds=new ScreenBounds(topLeft,bottomRight);
        mMapView.moveToFitBounds(bounds,screenBounds,false,0.5f);
    }
    //更新地图视野
    private void zoomToBound(ArrayList<GeoPoint> pts){
        // The points are turned into map bounds through m_proj and then passed to the screen-area
        // fit above.
        MapBounds mapBounds= MapUtil.getMapBounds(m_proj,pts);
        zoomToBound(mapBounds);
    }


}
