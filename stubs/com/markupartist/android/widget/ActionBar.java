/*
 * Stand-in for the markupartist ActionBar widget (com.markupartist.android.widget.ActionBar),
 * which no registry here serves. Written from this app's calls only: a bar laid out in the
 * pages' layouts, holding a progress indicator and one image button per added action. Its views
 * are built in code, so it needs no resources.
 */
package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class ActionBar extends LinearLayout {

	private final ProgressBar mProgress;
	private final LinearLayout mActions;

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		mProgress = new ProgressBar(context);
		mProgress.setVisibility(View.GONE);
		addView(mProgress);

		mActions = new LinearLayout(context);
		addView(mActions);
	}

	/**
	 * Adds the action as a button showing its icon; a click runs its listener.
	 */
	public void addAction(IntentAction action) {
		ImageButton button = new ImageButton(getContext());
		button.setImageResource(action.mIcon);
		button.setOnClickListener(action.mListener);
		mActions.addView(button);
	}

	public void removeAllActions() {
		mActions.removeAllViews();
	}

	public void setProgressBarVisibility(int visibility) {
		mProgress.setVisibility(visibility);
	}

	/**
	 * An action of the bar: its icon (a drawable id) and what a click on it does.
	 */
	public static class IntentAction {
		private final View.OnClickListener mListener;
		private final int mIcon;

		public IntentAction(Context context, View.OnClickListener listener, int icon) {
			mListener = listener;
			mIcon = icon;
		}
	}
}
