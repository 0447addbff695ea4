package com.acpbase.common.util.image;

/**
 * 旧版图片加载器. Callers only declare fields of this type and never use them; loading is done by
 * newimage.ImageLoaderUtils.
 */
public class ImageLoader {
}
