/*
 * Shows one opinion item of the feed: it inflates its layout, finds two team images, and fills
 * them and the base widgets of BaseContentView from a FindContentBean. setContent stores the bean,
 * writes the league, match day and picked result through setViewValues, loads logos through
 * setAllImgSrc, and then adds the reward data. Two style types are handled: G_style_guandian_zq
 * allows fcst 3, 1 and 0, while G_style_guandian_lq allows only 3 and 0 and swaps the logo order.
 */
package com.cysabex.widget.find.ui.control.content;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.cysabex.widget.find.domain.content.FindContentBean;
import com.cysabex.widget.find.tool.FindTool;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;

/**
 * 观点 内容view
 * 
 */
public class GuandianContentView extends BaseContentView {

    /**
     * Filled in setAllImgSrc, with the team each one shows chosen by styleType.
     */
    protected ImageView ivImg1;
    protected ImageView ivImg2;

    public GuandianContentView(Context context) {
        super(context, 0);
    }

    @Override
    protected void initViews() {
        layoutRoot = inflater.inflate(UiTool.getResId("layout", "find_homepage_item_guandian"), null);
        ivImg1 = (ImageView) layoutRoot.findViewById(UiTool.getResId("id", "ivImg1"));
        ivImg2 = (ImageView) layoutRoot.findViewById(UiTool.getResId("id", "ivImg2"));
        // The image fields are looked up first; base and tiezi views are bound before the root is
        // attached.
        initBaseViews();
        initTieziViews();
        addView(layoutRoot, layoutParams);
    }

    @Override
    public void setContent(FindContentBean findContentParam) {
        // A null bean is ignored and the item keeps its previous content.
        if (findContentParam != null) {
            findContent = findContentParam;
            setViewValues();
            setAllImgSrc();
            // 设置打赏数据
            addDashangContent(findContentParam);
        }
    }

    @Override
    protected void setViewValues() {
        super.setViewValues();
        tvFabiao.setText("发表了观点: ");
        if (findContent.view != null) {
            String matchDateTime = findContent.view.matchDateTime;
            // For a value of the form yyyy-MM-dd HH:mm, characters 5 to 9 keep the MM-dd part;
            // values of 10 characters or fewer are shown whole.
            if (matchDateTime != null && matchDateTime.length() > 10) {
                matchDateTime = matchDateTime.substring(5, 10);
            }
            tvTitle.setText(StringTool.getDefultNotNullStr(findContent.view.leagueName, "") + "  "
                    + StringTool.getDefultNotNullStr(matchDateTime, ""));
            tvBar.setTextColor(getResources().getColor(UiTool.getResId("color", "find_tiezi_detail_black")));
            // fcst 3 names the host and shows a home-win label, 1 clears the team text and shows a
            // draw label, and 0 names the away team; any other value leaves both texts as they
            // were.
            if (FindContentBean.G_style_guandian_zq == findContent.styleType) {
                if (3 == findContent.view.fcst) {
                    tvBar.setText(findContent.view.hostTeamName);
                    tvBarEnd.setText("  主胜");
                    tvBarEnd.setTextColor(Color.parseColor("#ff5777"));
                } else if (1 == findContent.view.fcst) {
                    tvBar.setText("");
                    tvBarEnd.setText("  平局");
                    tvBarEnd.setTextColor(Color.parseColor("#58c48d"));
                } else if (0 == findContent.view.fcst) {
                    tvBar.setText(findContent.view.awayTeamName);
                    tvBarEnd.setText("  客胜");
                    tvBarEnd.setTextColor(Color.parseColor("#5eb5e4"));
                }
            } else if (FindContentBean.G_style_guandian_lq == findContent.styleType) {
                // This style has no draw branch, so fcst 1 leaves the texts unchanged.
                if (3 == findContent.view.fcst) {
                    tvBar.setText(findContent.view.hostTeamName);
                    tvBarEnd.setText("  主胜");
                    tvBarEnd.setTextColor(Color.parseColor("#ff5777"));
                } else if (0 == findContent.view.fcst) {
                    tvBar.setText(findContent.view.awayTeamName);
                    tvBarEnd.setText("  客胜");
                    tvBarEnd.setTextColor(Color.parseColor("#5eb5e4"));
                }
            }
        }
    }

    @Override
    protected void setAllImgSrc() {
        // The base images are set first, then the two team logos.
        super.setAllImgSrc();

        if (findContent.view != null) {
            // For style 4, ivImg1 shows the host logo and ivImg2 the away logo; style 5 (basketball)
            // puts the away team first. A missing logo falls back to the default team image.
            if (FindContentBean.G_style_guandian_zq == findContent.styleType) {
                // Both size arguments are S_img_height_team, and the default team bitmap is passed
                // as the fallback image.
                if (StringTool.isNotNull(findContent.view.hostTeamLogo)) {
                    setImgViewSrc(ivImg1, FindTool.S_img_height_team,
                            FindTool.S_img_height_team, findContent.view.hostTeamLogo,
                            FindTool.S_defaultTeamBitmap);
                } else {
                    if (ivImg1 != null) {
                        ivImg1.setImageDrawable(FindTool.S_defaultTeamBitmap);
                    }
                }
                if (StringTool.isNotNull(findContent.view.awayTeamLogo)) {
                    setImgViewSrc(ivImg2, FindTool.S_img_height_team,
                            FindTool.S_img_height_team, findContent.view.awayTeamLogo,
                            FindTool.S_defaultTeamBitmap);
                } else {
                    if (ivImg2 != null) {
                        ivImg2.setImageDrawable(FindTool.S_defaultTeamBitmap);
                    }
                }
            } else if (FindContentBean.G_style_guandian_lq == findContent.styleType) {
                if (StringTool.isNotNull(findContent.view.awayTeamLogo)) {
                    setImgViewSrc(ivImg1, FindTool.S_img_height_team,
                            FindTool.S_img_height_team, findContent.view.awayTeamLogo,
                            FindTool.S_defaultTeamBitmap);
                } else {
                    if (ivImg1 != null) {
                        ivImg1.setImageDrawable(FindTool.S_defaultTeamBitmap);
                    }
                }
                if (StringTool.isNotNull(findContent.view.hostTeamLogo)) {
                    setImgViewSrc(ivImg2, FindTool.S_img_height_team,
                            FindTool.S_img_height_team, findContent.view.hostTeamLogo,
                            FindTool.S_defaultTeamBitmap);
                } else {
                    if (ivImg2 != null) {
                        ivImg2.setImageDrawable(FindTool.S_defaultTeamBitmap);
                    }
                }
            }
        }
    }
}
