/*
 * Shows a post with up to six images in two rows of three, inside a view that is built once and
 * then bound again for each post. initViews picks one of two layouts by pageType and collects the
 * six image slots and the second row. setContent then fills the base views, the image slots and
 * their click handlers, and calls addDashangContent. setAllImgSrc assigns imgList, which
 * setImgClick then reads, so the two must run in that order. Tapping a slot opens
 * ImageViewDetailUI with the full-size paths and the tapped index.
 */
package com.cysabex.widget.find.ui.control.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysabex.widget.find.domain.content.FindContentBean;
import com.cysabex.widget.find.domain.content.FindContentImgBean;
import com.cysabex.widget.find.tool.FindTool;
import com.cysabex.widget.find.ui.activity.tiezidetail.ImageViewDetailUI;
import com.acpbase.common.config.AcpConfig;
import com.acpbase.common.util.ActivityTool;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;

import java.util.ArrayList;

/**
 * 帖子3图显示布局
 */
public class Tiezi3ContentView extends BaseContentView{

    private View layoutImgRow2;
    private int spaceWidth;
    private ArrayList<RelativeLayout> layoutImgs;
    private ArrayList<FindContentImgBean> imgList;

    public Tiezi3ContentView(Context context, int pageType) {
        super(context, pageType);
    }

    @Override
    protected void initViews() {
        // pageType 1 inflates the hot layout and skips the lookup of layoutTieziTop and
        // layoutZixunTop, so this method leaves both unassigned; any other value uses the plain
        // layout and finds both.
        if (pageType == 1) {
            layoutRoot = inflater.inflate(UiTool.getResId("layout", "find_homepage_item_tiezi3_hot"), null, false);
        } else {
            layoutRoot = inflater.inflate(UiTool.getResId("layout", "find_homepage_item_tiezi3"), null, false);
            layoutTieziTop = layoutRoot.findViewById(UiTool.getResId("id", "layoutTieziTop"));
            layoutZixunTop = layoutRoot.findViewById(UiTool.getResId("id", "layoutZixunTop"));
        }
        layoutTitleContainer = layoutRoot.findViewById(UiTool.getResId("id", "layoutTitleContianer"));

        layoutImgRow2 = layoutRoot.findViewById(UiTool.getResId("id", "layoutImgRow2"));
        // The list index is the image index used by setAllImgSrc and setImgClick, so these six
        // lookups must stay in slot order.
        layoutImgs = new ArrayList<RelativeLayout>(6);
        layoutImgs.add((RelativeLayout) layoutRoot.findViewById(UiTool.getResId("id", "layoutImg1")));
        layoutImgs.add((RelativeLayout) layoutRoot.findViewById(UiTool.getResId("id", "layoutImg2")));
        layoutImgs.add((RelativeLayout) layoutRoot.findViewById(UiTool.getResId("id", "layoutImg3")));
        layoutImgs.add((RelativeLayout) layoutRoot.findViewById(UiTool.getResId("id", "layoutImg4")));
        layoutImgs.add((RelativeLayout) layoutRoot.findViewById(UiTool.getResId("id", "layoutImg5")));
        layoutImgs.add((RelativeLayout) layoutRoot.findViewById(UiTool.getResId("id", "layoutImg6")));
        spaceWidth = (AcpConfig.S_scrWidth - (UiTool.dpToPx(context, 16) * 2 + FindTool.S_img_width_multi * 3)) / 2;

        initBaseViews();
        initTieziViews();
        
        addView(layoutRoot, layoutParams);
    }

    @Override
    public void setContent(FindContentBean findContentParam) {
        // A null bean changes nothing, so the previous post's content stays on screen.
        if (findContentParam != null) {
            findContent = findContentParam;
            setViewsByMsgType();
            setViewValues();
            // setAllImgSrc must come before setImgClick because it assigns imgList; on a first
            // bind imgList is still null, so setImgClick would attach no handlers.
            setAllImgSrc();
            setImgClick();
            //添加打赏栏
			addDashangContent(findContentParam);
        }
    }

    public void setImgClick(){
        if (imgList != null && !imgList.isEmpty()) {
            // Capped at six slots: a post with eight images gets handlers on all six slots and on
            // no more.
            final int itemSize = imgList.size() > 6 ? 6 : imgList.size();
            final ArrayList<String> paths = new ArrayList<String>(); 
            // Paths always come from mediaOptionList, the full media, even when the slots show
            // thumbnails; with no full media the viewer gets an empty list.
            if (findContent.mediaOptionList != null && findContent.mediaOptionList.size()>0) {
                int size = findContent.mediaOptionList.size();
                for (int i = 0; i < size; i++) {
        			paths.add(findContent.mediaOptionList.get(i).path);
        		}
            }
            for (int i = 0; i < itemSize; i++) {
                View view = layoutImgs.get(i);
                // The loop index is copied to a final local so each listener keeps its own slot
                // number; tapping slot 2 opens the viewer at currentIndex 2.
                final int j = i;
                view.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("img_urls", paths);
                        intent.putExtra("currentIndex", j);
                        // The context is cast to Activity, so this view must be created with an
                        // Activity context for the tap to work.
                        ActivityTool.forwardTarget((Activity)context, ImageViewDetailUI.class, intent);
                    }
                });
            }
        }
    }
    
    @Override
    protected void setAllImgSrc() {
        super.setAllImgSrc();
        
        // Prefers thumbnails and falls back to full media. With neither, imgList is empty.
        if (findContent.thumbnailMediaOptionList  != null && findContent.thumbnailMediaOptionList .size() > 0) {
            imgList = findContent.thumbnailMediaOptionList ;
        } else if (findContent.mediaOptionList != null && findContent.mediaOptionList.size() > 0) {
            imgList = findContent.mediaOptionList;
        } else {
            imgList = new ArrayList<FindContentImgBean>();
        }
        // At most six images are shown. With four images, size is 4: slots 4 and 5 turn INVISIBLE,
        // the second row is shown, and slots 0 to 3 get images.
        int size = imgList.size() > 6 ? 6 : imgList.size();
        // A view bound again first hides the second row and the slots this post leaves empty.
        layoutImgRow2.setVisibility(View.GONE);
        for (int i = size; i < layoutImgs.size(); i++) {
            // INVISIBLE rather than GONE keeps the empty slots' space, so the images that are
            // shown keep their column positions.
            layoutImgs.get(i).setVisibility(View.INVISIBLE);
        }
        if (size > 0) {
            // The second row is shown again for more than three images.
            if (size > 3) {
                layoutImgRow2.setVisibility(View.VISIBLE);
            }
            
            for (int i = 0; i < size; i++) {
                FindContentImgBean imgBean = imgList.get(i);
                View convertView = layoutImgs.get(i);
                convertView.setVisibility(View.VISIBLE);
                ImageView ivImg = (ImageView)convertView.findViewById(UiTool.getResId("id", "ivImg"));
                final TextView iconGif = (TextView) convertView.findViewById(UiTool.getResId("id", "icon_gif"));
                // The GIF badge depends on a case-sensitive check for a path ending in .gif; a
                // path that fails StringTool.isNotNull hides the badge.
                if (StringTool.isNotNull(imgBean.path) && imgBean.path.endsWith(".gif")) {
                    iconGif.setVisibility(View.VISIBLE);
                } else {
                    iconGif.setVisibility(View.GONE);
                }
                // Each image is requested and sized as a square with sides of
                // FindTool.S_img_width_multi, and FindTool.S_defaultImgBitmap is passed as the
                // default bitmap.
                setImgViewSrc(ivImg, FindTool.S_img_width_multi, FindTool.S_img_width_multi, imgBean.path, FindTool.S_defaultImgBitmap);
                UiTool.setViewWidth(ivImg, FindTool.S_img_width_multi, FindTool.S_img_width_multi);
            }
        }
    }
    
}
