/*
 * Stand-in for the londatiga QuickAction library (net.londatiga.android.QuickAction), which no
 * registry here serves. Written from this app's calls: a popup under the tapped view holding a row
 * of buttons (icon over title), one per ActionItem; a tap closes it and tells the listener the
 * item's position and action id.
 */
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

public class QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private final Context mContext;
	private final List<ActionItem> mItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener mListener;
	private PopupWindow mWindow;
	private View mAnchor;

	public QuickAction(Context context) {
		mContext = context;
	}

	public void addActionItem(ActionItem item) {
		mItems.add(item);
	}

	/**
	 * Removes the items built with this action id.
	 */
	public void removeActionItem(int actionId) {
		for (int i = mItems.size() - 1; i >= 0; i--) {
			if (mItems.get(i).actionId == actionId)
				mItems.remove(i);
		}
	}

	public int getSize() {
		return mItems.size();
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * The view the popup was last shown for.
	 */
	public View getLauncherQuickAction() {
		return mAnchor;
	}

	public void show(View anchor) {
		mAnchor = anchor;
		LinearLayout row = new LinearLayout(mContext);
		row.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < mItems.size(); i++) {
			final ActionItem item = mItems.get(i);
			final int pos = i;
			Button button = new Button(mContext);
			button.setText(item.title);
			button.setCompoundDrawablesWithIntrinsicBounds(null, item.icon, null, null);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Dismisses first and calls the listener even when none was set; the library
					// calls a listener only if one is set, then dismisses unless the item is
					// sticky.
					mWindow.dismiss();
					mListener.onItemClick(QuickAction.this, pos, item.actionId);
				}
			});
			row.addView(button);
		}
		mWindow = new PopupWindow(row, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the popup close it.
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// Always drops below the anchor; the library shows above it when there is more room there,
		// with an arrow.
		mWindow.showAsDropDown(anchor);
	}
}
