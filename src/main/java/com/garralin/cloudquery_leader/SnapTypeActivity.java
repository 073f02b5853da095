/*
 * Shows a one- or two-level list of capture types for the user to pick one, then hands the chosen
 * name back to the caller. loadTypes builds the SnapType tree, which depends on the role: role
 * "10007" gets one group whose children come from the enum database or a built-in list. The type
 * passed in by the caller is marked selected before the RecyclerView is bound. Choosing a leaf
 * other than "其他" submits at once. "其他" opens a text field whose content becomes the returned
 * name. On API 21 and below the name is sent as a broadcast carrying the request code; newer
 * versions use setResult.
 */
package com.garralin.cloudquery_leader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.ItemViewHolder;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.CollectionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SnapTypeActivity extends Activity {
    private LinearLayout titleBackLayout;
    private RecyclerView typeRecycler;
    private TextView titleText, rightText;
    private LinearLayout qtTypeLayout;
    private EditText qtTypeEdit;
    /**
     * typeName is the name passed in as the "type" extra and used only for pre-selection; it may
     * be null.
     */
    private String typeName;
    /**
     * typeMatched becomes true only when typeName equals a row name at either level.
     */
    private boolean typeMatched;
    private boolean sonTypesVisible = true;//子集类型是否可见

    private com.wenld.multitypeadapter.CommonAdapter<SnapType> adapter;
    private List<SnapType> types = new ArrayList<>();
    /**
     * selectedType is the row that 完成 submits; it stays null until a pre-selection or a tap sets
     * it.
     */
    private SnapType selectedType;
    /**
     * requestCode is -1 when the caller passed no "request_code"; it is echoed only in the
     * broadcast path.
     */
    private int requestCode;
    private SurveyApp app;

    /**
     * SnapType is one row. A non-null children list makes it a group that expands instead of being
     * selectable; a null list makes it a leaf.
     */
    static class SnapType {
        String name;
        boolean selected;

        List<SnapType> children;

        public SnapType(String name, boolean selected) {
            this.name = name;
            this.selected = selected;

        }

        public List<SnapType> getChildren() {
            return children;
        }

        public void setChildren(List<SnapType> children) {
            this.children = children;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        this.setContentView(R.layout.activity_snap_type);
        // app must be set before loadTypes, which reads the role from it.
        app = (SurveyApp) this.getApplication();
        requestCode = this.getIntent().getIntExtra("request_code", -1);
        typeName = this.getIntent().getStringExtra("type");
        // loadTypes runs before initViews because the pre-selection in initViews scans types and
        // setupRecycler then binds them.
        loadTypes();
        initViews();
    }

    private void initViews() {
        titleBackLayout = (LinearLayout) this.findViewById(R.id.title_back);
        titleText = (TextView) this.findViewById(R.id.title_tv);
        rightText = (TextView) this.findViewById(R.id.title_right_tv);
        typeRecycler = (RecyclerView) this.findViewById(R.id.type_recycler);
        qtTypeLayout = (LinearLayout) this.findViewById(R.id.qt_type_p);
        qtTypeEdit = (EditText) this.findViewById(R.id.qt_type_edt);

        titleBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Role "10007" only changes the wording; both titles lead to the same selection flow.
        if ("10007".equals(app.getRoleId())) {
            titleText.setText("疑似违法类型");
        } else {
            titleText.setText("快拍类型");
        }
        rightText.setText("完成");
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedType == null) {
                    if ("10007".equals(app.getRoleId())) {
                        Toast.makeText(SnapTypeActivity.this, "请选择疑似违法类型", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SnapTypeActivity.this, "请选择快拍类型", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                // "其他" is valid only with non-blank text, so whitespace alone is rejected.
                if (selectedType.name.equals("其他")) {
                    String text = qtTypeEdit.getText().toString();
                    if (text == null || text.trim().equals("")) {
                        if ("10007".equals(app.getRoleId())) {
                            Toast.makeText(SnapTypeActivity.this, "请填写其他疑似违法类型", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(SnapTypeActivity.this, "请填写其他快拍类型！", Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                }
                // Both branches return the same name: the typed text for "其他", otherwise the row
                // name.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.leader.activity_for_result");
                    broadcast.putExtra("typeName", selectedType.name.equals("其他") ? qtTypeEdit.getText().toString() : selectedType.name);
                    // result_code and request_code travel inside the broadcast because no
                    // setResult is used on this path.
                    broadcast.putExtra("result_code", SnapTypeActivity.this.RESULT_OK);//Activity.RESULT_OK
                    broadcast.putExtra("request_code", requestCode);
                    SnapTypeActivity.this.sendBroadcast(broadcast);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("typeName", selectedType.name.equals("其他") ? qtTypeEdit.getText().toString() : selectedType.name);
                    SnapTypeActivity.this.setResult(RESULT_OK, intent);
                }
                SnapTypeActivity.this.finish();
            }
        });


        // Pre-selection sets the flags and selectedType for the matched row. A
        // top-level match hides the children and a child match shows them. The inner break leaves
        // only the child loop.
        if (typeName != null && !typeName.equals("")) {
            for (SnapType type : types) {
                if (type.name.equals(typeName)) {//在一级目录找到
                    type.selected = true;
                    selectedType = type;
                    typeMatched = true;
                    sonTypesVisible = false;
                    break;
                } else {//继续判断二级目录
                    if (type.getChildren() != null) {//有二级目录的情况
                        for (SnapType st : type.getChildren()) {
                            if (st.name.equals(typeName)) {
                                st.selected = true;
                                selectedType = st;
                                typeMatched = true;
                                sonTypesVisible = true;
                                break;
                            }
                        }
                    }
                }

            }

            // The fallback searches top-level rows only, so a "其他" that exists only as a child is
            // not selected here. The typed field is still shown holding the unmatched name.
            if (!typeMatched) {//“其他”类型
                for (SnapType type : types) {
                    if (type.name.equals("其他")) {
                        type.selected = true;
                        selectedType = type;
                        break;
                    }
                }
                qtTypeLayout.setVisibility(View.VISIBLE);
                // The unknown name is put into the field, so pressing 完成 returns it unchanged when
                // "其他" is selected.
                qtTypeEdit.setText(typeName);
            }
        }
        setupRecycler();
    }

    private void loadTypes() {
        if ("10007".equals(app.getRoleId())) {
            SnapType type = new SnapType("违法类型", false);
            List<SnapType> childs = new ArrayList<>();
            // The enum database must be initialised at this path before getInstance is used.
            EnumDataManager.init(this, PubDef.APP_PATH + File.separator + "EUMN.DB");
            List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(10048, 1);
            // An empty or missing query result falls back to the fixed six names, which end with
            // "其他".
            if (CollectionUtil.isNotEmpty(enumDomains)) {
                for (EnumDomain enumDomain : enumDomains) {
                    childs.add(new SnapType(enumDomain.f_name, false));
                }
            } else {
                childs.add(new SnapType("非农建设占用（建房/建窑/建坟）", false));
                childs.add(new SnapType("破坏耕作层（挖砂/采石/采矿/取土）", false));
                childs.add(new SnapType("临时占用未复垦", false));
                childs.add(new SnapType("耕地非粮化", false));
                childs.add(new SnapType("弃耕/抛荒/闲置", false));
                childs.add(new SnapType("其他", false));
            }
            type.setChildren(childs);
            types.add(type);
        } else {
            // Other roles get four top-level leaves plus one group; "其他" here is top-level and is
            // added last.
            types.add(new SnapType("实地调研", false));
            types.add(new SnapType("检查督导", false));
            types.add(new SnapType("农房审批", false));
            SnapType secondType = new SnapType("日常巡查（国土所）", false);
            List<SnapType> childs = new ArrayList<>();
            childs.add(new SnapType("批后监管", false));
            childs.add(new SnapType("耕地保护", false));
            childs.add(new SnapType("整治项目跟踪", false));
            childs.add(new SnapType("土地违法巡查", false));
            childs.add(new SnapType("矿山违法巡查", false));
            childs.add(new SnapType("地质灾害隐患点巡查", false));
            childs.add(new SnapType("测量标志点巡查", false));

            secondType.setChildren(childs);
            types.add(secondType);
            types.add(new SnapType("其他", false));
        }

    }

    private void setupRecycler() {
        typeRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new com.wenld.multitypeadapter.CommonAdapter<SnapType>(this, SnapType.class, R.layout.item_snap_type_layout) {
            @Override
            protected void convert(ItemViewHolder holder, final SnapType item, final int position) {
                final LinearLayout itemLayout = (LinearLayout) holder.getView(R.id.item_layout);
                final TextView nameText = (TextView) holder.getView(R.id.name_tv);
                final TextView numberText = (TextView) holder.getView(R.id.num_item);
                final RecyclerView sonRecycler = (RecyclerView) holder.getView(R.id.son_recycler);

                // Row highlight comes only from the selected flag, so selection changes show after
                // a notifyDataSetChanged.
                itemLayout.setSelected(item.selected);
                nameText.setText(item.name);
                // Rows are numbered from 1: position 0 shows "1".
                numberText.setText((position + 1) + "");

                //展示二级类型
                if (item.getChildren() != null) {
                    sonRecycler.setLayoutManager(new LinearLayoutManager(SnapTypeActivity.this, LinearLayoutManager.VERTICAL, false));
                    // A new child adapter is built each time a group row is bound, over that
                    // group's children list.
                    com.wenld.multitypeadapter.MultiTypeAdapter adapter1 = new com.wenld.multitypeadapter.CommonAdapter<SnapType>(SnapTypeActivity.this, SnapType.class, R.layout.item_son_snap_type_layout) {
                        @Override
                        protected void convert(ItemViewHolder holder, final SnapType sonItem, int position) {
                            LinearLayout itemLayout = (LinearLayout) holder.getView(R.id.son_item_layout);
                            TextView nameText = (TextView) holder.getView(R.id.son_name_tv);

                            itemLayout.setSelected(sonItem.selected);
                            nameText.setText(sonItem.name);
                            itemLayout.setSelected(sonItem.selected);
                            itemLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // A child tap clears the flags of this group's children only,
                                    // then marks the tapped one.
                                    for (SnapType s : item.getChildren()) {
                                        s.selected = false;
                                    }
                                    sonItem.selected = true;
                                    selectedType = sonItem;
                                    // This notifyDataSetChanged belongs to the child adapter, so
                                    // only this group's child rows are bound again.
                                    notifyDataSetChanged();
                                    chooseType(sonItem);
                                }
                            });
                        }
                    };
                    adapter1.setItems(item.getChildren());
                    sonRecycler.setAdapter(adapter1);
                } else {
                    sonRecycler.setVisibility(View.GONE);
                }

                // This runs after the branch above and applies the shared flag to group rows only;
                // leaf rows keep their child list hidden.
                if (sonTypesVisible && item.getChildren() != null) {
                    sonRecycler.setVisibility(View.VISIBLE);
                } else {
                    sonRecycler.setVisibility(View.GONE);
                }

                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (item.getChildren() != null) {//有子集的情况下
                            // The current visibility decides the toggle, and the shared flag is
                            // updated so that rebinding keeps the same state.
                            if (sonRecycler.getVisibility() == View.VISIBLE) {
                                sonRecycler.setVisibility(View.GONE);
                                sonTypesVisible = false;
                            } else {
                                sonRecycler.setVisibility(View.VISIBLE);
                                sonTypesVisible = true;
                            }
                        } else {
                            // A leaf tap clears every flag at both levels, so exactly one leaf is
                            // highlighted after the outer adapter is notified.
                            for (SnapType s : types) {
                                s.selected = false;
                                if (s.getChildren() != null) {
                                    for (SnapType ss : s.getChildren()) {
                                        ss.selected = false;
                                    }
                                }
                            }
                            item.selected = true;
                            selectedType = item;
                            adapter.notifyDataSetChanged();
                            chooseType(item);
                        }
                    }
                });
            }
        };

        // The adapter is attached first, then the types list is handed over as the items, so the
        // rows show the selection state set in initViews.
        typeRecycler.setAdapter(adapter);
        adapter.setItems(types);
    }

    /**
     * "其他" waits for text and the 完成 button; any other type submits at once. callOnClick still
     * runs the listener even though the button was just hidden.
     */
    private void chooseType(SnapType type) {
        if (type.name.equals("其他")) {
            qtTypeLayout.setVisibility(View.VISIBLE);
            rightText.setVisibility(View.VISIBLE);
            // The field takes focus first so that showSoftInput has a focused view to open the
            // keyboard for.
            qtTypeEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(qtTypeEdit, 0);
        } else {
            qtTypeLayout.setVisibility(View.GONE);
            rightText.setVisibility(View.GONE);
            rightText.callOnClick();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
