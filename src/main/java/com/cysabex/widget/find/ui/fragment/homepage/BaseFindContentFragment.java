/*
 * Base fragment for a paged content feed: it keeps a list of content beans alongside a matching
 * row of views in scrollSubLayout. Pull-to-refresh and load-next reach it through
 * FindRefreshScrollView, pages are fetched through FindContentDataTool, and local broadcasts about
 * likes, comments and votes patch single rows. A subclass sets findParamBean, inflates
 * viewFragmemt and calls init before onActivityCreated triggers queryData. isRefreshTop and
 * isRefreshBottom mark which kind of request is outstanding, and onConetntDataLoaded uses them to
 * decide between replacing and appending. Children below scrollView.topChildCount are header
 * views, so content item i is child topChildCount + i.
 */
package com.cysabex.widget.find.ui.fragment.homepage;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cysabex.widget.find.domain.common.PopwidnowBean;
import com.cysabex.widget.find.domain.content.FindConListBean;
import com.cysabex.widget.find.domain.content.FindContentBean;
import com.cysabex.widget.find.domain.content.FindParamBean;
import com.cysabex.widget.find.domain.content.ScrollStateBean;
import com.cysabex.widget.find.domain.detail.TouPiaoDetailBean;
import com.cysabex.widget.find.service.community.MyCommunityCallBack;
import com.cysabex.widget.find.service.community.QueryContentCallBack;
import com.cysabex.widget.find.tool.FindContentDataTool;
import com.cysabex.widget.find.tool.FindCutPostsTool;
import com.cysabex.widget.find.tool.FindTool;
import com.cysabex.widget.find.ui.control.content.BaseContentView;
import com.cysabex.widget.find.ui.control.content.FindRefreshScrollView;
import com.cysabex.widget.find.ui.control.content.FindScrollView;
import com.cysabex.widget.find.ui.control.content.TouPiaoContentView;
import com.cysabex.widget.find.ui.control.dialog.CommonPopwindow;
import com.acpbase.common.ui.BaseFragment;
import com.acpbase.common.util.DebugLog;
import com.acpbase.common.util.LocalLocalReceiverTool;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;

import java.util.ArrayList;

/**
 * 内容fragment基类（所有的内容流）
 */
public abstract class BaseFindContentFragment extends BaseFragment implements FindRefreshScrollView.ScrollViewRefreshListener, FindContentDataTool.ConetntDataCallback
{
	/**
	 * Kept in step with the content views in scrollSubLayout: item i is child topChildCount + i,
	 * so any removal or insertion must be made in both.
	 */
	public ArrayList<FindContentBean> contentList;
	public QueryContentCallBack queryContentCallBack;
	public LayoutInflater layoutInflater;
	public FindParamBean findParamBean;
	public View viewFragmemt;
	public FindScrollView scrollView;
	public FindRefreshScrollView refreshView;
	public int fragmentHeight;
	/**
	 * 是否显示查询时的loading框
	 */
	public boolean isShowLoading = true;
	public LinearLayout scrollSubLayout, scrollParentLayout;
	public MyCommunityCallBack myCommunityCallBack;
	/**
	 * Set from sending a first-page request until its result arrives; queryData sends nothing
	 * while this or isRefreshBottom is set.
	 */
	public boolean isRefreshTop = false;
	/**
	 * Set from sending a next-page request until its result arrives.
	 */
	public boolean isRefreshBottom = false;
	public LocalLocalReceiverTool localLocalReceiverTool;
	public int currentContentType = 0;
	/**
	 * Loading popup, created at most once and cleared by dismissCpw.
	 */
	private CommonPopwindow cpw;
	/**
	 * These three actions are registered in init and told apart in broadcastReceiver.
	 */
	public final String TIEZI_HASLIKE = "com.find.msg_content.haslike";
	public final String TIEZI_COMMNETCOUNT = "com.find.msg_content.commnetcount";
	public final String TIEZI_VOTED = "com.find.msg_content.voted";
	/**
	 * Shared by every content view added: full width, height of its content.
	 */
	public LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		queryData();
	}

	@SuppressLint("NewApi")
	public void init()
	{
		// init must run before any query: queryData sends nothing while refreshView is still null.
		contentList = new ArrayList<FindContentBean>();
		FindTool.initImgStaticVaues(baseUI);
		scrollParentLayout = (LinearLayout) viewFragmemt.findViewById(UiTool.getResId("id", "scrollParentLayout"));
		scrollView = (FindScrollView) viewFragmemt.findViewById(UiTool.getResId("id", "scrollContent"));
		scrollSubLayout = (LinearLayout) viewFragmemt.findViewById(UiTool.getResId("id", "scrollSubLayout"));
		refreshView = new FindRefreshScrollView(scrollParentLayout, scrollView, scrollSubLayout, this);
		refreshView.init(baseUI);
		// Prefixing the current time in milliseconds makes the action unique to this init, e.g.
		// "_state_barhome" becomes "<millis>_state_barhome"; the scroll view gets it and
		// notifyList broadcasts on it.
		findParamBean.receiveAction = System.currentTimeMillis() + findParamBean.receiveAction;
		scrollView.init(findParamBean.receiveAction);
		scrollView.setOnScrollDownlistener(refreshView);
		scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		DebugLog.logInfo("内容流fragment--receiveAction:" + findParamBean.receiveAction + "  pageType:" + findParamBean.pageType);
		
		localLocalReceiverTool = new LocalLocalReceiverTool();
		localLocalReceiverTool.registerReceiver(baseUI, broadcastReceiver, TIEZI_HASLIKE, TIEZI_COMMNETCOUNT, TIEZI_VOTED);
	}

	/**
	 * 自定义刷新动作
	 */
	public void queryData()
	{
		// A request is sent only when an agent value exists and no other request is outstanding.
		// Callers set their flag after this call, so the flag does not block their own request.
		if (FindTool.hasAgentValue() && (!isRefreshTop && !isRefreshBottom))
		{
			if (refreshView != null)
			{
				// The popup appears only for pageType 11 and only on the first query, because
				// isShowLoading is then cleared.
				if(isShowLoading && findParamBean.pageType == 11)
				{
					if (cpw == null) {
						cpw = CommonPopwindow.showLoadingPopWindow(baseUI);
					}
					isShowLoading = false;
				}
				// The result comes back through onConetntDataLoaded.
				FindContentDataTool.getContentList(baseUI, findParamBean, this);
			}
		}
	}
	
	/**
	 * 是否为正在查询数据
	 *@return
	 */
	public boolean isQuerying()
	{
		return isRefreshTop || isRefreshBottom;
	}

	/**
	 * 添加元素view
	 *@param addContentList
	 */
	public void addContentViews(ArrayList<FindContentBean> addContentList)
	{
		int size = addContentList.size();
		// Positions continue from the current list size, which is correct because
		// onConetntDataLoaded adds the beans to contentList only after this; with 10 items already
		// shown, new ones get 10, 11 and so on.
		int posStart = contentList.size();
		for(int i = 0; i < size; i++)
		{
			FindContentBean findContent = addContentList.get(i);
			findContent.position = posStart++;
			if(findParamBean.pageType == 11)
			{
				findContent.zdCornerFlag = 1;
			}
			// The view class is chosen from styleType.
			BaseContentView contentView = BaseContentView.getFindContentView(findContent.styleType, baseUI, findParamBean.receiveAction, findParamBean.pageType);
			contentView.setContent(findContent);
			scrollSubLayout.addView(contentView, layoutParams);
			if(findParamBean.pageType == 2)
			{
				setItemOnLongClick(contentView);
			}
			// The selector is hidden for every pageType except 0, 1, 3, 9 and 11.
			if((findParamBean.pageType != 0
				&& findParamBean.pageType != 1
				&& findParamBean.pageType != 3
				&& findParamBean.pageType != 9) && findParamBean.pageType != 11)
			{
				contentView.setSelectorVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 改变点赞个数和 是否点赞过
	 *@param msgId
	 *@param hasLike
	 *@param likeCount
	 */
	public void changeContentViewHasLike(long msgId, boolean hasLike, int likeCount)
	{
		int size = contentList.size();
		for(int i = 0; i < size; i++)
		{
			FindContentBean findContent = contentList.get(i);
			if(findContent.id == msgId)
			{
				// Relies on item i being child topChildCount + i; only the first bean with this id
				// is changed.
				BaseContentView contentView = (BaseContentView) scrollSubLayout.getChildAt(scrollView.topChildCount + i);
				contentView .changeZanStatus(hasLike, likeCount);
				break;
			}
		}
	}
	
	/**
	 * 改变评论个数
	 *@param msgId
	 *@param commentCount
	 */
	public void changeContentViewCommentCount(long msgId, int commentCount)
	{
		int size = contentList.size();
		for(int i = 0; i < size; i++)
		{
			FindContentBean findContent = contentList.get(i);
			if(findContent.id == msgId)
			{
				BaseContentView contentView = (BaseContentView) scrollSubLayout.getChildAt(scrollView.topChildCount + i);
				contentView .changeCommentCount(commentCount);
				break;
			}
		}
	}
	
	/**
	 * 更改投票状态
	 *@param msgId
	 *@param bean
	 */
	public void changeContentViewVote(final long msgId, TouPiaoDetailBean bean)
	{
		int size = contentList.size();
		for(int i = 0; i < size; i++)
		{
			FindContentBean findContent = contentList.get(i);
			if(findContent.id == msgId)
			{
				View view = scrollSubLayout.getChildAt(scrollView.topChildCount + i);
				// Only a vote view is updated; any other view found for this id is left as it is.
				if(view instanceof TouPiaoContentView)
					((TouPiaoContentView)view).updateTouPiaoContent(bean);
				break;
			}
		}
	}
	
	/**
	 * 长按弹出删除菜单
	 *@param contentView
	 */
	public void setItemOnLongClick(final BaseContentView contentView)
	{
		contentView.layoutRoot.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				PopwidnowBean popwindowBean = new PopwidnowBean("删除", null, null, null, null);
				// The delete action is handled in onTop0Click.
				final CommonPopwindow selectPopWindow = CommonPopwindow.showSelectPopWindow(baseUI, popwindowBean);
				popwindowBean.onItemClick = selectPopWindow.new OnItemClick()
				{
					
					@Override
					public void onCancleClick()
					{
						selectPopWindow.dismiss();
					}

					@Override
					public void onTop0Click()
					{
						selectPopWindow.dismiss();
						// The request is asynchronous; the view and the list change only in
						// cutPostSuccess.
						new FindCutPostsTool().cutPosts(baseUI, baseUI.netConnect, "0", contentView.findContent.id, new FindCutPostsTool.CutPostsCallBack()
						{
							
							@Override
							public void cutPostsFail(String respMsg)
							{
								String s = StringTool.isNull(respMsg)?"删除失败,请稍后再试":respMsg;
								CommonPopwindow.showFloatingPopWindow(baseUI, new PopwidnowBean(s));
							}
							
							@Override
							public void cutPostSuccess(String respMsg)
							{
								// Both the view and the bean are removed, so later items keep the
								// child-index mapping.
								scrollSubLayout.removeView(contentView);
								contentList.remove(contentView.findContent);
								String s = StringTool.isNull(respMsg)?"删除成功":respMsg;
								PopwidnowBean popwidnowBean = new PopwidnowBean(s);
								CommonPopwindow.showFloatingPopWindow(baseUI, popwidnowBean);
								if(myCommunityCallBack != null)
									myCommunityCallBack.onCommunityDataChange();
							}
						});
					}
				};
				// Returning false reports the long press as not consumed.
				return false;
			}
		});
	}
	
	@Override
	public void onRefresh()
	{
		if (FindTool.hasAgentValue() && refreshView != null)//刷新列表
		{
			// The footer is set back to showing a next page before page 1 is asked for.
			refreshView.setBottomNextView(true, false);
			findParamBean.pn = 1;
			// If a next page is still loading, nothing is sent here; onConetntDataLoaded sends
			// this refresh when that page arrives.
			queryData();
			isRefreshTop = true;
		}
	}

	@Override
	public void onLoadNext()
	{//上拉加载更多
		// While a top refresh is pending, or without an agent value, no page is asked for: the
		// footer goes back and the page number stays.
		if (!FindTool.hasAgentValue() || isQuerying())
		{
			refreshView.onLoadNextComplete();
			return;
		}
		// The page number is advanced before the request and is not rolled back.
		findParamBean.pn++;
		queryData();
		isRefreshBottom = true;
	}

	@Override
	public void onDestroyView()
	{
		// The receiver registered in init is removed, and each content view drops its own
		// receiver.
		localLocalReceiverTool.unRegisterReceiver();
		int childCount = scrollSubLayout.getChildCount();
		for (int i = 0; i < childCount; i++)
		{
			View child = scrollSubLayout.getChildAt(i);
			if(child instanceof BaseContentView)
			{
				((BaseContentView)child).unbindLocalReceiverTool();
			}
		}
		contentList.clear();
		System.gc();
		super.onDestroyView();
	}

	
	/**
	 * 清除所有数据
	 */
	private void clearData()
	{
		contentList.clear();
		int childCount = scrollSubLayout.getChildCount();
		scrollSubLayout.requestFocus();
		// Walks backwards so removals do not shift children still to be visited, and stops at
		// topChildCount so header children stay.
		for (int i = childCount - 1; i >= scrollView.topChildCount ; i--)
		{
			View child = scrollSubLayout.getChildAt(i);
			if(child instanceof BaseContentView)
			{
				((BaseContentView)child).unbindLocalReceiverTool();
			}
			scrollSubLayout.removeView(scrollSubLayout.getChildAt(i));
		}
	}
	@Override
	public void onConetntDataLoaded(ArrayList<FindContentBean> addContentList, FindConListBean conListBean)
	{
		// A refresh asked for while the next page was loading: that page is dropped and the
		// refresh, which queryData held back, is sent now.
		if (isRefreshTop && isRefreshBottom)
		{
			isRefreshBottom = false;
			refreshView.onLoadNextComplete();
			isRefreshTop = false;
			queryData();
			isRefreshTop = true;
			return;
		}
		if (isRefreshTop)
		{
			isRefreshTop = false;
			refreshView.onRefreshComplete();
		}
		// Any result other than a next page clears the old rows, including the first load, when
		// neither flag is set.
		if (!isRefreshBottom)
		{
			clearData();
		}
		if (isRefreshBottom)
		{
			isRefreshBottom = false;
			refreshView.onLoadNextComplete();
		}
		// The list bean is forwarded only for pageType 0 and 11.
		if(findParamBean.pageType == 0 && queryContentCallBack != null && conListBean != null)
		{
			queryContentCallBack.onContentDataLoad(conListBean);
		}
		if(findParamBean.pageType == 11 && queryContentCallBack != null && conListBean != null)
		{
			queryContentCallBack.onContentDataLoad(conListBean);
		}
		// A null list means no items came back: the footer changes, and pageTypes 2, 3 and 4 show
		// an empty-text message when nothing is shown at all.
		if (addContentList == null)
		{
			DebugLog.logInfo("内容流-查询成功-无数据加载     " + "当前页: "+findParamBean.pn);
			refreshView.setBottomNextView(false, true);
			if(contentList != null && contentList.size() == 0 && (findParamBean.pageType == 2 || findParamBean.pageType == 3 || findParamBean.pageType == 4))
			{
				refreshView.setNoDataText(findParamBean.pageType);
			}
			getScrollViewHeight();
			dismissCpw();
		} else
		{
			// A non-null list is taken to come with a non-null conListBean.
			DebugLog.logInfo("内容流-查询成功-加载"+addContentList.size()+"条, "+" "+"当前页: "+findParamBean.pn + " 总页数:" + conListBean.snsMsgData.totalPage);
			addContentViews(addContentList);
			contentList.addAll(addContentList);
			// Reaching the last page hides the next-page footer, e.g. pn 3 with totalPage 3.
			if(conListBean.snsMsgData.totalPage == findParamBean.pn)
			{
				DebugLog.logInfo("内容流-到最后一页   " + "当前页: " + conListBean.snsMsgData.totalPage);
				refreshView.setBottomNextView(false, false);//false表示不显示下一页
			}
			getScrollViewHeight();
			// The sizes match only when the list was empty before this page, after the first load
			// or after a refresh cleared it.
			if (contentList.size() == addContentList.size())//第一次加载
			{
				scrollToTop();
			}
			dismissCpw();
		}
	}
	
	/**
	 * 查询成功，关闭loading
	 */
	private void dismissCpw()
	{
		if(cpw != null)
		{
			cpw.dismiss();
			cpw = null;
			DebugLog.logInfo("-----内容流-----showLoading--dismiss");
		}
	}


	public void scrollToTop()
	{
		scrollView.scrollTo(0, 0);
	}

	public void notifyList()
	{
		ScrollStateBean scrollStateBean = scrollView.getBeanByScrollPosition(ScrollStateBean.SCROLL_STATE_STOP);
		// The current scroll state is broadcast on this fragment's receiveAction under the key
		// "scrollStateBean".
		LocalLocalReceiverTool.notifyegisMsg(baseUI, findParamBean.receiveAction, "scrollStateBean", scrollStateBean);
	}

	public void getScrollViewHeight()
	{
		// Runs 500 ms later on the calling thread's looper, giving layout time to measure the new
		// rows before the height is read.
		new Handler().postDelayed(new Runnable()
		{@Override
			public void run()
			{
				notifyList();
				refreshView.setBottomByScrollViewHeight(viewFragmemt.getHeight());
			}
		}, 500);
	}
	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String actionString = intent.getAction();
			if(actionString.equals(TIEZI_HASLIKE))
			{
				// A missing extra yields 0, so only ids above zero are acted on.
				long msgId = intent.getLongExtra("msgId", 0L);
				boolean hasLike = intent.getBooleanExtra("hasLike", false);
				int likeCount = intent.getIntExtra("likeCount", 0);
				if(msgId > 0L)
				{
					changeContentViewHasLike(msgId, hasLike,likeCount);
				}
			}else if(actionString.equals(TIEZI_COMMNETCOUNT))
			{
				long msgId = intent.getLongExtra("msgId", 0L);
				int commentCount = intent.getIntExtra("commentCount", 0);
				if(msgId > 0L)
				{
					changeContentViewCommentCount(msgId, commentCount);
				}
			}else if(actionString.equals(TIEZI_VOTED))
			{
				long msgId = intent.getLongExtra("msgId", 0L);
				TouPiaoDetailBean voteBean = (TouPiaoDetailBean) intent.getSerializableExtra("vote");
				if(msgId > 0L)
				{
					changeContentViewVote(msgId, voteBean);
				}
			}
		}
	};
	
}
