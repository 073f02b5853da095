/*
 * Lists the members of a work group passed in the intent, showing each member's avatar, name and
 * role tag, and opens a member's detail screen on tap. start stores the group under
 * BUNDLE_LIST_KEY and onCreate reads it back. initUI then binds the group's personals to a
 * single-type adapter in a vertical list.
 */
package com.garralin.cloudquery_leader.workmate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.ItemViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.view.AvatarTransform;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;

public class PeopleListActivity extends BaseActivity {

	public static final String BUNDLE_LIST_KEY = "BUNDLE_LIST_KEY";
	private RecyclerView recyclerView;
	private WorkGroup workGroup;
	private com.wenld.multitypeadapter.CommonAdapter commonAdapter;

	public static void start(Context context, WorkGroup workGroup) {
		Intent intent = new Intent(context, PeopleListActivity.class);
		intent.putExtra(BUNDLE_LIST_KEY, workGroup);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_people_list);

		// initUI reads this group's name and personals, so the extra must be present.
		workGroup = (WorkGroup) getIntent().getSerializableExtra(BUNDLE_LIST_KEY);
		initUI();
	}

	private void initUI() {
		setTitle(workGroup.getName());
		recyclerView = findViewById(R.id.recycler_people_all);
		recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
		(commonAdapter = new com.wenld.multitypeadapter.CommonAdapter<Personal>(
				mContext,
				Personal.class,
				R.layout.item_contacts_child) {

			@Override
			protected void convert(ItemViewHolder holder, final Personal personal, int position) {

				View itemView = holder.getItemView();
				ImageView imageView = (ImageView) holder.getView(R.id.iv); //头像
				// An empty accid, or the literal text "null", counts as no account and gets the
				// not-enabled icon. Other members load their icon URL, which falls back to the
				// enabled icon while loading or on error.
				if (!TextUtils.isEmpty(personal.getAccid()) && !"null".equals(personal.getAccid())) {
					//有账号的加载头像，否则显示未开通的默认图标
					Glide.with(mContext).load(personal.getIconUrl())
							.apply(new RequestOptions()
									.transform(new AvatarTransform())
									.placeholder(R.mipmap.icon_person_enabled)//占位图
									.error(R.mipmap.icon_person_enabled))//出错显示
							.into(imageView);
				} else {
					Glide.with(mContext).load(R.mipmap.icon_person_not_enabled).into(imageView);
				}

				TextView tv_name = (TextView) holder.getView(R.id.tv_name);
				tv_name.setText(personal.getName());

				TextView tv_is_liaison = (TextView) holder.getView(R.id.tv_is_liaison);

				// The tag is hidden only when the member is neither liaison nor admin. The admin
				// text is set last, so a member who is both shows 管理员.
				if (!personal.isLiaison() && !personal.isAdmin()) {
					tv_is_liaison.setVisibility(View.GONE);
				} else {
					tv_is_liaison.setVisibility(View.VISIBLE);
					if (personal.isLiaison()) {
						tv_is_liaison.setText("联络员");
					}
					if (personal.isAdmin()) {
						tv_is_liaison.setText("管理员");
					}
				}

				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PersonalDetailActivity.start(mContext, personal, 2, 1);
					}
				});
			}
		}).setItems(workGroup.getPersonals());

		recyclerView.setAdapter(commonAdapter);
	}
}
