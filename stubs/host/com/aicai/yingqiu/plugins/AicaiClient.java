// Stand-in for the host app's bridge (the AicaiClient of the host app). The host app is not part
// of this program: this class only records what the module asked the host to do, so that tests
// and logs can show it; it opens nothing.
package com.aicai.yingqiu.plugins;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AicaiClient {

	private static final String TAG = "AicaiClient";

	/** Every nativeOpenH5 request, oldest first. */
	public static final List<OpenH5ParamBean> S_openH5Requests =
			Collections.synchronizedList(new ArrayList<OpenH5ParamBean>());

	/** Every host page asked for through ActivityTool (ui keys such as "uikey_match_team_home"), oldest first. */
	public static final List<HostUiRequest> S_hostUiRequests =
			Collections.synchronizedList(new ArrayList<HostUiRequest>());

	/** One host page request: the ui key and the extras that came with it (may be null). */
	public static class HostUiRequest {
		public final String uiKey;
		public final Bundle extras;

		public HostUiRequest(String uiKey, Bundle extras) {
			this.uiKey = uiKey;
			this.extras = extras;
		}

		@Override
		public String toString() {
			return "HostUiRequest{" + uiKey + ", " + extras + "}";
		}
	}

	/** Asks the host to open one of its H5/native views; recorded and logged. context may be null. */
	public static void nativeOpenH5(Context context, OpenH5ParamBean param) {
		S_openH5Requests.add(param);
		Log.i(TAG, "nativeOpenH5 " + param);
	}

	/** Asks the host to open the page behind a ui key; recorded and logged. */
	public static void openHostUi(Context context, String uiKey, Bundle extras) {
		S_hostUiRequests.add(new HostUiRequest(uiKey, extras));
		Log.i(TAG, "openHostUi " + uiKey + " " + extras);
	}
}
