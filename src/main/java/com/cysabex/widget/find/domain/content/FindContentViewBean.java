/*
 * Holds the match attached to a post. getShareInfo turns the home-team forecast in fcst into a
 * short share text.
 */
package com.cysabex.widget.find.domain.content;

import com.acpbase.common.domain.BaseBean;

/*
 * 赛事实体类(view)
 */
public class FindContentViewBean extends BaseBean {

    public String matchId;//赛事id
    public int matchType;
    public String currRound;//赛事轮次
    public String matchDateTime;//赛事时间
    public String leagueName;//赛事联赛名称

    public String hostTeamName;//赛事主队名称
    public String hostTeamLogo;//赛事主队logo

    public String awayTeamName;//赛事客队名称
    public String awayTeamLogo;//赛事客队logo

    public int fcst;//主队预测

    public String getShareInfo() {
        // fcst 3 gives hostTeamName plus the win suffix, 1 gives the draw text, and 0 gives
        // awayTeamName plus the win suffix. Any other value, such as 2, gives an empty string.
        String shareinfo = "";
        if (fcst == 3) {
            shareinfo = hostTeamName + "胜";
        } else if (fcst == 1) {
            shareinfo = "平局";
        } else if (fcst == 0) {
            shareinfo = awayTeamName + "胜";
        }
        return shareinfo;
    }

}
