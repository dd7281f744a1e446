package src.schimi.temperatureguard.ui.fragments;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.util.List;

import src.schimi.temperatureguard.data.TemperatureData;

/**
 * doInBackground runs off the main thread. onPreExecute and onPostExecute run on the main thread,
 * where the graph is updated.
 */
public class NewAbstractDiagramFragment$LoadDiagramValues extends AsyncTask<String, Void, List<TemperatureData>> {
    final NewAbstractDiagramFragment fragment;

    protected NewAbstractDiagramFragment$LoadDiagramValues(final NewAbstractDiagramFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected List<TemperatureData> doInBackground(final String... args) {
        return fragment.loadSelectedData();
    }

    protected void onPostExecute(final List<TemperatureData> result) {
        Log.d(fragment.logTag, "loaded: " + result.size() + " entries");
        // Called on the main thread, since showData changes views.
        fragment.showData(result);
    }

    @Override
    protected void onProgressUpdate(final Void... values) {
    }

    protected void onPreExecute() {
        // Shows the progress indicator before loading starts. showData hides it again.
        FragmentActivity activity = fragment.getActivity();
        if(activity instanceof FragmentActivity) {
            activity.setProgressBarIndeterminateVisibility(true);
        }
    }
}
