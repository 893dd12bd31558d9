/*
 * Stand-in for the londatiga QuickAction library's ActionItem (net.londatiga.android.ActionItem),
 * which no registry here serves. Written from this app's calls: one entry of a QuickAction popup,
 * its action id, title and icon.
 */
package net.londatiga.android;

import android.graphics.drawable.Drawable;

/**
 * Fields only, unlike the library's ActionItem, which has getters and setters.
 */
public class ActionItem {

	final int actionId;
	final String title;
	final Drawable icon;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}
}
