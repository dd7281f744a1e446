/*
 * Plots battery temperature over time. On view creation it loads the stored readings oldest first
 * into liveValues and the chart series, scaling each by a tenth and rounding to two decimals, then
 * starts a background thread. Every 750 ms that thread posts a task to the main thread. The task
 * trims liveValues, appends the current temperature with the current time, rebuilds the series
 * from it and refreshes the title. The loop ends when onDestroy clears running, or when a new view
 * replaces updateThread.
 */
package src.schimi.temperatureguard.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView.GraphViewData;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.GraphViewSeries.GraphViewSeriesStyle;

import java.util.List;
import java.util.Stack;

import src.schimi.basicslidingmenuapp.ui.fragments.Tools;
import src.schimi.temperatureguard.data.TempDataStorage;
import src.schimi.temperatureguard.data.TemperatureData;
import src.schimi.temperatureguard.data.TemperatureTools;
import src.schimi.temperatureguardfree.R;

public class NewLiveDiagramFragment extends NewAbstractDiagramFragment implements Runnable {
    /**
     * Used as an ordered list with the oldest reading at index 0. The field outlives a destroyed
     * view, so onCreateView clears it before refilling.
     */
    Stack<GraphViewData> liveValues = new Stack<GraphViewData>();

    private volatile boolean running = false;

    /**
     * The thread started for the current view; a thread from an earlier view ends when it sees
     * another one here.
     */
    private volatile Thread updateThread;

    protected String logTag = "NewLiveDiagramFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = super.onCreateView(inflater, container, savedInstanceState);


        TextView timeLabel = (TextView) rootView.findViewById(R.id.historyLabel);
        Spinner spinner =(Spinner) rootView.findViewById(R.id.timeSpinner);
        timeLabel.setVisibility(View.GONE);
        spinner.setVisibility(View.GONE);



        GraphViewSeriesStyle style = new GraphViewSeriesStyle(translucentGreen , 5);

        TempDataStorage storage = TempDataStorage.getInstance(getActivity());

        List<TemperatureData> tempList = storage.queryData(getActivity(), TempDataStorage.queryFromDateAsc());

        liveValues.clear();
        for(TemperatureData data : tempList) {
            // Stored temperatures are divided by 10 before rounding to two decimals, e.g. 235
            // becomes 23.5.
            liveValues.add(new GraphViewData(data.getTimestamp(), Tools.roundToTwoDecimals(data.getTemperature() / 10.0)));
        }

        Log.d(logTag, "loaded: " + liveValues.size() + " values");

        series = new GraphViewSeries(toDataArray(liveValues));

        series.resetData(toDataArray(liveValues));

        graphView.setScrollable(false);

        LoadDiagramValues task = new LoadDiagramValues(this);
        task.execute("");

        // running is set before start so the new thread's first loop check passes. Assigning
        // updateThread makes any loop from an earlier view exit.
        running = true;
        updateThread = new Thread(this);
        updateThread.start();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        showCurrentTemperature();
    }

    final void showCurrentTemperature() {
        if(getActivity() != null) {
            String value = integerFormat.format(TemperatureTools.getCurrentTemperature(getActivity()));

            graphView.setTitle(Tools.getStringResource(getActivity(), R.string.tempguard_diagramCurrentTemp) + " " + value + " " +  TemperatureTools.getUnitSymbol(getActivity()));
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        running = false;
    }

    /**
     * Copies in iteration order, which for a Stack runs from index 0 upward, so the array goes
     * from oldest to newest.
     */
    public static GraphViewData[] toDataArray(Stack<GraphViewData> list) {
        GraphViewData[] values = new GraphViewData[list.size()];
        int i=0;
        for(GraphViewData val : list) {
            values[i] = val;
            i++;
        }
        return values;
    }

    @Override
    public void run() {
        // Exits when running is cleared or a later onCreateView has put another thread in
        // updateThread. An interrupt only cuts the current sleep short.
        while(running && updateThread == Thread.currentThread()) {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing changes while series is null. With 60 stored readings, the first
                        // tick removes 11 from index 0 and appends one, leaving 50.
                        if (series != null) {
                            // keep at most 50 values in the live diagram
                            while (liveValues.size() >= 50) {
                                // The oldest values are dropped before adding, so the count
                                // stays at 50, also after a longer stored history.
                                liveValues.remove(0);
                            }
                            double value = TemperatureTools.getCurrentTemperature(getActivity());
                            long time = System.currentTimeMillis();
                            liveValues.add(new GraphViewData(time, value));
                            series.resetData(toDataArray(liveValues));
                            graphView.redrawAll();
                            showCurrentTemperature();
                        }
                    }
                });
                // The posted task runs on the main thread, so liveValues is only changed there and
                // in onCreateView.
                Thread.sleep(750);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Log.d(logTag, "update thread ende");
    }
}
