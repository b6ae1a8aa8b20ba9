/*
 * Represents one payment channel row in the chooser. The constructor maps a channel type string to
 * a translated label and an icon file name, which the list reads through getName and getIcon.
 * callback starts the payment for that channel when the row is tapped. The user, item, server
 * value and listener passed in are stored unchanged and forwarded by callback either to a new
 * GooglePlayInAppBillingHelper or to mDorrara.payment.
 */
package com.dorrara.android.payment.chooser;

import android.app.Activity;

import com.dorrara.android.DorraraBase;
import com.dorrara.android.language.MText;
import com.dorrara.android.payment.GooglePlayInAppBillingHelper;

public class ListButton {
	private String name = "";
	private String icon = "";
	private String paymentType;
	private String itemId;
	private DorraraBase mDorrara;
	private DorraraBase.DialogListener listener;
	private boolean consumable;
	private String serv;
	private String userIdentity;
	private Activity mActivity;

	private static final String TAG = "ListButton";

	public ListButton(Activity act, DorraraBase Dorrara, String type,
			String userIdentity, String itemId, boolean consumable,
			String serv, DorraraBase.DialogListener lis) {
		paymentType = type;
		this.itemId = itemId;
		this.mDorrara = Dorrara;
		this.listener = lis;
		this.consumable = consumable;
		this.serv = serv;
		this.userIdentity = userIdentity;
		mActivity = act;

		// Matching is exact and case-sensitive, and a null type throws NullPointerException here.
		// An unlisted type such as "foo" reaches the last branch, so the row shows the raw string
		// with no icon. "memorikicode" also has no icon but still gets a translated label.
		if (paymentType.equals("googlewallet")) {
			name = MText.getText("Google Wallet");
			icon = "googleWallet_80X80.png";
		} else if (paymentType.equals("paypal")) {
			name = MText.getText("Paypal");
			icon = "paypal_80X80.png";
		} else if (paymentType.equals("mycard")) {
			name = MText.getText("MyCard PrePaid Card");
			icon = "mycard_80X80.png";
		} else if (paymentType.equals("ecard")) {
			name = MText.getText("Ecard");
			icon = "ecard_80X80.png";
		} else if (paymentType.equals("memorikicode")) {
			name = MText.getText("Dorrara Code");
			icon = "";
		} else if (paymentType.equals("mycardbilling")) {
			name = MText.getText("MyCard Billing");
			icon = "mobile_80X80.png";
		} else if (paymentType.equals("mycardmember")) {
			name = MText.getText("MyCard Member");
			icon = "mycard_80X80.png";
		} else if (paymentType.equals("mol")) {
			name = MText.getText("MOL");
			icon = "mol_80X80.png";
		} else if (paymentType.equals("gash")) {
			name = MText.getText("Gash Taiwan");
			icon = "gash_80X80.png";
		} else if (paymentType.equals("gashhk")) {
			name = MText.getText("Gash Hong Kong");
			icon = "gash_80X80.png";
		} else if (paymentType.equals("unfinishTransaction")) {
			name = MText.getText("Check unfinish transaction");
			icon = "pending_80X80.png";
		} else if (paymentType.equals("cs")) {
			name = MText.getText("Customer Service");
			icon = "cs_80X80.png";
		} else {
			name = paymentType;
			icon = "";
		}
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	/**
	 * Only "googlewallet" goes through in-app billing. Every other type, including
	 * "unfinishTransaction" and "cs", is passed as is to mDorrara.payment.
	 */
	public void callback() {
		if(paymentType.equals("googlewallet")){
			// A fresh helper is built on every tap, so no billing state is kept between taps.
			// listener goes to the helper's constructor, and nothing is done here when the flow
			// reports it has finished.
			GooglePlayInAppBillingHelper helper = new GooglePlayInAppBillingHelper(mDorrara, userIdentity,
					serv, listener);
			helper.startFlow(itemId, serv, new GooglePlayInAppBillingHelper.OnFinishedListener() {

				@Override
				public void onFinished() {
				}
			});
		}else{
			// paymentType is passed as the raw channel string, so that string alone tells
			// mDorrara.payment which channel to use.
			mDorrara.payment(userIdentity, paymentType, itemId, serv, listener);
		}
	}

}
