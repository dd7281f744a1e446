package src.schimi.basicslidingmenuapp.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import src.schimi.basicslidingmenuapp.R;

/**
 * nuetzliche Basisklasse
 */
public abstract class BasicFragment extends Fragment {

	public String logTag = "BasicFragment";

    /**
     * muss implementiert werden. gibt die layoutid fuer das fragment zurueck
     */
	public abstract int getLayoutId();

    /**
     * muss implementiert werden
     */
	public abstract void initViews(View rootView);

    /**
     * generisch, bei speziellem bedarf, einfach ueberschreiben
     */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Without this, onCreateOptionsMenu is never called for the fragment.
		setHasOptionsMenu(true);

		// attachToRoot is false because the fragment manager adds the view to the container
		// itself.
		View rootView = inflater.inflate(getLayoutId(), container, false);

		// Runs every time the view is created, for example on return from the back stack, so
		// listeners are set again each time.
		initViews(rootView);

		return rootView;

	}

    /**
     * generisch, bei speziellem bedarf, einfach ueberschreiben
     */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.layout.options_menu, menu);
	}

}
