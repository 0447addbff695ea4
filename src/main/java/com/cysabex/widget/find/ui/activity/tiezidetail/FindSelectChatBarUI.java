/*
 * Lets the user pick a bar and returns it to the caller as an activity result. onCreate builds the
 * list over an empty barList, then requests all bars; the handler refills barList with the hot
 * clubs first, flagged through corner = 1, followed by the other clubs, and redraws. BarAdater
 * shows each entry with its logo and a HOT tag for flagged ones, and a tap on a row hands its
 * name, id and logo path back with RESULT_OK, while the back button finishes with RESULT_CANCELED.
 */
package com.cysabex.widget.find.ui.activity.tiezidetail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cysabex.widget.find.domain.bar.AllBarsBean;
import com.cysabex.widget.find.domain.bar.SnsClubResponse;
import com.cysabex.widget.find.tool.FindUrlTool;
import com.acpbase.common.domain.BaseBean;
import com.acpbase.common.ui.BaseUI;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.net.NetParam;
import com.acpbase.common.util.newimage.ImageBean;
import com.acpbase.common.util.newimage.ImageLoaderUtils;
import com.acpbase.common.util.xml.BaseNetHandler;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;

public class FindSelectChatBarUI extends BaseUI {

    private View tv_cancle;
    /**
     * Shared by the network handler, which refills it, and the adapter, which reads it for each
     * row; adapter positions index straight into it.
     */
    private ArrayList<SnsClubResponse> barList;
    private ListView lv_list;
    private BarAdater mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the list is built so getView can load logos as soon as rows appear.
        imageLoaderUtils = ImageLoaderUtils.getInstance(this);
        initViews();
        getBarData();
    }

    // 获取吧数据
    private void getBarData() {
        BaseNetHandler mHandler = new BaseNetHandler(context) {

            @Override
            public void handleFirst() {
            }

            @SuppressWarnings("unchecked")
            @Override
            public void handleBean(int returnCode, BaseBean baseBean) {
                // Only return code 1 is parsed; any other code leaves the list and the screen
                // unchanged.
                switch (returnCode) {
                    case 1:
                        // Any exception from parsing or from reading the two club lists is caught
                        // and printed, and the adapter is then not notified.
                        try {
                            AllBarsBean allBarBean = JSON.parseObject(baseBean.respMesg, AllBarsBean.class);

                            if (allBarBean != null) {
                                // Cleared first so a later response replaces the entries rather
                                // than appending to them.
                                barList.clear();
                                if (!allBarBean.hotClubs.isEmpty()) {
                                    // hot 热门
                                    barList.addAll(allBarBean.hotClubs);
                                    // At this point barList holds only the hot clubs, so only they
                                    // get corner = 1; the other clubs are added afterwards and
                                    // keep the corner value they were parsed with.
                                    for (SnsClubResponse bar : barList) {
                                        bar.corner = 1;
                                    }
                                }
                                if (!allBarBean.otherClubs.isEmpty()) {
                                    // list
                                    barList.addAll(allBarBean.otherClubs);

                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        NetParam netParam = new NetParam(context, FindUrlTool.getAllBars(), null, mHandler, 1);
        netConnect.addNet(netParam);
    }

    private void initViews() {
        setContentView(UiTool.getResId("layout", "find_select_chat_bar"));
        tv_cancle = findViewById(UiTool.getResId("id", "tv_back"));
        lv_list = (ListView) findViewById(UiTool.getResId("id", "lv_list"));
        barList = new ArrayList<SnsClubResponse>();
        mAdapter = new BarAdater();
        lv_list.setAdapter(mAdapter);
        lv_list.setFooterDividersEnabled(false);
        tv_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                FindSelectChatBarUI.this.finish();
            }
        });
    }

    /**
     * The caller reads the result under the keys barName, clubId and iconurl, taken from the
     * barList row at childPosition.
     */
    private void setCallBackData(int groupPosition, int childPosition) {
        Intent data = new Intent();
        data.putExtra("barName", barList.get(childPosition).name);
        data.putExtra("clubId", barList.get(childPosition).id);
        data.putExtra("iconurl", barList.get(childPosition).logoPath);
        setResult(RESULT_OK, data);
        finish();

    }

    public class BarAdater extends BaseAdapter {

        @Override
        public int getCount() {
            return barList.size();
        }

        @Override
        public Object getItem(int position) {
            return barList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever barList is refilled.
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            ViewHolder holder;
            // Rows are recycled: a view is inflated only when none is offered, and its child views
            // are cached in a ViewHolder tag so later binds skip the lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, UiTool.getResId("layout", "find_select_chat_bar_item"), null);
                holder.tv_icon = (TextView) convertView.findViewById(UiTool.getResId("id", "tv_icon"));
                holder.tv_bar_name = (TextView) convertView.findViewById(UiTool.getResId("id", "tv_bar_name"));
                holder.tv_tag = (TextView) convertView.findViewById(UiTool.getResId("id", "tv_tag"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final SnsClubResponse snsclub = barList.get(position);
            String barName = snsclub.name;
            holder.tv_bar_name.setText(barName);
            // Reset on every bind so a recycled row starts from the default logo before loadImage
            // is asked for this bar's logoPath.
            holder.tv_icon.setBackgroundResource(UiTool.getResId("drawable", "find_bar_logo_default"));

            // Both branches set visibility because rows are reused; without the GONE branch a row
            // recycled from a hot club would still show HOT.
            if (snsclub.corner == 1) {
                holder.tv_tag.setVisibility(View.VISIBLE);
                holder.tv_tag.setText("HOT");
            } else {
                holder.tv_tag.setVisibility(View.GONE);
            }
            // The logo is requested 40 dp square, converted to pixels for this screen, e.g. 80 px
            // at a density of 2.
            int wh = UiTool.dpToPx(context, 40);
            ImageBean data = new ImageBean(snsclub.logoPath, wh, wh, 0);
            imageLoaderUtils.loadImage(data ,holder.tv_icon);
            // The listener is replaced on each bind so a recycled view reports its current
            // position, not the one it was first created for.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setCallBackData(0, position);
                }
            });
            return convertView;
        }
    }

    private class ViewHolder {
        public TextView tv_bar_name, tv_icon, tv_tag;
    }

}
