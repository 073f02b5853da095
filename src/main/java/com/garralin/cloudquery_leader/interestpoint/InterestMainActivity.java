/*
 * Hosts a screen with a title bar, a back button, two tabs and a frame that holds one list
 * fragment. onCreate registers the activity with ActivityCollector, finds the views, then wires
 * the listeners and places the fragment, and onDestroy unregisters the activity. Only the first
 * tab shows content; the second shows a toast and never swaps fragments.
 */
package com.garralin.cloudquery_leader.interestpoint;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.util.ActivityCollector;


public class InterestMainActivity extends FragmentActivity implements View.OnClickListener{

	private LinearLayout titleBack;
	private TextView titleText;
	private TextView myInterestTab;
	private TextView otherInterestTab;
	private FrameLayout contentFrame;


	/**
	 * Holds the one fragment placed in the frame; onClick relies on it being non-null.
	 */
	private Fragment currentFragment;
	private FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interest_main);
		// Paired with removeActivity in onDestroy, so ActivityCollector drops this instance when
		// it is destroyed.
		ActivityCollector.addActivity(this);
		fragmentManager = getSupportFragmentManager();
		initView();
		initListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}

	private void initView(){
		titleBack = findViewById(R.id.title_back);
		titleText = findViewById(R.id.title_tv);
		titleText.setText("收藏点");
		myInterestTab = findViewById(R.id.my_interest);
		otherInterestTab = findViewById(R.id.other_interest);
		contentFrame = findViewById(R.id.interest_main_frame);

	}

	private void initListeners(){
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		myInterestTab.setOnClickListener(this);
		otherInterestTab.setOnClickListener(this);

		// The fragment is restored or created and added here, before any tab can be clicked, so
		// onClick never sees a null currentFragment.
		currentFragment = fragmentManager.findFragmentById(R.id.interest_main_frame);
		// After a configuration change the FragmentManager restores the earlier fragment into the
		// frame, so a new one is added only on first creation and no duplicate stacks up.
		if (currentFragment == null) {
			currentFragment = new InterestListFragment();
			fragmentManager.beginTransaction()
					.add(R.id.interest_main_frame, currentFragment)
					.show(currentFragment)
					.commit();
		}
		myInterestTab.setSelected(true);
	}

	@Override
	public void onClick(View v) {
		// The first tab re-shows the same fragment; the second never changes currentFragment and
		// only shows a short toast. Neither tab changes the selected state set in initListeners.
		switch (v.getId()){
			case R.id.my_interest:
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.show(currentFragment).commit();
				break;
			case R.id.other_interest:
				Toast.makeText(this, "外部收藏点功能暂无开放", Toast.LENGTH_SHORT).show();
				break;
		}
	}
}
