/*
 * Binds each ControlTaskField row of a task form in a RecyclerView, choosing a layout from the
 * row's uiCommon value and filling it from its TaskField and TaskGroupInfo. Before display, an
 * empty field that has a default gets a value, either the literal default or a JEXL result
 * computed from other fields of the same ConfigTaskTuban. Edit rows write typed text into the
 * shared contents map keyed by field name. Chooser, radio and signature rows pass taps to the
 * registered OnUIActionListener. fouceData remembers the last edited linked field, so a later bind
 * can give that field's EditText focus again.
 */
package com.garralin.cloudquery_leader.configtask.adapter.autoui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.DecimalDigitsInputFilter;
import com.garralin.cloudquery_leader.configtask.adapter.base.BaseSimpleAdapter;
import com.garralin.cloudquery_leader.configtask.adapter.base.GwHolder;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.DefaultValueBean;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.AutoUICommom;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.ControlTaskField;
import com.garralin.cloudquery_leader.configtask.db.bean.RadioBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskFieldTypeEnum;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.JEXLUtil;
import com.garralin.cloudquery_leader.util.StringUtil;

import app.base64.Base64Codec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabUiAdapter extends BaseSimpleAdapter<ControlTaskField> {
    /**
     * Supplies the values of sibling fields when a default value is an expression over other field
     * names.
     */
    private ConfigTaskTuban tb;
    /**
     * Filled by FieldTextWatcher with field name mapped to the latest typed text. This class only
     * adds or overwrites entries, so a cleared field is kept as an empty string rather than
     * removed.
     */
    public HashMap<String, String> contents=new HashMap<>();
    private  OnUIActionListener onUIActionListener;
    /**
     * Set in afterTextChanged for fields with a connection. bindData compares it by f_fieldname to
     * decide which EditText requests focus.
     */
    private ControlTaskField fouceData;
    /**
     * Returning true from onInterceptTouchEvent consumes every touch, so no radio option can be
     * tapped. A single shared instance lets the remove-then-add pair in bindData register it at
     * most once per RecyclerView.
     */
    private final RecyclerView.OnItemTouchListener radioTouchBlocker = new RecyclerView.SimpleOnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            return true;
        }
    };
    /**
     * The task passed here is only read, when default-value expressions are resolved.
     */
    public TabUiAdapter(ConfigTaskTuban tb){
        this.tb=tb;
    }

    @Override
    protected void bindData(GwHolder holder, final ControlTaskField item, int position) {
        final TaskField taskField = item.taskField;
        final TaskGroupInfo taskGroup = item.taskGroup;
        //为空且设置了默认值
        if(isNull(taskField)&&taskField.getDefaultValue()!=null){
            DefaultValueBean defaultValue = taskField.getDefaultValue();
            if(TextUtils.isEmpty(defaultValue.getFields())){
                taskField.value=defaultValue.getValue();
            }else{
                String fields = defaultValue.getFields();
                if(!TextUtils.isEmpty(fields)){
                    String[] fieldArray;
                    // Names are split without trimming and compared exactly. So "a,b" looks up "a"
                    // and "b", but "a, b" looks up " b".
                    if (fields.contains(",")){
                        fieldArray = fields.split(",");
                    }else {
                        fieldArray = new String[1];
                        fieldArray[0]=fields;
                    }
                    Map<String, Object> envParams = new HashMap<>();
                    for (String fieldName : fieldArray) {
                        // The first TaskField with a matching name wins. A name with no match is
                        // left out of envParams, so the expression sees it as undefined.
                        for (TaskField field : tb.getTaskFields()) {
                            if(fieldName.equals(field.f_fieldname)){
                                envParams.put(fieldName,field.value);
                                break;
                            }
                        }
                    }
                    // The expression is evaluated at bind time, so it uses whatever values the
                    // referenced fields hold when this row is bound.
                    taskField.value=JEXLUtil.calculateResult(defaultValue.getValue(),envParams);
                }
            }
        }
        //0表示不展示,其他表示展示出来
        if(taskGroup.f_visible==0){
            // Setting the height to 0 as well as GONE makes the hidden row take no space. The else
            // branch restores WRAP_CONTENT because a recycled holder may have been collapsed.
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        }else{
            holder.itemView.setVisibility(View.VISIBLE);
            holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        //显示一行的全部显示不进行弹出选择
        if (item.uiCommon!=AutoUICommom.RADIO_TYPE&&item.uiCommon!=AutoUICommom.SIGN_TYPE&&item.uiCommon!=AutoUICommom.TIME_TYPE&&item.uiCommon!=AutoUICommom.DATE_TYPE&&item.uiCommon!=AutoUICommom.SING_ONE_LEVEL&&item.uiCommon!=AutoUICommom.SING_TWO_LEVEL&&item.uiCommon!=AutoUICommom.MULTI_ONE_LEVEL&&item.uiCommon!=AutoUICommom.MULTI_TWO_LEVEL&&item.uiCommon!=AutoUICommom.BOTTOM_DIGLOG_TYPE&&item.uiCommon!=AutoUICommom.MULTI_CHECK_BOX_LEVEL&&item.uiCommon!=AutoUICommom.MULTI_BOTTOM_DIGLOG_TYPE){
            // Covers EDITE_TYPE, TEXT_TYPE and any uiCommon not listed above. Types other than
            // edit and text only get the alias and the required marker set.
            final LinearLayout edit_ll=(LinearLayout)holder.getView(R.id.edit_task_ll);
            final EditText editText=(EditText)holder.getView(R.id.et_task_fieldvalue);
            final ImageView edit_iv=(ImageView)holder.getView(R.id.edit_iv);
            TextView tv_task_fieldname=(TextView)holder.getView(R.id.field_name);
            TextView need_edit=(TextView)holder.getView(R.id.need_edit);
            TextView alias_field_name=(TextView)holder.getView(R.id.field_aliname);
            alias_field_name.setText(taskField.f_alias+":");//显示别名
            if (item.uiCommon==AutoUICommom.EDITE_TYPE){
                edit_ll.setVisibility(View.VISIBLE);
                tv_task_fieldname.setVisibility(View.GONE);
                editText.setHint(taskGroup.f_tip);
                //0是禁用、其他不是禁用
                if(taskGroup.f_code.equals("0")){
                    editText.setEnabled(false);
                }else{
                    editText.setEnabled(true);
                }
                //对数据进行设置长度限制
                if(taskField.f_length!=0){
                    // For decimal types with a precision, the digit filter below is added to this
                    // length filter.
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter((int) taskField.f_length)});
                }else{
                    editText.setFilters(new InputFilter[0]);
                }
                // The tag holds the watcher from the previous bind of this EditText. Without
                // removing it, watchers would pile up, and the setText below would fire the old
                // row's watcher, including its connection callback.
                if (editText.getTag() instanceof FieldTextWatcher) {
                    editText.removeTextChangedListener((FieldTextWatcher) editText.getTag());
                }
                editText.setText(taskField.value==null?null:String.valueOf(taskField.value));
                // Puts the cursor after existing text, or at 0 when the value is null.
                editText.setSelection(taskField.value==null?0:editText.length());
                //如果是浮点类型,不显示默认值
                if(Arrays.asList(TaskFieldTypeEnum.DOUBLETYPES).contains(taskField.f_fieldtype)&&String.valueOf(taskField.value).equals("0.0")){
                    editText.setText("");
                }
                if(Arrays.asList(TaskFieldTypeEnum.DOUBLETYPES).contains(taskField.f_fieldtype)){
                    editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_CLASS_NUMBER);
                    // f_precision falls back to -1 when it cannot be read as an int, and a
                    // negative value adds no digit filter. For example, f_length 10 with precision
                    // "2" gives a 10-character limit plus DecimalDigitsInputFilter(2).
                    int f_precision = StringUtil.getInt(taskField.f_precision, -1);
                    if (f_precision >= 0) {
                        if (taskField.f_length != 0) {
                            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter((int) taskField.f_length), new DecimalDigitsInputFilter(f_precision)});
                        } else {
                            editText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(f_precision)});
                        }
                    }
                }else if(Arrays.asList(TaskFieldTypeEnum.INTTYPES).contains(taskField.f_fieldtype)){
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                }else{
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                // The watcher is attached only after setText, so filling in the stored value
                // neither writes to contents nor triggers onEditAfterTextChanged.
                FieldTextWatcher fieldTextWatcher=new FieldTextWatcher(holder,contents,item);
                editText.addTextChangedListener(fieldTextWatcher);
                editText.setTag(fieldTextWatcher);
                final EditText finalEditText = editText;
                // Validates when focus leaves. Trimmed text that fails f_regexp shows a toast and
                // clears the field, and the clear runs the watcher, which stores "" in contents.
                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus){
                            if (finalEditText.getText()!=null&&!TextUtils.isEmpty(finalEditText.getText().toString().trim())){
                                if (!TextUtils.isEmpty(taskGroup.f_regexp)){
                                    if (!Regex(taskGroup.f_regexp,finalEditText.getText().toString().trim())){
                                        Toast.makeText(holder.itemView.getContext(),"请输入正确的"+taskField.f_alias,Toast.LENGTH_SHORT).show();
                                        finalEditText.setText(null);
                                    }
                                }
                            }
                        }
                    }
                });
                // Restores focus to the field last edited with a connection, after the listener
                // has caused a rebind. Every other edit row drops focus, so a recycled view does
                // not keep it.
                if(fouceData!=null&&item.taskField.f_fieldname.equals(fouceData.taskField.f_fieldname)){
                    editText.requestFocus();
                }else{
                    editText.clearFocus();
                }
            }else if(item.uiCommon==AutoUICommom.TEXT_TYPE){
                edit_ll.setVisibility(View.GONE);
                tv_task_fieldname.setVisibility(View.VISIBLE);
                // Read-only display. A null value shows as an empty string.
                tv_task_fieldname.setText(taskField.value!=null?String.valueOf(taskField.value):"");
            }
            // f_notnull of 0 shows the required marker; any other value hides it.
            need_edit.setVisibility(taskGroup.f_notnull==0? View.VISIBLE : View.GONE);
        }else  if(item.uiCommon==AutoUICommom.TIME_TYPE||item.uiCommon==AutoUICommom.DATE_TYPE ||item.uiCommon==AutoUICommom.SING_ONE_LEVEL ||item.uiCommon==AutoUICommom.SING_TWO_LEVEL||  item.uiCommon == AutoUICommom.MULTI_ONE_LEVEL || item.uiCommon == AutoUICommom.MULTI_TWO_LEVEL || item.uiCommon == AutoUICommom.BOTTOM_DIGLOG_TYPE || item.uiCommon == AutoUICommom.MULTI_CHECK_BOX_LEVEL || item.uiCommon == AutoUICommom.MULTI_BOTTOM_DIGLOG_TYPE) {
            // Chooser rows only display a label for the stored value. Picking a new value is left
            // entirely to the listener through onChoseClick.
            final TextView tipTextView = (TextView) holder.getView(R.id.tip);
            final TextView nameTextView = (TextView) holder.getView(R.id.name);
            final TextView need_edit = (TextView) holder.getView(R.id.need_edit);
            //显示别名要判断
            if(taskField!=null){
                nameTextView.setText(taskField.f_alias + ":");//显示别名
                need_edit.setVisibility(taskGroup.f_notnull == 0 ? View.VISIBLE : View.GONE);
                String s="";
                //判断值是否为空
                if(taskField.value == null || TextUtils.isEmpty(String.valueOf(taskField.value))){
                    s = "";
                }else {
                    s = String.valueOf(taskField.value);
                    if(!TextUtils.isEmpty(s)) {
                        //多个值以&分隔
                        if(s.contains("&")) {
                            String[] split = s.split("&");
                            s = "";
                            for (String value : split) {
                                if (!TextUtils.isEmpty(taskField.f_dicno)) {
                                    EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(Integer.valueOf(taskField.f_dicno), value);
                                    if(enumDomain!=null){
                                        s += enumDomain.f_name + "/";
                                    }
                                }
                            }
                        }else if(TextUtils.isEmpty(taskField.f_dicno)){
                            // Without a dictionary the raw value is shown. For DATE_TYPE only the
                            // text before the first space is kept, while a leading space (index 0)
                            // leaves the string unchanged.
                            s = taskField.value.toString();
                            if (item.uiCommon == AutoUICommom.DATE_TYPE){
                                int i = s.indexOf(" ");
                                if (i>0){
                                    s = s.substring(0, i);
                                }
                            }
                        } else {
                            // A single code is mapped to its dictionary name, and a code with no
                            // entry shows as empty.
                            EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(Integer.valueOf(taskField.f_dicno), s);
                            if(enumDomain!=null){
                                s = enumDomain.f_name;
                            }else{
                                s="";
                            }
                        }
                    }
                }
                //如果结尾有"/",去掉
                if(s.endsWith("/")){
                    s = s.substring(0, s.length() - 1);
                }
                tipTextView.setText(!TextUtils.isEmpty(s) ? s : "");
                String hint;
                //0是禁用、其他不是禁用
                if (taskGroup.f_code.equals("0")) {
                    tipTextView.setEnabled(false);
                    hint = taskGroup.f_tip;
                } else {
                    tipTextView.setEnabled(true);
                    hint = "请选择";
                }
                tipTextView.setHint(hint);
            }
            // The listener is attached on every bind and replaces the previous one, so it always
            // reports the row currently bound.
            tipTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onUIActionListener!=null){
                        onUIActionListener.onChoseClick(item);
                    }
                }
            });
        }else if(item.uiCommon==AutoUICommom.RADIO_TYPE){
            // Radio rows render the f_dicno dictionary as options in a nested RecyclerView.
            final TextView need_edit = (TextView) holder.getView(R.id.need_edit);
            final TextView name = (TextView) holder.getView(R.id.name);
            final RecyclerView radio_item = (RecyclerView) holder.getView(R.id.radio_item);
            if (taskField!=null){
                name.setText(taskField.f_alias+":");
                need_edit.setVisibility(taskGroup.f_notnull == 0 ? View.VISIBLE : View.GONE);
            }
            //0是禁用、其他不是禁用
            if(taskGroup.f_code.equals("0")){
                // Disabling itemView does not stop touches reaching the nested RecyclerView, so
                // the touch blocker is what makes the options unselectable. Removing before adding
                // keeps it registered once.
                holder.itemView.setEnabled(false);
                radio_item.removeOnItemTouchListener(radioTouchBlocker);
                radio_item.addOnItemTouchListener(radioTouchBlocker);
            }else{
                holder.itemView.setEnabled(true);
                radio_item.removeOnItemTouchListener(radioTouchBlocker);
            }
            if (!TextUtils.isEmpty(taskField.f_dicno)){
                try {
                    List<EnumDomain> domains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(taskField.f_dicno));
                    if (CollectionUtil.isNotEmpty(domains)){
                        // Span count equals the number of options, so all options sit in a single
                        // grid row.
                        radio_item.setLayoutManager(new GridLayoutManager(holder.itemView.getContext(),domains.size()));
                        RadioAdapter radioAdapter = new RadioAdapter(taskField);
                        radio_item.setAdapter(radioAdapter);
                        List<RadioBean> radioBeans =new ArrayList<>();
                        for (EnumDomain domain : domains) {
                            String id = String.valueOf(domain.f_id);
                            String value = domain.f_name;
                            EnumDomain enumDomain=null;
                            if (taskField.value!=null){
                                // The current value is resolved to its dictionary entry. An option
                                // is checked when its name equals that entry's name, so if two
                                // options share a name, both show as checked.
                                enumDomain = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(Integer.valueOf(taskField.f_dicno), String.valueOf(taskField.value));
                            }
                            radioBeans.add(new RadioBean(id,value,enumDomain==null?false:value.equals(enumDomain.f_name)));
                        }
                        radioAdapter.setDatas(radioBeans);
                        radioAdapter.setOnRadioClickListener(new RadioAdapter.OnRadioClickListener() {
                            @Override
                            public void onClick(TaskField taskField, RadioBean item1, int position) {
                                if (onUIActionListener!=null){
                                    // Reports the outer row together with the tapped option.
                                    // Updating the field's value is up to the listener.
                                    onUIActionListener.onRadioClick(item,item1);
                                }
                            }
                        });
                    }
                }catch (Exception e){
                    // Catches failures such as a non-numeric f_dicno in Integer.valueOf. Clearing
                    // the adapter keeps a recycled holder from showing another row's options.
                    radio_item.setAdapter(null);
                    e.printStackTrace();
                }
            }

        }else if(item.uiCommon==AutoUICommom.SIGN_TYPE){
            final RelativeLayout sign_p=(RelativeLayout)holder.getView(R.id.sign_p);
            final TextView need_edit=(TextView)holder.getView(R.id.need_edit);
            final TextView sign_alian_name=(TextView)holder.getView(R.id.sign_alian_name);
            final RelativeLayout sign_v=(RelativeLayout)holder.getView(R.id.sign_view);
            final ImageView sign_img=(ImageView)holder.getView(R.id.sign_img);
            final ImageView sign_icon=(ImageView)holder.getView(R.id.sign_icon);
            need_edit.setVisibility(taskGroup.f_notnull==0?View.VISIBLE:View.GONE);
            // Cleared first so a recycled holder does not keep the previous signature when this
            // field has none.
            sign_img.setImageBitmap(null);
            if (taskField.value!=null){
                String signStr = (String) taskField.value;
                if (!TextUtils.isEmpty(signStr)){
                    // The value is read as a Base64 string of encoded image bytes. BitmapFactory
                    // returns null for bytes it cannot decode, which leaves the image blank.
                    byte[] decode = Base64Codec.decode(signStr);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                    sign_img.setImageBitmap(bitmap);
                }
            }
            sign_alian_name.setText(taskField.f_alias+":");
            //0是禁用、其他不是禁用
            if(taskGroup.f_code.equals("0")){
                // Only the clickable area is disabled. The stored signature image is still shown.
                sign_v.setEnabled(false);
            }else{
                sign_v.setEnabled(true);
            }
            sign_v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onUIActionListener!=null){
                        onUIActionListener.onSignClick(item);
                    }
                }
            });
        }
    }
    /**
     * Keeps the contents map and the connection callback in step with one EditText, for one bind
     * of one row.
     */
    private class FieldTextWatcher implements TextWatcher {
        private GwHolder holder;
        private ControlTaskField fieldData;
        private boolean hasConnection;
        public HashMap<String, String> contents;

        public FieldTextWatcher(GwHolder holder, HashMap<String, String> contents,ControlTaskField fieldData) {
            this.holder = holder;
            this.contents = contents;
            this.fieldData=fieldData;
            // Computed once per bind from f_connection. Only rows with a connection notify the
            // listener on each keystroke.
            hasConnection = !TextUtils.isEmpty(fieldData.taskGroup.f_connection);
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Either null makes the watcher a no-op.
            if (holder == null) {
                return;
            }
            if (contents == null) {
                return;
            }
            // The field is resolved through the holder's current adapter position rather than
            // fieldData, so the key follows the row the holder shows now.
            TaskField field = getData().get(holder.getAdapterPosition()).taskField;
            contents.put(field.f_fieldname, s.toString());
            if(onUIActionListener!=null){
                if (hasConnection){
                    // fouceData is set before the callback, so if the listener rebinds the list,
                    // bindData returns focus to this field.
                    fouceData=fieldData;
                    onUIActionListener.onEditAfterTextChanged(getData().get(holder.getAdapterPosition()),s.toString());
                }
            }
        }
    }

    /**
     * String.matches needs the whole value to match. For example, "\\d+" accepts "123" but rejects
     * "12a".
     */
    private boolean Regex(String f_regexp, String fieldValue) {
        return fieldValue.matches(f_regexp);
    }

    @Override
    protected int getLayout(int viewType) {
        if (viewType==AutoUICommom.EDITE_TYPE){
            return R.layout.item_config_tab_ui_recycler;
        }else if(viewType==AutoUICommom.TEXT_TYPE){
            return R.layout.item_config_tab_ui_recycler;
        }else if (viewType == AutoUICommom.MULTI_ONE_LEVEL || viewType==AutoUICommom.SING_ONE_LEVEL|| viewType==AutoUICommom.SING_TWO_LEVEL || viewType == AutoUICommom.MULTI_TWO_LEVEL || viewType == AutoUICommom.BOTTOM_DIGLOG_TYPE || viewType == AutoUICommom.MULTI_CHECK_BOX_LEVEL || viewType == AutoUICommom.MULTI_BOTTOM_DIGLOG_TYPE || viewType == AutoUICommom.TIME_TYPE || viewType == AutoUICommom.DATE_TYPE) {
            return R.layout.gw_auto_ui_chose_layout;
        }else if(viewType==AutoUICommom.RADIO_TYPE){
            return  R.layout.gw_radiogroup;
        }else if(viewType==AutoUICommom.SIGN_TYPE){
            return  R.layout.gw_sign_layout;
        }
        return R.layout.item_config_tab_ui_recycler;
    }

    @Override
    public int getItemViewType(int position) {
        ControlTaskField taskField = datas.get(position);
        return taskField.uiCommon;
    }

    /**
     * A null listener is allowed, and every callback site checks for it.
     */
    public void setOnUIActionListener(OnUIActionListener onUIActionListener){
        this.onUIActionListener=onUIActionListener;
    }
    public interface OnUIActionListener{
        void onChoseClick(ControlTaskField item);
        void onEditAfterTextChanged(ControlTaskField item,String s);
        void onSignClick(ControlTaskField item);
        void onRadioClick(ControlTaskField item, RadioBean item1);
    }
    /**
     * Once cleared, edits still update contents, but no taps or connection changes are reported.
     */
    public void removeListenter(){
        onUIActionListener=null;
    }

    /**
     * Checks by runtime type. A Double 0.0 or an Integer 0 counts as empty, while a Long 0 or a
     * non-empty String such as "0" does not.
     */
    private boolean isNull(TaskField taskField){
        if(taskField.value==null){
            return true;
        }
        if(taskField.value instanceof  String&&TextUtils.isEmpty(String.valueOf(taskField.value))){
            return true;
        }
        if(taskField.value instanceof Double&& (Double) taskField.value==0){
            return true;
        }
        if(taskField.value instanceof  Integer&& (Integer)taskField.value==0){
            return true;
        }
        return false;
    }
}
