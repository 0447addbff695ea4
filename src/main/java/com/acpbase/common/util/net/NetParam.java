package com.acpbase.common.util.net;

import android.content.Context;
import android.os.Handler;

import com.acpbase.common.util.xml.BaseHandler;

/**
 * 一次请求的参数. No post body = GET; a post body = POST with that body. handler is a
 * BaseNetHandler or a plain Handler (see NetConnect); parser, when given, turns the answer body
 * (XML) into the bean that is delivered.
 */
public class NetParam {

	/** requestType: plain request */
	public static final int TYPE_NORMAL = 0;
	/** requestType: account call with a JSON body */
	public static final int TYPE_JSON = 4;

	public Context context;
	public String url;
	public String postBody;
	public BaseHandler parser;
	public Handler handler;
	/** Returned to the handler (Message.what / handleBean's first argument). */
	public int tag;
	public int requestType = TYPE_NORMAL;

	/** GET */
	public NetParam(Context context, String url, BaseHandler parser, Handler handler, int tag) {
		this(context, url, null, parser, handler, tag, TYPE_NORMAL);
	}

	/** POST with postBody (GET when postBody is null) */
	public NetParam(Context context, String url, String postBody, BaseHandler parser, Handler handler, int tag) {
		this(context, url, postBody, parser, handler, tag, TYPE_NORMAL);
	}

	public NetParam(Context context, String url, String postBody, BaseHandler parser, Handler handler, int tag,
			int requestType) {
		this.context = context;
		this.url = url;
		this.postBody = postBody;
		this.parser = parser;
		this.handler = handler;
		this.tag = tag;
		this.requestType = requestType;
	}

	public boolean isPost() {
		return postBody != null;
	}
}
