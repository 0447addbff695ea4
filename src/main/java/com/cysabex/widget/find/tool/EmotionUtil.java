/*
 * Renders emoji tokens in text as inline images. Token-to-drawable-name pairs are read from an
 * asset properties file into static collections, either by initEmotionMap or lazily when the map
 * is empty. Each token's drawable id goes through a per-id bitmap cache and then becomes a 16dp
 * square CusImageSpan. getSpannableString does this for each matching token in a string, while the
 * two-argument dealExpression builds one span for a single key.
 */
package com.cysabex.widget.find.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.ArrayMap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.cysabex.widget.find.ui.view.CusImageSpan;
import com.acpbase.common.util.UiTool;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情相关工具类
 */

public class EmotionUtil {
    /**
     * 表情符号与表情danmap集合
     */
    public static ArrayMap<String, String> emotionsMap = new ArrayMap<String, String>();
    /**
     * Same keys as emotionsMap, sorted, since Properties iteration order is unspecified.
     */
    public static ArrayList<String> emotionsKeyList = new ArrayList<String>();
    /**
     * 表情对应表文件
     */
    public static String EMOTIONS_FILE = "emotions.properties";

    /**
     * Clears both collections first, so a repeat call replaces entries instead of duplicating
     * them; if the file is missing or unreadable, the error is only printed and both collections
     * stay empty.
     */
    public static void initEmotionMap(Context context) {
        emotionsKeyList.clear();
        emotionsMap.clear();
        InputStream in = null;
        try {
            Properties pro = new Properties();
            in = context.getAssets().open(EMOTIONS_FILE);
            pro.load(in);
            Iterator<Object> itr = pro.keySet().iterator();
            while (itr.hasNext()) {
                String key = (String) itr.next();
                String val = pro.getProperty(key);
                emotionsKeyList.add(key);
                emotionsMap.put(key, val);
            }
            Collections.sort(emotionsKeyList);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioExp) {
                    ioExp.printStackTrace();
                }
            }
        }
    }

    public static ArrayMap<String, String> getEmotionsMap() {
        return emotionsMap;
    }

    public static ArrayList<String> getEmotionsKeyList() {
        return emotionsKeyList;
    }

    /**
     * Decoded bitmaps keyed by drawable resource id; a null decode result is cached too, so a
     * failed id is not decoded again.
     */
    private static ArrayMap<Integer, Bitmap> mRefBitmaps = new ArrayMap<>();

    public static SpannableStringBuilder getSpannableString(Context context, String text) {
        // 创建SpannableString
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        Pattern sinaPatten = Pattern.compile(REGEX_STR, Pattern.CASE_INSENSITIVE);
        try {
            // Exceptions are only printed, so the caller still gets the text with whatever spans
            // were set before the failure.
            dealExpression(context, spannableString, sinaPatten, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannableString;
    }

    public static ImageSpan dealExpression(Context context, String key) {
        int resId;
        // Lazy load for callers that never ran initEmotionMap; if the file yields no entries, the
        // load is retried on every call.
        if (emotionsMap.size() == 0) {
            initEmotionMap(context);
        }
        resId = UiTool.getResId(context, "drawable", emotionsMap.get(key));
        CusImageSpan imageSpan = null;
        if (resId != 0) {
            Bitmap bitmap = getBitmap(context, resId, Bitmap.Config.RGB_565);
            if (bitmap != null) {
                Drawable drawable = new BitmapDrawable(getBitmap(context, resId, Bitmap.Config.RGB_565));
                drawable.setBounds(0, 0, UiTool.dpToPx(context, DEFAULT_EXPRESSION_WIDTH), UiTool.dpToPx(context, DEFAULT_EXPRESSION_HEIGHT));
                imageSpan = new CusImageSpan(drawable);
            }
        }
        return imageSpan;
    }

    private static final String REGEX_STR = "\\<aicai_emoji_\\w+\\>";
    private static final int DEFAULT_EXPRESSION_WIDTH = 16;
    private static final int DEFAULT_EXPRESSION_HEIGHT = 16;

    /**
     * 处理表情
     *
     * @throws Exception
     */
    private static void dealExpression(Context context, SpannableStringBuilder spannableString, Pattern patten, int start) throws Exception {
        // The matcher reads the builder directly; setSpan adds markup without changing the
        // characters, so match offsets stay valid while spans are added.
        Matcher matcher = patten.matcher(spannableString);
        int resId;
        // Each pass searches from start, and every branch that loops again moves start past the
        // current token, so the loop always ends.
        while (matcher.find(start)) {
            String key = matcher.group();
            if (emotionsMap.size() == 0) {
                initEmotionMap(context);
            }
            if (emotionsMap.get(key) == null) {
                start = matcher.start() + key.length();
                continue;
            }
            resId = UiTool.getResId(context, "drawable", emotionsMap.get(key));
            if (resId != 0) {
                Bitmap bitmap = getBitmap(context, resId, Bitmap.Config.RGB_565);
                // A missing or recycled bitmap stops the scan, leaving this token and all later
                // ones as plain text.
                if (bitmap == null) {
                    break;
                }
                Drawable drawable = new BitmapDrawable(getBitmap(context, resId, Bitmap.Config.RGB_565));

                drawable.setBounds(0, 0, UiTool.dpToPx(context, DEFAULT_EXPRESSION_WIDTH),
                        UiTool.dpToPx(context, DEFAULT_EXPRESSION_HEIGHT));
                ImageSpan span = new CusImageSpan(drawable);//通过图片资源id来得到bitmap，用一个ImageSpan来包装
                int startIndex = matcher.start();
                // The span covers the whole token: a 20-character token at offset 5 spans 5 to 25,
                // and the next search starts at 25.
                int endIndex = startIndex + key.length();
                // 计算该图片名字的长度，也就是要替换的字符的长度
                // 将该图片替换字符串中规定的位置中
                spannableString.setSpan(span, matcher.start(), endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                start = endIndex;
            } else {
                // 没有对应图片资源时跳过该表情，继续向后查找
                start = matcher.start() + key.length();
            }
        }
    }

    /**
     * Returns the cached bitmap for a resource id, decoding and storing it on first use; the
     * config argument only applies to that first decode.
     */
    private static Bitmap getBitmap(Context context, int id, Bitmap.Config config) {
        Bitmap bitmap = null;
        if (mRefBitmaps.containsKey(id)) {
            bitmap = mRefBitmaps.get(id);
        } else {
            bitmap = ImageDealTool.compressImageRGB(context, 0, 0, id, config);
            mRefBitmaps.put(id, bitmap);
        }
        // A recycled bitmap stays in the cache, so every later request for that id also gets null.
        if (bitmap != null && bitmap.isRecycled()) {
            bitmap = null;
        }
        return bitmap;
    }
}
