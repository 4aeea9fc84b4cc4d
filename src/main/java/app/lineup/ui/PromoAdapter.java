/*
 * Feeds a list view one text row per entry of the static items array and gives every row the same
 * height in pixels. setDimensions picks that height from the orientation and refreshes the list.
 * getView then applies the height to new and reused rows alike.
 */
package app.lineup.ui;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnozo.lineup.R;

/** Rows of the promo list, one per app; the row height follows the orientation. */
public class PromoAdapter extends BaseAdapter {

	public static class Item {
		public final String packageName;
		public final int labelRes;

		public Item(String packageName, int labelRes) {
			this.packageName = packageName;
			this.labelRes = labelRes;
		}
	}

	public static final Item[] items = {
		new Item("com.calnozo.lineup", R.string.app_name)
	};

	/**
	 * Pixel height of every row; only setDimensions sets it.
	 */
	public int rowHeight;

	public PromoAdapter(Resources resources, int orientation) {
		setDimensions(resources, orientation);
	}

	public void setDimensions(Resources resources, int orientation) {
		rowHeight = resources.getDimensionPixelSize(orientation == Configuration.ORIENTATION_LANDSCAPE
				? R.dimen.promo_row_land : R.dimen.promo_row);
		// Makes the list ask for its rows again, so that they take the new height.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) convertView;
		if (row == null)
			row = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.promo_row, parent, false);
		// A reused row may still carry the previous height, so its layout parameters are replaced
		// on every call.
		row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight));
		row.setText(items[position].labelRes);
		return row;
	}
}
