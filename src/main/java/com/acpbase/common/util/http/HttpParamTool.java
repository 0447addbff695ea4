package com.acpbase.common.util.http;

import com.acpbase.common.config.AcpConfig;
import com.alibaba.fastjson.JSON;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求参数工具.
 * <ul>
 * <li>getResultUrl(url, map): url?k=v&k=v (UTF-8 URL-encoded, keys sorted, null values skipped)
 * plus sid=&lt;token&gt; when the host handed over a token (AcpConfig.S_fppBean.token). The server
 * identifies the caller by that sid.</li>
 * <li>getJsonParamMap + getUtfSignParamMap: the form fields of an upload: "buzz" (the business
 * parameters as JSON), "format" ("json"), "base" (common data as JSON) and the signature under
 * the key "&sign=".</li>
 * </ul>
 */
public class HttpParamTool {

	private static final String CHARSET = "UTF-8";

	/** sid 参数名 */
	public static final String PARAM_SID = "sid";

	/** Key under which getUtfSignParamMap returns the signature (callers read it so). */
	public static final String SIGN_KEY = "&sign=";

	/**
	 * 拼接请求地址: base?k=v&... and the caller's sid.
	 */
	public static String getResultUrl(String url, HashMap<String, Object> params) {
		StringBuilder sb = new StringBuilder(url == null ? "" : url);
		String fragment = cutFragment(sb);
		if (params != null) {
			for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(params).entrySet()) {
				if (entry.getKey() == null || entry.getValue() == null) {
					continue;
				}
				appendParam(sb, entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
		appendSid(sb);
		return sb.append(fragment).toString();
	}

	/**
	 * Adds the common parameters (the caller's sid) to an address that already carries its own
	 * query. type names the kind of address: 0 = a data request of this program, 1 = a web page
	 * to show; both get the sid.
	 */
	public static String getResultUrl(String url, int type) {
		return getTTYQResultUrl(url);
	}

	/** 账户接口地址: the url plus the caller's sid when there is a token. */
	public static String getTTYQResultUrl(String url) {
		StringBuilder sb = new StringBuilder(url == null ? "" : url);
		String fragment = cutFragment(sb);
		appendSid(sb);
		return sb.append(fragment).toString();
	}

	/** Adds key=value to the url's query (an earlier value of key is replaced). */
	public static String addParamToUrl(String url, String key, String value) {
		if (url == null || key == null) {
			return url;
		}
		StringBuilder sb = new StringBuilder(removeParam(url, key));
		String fragment = cutFragment(sb);
		appendParam(sb, key, value == null ? "" : value);
		return sb.append(fragment).toString();
	}

	/**
	 * Removes every name=value pair of the query; name may be given as "sid" or "sid=".
	 */
	public static String removeParam(String url, String name) {
		if (url == null || name == null) {
			return url;
		}
		String key = name.endsWith("=") ? name.substring(0, name.length() - 1) : name;
		int q = url.indexOf('?');
		if (q < 0 || key.length() == 0) {
			return url;
		}
		String fragment = "";
		int hash = url.indexOf('#', q);
		String query;
		if (hash >= 0) {
			fragment = url.substring(hash);
			query = url.substring(q + 1, hash);
		} else {
			query = url.substring(q + 1);
		}
		StringBuilder kept = new StringBuilder();
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			String pairKey = pair.indexOf('=') >= 0 ? pair.substring(0, pair.indexOf('=')) : pair;
			if (pairKey.equals(key)) {
				continue;
			}
			if (kept.length() > 0) {
				kept.append('&');
			}
			kept.append(pair);
		}
		String base = url.substring(0, q);
		return (kept.length() > 0 ? base + "?" + kept : base) + fragment;
	}

	/**
	 * 业务参数转成 buzz/base/format 三个字段.
	 */
	public static HashMap<String, String> getJsonParamMap(HashMap<String, Object> params) {
		HashMap<String, String> result = new HashMap<String, String>();
		Map<String, Object> buzz = params == null ? new HashMap<String, Object>() : params;
		result.put("buzz", JSON.toJSONString(buzz));
		result.put("format", "json");
		Map<String, Object> base = new LinkedHashMap<String, Object>();
		base.put("platform", "android");
		String token = getToken();
		base.put(PARAM_SID, token == null ? "" : token);
		result.put("base", JSON.toJSONString(base));
		return result;
	}

	/**
	 * Returns a copy of params with the signature added under "&sign=": the MD5 (hex) of
	 * "k=v&k=v" over the fields sorted by key, in UTF-8.
	 */
	public static HashMap<String, String> getUtfSignParamMap(HashMap<String, String> params) {
		HashMap<String, String> result = new HashMap<String, String>();
		StringBuilder plain = new StringBuilder();
		if (params != null) {
			result.putAll(params);
			for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
				if (plain.length() > 0) {
					plain.append('&');
				}
				plain.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
			}
		}
		result.put(SIGN_KEY, md5Hex(plain.toString()));
		return result;
	}

	// ------------------------- 内部 -------------------------

	private static String getToken() {
		if (AcpConfig.S_fppBean == null) {
			return null;
		}
		String token = AcpConfig.S_fppBean.token;
		return token == null || token.trim().length() == 0 ? null : token;
	}

	/** Removes "#..." from sb and returns it ("" when there is none). */
	private static String cutFragment(StringBuilder sb) {
		int hash = sb.indexOf("#");
		if (hash < 0) {
			return "";
		}
		String fragment = sb.substring(hash);
		sb.setLength(hash);
		return fragment;
	}

	private static void appendSid(StringBuilder sb) {
		String token = getToken();
		if (token != null) {
			appendParam(sb, PARAM_SID, token);
		}
	}

	private static void appendParam(StringBuilder sb, String key, String value) {
		int q = sb.indexOf("?");
		if (q < 0) {
			sb.append('?');
		} else if (q != sb.length() - 1 && sb.charAt(sb.length() - 1) != '&') {
			sb.append('&');
		}
		sb.append(encode(key)).append('=').append(encode(value));
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, CHARSET);
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	private static String md5Hex(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(s.getBytes(CHARSET));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
