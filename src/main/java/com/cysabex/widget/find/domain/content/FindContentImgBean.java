/*
 * Describes an image in a post and works out its display size. setWidthAndHeight keeps the server
 * width and height when both are positive, otherwise reads a size from the path, then fills any
 * gaps so that both end up positive.
 */
package com.cysabex.widget.find.domain.content;

import com.acpbase.common.domain.BaseBean;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * 帖子中的图片
 */
public class FindContentImgBean extends BaseBean {

	/**
	 * 宽高都未知时使用的默认大小(正方形)
	 */
	public static final int DEFAULT_SIZE = 300;

	/** 路径中的尺寸, 如 xxx_800x600.png */
	private static final Pattern SIZE_IN_NAME = Pattern.compile("[_\\-](\\d{1,5})[xX*](\\d{1,5})(?=[._?#]|$)");
	/** 参数中的尺寸, 如 ?w=800&h=600 或 width=800&height=600 */
	private static final Pattern WIDTH_PARAM = Pattern.compile("[?&](?:w|width)=(\\d{1,5})");
	private static final Pattern HEIGHT_PARAM = Pattern.compile("[?&](?:h|height)=(\\d{1,5})");

	public String path;		//图片地址
	/**
	 * 图片在正文中的位置(字符偏移, 整数文本)
	 */
	public String mark;
	public int width;		//原图宽
	public int height;		//原图高

	/**
	 * 确定图片的宽高: 优先用服务器给的 width/height, 否则从地址中的尺寸取,
	 * 再没有就用默认大小。只知道一边时按正方形补齐。调用后宽高都大于0。
	 */
	public void setWidthAndHeight() {
		if (width > 0 && height > 0) {
			return;
		}
		if (path != null) {
			Matcher m = SIZE_IN_NAME.matcher(path);
			int w = 0, h = 0;
			while (m.find()) { // 取最后一个, 文件名在路径末尾
				w = parse(m.group(1));
				h = parse(m.group(2));
			}
			// Query parameters are read only when the file name gives no complete pair. For
			// example, ".../a.jpg?w=800" yields width 800 and height 0.
			if (w <= 0 || h <= 0) {
				Matcher mw = WIDTH_PARAM.matcher(path);
				Matcher mh = HEIGHT_PARAM.matcher(path);
				w = mw.find() ? parse(mw.group(1)) : 0;
				h = mh.find() ? parse(mh.group(1)) : 0;
			}
			// Only missing sides are taken from the path, so a positive server value is kept.
			if (width <= 0 && w > 0) {
				width = w;
			}
			if (height <= 0 && h > 0) {
				height = h;
			}
		}
		// Example: width 800 found and height unknown gives 800 by 800; neither known gives 300 by
		// 300.
		if (width <= 0 && height <= 0) {
			width = DEFAULT_SIZE;
			height = DEFAULT_SIZE;
		} else if (width <= 0) {
			width = height;
		} else if (height <= 0) {
			height = width;
		}
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Unparsable text returns 0, which the caller treats as unknown.
	 */
	private static int parse(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

}
