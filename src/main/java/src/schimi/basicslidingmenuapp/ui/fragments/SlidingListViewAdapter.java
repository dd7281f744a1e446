/*
 * Fills the sliding menu. It builds SampleItem entries, three defaults plus an info entry for
 * premium users, in its own items list, then copies them into ArrayAdapter's storage. getView
 * draws each row with its icon and a title coloured for the theme. getFragments returns the
 * fragments in row order, so a row's position indexes that list directly.
 */
package src.schimi.basicslidingmenuapp.ui.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import src.schimi.basicslidingmenuapp.R;
import src.schimi.basicslidingmenuapp.ui.ThemeSettings;

/**
 * adapter zum befuellen des menus
 */
public class SlidingListViewAdapter extends ArrayAdapter<SampleItem> {

	protected FragmentActivity activity;
	/**
	 * The adapter keeps this list alongside ArrayAdapter's internal list. getCount reads this one
	 * while getItem reads the internal one, so both must hold the same items in the same order.
	 */
	protected List<SampleItem> items = new ArrayList<SampleItem>();

	public SlidingListViewAdapter(Context context,
			FragmentActivity activity) {
		// Resource id 0 is passed because getView inflates its own row layout.
		super(context, 0);

		this.activity = activity;

		// Runs before the premium check, so the default items always come first.
		addDefaultItems(context);

		// premium content ggf. anzeigen
		if (Tools.isPremium(context)) {
			// createItem resolves through getContext(), which is the context passed to super.
			items.add(createItem(R.string.menu_item_info,
					android.R.drawable.ic_menu_info_details, new AboutFragment()));
		}

		// Copies into the ArrayAdapter only after all items exist, which keeps both lists aligned.
		for (SampleItem item : items) {
			add(item);
		}

	}

	// erstelle custom sliding menu items aus den string resourcen
	public void addDefaultItems(Context context){
		// All three defaults pair with a new AboutFragment instance.
		items.add(new SampleItem(Tools.getStringResource(context, R.string.menu_item_view),
                context.getResources().getDrawable(android.R.drawable.ic_menu_view), new AboutFragment()));
		items.add(new SampleItem(Tools.getStringResource(context, R.string.menu_item_history),
                context.getResources().getDrawable(android.R.drawable.ic_menu_recent_history), new AboutFragment()));
		items.add(new SampleItem(Tools.getStringResource(context, R.string.menu_item_help),
                context.getResources().getDrawable(android.R.drawable.ic_menu_help), new AboutFragment()));

	}

	protected final SampleItem createItem(int id, int uiResId, Fragment fragment){
		return new SampleItem(Tools.getStringResource(getContext(), id),
				getContext().getResources().getDrawable(uiResId), fragment);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// A recycled row is reused, so every visible field must be set again below.
		if (v == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			// Inflating with a null parent ignores the layout params on the row layout's root.
			v = inflater.inflate(R.layout.sliding_menu_item, null);
		}

		// bild einbauen wenn nicht null...
		ImageView icon = (ImageView) v.findViewById(R.id.item_icon);
		// A null icon hides the image view, so a recycled row does not keep a previous row's icon.
		if (getItem(position).icon != null) {
			icon.setVisibility(View.VISIBLE);
			icon.setImageDrawable(getItem(position).icon);
		} else {
			icon.setVisibility(View.GONE);
		}

		// das thema anstimmen
		TextView tt = (TextView) v.findViewById(R.id.item_title);
		// The theme is read for every row, so a changed theme shows on the next redraw.
		tt.setTextColor(ThemeSettings.getThemeTextColor(getContext()));
		tt.setText(getItem(position).title);

		return v;
	}

	@Override
	public int getCount() {
		// Reports the size of the adapter's own list, which must match ArrayAdapter's internal
		// list.
		return items.size();
	}

	/**
	 * Fragment i belongs to row i; the returned list is new, but it holds the same fragment
	 * instances as the items.
	 */
	public List<Fragment> getFragments() {
		List<Fragment> fragments = new ArrayList<Fragment>();
		for (SampleItem item : items) {
			fragments.add(item.fragment);
		}
		return fragments;
	}

}
