/*
 * Shows one text-live entry as a pair of text views: a caller hands a LiveTextItem to setTextItem,
 * loadViews finds the time and content views inside the inherited contentView, and updateViews
 * copies the item's title and content into them.
 */
package com.cysabex.widget.matchdetail.component;

import android.content.Context;
import android.widget.TextView;

import com.acpbase.common.util.UiTool;

public class MatchDetailTextliveItem extends ChildViewCollections {
	
	public static final int ALL = -1;
	
	private LiveTextItem textItem;
	
	private TextView tvLiveTitle;
	private TextView tvLiveContent;
	
	public MatchDetailTextliveItem(Context context) {
		super(context);
	}
	
	public void setTextItem(LiveTextItem item) {
		this.textItem = item;
	}

	@Override
	protected void loadViews() {
		tvLiveTitle = (TextView)contentView.findViewById(UiTool.getResId("id", "tvTimeLiveTxt"));
		tvLiveContent = (TextView)contentView.findViewById(UiTool.getResId("id", "tvContentLiveTxt"));
	}

	@Override
	public void updateViews() {
		// With no item set the views keep their old text; updateViews also needs loadViews to have
		// run first.
		if (textItem != null) {
			tvLiveTitle.setText(textItem.textTitle);
			tvLiveContent.setText(textItem.textContent);
		}
	}
	
	public static class LiveTextItem {
		public String	textId;
		public String	textTitle;
		public String	textContent;
		public int		textEventType;
	}
}
