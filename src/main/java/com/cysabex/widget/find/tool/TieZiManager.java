/*
 * Keeps a post editor's text, image and video modules in step with their views and turns them into
 * ordered post content. Callers must call init() first; each module then needs a view in the
 * container, a place in its per-type list and content map, and an entry in mTypeSorts in on-screen
 * order. packageTieZiContent walks mTypeSorts to build the tiezi_* lists. saveDraft stores those
 * lists as fastjson JSON in SharedPreferences, and resumeDraft rebuilds modules from them. clear()
 * releases everything and drops the context.
 */
package com.cysabex.widget.find.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cysabex.widget.find.domain.detail.FindTieZiDraftBean;
import com.acpbase.common.util.DebugLog;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;
import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class TieZiManager {
    /**
     * Used as both the SharedPreferences file name and the key inside it that holds the draft
     * JSON.
     */
    public static String TIEZI_DRAFT = "tiezi_draft";
    public static final String EDIT_CONTENT_TAG = "edit_conent_tag";
    public static final int MAX_FATIE_PICS = 6;
    public static final int MAX_PINLUN_PICS = 1;
    /**
     * Both limits start at one (the comment limit); callers may raise them, for example to
     * MAX_FATIE_PICS. canAddPic and canAddVideo compare against them.
     */
    public int maxPicCanUpLoad = MAX_PINLUN_PICS;
    public int maxVideoCanUpload = MAX_PINLUN_PICS;

    public static final int MAX_TITLE_LIMIT = 40;//发帖标题的字数限制
    public static final int MAX_FATIE_LIMIT = 5000;//发帖的字数限制
    public static final int MAX_PINLUN_LIMIT = 1000;//评论的字数限制
    public Context context;
    /**
     * Index 0 is read as the post title by saveDraft and resumeDraft, so a title editor must be in
     * this list before either runs; addTextModule appends content editors after it.
     */
    public ArrayList<EditText> mEditTexts;
    public ArrayList<Integer> mTypeSorts;//添加模块的类型（3 文字，4 图片，5 视频）
    public LinkedList<RelativeLayout> mImgContentList;//图片模块
    public LinkedList<RelativeLayout> mVideoContentList;//视频模块
    public LinkedList<RelativeLayout> mTextContentList;//文字模块
    public LinkedHashMap<View, String> mImageFiles;//图片模块对应的图片文件
    public LinkedHashMap<View, String> mVideos;//视频模块对应的视频文件
    public LinkedHashMap<RelativeLayout, CharSequence> mTexts;//文字模块的文字内容
    public String touPiaoContent;

    public ArrayList<Integer> tiezi_sorts;//最终发帖内容的模块类型
    public ArrayList<String> tiezi_texts;//最终发帖时内容的文字信息
    public ArrayList<String> tiezi_imgs;//最终发帖时内容的图片路径
    public ArrayList<String> tiezi_videos;//最终发帖时内容的视频路径
    public String tiezi_title;//最终发帖内容的标题
    /**
     * Set to true only when resumeDraft finds and parses a stored draft.
     */
    public boolean hadResumeDraft;

    public TieZiManager(Context context) {
        this.context = context;
    }

    /**
     * Must run before any other method, because every collection used elsewhere is created here.
     */
    public void init() {
        mEditTexts = new ArrayList<EditText>();
        mTypeSorts = new ArrayList<Integer>();
        // Pre-seeds one text entry. Packaging then reads the first element of mTextContentList for
        // it, so a text module must be registered before packaging.
        mTypeSorts.add(3);
        mImgContentList = new LinkedList<RelativeLayout>();
        mVideoContentList = new LinkedList<RelativeLayout>();
        mTextContentList = new LinkedList<RelativeLayout>();
        // The limit is only an initial capacity hint and does not cap how many entries the map can
        // hold.
        mImageFiles = new LinkedHashMap<View, String>(maxPicCanUpLoad);
        mVideos = new LinkedHashMap<View, String>(maxVideoCanUpload);
        mTexts = new LinkedHashMap<RelativeLayout, CharSequence>();
        tiezi_sorts = new ArrayList<Integer>();
        tiezi_texts = new ArrayList<String>();
        tiezi_imgs = new ArrayList<String>();
        tiezi_videos = new ArrayList<String>();
    }

    /**
     * Unlike the image and video builders, this method attaches the module to the container and
     * registers its layout and editor itself. It does not add a mTypeSorts entry, so callers add 3
     * themselves, as resumeDraft does.
     */
    public void addTextModule(final ViewGroup ll_container) {
        final RelativeLayout text_item_layout = (RelativeLayout) View.inflate(context,
                UiTool.getResId("layout", "find_fatie_text_item_layout"), null);
        final LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Zero dp always gives a zero margin, so text modules sit directly under the view before
        // them.
        txtParams.topMargin = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0,
                        context.getResources().getDisplayMetrics());
        text_item_layout.findViewById(UiTool.getResId("id", "tv_delete")).setVisibility(View.GONE);
        final EditText et_content = (EditText) text_item_layout.findViewById(UiTool.getResId("id", "et_content"));
        et_content.setTag(EDIT_CONTENT_TAG);
        et_content.setGravity(Gravity.CENTER_VERTICAL);
        et_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        et_content.setTextColor(Color.parseColor("#333333"));
        mTextContentList.add(text_item_layout);
        // Seeds an empty string so packaging finds a non-null value even if the user never types
        // in this module.
        mTexts.put(text_item_layout, "");
        mEditTexts.add(et_content);
        et_content.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                CharSequence text = et_content.getText();
                if (text == null) {
                    text = "";
                }
                // Each edit replaces the stored text for this layout, so mTexts always holds the
                // editor's current content.
                mTexts.put(text_item_layout, text);
            }
        });
        // Focus moves to the new editor, and the module is then appended after the existing
        // children of the container.
        et_content.requestFocus();
        ll_container.addView(text_item_layout, txtParams);
    }

    /**
     * Shared by addImgModule and addVideoModule and overwritten on each call. Callers must attach
     * and register these before the next call, as resumeDraft does right after addImgModule.
     */
    public RelativeLayout layout;
    public LinearLayout.LayoutParams imgParams;
    public ImageView img;

    /**
     * Only inflates and configures the module. Setting the bitmap, adding the view to the
     * container and registering it in mImgContentList, mImageFiles and mTypeSorts are left to the
     * caller.
     */
    public void addImgModule(final ViewGroup ll_container) {

        layout = (RelativeLayout) View.inflate(context,
                UiTool.getResId("layout", "find_fatie_image_item_layout"), null);
        imgParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        imgParams.topMargin = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                        context.getResources().getDisplayMetrics());

        img = (ImageView) layout.findViewById(UiTool.getResId("id", "iv_img"));
        layout.findViewById(UiTool.getResId("id", "iv_video")).setVisibility(View.GONE);
        final View delete = layout.findViewById(UiTool.getResId("id", "tv_delete"));
        final View parent = (View) delete.getParent();
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The delete view's direct parent must be a registered image module; if it is not,
                // the click does nothing.
                if (mImgContentList.contains(parent)) {
                    ll_container.removeView(parent);
                    mImgContentList.remove(parent);
                    mImageFiles.remove(parent);
                }
            }
        });

    }

    /**
     * Reuses the image item layout with the video marker shown. As with images, the caller
     * attaches the view and registers it in mVideoContentList, mVideos and mTypeSorts.
     */
    public void addVideoModule(final ViewGroup ll_container) {
        layout = (RelativeLayout) View.inflate(context,
                UiTool.getResId("layout", "find_fatie_image_item_layout"), null);
        imgParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        imgParams.topMargin = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                        context.getResources().getDisplayMetrics());

        img = (ImageView) layout.findViewById(UiTool.getResId("id", "iv_img"));
        layout.findViewById(UiTool.getResId("id", "iv_video")).setVisibility(View.VISIBLE);
        final View delete = layout.findViewById(UiTool.getResId("id", "tv_delete"));
        final View parent = (View) delete.getParent();
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mVideoContentList.contains(parent)) {
                    ll_container.removeView(parent);
                    mVideoContentList.remove(parent);
                    mVideos.remove(parent);
                }
            }
        });

    }

    /**
     * Uses one cursor per type. The n-th 4 in mTypeSorts maps to the n-th entry of
     * mImgContentList, so each list's order must match the order of its type in mTypeSorts.
     * Example: sorts [3,4,3] with texts "hi" and "  " and image "/a.jpg" give tiezi_sorts [3,4],
     * tiezi_texts ["hi"] and tiezi_imgs ["/a.jpg"].
     */
    public void packageTieZiContent() {
        int layoutIndex = 0;
        int imageIndex = 0;
        int videoIndex = 0;
        tiezi_sorts.clear();
        tiezi_texts.clear();
        tiezi_imgs.clear();
        tiezi_videos.clear();
        DebugLog.logInfo("qmr", "imgageSize:" + mImageFiles.size());
        for (int i = 0; i < mTypeSorts.size(); i++) {
            int type = mTypeSorts.get(i);
            switch (type) {
                case 3://文字
                    RelativeLayout textLayout = mTextContentList.get(layoutIndex);
                    layoutIndex++;
                    // Text is trimmed before the StringTool.isNotNull check. The cursor still
                    // advances for blank modules, so later text modules stay aligned.
                    String str = mTexts.get(textLayout).toString().trim();
                    if (StringTool.isNotNull(str)) {
                        tiezi_sorts.add(type);
                        tiezi_texts.add(str);
                    }
                    break;
                case 4://图片
                    RelativeLayout imageLayout = mImgContentList.get(imageIndex);
                    imageIndex++;
                    String imgPath = mImageFiles.get(imageLayout);
                    DebugLog.logInfo("qmr", "图片路径:" + imageIndex + ":" + imgPath);
                    if (StringTool.isNotNull(imgPath)) {
                        tiezi_sorts.add(type);
                        tiezi_imgs.add(imgPath);
                    }
                    break;
                case 5://视频
                    RelativeLayout videoLayout = mVideoContentList.get(videoIndex);
                    videoIndex++;
                    String videoPath = mVideos.get(videoLayout);
                    if (StringTool.isNotNull(videoPath)) {
                        tiezi_sorts.add(type);
                        tiezi_videos.add(videoPath);
                    }

                    break;
            }
        }
    }

    /**
     * Counts registered image modules only. With the default limit of 1, this returns false once a
     * single image is registered.
     */
    public boolean canAddPic() {
        return mImgContentList.size() < maxPicCanUpLoad;
    }

    public boolean canAddVideo() {
        return mVideoContentList.size() < maxVideoCanUpload;
    }

    public void saveDraft() {
        tiezi_title = mEditTexts.get(0).getText().toString();
        packageTieZiContent();
        FindTieZiDraftBean draftBean = new FindTieZiDraftBean();
        draftBean.tiezi_title = tiezi_title;
        // The bean takes the same list objects rather than copies; they are serialized right away
        // on the next line. Video paths are not copied into the draft.
        draftBean.tiezi_sorts = tiezi_sorts;
        draftBean.tiezi_texts = tiezi_texts;
        draftBean.tiezi_imgs = tiezi_imgs;
        draftBean.touPiaoContent = touPiaoContent;
        String draft = JSON.toJSONString(draftBean);
        SharedPreferences sp = context.getSharedPreferences(TIEZI_DRAFT, Context.MODE_PRIVATE);
        // apply() writes the preferences asynchronously, so the toast can show before the write
        // reaches disk.
        sp.edit().putString(TIEZI_DRAFT, draft).apply();
        UiTool.DisplayToast(context, "已保存草稿");
    }

    /**
     * Does nothing if the stored string fails StringTool.isNotNull. Otherwise tiezi_title,
     * tiezi_sorts, tiezi_texts and tiezi_imgs are replaced by the parsed draft's lists, and
     * tiezi_videos is left as is.
     */
    public void resumeDraft(final ViewGroup ll_container) {
        SharedPreferences sp = context.getSharedPreferences(TIEZI_DRAFT, Context.MODE_PRIVATE);
        String draft = sp.getString(TIEZI_DRAFT, null);
        if (StringTool.isNotNull(draft)) {
            FindTieZiDraftBean draftBean = JSON.parseObject(draft, FindTieZiDraftBean.class);
            tiezi_title = draftBean.tiezi_title;
            tiezi_sorts = draftBean.tiezi_sorts;
            tiezi_texts = draftBean.tiezi_texts;
            tiezi_imgs = draftBean.tiezi_imgs;
            touPiaoContent = draftBean.touPiaoContent;
            hadResumeDraft = true;
            mEditTexts.get(0).setText(tiezi_title);
            int textIndex = 0;
            int imageIndex = 0;
            // Texts and images are consumed in order through separate indexes. An image whose file
            // is gone still advances imageIndex, and entries of other types are ignored. Each module
            // added here also takes its entry in mTypeSorts, so packaging sees it.
            for (int i = 0, size = tiezi_sorts.size(); i < size; i++) {
                int contentType = tiezi_sorts.get(i);
                if (contentType == 3) {
                    String text = tiezi_texts.get(textIndex);
                    textIndex++;
                    if (StringTool.isNotNull(text)) {
                        // The first non-empty saved text fills whichever editor is last in
                        // mEditTexts at that moment; later texts each get a new module. Example:
                        // sorts [3,4,3], texts "a" and "b", one existing image. The result is the
                        // existing editor with "a", then the image, an empty trailing text module,
                        // and a new module with "b".
                        if (textIndex == 1) {
                            mEditTexts.get(mEditTexts.size() - 1).setText(text);
                        } else {
                            addTextModule(ll_container);
                            mTypeSorts.add(3);
                            mEditTexts.get(mEditTexts.size() - 1).setText(text);
                        }
                    }
                } else if (contentType == 4) {
                    String path = tiezi_imgs.get(imageIndex);
                    imageIndex++;
                    File file = new File(path);
                    if (file.exists()) {
                        addImgModule(ll_container);
                        // The thumbnail is requested at 100dp by 100dp, converted to pixels for
                        // the current screen density.
                        Bitmap bitmap = ImageDealTool.getImageThumbnail(context, path,
                                UiTool.dpToPx(context, 100), UiTool.dpToPx(context, 100));
                        img.setImageBitmap(bitmap);
                        ll_container.addView(layout, imgParams);
                        mImgContentList.add(layout);
                        mImageFiles.put(layout, path);
                        mTypeSorts.add(4);
                        // After the last image in the draft, an empty text module is appended so
                        // there is an editor below it. This is reached only when that image's file
                        // exists.
                        if(imageIndex == tiezi_imgs.size()) {
                            addTextModule(ll_container);
                            mTypeSorts.add(3);
                        }
                    }

                }
            }
        }
    }

    /**
     * Repackages first, so it reflects the current editors. It returns true only if some text
     * module has content; a post with only images or videos gives false.
     */
    public boolean hasDraftNeedSave() {
        packageTieZiContent();
        return !tiezi_texts.isEmpty();
    }

    public boolean hasDraft() {
        SharedPreferences sp = context.getSharedPreferences(TIEZI_DRAFT, Context.MODE_PRIVATE);
        String draft = sp.getString(TIEZI_DRAFT, null);
        return StringTool.isNotNull(draft);
    }

    /**
     * Overwrites the stored draft with an empty string rather than removing the key.
     */
    public void clearDraft() {
        SharedPreferences sp = context.getSharedPreferences(TIEZI_DRAFT, Context.MODE_PRIVATE);
        sp.edit().putString(TIEZI_DRAFT, "").apply();
    }

    /**
     * context becomes null and init() does not restore it, so methods that inflate views or read
     * preferences cannot run on this instance afterwards.
     */
    public void clear() {
        context = null;
        mEditTexts.clear();
        mTypeSorts.clear();
        mTypeSorts.clear();
        mImgContentList.clear();
        mVideoContentList.clear();
        mTextContentList.clear();
        mImageFiles.clear();
        mVideos.clear();
        mTexts.clear();
        tiezi_sorts.clear();
        tiezi_texts.clear();
        tiezi_imgs.clear();
        tiezi_videos.clear();
    }
}
