/*
 * Builds the post card with no image. initViews inflates the hot layout when pageType is 1;
 * otherwise it inflates the regular layout and also binds the two top category views. It then
 * initializes the inherited base and post views and attaches the root. setContent binds a bean in
 * a fixed order: message-type styling, text, images, then the tip section.
 */
package com.cysabex.widget.find.ui.control.content;

import android.content.Context;

import com.cysabex.widget.find.domain.content.FindContentBean;
import com.acpbase.common.util.UiTool;

/**
 * 不带图片的帖子内容容器
 *
 */
public class Tiezi0ContentView extends BaseContentView {

	public Tiezi0ContentView(Context context, int pageType) {
		super(context, pageType);
	}

	/*初始化组件-----------------*/
	@Override
	protected void initViews() {
		// The hot layout has no top category views, so layoutTieziTop and layoutZixunTop stay
		// unset on that path.
		if(pageType == 1){ //热点-帖子
			layoutRoot = inflater.inflate(UiTool.getResId("layout", "find_homepage_item_tiezi0_hot"),null,false);
		}else{
			layoutRoot = inflater.inflate(UiTool.getResId("layout", "find_homepage_item_tiezi0"),null,false);
			
			//加载帖子和资讯公共分类视图组件
			layoutTieziTop = layoutRoot.findViewById(UiTool.getResId("id", "layoutTieziTop"));
			layoutZixunTop = layoutRoot.findViewById(UiTool.getResId("id", "layoutZixunTop"));
		}
		layoutTitleContainer = layoutRoot.findViewById(UiTool.getResId("id", "layoutTitleContianer"));
		
		//初始化基础视图和帖子子视图组件对象
		super.initBaseViews();
		// Called once layoutRoot and the container fields are assigned, before the root is
		// attached.
		super.initTieziViews();
		
		this.addView(layoutRoot, layoutParams);
	}
	
	@Override
	public void setContent(FindContentBean findContentParam) {
		// A null bean is ignored, so the views keep whatever was bound before.
		if(findContentParam != null){
			findContent = findContentParam; 	//设置当前内容数据源
			setViewsByMsgType(); 	//设置各类消息的显示样式
			
			setViewValues();		//设置显示的文本内容
			setAllImgSrc();			//如果有缩略图，则设置其图片
			
			addDashangContent(findContentParam); //赞赏
		}
	}

}
