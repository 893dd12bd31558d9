/*
 * Refreshes a banner WebView once a minute after a one-minute delay, and skips any tick on which
 * the view's window is not visible. Each tick fetches banner data on the timer thread, copies its
 * first two entries into the caller's target array, and posts a load of the first entry back to
 * the WebView.
 */
package com.lanroria.RPmob;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import java.util.Timer;
import java.util.TimerTask;

public class Refresh {
	private static Timer timer;
	private static long UPDATE_INTERVAL = 60000;
	private static long DELAY_INTERVAL = 60000;
	private static String[] bannerData;

	static {
		timer = new Timer();

	}

	public static void RefreshBanner(WebView webview, String[] target,
			Context context, String id_app, String format, View view) {
		final String[] FinalTarget = target;
		final Context c = context;
		final String id_app1 = id_app;
		final String format1 = format;
		final WebView webview1 = webview;
		final View view1 = view;
		timer = new Timer();

		timer.scheduleAtFixedRate(new TimerTask() {

			public void run() {

				try {
					if (webview1.getWindowVisibility() == View.VISIBLE) {
						Functions f = new Functions(c, webview1, id_app1,
								format1, view1);

						bannerData = new String[3];
						bannerData = f.getBannerData();
						// The caller's array is written in place, so it needs at least two slots,
						// and the posted load below reads it later rather than taking a copy.
						FinalTarget[0] = bannerData[0];
						FinalTarget[1] = bannerData[1];
						// the webview takes calls on the main thread only
						webview1.post(new Runnable() {
							public void run() {
								webview1.loadUrl(FinalTarget[0]);
							}
						});
					}

				} catch (Exception e) {
				}

			}
		}, DELAY_INTERVAL, UPDATE_INTERVAL);

	}
}
