/*
 * Shows a bottom-anchored, full-width dialog for picking from a list of strings, either one item
 * or several. The caller configures it with setData or setDataWithMin before it is first shown,
 * because onCreate inflates the layout and initViews reads the mode and the option and selection
 * lists stored there. The inner adapter draws a tick beside each option that the shared selected
 * list contains, so item clicks only change that list and refresh the adapter. Single mode reports
 * a tap at once and closes shortly after, while multi mode toggles items and reports the whole
 * list when finish is pressed.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class TypeSelectDialog2 extends Dialog {

	private TextView titleView;
	private TextView finishView;
	private ListView listView;
	private TypeSelectAdapter adapter;
	private TextView cancelView;
	//单选-1   多选1
	private int selectMode;
	private List<String> selected;
	private List<String> options;
	private int minCount=0;
	private View dividerView;
	

	public TypeSelectDialog2(Context context,int theme) {
		super(context,theme);
		initWindow();
	}
	/**
	 * Runs from the constructor before any content is set, as requestWindowFeature requires. Zero
	 * decor padding plus MATCH_PARENT width lets the sheet span the screen from edge to edge.
	 */
	private void initWindow(){
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setGravity(Gravity.BOTTOM);
		Window window = this.getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}

	private void initViews() {
		titleView=(TextView) findViewById(R.id.dlg_typesel_title);
		finishView=(TextView) findViewById(R.id.dlg_typesel_finish);
		listView=(ListView) findViewById(R.id.dlg_typesel_content);
		dividerView=findViewById(R.id.dlg_typesel_operate_divider);
		cancelView=(TextView) findViewById(R.id.dlg_typesel_cancel);
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TypeSelectDialog2.this.cancel();
			}
		});
		// Mode -1 hides the finish button and its divider, because a tap already commits the
		// choice. Any other value shows finish, though only mode 1 gives item clicks and finish an
		// effect.
		if(selectMode==-1){
			finishView.setVisibility(View.GONE);
			dividerView.setVisibility(View.GONE);
		}else{
			finishView.setVisibility(View.VISIBLE);
		}
		adapter=new TypeSelectAdapter();
		adapter.setData(options,selected);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									final int position, long id) {
				// Gives the tapped row a pressed colour, which getView paints white again on the
				// next refresh.
				view.setBackgroundColor(Color.parseColor("#E9E9EB"));
				if(selectMode==-1){//单选
					// Without a listener the selection is left unchanged, yet the dialog still
					// closes after the delay.
					if(listener!=null){
						// The list is cleared and refilled with the one tapped option, so it holds
						// at most that item. For example, tapping index 2 of [A, B, C] leaves [C].
						if(selected.size()!=0)
							selected.clear();
						selected.add(options.get(position));
						adapter.notifyDataSetChanged();
						listener.onItemSelected(position, options.get(position));
					}
					// The 200 ms delay leaves the tick and highlight on screen briefly before the
					// dialog cancels.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							TypeSelectDialog2.this.cancel();						
						}
					}, 200);
					
				}
				else if(selectMode==1){//多选
					// Toggles by value, so equal option strings share one selection state. The
					// change goes straight into the caller's list.
					if(selected.contains(options.get(position))){
						selected.remove(options.get(position));
					}else{
						selected.add(options.get(position));
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
		finishView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(selectMode==1){
					// Confirm is refused while fewer than minCount items are ticked: with minCount
					// 2 and one item ticked, a toast asks for at least 2. The dialog closes only
					// when a listener is set.
					if(selected.size()<minCount){
						ToastUtil.showMsg(getContext(), "至少选择"+minCount+"项");
					}else{
						if(listener!=null){
							listener.onConfirm(selected);
							TypeSelectDialog2.this.dismiss();
						}
					}
				}
			}
		});
	}

	public void setListener(TypeSelectListener l){
		listener=l;
	}

	public interface TypeSelectListener{
		void onConfirm(List<String> selected);
		void onItemSelected(int index, String selected);
	}
	public TypeSelectListener listener;

	/**
	 * Takes effect only after onCreate has created titleView. A call made before the dialog is
	 * first shown is ignored.
	 */
	public void setTitle(String t){
		if(titleView!=null){
			titleView.setText(t);
		}
	}

	/**
	 * 设置默认选项
	 * @param selected;
	 * @param options
	 */
	public void setData(int selectMode,List<String> selected,List<String> options){
		// A minCount of 0 lets finish accept an empty selection.
		setDataWithMin(selectMode, selected, options, 0);
	}
	/**
	 * 设置默认选项
	 * @param selected;
	 * @param options
	 */
	public void setDataWithMin(int selectMode,List<String> selected,List<String> options,int minCount){
		this.selectMode=selectMode;
		// The lists are kept by reference, not copied. The adapter and click handlers change
		// selected in place, so the caller sees the final state in its own list.
		this.selected=selected;
		this.options=options;
		this.minCount=minCount;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_typeselect);
		initViews();
	}
	
	class TypeSelectAdapter extends BaseAdapter{
		
		private List<String> items=new ArrayList<String>();
		private List<String> selected;
		
		
		public TypeSelectAdapter(){}
		public void setData(List<String> items,List<String> selected){
			this.items=items;
			this.selected=selected;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if(view == null){
				LayoutInflater inflater=LayoutInflater.from(parent.getContext());
				view=inflater.inflate(R.layout.item_typeselect,parent,false);
				holder=new ViewHolder(view);
				view.setTag(holder);
			}else{
				holder = (ViewHolder) view.getTag();
			}
			// Each row is reset to white because a recycled row may still carry the click
			// highlight.
			view.setBackgroundColor(Color.parseColor("#ffffff"));
			// Options are parsed as HTML, so any markup in them is rendered.
			holder.textView.setText(Html.fromHtml(items.get(position)));
			if(selected!=null&&selected.contains(items.get(position))){
				holder.textView.setTextColor(parent.getContext().getResources().getColor(R.color.blue2));
				holder.tickView.setVisibility(View.VISIBLE);
			}else{
				holder.textView.setTextColor(parent.getContext().getResources().getColor(R.color.normal_text_color));
				holder.tickView.setVisibility(View.GONE);
			}
			// The divider is hidden only on the last row.
			if(position!=items.size()-1)
				holder.dividerView.setVisibility(View.VISIBLE);
			else
				holder.dividerView.setVisibility(View.GONE);
			return view;
		}
		class ViewHolder{
			
			private TextView textView;
			private ImageView tickView;
			private View dividerView;
			public ViewHolder(View v) {
				textView=(TextView) v.findViewById(R.id.item_typesel_tv);
				tickView=(ImageView) v.findViewById(R.id.item_typesel_tick);
				dividerView=v.findViewById(R.id.item_typesel_divider);
			}
		}
	}
}
