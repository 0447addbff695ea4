/*
 * Lists another member's feed items, choosing one of five row layouts from each item's
 * feedItemType. New rows come from BaseUserHomeContentView.getContentView with mode 1 and that
 * layout type. Recycled rows are rebound with setContentData.
 */
package com.cysabex.widget.find.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cysabex.widget.find.domain.detail.FindPersonPageBean;
import com.cysabex.widget.find.ui.control.content.BaseUserHomeContentView;

import java.util.ArrayList;

/**
 * 他人主页朋友内容适配器
 */
public class HisHomeContentAdapter extends FindUserHomeContentAdapter{

    public HisHomeContentAdapter(Context context, ArrayList<FindPersonPageBean.FeedItem> contentList) {
        super(context, contentList);
    }

    @Override
    public int getViewTypeCount() {

        // Five types, numbered 0 to 4, matching the values getItemViewType can return.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        FindPersonPageBean.FeedItem item = contentList.get(position);
        // Any feedItemType not in the branches below keeps type 0; for example, types 9 and 1 both
        // map to layout 0.
        int type = 0;
        if(item.feedItemType == 9 || item.feedItemType == 10 || item.feedItemType == 11){
            type = 0;
        }else if(item.feedItemType == 8){
            type = 1;
        }else if(item.feedItemType == 12 || item.feedItemType == 13 || item.feedItemType == 14){
            type = 2;
        }else if(item.feedItemType == 3 || item.feedItemType == 4){
            type = 3;
        }else if(item.feedItemType == 5 || item.feedItemType == 6 || item.feedItemType == 7){
            type = 4;
        }
        return type;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        FindPersonPageBean.FeedItem feedItem = contentList.get(position);
        BaseUserHomeContentView contentView;
        if (view == null) {
            int type = getItemViewType(position);
            // The type is worked out only when a new view is built; a recycled view already has a
            // matching layout, because the list reuses views only within the same type.
            contentView = BaseUserHomeContentView.getContentView(context, 1,type);
        } else {
            // Every view this adapter returns is a BaseUserHomeContentView, so the cast holds.
            contentView = (BaseUserHomeContentView) view;
        }
        contentView.setContentData(feedItem);

        return contentView;
    }
}
