/*
 * Stand-in for the ad network's client (com.lanroria.RPmob.Functions), which the SDK's classes
 * call and which is not part of this code. Ad services are not rebuilt here: this client sends
 * nothing and answers every request plainly with "no ad" (null data).
 */
package com.lanroria.RPmob;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

public class Functions {

	public Functions(Context context, String id_app, Activity activity) {
	}

	public Functions(Context context, WebView webview, String id_app, String format, View view) {
	}

	/**
	 * No ad server: the click is not sent anywhere.
	 */
	public void sendClickToServer(int id_compaign) {
	}

	/**
	 * No ad server: there is no notification, so null.
	 */
	public String[] getNotification() {
		return null;
	}

	/**
	 * No ad server: there is no banner, so null.
	 */
	public String[] getBannerData() {
		return null;
	}
}
