/*
 * A ListView with pull-to-refresh: a one-line text header added at construction shows the state of
 * a four-state machine that onTouchEvent drives from touch gestures. A pull is only recorded while
 * the caller keeps firstItemIndex at 0. Letting go after a pull of at least threshold pixels calls
 * the listener's onRefresh once. The list then stays REFRESHING, ignoring pulls, until the caller
 * invokes onRefreshComplete.
 */
package com.talledor.duanzi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新的ListView：列表在顶部时下拉超过一定距离再松开，调用onRefresh一次，
 * 头部一行文字显示状态。
 */
public class MyListView extends ListView {
	/**
	 * PULL and DONE show the same header text; only RELEASE and REFRESHING change it.
	 */
	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	/** 第一个可见条目的位置，由使用者在onScroll里更新 */
	public int firstItemIndex;

	private TextView headView;
	private int state = DONE;
	private boolean isRecord;
	private float startY;
	/**
	 * 60 dp in pixels, e.g. 120 at density 2.
	 */
	private int threshold;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public MyListView(Context context) {
		super(context);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		threshold = (int) (60 * density);
		headView = new TextView(context);
		headView.setGravity(Gravity.CENTER);
		int pad = (int) (6 * density);
		headView.setPadding(0, pad, 0, pad);
		headView.setText("下拉刷新");
		// Added as not selectable, so the header is not treated as a selectable list item.
		addHeaderView(headView, null, false);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** 刷新完成，头部回到“下拉刷新” */
	public void onRefreshComplete() {
		setState(DONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (firstItemIndex == 0 && state != REFRESHING) {
				isRecord = true;
				startY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Recording can also start mid-gesture, once a scroll brings the list to its top.
			if (!isRecord && firstItemIndex == 0 && state != REFRESHING) {
				isRecord = true;
				startY = ev.getY();
			}
			if (isRecord && state != REFRESHING) {
				float distance = ev.getY() - startY;
				// Recomputed on every move, so dragging back below the threshold returns from
				// RELEASE to PULL, and at or above the start point to DONE.
				if (distance >= threshold)
					setState(RELEASE);
				else if (distance > 0)
					setState(PULL);
				else
					setState(DONE);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isRecord && state == RELEASE) {
				// Without a listener nothing would ever end the refresh, so the state goes
				// straight back to DONE.
				setState(refreshListener != null ? REFRESHING : DONE);
				if (refreshListener != null)
					refreshListener.onRefresh();
			} else if (state != REFRESHING) {
				setState(DONE);
			}
			isRecord = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (state != REFRESHING)
				setState(DONE);
			isRecord = false;
			break;
		}
		// Every event is still passed on, so the list keeps scrolling normally during a pull.
		return super.onTouchEvent(ev);
	}

	private void setState(int newState) {
		state = newState;
		switch (state) {
		case RELEASE:
			headView.setText("松开刷新");
			break;
		case REFRESHING:
			headView.setText("正在刷新...");
			break;
		default:
			headView.setText("下拉刷新");
			break;
		}
	}
}
