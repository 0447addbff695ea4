/*
 * Loads the clubs tied to the user given by otherId and lists them with a join button on each row.
 * onCreateView builds the list, and getdata queues a request tagged 1 and shows a loading popup.
 * mHandler takes the reply, parses it into barBean and builds the adapter. Join taps first check
 * for a logged-in user. They then either join the club through JoinBarTool or open that club's
 * home screen.
 */
package com.cysabex.widget.find.ui.fragment.bar;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cysabex.widget.find.domain.bar.HisBarBean;
import com.cysabex.widget.find.domain.common.PopwidnowBean;
import com.cysabex.widget.find.tool.FindUrlTool;
import com.cysabex.widget.find.tool.InterestAdapter;
import com.cysabex.widget.find.tool.JoinBarTool;
import com.cysabex.widget.find.ui.activity.bar.BarHomeUI;
import com.cysabex.widget.find.ui.control.dialog.CommonPopwindow;
import com.acpbase.common.domain.AppData;
import com.acpbase.common.domain.BaseBean;
import com.acpbase.common.ui.BaseFragment;
import com.acpbase.common.util.ActivityTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.net.NetConnect;
import com.acpbase.common.util.net.NetParam;
import com.acpbase.common.util.xml.BaseNetHandler;
import com.alibaba.fastjson.JSON;

public class HisBarFragment extends BaseFragment {
	/**
	 * Used only to build the request URL; stays 0 when the no-argument constructor is used.
	 */
	public long otherId = 0;
	public ListView hisBarListView;
	public InterestAdapter adapter;
	public HisBarBean barBean = new HisBarBean();
	public TextView emptyView;
	public HisBarFragment(long otherId){
		this.otherId = otherId;
	}
	public HisBarFragment() {
		super();
	}
	private CommonPopwindow pcw;
	protected void initAdapter() {
		// The adapter gets the snsClub list of the current barBean, so this must run after each
		// parse that replaces barBean.
		adapter = new InterestAdapter(baseUI, barBean.snsClub) {

			@Override
			public void OnJoinClick(View v, final int position) {
					// With no logged-in user, the login screen opens with request code 1 and the
					// LOGIN_BET flag instead of joining.
					if (AppData.userData == null) {
						ActivityTool.forwardTarget(
								baseUI,
								"uikey_user_login", 1,
								new String[][] { {"LOGIN_BET","1"} });
					} else {
						// A joinStatus of 0 sends a join request; any other value opens the club's
						// home screen.
						if(barBean.snsClub.get(position).joinStatus==0){
							JoinBarTool.joinBar(baseUI, baseUI.netConnect, barBean.snsClub.get(position).id, new JoinBarTool.JoinCallBack() {
								
								@Override
								public void joinSuc() {
									// Marks the row as joined in memory, so the next tap on it
									// opens the club instead of joining again.
									barBean.snsClub.get(position).joinStatus = 1;
									adapter.notifyDataSetChanged();
									CommonPopwindow.showFloatingPopWindow(baseUI, new PopwidnowBean("加入成功！"));
								}
								
								@Override
								public void joinFail(String re) {
									CommonPopwindow.showFloatingPopWindow(baseUI, new PopwidnowBean(re));
								}
							});
						}else{
							Intent intent = new Intent();
							intent.putExtra("clubId", barBean.snsClub.get(position).id);
							ActivityTool.forwardTarget(baseUI, BarHomeUI.class, intent);
						}
						
					}

			}

		};
		hisBarListView.setAdapter(adapter);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		// Inflated with a null parent, so the caller must supply any layout params the root needs.
		View view = inflater.inflate(UiTool.getResId("layout", "find_bar_hisbar"), null);
		hisBarListView = (ListView) view.findViewById(UiTool.getResId("id", "find_hisbar"));
		emptyView = (TextView)view.findViewById(UiTool.getResId("id", "empty"));
		// The empty text shows while the list has no adapter or no rows, including before the
		// reply arrives.
		hisBarListView.setEmptyView(emptyView);
		getdata();
		return view;
	}

	private void getdata() {
		// Tag 1 here must match case 1 in mHandler.handleBean.
		NetParam params = new NetParam(baseUI, FindUrlTool.getOtherBarUrl(otherId), null, mHandler, 1);
		// Creates the host's shared connection on first use, so later requests from the same
		// screen reuse it.
		if (baseUI.netConnect == null) {
			baseUI.netConnect = new NetConnect();
		}
		baseUI.netConnect.addNet(params);
		// The popup is kept in a field so both the success path and the error path in mHandler can
		// close it.
		pcw = CommonPopwindow.showLoadingPopWindow(baseUI);
	}

	public BaseNetHandler mHandler = new BaseNetHandler(baseUI) {

		@Override
		public void handleFirst() {
		}

		@Override
		public void handleBean(int reqTag, BaseBean respBean) {
			switch (reqTag) {
			case 1:
				try {
					// If parsing throws, initAdapter is skipped and the list stays as it was.
					barBean = JSON.parseObject(respBean.respMesg,
							HisBarBean.class);
					initAdapter();
				} catch (Exception e) {
				}finally{
					// The finally block closes the loading popup whether or not the parse
					// succeeded.
					if(pcw!=null){
						pcw.dismiss();
					}
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void handleNetError() {
			// A network failure also closes the popup and leaves the list empty.
			if(pcw!=null){
				pcw.dismiss();
			}
				
		}

	};
}
