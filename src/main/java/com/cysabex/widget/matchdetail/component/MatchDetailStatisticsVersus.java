/*
 * Shows the two teams side by side, each with a badge image and a name. Callers set an image
 * loader and the team data, then call updateViews after initView. The names are written on every
 * update, while a badge is requested only when a loader is present and its address passes
 * StringTool.isNotNull.
 */
package com.cysabex.widget.matchdetail.component;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.newimage.ImageBean;
import com.acpbase.common.util.newimage.ImageLoaderUtils;

/**
 * 统计对抗视图。<br>
 * 
 *
 */
public class MatchDetailStatisticsVersus extends ChildViewCollections {

    /** 图片加载器 */
    private ImageLoaderUtils imageLoaderUtils;

    /** 主队图标 */
    private ImageView ivHostIcon;

    /** 客队图标 */
    private ImageView ivGuestIcon;

    /** 主队名称 */
    private TextView tvHostName;

    /** 客队名称 */
    private TextView tvGuestName;

    /** 主队图标地址 */
    private String strHostIconUrl;

    /** 客队图标地址 */
    private String strGuestIconUrl;

    /** 主队名称 */
    private String strHostName;

    /** 客队名称 */
    private String strGuestName;

    /**
     * MatchDetailStatisticsVersus构造方法。<br>
     * 
     * @param context 资源文件上下文
     * 
     */
    public MatchDetailStatisticsVersus(Context context) {
        super(context);
    }

    /**
     * 设置图片加载器。<br>
     * 
     * @param loaderUtils 图片加载器
     * 
     */
    public void setImageLoaderUtils(ImageLoaderUtils loaderUtils) {
        // Optional: with no loader, updateViews skips both badges and sets only the names.
        imageLoaderUtils = loaderUtils;
    }

    /**
     * 设置双方队伍相关数据。<br>
     * 
     * @param strHostIconUrl 主队图标地址
     * @param strHostName 主队名称
     * @param strGuestIconUrl 客队图标地址
     * @param strGuestName 客队名称
     * 
     */
    public void setTeamData(String strHostIconUrl, String strHostName, String strGuestIconUrl,
            String strGuestName) {
        // Values are only stored; nothing is shown until updateViews.
        this.strHostIconUrl = strHostIconUrl;
        this.strHostName = strHostName;
        this.strGuestIconUrl = strGuestIconUrl;
        this.strGuestName = strGuestName;
    }

    @Override
    protected void loadViews() {
        // All four views are found inside the root passed to initView.
        ivHostIcon = (ImageView) contentView.findViewById(UiTool.getResId("id", "ivHostIconStatVersus"));
        tvHostName = (TextView) contentView.findViewById(UiTool.getResId("id",
                "tvHostNameStatVersus"));
        ivGuestIcon = (ImageView) contentView.findViewById(UiTool.getResId("id", "ivGuestIconStatVersus"));
        tvGuestName = (TextView) contentView.findViewById(UiTool.getResId("id",
                "tvGuestNameStatVersus"));
    }

    @Override
    public void updateViews() {
        if (imageLoaderUtils != null) {
            if (StringTool.isNotNull(strHostIconUrl)) {
                // Each badge is requested at 64 by 64 dp, converted to pixels for this context.
                ImageBean mImageBean = new ImageBean(strHostIconUrl, UiTool.dpToPx(resContext,
                        64), UiTool.dpToPx(resContext, 64), 0);
                // Loading is handed to the loader together with the target view, so when the image
                // appears depends on that loader.
                imageLoaderUtils.loadImage(mImageBean, ivHostIcon);
            }
            if (StringTool.isNotNull(strGuestIconUrl)) {
                ImageBean mImageBean = new ImageBean(strGuestIconUrl, UiTool.dpToPx(resContext,
                        64), UiTool.dpToPx(resContext, 64), 0);
                imageLoaderUtils.loadImage(mImageBean, ivGuestIcon);
            }
        }

        // A null name passed to setText shows as empty text.
        tvHostName.setText(strHostName);
        tvGuestName.setText(strGuestName);
    }

}
