/*
 * Shows data from an adapter in pages inside a LinearLayout, either one view per line or several
 * per row in nested horizontal layouts. setAdapter hands the layout and the application context to
 * the adapter, whose initData lays out the first page. Each changeData call shows the next page of
 * the current type, moves to the next type when one is used up, and starts over after the last.
 * Views returned by getView are pooled by slot and offered back for reuse on later pages.
 */
package com.cysabex.widget.find.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class TuijianLinearLayout extends LinearLayout {
    private TuijianAdapter mAdapter;
    private Context mContext;

    public TuijianLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TuijianLinearLayout(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // The application context is kept and passed to the adapter, which uses it to create row
        // layouts.
        mContext = context.getApplicationContext();
    }

    public void setAdapter(TuijianAdapter adapter) {
        if (adapter != null) {
            mAdapter = adapter;
            mAdapter.initData(mContext, this);
        }
    }

    /**
     * Subclasses supply counts, views and the page shape; each page shows at most getPerPageLines
     * times getPerRowSize items.
     */
    public abstract static class TuijianAdapter<T> {
        protected Context context;
        private LinearLayout mLayout;
        /**
         * Items of the current type shown so far, which is also the index where the next page
         * starts.
         */
        private int displayedCount;
        private int mPerPageLines;
        private int mPerRowSize;
        /**
         * Views by slot within a page; the view in slot n is passed as reUseView for slot n on the
         * next page.
         */
        private ArrayList<View> viewPool = new ArrayList<View>();
        private int mCurrentType;

        /**
         * One data type unless a subclass overrides this; types are numbered from 0.
         */
        public int getDataTypes() {
            return 1;
        }

        /**
         * Example with 2 lines of 3 and 10 items: pages show items 0-5, then 6-9 (4 items), then
         * the next type, or the first page again through initData when this was the last type.
         */
        public void changeData() {
            if (displayedCount < getCount(mCurrentType)) {
                int count = getCount(mCurrentType) - displayedCount;
                int size = Math.min(count, mPerPageLines * mPerRowSize);
                layout(size);
            } else {
                displayedCount = 0;
                if (mCurrentType < getDataTypes() - 1) {
                    mCurrentType++;
                    int count = getCount(mCurrentType);
                    int size = Math.min(count, mPerPageLines * mPerRowSize);
                    layout(size);
                } else {
                    initData(context,mLayout);
                }
            }

        }

        public void initData(Context context, LinearLayout layout) {
            mLayout = layout;
            this.context = context;
            mCurrentType = 0;
            displayedCount = 0;
            int count = getCount(mCurrentType);
            mPerPageLines = getPerPageLines();
            mPerRowSize = getPerRowSize();
            int size = Math.min(count, mPerPageLines * mPerRowSize);
            layout(size);
        }

        private void layout(int size) {
            mLayout.removeAllViews();
            LinearLayout linearLayout = null;
            for (int position = 0; position < size; position++) {
                View reUseView = null;
                if (position < viewPool.size()) {
                    reUseView = viewPool.get(position);
                    // A pooled view is detached from its previous row first, since a view can have
                    // only one parent.
                    ViewGroup parent = (ViewGroup) reUseView.getParent();
                    if (parent != null) {
                        parent.removeView(reUseView);
                    }
                }
                View view;
                if (mPerRowSize == 1) {
                    // layout never adds the returned view itself, so getView must attach it to the
                    // layout it is given.
                    view = getView(reUseView, displayedCount + position, mCurrentType, mLayout);
                } else {
                    // Every mPerRowSize items start a new horizontal row in the outer layout, and
                    // getView receives that row as its parent.
                    if (position % mPerRowSize == 0) {
                        linearLayout = new LinearLayout(context);
                        mLayout.addView(linearLayout);
                    }
                    view = getView(reUseView, displayedCount + position, mCurrentType, linearLayout);
                }
                // The pool grows only when getView returns a view it doesn't already hold.
                if (!viewPool.contains(view)) {
                    viewPool.add(view);
                }
            }
            // Advances the start of the next page.
            displayedCount += size;
            mLayout.requestLayout();
        }

        public abstract int getCount(int type);

        public abstract View getView(View reUseView, int currentPosition, int currentType, LinearLayout mLayout);

        public abstract int getPerPageLines();

        public abstract int getPerRowSize();
    }
}
