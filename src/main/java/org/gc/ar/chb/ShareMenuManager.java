/*
 * Offers five share targets in an icon menu and turns the chosen one into an Android intent built
 * from the stored text, subject and link. The constructor fills the menu and wires its click
 * listener. Callers then set the share text, object and url through the setters and call showMenu.
 * The share methods read those fields only when an entry is clicked. Mail and SMS pass the text in
 * intent extras, while the other three append encoded values to a fixed base URL and open it with
 * ACTION_VIEW.
 */
package org.gc.ar.chb;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ShareMenuManager  {

	private static final  String TAG = ShareMenuManager.class.getName();
	
	private  Activity activity;
	public static final String SHARE_FACEBOOK_BASE_URL = "http://www.facebook.com/sharer.php?u=";
	public static String SHARE_TWITTER_BASE_URL = "http://www.twitter.com/home?status=";
	public static final String SHARE_BUZZ_BASE_URL = "http://www.google.com/buzz/post?url=";
	/**
	 * Items are added with ids 1 to 5, and the click listener below maps those same ids to the
	 * share methods.
	 */
	private IconContextMenu iconContextMenu;
	private String shareText;
	private String shareUrl;
	/**
	 * shareUrl goes straight into URLEncoder.encode in shareOnTwitter and shareOnFacebook, and
	 * shareObject does in shareOnFacebook and shareOnBuzz, so those fields must be non-null before
	 * the entries are used.
	 */
	private String shareObject;

	public ShareMenuManager(String shareText, final Activity activity) {
		this.shareText=shareText;
		this.activity=activity;
		iconContextMenu = new IconContextMenu(activity, 0);
		iconContextMenu.addItem(activity.getResources(), "Email",R.drawable.share_mail, 1);
		iconContextMenu.addItem(activity.getResources(), "Facebook",R.drawable.share_facebook, 2);
		iconContextMenu.addItem(activity.getResources(), "Twitter",R.drawable.share_twitter, 3);
		iconContextMenu.addItem(activity.getResources(), "Buzz",R.drawable.share_buzz, 4);
		iconContextMenu.addItem(activity.getResources(), "Sms",R.drawable.share_sms, 5);

		iconContextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
			public void onClick(int menuId) {
				switch (menuId) {
				case 1:shareOnMail();break;
				case 2:shareOnFacebook(); break;
				case 3:shareOnTwitter(); break;
				case 4:shareOnBuzz();break;
				case 5:shareOnSms();break;

				default:break;
				}
			}
		});
	}
	
	/**
	 * The dialog is returned as well as shown so the caller can dismiss it.
	 */
	public Dialog showMenu(){
		Dialog d = iconContextMenu.createMenu(activity.getString(R.string.share));
		d.show();
		return d;
	}
	
	/**
	 * Handles ids 1 to 4 from an options menu; any other id, including 5, does nothing, and true
	 * is always returned so the selection counts as consumed.
	 */
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case 1:shareOnMail();break;
		case 2:shareOnFacebook();break;
		case 3:shareOnTwitter();break;
		case 4:shareOnBuzz();break;

		default:
			break;
		}
		return true;
	}
	/**
	 * Share on google buzz 
	 */
	private void shareOnBuzz() {
		String url;
		url = ShareMenuManager.SHARE_BUZZ_BASE_URL;
		Intent i = new Intent(Intent.ACTION_VIEW);
		// The link is appended unencoded while the message is URL-encoded; if encoding fails the
		// URL opens without the message part.
		url +=shareUrl;
		try {
			url +="&message="+URLEncoder.encode(shareObject, "UTF-8");
		} catch (UnsupportedEncodingException e) {e.printStackTrace();}
		i.setData(Uri.parse(url));
		activity.startActivity(i);
	}

	/**
	 * Share on twitter 
	 */
	private void shareOnTwitter() {
		String url;
		url = ShareMenuManager.SHARE_TWITTER_BASE_URL;
		try {
			// Example: object Hi and link a/b give the encoded status Hi+%3A+a%2Fb.
			url +=URLEncoder.encode(this.shareObject+" : ", "UTF-8");
			url +=URLEncoder.encode(this.shareUrl, "UTF-8");
		} catch (UnsupportedEncodingException e) {e.printStackTrace();}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		activity.startActivity(i);
	}

	/**
	 * Share on sms
	 */
	private void shareOnSms() {
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		//remove html tag NOT 'a'
		String currentText =shareText.replaceAll("\\<[^a].*?>", "");
		Log.d(TAG,"shareOnSms shareText 1 ["+shareText+"]");
		// Example: see <a href="u">go</a> becomes see <a href="u">go after the regex, and ends as
		// see  "u" go, keeping both the address and the link text.
		currentText = currentText.replace("<a href=", " ");
		Log.d(TAG,"shareOnSms shareText 2 ["+shareText+"]");
		currentText = currentText.replace(" >", " ");
		Log.d(TAG,"shareOnSms shareText 3 ["+shareText+"]");
		currentText = currentText.replace(">", " ");
		Log.d(TAG,"shareOnSms shareText 4 ["+shareText+"]");
		currentText = currentText.replace("</a>", " ");
		Log.d(TAG,"shareOnSms shareText 5 ["+shareText+"]");

		sendIntent.putExtra("sms_body", currentText); 
		// This MIME type together with the sms_body extra opens a messaging app with the body
		// prefilled.
		sendIntent.setType("vnd.android-dir/mms-sms");
		activity.startActivity(sendIntent);
	}

	/**
	 * Share on facebook
	 */
	private void shareOnFacebook() {
		String url;
		url = ShareMenuManager.SHARE_FACEBOOK_BASE_URL;
		try {
			url +=URLEncoder.encode(shareUrl, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG,"shareOnFacebook ["+e+"]");
		}
		try {
			url +="&t="+URLEncoder.encode(shareObject, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG,"shareOnFacebook ["+e+"]");
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		activity.startActivity(i);
	}


	/**
	 * Share on mail
	 */
	private void shareOnMail() {
		// Send an email
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,shareObject);
		// Html.fromHtml turns the HTML share text into styled text for the mail body.
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,Html.fromHtml(shareText));
		activity.startActivity(Intent.createChooser(emailIntent,activity.getString(R.string.share_application)));
	}

	public String getShareText() {
		return shareText;
	}

	public void setShareText(String shareText) {
		this.shareText = shareText;
	}

	public void setShareObject(String shareObject) {
		this.shareObject=shareObject;
	}
	
	public String getShareObject() {
		return shareObject;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
}
