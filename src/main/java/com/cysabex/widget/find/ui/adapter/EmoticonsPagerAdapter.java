/*
 * Shows emoticon keys as ViewPager pages of 20 each, with a row of dot indicators for the pages.
 * The constructor works out the page count, builds one dot per page and adds the dots to the
 * container it is given. Each page gets its own EmoticonsGridAdapter, which holds that page's keys
 * plus a delete cell at the end. Any tap on a cell passes that cell's key to the shared
 * KeyClickListener.
 */
package com.cysabex.widget.find.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysabex.widget.find.tool.EmotionUtil;
import com.cysabex.widget.find.tool.ImageDealTool;
import com.cysabex.widget.find.ui.activity.tiezidetail.FindFaTieUI;
import com.acpbase.common.util.UiTool;

import java.util.ArrayList;

/**
 * 表情
 */
public class EmoticonsPagerAdapter extends PagerAdapter {

    /**
     * One dot view per page, in page order; index n is the dot for page n.
     */
    public ArrayList<View> emotions_indicators;

    private Context context;
    /**
     * keys
     */
    private ArrayList<String> emoticons;
    /**
     * The number of emoticons per page.
     * 每一页显示20个，剩下一个显示删除键的.
     */
    private static final int NO_OF_EMOTICONS_PER_PAGE = 20;

    /**
     * 点击表情的监听
     */
    private FindFaTieUI.KeyClickListener mListener;


    /**
     * The emoticons list must not be empty: with no pages, the call to get(0) at the end of the
     * constructor throws.
     */
    public EmoticonsPagerAdapter(Context mContext, ArrayList<String> emoticons,FindFaTieUI.KeyClickListener mListener,LinearLayout ll_indicator_container) {
        this.emoticons = emoticons;
        this.mListener = mListener;
        this.context = mContext.getApplicationContext();

        // Each page holds 20 keys, so the count rounds up; for example, 45 keys give ceil(2.25) =
        // 3 pages.
        int pageNum = (int) Math.ceil(emoticons.size() / (double) NO_OF_EMOTICONS_PER_PAGE);
        LinearLayout.LayoutParams paramsMargin = new LinearLayout.LayoutParams(
                UiTool.dpToPx(10), UiTool.dpToPx(10));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                UiTool.dpToPx(10), UiTool.dpToPx(10));
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Every dot after the first gets a 20dp left margin, so the dots sit spaced in a row with
        // no gap before the first one.
        paramsMargin.leftMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mContext.getResources().getDisplayMetrics());


        emotions_indicators = new ArrayList<>();
        for(int i = 0;i<pageNum;i++){
            TextView tv = new TextView(mContext);
            tv.setWidth((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics()));
            tv.setHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics()));
            tv.setBackgroundResource(UiTool.getResId("drawable","find_emotion_indicator_bg"));

            // Only the first dot uses the params without a margin.
            if(i==0){
                linearLayout.addView(tv,params);
            }else{
                linearLayout.addView(tv,paramsMargin);
            }
            emotions_indicators.add(tv);

        }

        ll_indicator_container.addView(linearLayout);

        // The dot for page 0 starts selected, matching the page the pager shows first.
        emotions_indicators.get(0).setSelected(true);
    }

    @Override
    public int getCount() {
        // This repeats the constructor's page count; the two must stay equal, or the dots and the
        // pages stop matching.
        return (int) Math.ceil(emoticons.size() / (double) NO_OF_EMOTICONS_PER_PAGE);
    }

    @Override
    public Object instantiateItem(View collection, int position) {
        View layout = View.inflate(context,UiTool.getResId("layout","find_emoticons_grid"),null);
        // Page n covers keys from n*20 up to but not including (n+1)*20; with 45 keys, page 2
        // starts at 40 and the loop stops after 5 keys, at the end of the list.
        int initialPosition = position * NO_OF_EMOTICONS_PER_PAGE;
        ArrayList<String> emoticonsInAPage = new ArrayList<String>();
        for (int i = initialPosition; i < (initialPosition + NO_OF_EMOTICONS_PER_PAGE); i++) {
            if (i < emoticons.size()) {
                emoticonsInAPage.add(emoticons.get(i));
            } else {
                break;
            }
        }
        GridView grid = (GridView) layout.findViewById(UiTool.getResId("id","emoticons_grid"));
        // The grid is not clickable and has a clear selector, so there is no highlight on the grid
        // itself; each cell's ImageView takes the taps.
        grid.setClickable(false);
        grid.setSelector(new ColorDrawable(Color.TRANSPARENT));

        EmoticonsGridAdapter adapter = new EmoticonsGridAdapter(emoticonsInAPage, position,mListener);
        grid.setAdapter(adapter);

        ((ViewPager) collection).addView(layout);
        // The inflated layout is itself the page key, so isViewFromObject compares by identity and
        // destroyItem removes this same view.
        return layout;
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (View) object;
    }

    /**
     * Holds one page's keys. Its count is one more than the number of keys, because the last cell
     * is the delete key.
     */
    public class EmoticonsGridAdapter extends BaseAdapter {
        private int pageNumber;
        private ArrayList<String> emotionKeys;
        FindFaTieUI.KeyClickListener mListener;

        public EmoticonsGridAdapter(ArrayList<String> emotionKeys, int pageNumber,FindFaTieUI.KeyClickListener mListener) {
            this.emotionKeys = emotionKeys;
            this.pageNumber = pageNumber;
            this.mListener = mListener;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            // A recycled cell is rebound here: its image and its click listener are both replaced,
            // so nothing from the cell's old key is kept.
            if (v == null) {
                v= View.inflate(context,UiTool.getResId("layout","find_emoticons_item"),null);
            }

            // the cell after the last emoticon is the delete key
            final String key;
            if (position < emotionKeys.size()) {
                key = emotionKeys.get(position);
            } else {
                key = "[delete]";
            }


            ImageView image = (ImageView) v.findViewById(UiTool.getResId("id","item"));
            image.setImageBitmap(getImage(key));

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.keyClickedIndex(key);
                }
            });

            return v;
        }

        @Override
        public int getCount() {
            // The extra cell is the delete key; for example, a full page has 20 keys and 21 cells,
            // and the last page with 5 keys has 6 cells.
            return (emotionKeys.size() + 1);
        }

        @Override
        public String getItem(int position) {
            return (position < emotionKeys.size()) ? emotionKeys.get(position) : "[delete]";
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public int getPageNumber() {
            return pageNumber;
        }
       /**
        * The delete key loads its own drawable at full size. Other keys are looked up in the
        * emotions map to get a drawable name, which is then decoded to a 30dp square in RGB_565.
        */
       private Bitmap getImage(String key) {

           Bitmap bitmap;
           if ("[delete]".equals(key)) {
               int resouceId = UiTool.getResId("drawable","find_fatie_emotion_delete");
               bitmap = BitmapFactory.decodeResource(
                       context.getResources(),
                       resouceId);
               return bitmap;
           } else {
               ArrayMap<String, String> emotionsMap = EmotionUtil.getEmotionsMap();
               String emotionName = emotionsMap.get(key);
               int resourceId = UiTool.getResId(context,"drawable",emotionName);
               bitmap = ImageDealTool.compressImageRGB(context,UiTool.dpToPx(context,30),UiTool.dpToPx(context,30),resourceId, Bitmap.Config.RGB_565);

               return bitmap;
           }


       }

    }



}
