/*
 * Uploads replies and new posts as signed multipart requests on one shared AsyncHttpClient. Each
 * method gets the endpoint and parameter map from FindUrlTool, turns the map into signed form
 * fields with getBaseRequestParams and attaches any images. It returns the RequestHandle of the
 * post, or null when an image file cannot be opened.
 */
package com.cysabex.widget.find.tool;

import android.content.Context;

import com.acpbase.common.util.http.HttpParamTool;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

/**
 * 发现 发布数据 管理器
 * 
 */
public class FindPostFileTool {
	/**
	 * Shared by every upload; the static block sets a 15000 ms timeout before first use.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();// 实例化对象
	static {
		client.setTimeout(15000);
	}

	/**
	 * 回帖 上传
	 * 
	 * @param context
	 * @param msgId
	 * @param buzzInfo
	 * @param file
	 * @param responseHandler
	 * @return
	 */
	public static RequestHandle postReply(Context context, long msgId, String buzzInfo, File file, ResponseHandlerInterface responseHandler) {
		// The last argument flags whether an image is attached: 1 with a file, 0 without.
		HashMap<String, Object> paramMap = FindUrlTool.getPushReplyURLAndParamMap(msgId, buzzInfo, file == null ? 0 : 1);
		// The returned map holds the endpoint under "baseUrl" and the fields under "params";
		// format=json is added to the query string.
		String postURL = (String) paramMap.get("baseUrl") + "?format=json";
		@SuppressWarnings("unchecked")
		HashMap<String, Object> map = (HashMap<String, Object>) paramMap.get("params");
		RequestParams params = getBaseRequestParams(map);
		if (file != null) {
			// If the file cannot be opened, nothing is sent and the handler hears of it as a failure.
			try {
				params.put("image", file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				responseHandler.sendFailureMessage(0, null, null, e);
				return null;
			}
		}
		return client.post(context, postURL, params, responseHandler);
	}

	/**
	 * 发帖 上传
	 * 
	 * @param context
	 * @param clubId
	 * @param title
	 * @param postContent
	 * @param position
	 * @param files
	 * @param vote
	 * @param responseHandler
	 * @return
	 */
	public static RequestHandle postTiezi(Context context, long clubId, String title, String postContent, String position, File[] files, String vote, ResponseHandlerInterface responseHandler) {
		// The image flag is 0 for a null or empty array, matching the check made before attaching
		// files.
		HashMap<String, Object> map = FindUrlTool.getFaTieURLAndParamMap(clubId, title, postContent, position, files == null || files.length == 0 ? 0 : 1, vote);
		String postURL = (String) map.get("baseUrl") + "?format=json";
		@SuppressWarnings("unchecked")
		HashMap<String, Object> buzzParamMap = (HashMap<String, Object>) map.get("params");
		RequestParams params = getBaseRequestParams(buzzParamMap);
		if (files != null && files.length != 0) {
			try {
				params.put("image", files);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				responseHandler.sendFailureMessage(0, null, null, e);
				return null;
			}
		}
		return client.post(context, postURL, params, responseHandler);
	}

	/**
	 * Builds the form fields. HttpParamTool converts the map to JSON values and then signs it, and
	 * only base, buzz, format and the value stored under "&sign=" are copied, the last as sign.
	 * Multipart encoding is forced even when no file is attached.
	 */
	public static RequestParams getBaseRequestParams(HashMap<String, Object> paramMap) {
		RequestParams params = new RequestParams();
		HashMap<String, String> jsonParamMap = HttpParamTool.getJsonParamMap(paramMap);
		HashMap<String, String> utf8 = HttpParamTool.getUtfSignParamMap(jsonParamMap);
		params.put("base", utf8.get("base"));
		params.put("buzz", utf8.get("buzz"));
		params.put("format", utf8.get("format"));
		params.put("sign", utf8.get("&sign="));
		params.setForceMultipartEntityContentType(true);
		return params;
	}
}
