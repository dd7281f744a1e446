/*
 * Feeds a list of StatsItem entries to a grid or list view. The list is replaced through setItems
 * or by assigning items directly. getCount reports the list's size. getView fills the statslabel
 * and statsvalue text views of a row inflated from statslistitem.
 */
package src.schimi.temperatureguard.ui.fragments.startfragment;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import src.schimi.temperatureguardfree.R;

public class StatsListAdapter extends ArrayAdapter {
	/**
	 * This is the backing list read by getCount, getItem and getView. The constructor passes no
	 * objects to super, so only this field decides what is shown.
	 */
	List<StatsItem> items = new ArrayList<StatsItem>();
	int selectedPosition = -1;
	int columnCount = 1;
	int maxEntries = 25;
	private Context context;

	public StatsListAdapter(Context context) {
		super(context, R.layout.statslistitem);
		this.context = context;
	}
	
	/**
	 * Keeps the caller's list object as given, so the adapter reads that same list. Callers must
	 * call notifyDataSetChanged themselves to redraw.
	 */
	public final void setItems(List<StatsItem> items){
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inf = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = convertView;
		TextView mainTextView = null;
		TextView subTextView = null;
		
		// A recycled row is reused. Only a missing one is inflated, and either way both texts are
		// set again below.
		if (v == null) {
			v = inf.inflate(R.layout.statslistitem, null);
		}

		mainTextView = (TextView) v.findViewById(R.id.statslabel);
		subTextView = (TextView) v.findViewById(R.id.statsvalue);
		mainTextView.setText(items.get(position).label);
		subTextView.setText(items.get(position).value );
		
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.d("StatsListAdapter", "test");
			}
		});
		
		return v;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		Log.d("StatsListAdapter", "get item: " + position);
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
}
