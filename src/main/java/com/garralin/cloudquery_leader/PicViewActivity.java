/*
 * Previews the mission media images held in Common's previous-media list and lets the user keep,
 * delete or save the one on screen. start() launches it for a result with a start index, a
 * single-image flag and a request code. onCreate turns media with image data into PageItems, each
 * pairing an ImageView with the media's own index, ordered so the requested image comes first.
 * onPageSelected records the pager position, and delete and save map that position back to a media
 * entry through the PageItem index. The outcome goes back as setResult above Lollipop, or as a
 * "com.leader.activity_for_result" broadcast carrying the result and request codes on Lollipop and
 * below.
 */
package com.garralin.cloudquery_leader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.ImageUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.ConfirmDialog;
import com.garralin.cloudquery_leader.wyjz.bean.MissionMedia;

import app.widget.PicPagerAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PicViewActivity extends Activity implements ViewPager.OnPageChangeListener {
    /**
     * Pager order can differ from this list's order, because pages rotate to the start image and
     * skip null data. Code must therefore match entries by MissionMedia.index, not by list
     * position.
     */
    private List<MissionMedia> medias;

    private List<PageItem> pageItems = new ArrayList<PageItem>();
    private ImageView delButton,saveButton;
    private ImageView okButton;
    private boolean isShowSingle = false;
    /**
     * Holds a pager position, not a media index.
     */
    private int currentIndex;
    private StringBuffer textBuffer = new StringBuffer();
    private int requestCode;

    private boolean dirty = false;
    /**
     * The request code is sent both to startActivityForResult and as an extra, so the broadcast
     * path on older systems can echo it back.
     */
    public static void start(Activity activity,int index,Boolean isSingle,int requestCode) {
        Intent intent = new Intent(activity, PicViewActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("isShowSingle", isSingle);
        intent.putExtra("request_code", requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    private void showDeleteDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this, null, "确定删除这张图片吗？",
                2);
        dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {

            @Override
            public void onNegativeClick(ConfirmDialog d) {
                d.dismiss();
            }

            @Override
            public void onPositiveClick(ConfirmDialog d) {
                d.dismiss();
                if (isShowSingle&&medias.size()==1) {
                    Common.setDelMedia(medias.get(0));
                }else if (!isShowSingle){
                    for (int i = 0; i < medias.size(); i++) {
                        // Finds the media whose index matches the page on screen and hands it to
                        // Common as the one to delete.
                        if(pageItems.get(currentIndex).index==medias.get(i).index){
                            Common.setDelMedia(medias.get(i));
                            break;
                        }
                    }
                }
                // On API 21 and below the result goes out as a broadcast carrying both codes;
                // above that it goes through setResult. Either way the activity finishes right
                // after, and isDel is true.
                if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.LOLLIPOP){
                    Intent intent = new Intent();
                    intent.setAction("com.leader.activity_for_result");
                    intent.putExtra("isDel", true);
                    intent.putExtra("result_code", RESULT_OK);
                    intent.putExtra("request_code", requestCode);
                    sendBroadcast(intent);
                }else {
                    Intent intent = new Intent();
                    intent.putExtra("isDel", true);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });
        dialog.show();
        dialog.setSize(0.85, 0.22);
    }

    /**
     * 保存当前照片到SD卡
     */
    private void saveCurrentPicture() {
        // Guards pageItems.get(currentIndex) below against an empty pager.
        if (pageItems.isEmpty()) {
            return;
        }
        for (int i = 0; i < medias.size(); i++) {
            // Same page-to-media lookup as in delete; if no media matches, nothing is saved and no
            // toast appears.
            if(pageItems.get(currentIndex).index==medias.get(i).index){
                MissionMedia media = medias.get(i);
                try {
                    // A millisecond timestamp name such as "<millis>.jpg" keeps repeated saves
                    // from overwriting each other.
                    String fileName = System.currentTimeMillis() + ".jpg";
                    ImageUtil.saveToSDCard(media.data, SurveyApp.SAVE_PIC_PATH, fileName);
                    // The scan broadcast makes the media store index the new file so gallery apps
                    // can list it.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(new File(SurveyApp.SAVE_PIC_PATH, fileName));
                    intent.setData(uri);
                    sendBroadcast(intent);
                    ToastUtil.showMsg(this, "保存至" + SurveyApp.SAVE_PIC_PATH + File.separator + fileName);
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtil.showMsg(this, "保存失败：" + e.getMessage());
                }
                break;
            }
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_view);
        ActivityCollector.addActivity(this);
        SurveyApp app = (SurveyApp) getApplication();
        app.setPreview(false);
        isShowSingle = getIntent().getBooleanExtra("isShowSingle",false);
        // Defaults to -1 when absent. The value 1 means "show all from the first", and any other
        // value is looked up as a MissionMedia.index.
        int index = getIntent().getIntExtra("index",-1);
        requestCode = getIntent().getIntExtra("request_code",-1);
        medias = Common.getPrevMissionMedias();
        // 根据取出图片数据绘制ImageView
        if (isShowSingle&&medias.size()==1) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            ImageView bitmapView = new ImageView(this);
            Bitmap bitmap = ImageUtil.decodeByteArray(medias.get(0).data);
            bitmapView.setImageBitmap(bitmap);
            pageItems.add(new PageItem(bitmapView, medias.get(0).index));
        }else if(!isShowSingle){
            // With index 1 every media with data is added in list order.
            if (index==1) {
                for (int i = 0; i < medias.size(); i++) {
                    if (medias.get(i).data == null) {
                        continue;
                    }
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    ImageView bitmapView = new ImageView(this);
                    Bitmap bitmap = ImageUtil.decodeByteArray(medias.get(i).data);
                    bitmapView.setImageBitmap(bitmap);
                    pageItems.add(new PageItem(bitmapView, medias.get(i).index));
                }
            }else {
                int startIndex = 0;//起始图片的位置
                // If no media has the requested index, startIndex stays 0 and the order is simply
                // the list order.
                for (int i = 0; i < medias.size(); i++) {
                    if(medias.get(i).index == index){
                        startIndex = i;
                        break;
                    }
                }
                // This loop and the wrap-around one after it rotate the list. For example, indexes
                // [1,2,3,4] with a requested index of 3 give startIndex 2 and pages 3,4,1,2.
                for (int i = startIndex; i < medias.size(); i++) {
                    if (medias.get(i).data == null) {
                        continue;
                    }
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    ImageView bitmapView = new ImageView(this);
                    Bitmap bitmap = ImageUtil.decodeByteArray(medias.get(i).data);
                    bitmapView.setImageBitmap(bitmap);
                    pageItems.add(new PageItem(bitmapView, medias.get(i).index));
                }
                for (int i = 0; i <= startIndex-1; i++) {
                    if (medias.get(i).data == null) {
                        continue;
                    }
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    ImageView bitmapView = new ImageView(this);
                    Bitmap bitmap = ImageUtil.decodeByteArray(medias.get(i).data);
                    bitmapView.setImageBitmap(bitmap);
                    pageItems.add(new PageItem(bitmapView, medias.get(i).index));
                }
            }
        }

        // The pager opens at page 0, which the rotation made the requested image, and this matches
        // currentIndex's initial 0.
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        PicPagerAdapter pagerAdapter = new PicPagerAdapter(pageItems);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        okButton = (ImageView) findViewById(R.id.activity_picview_btn_ok);
        delButton = (ImageView) findViewById(R.id.activity_picview_btn_del);
        saveButton = (ImageView) findViewById(R.id.activity_picview_btn_save);

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same reporting path as delete, but with isDel false to signal that nothing was
                // removed.
                if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.LOLLIPOP){
                    Intent intent = new Intent();
                    intent.setAction("com.leader.activity_for_result");
                    intent.putExtra("isDel", false);
                    intent.putExtra("result_code", RESULT_OK);
                    intent.putExtra("request_code", requestCode);
                    sendBroadcast(intent);
                }else {
                    Intent intent = new Intent();
                    intent.putExtra("isDel", false);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }});

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveCurrentPicture();
            }
        });
        delButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    /**
     * ViewPager 数据结构
     *
     */
    public static class PageItem {
        /**
         * Holds the MissionMedia.index of the shown image, not its pager position.
         */
        public ImageView view;
        public int index;

        public PageItem(ImageView view, int index) {
            this.view = view;
            this.index = index;
        }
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
        // onPageSelected does not fire for the initial page, so currentIndex keeps its default of
        // 0 until the user swipes.
        currentIndex = position;
    }
}
