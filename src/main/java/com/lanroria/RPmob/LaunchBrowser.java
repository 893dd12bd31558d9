/*
 * Opens a URL in whichever app handles a view intent, started from the given context.
 */
package com.lanroria.RPmob;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class LaunchBrowser  {
	
	public void browser(Context parent,String url) {

		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		parent.startActivity(browserIntent);
	}

}
