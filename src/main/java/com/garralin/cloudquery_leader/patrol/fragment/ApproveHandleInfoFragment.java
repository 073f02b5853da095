/*
 * Shows an approval history list and a handling-status list, and in mode 2 also a form where the
 * user picks an audit opinion, an optional disposal type, evidence media and a remark.
 * onCreateView runs initView, which binds views and click handlers, and then initData, which
 * builds the adapters. Each click changes selection and visibility and reports an int code to the
 * optional ApproveChoiceListener. Media come back through onActivityResult from the picker, the
 * camera or the viewer, and are copied into mediaList, which ScanImgAdapter also shows.
 * buildRecord reads the selection state into an ApproveRecordBean, or shows a toast and returns
 * null.
 */
package com.garralin.cloudquery_leader.patrol.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MediaPicViewActivity;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.camera.SimpleCameraActivity;
import com.garralin.cloudquery_leader.configtask.adapter.ScanImgAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.ApproveRecordBean;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.patrol.bean.ApproveResultBean;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.photopicker.PhotoPickerActivity;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ImgCompressUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.wenld.multitypeadapter.CommonAdapter;
import com.wenld.multitypeadapter.MultiTypeAdapter;

import app.recycler.ItemViewHolder;
import help.PicSourceDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class ApproveHandleInfoFragment extends BaseFragment {
    private View rootView;

    //审核意见
    private View handleView;
    /**
     * Rows and check icons for the three opinion choices. The click handlers set selection on the
     * icons, and buildRecord reads the icons.
     */
    private View shyjYesView;
    private View shyjYesIcon;
    private View shyjNoView;
    private View shyjNoIcon;
    private View shyjZjbzView;
    private View shyjZjbzIcon;

    //处置结果
    private View sjlxView;
    /**
     * Disposal-type section. Its handlers set selection on the row views, while buildRecord and
     * the yes-opinion handler read the icons.
     */
    private View sjlxChild1View;
    private View sjlxYesView;
    private View sjlxYesIcon;
    private View sjlxNoView;
    private View sjlxNoIcon;
    private View sjlxYczView;
    private View sjlxYczText;
    private View sjlxYczIcon;
    //佐证材料
    private View zzclView;
    /**
     * Horizontal strip of attached evidence media, driven by scanImgAdapter.
     */
    private RecyclerView mediaRecycler;
    //备注
    private EditText descEdit;

    /**
     * History list; each row is bound from an ApproveRecordBean by recordAdapter.
     */
    private RecyclerView recordRecycler;
    private CommonAdapter<ApproveRecordBean> recordAdapter;
    /**
     * Status list; each row is bound from an ApproveResultBean by resultAdapter.
     */
    private RecyclerView resultRecycler;
    private CommonAdapter<ApproveResultBean> resultAdapter;
    private ScanImgAdapter scanImgAdapter;
    /**
     * Stored by setOnKeyBoardLister.
     */
    private BaseFragment.OnKeyBoardLister keyBoardListener;
    /**
     * Size threshold for the re-encode loop in addMediaFiles.
     */
    private final int maxFileSize = 10 * 1024 * 1024;
    /**
     * Attached media; addMediaFiles appends to it, a viewer deletion removes from it, and
     * buildRecord puts it on the record.
     */
    private List<Media> mediaList = new ArrayList<>();
    /**
     * Filled once by the constructor and handed to the adapters in initData.
     */
    private List<ApproveRecordBean> recordList = new ArrayList<>();
    private List<ApproveResultBean> resultList = new ArrayList<>();
    /**
     * Only the value 2 shows the handling form.
     */
    private int mode;
    /**
     * The value 2 turns on the disposal section and codes 2 and 3 in the click handlers; the value
     * 1 also allows code 3.
     */
    private int approveMode;
    /**
     * Together with approveMode, picks which disposal sub-rows the yes opinion reveals.
     */
    private int resultMode;

    /**
     * Null or empty lists leave the fragment's lists empty. The values are kept only in fields,
     * not in an arguments Bundle.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ApproveHandleInfoFragment(List<ApproveRecordBean> recordData, List<ApproveResultBean> resultData, int mode, int appMode, int resultMode) {
        if (CollectionUtil.isNotEmpty(recordData)) {
            this.recordList.addAll(recordData);
        }
        if (CollectionUtil.isNotEmpty(resultData)) {
            this.resultList.addAll(resultData);
        }
        this.mode = mode;
        this.approveMode = appMode;
        this.resultMode = resultMode;
    }

    /**
     * With this constructor the three modes stay 0 and both lists stay empty, so the handling form
     * is hidden.
     */
    public ApproveHandleInfoFragment() {

    }


    /**
     * initView must run first, because this method uses the recyclers and handleView that it
     * assigns. Each adapter is built only on the first call; on later calls only the record and
     * result adapters are notified.
     */
    private void initData() {
        if (this.scanImgAdapter == null) {
            this.scanImgAdapter = new ScanImgAdapter(true);
            this.scanImgAdapter.setDatas(this.mediaList);
            this.mediaRecycler.setAdapter(this.scanImgAdapter);
            // The add tile starts the permission and source-dialog path. Tapping an image opens
            // the viewer with request code 23, and onActivityResult handles the deletion it
            // returns.
            this.scanImgAdapter.setChoseScanListener(new ScanImgAdapter.ChoseScanListener() {
                @Override
                public void onChoseScan() {
                    ApproveHandleInfoFragment.this.takeMedias();
                }

                @Override
                public void onShowImg(List<Media> paths, int position) {
                    MediaPicViewActivity.startFromFragment(ApproveHandleInfoFragment.this, position, false, Boolean.FALSE, paths, false, 0, 23);
                }
            });
        }


        if (this.recordAdapter == null) {
            // Binds one history row. The top row gets a blue dot and the others a gray one.
            this.recordAdapter = new CommonAdapter<ApproveRecordBean>(ApproveHandleInfoFragment.this.getActivity(), ApproveRecordBean.class, R.layout.item_approve_hendle) {
                @Override
                protected void convert(ItemViewHolder holder, ApproveRecordBean item, int position) {
                    View cicleView = holder.getView(R.id.circle);
                    TextView tv_result = (TextView) holder.getView(R.id.tv_result);
                    View viewType = holder.getView(R.id.view_type);
                    TextView tv_type = (TextView) holder.getView(R.id.tv_type);
                    TextView tv_person = (TextView) holder.getView(R.id.tv_person);
                    TextView tv_desc = (TextView) holder.getView(R.id.tv_desc);
                    View zzclView = holder.getView(R.id.view_item_zzcl);
                    RecyclerView mediaRecycler = (RecyclerView) holder.getView(R.id.media_recycler);
                    // Each row's evidence grid gets a fresh three-column GridLayoutManager on
                    // every bind.
                    mediaRecycler.setLayoutManager(new GridLayoutManager(ApproveHandleInfoFragment.this.getActivity(), 3));
                    cicleView.setBackgroundResource(position == 0 ? R.drawable.circle_blue : R.drawable.circle_gray);
                    // Reset to GONE first because holders are reused; only option 1 shows the type
                    // line again. For example, a row with option 2 after one with option 1 hides
                    // it.
                    viewType.setVisibility(View.GONE);
                    String result = "";
                    // Options 1, 2 and 3 map to the violation, no-violation and
                    // insufficient-evidence labels; any other value shows an empty text.
                    if (item.getOption() == 1) {
                        viewType.setVisibility(View.VISIBLE);
                        result = "违法";
                    } else if (item.getOption() == 2) {
                        result = "不违法";
                    } else if (item.getOption() == 3) {
                        result = "证据不足";
                    }
                    tv_result.setText(result);

                    String type = "";
                    // sjlx 0, 1 and 2 map to their three disposal labels; any other value leaves
                    // the field blank.
                    if (item.getSjlx() == 0) {
                        type = "推送执法系统";
                    } else if (item.getSjlx() == 1) {
                        type = "流转一级副田长";
                    } else if (item.getSjlx() == 2) {
                        type = "已制止";
                    }
                    tv_type.setText(type);

                    tv_person.setText(item.getApproveUser());
                    tv_desc.setText(item.getRemark());
                    if (CollectionUtil.isNotEmpty(item.getZzcl())) {
                        zzclView.setVisibility(View.VISIBLE);
                        // A nested adapter per row loads each evidence URL or path into a 75dp
                        // image with Glide.
                        MultiTypeAdapter mediaAdapter = new CommonAdapter<String>(ApproveHandleInfoFragment.this.getActivity(), String.class, R.layout.item_image_75dp) {
                            @Override
                            protected void convert(ItemViewHolder holder, String item, int position) {
                                ImageView imageView = (ImageView) holder.getView(R.id.img);
                                Glide.with(holder.getItemView()).load(item).into(imageView);
                            }
                        };
                        mediaAdapter.setItems(item.getZzcl());
                        mediaRecycler.setAdapter(mediaAdapter);
                    } else {
                        zzclView.setVisibility(View.GONE);
                    }
                }
            };
            this.recordAdapter.setItems(this.recordList);
            this.recordRecycler.setAdapter(this.recordAdapter);
        } else {
            this.recordAdapter.notifyDataSetChanged();
        }

        if (this.resultAdapter == null) {
            // Binds one status row with the same blue-first dot rule.
            this.resultAdapter = new CommonAdapter<ApproveResultBean>(ApproveHandleInfoFragment.this.getActivity(), ApproveResultBean.class, R.layout.item_approve_result) {
                @Override
                protected void convert(ItemViewHolder holder, ApproveResultBean item, int position) {
                    View cicleView = holder.getView(R.id.circle);
                    TextView tv_result = (TextView) holder.getView(R.id.tv_states);
                    TextView tv_person = (TextView) holder.getView(R.id.tv_person);
                    TextView tv_time = (TextView) holder.getView(R.id.tv_time);
                    cicleView.setBackgroundResource(position == 0 ? R.drawable.circle_blue : R.drawable.circle_gray);
                    tv_result.setText(item.getStatus());
                    tv_person.setText(item.getHandler());
                    // A handle time of 0 or less shows as blank instead of a formatted date.
                    tv_time.setText(item.getHandleTime() > 0 ? TimeUtil.stampToDate(item.getHandleTime()) : "");
                }
            };
            this.resultAdapter.setItems(this.resultList);
            this.resultRecycler.setAdapter(this.resultAdapter);
        } else {
            this.resultAdapter.notifyDataSetChanged();
        }
        // The opinion form appears only in mode 2; all other modes are read-only.
        if (mode == 2) {
            handleView.setVisibility(View.VISIBLE);
        } else {
            handleView.setVisibility(View.GONE);
        }
    }


    /**
     * Only looks up views and installs listeners; the adapters are created later in initData.
     */
    private void initView() {
        handleView = rootView.findViewById(R.id.view_handle);
        shyjYesView = rootView.findViewById(R.id.view_shyj_yes);
        shyjYesIcon = rootView.findViewById(R.id.iv_shyj_yes);
        shyjNoView = rootView.findViewById(R.id.view_shyj_no);
        shyjNoIcon = rootView.findViewById(R.id.iv_shyj_no);
        shyjZjbzView = rootView.findViewById(R.id.view_shyj_zjbz);
        shyjZjbzIcon = rootView.findViewById(R.id.iv_shyj_zjbz);

        sjlxView = rootView.findViewById(R.id.view_sjlx);
        sjlxChild1View = rootView.findViewById(R.id.view_sjlx_child1);
        sjlxYesView = rootView.findViewById(R.id.view_sjlx_yes);
        sjlxYesIcon = rootView.findViewById(R.id.iv_sjlx_yes);
        sjlxNoView = rootView.findViewById(R.id.view_sjlx_no);
        sjlxNoIcon = rootView.findViewById(R.id.iv_sjlx_no);
        sjlxYczView = rootView.findViewById(R.id.view_sjlx_ycz);
        sjlxYczText = rootView.findViewById(R.id.tv_sjlx_ycz);
        sjlxYczIcon = rootView.findViewById(R.id.iv_sjlx_ycz);

        zzclView = rootView.findViewById(R.id.view_zzcl);
        this.mediaRecycler = (RecyclerView) this.rootView.findViewById(R.id.media_recycler);
        this.mediaRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        this.descEdit = this.rootView.findViewById(R.id.et_desc);

        recordRecycler = this.rootView.findViewById(R.id.recycler);
        recordRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        resultRecycler = this.rootView.findViewById(R.id.recycler_result);
        resultRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Preselects the first disposal row when approveMode is 1 or resultMode is 0. The icons
        // stay unselected here.
        if (this.approveMode == 1 || this.resultMode == 0) {
            sjlxYesView.setSelected(true);
            sjlxNoView.setSelected(false);
        }
        // The stopped option always starts unselected.
        sjlxYczView.setSelected(false);//已制止
        // Marks only the yes icon as selected. In approveMode 2 it opens the disposal section:
        // resultMode 0 shows the first sub-row and hides the stopped row and evidence, and any
        // other resultMode shows only the stopped row.
        shyjYesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shyjYesIcon.setSelected(true);
                shyjNoIcon.setSelected(false);
                shyjZjbzIcon.setSelected(false);
                if (approveMode == 2) {
                    sjlxView.setVisibility(View.VISIBLE);
                    if (resultMode == 0) {
                        sjlxChild1View.setVisibility(View.VISIBLE);
                        sjlxYczView.setVisibility(View.GONE);
                        zzclView.setVisibility(View.GONE);
                    } else {
                        sjlxChild1View.setVisibility(View.GONE);
                        sjlxYczView.setVisibility(View.VISIBLE);
                    }
                }
                // Reported code: in approveMode 2 it is 2 if the second disposal icon is selected,
                // else 1. Other modes always report 1; for example, approveMode 1 gives 1.
                int sjlx = 0;
                if (approveMode == 2) {
                    sjlx = sjlxNoIcon.isSelected() ? 2 : 1;
                } else {
                    sjlx = 1;
                }
                if (null != choiceListener) {
                    choiceListener.onChoice(sjlx);
                }
            }
        });
        // A no opinion hides the disposal and evidence sections and always reports 1.
        shyjNoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shyjYesIcon.setSelected(false);
                shyjNoIcon.setSelected(true);
                shyjZjbzIcon.setSelected(false);
                sjlxView.setVisibility(View.GONE);
                zzclView.setVisibility(View.GONE);
                int sjlx = 1;
                if (null != choiceListener) {
                    choiceListener.onChoice(sjlx);
                }
            }
        });
        // Hides disposal and evidence like the no opinion does, but reports 3 in approveModes 1
        // and 2 and 1 otherwise.
        shyjZjbzView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shyjYesIcon.setSelected(false);
                shyjNoIcon.setSelected(false);
                shyjZjbzIcon.setSelected(true);
                sjlxView.setVisibility(View.GONE);
                zzclView.setVisibility(View.GONE);
                int sjlx = 1;
                if (approveMode == 2 || approveMode == 1) {
                    sjlx = 3;
                }

                if (null != choiceListener) {
                    choiceListener.onChoice(sjlx);
                }
            }
        });
        // Moves disposal selection to the first row and reports 1.
        sjlxYesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sjlxYesView.setSelected(true);
                sjlxNoView.setSelected(false);
                int sjlx = 1;
                if (null != choiceListener) {
                    choiceListener.onChoice(sjlx);
                }
            }
        });
        // Moves selection to the second row and reports 2 only in approveMode 2, else 1.
        sjlxNoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sjlxYesView.setSelected(false);
                sjlxNoView.setSelected(true);
                int sjlx = 1;
                if (approveMode == 2) {
                    sjlx = 2;
                }
                if (null != choiceListener) {
                    choiceListener.onChoice(sjlx);
                }
            }
        });

        // Toggles the stopped row on and off independently of the other rows and always reports 1.
        sjlxYczView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sjlxYczView.setSelected(!sjlxYczView.isSelected());
                int sjlx = 1;
                if (null != choiceListener) {
                    choiceListener.onChoice(sjlx);
                }
            }
        });
    }

    /**
     * Tagged for RECORD_AUDIO with request code 12, which videoCancel also uses. It opens a dialog
     * that leads either to the camera or to the gallery picker, and both choices dismiss the
     * dialog first.
     */
    @Permission(requestCode = 12, value = Manifest.permission.RECORD_AUDIO)
    public void getAudioPermission() {
        final PicSourceDialog dialog = new PicSourceDialog(getActivity(), 0);
        dialog.setListener(new PicSourceDialog.OnPicSourceListener() {
            @Override
            public void onTakePhoto(int giv) {
                dialog.dismiss();
                startCamera();
            }

            @Override
            public void onChoosePhoto(int giv) {
                dialog.dismiss();
                select();
            }
        });
        dialog.show();
    }

    /**
     * Paths that do not exist are skipped without notice. Each file is copied into TEMP_PATH under
     * a new unique name, so two sources with the same name never share one temp file.
     */
    private void addMediaFiles(List<String> files) {
        for (String file : files) {

            File media = new File(file);
            if (media.exists()) {
                // The temp directory is created on demand, before the first copy into it.
                if (!new File(SurveyApp.TEMP_PATH).exists()) {
                    new File(SurveyApp.TEMP_PATH).mkdirs();
                }

                String des = SurveyApp.TEMP_PATH + File.separator + UUID.randomUUID().toString() + "_" + media.getName();
                File dest = new File(des);
                // The UUID in the name makes the target new. A failed createNewFile is only
                // printed, and the copy is still attempted.
                if (!dest.exists()) {
                    try {
                        dest.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    FileUtil.copyFile(file, des);
                }


                // Re-encodes at quality 40 while the file is maxFileSize or more and each pass
                // makes it smaller. That limit is 10 * 1024 * 1024 = 10,485,760 bytes.
                long lastLength = Long.MAX_VALUE;
                while (dest.length() >= maxFileSize && dest.length() < lastLength) {
                    lastLength = dest.length();
                    Bitmap bitmap = BitmapFactory.decodeFile(des);
                    ImgCompressUtil.qualityCompress(bitmap, dest, 40);
                }
                Media mediaFile = new Media();
                mediaFile.setId(UUID.randomUUID().toString());
                mediaFile.setLocalPath(des);
                mediaFile.setTime(String.valueOf(System.currentTimeMillis()));
                // The media type is chosen from the text after the last dot: "jpg" gives type 1,
                // and "mp4" gives type 2 with suffix mp4. Anything else, such as ".png", keeps the
                // default type and suffix jpg.
                String ss = media.getName().substring(media.getName().lastIndexOf("."));
                String fileSuffix = "jpg";
                if (ss.contains("jpg")) {
                    mediaFile.setType(1);

                } else if (ss.contains("mp4")) {
                    mediaFile.setType(2);
                    fileSuffix = "mp4";
                }
                SurveyApp app = (SurveyApp) getActivity().getApplication();
                // Builds the upload key media/<user id>/approve/<time ms>/<type>/<id>.<suffix>;
                // for example, user u1 and type 1 give media/u1/approve/T/1/ID.jpg.
                mediaFile.setServerpath(String.format(Locale.getDefault(), "media/%s/%s/%s/%s/%s.%s", app.getUserID(), "approve", mediaFile.getTime(), mediaFile.getType(), mediaFile.getId(), fileSuffix));
                mediaList.add(mediaFile);
            }
        }
        // Notified once after the whole batch, including when every path was skipped.
        if (scanImgAdapter != null) {
            scanImgAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Requires the host activity to be a MainActivity, because of the cast when reading the map
     * type. Request code 10003 is matched in onActivityResult, where the paths arrive as a JSON
     * string.
     */
    private void startCamera() {
        Intent intent = new Intent(getActivity(), SimpleCameraActivity.class);
        intent.putExtra("media_dir", SurveyApp.TEMP_PATH);
        intent.putExtra("isRecordMode", false);
        intent.putExtra("needRecordMode", false);
        intent.putExtra("map_type", ((MainActivity) getActivity()).getMapType());
        intent.putExtra("request_code", 10003);
        startActivityForResult(intent, 10003);
    }


    /**
     * Tagged for CAMERA with code 122. It calls the audio-tagged method, so both permission tags
     * sit on the way to the source dialog.
     */
    @Permission(requestCode = 122, value = Manifest.permission.CAMERA)
    private void takeMedias() {
        getAudioPermission();
    }


    /**
     * Matches code 122, the camera tag on takeMedias.
     */
    @PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel() {
        ToastUtil.showMsg(getActivity(), "请在设置中打开拍照权限，否则该功能无法使用！");
    }


    /**
     * Matches code 12, the audio tag on getAudioPermission.
     */
    @PermissionCancel(rquestCode = 12)
    public void videoCancel() {
        ToastUtil.showMsg(getActivity(), "请打开该权限,否则无法进行录制视频!");
    }


    /**
     * Inflates without attaching, then binds views before building adapters. That order is
     * required because initData uses the views initView assigns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_approve_handle_info, container, false);


        initView();
        initData();

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and results without data are ignored for all three request codes.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 1111) {//图库
                // The gallery picker returns a list of absolute paths.
                List<String> resultList = data.getStringArrayListExtra("picker_result");
                if (resultList != null) {
                    addMediaFiles(resultList);
                }
            } else if (requestCode == 10003) {//拍照录视频后返回
                String resultsStr = data.getStringExtra("resultPathList");
                if (resultsStr != null) {
                    // The camera returns its paths as a JSON array string, which is parsed into a
                    // list before being added.
                    List<String> results = JSON.parseArray(resultsStr, String.class);
                    if (CollectionUtil.isNotEmpty(results)) {
                        addMediaFiles(results);
                    }
                }
            } else if (requestCode == 23) {//删除图片pic
                Media deleteMedia = (Media) data.getSerializableExtra("deleteMedia");
                if (deleteMedia != null) {
                    // Media are matched by id, which is unique because addMediaFiles assigns a
                    // fresh UUID. The break right after remove stops the for-each before it
                    // touches the changed list, which would otherwise throw
                    // ConcurrentModificationException.
                    for (Media media : mediaList) {
                        if (media.getId().equals(deleteMedia.getId())) {
                            mediaList.remove(media);
                            if (null != scanImgAdapter) {
                                scanImgAdapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                }
            }

        }
        // Called for every result so the base class still sees codes this fragment does not
        // handle.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean checkChange() {
        // Always reports no unsaved changes.
        return false;
    }

    /**
     * Checks run in order: opinion, then disposal, then evidence. The first failing check shows a
     * centered toast and returns null, so callers must test for null.
     */
    public ApproveRecordBean buildRecord() {
        ApproveRecordBean bean = new ApproveRecordBean();
        // The remark is taken first, so every returned record carries it, or "" when the text is
        // null.
        bean.setRemark(this.descEdit.getText() != null ? this.descEdit.getText().toString() : "");
        if (shyjYesIcon.isSelected()) {
            bean.setOption(1);
        } else if (shyjNoIcon.isSelected()) {
            bean.setOption(2);
        } else if (shyjZjbzIcon.isSelected()) {
            // An insufficient-evidence opinion requires a non-empty remark; an empty one returns
            // null.
            bean.setOption(3);
            if (descEdit.getText() == null || TextUtils.isEmpty(descEdit.getText().toString())) {
                ToastUtil.showMsgInCenterLong(getActivity(), "请填写审核意见");
                return null;
            }
        } else {
            ToastUtil.showMsgInCenterLong(getActivity(), "请选择审核结果");
            return null;
        }

        // Disposal is read only while its section is visible. The selected icon gives 0, 1 or 2.
        // When none is selected, only approveMode 2 rejects; other modes return the bean with sjlx
        // unset.
        if (sjlxView.getVisibility() == View.VISIBLE) {
            if (sjlxYesIcon.isSelected()) {
                bean.setSjlx(0);
            } else if (sjlxNoIcon.isSelected()) {
                bean.setSjlx(1);
            } else if (sjlxYczIcon.isSelected()) {
                bean.setSjlx(2);
            } else {
                if (approveMode == 2) {
                    ToastUtil.showMsgInCenterLong(getActivity(), "请选择处置结果");
                    return null;
                }
            }
        }

        // Evidence is required only while its section is visible. Then an empty mediaList returns
        // null; otherwise the list itself is placed on the bean.
        if (zzclView.getVisibility() == View.VISIBLE) {
            if (!CollectionUtil.isEmpty(mediaList)) {
                bean.setMediaList(mediaList);
            } else {
                ToastUtil.showMsgInCenterLong(getActivity(), "请上传佐证材料");
                return null;
            }
        }
        return bean;
    }


    /**
     * Optional; each click handler checks it for null before calling it.
     */
    private ApproveChoiceListener choiceListener;

    public void setChoiceListener(ApproveChoiceListener choiceListener) {
        this.choiceListener = choiceListener;
    }


    /**
     * Receives the int code worked out by the click handlers in initView.
     */
    public interface ApproveChoiceListener {
        void onChoice(int shyj);
    }

    /**
     * Opens the gallery picker with its own camera entry hidden and select_mode 1. Request code
     * 1111 is matched in onActivityResult.
     */
    public void select() {
        Intent intent = new Intent(getActivity(), PhotoPickerActivity.class);
        intent.putExtra("is_show_camera", false);
        intent.putExtra("select_mode", 1);
        startActivityForResult(intent, 1111);
    }

    /**
     * Only stores the listener in keyBoardListener.
     */
    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.keyBoardListener = onKeyBoardLister;
    }
}
