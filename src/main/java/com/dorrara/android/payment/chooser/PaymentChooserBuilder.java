/*
 * Builds the payment chooser dialog: a dark panel with the user id, a divider line and a list. The
 * list has one ListButton per string in the channels array, followed by an unfinished-transaction
 * row. Tapping a row runs that ListButton's callback and closes the dialog, and cancelling the
 * dialog calls the listener's onCancel. The dialog field is only set in show, so show must run
 * before any row is tapped. makeDialogView creates the list view, so it must run before the
 * adapter is attached.
 */
package com.dorrara.android.payment.chooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrara.android.DorraraBase;
import com.dorrara.android.language.MText;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PaymentChooserBuilder extends AlertDialog.Builder {
	private View dialogView;
	private DorraraBase mDorrara;
	private String userIdentity;
	private ArrayList<ListButton> items;
	private ListView buttonList;
	private DorraraBase.DialogListener listener;
	private AlertDialog dialog;
	private boolean consumable;
	private String serv;
	private Activity mActivity;

	public PaymentChooserBuilder(Activity act, DorraraBase Dorrara,
			JSONArray channels, String userIdentity, String itemId,
			boolean consumable, String serv, DorraraBase.DialogListener lis)
			throws JSONException {
		super(act);
		mActivity = act;
		// When a session is valid, the player id from mDorrara replaces the passed userIdentity.
		// This must happen before makeDialogView, because the header text reads userIdentity.
		this.userIdentity = Dorrara.isSessionValid() ? Dorrara.getPlayerId()
				: userIdentity;
		this.serv = serv;

		// makeDialogView also assigns buttonList and uses only mActivity, which is set just above.
		dialogView = makeDialogView();
		setView(this.dialogView);

		this.mDorrara = Dorrara;
		listener = lis;
		this.consumable = consumable;
		items = new ArrayList<ListButton>();

		// Rows follow the array order. If any getString fails, the whole constructor ends with
		// JSONException. An empty array still gives a dialog that holds only the
		// unfinished-transaction row.
		for (int i = 0; i < channels.length(); i++) {
			ListButton item = new ListButton(mActivity, mDorrara,
					channels.getString(i), this.userIdentity, itemId,
					this.consumable, serv, lis);
			items.add(item);
		}

		/* special handling for check unfinish transaction */
		ListButton unFinishTransactionItem = new ListButton(mActivity,
				mDorrara, "unfinishTransaction", this.userIdentity, itemId,
				this.consumable, serv, lis);
		// Added after the loop, so it is always the bottom row. For example, three channels fill
		// positions 0 to 2 and this row sits at position 3.
		items.add(unFinishTransactionItem);
		/* END unfinish transaction */

		ChooserAdapter adapter = new ChooserAdapter(mActivity, items);
		buttonList.setAdapter(adapter);
		buttonList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						// position indexes items directly, which holds because the adapter was
						// built from this same list.
						items.get(position).callback();
						dialog.hide();
						dialog.dismiss();
					}

				});
	}

	@Override
	public AlertDialog show() {
		// The cancel listener can only be attached to the AlertDialog that super.show returns, and
		// that same dialog is the one row clicks later close.
		dialog = super.show();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialogInterface) {
				listener.onCancel();
			}
		});
		// The custom view has a parent only once the dialog is shown, and clearing that parent's
		// padding removes the inset around the dark panel.
		ViewGroup parent = (ViewGroup) dialogView.getParent();
		parent.setPadding(0, 0, 0, 0);

		return dialog;
	}

	/**
	 * Multiplies by the screen density and truncates. For example, 16 dp at density 1.5 gives 24
	 * px, and 1 dp at density 0.75 gives 0.
	 */
	public int dp2px(int dp) {
		return (int) (dp * mActivity.getResources()
				.getDisplayMetrics().density);
	}

	private View makeDialogView() {

		LinearLayout ll = new LinearLayout(mActivity);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(Color.parseColor("#333333"));

		TextView tv = new TextView(mActivity);
		tv.setText(MText.getText("UserId:") + " "
				+ userIdentity + "\n\n" + MText.getText("Pay via:"));
		tv.setPadding(dp2px(16), dp2px(16), dp2px(16), dp2px(16));
		tv.setTextColor(Color.parseColor("#cccccc"));
		// With one argument, setTextSize uses scaled pixels, so the 20 follows the user's font
		// scale.
		tv.setTextSize(20);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, dp2px(2));
		View ruler = new View(mActivity);
		ruler.setLayoutParams(layoutParams);
		ruler.setBackgroundColor(Color.parseColor("#cccccc"));

		// Stored in a field so the constructor can attach the adapter and click handler after this
		// method returns.
		buttonList = new ListView(mActivity);
		ColorDrawable myColor = new ColorDrawable(Color.parseColor("#666666"));
		buttonList.setDivider(myColor);
		buttonList.setDividerHeight(dp2px(1));
		buttonList.setCacheColorHint(Color.TRANSPARENT);
		ll.addView(tv);
		ll.addView(ruler);
		ll.addView(buttonList);
		return ll;
	}
}
