package com.cysabex.widget.find.domain.detail;

import java.util.ArrayList;

/*
 * 发帖草稿(本地保存的 JSON)
 */
public class FindTieZiDraftBean {

	public String tiezi_title;				//标题
	public ArrayList<Integer> tiezi_sorts;	//各模块类型的顺序
	public ArrayList<String> tiezi_texts;	//文字模块
	public ArrayList<String> tiezi_imgs;	//图片模块(本地路径)
	public String touPiaoContent;			//投票 JSON

}
