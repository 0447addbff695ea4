/*
 * An abstract list adapter that shows one row per club, using the find_bar_interest_item layout,
 * and recycles row views through a ViewHolder stored as each row's tag. Every bind sets the name,
 * the post and member counts and a join button styled from joinStatus, and starts an asynchronous
 * logo load. Tapping a row opens BarHomeUI with the club id. Tapping the join button passes the
 * row view and position to OnJoinClick, which subclasses must implement. The constructor keeps the
 * caller's list itself rather than a copy, so changes to that list appear after
 * notifyDataSetChanged.
 */
package com.cysabex.widget.find.tool;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysabex.widget.find.domain.bar.SnsClubResponse;
import com.cysabex.widget.find.ui.activity.bar.BarHomeUI;
import com.acpbase.common.ui.BaseUI;
import com.acpbase.common.util.ActivityTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.newimage.ImageBean;
import com.acpbase.common.util.newimage.ImageLoaderUtils;

import java.util.ArrayList;

public abstract class InterestAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * The initial empty list is replaced in the constructor. A null clubs argument makes getCount
	 * throw.
	 */
	public ArrayList<SnsClubResponse> allClub = new ArrayList<SnsClubResponse>();
	private Context context;
	private ImageLoaderUtils imageLoaderUtils;
	public BaseUI baseUI;
	public InterestAdapter(BaseUI baseUI , ArrayList<SnsClubResponse> clubs){
		this.allClub = clubs;
		this.baseUI = baseUI;
		// The application context is used for inflating views and decoding resources, while baseUI
		// is kept for starting activities.
		this.context = baseUI.getApplicationContext();
		inflater = LayoutInflater.from(context);
		imageLoaderUtils = ImageLoaderUtils.getInstance(baseUI);
	}
	@Override
	public int getCount() {
		return allClub.size();
	}

	@Override
	public Object getItem(int position) {
		return allClub.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView( final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Resource ids are looked up by name at runtime through UiTool.getResId rather than
		// through R constants.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(  UiTool.getResId("layout","find_bar_interest_item"),null);
			holder.iv_icon = (ImageView) convertView.findViewById( UiTool.getResId("id", "find_myclub_img"));
			holder.tv_name = (TextView) convertView.findViewById( UiTool.getResId("id", "tv_name"));
			holder.tv_review = (TextView) convertView.findViewById( UiTool.getResId("id", "tv_review"));
			holder.tv_content = (TextView) convertView.findViewById( UiTool.getResId("id", "tv_content"));
			holder.tv_join = (TextView) convertView.findViewById(UiTool.getResId("id", "tv_join"));
			holder.tv_fenge = convertView.findViewById(UiTool.getResId("id", "view_fenge"));
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Any joinStatus other than 0 counts as joined.
		if(allClub.get(position).joinStatus == 0){//没加入
			holder.tv_join.setText("+加入");
			holder.tv_join.setBackgroundResource(UiTool.getResId("drawable", "find_bar_interest_join"));
			// Both branches set text, background and colour, so a recycled row never keeps the
			// previous club's join state.
			holder.tv_join.setTextColor(0xffff9b26);
		}else{//已加入
			holder.tv_join.setText("√已加入");
			// An empty BitmapDrawable clears the button background.
			holder.tv_join.setBackgroundDrawable(new BitmapDrawable());
			holder.tv_join.setTextColor(0xff999999);
		}
		// A final copy of the row view, so the click listener can pass it to OnJoinClick.
		final View view = convertView;
		// Resetting to the placeholder first keeps a recycled row from showing the previous club's
		// logo until the new one loads.
		holder.iv_icon.setImageResource( UiTool.getResId("drawable","find_bar_logo_default"));
		holder.iv_icon.setTag(allClub.get(position).logoPath);
		// The listener is set again on every bind, so it always carries the position of the
		// current binding.
		holder.tv_join.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				OnJoinClick(view,position);
			}
		});
		holder.tv_content.setText(  "帖子 "+allClub.get(position).postCount);
		holder.tv_review.setText( "会员 "+allClub.get(position).memberCount);
		holder.tv_name.setText(allClub.get(position).name);
		convertView.setOnClickListener( new View.OnClickListener() { //进入俱乐部首页

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// The club is read from the list at click time, using the position captured when
				// the row was bound.
				intent.putExtra("clubId", allClub.get(position).id);
				ActivityTool.forwardTarget(baseUI, BarHomeUI.class, intent);
			}
		});
		// The logo is requested at 40dp square, converted to pixels.
		ImageBean temBean = new ImageBean(allClub.get(position).logoPath, UiTool.dpToPx(40), UiTool.dpToPx(40), 1, 2);
		// The default logo is decoded on every bind and given to the loader to show while the real
		// image loads.
		temBean.defaultLoadingBitmap = BitmapFactory.decodeResource(context.getResources(),  UiTool.getResId("drawable","find_bar_logo_default"));
		imageLoaderUtils.loadImage(temBean, holder.iv_icon);
		return convertView;
	}
	/**
	 * Receives the whole row view, not the join button, together with the list position.
	 */
	public abstract void OnJoinClick(View view,int position);

	public class ViewHolder{
		public ImageView iv_icon;
		public TextView tv_name;
		public TextView tv_review;
		public TextView tv_content;
		public TextView tv_join;
		public View tv_fenge;
	}
}
