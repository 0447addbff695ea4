/*
 * Issues the discovery-page requests. Each static method builds a query map or gets a URL from
 * FindUrlTool, passes it with a Handler to a new NetConnect, and reports the parsed result through
 * its own callback interface. Every handler checks the server's respCode for "0000" before it
 * parses respMesg with fastjson. Most handlers pass null to the callback on an error code, an
 * empty result or a parse exception. The Handlers use the no-argument constructor, so each method
 * must be called on a thread with a Looper, and the callbacks run on that thread; no state is
 * shared between calls.
 */
package com.cysabex.widget.find.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cysabex.widget.find.domain.community.FindTeamBean;
import com.cysabex.widget.find.domain.community.TeamBean;
import com.cysabex.widget.find.domain.content.FindCelebrityBean;
import com.cysabex.widget.find.domain.content.FindConListBean;
import com.cysabex.widget.find.domain.content.FindContentBean;
import com.cysabex.widget.find.domain.content.FindContentImgBean;
import com.cysabex.widget.find.domain.content.FindParamBean;
import com.cysabex.widget.find.domain.content.FindTopicsBean;
import com.cysabex.widget.find.domain.content.FindTuiJianModuleBean;
import com.cysabex.widget.find.domain.content.HuodongModuleBean;
import com.acpbase.common.config.AcpConfig;
import com.acpbase.common.domain.BaseBean;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.http.HttpParamTool;
import com.acpbase.common.util.net.NetConnect;
import com.acpbase.common.util.net.NetParam;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 后台 发现 数据读取 管理器
 * 
 */
public class FindContentDataTool {

	/**
	 * 发现列表 数据获取
	 * 
	 * @param context
	 * @param paramBean
	 * @param callBack
	 */
	public static void getContentList(final Context context, final FindParamBean paramBean, final ConetntDataCallback callBack) {
		// Requests one page of posts. paramBean.pageType chooses the endpoint and any extra
		// parameters, and the callback receives the posts that survive together with the parsed
		// page bean.
		Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				// Only what 1, the same tag given to NetParam below, carries a response; any other
				// what reports (null, null).
				switch (msg.what) {
				case 1:
					BaseBean jsonBean = (BaseBean) msg.obj;
					try {
						// A code other than "0000" reports (null, null). A null msg.obj or a
						// missing ro reports the same through the catch.
						if ("0000".equals(jsonBean.ro.respCode)) {
							FindConListBean listBean = JSON.parseObject(jsonBean.respMesg, FindConListBean.class);
							if (listBean != null && listBean.snsMsgData != null && listBean.snsMsgData.list != null && listBean.snsMsgData.list.size() > 0) {
								// Walks from the end so that remove(i) never shifts a post that
								// has not been visited yet. With three posts and index 1 unstyled,
								// removing it moves index 2 down to 1, which was already handled.
								for (int i = listBean.snsMsgData.list.size() - 1; i >= 0; i--) {
									FindContentBean findContent = listBean.snsMsgData.list.get(i);
									// resetStyleType is called on every post, and a false result
									// drops that post from the list passed to the callback.
									if (!findContent.resetStyleType()) { // 没对应的样式
										listBean.snsMsgData.list.remove(i);
									}
									findContent.listType = listBean.type;

									// Image sizes are set here, before the callback, for both the
									// full and the thumbnail lists; a null list is skipped.
									if (findContent.mediaOptionList != null) { // 大图
										for (FindContentImgBean imgBean : findContent.mediaOptionList) {
											imgBean.setWidthAndHeight();
										}
									}

									if (findContent.thumbnailMediaOptionList != null) { // 缩略图
										for (FindContentImgBean imgBean : findContent.thumbnailMediaOptionList) {
											imgBean.setWidthAndHeight();
										}
									}

								}
								// The list may be empty if every post was dropped, and it is still
								// passed as a non-null list.
								callBack.onConetntDataLoaded(listBean.snsMsgData.list, listBean);
							} else { // 获取数据是空
								// listBean itself may be null here, because this branch also
								// covers a null parse result.
								callBack.onConetntDataLoaded(null, listBean);
							}
						} else {
							callBack.onConetntDataLoaded(null, null);
						}
					} catch (Exception e) {
						e.printStackTrace();
						callBack.onConetntDataLoaded(null, null);
					}
					break;
				default:
					callBack.onConetntDataLoaded(null, null);
					break;
				}

			}

		};

		// pn and ps are sent for every pageType; the branches below add type-specific keys and
		// pick the endpoint.
		HashMap<String, Object> buzzParamMap = new HashMap<String, Object>();
		String mUrl = null;
		buzzParamMap.put("pn", paramBean.pn);
		buzzParamMap.put("ps", paramBean.ps);
		// pageType 0 queries favorites filtered by focusType.
		if (paramBean.pageType == 0) {
			buzzParamMap.put("focusType", paramBean.focusType);
			mUrl = HttpParamTool.getResultUrl(AcpConfig.S_serverScoreURL + "/sns/msg/queryFavorite.do", buzzParamMap);
		} else if (paramBean.pageType == 1) {
			// 首页“热门”接口
			mUrl = HttpParamTool.getResultUrl(AcpConfig.S_serverScoreURL + "/sns/hot/hotIndex.do", buzzParamMap);
		} else if (paramBean.pageType == 2 || paramBean.pageType == 3) {
			// 获取用户评论列表
			if (paramBean.pageType == 3) {
				// Type 3 differs from type 2 only by sending the member as watchId with
				// auditStatus 1; both call the same endpoint.
				buzzParamMap.put("watchId", paramBean.memberId);
				buzzParamMap.put("auditStatus", 1);
			}
			mUrl = HttpParamTool.getResultUrl(AcpConfig.S_serverScoreURL + "/sns/member/queryMsgByMemberId.do", buzzParamMap);
		} else if (paramBean.pageType == 4) {
			// 查询用户观点
			buzzParamMap.put("watchId", paramBean.memberId);
			buzzParamMap.put("auditStatus", 1);
			mUrl = HttpParamTool.getResultUrl(AcpConfig.S_serverScoreURL + "/sns/member/getViewPoint.do", buzzParamMap);
		} else if (paramBean.pageType == 10) {
			// 发现——分类标签查询接口
			buzzParamMap.put("lables", paramBean.title);
			// The label sent under "lables" comes from paramBean.title.
			mUrl = HttpParamTool.getResultUrl(AcpConfig.S_serverScoreURL + "/sns/hot/hotLables.do", buzzParamMap);
		} else if (paramBean.pageType == 9) {
			// pageType 9 sends only pn and ps.
			mUrl = HttpParamTool.getResultUrl(AcpConfig.S_serverScoreURL + "/sns/club/queryClubMsgInfo.do", buzzParamMap);
		} else if (paramBean.pageType == 11) {
			// 根据社区查询最新/精华 帖子
			buzzParamMap.put("clubId", paramBean.clubId);
			buzzParamMap.put("rule", paramBean.rule);
			mUrl = HttpParamTool.getResultUrl(AcpConfig.S_serverScoreURL + "/sns/club/querySnsClubMsg.do", buzzParamMap);
		} else if (paramBean.pageType == 13) {
			// 查询话题相关信息
			buzzParamMap.put("topicId", paramBean.clubId);
			// pageType 13 reuses clubId as the topic id.
			mUrl = HttpParamTool.getResultUrl(AcpConfig.S_serverScoreURL + "/sns/topic/queryTopicMsg.do", buzzParamMap);
		}

		// For a pageType with no branch, mUrl is still null when it is passed to NetParam.
		NetParam netParam = new NetParam(context, mUrl, null, mHandler, 1);
		NetConnect mNetConnect = new NetConnect();
		// The request goes to a fresh NetConnect, and mHandler above receives its result under
		// what 1.
		mNetConnect.addNet(netParam);

	}

	/**
	 * 后台 发现首页 活动模块请求
	 * 
	 * @param context
	 * @param pageType
	 * @param callBack
	 */
	public static void getHdModuleData(final Context context, String pageType, final HdModuleDataCallback callBack) {

		// When StringTool.isNotNull rejects pageType, nothing is sent and the callback never
		// fires.
		if (StringTool.isNotNull(pageType)) {
			Handler mHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					// Unlike the other loaders, this callback fires only on success with at least
					// one module. Error codes, empty modules, parse failures and any other what
					// value call nothing, and a null modules list ends in the catch.
					switch (msg.what) {
					case 1:
						BaseBean jsonBean = (BaseBean) msg.obj;
						try {
							if ("0000".equals(jsonBean.ro.respCode)) {
								String jsonString = jsonBean.getRespMesg();

								HuodongModuleBean deskModuleBean = HuodongModuleBean.parseDeskModuleJson(jsonString);
								if (deskModuleBean != null && deskModuleBean.modules.size() > 0) {
									callBack.onHdModuleDataLoaded(deskModuleBean);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
				}

			};

			HashMap<String, Object> mHttpParams = new HashMap<String, Object>();
			mHttpParams.put("pageType", pageType);
			String mUrl = HttpParamTool.getResultUrl(AcpConfig.S_serverScoreURL + "/support/clientHomePage.do", mHttpParams);
			NetParam netParam = new NetParam(context, mUrl, null, mHandler, 1);
			NetConnect mNetConnect = new NetConnect();
			mNetConnect.addNet(netParam);
		}

	}

	/**
	 * 获取关注的球队信息接口
	 * 
	 * @param context
	 * @param paramBean
	 * @param callBack
	 */
	public static void getAttentionTeamData(final Context context, final FindParamBean paramBean, final AttentionTeamDataCallback callBack) {
		// A null paramBean sends nothing, and the callback is never called.
		if (paramBean != null) {
			Handler mHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					// Only what 1 is handled, so any other what leaves the caller without a
					// callback.
					switch (msg.what) {
					case 1:
						BaseBean jsonBean = (BaseBean) msg.obj;
						try {
							if ("0000".equals(jsonBean.ro.respCode)) {
								FindTeamBean findTeamBean = JSON.parseObject(jsonBean.respMesg, FindTeamBean.class);
								// A missing or empty teamDataPage list is reported as null, not as
								// an empty list.
								if (findTeamBean != null && findTeamBean.teamDataPage != null && findTeamBean.teamDataPage.list != null && findTeamBean.teamDataPage.list.size() > 0) {
									callBack.onAttentionTeamDataLoaded(findTeamBean.teamDataPage.list);
								} else {
									callBack.onAttentionTeamDataLoaded(null);
								}
							} else {
								callBack.onAttentionTeamDataLoaded(null);
							}
						} catch (Exception e) {
							e.printStackTrace();
							callBack.onAttentionTeamDataLoaded(null);
						}
						break;
					}
				}

			};
			HashMap<String, Object> buzzParamMap = new HashMap<String, Object>();
			buzzParamMap.put("pn", paramBean.pn);
			buzzParamMap.put("ps", paramBean.ps);
			// matchType is fixed at 0 and the member is sent as watchId, while pn and ps page the
			// team list.
			buzzParamMap.put("matchType", 0);
			buzzParamMap.put("watchId", paramBean.memberId);
			String mUrl = HttpParamTool.getResultUrl(AcpConfig.S_serverScoreURL + "/matchcenter/focusTeam.do", buzzParamMap);
			NetParam netParam = new NetParam(context, mUrl, null, mHandler, 1);
			NetConnect mNetConnect = new NetConnect();
			mNetConnect.addNet(netParam);
		}

	}

	/**
	 * 发现——话题查询接口
	 * 
	 * @param context
	 * @param callBack
	 */
	public static void getTopics(final Context context, final TopicsDataCallback callBack) {
		Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					BaseBean jsonBean = (BaseBean) msg.obj;
					try {
						if ("0000".equals(jsonBean.ro.respCode)) {
							FindTopicsBean bean = JSON.parseObject(jsonBean.respMesg, FindTopicsBean.class);
							// A bean with no topics is reported as null.
							if (bean != null && bean.topics != null && bean.topics.size() > 0) {
								callBack.onTopicsDataLoaded(bean);
							} else { // 获取数据是空
								callBack.onTopicsDataLoaded(null);
							}
						} else {
							callBack.onTopicsDataLoaded(null);
						}
					} catch (Exception e) {
						e.printStackTrace();
						callBack.onTopicsDataLoaded(null);
					}
					break;
				}
			}

		};

		// The topic query takes no arguments, so this map stays empty.
		HashMap<String, Object> buzzParamMap = new HashMap<String, Object>();
		String mUrl = HttpParamTool.getResultUrl(AcpConfig.S_serverScoreURL + "/sns/topic/queryTopics.do", buzzParamMap);
		NetParam netParam = new NetParam(context, mUrl, null, mHandler, 1);
		NetConnect mNetConnect = new NetConnect();
		mNetConnect.addNet(netParam);

	}

	/**
	 * 达人 简介 保存
	 * 
	 * @param context
	 * @param description
	 * @param callBack
	 */
	public static void saveUserJianjie(final Context context, String description, final SaveJianjieCallback callBack) {
		// A null description sends nothing and the callback is never called; an empty string is
		// still sent.
		if (description != null) {
			Handler mHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						BaseBean jsonBean = (BaseBean) msg.obj;
						// The raw BaseBean is passed on without checking respCode, so the callback
						// must read ro itself. Any other what value calls nothing.
						callBack.onSaveJianjie(jsonBean);
						break;
					}
				}

			};
			HashMap<String, Object> buzzParamMap = new HashMap<String, Object>();
			buzzParamMap.put("description", description);

			String mUrl = HttpParamTool.getResultUrl(AcpConfig.S_serverScoreURL + "/sns/member/saveDescription.do", buzzParamMap);
			NetParam netParam = new NetParam(context, mUrl, null, mHandler, 1);
			NetConnect mNetConnect = new NetConnect();
			mNetConnect.addNet(netParam);
		}

	}

	/**
	 * 名人列表 请求
	 * 
	 * @param context
	 * @param paramBean
	 * @param callback
	 */
	public static void getCelebrityList(final Context context, final FindParamBean paramBean, final OnCelebrityListCallback callback) {
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					BaseBean jsonBean = (BaseBean) msg.obj;
					try {
						if ("0000".equals(jsonBean.ro.respCode)) {
							FindCelebrityBean bean = JSON.parseObject(jsonBean.respMesg, FindCelebrityBean.class);
							// Any non-null bean counts as loaded, even with no entries. Only a
							// null parse result, an error code or an exception gives null.
							if (bean != null) {
								callback.onCelebrityListLoaded(bean);
							} else { // 获取数据是空
								callback.onCelebrityListLoaded(null);
							}
						} else {
							callback.onCelebrityListLoaded(null);
						}
					} catch (Exception e) {
						e.printStackTrace();
						callback.onCelebrityListLoaded(null);
					}
					break;
				}
			}

		};

		// paramBean is read here without a null check, unlike in getAttentionTeamData.
		String url = FindUrlTool.getQueryFamousURL(paramBean.pn, paramBean.ps);
		// The application context goes to NetParam rather than the caller's context.
		NetParam netParam = new NetParam(context.getApplicationContext(), url, null, handler, 1);
		NetConnect netConnect = new NetConnect();
		netConnect.addNet(netParam);

	}

	/**
	 * 发现首页 推荐模块 请求
	 * 
	 * @param context
	 * @param callback
	 */
	public static void getFindHomeRecommendMuduleData(final Context context, final OnRecommendModuleCallback callback) {
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					BaseBean jsonBean = (BaseBean) msg.obj;
					try {
						if ("0000".equals(jsonBean.ro.respCode)) {
							FindTuiJianModuleBean bean = JSON.parseObject(jsonBean.respMesg, FindTuiJianModuleBean.class);
							// As with the celebrity list, any non-null bean is passed on without
							// checking what it holds.
							if (bean != null) {
								callback.onRecommendModuleDataLoaded(bean);
							} else { // 获取数据是空
								callback.onRecommendModuleDataLoaded(null);
							}
						} else {
							callback.onRecommendModuleDataLoaded(null);
						}
					} catch (Exception e) {
						e.printStackTrace();
						callback.onRecommendModuleDataLoaded(null);
					}
					break;
				}
			}

		};

		String url = FindUrlTool.getFindHomeRecommendURL();
		NetParam netParam = new NetParam(context.getApplicationContext(), url, null, handler, 1);
		NetConnect netConnect = new NetConnect();
		netConnect.addNet(netParam);

	}

	/**
	 * Receives the kept posts and the parsed page. Both are null on failure, and only the list is
	 * null when the page had no posts.
	 */
	public interface ConetntDataCallback {
		public void onConetntDataLoaded(ArrayList<FindContentBean> dataList, FindConListBean listBean);
	}

	/**
	 * Called only on a successful load with at least one module.
	 */
	public interface HdModuleDataCallback {
		public void onHdModuleDataLoaded(HuodongModuleBean moduleBean);
	}

	/**
	 * Receives the team list, or null on failure or when the list is empty.
	 */
	public interface AttentionTeamDataCallback {
		public void onAttentionTeamDataLoaded(ArrayList<TeamBean> dataList);
	}

	/**
	 * Receives null unless the bean has at least one topic.
	 */
	public interface TopicsDataCallback {
		public void onTopicsDataLoaded(FindTopicsBean bean);
	}

	/**
	 * Receives the unchecked response bean for the description save.
	 */
	public interface SaveJianjieCallback {
		public void onSaveJianjie(BaseBean baseBean);
	}

	public interface OnCelebrityListCallback {
		public void onCelebrityListLoaded(FindCelebrityBean bean);
	}

	/**
	 * Same contract as OnCelebrityListCallback: null on an error code, a null parse result or an
	 * exception.
	 */
	public interface OnRecommendModuleCallback {
		public void onRecommendModuleDataLoaded(FindTuiJianModuleBean bean);
	}

}
