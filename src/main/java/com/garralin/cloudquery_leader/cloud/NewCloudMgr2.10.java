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
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.EditAfterTextChangedListenter;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.MapView;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Popup dialog for typing a point as degrees, minutes and seconds of longitude and latitude, then
 * centring the map on that point.
 */
public class NewCloudMgr2 extends BaseLayout {

    private View back;
    private View confirm;
    private EditText lonDu;
    private EditText lonFen;
    private EditText lonMiao;
    private EditText latDu;
    private EditText latFen;
    private EditText latMiao;

    private MapView mMapView;
    private Projection m_proj;

    private View popViewPoint;
    private PopupWindow popupWindowPoint;
    /**
     * Builds the popup and its listeners only on the first call; later calls reuse the same views,
     * so the listeners are attached once. The anchor only supplies the window to show in.
     */
    private void showPopViewPoint(View anchor) {
        if (popupWindowPoint == null) {
            popViewPoint = LayoutInflater.from(mContext).inflate(R.layout.layout_input_coodinate_point, null);

            back = popViewPoint.findViewById(R.id.back);
            confirm = popViewPoint.findViewById(R.id.title_right);
            lonDu = (EditText) popViewPoint.findViewById(R.id.et_lon1);
            lonFen = popViewPoint.findViewById(R.id.et_lon2);
            lonMiao = popViewPoint.findViewById(R.id.et_lon3);
            latDu = popViewPoint.findViewById(R.id.et_lat1);
            latFen = popViewPoint.findViewById(R.id.et_lat2);
            latMiao = popViewPoint.findViewById(R.id.et_lat3);

            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowPoint.dismiss();
                }
            });

            // Text watchers run on every edit. Integer.valueOf throws on empty or non-numeric
            // text, for example after a delete or the clears in onDismiss; that exception is
            // caught and only printed, so empty fields never raise a toast.
            lonDu.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        int max = 180;
                        int min = 0;
                        // Number of trailing characters cut when the limit is exceeded. Typing
                        // "181" gives 181 > 180, so the text becomes "1". setText re-enters this
                        // watcher with the shortened text.
                        int strLenth = 2;
                        int value = Integer.valueOf(editable.toString());
                        lonDu.setSelection(editable.toString().length());
                        if (value > max) {
                            lonDu.setText(editable.toString().substring(0, editable.toString().length() - strLenth));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");
                        } else if (value < min) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");
                        }
                        // A value above 99 means three digits were typed, so focus moves on to
                        // minutes. This test uses the value parsed before any trimming, so focus
                        // still moves after a cut.
                        if (value > 99) {
                            showSoftInputFromWindow(lonFen);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            lonFen.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        int max = 60;
                        int min = 0;
                        int strLenth = 2;
                        int value = Integer.valueOf(editable.toString());
                        lonFen.setSelection(editable.toString().length());
                        if (value > max) {
                            lonFen.setText(editable.toString().substring(0, editable.toString().length() - strLenth));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");
                        } else if (value < min) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");
                        }
                        // Two digits typed (10 or more) moves focus on; a leading zero such as
                        // "05" parses to 5 and does not advance.
                        if (value > 9) {
                            showSoftInputFromWindow(lonMiao);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            lonMiao.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        int max = 60;
                        int min = 0;
                        int strLenth = 2;
                        int value = Integer.valueOf(editable.toString());
                        lonMiao.setSelection(editable.toString().length());
                        if (value > max) {
                            lonMiao.setText(editable.toString().substring(0, editable.toString().length() - strLenth));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");
                        } else if (value < min) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");
                        }
                        if (value > 9) {
                            showSoftInputFromWindow(latDu);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            latDu.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        int max = 90;
                        int min = 0;
                        int strLenth = 2;
                        int value = Integer.valueOf(editable.toString());
                        latDu.setSelection(editable.toString().length());
                        if (value > max) {
                            latDu.setText(editable.toString().substring(0, editable.toString().length() - strLenth));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");
                            // Unlike the other fields, latitude degrees stop here after trimming,
                            // so focus stays put and the user can retype.
                            return;
                        } else if (value < min) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");
                        }
                        if (value > 9) {
                            showSoftInputFromWindow(latFen);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            latFen.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        int max = 60;
                        int min = 0;
                        int strLenth = 2;
                        int value = Integer.valueOf(editable.toString());
                        latFen.setSelection(editable.toString().length());
                        if (value > max) {
                            latFen.setText(editable.toString().substring(0, editable.toString().length() - strLenth));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");
                        } else if (value < min) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");
                        }
                        if (value > 9) {
                            showSoftInputFromWindow(latMiao);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            // Last field: there is no next field to move focus to.
            latMiao.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        int max = 60;
                        int min = 0;
                        int value = Integer.valueOf(editable.toString());
                        latMiao.setSelection(editable.toString().length());
                        if (value > max) {
                            latMiao.setText(editable.toString().substring(0, editable.toString().length() - 2));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");
                        } else if (value < min) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // Each coordinate is degrees + minutes/60 + seconds/3600. For example
                        // 36°30'36" = 36 + 0.5 + 0.01 = 36.51. Degrees or minutes that are empty
                        // or zero are skipped; seconds count only when present.
                        double lat = 0.0f;
                        if (latDu.getText() != null && !latDu.getText().toString().equals("")
                                && (double) Double.valueOf(latDu.getText().toString()) != 0) {
                            if (latFen.getText() != null && !latFen.getText().toString().equals("")
                                    && (double) Double.valueOf(latFen.getText().toString()) != 0) {
                                lat = (double) Double.valueOf(latFen.getText().toString()) / 60 +
                                        (latMiao.getText() == null || latMiao.getText().toString().equals("") ? 0
                                                : (double) Double.valueOf(latMiao.getText().toString()) / 3600);
                                lat = (double) Double.valueOf(latDu.getText().toString()) + lat;
                            } else {
                                lat = (latMiao.getText() == null || latMiao.getText().toString().equals("") ? 0
                                        : (double) Double.valueOf(latMiao.getText().toString()) / 3600);
                                lat = (double) Double.valueOf(latDu.getText().toString()) + 0.0f + lat;
                            }
                        } else {
                            if (latFen.getText() != null && !latFen.getText().toString().equals("")
                                    && (double) Double.valueOf(latFen.getText().toString()) != 0) {
                                lat = (double) Double.valueOf(latFen.getText().toString()) / 60 +
                                        (latMiao.getText() == null || latMiao.getText().toString().equals("") ? 0
                                                : (double) Double.valueOf(latMiao.getText().toString()) / 3600);
                            } else {
                                if (latMiao.getText() != null && !latMiao.getText().toString().equals("")){
                                    lat = (double) Double.valueOf(latMiao.getText().toString()) / 3600;
                                }else{
                                    ToastUtil.showMsgInCenterShort(mContext, "请输入纬度");
                                    return;
                                }

                            }
                        }

                        // Same rules as latitude. Latitude is checked first, so with both missing
                        // only the latitude prompt shows.
                        double lon = 0.0f;
                        if (lonDu.getText() != null && !lonDu.getText().toString().equals("")
                                && (double) Double.valueOf(lonDu.getText().toString()) != 0) {
                            if (lonFen.getText() != null && !lonFen.getText().toString().equals("")
                                    && (double) Double.valueOf(lonFen.getText().toString()) != 0) {
                                lon = (double) Double.valueOf(lonFen.getText().toString()) / 60 +
                                        (lonMiao.getText() == null || lonMiao.getText().toString().equals("") ? 0
                                                : (double) Double.valueOf(lonMiao.getText().toString()) / 3600);
                                lon = (double) Double.valueOf(lonDu.getText().toString()) + lon;
                            } else {
                                lon = (lonMiao.getText() == null || lonMiao.getText().toString().equals("") ? 0
                                        : (double) Double.valueOf(lonMiao.getText().toString()) / 3600);
                                lon = (double) Double.valueOf(lonDu.getText().toString()) + 0.0f + lon;
                            }
                        } else {
                            if (lonFen.getText() != null && !lonFen.getText().toString().equals("")
                                    && (double) Double.valueOf(lonFen.getText().toString()) != 0) {
                                lon = (double) Double.valueOf(lonFen.getText().toString()) / 60 +
                                        (lonMiao.getText() == null || lonMiao.getText().toString().equals("") ? 0
                                                : (double) Double.valueOf(lonMiao.getText().toString()) / 3600);
                            } else {
                                if (lonMiao.getText() != null && !lonMiao.getText().toString().equals("")){
                                    lon = (double) Double.valueOf(lonMiao.getText().toString()) / 3600;
                                }else{
                                    ToastUtil.showMsgInCenterShort(mContext, "请输入经度！");
                                    return;
                                }
                            }
                        }
                        // MapPos takes x then y, so longitude comes first. The pair is in WGS84
                        // degrees and is converted to the map projection below.
                        MapPos mapPos84 = new MapPos(lon, lat);
                        // Both values are read before dismissing, because onDismiss clears every
                        // field.
                        popupWindowPoint.dismiss();
                        mMapView.setFocusPos(PubDef.getPosOnMapFrom84(m_proj, mapPos84), 0.1f);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        ToastUtil.showMsgInCenterShort(mContext, ex.getMessage());
                    }
                }
            });

            // A full-window, focusable popup so the EditTexts receive keyboard input.
            popupWindowPoint = new PopupWindow(popViewPoint, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

            popupWindowPoint.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Fields are cleared so the next opening starts empty; the watchers fire on
                    // the empty text and their parse exception is swallowed.
                    lonDu.getText().clear();
                    lonFen.getText().clear();
                    lonMiao.getText().clear();
                    latDu.getText().clear();
                    latFen.getText().clear();
                    latMiao.getText().clear();
                    ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);

                    // Hides the keyboard again after 333 ms; the TimerTask runs on the Timer's own
                    // thread, not the UI thread. Both calls cast mContext to Activity, so this
                    // popup requires an Activity context.
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                        }
                    }, 333); // 延时0.333秒
                }
            });

            popupWindowPoint.setFocusable(true);
            popupWindowPoint.setOutsideTouchable(true);
            // Resizes the popup content when the keyboard opens, so the input fields stay visible
            // above it.
            popupWindowPoint.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        // Top-left at offset 0,0 with MATCH_PARENT size covers the whole window.
        popupWindowPoint.showAtLocation(anchor, Gravity.START | Gravity.TOP, 0, 0);

        // 启动延时任务，弹出键盘
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(lonDu, 0);
            }
        }, 333);
    }

    /**
     * Makes the field focusable before requesting focus, since requestFocus does nothing on a view
     * that cannot take focus. Then opens the keyboard for it.
     */
    private void showSoftInputFromWindow(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
    }
}
