/*
 * Draws stored temperature readings as a line graph in the diagram layout, with one spinner for
 * the time range and one for the Y-axis scale. Picking a time range starts a LoadDiagramValues
 * task. Its onPreExecute shows the activity's progress indicator, doInBackground calls
 * loadSelectedData to query TempDataStorage for the range whose title matches the spinner text,
 * and onPostExecute hands the list to showData. showData replaces the graph's series and hides the
 * indicator again. The scale spinner switches between automatic bounds and fixed bounds from a
 * minimum up to above the warning temperature.
 */
package src.schimi.temperatureguard.ui.fragments;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.jjoe64.graphview.CustomLabelFormatter;
import com.jjoe64.graphview.GraphView.GraphViewData;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.GraphViewSeries.GraphViewSeriesStyle;
import com.jjoe64.graphview.LineGraphView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import src.schimi.temperatureguard.data.DiagramRange;
import src.schimi.temperatureguard.data.TempDataStorage;
import src.schimi.temperatureguard.data.TemperatureData;
import src.schimi.temperatureguard.data.TemperatureTools;
import src.schimi.temperatureguard.prefs.TemperatureAlarmNotificationPreferencesActivity;
import src.schimi.temperatureguardfree.R;

public class NewAbstractDiagramFragment extends Fragment {

    public static DecimalFormat integerFormat = new DecimalFormat("0");
    public static DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");
    public static int translucentGreen = Color.argb(100, 0, 200, 0);
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    public static SimpleDateFormat dateFormat = new SimpleDateFormat();
    /**
     * Each created graph takes the next id and increments this counter, so the first view gets 666
     * and the second 667.
     */
    static int nextGraphId = 666;
    public String logTag = "NewAbstractDiagramFragment";
    public SimpleDateFormat timeFormatSeconds = new SimpleDateFormat("HH:mm:ss");
    GraphViewSeries series;
    LineGraphView graphView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.diagramfragment, container, false);

        FragmentActivity context = getActivity();
        graphView = new LineGraphView(context, "GraphViewDemo");
        graphView.setCustomLabelFormatter(new CustomLabelFormatter() {
            @Override
            public String formatLabel(double value, boolean isValueX) {
                if (isValueX) {
                    // X values are reading timestamps, turned into a Date as milliseconds and
                    // shown as hours and minutes; Y values are shown with two decimals.
                    return timeFormat.format(new Date((long) value));
                } else {
                    return String.format("%.2f", value);
                }
            }
        });
        graphView.setId(nextGraphId++);
        graphView.setBackgroundColor(Color.BLACK);
        graphView.getGraphViewStyle().setGridColor(translucentGreen);
        graphView.getGraphViewStyle().setHorizontalLabelsColor(Color.GRAY);
        graphView.getGraphViewStyle().setVerticalLabelsColor(Color.GRAY);
        graphView.getGraphViewStyle().setNumVerticalLabels(10);
        graphView.getGraphViewStyle().setNumHorizontalLabels(5);

        graphView.setScalable(true);
        graphView.setDrawBackground(true);
        graphView.setDrawDataPoints(false);
        // This later call replaces the black background set above, so the graph ends up on
        // translucent green.
        graphView.setBackgroundColor(translucentGreen);

        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.graph1);
        layout.addView(graphView);
        Log.d(logTag, "id: " + graphView.getId());

        Spinner scaleSpinner = (Spinner) view.findViewById(R.id.scaleSpinner);
        List<String> scaleLabels = new ArrayList<String>();
        scaleLabels.add("Auto");
        // The second entry shows the manual axis range, for example "20-45" when the minimum
        // converts to 20 and the warning temperature is 45.
        scaleLabels.add(getMinTemperature() + "-" + TemperatureAlarmNotificationPreferencesActivity.getWarningTemp(getActivity()));


        ArrayAdapter<String> scaleAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, scaleLabels);
        scaleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        scaleSpinner.setAdapter(scaleAdapter);
        scaleSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 ("Auto") lets the graph fit its own bounds, and position 1 applies
                // the fixed bounds; the graph is redrawn in both cases.
                switch (i) {
                    case 0:
                        graphView.setManualYAxis(false);
                        break;
                    case 1:
                        updateManualYAxis();
                        break;
                }
                graphView.redrawAll();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        Spinner timeSpinner = (Spinner) view.findViewById(R.id.timeSpinner);
        List<String> rangeLabels = getTimeRangeLabels();
        ArrayAdapter<String> rangeAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, rangeLabels);
        rangeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeSpinner.setAdapter(rangeAdapter);
        timeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                onTimeRangeSelected();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        return view;
    }

    private int getMinTemperature() {
        // The bottom of the manual scale is 20 degrees Celsius passed through toDisplayUnit and
        // truncated to an int.
        return (int) TemperatureTools.toDisplayUnit(getActivity(), 20.0f);
    }

    protected final void updateManualYAxis() {
        graphView.setManualYAxis(true);
        int min = getMinTemperature();
        int warningTemp = TemperatureAlarmNotificationPreferencesActivity.getWarningTemp(getActivity());
        // The top lies 5 degrees (through toDisplayUnit) above the warning temperature. With a
        // warning of 45 and a converted 5, the bounds are 50 and 20; note the argument order is
        // max, then min.
        int max = (int) (warningTemp + TemperatureTools.toDisplayUnit(getActivity(), 5.0f));
        graphView.setManualYAxisBounds(max, min);
    }

    private List<String> getTimeRangeLabels() {
        List<String> labels = new ArrayList<String>();
        for (DiagramRange range : DiagramRange.values()) {
            labels.add(range.getTitle(getActivity()));
        }
        return labels;
    }

    final void onTimeRangeSelected() {
        Log.d(logTag, "time selected");
        // The string argument is not read by doInBackground; the task gets its range from the
        // spinner instead.
        new LoadDiagramValues(this).execute("");
    }

    protected final List<TemperatureData> loadSelectedData() {
        Log.d(logTag, "getSelected item");
        final List<TemperatureData> result;
        // Without a view there is no spinner to read, so an empty list is returned and showData
        // then draws an empty series.
        if(getView() != null) {
            Spinner timeSpinner = (Spinner) getView().findViewById(R.id.timeSpinner);
            String selected = timeSpinner.getSelectedItem().toString();
            Log.d(logTag, "selected: " + selected);
            TempDataStorage dataSource = TempDataStorage.getInstance(getActivity());
            // The range is found by comparing its localized title to the spinner text, so labels
            // and DiagramRange titles must come from the same getTitle call.
            DiagramRange range = findRangeByLabel(selected);
            result = dataSource.queryData(getActivity(), range.getQuery());
        } else {
            result = new ArrayList<TemperatureData>();
        }
        return result;
    }

    private DiagramRange findRangeByLabel(String label) {
        for (DiagramRange range : DiagramRange.values()) {
            if (range.getTitle(getActivity()).equals(label)) {
                return range;
            }
        }
        return null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.layout.optionmenu, menu);
    }

    public final void showData(final List<TemperatureData> result) {

        graphView.removeAllSeries();
        GraphViewData[] values = new GraphViewData[result.size()];

        int count = 0;
        for (TemperatureData data : result) {

            // The stored value is divided by 10 before unit conversion, so a stored 352 becomes
            // 35.2 before toDisplayUnit.
            float temperature = TemperatureTools.toDisplayUnit(getActivity(), data.getTemperature() / 10.0f);
            // The timestamp becomes the X value, which the label formatter in onCreateView prints
            // as HH:mm.
            values[count] = new GraphViewData(data.getTimestamp(), temperature);
            count++;
        }
        final GraphViewSeriesStyle seriesStyle = new GraphViewSeriesStyle(translucentGreen, 5);
        series = new GraphViewSeries("Temperature", seriesStyle, values);

        graphView.addSeries(series);
        graphView.invalidate();
        graphView.redrawAll();
        // The title repeats the chosen time range, or is empty when the view is gone.
        graphView.setTitle(getView() != null ? ((Spinner) getView().findViewById(R.id.timeSpinner)).getSelectedItem().toString() : "");
        FragmentActivity activity = getActivity();
        // The instanceof test is also false for a null activity, so a fragment detached before
        // loading finished skips this call.
        if (activity instanceof FragmentActivity) {
            activity.setProgressBarIndeterminateVisibility(false);
        }
    }

    /**
     * Static so the task does not keep an implicit reference to an enclosing instance; it reaches
     * the fragment only through the field passed to the constructor.
     */
    public static class LoadDiagramValues extends AsyncTask<String, Void, List<TemperatureData>> {
        final NewAbstractDiagramFragment fragment;

        protected LoadDiagramValues(final NewAbstractDiagramFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected List<TemperatureData> doInBackground(final String... args) {
            return fragment.loadSelectedData();
        }

        protected void onPostExecute(final List<TemperatureData> result) {
            Log.d(fragment.logTag, "loaded: " + result.size() + " entries");
            fragment.showData(result);
        }

        @Override
        protected void onProgressUpdate(final Void... values) {
        }

        protected void onPreExecute() {
            FragmentActivity activity = fragment.getActivity();
            if(activity instanceof FragmentActivity) {
                activity.setProgressBarIndeterminateVisibility(true);
            }
        }
    }
}
