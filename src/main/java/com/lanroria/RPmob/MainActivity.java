/*
 * Pass-through screen that reads an app id, a campaign id and a backlink from its launching
 * intent, reports a click for that campaign, opens the backlink in a viewer and then closes
 * itself.
 */
package com.lanroria.RPmob;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;

public class MainActivity extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout l = new LinearLayout(this);
		setContentView(l);
		Intent intent = getIntent();
		String id_app = intent.getStringExtra("id_app");

		// A campaign id missing from the intent is reported as 0.
		int id_compaign = intent.getIntExtra("id_compaign", 0);
		String backlink = intent.getStringExtra("backlink");
		Functions f = new Functions(this.getApplicationContext(), id_app, this);
		f.sendClickToServer(id_compaign);

		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(backlink));
		startActivity(browserIntent);
		this.finish();
	}
}
