package com.garralin.cloudquery_leader.cloud;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.base64.MissionUtil;
import app.recycler.ItemViewHolder;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.LayerSwithUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewCloudMgr3 extends BaseLayout {

	private List<CloudService> cloudServices;

	private PopupWindow popupWindowChoose;

	private PopupWindow popupWindowGroup;

	private   View popViewGroup;
	private  View backGroup;
	private View confirmGroup;

	private EditText et_group;

	private ArrayList<MapPos> m_pointList = null;


	/*
	* 选择云分析项弹框
	* */
	private void showAnalysePopuoWindow(View view){
		cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getAnalyseNodeList());
		if (CollectionUtil.isEmpty(cloudServices)){
			// 提示
			ToastUtil.showMsg(mContext,mContext.getResources().getString(R.string.no_cloud_analyse_item_tips));
			return;
		}

		// With exactly one service, the chooser is skipped and that service is sent directly.
		if(cloudServices.size() == 1){
			newAddCloudAnalyse(cloudServices);
			return;
		}
		View layoutView = LayoutInflater.from(mContext).inflate(R.layout.choose_analyse_type_dialog_layout,null);
		RecyclerView recyclerView = layoutView.findViewById(R.id.recycler_analyse_type);
		recyclerView.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false));
		View backView = layoutView.findViewById(R.id.dialog_back);
		final ImageView allImage =  layoutView.findViewById(R.id.iv_choose_analyse_type_all);
		TextView sendView = layoutView.findViewById(R.id.tv_analyse_type_send);
		final com.wenld.multitypeadapter.CommonAdapter adapter = new com.wenld.multitypeadapter.CommonAdapter<CloudService>(mContext,CloudService.class,R.layout.item_cloud_analyse_list_layout) {
			@Override
			protected void convert(ItemViewHolder itemViewHolder, final CloudService cloudService, int i) {
				View parentView = itemViewHolder.getView(R.id.list_item_layout);
				ImageView itemSelectImg = itemViewHolder.getView(R.id.iv_select); // 选中按钮
				TextView itemNameText = itemViewHolder.getView(R.id.tv_name);
				itemSelectImg.setImageResource(cloudService.isSelected ? R.drawable.icon_select_yes:R.drawable.icon_select_no);
				itemNameText.setText(cloudService.tag+"");
				parentView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						cloudService.isSelected = !cloudService.isSelected;
						notifyDataSetChanged();
						// The select-all icon shows selected only when every service is selected.
						// Any unselected one switches it back.
						allImage.setImageResource(R.drawable.icon_select_yes);
						for (CloudService service:cloudServices){
							if (!service.isSelected){
								allImage.setImageResource(R.drawable.icon_select_no);
								break;
							}
						}
					}
				});
			}
		};
		adapter.setItems(cloudServices);
		recyclerView.setAdapter(adapter);
		allImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Select-all only sets flags and never clears them, so tapping it again does not
				// deselect.
				for (CloudService service:cloudServices){
					service.isSelected = true;
				}
				allImage.setImageResource(R.drawable.icon_select_yes);
				adapter.notifyDataSetChanged();
			}
		});
		sendView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				List<CloudService> newService = new ArrayList<>();
				for (CloudService service:cloudServices){
					if (service.isSelected){
						newService.add(service);
					}
				}
				// Sending needs at least one selected service, otherwise the popup stays open.
				if (newService.size() > 0){
					newAddCloudAnalyse(newService);
					popupWindowChoose.dismiss();
				}else {
					ToastUtil.showMsgInCenterLong(mContext,"至少选择一个云分析项");
				}
			}
		});
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindowChoose.dismiss();
			}
		});
		// The popup is focusable and fills the parent, so it takes touches and the back key until
		// dismissed.
		popupWindowChoose = new PopupWindow(layoutView, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,true);
		popupWindowChoose.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});
		popupWindowChoose.setFocusable(true);
		popupWindowChoose.setOutsideTouchable(true);
		// 显示PopupWindow
		popupWindowChoose.showAtLocation(view, Gravity.TOP|Gravity.START, 0, 0);
	}

	/*
	* 图层切换
	* */
	private void showPopLayer(View view){
		// mContext must be a MainActivity here, because of the cast.
		LayerSwithUtil.showLayerSwithPop(view, ((MainActivity) this.mContext).getMapType());

	}

	private void showPopViewGroup(View view) {
		// The popup and its listeners are built only once and reused on later calls. The text is
		// cleared on every dismiss.
		if (popupWindowGroup == null) {
			//坐标串输入
			popViewGroup = LayoutInflater.from(mContext).inflate(
					R.layout.layout_input_coordinate_group, null);
			backGroup = popViewGroup
					.findViewById(R.id.back_group);
			confirmGroup = popViewGroup.findViewById(R.id.title_right_group);
			et_group = popViewGroup.findViewById(R.id.et_group);
			backGroup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					popupWindowGroup.dismiss();
				}
			});
			confirmGroup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (et_group.getText() == null || et_group.getText().toString().trim().equals("")) {
						ToastUtil.showMsgInCenterShort(mContext, "请输入坐标串");
						return;
					}
					ArrayList<Double> list = new ArrayList<Double>();
					String input = et_group.getText().toString().trim();
					// Pulls out every unsigned decimal number, so any non-digit text separates
					// values and minus signs are dropped. For example, "116.3,39.9;117.1,40.2"
					// gives 116.3, 39.9, 117.1, 40.2.
					Pattern p = Pattern.compile("\\d+(\\.\\d+)?");
					Matcher m = p.matcher(input);
					while (m.find()){
						list.add(Double.parseDouble(m.group(0)));
					}
					/**
					 * 验证坐标位数是否符合要求，坐标应为偶数个，首尾坐标点相同时去掉重复的尾点
					 */
					if (list.size()==0||list.size()%2==1){
						ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
						return;
					}
					// A closing point equal to the first one is removed so the ring is not
					// doubled. With at least two pairs, 8 values whose last pair repeats the first
					// become 6 values, which is 3 points.
					if (list.size()>3&&list.get(0).equals(list.get(list.size()-2))&&list.get(1).equals(list.get(list.size()-1))){
						list.remove(list.size()-1);
						list.remove(list.size()-1);
					}
					List<MapPos> pointList = new ArrayList<MapPos>();
					for (int i = 0 ;i<list.size();i=i+2){
						// Each x must lie in 70..140 and each y in 0..60, bounds included. One bad
						// pair rejects the whole input before anything reaches the map.
						if (list.get(i)<70||list.get(i)>140||list.get(i+1)<0||list.get(i+1)>60){
							ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
							return;
						}
						MapPos mapPos = new MapPos(list.get(i),list.get(i+1));
						pointList.add(mapPos);
					}
					// Self-intersecting rings are rejected before clickMap runs, so a rejected
					// input adds no points.
					boolean isNonInter = MissionUtil.isNonIntersectingToEnd(pointList);
					if (!isNonInter){
						ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
						return;
					}
					// Points are added in input order, one by one, the same way as map clicks.
					for (int i=0;i<pointList.size();i++){
						clickMap(pointList.get(i));
					}
					zoomToBound(m_pointList);
					popupWindowGroup.dismiss();
				}
			});
			popupWindowGroup = new PopupWindow(popViewGroup, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,true);
			popupWindowGroup.setOnDismissListener(new OnDismissListener() {//退出时收回键盘
				@Override
				public void onDismiss() {
					et_group.getText().clear();
					InputMethodManager mImm = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
					mImm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
					// The keyboard is hidden a second time 333 ms after dismiss, in addition to
					// the immediate call.
					java.util.Timer timer = new java.util.Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							InputMethodManager mImm = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
							mImm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
						}
					}, 333);
				}
			});
			popupWindowGroup.setFocusable(true);
			popupWindowGroup.setOutsideTouchable(true);
			// 与软键盘交互
			popupWindowGroup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		popupWindowGroup.showAtLocation(view, Gravity.TOP|Gravity.START, 0, 0);
		// The keyboard request is sent 333 ms after the popup is shown, not in the same call.
		java.util.Timer timer = new java.util.Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager mImm = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
				mImm.showSoftInput(et_group, 0);
			}
		}, 333);
	}
}
