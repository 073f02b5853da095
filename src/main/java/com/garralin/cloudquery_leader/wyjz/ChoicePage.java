/*
 * Shows a full-screen picker for one category of codes and passes the picked codes back to the
 * mission detail screen as one string. loadChoices takes a category number, the previous value and
 * a separator, and builds one of three forms: a two-level expandable list with a finish button for
 * types 1, 6 and 7, a multi-select list with a finish button for type 9, or a single-select list
 * ending in a "无" row for the rest. It uses the views that initUI creates through addLayout, so
 * the page must be shown before it is loaded. The finish button, or a tap in single-select mode,
 * writes the chosen codes into resultBuffer, closes the page through backBtnClick and calls
 * applyPickedValue. sdlxDefs, entities, codes and resultBuffer are shared by the loader, the click
 * handlers and ChoiceAdapter.
 */
package com.garralin.cloudquery_leader.wyjz;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.wyjz.bean.ChooseType;

import java.util.ArrayList;
import java.util.List;

import app.adapter2.LandTypeExpandableAdapter;

/*
    通用选择页
*
 */
public class ChoicePage extends BaseLayout {
    /**
     * Null until the first addLayout and set back to null by destroyLayout, so the next show
     * inflates a fresh layout.
     */
    private ViewGroup rootView;

    private ImageView backView;
    private TextView titleView;
    private TextView finishView;
    private ExpandableListView landTypeList;
    private ListView causeList;

    private int chooseType;
    private String selectedValue, separator;
    /**
     * Emptied at the start of each loadChoices and filled only by the finish or tap handlers just
     * before the page closes.
     */
    private StringBuffer resultBuffer = new StringBuffer();

    public ChoicePage(Context context, ViewGroup container, MgrRegistry mMgrReg) {
        super(context, container, mMgrReg);
    }

    /**
     * Inflated with no parent, so the full-size layout params are supplied when addLayout attaches
     * it.
     */
    private void initUI() {
        rootView = (ViewGroup) mInflater.inflate(R.layout.landtype_cause, null);
        finishView = rootView.findViewById(R.id.tv_finish);

        backView = rootView.findViewById(R.id.iv_back);
        titleView = rootView.findViewById(R.id.tv_title);
        landTypeList = rootView.findViewById(R.id.land_type_elv);
        causeList = rootView.findViewById(R.id.cause_lv);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
    }

    @Override
    protected void addLayout() {
        // Not attached, including after destroyLayout: inflate if needed and add at full size.
        // Already attached, which is the case after hiddenLayout: only make it visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            if (rootView == null) {
                initUI();
            }
            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, param);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean isVisible() {
        if (rootView != null && rootView.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    @Override
    public void backBtnClick() {
        // The view is removed and rootView cleared before the base class handles navigation, so a
        // later show builds a new page.
        destroyLayout();
        super.backBtnClick();
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
    }

    @Override
    public void showLayoutFromStack() {
        // Unlike showLayout, this skips the base class step and only re-attaches or reveals the
        // view.
        addLayout();
    }

    @Override
    public void hiddenLayout() {
        // Keeps the view attached, so the next addLayout only flips visibility.
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    public void destroyLayout() {
        if (rootView != null) {
            mUiContainer.removeView(rootView);
            rootView = null;
        }
    }

    /**
     * Rebuilt on each load of types 1, 6 and 7; the finish handler reads each child's ischose flag
     * from these same objects.
     */
    private List<PubDef.SdlxDef> sdlxDefs;
    /**
     * The same list instance is handed to ChoiceAdapter, so flags the adapter toggles are what the
     * finish handler reads.
     */
    private List<PubDef.ChooseEntity> entities = new ArrayList<>();
    /**
     * For types 3, 4, 5, 8 and 9 its index i is the code shown by entities entry i, which is how
     * handlers turn a row position into a code.
     */
    private List<String> codes = new ArrayList<>();

    /**
     * Example: oldCoding "GZ,XG" with separator "," gives list [GZ, XG]; an empty separator keeps
     * the whole value as one code, and an empty oldCoding leaves list empty so nothing starts
     * selected. String.split treats the separator as a regular expression.
     */
    public void loadChoices(int type, String oldCoding, String separator) {
        resultBuffer.setLength(0);
        this.chooseType = type;
        this.selectedValue = oldCoding;
        this.separator = separator;
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(selectedValue)) {
            if (!TextUtils.isEmpty(this.separator)) {
                String[] codings = this.selectedValue.split(this.separator);
                for (int i = 0; i < codings.length; i++) {
                    list.add(codings[i]);
                }
            } else {
                list.add(selectedValue);
            }
        }
        if (chooseType == 1 || chooseType == 6 || chooseType == 7) {
            landTypeList.setVisibility(View.VISIBLE);
            causeList.setVisibility(View.GONE);
            finishView.setVisibility(View.VISIBLE);
            titleView.setText(ChooseType.getTypeStrByCode(chooseType));

            if (chooseType == 1 || chooseType == 6) {
                sdlxDefs = new ArrayList<>();
                // Twelve groups built by the SdlxDef(int) constructor for indices 1 to 12.
                for (int i = 1; i < 13; i++) {
                    sdlxDefs.add(new PubDef.SdlxDef(i));
                }
            } else if (chooseType == 7) {
                // Type 7 uses four fixed groups whose child codes are defined right here.
                sdlxDefs = new ArrayList<>();

                PubDef.SdlxDef landCategory1 = new PubDef.SdlxDef();
                landCategory1.stairName = "耕地实际利用情况标注";
                landCategory1.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("耕种", "GZ"));
                landCategory1.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("未耕种", "WG"));
                landCategory1.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("休耕", "XG"));
                landCategory1.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("园木", "YM"));
                landCategory1.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("林木", "LM"));
                landCategory1.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("绿化草地", "LH"));
                landCategory1.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("牧草", "MC"));
                landCategory1.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("坑塘", "KT"));
                sdlxDefs.add(landCategory1);

                PubDef.SdlxDef landCategory2 = new PubDef.SdlxDef();
                landCategory2.stairName = "林区园地标注";
                landCategory2.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("林区内的园地", "LQYD"));
                sdlxDefs.add(landCategory2);

                PubDef.SdlxDef landCategory3 = new PubDef.SdlxDef();
                landCategory3.stairName = "草地标注";
                landCategory3.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("灌丛草地", "GCCD"));
                landCategory3.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("稀疏草地", "XSCD"));
                sdlxDefs.add(landCategory3);

                PubDef.SdlxDef landCategory4 = new PubDef.SdlxDef();
                landCategory4.stairName = "工业仓储用地细化标注";
                landCategory4.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("火电工业用地", "HDGY"));
                landCategory4.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("钢铁工业用地", "GTGY"));
                landCategory4.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("煤矿工业用地", "MKGY"));
                landCategory4.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("水泥工业用地", "SNGY"));
                landCategory4.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("玻璃工业用地", "BLGY"));
                landCategory4.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("电解铝工业用地", "DLGY"));
                sdlxDefs.add(landCategory4);
            }

            //用来进行默认选中的
            for (int i = 0; i < sdlxDefs.size(); i++) {
                // A child starts ticked when its code equals one of the previous codes exactly;
                // duplicates in list just set the same flag again.
                for (int z = 0; z < sdlxDefs.get(i).secondSdlx.size(); z++) {
                    for (int m = 0; m < list.size(); m++) {
                        if (sdlxDefs.get(i).secondSdlx.get(z).coding.equals(list.get(m))) {
                            sdlxDefs.get(i).secondSdlx.get(z).ischose = true;
                        }
                    }
                }
            }

            LandTypeExpandableAdapter expandableAdapter = new LandTypeExpandableAdapter(sdlxDefs, chooseType, false);
            landTypeList.setAdapter(expandableAdapter);

            //展开包含已选项的分组
            for (int i = 0; i < sdlxDefs.size(); i++) {
                // Runs after setAdapter, since groups can only be expanded once the list has an
                // adapter; each group holding a previous code is opened.
                for (int z = 0; z < sdlxDefs.get(i).secondSdlx.size(); z++) {
                    for (int m = 0; m < list.size(); m++) {
                        if (sdlxDefs.get(i).secondSdlx.get(z).coding.equals(list.get(m))) {
                            //展开
                            landTypeList.expandGroup(i);
                        }
                    }
                }
            }

            finishView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Walks groups and children in display order, so the result follows list
                    // order, not tap order.
                    for (int i = 0; i < sdlxDefs.size(); i++) {
                        for (int z = 0; z < sdlxDefs.get(i).secondSdlx.size(); z++) {
                            if (sdlxDefs.get(i).secondSdlx.get(z).ischose) {
                                resultBuffer.append(sdlxDefs.get(i).secondSdlx.get(z).coding);
                                if (ChoicePage.this.separator != null) {
                                    resultBuffer.append(ChoicePage.this.separator);
                                }
                            }
                        }
                    }

                    // Type 6 requires at least one pick: the toast shows and the page stays open.
                    // Types 1 and 7 may return an empty string.
                    if (TextUtils.isEmpty(resultBuffer) && chooseType == 6) {
                        ToastUtil.showMsg(mContext, "请选择地类");
                        return;
                    } else {
                        // Drops the trailing separator: "GZ,XG," has its last "," at index 5, and
                        // deleting 5 to the end leaves "GZ,XG". A null separator gives -1, so
                        // nothing is cut.
                        int lastIndexOf = ChoicePage.this.separator == null ? -1
                                : resultBuffer.lastIndexOf(ChoicePage.this.separator);
                        if (lastIndexOf != -1) {
                            resultBuffer.delete(lastIndexOf, resultBuffer.length());
                        }
                    }

                    // The page is removed first, then the same buffer contents go to the mission
                    // detail screen.
                    backBtnClick();
                    mUiMgr.getMissionDetail().applyPickedValue(resultBuffer.toString(), chooseType);
                }
            });

        } else if (chooseType == 9) {
            // Type 9 lists eight fixed codes, each labelled as the code, an underscore and the
            // text from qsxzCodeToDetail.
            landTypeList.setVisibility(View.GONE);
            causeList.setVisibility(View.VISIBLE);
            finishView.setVisibility(View.VISIBLE);
            titleView.setText(ChooseType.getTypeStrByCode(chooseType));
            codes.clear();
            codes.add("10");
            codes.add("20");
            codes.add("30");
            codes.add("40");
            codes.add("31");
            codes.add("32");
            codes.add("33");
            codes.add("34");

            entities.clear();
            for (String code : codes) {
                PubDef.ChooseEntity entity = new PubDef.ChooseEntity();
                entity.name = code + "_" + PubDef.Qsxz.qsxzCodeToDetail(code);
                for (String str : list) {
                    if (str.equals(code)) {
                        entity.isChoose = true;
                    }
                }
                entities.add(entity);
            }
            // false selects multi-choice mode, where taps only toggle isChoose on the shared
            // entities.
            ChoiceAdapter adapter = new ChoiceAdapter(entities, false);
            causeList.setAdapter(adapter);
            finishView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Entities and codes share indices, so ticking "31" and then "10" still yields
                    // "10,31" with separator ",".
                    for (int i = 0; i < entities.size(); i++) {
                        if (entities.get(i).isChoose) {
                            resultBuffer.append(codes.get(i));
                            if (ChoicePage.this.separator != null) {
                                resultBuffer.append(ChoicePage.this.separator);
                            }
                        }
                    }
                    int lastIndexOf = ChoicePage.this.separator == null ? -1
                            : resultBuffer.lastIndexOf(ChoicePage.this.separator);
                    if (lastIndexOf != -1) {
                        resultBuffer.delete(lastIndexOf, resultBuffer.length());
                    }

                    backBtnClick();
                    mUiMgr.getMissionDetail().applyPickedValue(resultBuffer.toString(), chooseType);
                }
            });

        } else {
            // Single-select types: the finish button is hidden because a tap on a row both chooses
            // it and closes the page.
            landTypeList.setVisibility(View.GONE);
            causeList.setVisibility(View.VISIBLE);
            finishView.setVisibility(View.INVISIBLE);
            titleView.setText(ChooseType.getTypeStrByCode(chooseType));

            if (chooseType == 2) {
                entities.clear();
                // Thirteen rows, each labelled with WbgyyCodeToStr(i) and the number i in
                // full-width parentheses; none are preselected here.
                for (int i = 1; i < 14; i++) {
                    entities.add(new PubDef.ChooseEntity(PubDef.Wbgyy.WbgyyCodeToStr(i) + "（" + i + "）", false));
                }
            } else if (chooseType == 3) {
                // The order of codes added here is the row order, so row n maps back to
                // codes.get(n).
                codes.clear();
                codes.add("PY");
                codes.add("YBZ");
                codes.add("YXYZ");
                codes.add("XTB");
                codes.add("LXJZ");
                codes.add("QT");
                entities.clear();
                for (String code : codes) {
                    PubDef.ChooseEntity entity = new PubDef.ChooseEntity();
                    entity.name = PubDef.Wjzlx.WbglxJcToDetail(code) + "“" + code + "”";
                    for (String str : list) {
                        if (str.equals(code)) {
                            entity.isChoose = true;
                        }
                    }
                    entities.add(entity);
                }
            } else if (chooseType == 4) {
                codes.clear();
                codes.add("BB");
                codes.add("CT");
                codes.add("BC");
                codes.add("XZ");

                entities.clear();
                for (String code : codes) {
                    PubDef.ChooseEntity entity = new PubDef.ChooseEntity();
                    entity.name = PubDef.Tbbj.tbbjJcToDetail(code) + "“" + code + "”";
                    for (String str : list) {
                        if (str.equals(code)) {
                            entity.isChoose = true;
                        }
                    }
                    entities.add(entity);
                }
            } else if (chooseType == 5) {
                codes.clear();
                codes.add("HDGD");
                codes.add("HQGD");
                codes.add("MQGD");
                codes.add("LQGD");
                codes.add("SHGD");
                entities.clear();
                for (String code : codes) {
                    PubDef.ChooseEntity entity = new PubDef.ChooseEntity();
                    entity.name = PubDef.Gdxhbz.gdxhbzJcToDetail(code) + "“" + code + "”";
                    for (String str : list) {
                        if (str.equals(code)) {
                            entity.isChoose = true;
                        }
                    }
                    entities.add(entity);
                }
            } else if (chooseType == 8) {
                codes.clear();
                codes.add("201");
                codes.add("201A");
                codes.add("202");
                codes.add("202A");
                codes.add("203");
                codes.add("203A");
                codes.add("204");
                codes.add("205");

                entities.clear();
                for (String code : codes) {
                    PubDef.ChooseEntity entity = new PubDef.ChooseEntity();
                    entity.name = code + "_" + PubDef.Czcbz.czcbzJcToDetail(code);
                    for (String str : list) {
                        if (str.equals(code)) {
                            entity.isChoose = true;
                        }
                    }
                    entities.add(entity);
                }
            }
            //单选
            PubDef.ChooseEntity entity = new PubDef.ChooseEntity();
            // The "无" row is always last, so its position equals codes.size(); the tap handler
            // checks its name before indexing codes. It starts selected only when there is no
            // previous value.
            entity.name = "无";
            //给到默认选中"无"的状态
            if (TextUtils.isEmpty(selectedValue)) {
                entity.isChoose = true;
            }
            entities.add(entity);
            // true selects single-choice mode: the first tap highlights the row and finishes the
            // page.
            ChoiceAdapter adapter = new ChoiceAdapter(entities, true);
            causeList.setAdapter(adapter);
        }
    }

    /**
     * Shows each entry of the shared list as a row with its name and an icon that marks the
     * isChoose flag. In single-choice mode a tap highlights the row and, 200 ms later, returns its
     * code. In multi-choice mode a tap flips the entry's flag so the page's finish handler can
     * collect it.
     */
    private class ChoiceAdapter extends BaseAdapter {

        private List<PubDef.ChooseEntity> entities;
        private boolean singleChoice;
        /**
         * Counts taps on any row over this adapter's life; only the first one in single-choice
         * mode has an effect. A new adapter, and so a fresh count, is made on each load.
         */
        private int clickCount = 0;

        public ChoiceAdapter(List<PubDef.ChooseEntity> entities, boolean singleChoice) {
            this.entities = entities;
            this.singleChoice = singleChoice;
        }

        @Override
        public int getCount() {
            return entities.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so each row is
            // drawn from the current isChoose value.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cause,
                    parent, false);
            final View landTypeView = view.findViewById(R.id.item_two_land_type);
            final TextView nameView = view.findViewById(R.id.item_two_land_type_tv_name);
            nameView.setText(entities.get(position).name);
            final ImageView grayIcon = view.findViewById(R.id.item_two_land_gray_iv);
            if (singleChoice) {
                // Single-choice rows use a 12 dp marker and colour the whole row; multi-choice
                // rows use a 20 dp tick icon only.
                grayIcon.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.dip2px(parent.getContext(), 12),
                        DensityUtil.dip2px(parent.getContext(), 12)));
                if (entities.get(position).isChoose) {
                    landTypeView.setBackgroundColor(parent.getContext().getResources().getColor(R.color.system_bg));
                    grayIcon.setImageResource(R.drawable.cause_blue);
                    nameView.setTextColor(parent.getContext().getResources().getColor(R.color.blue2));
                } else {
                    landTypeView.setBackgroundColor(parent.getContext().getResources().getColor(com.garroto.vmssdk.R.color.white));
                    grayIcon.setImageResource(R.drawable.cause_gray);
                    nameView.setTextColor(parent.getContext().getResources().getColor(R.color.normal_text_color));
                }
            } else {
                grayIcon.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.dip2px(parent.getContext(), 20),
                        DensityUtil.dip2px(parent.getContext(), 20)));
                if (entities.get(position).isChoose) {
                    //勾勾"✔"
                    grayIcon.setImageResource(R.drawable.icon_check_round_tick_blue);
                } else {
                    grayIcon.setImageResource(R.drawable.icon_check_round_tick_gray);
                }
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (singleChoice) {
                        // Without this guard a second tap within the 200 ms window would post
                        // another callback that appends again and closes the page twice.
                        clickCount++;  //避免双击导致的结果出现不一致
                        if (clickCount > 1) {
                            return;
                        }
                        //变成选中的状态
                        landTypeView.setBackgroundColor(parent.getContext().getResources().getColor(R.color.system_bg));
                        grayIcon.setImageResource(R.drawable.cause_blue);
                        nameView.setTextColor(parent.getContext().getResources().getColor(R.color.blue2));
                        // The Handler posts to the current thread's looper, so the highlighted row
                        // stays on screen for 200 ms before the page is closed.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Choosing "无" appends nothing, so the empty string is delivered.
                                if (entities.get(position).name.equals("无")) {
                                    resultBuffer.append("");
                                } else {
                                    if (chooseType == 2) {

                                    } else if (chooseType == 3 || chooseType == 4 ||
                                            chooseType == 5 || chooseType == 8) {
                                        // Position maps straight into codes; for type 4, tapping
                                        // the second row appends codes.get(1), which is "CT".
                                        resultBuffer.append(codes.get(position));
                                    }
                                }
                                backBtnClick();
                                mUiMgr.getMissionDetail().applyPickedValue(resultBuffer.toString(), chooseType);
                            }
                        }, 200);
                    } else {
                        // Only the flag and icon change here; nothing is returned until the finish
                        // button is pressed.
                        entities.get(position).isChoose = !entities.get(position).isChoose;
                        if (entities.get(position).isChoose) {
                            //勾勾"✔"
                            grayIcon.setImageResource(R.drawable.icon_check_round_tick_blue);
                        } else {
                            grayIcon.setImageResource(R.drawable.icon_check_round_tick_gray);
                        }
                    }
                }
            });
            return view;
        }
    }
}
