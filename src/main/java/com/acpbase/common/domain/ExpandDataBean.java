/*
 * Holds an always-created, initially empty list of expand items, each a string map read by key.
 */
package com.acpbase.common.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 扩展文字数据 (ExpandTextTool.getExpandData).
 */
public class ExpandDataBean {

	public ArrayList<Expand> expandList = new ArrayList<Expand>();

	public static class Expand {
		/** keys "type", "contents", "url" */
		public Map<String, String> extendMap = new HashMap<String, String>();
	}
}
