/*
 * Keeps one progress dialog tied to the activity last passed to init and turns integer result
 * codes into UI actions. Codes posted through sendResponse are queued on mHandler. Later,
 * handleMessage dismisses the dialog, then does one of three things: opens a screen (0 to 4),
 * shows a message box (-1, -2) or asks whether to open cached alerts (-3). ctx and progressDialog
 * are shared by the handler and the confirmation dialog, so they follow whichever activity called
 * init last.
 */
package pack.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import velneria.com.pack.R;

import pack.activities.ActivityDashBoard;
import pack.page.alerts.PageAlertsActivity;
import pack.page.pios.PageCategorieActivity;
import pack.page.route_replay.PageHistoryActivity;
import pack.page.route_replay.PageRouteReplayMapActivity;

/**
 * Process-wide singleton. init must run before ShowProgress, DismissShowProgress or sendResponse,
 * or the dialog field is still null.
 */
public class ProgressHandler {

	/**
	 * The only instance, since the constructor is private; every caller reaches the dialog and
	 * handler through this field.
	 */
	public static ProgressHandler Manager = new ProgressHandler();
	private ProgressDialog progressDialog;
	private Activity ctx;
 
	private ProgressHandler() {
	}

	public void init(Activity ctx) {
		this.ctx = ctx;
		// Each init builds a new dialog, so a dialog still showing from an earlier init can no
		// longer be dismissed through this object.
		progressDialog = new ProgressDialog(ctx);
	}

	public void ShowProgress() {
		progressDialog.setMessage("Loading ...");
		progressDialog.show();
	}

	public void DismissShowProgress() {
		progressDialog.dismiss();
	}
  
	/**
	 * Built with the no-argument constructor, so messages run on the thread that first created the
	 * singleton. sendResponse may be called from any thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes 0 to 4 launch screens and negative codes show messages. For -1 the text uses
			// GlobalData's month plus one, so a month value of 0 prints as 1.
			switch (msg.what) {
			case 0:
				progressDialog.dismiss();
				GlobalData.Manager.LaunchActivity(ctx,
						ActivityDashBoard.class);
				break;
			case 1:
				progressDialog.dismiss();
				GlobalData.Manager.LaunchActivityForResult(ctx, PageHistoryActivity.class);
				break;
			case 2:
				progressDialog.dismiss();
				GlobalData.Manager.LaunchActivityForResult(ctx, PageRouteReplayMapActivity.class);
				break;
			case 3:
				progressDialog.dismiss();
				GlobalData.Manager.LaunchActivityForResult(ctx, PageAlertsActivity.class);
				break;
			case 4:
				progressDialog.dismiss();
				GlobalData.Manager.LaunchActivity(ctx,
						PageCategorieActivity.class);
				break;
			case -1:
				progressDialog.dismiss();
				GlobalData.Manager.MessageBox("Infos",
						"pas de chemin pour cette date : " + GlobalData.Manager
						.year + "-" + (GlobalData.Manager.month + 1) + "-" + GlobalData.Manager.day);
				break;
			case -2:
				progressDialog.dismiss();
				GlobalData.Manager.MessageBox("Infos",
						"aucun résultat trouvé");
				break;
			case -3:
				progressDialog.dismiss();
				ViewCachedAlertsConfirmation() ;
				break;
			// An unknown code does nothing, and the progress dialog stays on screen.
			default:
				break;
			}
		}
	};

	/**
	 * Builds the dialog on ctx from the last init. YES closes it and opens the alerts page for a
	 * result; NO only closes it.
	 */
	void ViewCachedAlertsConfirmation() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctx);
		alertDialog.setTitle("Alerts");
		alertDialog
				.setMessage(ctx.getString(R.string.viewCachedAlertsConfirmation));
		alertDialog.setPositiveButton("YES",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						GlobalData.Manager.LaunchActivityForResult(ctx,
								PageAlertsActivity.class);
					}
				});
		alertDialog.setNegativeButton("NO",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		alertDialog.show();
	}

	@SuppressLint("HandlerLeak")
	public void sendResponse(int rps) {
		// rps becomes msg.what; the switch runs later on the handler's thread, not inside this
		// call.
		mHandler.sendEmptyMessage(rps);
	}
	
	public boolean isNull() {
		// True until init has run at least once.
		return this.progressDialog == null;
	}

}
