/*
 * Shows question-answer pictures full screen in a swipeable pager, starting at the page given by
 * the "pos" extra. The "tag" extra selects the mode: tags 1–4 take the picture list from the
 * application object, and tag 3 also reads "isContain". The same tag also decides which buttons
 * show and how many pages PhotoPagerAdapter reports. Each page loads its image through Glide from
 * an image path, image bytes, a remark string or the default icon, tried in that order. Delete
 * removes the current entry from the list returned by getPics, broadcasts "pic.xx" and closes the
 * screen.
 */
package com.garralin.cloudquery_leader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.entity.AttchBean;
import com.garralin.cloudquery_leader.help.bean.QuestionAnswerPic;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class PicShowActivity extends Activity {
    private PhotoPagerAdapter pagerAdapter;
    private List<byte[]> pictures=new ArrayList<>();//图片数据
    private List<AttchBean> attachments=new ArrayList<>();//图片路径
    private ViewPager viewPager;
    private View backView;
    private SurveyApp app;
    private List<QuestionAnswerPic> pics;
    private Dialog progressDialog;
    private int tag=-1;
    private int position;
    private ImageView delButton;
    private ImageView okButton;
    /**
     * Only read for tag 3; when true, getCount leaves the last entry of pics out of the pager.
     */
    private boolean isContain;//为true时不显示最后一张
    private String landType; //地类编码
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        setContentView(R.layout.activity_pic_show);
        app= (SurveyApp) getApplication();
        // Any tag outside 0–4, including the -1 default, matches no case below, so pics stays null
        // and getCount reports 0 pages.
        tag=getIntent().getIntExtra("tag",-1);
        position=getIntent().getIntExtra("pos",0);
        SurveyApp application= (SurveyApp) getApplication();
        // Tag 0 reads no list here, and getCount returns 0 for it.
        switch (tag){
            case 0:
                break;
            case 1:
                pics=application.getPics();
                break;
            case 2:
                pics=application.getPics();
                break;
            case 3:
                pics=application.getPics();
                isContain=getIntent().getBooleanExtra("isContain",false);
                break;
            case 4:
                pics=application.getPics();
                break;
        }

        viewPager= (ViewPager) findViewById(R.id.pic_vp);
        backView = findViewById(R.id.bluetitle_back);
        progressDialog= ProgressDilogUtil.getProgressDialog(this);
        progressDialog.setTitle("请稍后...");

        delButton = (ImageView) findViewById(R.id.activity_picview_btn_del);
        okButton = (ImageView) findViewById(R.id.activity_picview_btn_ok);
        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pager position i shows pics entry i, so the current item indexes pics directly.
                // No adapter refresh is needed because the activity finishes right after, and the
                // broadcast lets other screens react to the shortened list.
                pics.remove(viewPager.getCurrentItem());
                sendBroadcast(new Intent("pic.xx"));
                finish();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Tags 0, 2 and 4 are view-only; only tags 1 and 3 keep delete and OK visible.
        if (tag == 0 ||tag==2 || tag == 4) {
            delButton.setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);
        }

        if (tag==4){
            landType = getIntent().getStringExtra("landtype");
        }
        View mRight = findViewById(R.id.bluetitle_tv);
        mRight.setVisibility(View.GONE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pagerAdapter=new PhotoPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Must follow setAdapter so the pager has a page count; ViewPager clamps a "pos" beyond
        // the last page to the last page.
        viewPager.setCurrentItem(position);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    class PhotoPagerAdapter extends androidx.viewpager.widget.PagerAdapter{
        private List<PhotoView> photoViews;
        PhotoPagerAdapter(){
            photoViews=new ArrayList<>();
        }

        @Override
        public int getItemPosition(Object object) {
            // 刷新时重建所有页面
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public int getCount() {
            // Pages follow pics one to one except in one case. For tag 3 with isContain true, 5
            // pictures give 4 pages, and an empty list gives 0 instead of -1.
            switch (tag){
                case 0:
                    return 0;
                case 1:
                    return pics.size()==0?0:pics.size();
                case 2:
                    return pics.size();
                case 3:
                    return isContain?(pics.size()==0?0:pics.size()-1):(pics.size()==0?0:pics.size());
                case 4:
                    return pics.size();
            }
            return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the inflated page view itself, so the page key and the view
            // are compared by identity.
            return view==o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with no parent and attached by hand below; destroyItem removes this same
            // view object.
            final View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_pic_viewpager,null);
            final PhotoView mImg = (PhotoView) view.findViewById(R.id.img_photo);
            final RelativeLayout mSp= (RelativeLayout) view.findViewById(R.id.addsample_p);
            TextView mSampText= (TextView) view.findViewById(R.id.activity_picview_addsample);
            TextView sampNameText= (TextView) view.findViewById(R.id.sample_name);
            TextView tvSampName= (TextView) view.findViewById(R.id.tv_sample_name);
            mImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
            RequestBuilder<Drawable> load = null;
            RequestBuilder<Bitmap> bitmapRequestBuilder=null;

            if (tag==0){
                if (pictures!=null&&pictures.size()!=0){
                    bitmapRequestBuilder= Glide.with(PicShowActivity.this).asBitmap().load(pictures.get(position));
                }else {
                    load= Glide.with(PicShowActivity.this).load(attachments.get(position).getUrl());
                }
                if (load!=null){
                    load.into(mImg);
                }else {
                    bitmapRequestBuilder.into(mImg);
                }
            }else if (tag==1 || tag==2 || tag==3 || tag==4){
                // The source is picked by priority: a non-empty image path first, then non-empty
                // bytes, then a non-empty remark used as the load source, then the default icon.
                // For example, an empty path, a zero-length byte array and a remark "a.jpg" make
                // the page load "a.jpg".
                if (!TextUtils.isEmpty(pics.get(position).getImagePath())) {
                    load=Glide.with(PicShowActivity.this).load(pics.get(position).getImagePath()).apply(new RequestOptions().error(R.mipmap.icon_default));
                }else if (pics.get(position).getImageBytes()!=null && pics.get(position).getImageBytes().length > 0){
                    bitmapRequestBuilder = Glide.with(PicShowActivity.this).asBitmap().load(pics.get(position).getImageBytes())
                            .apply(new RequestOptions().error(R.mipmap.icon_default));
                }else if (!TextUtils.isEmpty(pics.get(position).getRemark())) {
                    load=Glide.with(PicShowActivity.this).load(pics.get(position).getRemark()).apply(new RequestOptions().error(R.mipmap.icon_default));
                }else {
                    load=Glide.with(PicShowActivity.this).load(R.mipmap.icon_default)
                            .apply(new RequestOptions().error(R.mipmap.icon_default));
                }
                // In this branch exactly one of the two builders has been set, so one of the two
                // into() calls always runs.
                if (load!=null){
                     load.into(mImg);
                }else {
                    bitmapRequestBuilder.into(mImg);
                }

            }

            container.addView(view);
            return view;
        }
    }
}
