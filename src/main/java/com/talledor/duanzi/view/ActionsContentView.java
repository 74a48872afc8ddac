package com.talledor.duanzi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 侧边菜单容器：第一个子View是菜单，第二个是内容。显示菜单时内容右移spacingWidth，
 * 菜单占左边spacingWidth宽；显示内容时内容占满整个View，菜单隐藏。
 */
public class ActionsContentView extends ViewGroup {
	private int spacingWidth;
	private boolean actionsShown = false;

	public ActionsContentView(Context context) {
		super(context);
	}

	public ActionsContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 显示菜单时内容移开的距离（也是菜单的宽度） */
	public void setSpacingWidth(int width) {
		spacingWidth = width;
		requestLayout();
	}

	public void showActions() {
		actionsShown = true;
		updateState();
	}

	public void showContent() {
		actionsShown = false;
		updateState();
	}

	public boolean isActionsShown() {
		return actionsShown;
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		if (getChildCount() > 0 && getChildAt(0) == child)
			child.setVisibility(actionsShown ? VISIBLE : INVISIBLE);
	}

	private void updateState() {
		View menu = getChildAt(0);
		if (menu != null)
			menu.setVisibility(actionsShown ? VISIBLE : INVISIBLE);
		// 已经布局过时立即移动内容，不必等下一次布局
		View content = getChildAt(1);
		if (content != null && getWidth() > 0) {
			int left = actionsShown ? spacingWidth : 0;
			content.layout(left, 0, left + getWidth(), getHeight());
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		View menu = getChildAt(0);
		if (menu != null)
			menu.measure(MeasureSpec.makeMeasureSpec(Math.min(spacingWidth, width), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		View content = getChildAt(1);
		if (content != null)
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		View menu = getChildAt(0);
		if (menu != null)
			menu.layout(0, 0, Math.min(spacingWidth, width), height);
		View content = getChildAt(1);
		if (content != null) {
			int left = actionsShown ? spacingWidth : 0;
			content.layout(left, 0, left + width, height);
		}
	}
}
