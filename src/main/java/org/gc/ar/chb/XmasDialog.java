/*
 * Shows a text panel with a confirm button and, for messages, a second button that opens the share
 * menu for that message's link. getInstance hands out one dialog per Activity, first pruning
 * entries whose activity is destroyed. showInfoDialog and showMessageDialog reconfigure the same
 * buttons and text and then make the panel visible. The yes button hides it again.
 */
package org.gc.ar.chb;

import android.app.Activity;
import android.view.View;

import java.util.HashMap;
import java.util.Iterator;

import org.gc.near.util.CustomDialog;

public class XmasDialog extends CustomDialog {


	protected static final String BASE_SHARE_URL = "http://www.holiday-notes.example/";
	private static XmasDialog instance;
	
	/**
	 * Keeps one cached dialog per live Activity instance, so repeated calls reuse the same views.
	 */
	private static HashMap<Activity, XmasDialog> instances=new HashMap<Activity, XmasDialog>();
	
	
	protected XmasDialog(Activity activity) {
		super(activity);
	}

	public static XmasDialog getInstance(Activity activity) {
		// Dialogs of destroyed activities are dropped, so they don't pile up.
		for (Iterator<Activity> it = instances.keySet().iterator(); it.hasNext();)
			if (it.next().isDestroyed()) it.remove();
		// Activity keys compare by identity, so each activity instance gets its own dialog.
		if(instances.get(activity)==null){
			instance = new XmasDialog(activity);
			instances.put(activity, instance);
			return instance;
		}else{
			return instances.get(activity);
		}
	}

	

	public void showInfoDialog(String message) {
		// The No button is hidden because a reused dialog may still show the share button set up
		// by showMessageDialog.
		dialogNo.setVisibility(View.GONE);
		dialogText.setText(message);
		dialogYes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				inflate.setVisibility(View.GONE);
			}
		});
		inflate.setVisibility(View.VISIBLE);
	}

	
	public void showMessageDialog(String message, final int newPoid,final String nick) {
		dialogNo.setVisibility(View.VISIBLE);
		// The No button is repurposed as the share button, with its own background and a listener
		// that opens the share menu.
		dialogNo.setBackgroundResource(R.drawable.send_share);
		dialogNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				shareMessage(_activity, newPoid, nick);
			}
		});
		dialogText.setText(message);
		dialogYes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				inflate.setVisibility(View.GONE);
			}
		});
		inflate.setVisibility(View.VISIBLE);
	}

	/**
	 * Opens the share menu for the link of message newPoid.
	 */
	static void shareMessage(Activity _activity, int newPoid, String nick) {
		// The message id is appended as a query, so id 42 gives a link ending in ?msgid=42; the
		// same link replaces @link in the mail text and becomes shareUrl.
		String url = BASE_SHARE_URL+"?msgid="+newPoid;
		ShareMenuManager shareMenuManager=new ShareMenuManager(_activity.getString(R.string.share),_activity);
		String email_content = _activity.getString(R.string.email_share_poi_content).replace("@link", url);
		shareMenuManager.setShareText(email_content);
		shareMenuManager.setShareObject("Xmas Message "+_activity.getString(R.string.from)+" "+nick);
		shareMenuManager.setShareUrl(url);
		shareMenuManager.showMenu();
	}
}
