/*
 * Full-screen pager over a list of Media items passed in the launching Intent, where the user can
 * accept, delete or retype the shown item, with the choice reported back to the caller. Callers
 * launch it through start or startFromFragment, which pack the flags, the list and the request
 * code as extras that onCreate reads back before building the MediaPagerAdapter. OK and delete
 * report RESULT_OK with an isDel flag, as a broadcast on API 21 and below or as the activity
 * result above it. Retyping uses setResult with result code 2 and an isChange flag on every API
 * level, and each path that reports a result then finishes the activity.
 */
package com.garralin.cloudquery_leader;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.ActionSheetDialog;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MediaPicViewActivity extends Activity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;

    private MediaPagerAdapter adapter;

    private View okButton, saveButton, deleteButton, changeButton;

    private TextView changeLabel;

    private boolean showSingle = false;

    /**
     * Set only from the "hindDelete" extra, which only startFromFragment writes; when true the
     * delete button is hidden.
     */
    private boolean hideDelete = false;

    /**
     * Decides whether the change button is shown, so showChangeTypeDialog can only be reached when
     * this is true.
     */
    private boolean hasChange = false;

    /**
     * Read from the "who" extra; 0 makes the change dialog offer type code 203 first, any other
     * value 202.
     */
    private int source;

    private int currentPage;

    private Media currentMedia;

    /**
     * Repeated in the broadcast result so a receiver can tell which request it answers; -1 when
     * the extra is missing.
     */
    private int requestCode;

    /**
     * Deserialized from the "medias" extra and shared with the adapter; the delete and change
     * paths index it with the pager's current item.
     */
    private List<Media> medias;

    private StringBuffer errorMsg = new StringBuffer();

    private boolean pending = false;

    /**
     * Launches the viewer for a result. The list is cast to Serializable, so it must be a
     * serializable List such as ArrayList or the cast throws ClassCastException. No "hindDelete"
     * extra is written here, so the delete button stays visible.
     */
    public static void start(Activity from, int index, Boolean isShowSingle, List<Media> medias, boolean hasChange, int source, int requestCode){
        Intent intent = new Intent(from, MediaPicViewActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("isShowSingle", isShowSingle);
        intent.putExtra("hasChange", hasChange);
        intent.putExtra("who", source);
        Serializable serializable = (Serializable) medias;
        intent.putExtra("medias", serializable);
        intent.putExtra("request_code", requestCode);
        from.startActivityForResult(intent, requestCode);
    }

    /**
     * Writes the same extras as start plus "hindDelete", and requests the result through the
     * fragment, so it arrives in the fragment's onActivityResult.
     */
    public static void startFromFragment(Fragment ft, int index, boolean hideDelete, Boolean isShowSingle, List<Media> medias, boolean hasChange, int source, int requestCode){
        Intent intent = new Intent(ft.getActivity(), MediaPicViewActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("isShowSingle", isShowSingle);
        intent.putExtra("hindDelete", hideDelete);
        intent.putExtra("hasChange", hasChange);
        intent.putExtra("who", source);
        Serializable serializable = (Serializable) medias;
        intent.putExtra("medias", serializable);
        intent.putExtra("request_code", requestCode);
        ft.startActivityForResult(intent, requestCode);
    }

    /**
     * One choice in the change dialog: the type code handed to ActionSheetDialog and the title it
     * shows.
     */
    public class SheetOption {
        public int typeId;

        public String title;
        public boolean checked;

        public SheetOption (int typeId, String title, boolean checked) {
            this.typeId = typeId;
            this.title = title;
            this.checked = checked;
        }
    }

    /**
     * Offers three replacement types for the media on the current page. The first option depends
     * on source: 0 gives 203 "房屋附图", any other value gives 202 "宗地附图"; the other two are 205 and
     * 204 in every case.
     */
    private void showChangeTypeDialog(){
        if (viewPager != null && adapter != null) {
            int mCurrent = viewPager.getCurrentItem();
            // Captured before the dialog opens, so the click listener retypes the page that was
            // visible when the dialog was requested.
            currentMedia = medias.get(mCurrent);
            List<SheetOption> sheetItems = new ArrayList<>();
            sheetItems.clear();
            SheetOption option1 ;
            if (!(source == 0)) {
                option1 = new SheetOption(202, "宗地附图", false);
            } else {
                option1 = new SheetOption(203, "房屋附图", false);
            }
            sheetItems.add(option1);
            SheetOption option2 = new SheetOption(205, "身份证照片", false);
            sheetItems.add(option2);
            SheetOption option3 = new SheetOption(204, "证书照片", false);
            sheetItems.add(option3);

            ActionSheetDialog sheetDialog = new ActionSheetDialog(this).create();
            sheetDialog.setCancelable(true).setCanceledOnTouchOutside(true);
            sheetDialog.setTitle("请选择类型");
            for (int i = 0; i < sheetItems.size(); i++) {
                // Each item carries its type code; the listener reads the code back from the
                // clicked SheetItem rather than from sheetItems.
                sheetDialog.addItem(sheetItems.get(i).title, sheetItems.get(i).typeId,
                        ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.ItemClickListener() {
                            @Override
                            public void onItemClick(ActionSheetDialog.SheetItem item) {
                                // The Media is changed in place and then sent back whole as
                                // "changeMedia" under result code 2, through setResult even on API
                                // 21 and below, where the OK and delete paths broadcast.
                                currentMedia.setTypeType(item.code);
                                ToastUtil.showMsgInCenterLong(MediaPicViewActivity.this, "修改成功！");
                                Intent in = new Intent();
                                in.putExtra("isChange", true);
                                in.putExtra("changeMedia",currentMedia);
                                MediaPicViewActivity.this.setResult(2, in);
                                MediaPicViewActivity.this.finish();

                            }
                        });
            }
            sheetDialog.show();
        }
    }

    /**
     * Asks for confirmation. The positive button reports the media on the current page as deleted
     * and finishes; the negative button only closes the dialog.
     */
    private void showDeleteDialog(){
        HighlightMessageDialog dialog = new HighlightMessageDialog(this, null, "确定删除这张图片吗？",
                2);
        dialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
            @Override
            public void onNegativeClick(HighlightMessageDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onPositiveClick(HighlightMessageDialog dialog) {
                dialog.dismiss();
                // Stays null if the pager is null, and then "deleteMedia" carries null.
                Media delMedia = null;
                if(viewPager != null){
                    int currentIndex = viewPager.getCurrentItem();
                    delMedia = medias.get(currentIndex);
                }
                // On API 21 and below the result is delivered as a broadcast
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    Intent intent = new Intent();
                    // The broadcast repeats result_code and request_code itself, since it is not
                    // tied to the startActivityForResult call, so a receiver can tell which
                    // request it answers.
                    intent.setAction("com.leader.activity_for_result");
                    intent.putExtra("isDel", true);
                    intent.putExtra("deleteMedia",delMedia);
                    intent.putExtra("result_code", Activity.RESULT_OK);
                    intent.putExtra("request_code", requestCode);
                    MediaPicViewActivity.this.sendBroadcast(intent);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("isDel", true);
                    intent.putExtra("deleteMedia",delMedia);
                    MediaPicViewActivity.this.setResult(Activity.RESULT_OK, intent);
                }

                finish();
            }
        });
        dialog.show();
        dialog.setSize(0.85, 0.22);
    }

    /**
     * Reads every launch flag from the Intent before touching views, because the button visibility
     * below depends on them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_pic_view);
        // Paired with removeActivity in onDestroy.
        ActivityCollector.addActivity(this);
        ((SurveyApp) getApplication()).setPreview(false);

        showSingle = getIntent().getBooleanExtra("isShowSingle", false);
        hideDelete = getIntent().getBooleanExtra("hindDelete", false);
        hasChange = getIntent().getBooleanExtra("hasChange", false);
        source = getIntent().getIntExtra("who", 0);
        // -1 only when the extra is missing; start and startFromFragment both supply it.
        int index = getIntent().getIntExtra("index", -1);
        requestCode = getIntent().getIntExtra("request_code", -1);
        medias = (List<Media>) getIntent().getSerializableExtra("medias");
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        adapter = new MediaPagerAdapter(medias);

        viewPager.setAdapter(adapter);
        // A fresh pager starts on page 0, so only other indexes need a move; for example index 3
        // opens on the fourth media.
        if (index != 0) {
            viewPager.setCurrentItem(index);
        }
        okButton = findViewById(R.id.activity_picview_btn_ok);
        deleteButton = findViewById(R.id.activity_picview_btn_del);
        changeButton = findViewById(R.id.activity_picview_btn_change);
        changeLabel = (TextView) findViewById(R.id.activity_picview_tv_change);
        saveButton = findViewById(R.id.activity_picview_btn_save);
        // The save button is hidden in every case.
        saveButton.setVisibility(View.GONE);
        if (hideDelete){
            deleteButton.setVisibility(View.GONE);
        }
        if(hasChange){
            changeButton.setVisibility(View.VISIBLE);
        }else {
            changeButton.setVisibility(View.GONE);
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports that nothing was deleted (isDel false), using the same
                // broadcast-or-setResult split by API level as the delete path.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    Intent intent = new Intent();
                    intent.setAction("com.leader.activity_for_result");
                    intent.putExtra("isDel", false);
                    intent.putExtra("result_code", Activity.RESULT_OK);
                    intent.putExtra("request_code", requestCode);
                    MediaPicViewActivity.this.sendBroadcast(intent);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("isDel", false);
                    MediaPicViewActivity.this.setResult(Activity.RESULT_OK, intent);
                }

                finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeTypeDialog();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        LogUtils.i("haha", "onPageScrollStateChanged: " + state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        LogUtils.i("haha", "onPageScrolled: " + position + ", " + positionOffset + ", " + positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        LogUtils.i("haha", "onPageSelected: " + position);
        // Records the selected page; the delete and change paths read viewPager.getCurrentItem()
        // directly instead.
        currentPage = position;
    }
}
