/*
 * Lists a vote's options as rows in a vertical layout and, in detail style, lets the user select
 * them. setContent clears the current rows, resets the selection count, stores the bean, and calls
 * addOption for each option, or only the first three in list style. addOption reuses the pooled
 * row at the same index or inflates a new one, then fills its number, text and progress. It
 * decides from the style, author, ended and voted flags whether the selector and the result bar
 * are shown. Selection lives in each option bean's isSelected flag; clicks update it, update
 * selectCount and notify the HasSelectedListener.
 */
package com.cysabex.widget.find.ui.control.content;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysabex.widget.find.domain.detail.TouPiaoDetailBean;
import com.acpbase.common.util.UiTool;

import java.util.ArrayList;

public class TouPiaoOptionContainerView extends LinearLayout{

	private Context mContext;
	/**
	 * Changed by option clicks. setContent resets it, as it shows every row unselected.
	 */
	private int selectCount;
	private TouPiaoDetailBean detailBean;
	private HasSelectedListener selectedChangedListener;
	/**
	 * Grows only when more rows are needed than before; row i always reuses the same inflated
	 * view, so a row keeps the bottom-line styling it got when it was first inflated.
	 */
	private ArrayList<View> viewPool;
	/**
	 * The rows shown now, in option order; index i matches voteOptionList index i, which
	 * resetSelectState relies on.
	 */
	private ArrayList<View> optionViews;
	private boolean mbottomLineVisible;
	
	public TouPiaoOptionContainerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public TouPiaoOptionContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public TouPiaoOptionContainerView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context conext){
		this.mContext = conext;
		setOrientation(LinearLayout.VERTICAL);
		optionViews = new ArrayList<View>();
		viewPool = new ArrayList<View>();
	}
	
	public void setHasSelectedChangedListener(HasSelectedListener selectedChangedListener) {
		this.selectedChangedListener = selectedChangedListener;
	}
	
	private void addOption(TouPiaoDetailBean.VoteOptionBean detail){
		if (optionViews == null) {
			optionViews = new ArrayList<View>();
		}
		final int index = optionViews.size();
		View rootView;
		final RelativeLayout selectorContainer;
		if (index < viewPool.size()) {
			rootView = viewPool.get(index);
		} else {
			rootView = View.inflate(mContext, UiTool.getResId("layout", "find_toupiao_detail_item"), null);
			if (mbottomLineVisible) {
				// 第一显示下划线的时候显示底下空间隙确定占位
				rootView.findViewById(UiTool.getResId("id", "toupiaoBottomSpace")).setVisibility(View.VISIBLE);
				rootView.findViewById(UiTool.getResId("id", "toupiaoBottomLine")).setVisibility(View.VISIBLE);
				rootView.findViewById(UiTool.getResId("id", "toupiaoViewContainer")).setPadding(UiTool.dpToPx(15), 0, UiTool.dpToPx(15), 0);
			}
			viewPool.add(rootView);
		}
		optionViews.add(rootView);
		// Pooled views can be added again because setContent removes all children first; adding a
		// view that still had a parent would throw.
		addView(rootView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		TextView tv_num = (TextView) rootView.findViewById(UiTool.getResId("id", "tv_num"));
		// Numbering is 1-based, so the first row shows 1 followed by a dot.
		tv_num.setText(optionViews.size() + ".");
		TextView tv_content = (TextView) rootView.findViewById(UiTool.getResId("id", "tv_content"));
		tv_content.setText(detail.description.trim());
		
		View pbContainer = rootView.findViewById(UiTool.getResId("id", "ll_pb_container"));
		ProgressBar pb_tp = (ProgressBar) rootView.findViewById(UiTool.getResId("id", "pb_tp"));
		TextView tv_tp_value = (TextView) rootView.findViewById(UiTool.getResId("id", "tv_tp_value"));
		pb_tp.setProgress(detail.progress);
		tv_tp_value.setText(detail.percentage);
		
		selectorContainer = (RelativeLayout) rootView.findViewById(UiTool.getResId("id", "rl_selector"));
		// 设置详情样式
		if (detailBean.style == TouPiaoDetailBean.DetailStyle) {
			View selector = rootView.findViewById(UiTool.getResId("id", "selector"));
			selector.setSelected(false);
			// The tags carry the current option bean and selector to the click handler; they are
			// set on every bind, so a pooled row acts on the option it shows now.
			selectorContainer.setTag(detail);
			rootView.setTag(selector);
			rootView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Rows whose selector is hidden ignore clicks. This covers list style and
					// ended or voted votes, even when a pooled row kept a listener from an older
					// bind.
					if (selectorContainer.getVisibility() == View.VISIBLE) {
						View sel = (View) v.getTag();
						TouPiaoDetailBean.VoteOptionBean opBean = (TouPiaoDetailBean.VoteOptionBean) selectorContainer.getTag();
						// Multiple choice toggles this option and moves selectCount by one. Single
						// choice clears to 0 when the selected option is tapped again; otherwise
						// it clears every option first and sets selectCount to 1. For example,
						// tapping option 2 then option 3 leaves only option 3 selected, with
						// selectCount 1.
						if (detailBean.isMultipleVote == 1) {
							if (opBean.isSelected) {
								sel.setSelected(false);
								opBean.isSelected = false;
								selectCount--;
							} else {
								sel.setSelected(true);
								opBean.isSelected = true;
								selectCount++;
							}
						} else {
							if(opBean.isSelected) {
								sel.setSelected(false);
								opBean.isSelected = false;
								selectCount = 0;
							} else {
								resetSelectState();
								sel.setSelected(true);
								opBean.isSelected = true;
								selectCount = 1;
							}
						}
						if(selectedChangedListener != null) {
							selectedChangedListener.hasSelected(selectCount == 0 ? false : true);
						}
					}
				}
			});
		}
		// 设置列表样式
		if (detailBean.style == TouPiaoDetailBean.ListStyle) {
			selectorContainer.setVisibility(View.GONE);
			// In list style, results are shown only to the author, after the end, or after the
			// user has voted; otherwise the bar reads 0 and the value reads ?%.
			if (detailBean.isAuthor || detailBean.isEnd == 1 || detailBean.isMemberVoted == 1) {
			} else {
				pb_tp.setProgress(0);
				tv_tp_value.setText("?%");
			}
		} else if(detailBean.style == TouPiaoDetailBean.DetailStyle) {
			// The author always sees the results and can select only while the vote is open and
			// not yet voted. Others see results after the end or after voting, and see the
			// selector only when neither holds.
			if (detailBean.isAuthor) {
                pbContainer.setVisibility(View.VISIBLE);
				if (detailBean.isEnd == 1) {
					selectorContainer.setVisibility(View.GONE);
				} else {
					if (detailBean.isMemberVoted == 1) {
						selectorContainer.setVisibility(View.GONE);
					} else {
						selectorContainer.setVisibility(View.VISIBLE);
					}
				}
			} else {
				if (detailBean.isEnd == 1) {
					selectorContainer.setVisibility(View.GONE);
					pbContainer.setVisibility(View.VISIBLE);
				} else {
					if (detailBean.isMemberVoted == 1) {
						selectorContainer.setVisibility(View.GONE);
						pbContainer.setVisibility(View.VISIBLE);
					} else {
						selectorContainer.setVisibility(View.VISIBLE);
						pbContainer.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	public void setContent(TouPiaoDetailBean detailBean) {
		if (detailBean != null) {
			ArrayList<TouPiaoDetailBean.VoteOptionBean> options = detailBean.voteOptionList;
			// An empty or null option list returns early and leaves the previous rows and
			// selection on screen.
			if (options == null || options.isEmpty()) {
				return;
			}
			optionViews.clear();
			// Clearing both lists and the children before re-adding lets pooled rows be attached
			// again and restarts the numbering at 1.
			removeAllViews();
			selectCount = 0;
			this.detailBean = detailBean;
			int size = options.size();
			for (int i = 0; i < size; i++) {
				// 如果是列表样式就只显示前三条数据
				if (this.detailBean.style == TouPiaoDetailBean.ListStyle && i > 2) {
					break;
				}
				// Each option is given the total vote count before addOption reads its progress.
				detailBean.voteOptionList.get(i).setProgress(detailBean.totalVoteCount);
				addOption(detailBean.voteOptionList.get(i));
			}
		}
	}
	
	private void setShowStyle(){
		if (detailBean.style == TouPiaoDetailBean.ListStyle) {
			RelativeLayout noticeBoard = new RelativeLayout(mContext);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.topMargin = UiTool.dpToPx(mContext, 12);
			TextView notice = new TextView(mContext);
			notice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			notice.setTextColor(Color.parseColor("#fb0007"));
			RelativeLayout.LayoutParams rLParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			rLParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			noticeBoard.addView(notice, rLParams );
			
			
			if (detailBean.isAuthor) {
				if (detailBean.isEnd == 1) {
					notice.setText(detailBean.totalMember + "人参与,投票已结束");
				} else {
					notice.setText(detailBean.totalMember + "人参与,投票进行中");
				}
			} else {
				if (detailBean.isEnd == 1) {
					notice.setText(detailBean.totalMember + "人参与,投票已结束");
				} else {
					if (detailBean.isMemberVoted == 1) {
						notice.setText(detailBean.totalMember + "人参与,您已投过票");
					} else {
						notice.setText(detailBean.totalMember + "人参与,投票后查看结果");
					}
				}
			}
			addView(noticeBoard, params);
		} else if(detailBean.style == TouPiaoDetailBean.DetailStyle) {
			
		}
	}
	
	/**
	 * Walks every option together with the row at the same index. This holds in detail style, the
	 * only style whose selectors can be visible, because all options are added there.
	 */
	private void resetSelectState() {
		ArrayList<TouPiaoDetailBean.VoteOptionBean> options = detailBean.voteOptionList;
		int size = options.size();
		for (int i = 0; i < size; i++) {
			options.get(i).isSelected = false;
			View selView = (View) optionViews.get(i).getTag();;
			selView.setSelected(false);
		}
	}
	
	/**
	 * Returns a new list of the flagged options in option order, empty when none are flagged;
	 * setContent must have run first.
	 */
	public ArrayList<TouPiaoDetailBean.VoteOptionBean> getSelectedOptions() {
		ArrayList<TouPiaoDetailBean.VoteOptionBean> detailOptions = detailBean.voteOptionList;
		ArrayList<TouPiaoDetailBean.VoteOptionBean> selectedOptions = new ArrayList<TouPiaoDetailBean.VoteOptionBean>();
		int size = detailOptions.size();
		for (int i = 0; i < size; i++) {
			if (detailOptions.get(i).isSelected) {
				selectedOptions.add(detailOptions.get(i));
			}
		}
		return selectedOptions;
	}
	/**
	 * 设置底部分割线是否显示
	 */
	public void setBottomLineVisible(boolean bottomLineVisible){
		mbottomLineVisible = bottomLineVisible;
	}
	
	/**
	 * Called after each click on a visible selector, with whether at least one option is selected.
	 */
	public interface HasSelectedListener{
		public void hasSelected(boolean hasSelected);
	}
	
}
