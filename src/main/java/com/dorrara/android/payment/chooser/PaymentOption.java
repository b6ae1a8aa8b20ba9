/*
 * Finds the payment channels for one item and shows the chooser for them. showDialog first calls
 * readSharePref, which parses the cached payment JSON and picks the item whose id equals itemId.
 * It then takes that item's consumable flag and the channel list for the current locale, falling
 * back to zh_HK. If nothing is cached, it shows a wait toast, passes this object to
 * mDorrara.getPaymentInfo, and opens no dialog on that call. Once channels are found, dataExist
 * becomes true, and later showDialog calls reuse them without reading preferences again.
 */
package com.dorrara.android.payment.chooser;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.dorrara.android.DorraraBase;
import com.dorrara.android.language.MText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentOption {
	private Activity act;
	private String userIdentity;
	private String itemId;
	private DorraraBase.DialogListener listener;
	private DorraraBase mDorrara;
	private String locale;
	private JSONArray items;
	private JSONArray channels;
	private JSONObject item;
	private boolean consumable;
	private boolean dataExist;
	/**
	 * Only the constructor that takes serv sets this. The other two leave it null when it is
	 * passed to the chooser.
	 */
	private String serv = null;
	/**
	 * Fallback locale whose region is used when none matches the user's locale.
	 */
	private String defaultLocale = "zh_HK";
	private String displayName;

	public PaymentOption(Activity act, DorraraBase Dorrara,
			String userIdentity, String itemId, DorraraBase.DialogListener lis) {
		this.act = act;
		this.userIdentity = userIdentity;
		this.itemId = itemId;
		this.listener = lis;
		this.mDorrara = Dorrara;
		this.locale = Dorrara.getLocale();
		// Starts true, and getItem overwrites it from the matched item's consumable field.
		this.consumable = true;
		this.dataExist = false;
	}

	public PaymentOption(Activity act, DorraraBase Dorrara,
			String userIdentity, String itemId, DorraraBase.DialogListener lis, String serv) {
		this.act = act;
		this.userIdentity = userIdentity;
		this.itemId = itemId;
		this.listener = lis;
		this.serv = serv;
		this.mDorrara = Dorrara;
		this.locale = Dorrara.getLocale();
		this.consumable = true;
		this.dataExist = false;
	}

	public PaymentOption(Activity act, DorraraBase Dorrara,
			String userIdentity, String itemId, String displayName,
			DorraraBase.DialogListener lis) {
		this.act = act;
		this.userIdentity = userIdentity;
		this.itemId = itemId;
		this.listener = lis;
		this.mDorrara = Dorrara;
		this.displayName = displayName;
		this.locale = Dorrara.getLocale();
		this.consumable = true;
		this.dataExist = false;
	}

	public void showDialog() {
		// channels can still be null after this, for example when there is no cache, no matching
		// item or no matching region. In that case no dialog opens, and at most a toast appears.
		if (!dataExist) {
			readSharePref();
		}
		if (channels != null) {
			dataExist = true;
			try {
				// A JSONException from the builder is only printed. No dialog appears, and this
				// method gives listener no callback.
				PaymentChooserBuilder mChooser = new PaymentChooserBuilder(act,
						mDorrara, channels, userIdentity, itemId, consumable,
						serv, listener);
				mChooser.show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void readSharePref() {
		SharedPreferences settings = act.getSharedPreferences(
				"ITEM_PAYMENT_METHOD", Context.MODE_PRIVATE);
		// Null means no payment JSON has been stored under PAYMENT_JSON yet.
		String json = settings.getString("PAYMENT_JSON", null);

		if (json != null) {
			try {
				JSONObject jsonObj = new JSONObject(json);
				// optJSONArray returns null when "items" is missing or is not an array.
				items = jsonObj.optJSONArray("items");

				// On a match, getItem is evaluated twice, and its consumable update repeats with
				// the same result. On a miss, it shows the not-found toast and channels keeps its
				// previous value.
				if (getItem(itemId) != null) {
					item = getItem(itemId);
					channels = getChannels(locale);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(act, MText.getText("Please Wait..."),
					Toast.LENGTH_SHORT).show();
			mDorrara.getPaymentInfo(true, this);
		}
	}

	public JSONObject getItem(String itemId) throws JSONException {
		// A linear search on the string id, where the first match wins, so duplicate ids resolve
		// to the earliest entry.
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			if (item.optString("id").equals(itemId)) {
				// A missing or non-numeric consumable field reads as 0, which makes the item
				// non-consumable. Any nonzero number, such as 1, makes it consumable.
				consumable = item.optInt("consumable") != 0;
				return item;
			}
		}
		Toast.makeText(act, MText.getText("item not found"), Toast.LENGTH_SHORT)
				.show();
		return null;
	}

	public JSONArray getChannels(String locale) throws JSONException {
		JSONArray regions = item.optJSONArray("regions");
		// Two passes: first an exact match on the user's locale, such as "en_US", then one on
		// defaultLocale. If a region matches but has no channels array, null is returned without
		// trying the fallback.
		for (int i = 0; i < regions.length(); i++) {
			JSONObject region = regions.getJSONObject(i);
			if (region.optString("locale").equals(locale)) {
				return region.optJSONArray("channels");
			}
		}

		/* no own locale, use default locale */
		for (int i = 0; i < regions.length(); i++) {
			JSONObject region = regions.getJSONObject(i);
			if (region.optString("locale").equals(defaultLocale)) {
				return region.optJSONArray("channels");
			}
		}
		Toast.makeText(act, MText.getText("no payment method is supported"),
				Toast.LENGTH_SHORT).show();
		return null;
	}

	/**
	 * Only the constructor that takes displayName sets it, so the other two leave it null.
	 */
	public String getDisplayName() {
		return displayName;
	}
}
