/*
 * ListView with a pull-down header: a header view is inflated and hidden above the list by a
 * negative top padding equal to its measured height. onTouchEvent tracks downward drags while the
 * first item is visible, moves that padding with the finger and cycles head_state through
 * PULL_DOWN_REFRESH, RELEASE_REFRESH and REFRESHING. Releasing past the threshold calls
 * OnPullListener.loadHeaderData, and the caller must then call hideHeaderView to reset state and
 * hide the header. HeaderScrollListener supplies firstVisibleItem from scroll callbacks.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;

public class PullListView extends ListView {
	private static final String TAG = "PullDownRefreshListView";
	private LinearLayout ll_head;
	private View headerView;
	private ProgressBar pb;
	private TextView tv_header_state;
	private View footerView;

	/**
	 * State codes are only compared for equality, so the gap between 2 and 4 has no effect.
	 */
	private static final int PULL_DOWN_REFRESH = 1;
	private static final int RELEASE_REFRESH = 2;
	private static final int REFRESHING = 4;

	private RotateAnimation animationDownToRelease;
	private RotateAnimation animationRelaseToDown;

	private int ll_head_height;
	private int footer_height;

	private int head_state = PULL_DOWN_REFRESH;

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PullListView(Context context) {
		super(context);
		init();
	}

	private void init() {
		initHeader();
		setListener();
	}

	/**
	 * Installs the only source of firstVisibleItem; a later setOnScrollListener call replaces this
	 * listener, and header drags then rely on a stale index.
	 */
	private void setListener() {
		setOnScrollListener(new HeaderScrollListener());
	}

	/**
	 * Until this is called after loading, head_state stays REFRESHING and onTouchEvent ignores
	 * further header drags.
	 */
	public void hideHeaderView() {
		head_state = PULL_DOWN_REFRESH;
		pb.setVisibility(ProgressBar.VISIBLE);
		tv_header_state.setText("正在加载…");
		headerView.setPadding(0, -ll_head_height, 0, 0);
	}

	private void initHeader() {
		headerView = View.inflate(getContext(),
				R.layout.pull_down_refresh_lv_header_view, null);
		ll_head = (LinearLayout) headerView.findViewById(R.id.ll_head);
		pb = (ProgressBar) headerView.findViewById(R.id.pb);
		tv_header_state = (TextView) headerView
				.findViewById(R.id.tv_header_state);
		addHeaderView(headerView);
		// measure(0, 0) passes unspecified specs, giving the header's natural height before
		// layout; that height is the padding that hides it.
		ll_head.measure(0, 0);
		ll_head_height = ll_head.getMeasuredHeight();
		// 初始时把头部隐藏在列表上方
		headerView.setPadding(0, -ll_head_height, 0, 0);
		pb.setVisibility(View.VISIBLE);
	}

	private int startY;

	private int firstVisibleItem;

	private boolean isLoadingData = false;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = (int) ev.getY();
				break;

			case MotionEvent.ACTION_MOVE:
				// startY is 0 when no ACTION_DOWN was recorded, so the first move becomes the
				// start point.
				if (startY == 0) {
					startY = (int) ev.getY();
				}
				int endY = (int) ev.getY();
				int dy = endY - startY;

				if (head_state == REFRESHING) {
					break;
				}
				if (firstVisibleItem == 0 && dy > 0) {
					// Example: header height 120 and a 150 px drag give paddingTop 30, above 0, so
					// the state becomes RELEASE_REFRESH; dragging back under 120 px returns it to
					// PULL_DOWN_REFRESH.
					int paddingTop = -ll_head_height + dy;
					if (head_state == PULL_DOWN_REFRESH && paddingTop > 0) {
						head_state = RELEASE_REFRESH;
						tv_header_state.setText("正在加载…");
					} else if (head_state == RELEASE_REFRESH && paddingTop <= 0) {
						head_state = PULL_DOWN_REFRESH;
						tv_header_state.setText("正在加载…");
					}
					headerView.setPadding(0, paddingTop, 0, 0);
					// Consuming the move keeps ListView from scrolling while the header is being
					// pulled.
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (head_state == PULL_DOWN_REFRESH) {
					headerView.setPadding(0, -ll_head_height, 0, 0);
				}
				else if (head_state == RELEASE_REFRESH) {
					headerView.setPadding(0, 0, 0, 0);
					head_state = REFRESHING;
					pb.setVisibility(View.VISIBLE);
					tv_header_state.setText("正在加载…");

					if(onPullListener != null) {
						onPullListener.loadHeaderData();
					}else {
						hideHeaderView();
					}
				}
				break;

			default:
				break;
		}
		return super.onTouchEvent(ev);
	}

	private class HeaderScrollListener implements OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
			PullListView.this.firstVisibleItem = firstVisibleItem;

		}

	}

	private OnPullListener onPullListener;

	public interface OnPullListener {
		void loadHeaderData();
	}

	public void setOnPullListener(OnPullListener onPullListener) {
		this.onPullListener = onPullListener;
	}

}
