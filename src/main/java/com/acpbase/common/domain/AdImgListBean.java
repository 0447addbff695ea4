package com.acpbase.common.domain;

import android.graphics.Bitmap;

import java.util.List;
import java.util.Vector;

/**
 * 广告图列表 (DownloadImage.getAdImagesList).
 */
public class AdImgListBean {

	private List<AdImgBean> ggBeanList = new Vector<AdImgBean>();

	public List<AdImgBean> getGgBeanList() {
		return ggBeanList;
	}

	/** 单个广告图; an inner class, created as new AdImgListBean().new AdImgBean(). */
	public class AdImgBean {
		public String pigUrl;		// 图片地址
		public String actionType;	// 点击类型
		public String actionUrl;	// 点击地址
		public Bitmap bitmap;		// 已加载的图片

		public AdImgBean() {
		}
	}
}
