/*
 * Builds the download address from the scheme and authority of ApkUpdater.getVersionUrl, with path
 * /Api/Download and this package as pkg. It opens the address with ACTION_VIEW and finishes in
 * onCreate, so no screen of its own is set.
 */
package pack.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import pack.services.ApkUpdater;

/**
 * Opened by the update notification: sends the user to the download of this package's newer
 * version on the update server that ApkUpdater asks, then finishes.
 */
public class ApkUpdaterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// same scheme, host and port as the version URL
		Uri versionUrl = Uri.parse(ApkUpdater.getVersionUrl);
		// Any path or query of the version URL is dropped; only the scheme and the authority carry
		// over.
		Uri downloadUrl = new Uri.Builder().scheme(versionUrl.getScheme())
				.encodedAuthority(versionUrl.getEncodedAuthority()).path("/Api/Download")
				.appendQueryParameter("pkg", getPackageName()).build();
		startActivity(new Intent(Intent.ACTION_VIEW, downloadUrl));
		finish();
	}
}
