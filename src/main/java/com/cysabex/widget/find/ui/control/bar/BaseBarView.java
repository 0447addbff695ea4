/*
 * Base class for the rows of a club list, built in one of three kinds that getContentView picks
 * from the type constants. The constructor stores the context and its image loader, then calls the
 * subclass's initViews, which must assign barView before it is added as the row's child.
 * setContentData fills the name, description, count and logo from a SnsClubResponse according to
 * its clubHotType. Divider rows receive no data.
 */
package com.cysabex.widget.find.ui.control.bar;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysabex.widget.find.domain.bar.SnsClubResponse;
import com.acpbase.common.ui.BaseUI;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.newimage.ImageBean;
import com.acpbase.common.util.newimage.ImageLoaderUtils;

public abstract class BaseBarView extends LinearLayout{

	public static final int BARVIEW_TYPE_HOT=0;
	public static final int BARVIEW_TYPE_NORMAL=1;
	public static final int BARVIEW_TYPE_DIVIDER=2;
	protected ImageLoaderUtils imageLoaderUtils;
	protected Context context;
	protected View barView;
	
	protected TextView tv_name;
	protected TextView tv_desc;
	protected TextView tv_count;
	protected TextView iv_logo;
	protected View tv_hot_img;
	
	protected SnsClubResponse snsClub;
	
	
	  public LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	  /**
	   * initViews runs inside this constructor, before any subclass field initializers, so
	   * implementations can rely only on fields of this class.
	   */
	  public BaseBarView(Context context) {
	        super(context);
	        init(context);
	        initViews();
	        addView(barView, layoutParams);
	    }
	  protected void init(Context context){
		  this.context=context;
		  // The context must be a BaseUI, or this cast throws; its shared image loader is used for
		  // the logos.
		  BaseUI baseUI = (BaseUI) context;
		  imageLoaderUtils=baseUI.getImageLoaderUtils();
	  }
      protected abstract void initViews();
		
      /**
       * Only valid after barView is inflated; the logo view is a TextView whose background holds
       * the image.
       */
      protected void findBarViewById(){
    	  iv_logo=(TextView) barView.findViewById(UiTool.getResId("id", "iv_logo"));
    	  tv_hot_img=barView.findViewById(UiTool.getResId("id", "tv_hot_img"));
    	  tv_name=(TextView) barView.findViewById(UiTool.getResId("id", "tv_name"));
    	  tv_desc=(TextView) barView.findViewById(UiTool.getResId("id", "tv_desc"));
    	  tv_count=(TextView) barView.findViewById(UiTool.getResId("id", "tv_count"));
    	 
      }
      
      /**
       * Returns null for any type other than the three constants.
       */
      public static BaseBarView getContentView(Context context,int itemViewType){
       	   BaseBarView contentView=null;
       	   switch (itemViewType) {
       	   		case BARVIEW_TYPE_HOT:
       	   			contentView=new HotBarView(context);
       	   			break;
       	   		case BARVIEW_TYPE_NORMAL:
       	   			contentView=new NormalBarView(context);
       	   			break;
       	   		case BARVIEW_TYPE_DIVIDER:
       	   			contentView=new DividerBarView(context);
	   	   			break;
	   	   	}
       	   return contentView;
        }
      public void setContentData(SnsClubResponse club){
    	snsClub=club;
    	  // A null club or a divider row touches no child views, which matters because
    	  // DividerBarView never looks them up.
    	  if(snsClub!=null&&snsClub.clubHotType!=BARVIEW_TYPE_DIVIDER){
    		  tv_name.setText(snsClub.name);
    		  tv_desc.setText(snsClub.introduction);
    		  // Hot rows always show the total post count; normal rows show the recent count only
    		  // when it is positive and isShowCount is set, and INVISIBLE keeps the count's space
    		  // in the layout.
    		  if(snsClub.clubHotType==BARVIEW_TYPE_HOT){//热门圈子
    			  tv_count.setVisibility(View.VISIBLE);
    			  tv_count.setText(snsClub.postCount+"");
    		  }else if(snsClub.clubHotType==BARVIEW_TYPE_NORMAL){
                  if(snsClub.postLastCount>0 && snsClub.isShowCount){
	    			  tv_count.setVisibility(View.VISIBLE);
	    			  tv_count.setText(snsClub.postLastCount+"");
                  }else{
    			  tv_count.setVisibility(View.INVISIBLE);
	    		  }
    		  }else{
    			  tv_count.setVisibility(View.INVISIBLE);
    		  }
    		  
    		  // The default logo is applied before any load, so the row shows it until the club's
    		  // own image is set.
    		  iv_logo.setBackgroundResource(UiTool.getResId("drawable", "find_bar_logo_default"));
    		  if(StringTool.isNotNull(snsClub.logoPath)){
    			    // Requests the logo at 64 dp square.
    			    ImageBean data=new ImageBean(snsClub.logoPath,UiTool.dpToPx(context,64),UiTool.dpToPx(context,64));;
    				imageLoaderUtils.loadImage(data, iv_logo);
    		  }else{
    			  iv_logo.setBackgroundResource(UiTool.getResId("drawable", "find_bar_logo_default"));
    		  }
    	  }
      }
	
	
	
	
}
