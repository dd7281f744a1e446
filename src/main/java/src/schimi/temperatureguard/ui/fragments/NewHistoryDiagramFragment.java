/*
 * Uses the base diagram fragment's graph and additionally lets the user scroll it as well as zoom
 * it.
 */
package src.schimi.temperatureguard.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class NewHistoryDiagramFragment extends NewAbstractDiagramFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass creates graphView during this call, so it must run before the graph
        // settings below.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // scrollable + scalable
        graphView.setScrollable(true);
        graphView.setScalable(true);

        return view;
    }
}
