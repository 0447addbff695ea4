/*
 * Base list adapter that holds the feed items for a user home page and reports their count and
 * items; subclasses supply getView.
 */
package com.cysabex.widget.find.ui.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.cysabex.widget.find.domain.detail.FindPersonPageBean;

import java.util.ArrayList;

/**
 * 用户主页钻友内容适配器
 */
public abstract class FindUserHomeContentAdapter extends BaseAdapter {
    protected Context context;
    /**
     * May be null. getCount and getItem treat null as an empty list, and subclasses read it
     * directly in getView.
     */
    protected ArrayList<FindPersonPageBean.FeedItem> contentList;

    public FindUserHomeContentAdapter(Context context,ArrayList<FindPersonPageBean.FeedItem> contentList) {
        this.contentList = contentList;
        this.context = context;
    }

    /**
     * Only replaces the list reference; the caller must call notifyDataSetChanged.
     */
    public void setData(ArrayList<FindPersonPageBean.FeedItem> contentList){
        this.contentList = contentList;
    }

    @Override
    public int getCount() {
        return contentList == null ? 0 : contentList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when there is no list; otherwise the position must be in range.
        return contentList == null ? null : contentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
