/*
 * One share target in a share list. The constructor maps a channel label such as "whatsapp" or
 * "Facebook" to a translated name, an icon file and a request code from ShareListString. It also
 * takes the subject and message from the bundle's "name" and "description" entries. sendMessage
 * finds the target package again by comparing the translated name. It then either hands the bundle
 * to mDorrara.feedDialog for Facebook, or starts a plain-text ACTION_SEND intent aimed at that
 * package. When the app is marked absent, only Twitter goes to a feed dialog.
 */
package com.dorrara.android.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorrara.android.DorraraBase;
import com.dorrara.android.Util;
import com.dorrara.android.language.MText;

public class ShareListItem {
	private Activity act;
	private String subject;
	private String message;
	private String name;
	private String icon;
	private Bundle bundleParams;
	private DorraraBase.DialogListener listener;
	private DorraraBase mDorrara;
	private int shareChannelId;
	private boolean isAppExist;

	public ShareListItem(Activity act, String text, DorraraBase Dorrara,
			Bundle params, DorraraBase.DialogListener lis) {
		// Treats the target app as installed.
		this(act, text, Dorrara, params, lis, true);
	}

	public ShareListItem(Activity act, String text, DorraraBase Dorrara,
			Bundle params, DorraraBase.DialogListener lis, boolean isAppExist) {

		this.act = act;
		this.listener = lis;
		this.subject = params.getString("name");
		this.message = params.getString("description");

		this.bundleParams = params;
		this.mDorrara = Dorrara;
		this.isAppExist = isAppExist;

		// Matching is exact and case-sensitive, so "line" matches nothing. In that case name and
		// icon stay null and shareChannelId stays 0.
		if (text.equals("whatsapp")) {
			name = MText.getText("whatsapp");
			icon = "whatsapp_80X80.png";
			shareChannelId = ShareListString.WHATSAPP_SHARE_MID;
		} else if (text.equals("Line")) {
			name = MText.getText("Line");
			icon = "line_80x80.png";
			shareChannelId = ShareListString.LINE_SHARE_MID;
		} else if (text.equals("We Chat")) {
			name = MText.getText("We Chat");
			icon = "weChat_80X80.png";
			shareChannelId = ShareListString.WECHAT_SHARE_MID;
		} else if (text.equals("Twitter")) {
			name = MText.getText("Twitter");
			icon = "twitter_80X80.png";
			shareChannelId = ShareListString.TWITTER_SHARE_MID;
		} else if (text.equals("Facebook")) {
			name = MText.getText("Facebook");
			icon = "fb_80X80.png";
			shareChannelId = ShareListString.FACEBOOK_SHARE_MID;
		}

	}

	public String getSubject() {
		return subject;
	}

	public String getMessage() {
		return message;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public void sendMessage() {
		Util.log("ShareListItem", "text name is 1 " + getName());
		String packageName = "";
		// The package is recovered by comparing translated names, so this relies on name having
		// come from the same MText.getText lookup. An unmatched name leaves packageName empty.
		if (MText.getText("whatsapp").equals(getName())) {
			packageName = ShareListString.whatsapp_package;
		} else if (MText.getText("Line").equals(getName())) {
			packageName = ShareListString.Line_package;
		} else if (MText.getText("We Chat").equals(getName())) {
			packageName = ShareListString.weChat_package;
		} else if (MText.getText("Twitter").equals(getName())) {
			packageName = ShareListString.twitter_package;
		} else if (MText.getText("Facebook").equals(getName())) {
			packageName = ShareListString.Facebook_package;
		}


		if (isAppExist) {
			// Facebook receives the whole original bundle rather than the extracted subject and
			// message.
			if (packageName.equals(ShareListString.Facebook_package)) {
				mDorrara.feedDialog(bundleParams, listener);
			} else {
				Bundle bundleVal = new Bundle();
				bundleVal.putString("sharingType", getName());
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				// With an empty package the intent names no app, so Android resolves it to any app
				// that accepts text/plain.
				if (!packageName.equals("")) {
					sendIntent.setPackage(packageName);
				}
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, getSubject());
				sendIntent.putExtra(Intent.EXTRA_TEXT, getMessage());
				// shareChannelId is used as the request code, so the activity's result callback
				// can tell which channel returned.
				act.startActivityForResult(sendIntent, shareChannelId);
			}
		} else {
			// When the app is not installed, only Twitter has a fallback: a feed dialog that gets
			// just the message text. Every other channel does nothing here.
			if (packageName.equals(ShareListString.twitter_package)) {
				Bundle params = new Bundle();
				params.putString("text", getMessage());
				mDorrara.feedDialog(
						params, "twitter", listener);
			}
		}
	}
}
