// Stand-in for GraphView 3's GraphViewSeries: a named, styled list of points.
package com.jjoe64.graphview;

import android.graphics.Color;

import com.jjoe64.graphview.GraphView.GraphViewData;

public class GraphViewSeries {
    final String description;
    final GraphViewSeriesStyle style;
    GraphViewData[] values;
    /**
     * Holds only one graph, so only the last GraphView that added this series is redrawn, unlike
     * GraphView 3, which keeps a list of graphs.
     */
    GraphView graphView;

    public GraphViewSeries(GraphViewData[] values) {
        this(null, new GraphViewSeriesStyle(Color.rgb(0, 119, 204), 3), values);
    }

    public GraphViewSeries(String description, GraphViewSeriesStyle style, GraphViewData[] values) {
        this.description = description;
        this.style = style;
        this.values = values;
    }

    public GraphViewData[] getValues() {
        return values;
    }

    /** Replaces all points and redraws the graph that shows this series. */
    public void resetData(GraphViewData[] values) {
        this.values = values;
        if (graphView != null) {
            graphView.redrawAll();
        }
    }

    public static class GraphViewSeriesStyle {
        public final int color;
        public final int thickness;

        public GraphViewSeriesStyle(int color, int thickness) {
            this.color = color;
            this.thickness = thickness;
        }
    }
}
