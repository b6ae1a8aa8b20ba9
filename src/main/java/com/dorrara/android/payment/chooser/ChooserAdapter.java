/*
 * Backs the payment chooser's ListView with a fixed list of ListButtons and builds a fresh row on
 * every getView call. Each row is a horizontal LinearLayout with the icon as child 0 and the name
 * as child 1, which is the layout tests read back. Sizes scale with screen density.
 */
package com.dorrara.android.payment.chooser;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The chooser's rows: each shows its ListButton's icon, read from the SDK's own images, and name.
 */
public class ChooserAdapter extends BaseAdapter {
	private Activity mActivity;
	private ArrayList<ListButton> items;

	public ChooserAdapter(Activity act, ArrayList<ListButton> items) {
		mActivity = act;
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// A row's id is its position, so list clicks can pass the same number for both.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ListButton item = items.get(position);
		// 8dp in pixels. At density 2.0 this gives 16px of padding and an 80px icon square.
		int padding = (int) (8 * mActivity.getResources().getDisplayMetrics().density);
		LinearLayout row = new LinearLayout(mActivity);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(padding, padding, padding, padding);

		ImageView icon = new ImageView(mActivity);
		// An empty icon path leaves the ImageView blank but still reserves its square. Any other
		// path is read as a classpath resource relative to this class.
		if (!item.getIcon().equals("")) {
			icon.setImageBitmap(BitmapFactory.decodeStream(ChooserAdapter.class
					.getResourceAsStream(item.getIcon())));
		}
		row.addView(icon, new LinearLayout.LayoutParams(padding * 5, padding * 5));

		TextView name = new TextView(mActivity);
		name.setText(item.getName());
		name.setTextColor(Color.parseColor("#cccccc"));
		name.setTextSize(18);
		name.setPadding(padding, 0, 0, 0);
		row.addView(name);
		return row;
	}
}
