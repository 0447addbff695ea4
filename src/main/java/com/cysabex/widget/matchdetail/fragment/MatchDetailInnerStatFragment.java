/*
 * Shows a match's host-versus-guest statistics as a pull-to-refresh list. loadMembers wires up the
 * adapter, the pull listener and the auto-refresh task. For a match that has not started, it shows
 * a "not started" footer and sends no request. Otherwise it requests the statistics once and,
 * while the match is playing, registers it for automatic re-requests. Each response reaches
 * onDataLoaded, which parses the JSON into a MatchStatBean, rebuilds statDataList through
 * extractStatisticData, shows or hides the no-data footer and notifies the adapter. statDataList
 * is the only state shared between loading and the adapter, and null there means no rows.
 */
package com.cysabex.widget.matchdetail.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.cysabex.widget.control.refresh.XListView;
import com.cysabex.widget.matchdetail.component.MatchDetailStatisticsItem;
import com.cysabex.widget.matchdetail.module.MatchStatBean;
import com.cysabex.widget.matchdetail.util.MatchUtil;
import com.cysabex.widget.matchdetail.util.network.MatchAutoRefresh;
import com.acpbase.common.domain.BaseBean;
import com.acpbase.common.util.UiTool;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MatchDetailInnerStatFragment extends BaseMatchDetailFragment {
    /**
     * Request code sent with every getMatchStatisticFT call in this class and matched in
     * onDataLoaded; responses with any other type only stop the refresh indicator and renotify the
     * adapter.
     */
    private final int RESULT_DETAIL_STATISTICS = 1;

    /**
     * Footer shown when there are no rows; which layout it holds is chosen once in loadMembers
     * from the match state.
     */
    private View nodataView;
    private XListView lvContent;
    private BaseAdapter adapterContent;
    private XRefreshImplementation refreshImplementation;// 刷新实现
    private XRefreshScrollImplementation scrollImplementation;// 滑动监听实现
    /**
     * Rows read by the adapter; rebuilt in place by extractStatisticData and set to null whenever
     * a response yields no usable data, which makes getCount return 0.
     */
    private List<MatchDetailStatisticsItem.StatisticsInfo> statDataList;

    @Override
    protected View loadViews() {
        // Resource ids are looked up by name through UiTool, so layout and view names must match
        // the packaged resources exactly.
        fragmentView = LayoutInflater.from(resContext).inflate(UiTool.getResId("layout", "matchdetail_inner_page_statistics"), null);
        lvContent = (XListView) fragmentView.findViewById(UiTool.getResId("id", "lvInnerPageStat"));
        return fragmentView;
    }

    @Override
    protected void loadMembers() {
        adapterContent = new StatisticsListAdapter();
        refreshImplementation = new XRefreshImplementation();
        scrollImplementation = new XRefreshScrollImplementation();

        // refreshTask is inherited; startRefresh registers betId with it, and its onUpdata
        // callback re-requests the statistics.
        refreshTask = new MatchDetailStatisticAutoRefresh();

        // Pull-down stays on and load-more off, so of the listener's callbacks only onRefresh
        // triggers a request here.
        lvContent.setPullRefreshEnable(true);
        lvContent.setPullLoadEnable(false);
        lvContent.setXListViewListener(refreshImplementation);
        lvContent.setAdapter(adapterContent);

        // nodataView must be inflated before toggleDataStatus(false) runs, because that call
        // attaches it as the footer.
        if (MatchUtil.isNotStart(matchItem)) {
            nodataView = LayoutInflater.from(resContext).inflate(UiTool.getResId("layout", "matchdetail_common_nodata_nostart"), null);
            toggleDataStatus(false);
        } else {
            nodataView = LayoutInflater.from(resContext).inflate(UiTool.getResId("layout", "matchdetail_common_nodata_nocontent"), null);
            // Finished matches get only this request plus manual pull-downs; playing matches are
            // also added to the auto-refresh task.
            getMatchDetailServer().getMatchStatisticFT(betId, RESULT_DETAIL_STATISTICS);
            if (MatchUtil.isPlaying(matchItem)) {
                startRefresh();
            }
        }
    }

    @Override
    protected void postSetup() {

    }

    @Override
    protected void updateViews() {

    }

    @Override
    protected void onDataLoaded(int type, BaseBean bean) {
        super.onDataLoaded(type, bean);
        // Ends the pull-down indicator on every response, including a null bean or an unhandled
        // type.
        lvContent.stopRefresh();
        MatchStatBean statBean;
        if (bean != null) {
            String json = bean.getRespMesg();
            switch (type) {
                case RESULT_DETAIL_STATISTICS:
                    try {
                        // A parse failure is handled like a null result, so it falls into the
                        // no-data branch below.
                        statBean = JSONObject.parseObject(json, MatchStatBean.class);
                    } catch (Exception e) {
                        statBean = null;
                    }
                    // Host and guest stats are both dereferenced in extractStatisticData, so a
                    // response missing either, or one that is not JSON, is shown as no data, and
                    // any earlier rows are dropped.
                    if (statBean != null && statBean.hostStat != null && statBean.guestStat != null) {
                        // Footer state is set before the rows are rebuilt; both happen before the
                        // single notifyDataSetChanged at the end.
                        toggleDataStatus(true);
                        extractStatisticData(statBean);
                    } else {
                        statDataList = null;
                        toggleDataStatus(false);
                    }
                    break;
                default:
                    break;
            }

        } else {
            // A null bean clears the rows, so earlier statistics are not left on screen.
            statDataList = null;
            toggleDataStatus(false);
        }

        // Runs on every path so the list always reflects the rebuilt, cleared or unchanged
        // statDataList.
        adapterContent.notifyDataSetChanged();
    }

    /**
     * 对外接口-开启自动刷新
     */
    @Override
    public void startRefresh() {
        // Only adds the match id to the task; repeated calls pass the same betId each time.
        refreshTask.addMatch(betId);
    }

    /**
     * 切换数据状态-有数据or无数据
     *
     * @param isHaveData
     */
    private void toggleDataStatus(boolean isHaveData) {
        // The counts assume exactly one other footer is already on the list: a count of 1 means
        // nodataView is absent and more than 1 means it is attached, so repeated calls with the
        // same flag add or remove it at most once.
        if (isHaveData) {
            if (lvContent.getFooterViewsCount() > 1) {
                lvContent.removeFooterView(nodataView);
            }
        } else {
            if (lvContent.getFooterViewsCount() == 1) {
                lvContent.addFooterView(nodataView);
            }
        }
    }

    private void extractStatisticData(MatchStatBean bean) {
        // The list object is reused and cleared rather than replaced, so rows from the previous
        // response never mix with new ones.
        if (statDataList == null) {
            statDataList = new ArrayList<MatchDetailStatisticsItem.StatisticsInfo>();
        } else {
            statDataList.clear();
        }
        // Rows are built only when matchType is 1; for any other value the cleared list stays
        // empty.
        if (matchType == 1) {
            MatchDetailStatisticsItem.StatisticsInfo infoItem;
            //控球率
            if (bean.hostStat.ballPossession != -1 && bean.guestStat.ballPossession != -1) {
                // The possession row is the only one that passes true as the last argument.
                infoItem = new MatchDetailStatisticsItem.StatisticsInfo(
                        bean.hostStat.ballPossession,
                        "控球率",
                        bean.guestStat.ballPossession,
                        true);
                statDataList.add(infoItem);
            }

            //射门
            if (bean.hostStat.shotsOnGoal != -1 && bean.hostStat.shotsOffGoal != -1
                    && bean.guestStat.shotsOnGoal != -1 && bean.guestStat.shotsOffGoal != -1) {
                // Total shots is on-target plus off-target, so a host with 4 on and 6 off shows 10
                // here and 4 in the next row. One check guards both rows, so they appear together
                // or not at all.
                infoItem = new MatchDetailStatisticsItem.StatisticsInfo(
                        bean.hostStat.shotsOnGoal + bean.hostStat.shotsOffGoal,
                        "射门",
                        bean.guestStat.shotsOnGoal + bean.guestStat.shotsOffGoal,
                        false);
                statDataList.add(infoItem);
                // 射正
                infoItem = new MatchDetailStatisticsItem.StatisticsInfo(
                        bean.hostStat.shotsOnGoal,
                        "射正",
                        bean.guestStat.shotsOnGoal,
                        false);
                statDataList.add(infoItem);
            }

            //角球
            if (bean.hostStat.cornerKicks != -1 && bean.guestStat.cornerKicks != -1) {
                infoItem = new MatchDetailStatisticsItem.StatisticsInfo(
                        bean.hostStat.cornerKicks,
                        "角球",
                        bean.guestStat.cornerKicks,
                        false);
                statDataList.add(infoItem);
            }

            // 任意球
            if (bean.hostStat.freeKicks != -1 && bean.guestStat.freeKicks != -1) {
                infoItem = new MatchDetailStatisticsItem.StatisticsInfo(
                        bean.hostStat.freeKicks,
                        "任意球",
                        bean.guestStat.freeKicks,
                        false);
                statDataList.add(infoItem);
            }

            // 球门球
            if (bean.hostStat.goalKicks != -1 && bean.guestStat.goalKicks != -1) {
                infoItem = new MatchDetailStatisticsItem.StatisticsInfo(
                        bean.hostStat.goalKicks,
                        "球门球",
                        bean.guestStat.goalKicks,
                        false);
                statDataList.add(infoItem);
            }

            // 界外球
            if (bean.hostStat.throwIns != -1 && bean.guestStat.throwIns != -1) {
                infoItem = new MatchDetailStatisticsItem.StatisticsInfo(
                        bean.hostStat.throwIns,
                        "界外球",
                        bean.guestStat.throwIns,
                        false);
                statDataList.add(infoItem);
            }

            // 越位
            if (bean.hostStat.offSides != -1 && bean.guestStat.offSides != -1) {
                infoItem = new MatchDetailStatisticsItem.StatisticsInfo(
                        bean.hostStat.offSides,
                        "越位",
                        bean.guestStat.offSides,
                        false);
                statDataList.add(infoItem);
            }

            // 扑救
            if (bean.hostStat.goalKeeperSaves != -1 && bean.guestStat.goalKeeperSaves != -1) {
                infoItem = new MatchDetailStatisticsItem.StatisticsInfo(
                        bean.hostStat.goalKeeperSaves,
                        "扑救",
                        bean.guestStat.goalKeeperSaves,
                        false);
                statDataList.add(infoItem);
            }

            // 犯规
            if (bean.hostStat.fouls != -1 && bean.guestStat.fouls != -1) {
                infoItem = new MatchDetailStatisticsItem.StatisticsInfo(
                        bean.hostStat.fouls,
                        "犯规",
                        bean.guestStat.fouls,
                        false);
                statDataList.add(infoItem);
            }

            // 黄牌
            if (bean.hostStat.yellowCard != -1 && bean.guestStat.yellowCard != -1) {
                infoItem = new MatchDetailStatisticsItem.StatisticsInfo(
                        bean.hostStat.yellowCard,
                        "黄牌",
                        bean.guestStat.yellowCard,
                        false);
                statDataList.add(infoItem);
            }

            // 黄红牌
            if (bean.hostStat.yellowRedCard != -1 && bean.guestStat.yellowRedCard != -1) {
                infoItem = new MatchDetailStatisticsItem.StatisticsInfo(
                        bean.hostStat.yellowRedCard,
                        "黄红牌",
                        bean.guestStat.yellowRedCard,
                        false);
                statDataList.add(infoItem);
            }

            // 红牌
            if (bean.hostStat.redCard != -1 && bean.guestStat.redCard != -1) {
                infoItem = new MatchDetailStatisticsItem.StatisticsInfo(
                        bean.hostStat.redCard,
                        "红牌",
                        bean.guestStat.redCard,
                        false);
                statDataList.add(infoItem);
            }

            // 伤停
            if (bean.hostStat.missingPlayerCount != -1 && bean.guestStat.missingPlayerCount != -1) {
                infoItem = new MatchDetailStatisticsItem.StatisticsInfo(
                        bean.hostStat.missingPlayerCount,
                        "伤停",
                        bean.guestStat.missingPlayerCount,
                        false);
                statDataList.add(infoItem);
            }
        }
    }

    /**
     * 滚球数据自动刷新
     */
    private class MatchDetailStatisticAutoRefresh extends MatchAutoRefresh {
        @Override
        public void onUpdata(long matchId) {
            // Requests with the id the task hands back, which is the betId registered in
            // startRefresh.
            getMatchDetailServer().getMatchStatisticFT(matchId, RESULT_DETAIL_STATISTICS);
        }
    }

    /**
     * adapter
     */
    private class StatisticsListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as zero rows, which is how "no data" reaches the list.
            return statDataList == null ? 0 : statDataList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for any position past the end instead of throwing, and getView checks
            // for that.
            if (statDataList != null && statDataList.size() > position) {
                return statDataList.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final MatchDetailStatisticsItem holder;
            // New views get a MatchDetailStatisticsItem stored as their tag; recycled views reuse
            // the one already attached.
            if (convertView == null) {
                holder = new MatchDetailStatisticsItem(resContext);
                holder.initView(null, UiTool.getResId("layout", "matchdetail_inner_page_statistics_item"));
                convertView = holder.getContentView();
                convertView.setTag(holder);
            } else {
                holder = (MatchDetailStatisticsItem) convertView.getTag();
            }
            MatchDetailStatisticsItem.StatisticsInfo info = (MatchDetailStatisticsItem.StatisticsInfo) getItem(position);
            if (info != null) {
                try {
                    holder.setInfo(info);
                    // Both flags are set on every bind because recycled views keep the flags from
                    // their last row; a single-row list gets both the header and footer flag on
                    // row 0.
                    if (position == 0) {
                        holder.setHeaderFlag(true);
                    } else {
                        holder.setHeaderFlag(false);
                    }

                    if (position == getCount() - 1) {
                        holder.setFooterFlag(true);
                    } else {
                        holder.setFooterFlag(false);
                    }

                    // Any exception thrown while binding is caught, so the view keeps whatever it
                    // showed before.
                    holder.updateViews();
                } catch (Exception e) {

                }
            } else {
                convertView = null;
            }
            return convertView;
        }

    }

    /**
     * 下拉刷新
     */
    private class XRefreshImplementation implements XListView.IXListViewListener {

        @Override
        public void onRefresh() {
            // Manual pull-down uses the same request as the initial load, and its response stops
            // the indicator in onDataLoaded.
            getMatchDetailServer().getMatchStatisticFT(betId, RESULT_DETAIL_STATISTICS);
        }

        @Override
        public void onLoadMore() {
        }

        @Override
        public void onShowBottomBtn(boolean show) {
        }

    }

    /**
     * 滚动监听
     */
    private class XRefreshScrollImplementation implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

    }
}
