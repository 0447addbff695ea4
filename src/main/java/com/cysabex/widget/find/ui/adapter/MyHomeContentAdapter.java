/*
 * Lists the feed items on the user's own home page, all in one row layout. It builds each new row
 * with BaseUserHomeContentView.getContentView(context, 0, 0) and rebinds recycled rows with
 * setContentData.
 */
package com.cysabex.widget.find.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cysabex.widget.find.domain.detail.FindPersonPageBean;
import com.cysabex.widget.find.ui.control.content.BaseUserHomeContentView;

import java.util.ArrayList;

/**
 * 个人主页内容适配器
 */
public class MyHomeContentAdapter extends FindUserHomeContentAdapter {

    public MyHomeContentAdapter(Context context, ArrayList<FindPersonPageBean.FeedItem> contentList) {
        super(context, contentList);
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {

        FindPersonPageBean.FeedItem feedItem = contentList.get(position);
        BaseUserHomeContentView contentView;
        // Only one view type is used here, so every recycled view can be reused for any item.
        if (view == null) {
            contentView = BaseUserHomeContentView.getContentView(context, 0,0);
        } else {
            contentView = (BaseUserHomeContentView) view;
        }
        contentView.setContentData(feedItem);

        return contentView;
    }

}
