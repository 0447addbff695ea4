/*
 * Keeps a row of text tabs in step with a ViewPager. setViewPager registers one page listener and
 * builds the tabs from the adapter. Tab clicks and page selection recolour the tabs through
 * selectTab. Page scrolling stores currentPosition and currentOffset, scrolls the strip and
 * redraws. onDraw reads those two fields to place the underline between the current tab and the
 * next one, so they are the state shared between the listener and drawing.
 */
package com.cysabex.widget.find.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签栏: 每页一个文字标签(adapter.getPageTitle), 点击标签切换页面,
 * 当前页的标签高亮, 下划线随页面滑动。标签少时平分宽度, 多时可横向滚动。
 */
public class TabSlidingIndicator extends HorizontalScrollView {

	private static final int COLOR_NORMAL = Color.parseColor("#666666");
	private static final int COLOR_SELECTED = Color.parseColor("#2fb570");

	/**
	 * The only child of this scroll view, and each tab's index equals its child index; scrollToTab
	 * and onDraw rely on that.
	 */
	private final LinearLayout tabsContainer;
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager viewPager;
	private int tabCount = 0;
	private int currentPosition = 0;
	/**
	 * The fraction from 0 to 1 of the way from currentPosition's tab to the next one.
	 */
	private float currentOffset = 0f;
	private int lineHeight;
	private int tabPadding;
	/** 标签少于此数时平分宽度 */
	private int minTabWidth;

	private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentOffset = positionOffset;
			scrollToTab(position, positionOffset);
			invalidate();
		}

		@Override
		public void onPageSelected(int position) {
			selectTab(position);
			if (viewPager != null && viewPager.getWidth() == 0) {
				// 还没布局时 onPageScrolled 不会来, 直接把下划线移到选中的标签
				currentPosition = position;
				currentOffset = 0f;
				invalidate();
			}
		}
	};

	public TabSlidingIndicator(Context context) {
		super(context);
		tabsContainer = init(context);
	}

	public TabSlidingIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		tabsContainer = init(context);
	}

	public TabSlidingIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		tabsContainer = init(context);
	}

	private LinearLayout init(Context context) {
		// Fill-viewport lets the container stretch to the full width when the tabs are few, so
		// their weights can split it. Without setWillNotDraw(false), onDraw would not run and no
		// underline would appear.
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		setWillNotDraw(false);
		float density = context.getResources().getDisplayMetrics().density;
		// Converts dp to pixels with rounding. Example: at density 1.5, 16dp gives 24 + 0.5 =
		// 24.5, which truncates to 24 px.
		lineHeight = (int) (2 * density + 0.5f);
		tabPadding = (int) (16 * density + 0.5f);
		minTabWidth = (int) (60 * density + 0.5f);
		linePaint.setColor(COLOR_SELECTED);
		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return container;
	}

	/**
	 * 绑定 ViewPager(需已设置 adapter), 按页数建立标签
	 */
	public void setViewPager(ViewPager pager) {
		// Detaching from the previous pager stops it from still moving this indicator.
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(pageListener);
		}
		viewPager = pager;
		// Passing null only unbinds; the old tabs stay on screen.
		if (pager == null) {
			return;
		}
		pager.addOnPageChangeListener(pageListener);
		buildTabs();
	}

	/**
	 * 按 adapter 建立标签
	 */
	private void buildTabs() {
		tabsContainer.removeAllViews();
		// Tabs are built only here, from setViewPager, so the adapter must be set first. A later
		// change to the adapter shows only after setViewPager is called again. A null adapter
		// gives zero tabs.
		PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
		tabCount = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < tabCount; i++) {
			CharSequence title = adapter.getPageTitle(i);
			addTab(i, title == null ? "" : title);
		}
		currentPosition = viewPager == null ? 0 : viewPager.getCurrentItem();
		currentOffset = 0f;
		// Highlights the pager's current page at once; the underline moves there on the next draw.
		selectTab(currentPosition);
	}

	private void addTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		tab.setMinWidth(minTabWidth);
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewPager != null) {
					// The tab is also recoloured here, so the highlight follows the tap directly.
					viewPager.setCurrentItem(position);
				}
				selectTab(position);
			}
		});
		// 平分宽度; 总宽不够时由 minWidth 撑开并可滚动
		tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
	}

	private void selectTab(int position) {
		// A position outside the child range leaves every tab unselected.
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			View child = tabsContainer.getChildAt(i);
			child.setSelected(i == position);
			if (child instanceof TextView) {
				((TextView) child).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
			}
		}
	}

	/**
	 * 让选中的标签尽量在可见区域中间
	 */
	private void scrollToTab(int position, float offset) {
		View tab = tabsContainer.getChildAt(position);
		if (tab == null) {
			return;
		}
		// Aims to centre the tab, shifted by the scroll fraction. Example: tab left 300, tab width
		// 100, offset 0.5, strip width 400 gives 300 + 50 - 150 = 200.
		int x = tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
		// Negative targets, near the first tabs, clamp to 0.
		scrollTo(Math.max(0, x), 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Without tabs there is nothing to underline.
		if (tabCount == 0) {
			return;
		}
		View current = tabsContainer.getChildAt(currentPosition);
		if (current == null) {
			return;
		}
		float left = current.getLeft();
		float right = current.getRight();
		View next = tabsContainer.getChildAt(currentPosition + 1);
		// Interpolates both edges toward the next tab. Example: current 0–100, next 100–250,
		// offset 0.4 gives 40–160.
		if (currentOffset > 0f && next != null) {
			left = left + (next.getLeft() - left) * currentOffset;
			right = right + (next.getRight() - right) * currentOffset;
		}
		int height = getHeight();
		// The bar fills the bottom lineHeight pixels of this view.
		canvas.drawRect(left, height - lineHeight, right, height, linePaint);
	}

}
